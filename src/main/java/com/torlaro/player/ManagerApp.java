/*
 * Keeps one shared object that forwards the web side's player commands to a PlayerInterface and
 * turns its answers into strings. getInstance with arguments creates the object only on the first
 * call and ignores the arguments of later calls. The no-argument form returns null until then, and
 * setInstance can replace the object. It also holds the device identifier made at construction, a
 * web version string, and the context, which must be a MainActivity for exit.
 */
package com.torlaro.player;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.torlaro.player.activity.MainActivity;
import com.torlaro.player.security.DeviceInformation;
import com.torlaro.player.util.PlayerInterface;

@Keep
public class ManagerApp {
    private String webVersion;
    private static String TAG = ManagerApp.class.getName();
    private static ManagerApp instance;
    private PlayerInterface playerInterface;
    private String uniqueIdentifier;
    private Context context;
    public static ManagerApp getInstance(Context context, ExoplayerController exoplayerController) {
        // The first caller's context and controller are kept; later calls return the same object.
        if (instance == null) {
            instance = new ManagerApp(context, exoplayerController);
        }
        return instance;
    }

    public static ManagerApp getInstance() {
        // Null until getInstance with arguments or setInstance has run.
        return instance;
    }

    public static void setInstance(ManagerApp managerApp) {
        instance = managerApp;
    }

    public ManagerApp(Context context, ExoplayerController exoplayerController) {
        this.context = context;
        this.playerInterface = exoplayerController;
        // Computed once here; setUniqueIdentifier can replace it.
        this.uniqueIdentifier = DeviceInformation.generateUniqueIdentifier(context);
    }

    /**
     * Package-private forwarder; this and the similar methods below pass their arguments unchanged
     * to the player.
     */
    void open(String url) {
        playerInterface.open(url);
    }

    void play() {
        playerInterface.play();
    }

    void stop() {
        playerInterface.stop();
    }

    void pause() {
        playerInterface.pause();
    }

    void seek(long position) {
        playerInterface.seek(position);
    }

    void setRatio(String width, String height) {
        playerInterface.setRatio(width, height);
    }

    void setAudioTrack(String index) {
        playerInterface.setAudioTrack(index);
    }

    void setSubtitle(String index) {
        playerInterface.setSubtitle(index);
    }

    void resizeArea(int top, int left, int width, int height) {
        playerInterface.resizeArea(top, left, width, height);
    }

    /**
     * Function that allows the user to get the subtitles
     */
    String getSubtitles() {
        return playerInterface.getSubtitles();
    }

    /**
     * Function that allows the user to get the audio track
     */
    String getAudioTrack() {
        return playerInterface.getAudioTracks();
    }

    /**
     * Function that allows the user to get all the information of the video
     */
    String getVideoInformation() {
        // Gson gives "null" when the player has no information yet.
        String response = new Gson().toJson(playerInterface.getVideoInformation());
        Log.d(TAG, "getVideoInformation:" + response);
        return response;
    }

    void showLive() {
        playerInterface.showLive();
    }

    void hideLive() {
        playerInterface.hideLive();
    }

    /**
     * Function that allows the user to close the application
     */
    public void exit() {
        ((MainActivity) context).finish();
        // After the activity is asked to finish, the whole process is ended with status 0.
        System.exit(0);
    }

    public String getWebVersion() {
        return webVersion;
    }

    public void setWebVersion(String webVersion) {
        this.webVersion = webVersion;
    }

    public PlayerInterface getPlayerInterface() {
        return playerInterface;
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        this.uniqueIdentifier = uniqueIdentifier;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
