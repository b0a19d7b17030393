/*
 * Checks the start-up path: which pages load and from where, the config the page is handed, the
 * back key, the network-loss signal and the bridge's hand-offs to ManagerApp. Each test starts a
 * fresh AppRun and reads what the page received from PageRecorder.SCRIPTS.
 */
package com.torlaro.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startLoadsThePagesFromTheAssetsAndHandsThePageTheConfig() throws Exception {
        AppRun app = AppRun.start();

        assertEquals(View.GONE, app.activity.findViewById(R.id.splash_screen).getVisibility());
        // Exactly one script runs after start: the page gets "{}" as its configuration.
        assertEquals(Collections.singletonList("javascript:configurationReady({})"), PageRecorder.SCRIPTS);
        assertEquals("<!DOCTYPE html>", firstLine(app.page, "file:///android_asset/index.html"));
        assertEquals("<!DOCTYPE html>", firstLine(app.activity.findViewById(R.id.double_ring), "file://_/ring.html"));
    }

    private static String firstLine(WebView view, String url) throws Exception {
        ShadowWebView shadowView = Shadow.extract(view);
        assertEquals(url, shadowView.getLastLoadedUrl());
        // The page body is asked of the app's WebViewClient, so it comes from what that client
        // serves for the URL: text/html starting with a doctype.
        WebResourceResponse response = shadowView.getWebViewClient().shouldInterceptRequest(view, new Request(url));
        assertEquals("text/html", response.getMimeType());
        return new BufferedReader(new InputStreamReader(response.getData())).readLine();
    }

    @Test
    public void backKeyGivesThePageGoBacksKeyEvent() {
        AppRun app = AppRun.start();

        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        app.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        // The last recorded entry is a key down of KEYCODE_2, so the page receives back as that
        // key, and the activity stays open.
        assertEquals("key event: action 0, key code " + KeyEvent.KEYCODE_2, last());
        assertFalse(app.activity.isFinishing());
    }

    @Test
    public void lostNetworkTellsThePage() {
        AppRun app = AppRun.start();
        ShadowConnectivityManager connectivity = Shadow.extract(app.activity.getSystemService(ConnectivityManager.class));

        // While the network is still up, the broadcast adds no script, so the last one is still
        // the start config.
        app.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.run(0);
        assertEquals("javascript:configurationReady({})", last());

        connectivity.setActiveNetworkInfo(null);
        app.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.run(0);
        assertEquals("javascript:app.noInternet( false)", last());
    }

    @Test
    public void pageBridgeHandsOnToTheApp() {
        AppRun app = AppRun.start();

        app.bridge.setWebVersion("2.1");

        assertEquals("2.1", ManagerApp.getInstance().getWebVersion());
        // The identifier rests on a hidden string, so it is null here (README).
        assertNull(app.bridge.getUniqueIdentifier());
        assertEquals("null", app.bridge.getVideoInformation());
        assertEquals("null", app.bridge.getAudioTracks());
        // The controller given to ManagerApp in onCreate is the player interface.
        assertTrue(ManagerApp.getInstance().getPlayerInterface() instanceof ExoplayerController);
    }

    private static String last() {
        return PageRecorder.SCRIPTS.get(PageRecorder.SCRIPTS.size() - 1);
    }

    /**
     * Minimal GET for the main frame, with no redirect, gesture or headers: just enough to ask
     * shouldInterceptRequest for a page.
     */
    private static final class Request implements WebResourceRequest {
        private final String url;

        Request(String url) {
            this.url = url;
        }

        @Override
        public android.net.Uri getUrl() {
            return android.net.Uri.parse(url);
        }

        @Override
        public boolean isForMainFrame() {
            return true;
        }

        @Override
        public boolean isRedirect() {
            return false;
        }

        @Override
        public boolean hasGesture() {
            return false;
        }

        @Override
        public String getMethod() {
            return "GET";
        }

        @Override
        public Map<String, String> getRequestHeaders() {
            return Collections.emptyMap();
        }
    }
}
