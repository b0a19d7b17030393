/*
 * Holds the boot configuration as six sections: static files, SignalR, legacy SignalR, API,
 * Android info and website. Each section has a getter and setter pair. Either build it empty and
 * fill it through the setters, or pass all six sections to the full constructor. Nothing here
 * checks or defaults the sections, so any section left unset reads back as null.
 */
package com.torlaro.player.model.config;

public class ConfigBoot {

    private StaticFiles staticFiles;
    private SignalR signalR;
    private SignalRLegacy signalRLegacy;
    private API api;
    private AndroidInfo androidInfo;
    private WebSite website;


    /**
     * Leaves every section null until a setter or the full constructor fills it.
     */
    public ConfigBoot() {
    }

    public ConfigBoot(StaticFiles staticFiles, SignalR signalR, SignalRLegacy signalRLegacy, API api, AndroidInfo androidInfo, WebSite website) {
        this.staticFiles = staticFiles;
        this.signalR = signalR;
        this.signalRLegacy = signalRLegacy;
        this.api = api;
        this.androidInfo = androidInfo;
        this.website = website;
    }

    public StaticFiles getStaticFiles() {
        return staticFiles;
    }

    public void setStaticFiles(StaticFiles staticFiles) {
        this.staticFiles = staticFiles;
    }

    public SignalR getSignalR() {
        return signalR;
    }

    public void setSignalR(SignalR signalR) {
        this.signalR = signalR;
    }

    public API getApi() {
        return api;
    }

    public void setApi(API api) {
        this.api = api;
    }

    public AndroidInfo getAndroidInfo() {
        return androidInfo;
    }

    public void setAndroidInfo(AndroidInfo androidInfo) {
        this.androidInfo = androidInfo;
    }

    public WebSite getWebsite() {
        return website;
    }

    public void setWebsite(WebSite website) {
        this.website = website;
    }

	public SignalRLegacy getSignalRLegacy() {
		return signalRLegacy;
	}

	public void setSignalRLegacy(SignalRLegacy signalRLegacy) {
		this.signalRLegacy = signalRLegacy;
	}
}
