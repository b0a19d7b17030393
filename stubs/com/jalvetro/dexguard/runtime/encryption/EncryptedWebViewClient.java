/*
 * Stand-in for the obfuscation runtime's EncryptedWebViewClient, which no registry serves
 * (see README). It answers each request whose URL starts with the asset prefix with the factory's
 * stream for the rest of the URL, and hands everything else to the wrapped client. The assets
 * here are plain files: it decrypts nothing.
 */
package com.jalvetro.dexguard.runtime.encryption;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;

public class EncryptedWebViewClient extends WebViewClient {

    private final WebViewClient client;
    private final AssetManager assetManager;
    private final String assetPrefix;
    private final AssetInputStreamFactory assetInputStreamFactory;

    public EncryptedWebViewClient(WebViewClient client, AssetManager assetManager, String assetPrefix,
                                  AssetInputStreamFactory assetInputStreamFactory) {
        this.client = client;
        this.assetManager = assetManager;
        this.assetPrefix = assetPrefix;
        this.assetInputStreamFactory = assetInputStreamFactory;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        return url.startsWith(assetPrefix) ? assetResponse(url) : client.shouldInterceptRequest(view, request);
    }

    private WebResourceResponse assetResponse(String url) {
        String assetName = url.substring(assetPrefix.length());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        try {
            return new WebResourceResponse(mimeType, "UTF-8", assetInputStreamFactory.createInputStream(assetManager, assetName));
        } catch (IOException exception) {
            Log.w("EncryptedWebViewClient", "no asset " + assetName, exception);
            return null;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        client.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        client.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return client.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        client.onLoadResource(view, url);
    }
}
