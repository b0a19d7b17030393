/*
 * WebView subclass with the three usual constructors, so both layouts and code can create it; it
 * adds no behavior of its own and is the view type that ControllerWebview sets up.
 */
package com.torlaro.player.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class TorlaroWebView extends WebView{
    public TorlaroWebView(Context context) {
        super(context);
    }

    public TorlaroWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TorlaroWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
