package com.torlaro.player.util;

import com.torlaro.player.model.video.VideoInformation;

public interface PlayerInterface {
	 void open(String url);
	 void setSubtitle(String urlSub);
	 void setAudioTrack(String info);

	 void play();
	 void pause();
	 void stop();

	void resizeArea(int x, int y, int width, int height);

	void setRatio(String ratioH,String ratioW);

	String getSubtitles();
	String getAudioTracks();

	VideoInformation getVideoInformation();


	void seek(long time);

	void hideLive();
	void showLive();

}
