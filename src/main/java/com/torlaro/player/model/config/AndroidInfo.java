/*
 * Update entry of the boot config: onConfig downloads url when versionCode exceeds the app's own.
 */
package com.torlaro.player.model.config;

public class AndroidInfo {

    private String url;
    // Version code of the newest app build
    private int versionCode;

    public AndroidInfo() {
    }

    public String getUrl() {
        return url;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
