/*
 * Gson fills url by reflection; onConfig passes it to TorlaroService as the base URL.
 */
package com.torlaro.player.model.config;

public class API {

    private String url;

    public API() {
    }

    public String getUrl() {
        return url;
    }
}
