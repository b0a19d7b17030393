/*
 * Config entry holding one url, with no accessor declared here.
 */
package com.torlaro.player.model.config;

public class SignalR {

    private String url;
}
