/*
 * Holds a media state so it can be queued as a Runnable and later sent to the web page through
 * ControllerWebview's shared instance.
 */
package com.torlaro.player.util;

import com.torlaro.player.model.video.ObjectState;
import com.torlaro.player.webview.ControllerWebview;

public class RunnableState implements Runnable {
    private ObjectState objectState;

    public RunnableState(ObjectState objectState){
        this.objectState=objectState;
    }

    @Override
    public void run() {
        ControllerWebview.getInstance().mediaChange(objectState);
    }
}
