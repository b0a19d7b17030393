/*
 * Pairs a type string with an InformationState payload, which Gson maps from the JSON keys "type"
 * and "data". @Expose marks both fields so a Gson set to handle only exposed fields still includes
 * them.
 */
package com.torlaro.player.model.video;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ObjectState {

    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("data")
    @Expose
    private InformationState data;

    public ObjectState() {
    }

    public ObjectState(String type, InformationState data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public InformationState getData() {
        return data;
    }

    public void setData(InformationState data) {
        this.data = data;
    }

    /**
     * Returns Object's default class-name-and-hash text, not the field values.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
