/*
 * Locates one selectable track by three indices, renderer first, then group, then track within
 * that group, and carries its kind and language. Only the indices have getters; kind and language
 * have none in this class.
 */
package com.torlaro.player.model.video;

public class TrackModel {

    // 1: audio, 2: text
    private int kind;
    private int rendererIndex;
    private int groupIndex;
    private int trackIndex;
    private String language;

    public TrackModel(int kind, int rendererIndex, int groupIndex, int trackIndex, String language) {
        this.kind = kind;
        this.rendererIndex = rendererIndex;
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
        this.language = language;
    }

    public int getRendererIndex() {
        return rendererIndex;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public int getTrackIndex() {
        return trackIndex;
    }
}
