/*
 * Owns the app's web view: initWebView configures it and loads the bundled index page, and the
 * other methods push data into that page by evaluating JavaScript calls with JSON arguments. One
 * shared instance is kept statically. The three-argument getInstance creates it on first use, and
 * the no-argument form returns it, which is null until then. TorlaroWebClient calls
 * configurationReady each time a page load finishes.
 */
package com.torlaro.player.webview;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import com.google.gson.Gson;
import com.jalvetro.dexguard.runtime.encryption.EncryptedWebViewClient;
import com.torlaro.player.TorlaroPlayerWebInterface;
import com.torlaro.player.model.config.ConfigBoot;
import com.torlaro.player.model.video.ObjectState;
import com.torlaro.player.security.MyAssetInputStreamFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class ControllerWebview {
    private static final String ENCRYPTED_ASSET_PREFIX = "file:///android_asset/"; // The prefix of the URI, needed to decrypt the assets.

    private TorlaroWebView webViewTorlaro;
    private Context context;
    private static ControllerWebview instance;
    private ConfigBoot configBoot;

    /**
     * The constructor does not register the instance; static callers find it only after
     * getInstance or setInstance stores it.
     */
    public ControllerWebview(Context context, TorlaroWebView webViewTorlaro, ConfigBoot configBoot) {
        this.context=context;
        this.webViewTorlaro=webViewTorlaro;
        this.configBoot=configBoot;
    }
    /**
     * Later calls return the first instance and ignore their arguments.
     */
    public static ControllerWebview getInstance(Context context, TorlaroWebView webView, ConfigBoot configBoot) {
        if(instance==null){
            instance = new ControllerWebview(context,webView,configBoot);
        }
        return instance;
    }

    public static ControllerWebview getInstance() {
        return instance;
    }

    /**
     * Replaces the shared instance outright, null included.
     */
    public static void setInstance(ControllerWebview instance) {
        ControllerWebview.instance = instance;
    }

    public void initWebView() {
        if (webViewTorlaro != null) {
            // TorlaroWebClient is wrapped by the encrypted client, which receives the app's
            // assets, ENCRYPTED_ASSET_PREFIX and the stream factory for serving asset requests.
            TorlaroWebClient client=new TorlaroWebClient(context);
            webViewTorlaro.requestFocus();
            EncryptedWebViewClient encryptedWebViewClient = new EncryptedWebViewClient(client,
                context.getAssets(), ENCRYPTED_ASSET_PREFIX, new MyAssetInputStreamFactory());

            webViewTorlaro.setWebViewClient(encryptedWebViewClient);
            // Page scripts reach TorlaroPlayerWebInterface under the global name AndroidInterface.
            webViewTorlaro.addJavascriptInterface(new TorlaroPlayerWebInterface(), "AndroidInterface");
            webViewTorlaro.setWebChromeClient(new WebChromeClient());

            webViewTorlaro.loadUrl("file:///android_asset/index.html");
            webViewTorlaro.setBackgroundColor(Color.TRANSPARENT);
            webViewTorlaro.setVerticalScrollBarEnabled(false);
            // Hardware layer on KitKat and later, software layer on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webViewTorlaro.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                webViewTorlaro.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            WebSettings webViewSettings = webViewTorlaro.getSettings();

            webViewSettings.setJavaScriptEnabled(true);
            webViewSettings.setAllowFileAccess(true);
            webViewSettings.setAllowContentAccess(true);
            webViewSettings.setAllowFileAccessFromFileURLs(true);
            webViewSettings.setAllowUniversalAccessFromFileURLs(true);
            webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webViewSettings.setDomStorageEnabled(true);
        }
    }


    public void mediaChange(ObjectState objectState) {
        Gson gson=new Gson();
        // Gson writes the state as a JSON object that is inserted as a literal argument; the first
        // argument is always -1.
        String objectStateString=gson.toJson(objectState);
        webViewTorlaro.evaluateJavascript("javascript: toast.Media.mediaEvent(-1,"+objectStateString+")",null);
    }

    public void signal(String loginEvent){
        try {
            // Parsing checks that loginEvent is JSON: malformed text is logged and nothing is
            // sent, while valid input is put back into the call through the object's string form.
            JSONObject objectState=new JSONObject(loginEvent);
             webViewTorlaro.evaluateJavascript("javascript: androidBridge.signal('login',"+objectState+")",null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void configurationReady() {
       Gson gson= new Gson();
       // The boot configuration's fields reach the page as a single JavaScript object argument.
       String configString=gson.toJson(configBoot);
        webViewTorlaro.evaluateJavascript("javascript:configurationReady("+configString+")",null);
    }

    public void noConnection(boolean status) {
        // The boolean is concatenated as the literal true or false.
        webViewTorlaro.evaluateJavascript("javascript:app.noInternet( "+status+")",null);
    }

    public void goBack() {
        // Only a key-down event is sent, and its key code is the digit 2 key; the page decides how
        // to handle it.
        webViewTorlaro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_2));
    }

    public void setFocus(){
        webViewTorlaro.requestFocus();
    }
}
