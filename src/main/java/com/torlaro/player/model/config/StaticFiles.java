/*
 * Config entry with a lone url field and no getter.
 */
package com.torlaro.player.model.config;

public class StaticFiles {

    private String url;
}
