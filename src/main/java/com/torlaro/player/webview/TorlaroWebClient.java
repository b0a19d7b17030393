/*
 * Follows the page lifecycle: it stops the player whenever a page starts loading, and when loading
 * finishes it hides the splash view and sends the boot configuration to the page.
 */
package com.torlaro.player.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torlaro.player.ManagerApp;
import com.torlaro.player.R;
import com.torlaro.player.activity.MainActivity;

public class TorlaroWebClient extends WebViewClient {

  private Context context;

  public TorlaroWebClient(Context context) {
    this.context = context;
  }

  @Override
  public void onLoadResource(WebView view, String url) {
    super.onLoadResource(view, url);
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    return super.shouldOverrideUrlLoading(view, request);
  }

  @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
    // Neither ManagerApp's instance nor its player is null-checked, so both must exist before any
    // page load starts.
    ManagerApp.getInstance().getPlayerInterface().stop();
    super.onPageStarted(view, url, favicon);
  }

  /**
   * The context is cast to MainActivity to reach its splash view, so this client must be built
   * with that activity; the superclass method is not called.
   */
  @Override
  public void onPageFinished(WebView view, String url) {
    ((MainActivity)context).findViewById(R.id.splash_screen).setVisibility(View.GONE);
    // Runs after every finished load, so a reload sends the configuration again.
    ControllerWebview.getInstance().configurationReady();
  }

}
