/*
 * One more url-only config entry, read by no method in this class.
 */
package com.torlaro.player.model.config;

public class WebSite {

    private String url;
}
