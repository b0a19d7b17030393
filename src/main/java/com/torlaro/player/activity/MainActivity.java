/*
 * Boots the app: onCreate gives ManagerApp the activity and an ExoplayerController over the
 * layout's player views, starts the config fetch and listens for connectivity changes. Every fetch
 * outcome reaches onConfig, which applies the API base URL, may queue an update download, sets up
 * the page through ControllerWebview and starts login on its own thread. The login result then
 * reaches the page on the UI thread.
 */
package com.torlaro.player.activity;

import android.app.Activity;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;
import com.torlaro.player.BuildConfig;
import com.torlaro.player.DownloadController;
import com.torlaro.player.ExoplayerController;
import com.torlaro.player.ManagerApp;
import com.torlaro.player.R;
import com.torlaro.player.model.config.ConfigBoot;
import com.torlaro.player.remote.TorlaroService;
import com.torlaro.player.remote.api.ConfigAPI;
import com.torlaro.player.remote.api.TorlaroPlayerAPI;
import com.torlaro.player.remote.request.DeviceModel;
import com.torlaro.player.remote.request.LoginRequest;
import com.torlaro.player.security.CryptoService;
import com.torlaro.player.security.DeviceInformation;
import com.torlaro.player.util.network_receiver.NetworkChangeReceiver;
import com.torlaro.player.webview.ControllerWebview;
import com.torlaro.player.webview.TorlaroWebView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends Activity {

    private static final String TAG = MainActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        PlayerView playerView = findViewById(R.id.player_view);
        AspectRatioFrameLayout aspectRatioFrameLayout = findViewById(R.id.aspect_ratio_frame);
        // Set before the page exists, because every bridge call goes to ManagerApp.getInstance().
        ManagerApp.getInstance(this, new ExoplayerController(this, playerView, aspectRatioFrameLayout));
        fetchConfig();
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Function that fetches the boot config; a fetch that fails starts the page with an empty config
     */
    private void fetchConfig() {
        try {
            ConfigAPI configAPI = TorlaroService.getTorlaroService().getTorlaroConfigService().create(ConfigAPI.class);
            // enqueue delivers these callbacks on the main thread; the current time makes each
            // request's argument differ.
            configAPI.getConfig("torlaro_player_v1", "android", System.currentTimeMillis()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // body() is null on an unsuccessful response and Gson then returns null, so
                    // that case also falls back to an empty ConfigBoot.
                    ConfigBoot configBoot = new Gson().fromJson(response.body(), ConfigBoot.class);
                    onConfig(configBoot == null ? new ConfigBoot() : configBoot);
                }

                @Override
                public void onFailure(Call<String> call, Throwable throwable) {
                    Log.e(TAG, "Config fetch failed", throwable);
                    onConfig(new ConfigBoot());
                }
            });
        } catch (RuntimeException exception) {
            Log.e(TAG, "Config fetch failed", exception);
            onConfig(new ConfigBoot());
        }
    }

    /**
     * Function that starts the page with the config, the update when a newer build exists and the login
     */
    void onConfig(ConfigBoot configBoot) {
        if (configBoot.getApi() != null) {
            TorlaroService.setBaseUrl(configBoot.getApi().getUrl());
        }
        // Only a strictly newer build is fetched: config 12 against build 11 downloads, but 11
        // against 11 does not.
        if (configBoot.getAndroidInfo() != null && configBoot.getAndroidInfo().getVersionCode() > BuildConfig.VERSION_CODE) {
            new DownloadController(this, configBoot.getAndroidInfo().getUrl()).enqueueDownload();
        }
        TorlaroWebView webView = findViewById(R.id.webview_torlaro);
        ControllerWebview.getInstance(this, webView, configBoot).initWebView();
        // login blocks on execute(), and Android forbids network calls on the main thread.
        new Thread(this::login).start();
    }

    private void login() {
        try {
            TorlaroPlayerAPI torlaroPlayerAPI = TorlaroService.getTorlaroService().getTorlaroPlayerService().create(TorlaroPlayerAPI.class);
            // From here on any failure is only logged, and the page then gets no signal.
            String nonce = torlaroPlayerAPI.nonce().execute().body();
            DeviceModel deviceModel = DeviceInformation.getDeviceInfo();
            LoginRequest loginRequest = new LoginRequest(CryptoService.hmacTorlaro(nonce),
                    CryptoService.encrypt(new Gson().toJson(deviceModel)), deviceModel.getAudit());
            String loginEvent = torlaroPlayerAPI.login(loginRequest).execute().body();
            // WebView must be used on the UI thread, so the signal is posted there.
            runOnUiThread(() -> ControllerWebview.getInstance().signal(loginEvent));
        } catch (Exception exception) {
            Log.e(TAG, "Login failed", exception);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the activity; StartTest expects a key event
        // in the page instead.
        ControllerWebview.getInstance().goBack();
    }
}
