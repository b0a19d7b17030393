/*
 * Same single-url shape as SignalR, again with no accessor here.
 */
package com.torlaro.player.model.config;

public class SignalRLegacy {

    private String url;
}
