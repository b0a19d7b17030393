/*
 * Player operations that callers drive by URL, string track indexes and screen coordinates;
 * subtitle and audio track lists come back as strings rather than typed objects.
 */
package com.torlaro.player.util;

import com.torlaro.player.model.video.VideoInformation;

public interface PlayerInterface {
	 void open(String url);
	 void setSubtitle(String index);
	 void setAudioTrack(String index);

	 void play();
	 void pause();
	 void stop();

	void resizeArea(int top, int left, int width, int height);

	void setRatio(String width,String height);

	String getSubtitles();
	String getAudioTracks();

	VideoInformation getVideoInformation();


	void seek(long position);

	void hideLive();
	void showLive();

}
