/*
 * Builds Retrofit clients for two back ends. The player service uses a base URL set at runtime
 * through setBaseUrl, and the configuration service always uses the fixed production URL. Both
 * clients pin certificates for the same wildcard host and register the scalars converter before
 * Gson. Only the player client adds InterceptorHeaders. setBaseUrl has to be called before
 * getTorlaroPlayerService, because the base URL is read when that Retrofit is built. A separate
 * static helper returns an OkHttp builder whose SSL socket factory uses the platform's default
 * trust managers.
 */
package com.torlaro.player.remote;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class TorlaroService {

    private static final String URL_CONFIG_PROD = "https://vendor.example";
    private static final String URL_CONFIG_STAGING = "https://staging.vendor.example";
    private static final String URL_CONFIG_DEV = "https://dev.vendor.example";
    /**
     * Created on the first call to getTorlaroService and shared after that.
     */
    private static TorlaroService torlaroService;
    /**
     * Static, so every Retrofit that getTorlaroPlayerService builds later uses the most recent
     * value passed to setBaseUrl.
     */
    private static String baseUrl;

    public static TorlaroService getTorlaroService() {
        if (null == torlaroService) {
            torlaroService = new TorlaroService();
        }
        return torlaroService;
    }

    /**
     * Builds a new pinned OkHttp client and a new Retrofit on every call, so callers that want one
     * shared client should keep the result. The slash is appended because Retrofit needs a base
     * URL ending in "/" to resolve relative paths such as "Player/Nonce".
     */
    public Retrofit getTorlaroPlayerService() {

        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("*.vendor.example", "")
                .add("*.vendor.example", "")
                .add("*.vendor.example", "")
                .add("*.vendor.example", "")
                .add("*.vendor.example", "")
                .build();

        OkHttpClient okClient = new OkHttpClient.Builder().certificatePinner(certificatePinner)
                .addInterceptor(new InterceptorHeaders()).build();

        return new Retrofit.Builder().baseUrl(TorlaroService.baseUrl + "/")
                .client(okClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Same pinning and converters as the player client, but with no header interceptor, so config
     * calls carry none of the custom headers.
     */
    public Retrofit getTorlaroConfigService() {

        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add("*.vendor.example", "")
                .add("*.vendor.example", "")
                .add("*.vendor.example", "")
                .add("*.vendor.example", "")
                .add("*.vendor.example", "")
                .build();

        OkHttpClient okClient = new OkHttpClient.Builder().certificatePinner(certificatePinner)
                .build();

        return new Retrofit.Builder().baseUrl(TorlaroService.URL_CONFIG_PROD + "/")
                .client(okClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Initialising the factory with a null KeyStore loads the platform's default trust anchors.
     * Those trust managers seed the SSL context, and the first one is handed to OkHttp together
     * with the socket factory. That cast assumes the first trust manager is an X509TrustManager.
     * Any failure during setup is rethrown wrapped in a RuntimeException.
     */
    public static OkHttpClient.Builder getUnsafeOkHttpClient() {

        try {
            // Trusts only certificates accepted by the platform's default trust store
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());

            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);

            return builder;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Instance getter for a static field; it returns null until setBaseUrl has been called.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String baseUrl) {
        TorlaroService.baseUrl = baseUrl;
    }
}
