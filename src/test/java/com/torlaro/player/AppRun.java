/*
 * Boots MainActivity under Robolectric and drives its time. start() clears the singletons and
 * recorded scripts, runs the activity through setup, takes the object registered as
 * "AndroidInterface", replays the page-load callbacks and settles the loopers. Tests then call the
 * bridge and advance time with run.
 */
package com.torlaro.player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.torlaro.player.activity.MainActivity;
import com.torlaro.player.webview.ControllerWebview;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/**
 * Starts the app as its launcher does and plays the WebView's part: the page load through the
 * client the app registered. The page's part is to call the registered AndroidInterface.
 */
public final class AppRun {

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final WebView page;
    public final TorlaroPlayerWebInterface bridge;

    private AppRun() {
        // One app a run: the singletons of an earlier run go.
        ManagerApp.setInstance(null);
        ControllerWebview.setInstance(null);
        PageRecorder.SCRIPTS.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        page = activity.findViewById(R.id.webview_torlaro);
        ShadowWebView shadowPage = Shadow.extract(page);
        // Read after setup, so this is null if the page was not set up during setup.
        bridge = (TorlaroPlayerWebInterface) shadowPage.getJavascriptInterface("AndroidInterface");
        // Robolectric's WebView loads nothing, so the load events the app's client waits for are
        // replayed here; run(0) then handles what they posted.
        shadowPage.getWebViewClient().onPageStarted(page, shadowPage.getLastLoadedUrl(), null);
        shadowPage.getWebViewClient().onPageFinished(page, shadowPage.getLastLoadedUrl());
        run(0);
    }

    public static AppRun start() {
        return new AppRun();
    }

    public Player player() {
        return ((PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
    }

    /** Lets the main looper and the player run for the given time of the app's clock. */
    public void run(long millis) {
        // The clock moves in whole steps, rounding up: run(25) idles at 0, 10, 20 and 30 ms and
        // advances 30 ms, while run(0) idles once and advances nothing.
        long step = 10;
        for (long passed = 0; ; passed += step) {
            shadowOf(Looper.getMainLooper()).idle();
            Player player = player();
            if (player != null) {
                // Work on the playback thread posts back to the main looper, so the main looper is
                // idled again afterwards.
                shadowOf(((com.google.android.exoplayer2.ExoPlayer) player).getPlaybackLooper()).idle();
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (passed >= millis) {
                return;
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException exception) {
                throw new IllegalStateException(exception);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
    }
}
