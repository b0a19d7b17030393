/*
 * Each override appends to the static SCRIPTS list, which AppRun clears at every start, and then
 * keeps ShadowWebView's own behaviour for scripts and loads.
 */
package com.torlaro.player;

import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the WebView's part for the runs and tests: keeps every script the app runs in any page,
 * and each key event it hands a page, in order (a WebView runs no script under Robolectric).
 */
@Implements(WebView.class)
public class PageRecorder extends ShadowWebView {

    public static final List<String> SCRIPTS = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        SCRIPTS.add(script);
        super.evaluateJavascript(script, callback);
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // Plain page loads are not recorded, so SCRIPTS holds only what the app runs inside a
        // page.
        if (url.startsWith("javascript:")) {
            SCRIPTS.add(url);
        }
        super.loadUrl(url);
    }

    @Implementation
    protected boolean dispatchKeyEvent(KeyEvent event) {
        // StartTest matches this exact text; returning false reports the key as not handled.
        SCRIPTS.add("key event: action " + event.getAction() + ", key code " + event.getKeyCode());
        return false;
    }
}
