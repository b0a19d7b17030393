/*
 * Carries a video's width and height as ints, which Gson reads from and writes to the short JSON
 * keys "w" and "h".
 */
package com.torlaro.player.model.video;

import com.google.gson.annotations.SerializedName;

public class VideoInformation {

    @SerializedName("w")
    private int width;
    @SerializedName("h")
    private int height;

    public VideoInformation() {
    }

    public VideoInformation(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidthVideo() {
        return width;
    }

    public void setWidthVideo(int width) {
        this.width = width;
    }

    public int getHeightVideo() {
        return height;
    }

    public void setHeightVideo(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
