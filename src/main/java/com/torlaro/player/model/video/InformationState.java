/*
 * Player state report that Gson writes under the given names. duration and position are boxed, so
 * they stay null until set, and Gson by default then leaves them out; because the setters take
 * primitive longs, a value that has been set is never null.
 */
package com.torlaro.player.model.video;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InformationState {

    @SerializedName("state")
    @Expose
    private String state;
    @SerializedName("oldState")
    @Expose
    private String oldState;
    @SerializedName("duration")
    @Expose
    private Long duration;
    @SerializedName("position")
    @Expose
    private Long position;

    public InformationState() {
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setOldState(String oldState) {
        this.oldState = oldState;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPosition(long position) {
        this.position = position;
    }
}
