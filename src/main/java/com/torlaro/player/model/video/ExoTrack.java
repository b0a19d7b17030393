/*
 * One entry of the JSON lists the bridge returns, e.g. {"index":"1/257","language":"en"}; the page
 * passes index back to pick that track.
 */
package com.torlaro.player.model.video;

import com.google.gson.annotations.SerializedName;

public class ExoTrack {

    @SerializedName("index")
    private String index;
    @SerializedName("language")
    private String language;

    public ExoTrack(String index, String language) {
        this.index = index;
        this.language = language;
    }

    public String getIndex() {
        return index;
    }

    public String getLanguage() {
        return language;
    }
}
