/*
 * Device description for login: MainActivity serializes it with Gson and encrypts it, and sends
 * getAudit() alongside. Gson reads fields directly, so osVersion is in the JSON even though it has
 * no getter.
 */
package com.torlaro.player.remote.request;

public class DeviceModel {

    private String model;
    private String osVersion;
    private String platform;
    private Audit audit;

    public DeviceModel(String model, String osVersion, String platform, Audit audit) {
        this.model = model;
        this.osVersion = osVersion;
        this.platform = platform;
        this.audit = audit;
    }

    public String getModel() {
        return model;
    }

    public String getPlatform() {
        return platform;
    }

    public Audit getAudit() {
        return audit;
    }
}
