/*
 * Exposes player and app controls to the page's JavaScript. Each @JavascriptInterface method hands
 * its arguments unchanged to ManagerApp.getInstance() and returns that answer as is, so all
 * behaviour lives in ManagerApp. WebView calls these methods on a background thread of its own, so
 * ManagerApp receives them off the UI thread. @Keep stops the shrinker from renaming or dropping
 * methods that the page reaches only by name.
 */
package com.torlaro.player;

import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

/**
 * The page's bridge, registered as "AndroidInterface": each call is handed on to ManagerApp
 */
@Keep
public class TorlaroPlayerWebInterface {

    @JavascriptInterface
    public void open(String url) {
        ManagerApp.getInstance().open(url);
    }

    @JavascriptInterface
    public void play() {
        ManagerApp.getInstance().play();
    }

    @JavascriptInterface
    public void pause() {
        ManagerApp.getInstance().pause();
    }

    @JavascriptInterface
    public void stop() {
        ManagerApp.getInstance().stop();
    }

    /**
     * The page's number arrives as a long, which the tests read as milliseconds; a seek made
     * before the duration is known is dropped.
     */
    @JavascriptInterface
    public void seek(long position) {
        ManagerApp.getInstance().seek(position);
    }

    /**
     * Both sides stay strings here; in the tests "16","9" sets the ratio, a non-number side keeps
     * the old ratio and two empty strings clear it.
     */
    @JavascriptInterface
    public void setRatio(String width, String height) {
        ManagerApp.getInstance().setRatio(width, height);
    }

    @JavascriptInterface
    public void setAudioTrack(String index) {
        ManagerApp.getInstance().setAudioTrack(index);
    }

    /**
     * Takes an "index" value from getSubtitles; "-1" turns subtitles off.
     */
    @JavascriptInterface
    public void setSubtitle(String index) {
        ManagerApp.getInstance().setSubtitle(index);
    }

    @JavascriptInterface
    public void resizeArea(int top, int left, int width, int height) {
        ManagerApp.getInstance().resizeArea(top, left, width, height);
    }

    @JavascriptInterface
    public String getSubtitles() {
        return ManagerApp.getInstance().getSubtitles();
    }

    /**
     * Forwards to getAudioTrack; before any open the answer is the text "null" rather than a JSON
     * array.
     */
    @JavascriptInterface
    public String getAudioTracks() {
        return ManagerApp.getInstance().getAudioTrack();
    }

    @JavascriptInterface
    public String getVideoInformation() {
        return ManagerApp.getInstance().getVideoInformation();
    }

    @JavascriptInterface
    public void showLive() {
        ManagerApp.getInstance().showLive();
    }

    @JavascriptInterface
    public void hideLive() {
        ManagerApp.getInstance().hideLive();
    }

    @JavascriptInterface
    public void setWebVersion(String webVersion) {
        ManagerApp.getInstance().setWebVersion(webVersion);
    }

    @JavascriptInterface
    public String getUniqueIdentifier() {
        return ManagerApp.getInstance().getUniqueIdentifier();
    }

    @JavascriptInterface
    public void exit() {
        ManagerApp.getInstance().exit();
    }
}
