/*
 * Holds the APK version string. DeviceInformation puts it inside a DeviceModel, and the headers
 * interceptor reads it back from there.
 */
package com.torlaro.player.remote.request;

public class Audit {

    private String apkVersion;

    public Audit() {
    }

    public Audit(String apkVersion) {
        this.apkVersion = apkVersion;
    }

    public String getApkVersion() {
        return apkVersion;
    }

    public void setApkVersion(String apkVersion) {
        this.apkVersion = apkVersion;
    }
}
