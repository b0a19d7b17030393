/*
 * Drives one ExoPlayer instance behind the PlayerInterface calls and reports its events back as
 * ObjectState messages. Most commands are posted to handlerPlayer, bound to the player's
 * application looper, so they run in order on that thread. open releases the old player and builds
 * a new one that shares trackSelector, then play prepares it. Player.Listener callbacks rebuild
 * the audio and caption lists, send the duration once per playback, start a one-second position
 * report, and show or hide the loading ring in preview mode. resizeArea switches between a preview
 * box and full screen, and that choice decides whether the duration and seeking apply.
 */
package com.torlaro.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.gson.Gson;
import com.jalvetro.dexguard.runtime.encryption.EncryptedWebViewClient;
import com.torlaro.player.activity.MainActivity;
import com.torlaro.player.model.video.ExoTrack;
import com.torlaro.player.model.video.InformationState;
import com.torlaro.player.model.video.ObjectState;
import com.torlaro.player.model.video.TrackModel;
import com.torlaro.player.model.video.VideoInformation;
import com.torlaro.player.security.MyAssetInputStreamFactory;
import com.torlaro.player.util.BlackListMediaCodecSelector;
import com.torlaro.player.util.PlayerInterface;
import com.torlaro.player.util.RunnableState;
import com.torlaro.player.webview.ControllerWebview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * ExoPlayer player Class
 */
@Keep
public class ExoplayerController implements PlayerInterface, Player.Listener {

    private static final String TAG = ExoplayerController.class.getName();
    private final Context context;
    private final PlayerView playerView;
    private final AspectRatioFrameLayout aspectRatioFrameLayout;
    private final float densityDisplay;
    private SimpleExoPlayer simpleExoPlayer;
    private DefaultTrackSelector trackSelector;
    private ExoTrackSelection.Factory trackSelectionFactory;
    private Handler handlerPlayer;
    /**
     * Renderer index of the text track last enabled by setSubtitle; -1 means none has been chosen
     * since the last open.
     */
    private int trackEnabled = -1;
    /**
     * Maps a format id, as listed in captionTracks and audioTracks, to its renderer, group and
     * track position; it is rebuilt on each track change.
     */
    private Map<String, TrackModel> trackModelMap;
    private VideoInformation videoInformation;
    private ArrayList<ExoTrack> captionTracks;
    private ArrayList<ExoTrack> audioTracks;
    /**
     * Duration in milliseconds sent in the last DURATION message; it is 0 while unknown or in
     * preview mode, and then seek does nothing.
     */
    private long duration = 0;
    /**
     * True while resizeArea has set a non-zero preview box; it gates hideLive, showLive, the
     * loading ring and the duration.
     */
    private boolean isPreviewLiveVideo = false;
    /**
     * Limits durationVideo and the start of the position loop to the first READY state of each
     * playback; stop clears it.
     */
    private boolean isSentDuration = false;
    /**
     * Starts true, so play does nothing until open has run; stop sets it again.
     */
    private boolean isStopped = true;
    /**
     * Set by hideLive so that a later READY state leaves the preview invisible instead of showing
     * it.
     */
    private boolean isHide = false;
    private RelativeLayout containerRing;
    private WebView webViewDoubleRing;
    /**
     * Bound to the looper of the thread that builds this object; that thread must have one, or
     * requireNonNull throws. It carries the state messages and the position loop.
     */
    private final Handler genericHandler = new Handler(Objects.requireNonNull(Looper.myLooper()));
    /**
     * Sends the current position, then reposts itself every 1000 ms until stop removes it.
     */
    private final Runnable positionVideoRunnable = new Runnable() {
        @Override
        public void run() {
            positionVideo();
            genericHandler.postDelayed(this, 1000);
        }
    };

    /**
     * The context must be a MainActivity, because the ring views and later UI calls cast it.
     */
    public ExoplayerController(Context context, PlayerView playerView, AspectRatioFrameLayout aspectRatioFrameLayout) {
        this.context = context;
        this.playerView = playerView;
        this.aspectRatioFrameLayout = aspectRatioFrameLayout;
        densityDisplay = context.getResources().getDisplayMetrics().density;
        // The ring views are looked up first, since stop and the listener callbacks use
        // containerRing and webViewDoubleRing.
        initDoubleRing();
        initPlayer();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initDoubleRing() {
        // Both views come from the activity layout; the WebView shows ring.html while the preview
        // loads, and its size is passed later through the page's testEcho script.
        containerRing = ((MainActivity) context).findViewById(R.id.container_double_ring);
        webViewDoubleRing = ((MainActivity) context).findViewById(R.id.double_ring);
        // The client is given the app's assets, the base URL that ring.html is loaded from, and a
        // stream factory to read them with.
        webViewDoubleRing.setWebViewClient(new EncryptedWebViewClient(new WebViewClient(), context.getAssets(), "file://_/", new MyAssetInputStreamFactory()));
        webViewDoubleRing.loadUrl("file://_/ring.html");
        webViewDoubleRing.setVerticalScrollBarEnabled(false);
        webViewDoubleRing.getSettings().setAllowFileAccess(true);
        webViewDoubleRing.getSettings().setLoadWithOverviewMode(true);
        webViewDoubleRing.getSettings().setUseWideViewPort(true);
        // JavaScript is needed for the testEcho call made in onIsLoadingChanged.
        webViewDoubleRing.getSettings().setJavaScriptEnabled(true);
        webViewDoubleRing.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Init Exo player with his components
     */
    private void initPlayer() {
        // The adaptive factory is kept so that stop can build a fresh selector with it.
        trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(context, trackSelectionFactory);
        // Uses the same renderer and codec selector setup as open, so each rebuilt player picks
        // codecs the same way.
        simpleExoPlayer = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context).setMediaCodecSelector(new BlackListMediaCodecSelector()))
                .setTrackSelector(trackSelector)
                .build();
        // Commands posted here run on the player's application looper; open builds each new player
        // on that thread, so the looper, and with it this handler, stays the same.
        handlerPlayer = new Handler(Objects.requireNonNull(simpleExoPlayer.getApplicationLooper()));
    }

    /**
     * Called at the start of getTracks, so the lists and the map hold only the current track set.
     */
    private void resetCollections() {
        captionTracks = new ArrayList<>();
        audioTracks = new ArrayList<>();
        trackModelMap = new HashMap<>();
    }

    /**
     * Function that opens a new video from the given url, releasing the previous player and
     * building a new one
     */
    @Override
    public void open(String url) {
        // The whole rebuild runs on the player thread, so calls posted before or after it keep
        // their order.
        handlerPlayer.post(() -> {
            isStopped = false;
            videoInformation = new VideoInformation();
            // Drops the subtitle renderer chosen for the previous video.
            trackEnabled = -1;
            MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));
            // The old player is released, not reused; the new one shares trackSelector, which stop
            // may have replaced.
            simpleExoPlayer.release();
            simpleExoPlayer = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context).setMediaCodecSelector(new BlackListMediaCodecSelector()))
                    .setTrackSelector(trackSelector)
                    .build();
            simpleExoPlayer.addAnalyticsListener(new EventLogger(trackSelector));
            // Registers the callbacks; stop removes them again, so a stopped player sends no
            // further events.
            simpleExoPlayer.addListener(this);
            simpleExoPlayer.setMediaItem(mediaItem);
            playerView.setPlayer(simpleExoPlayer);
            // play posts again, so preparing runs after this block; isStopped is already false
            // here, so it goes ahead.
            play();
        });
    }

    /**
     * Function that start the playback of the video
     */
    @Override
    public void play() {
        handlerPlayer.post(() -> {
            // Ignored after stop and before the first open.
            if (!isStopped) {
                simpleExoPlayer.prepare();
                simpleExoPlayer.play();
            }
        });
    }

    /**
     * Function that moves the playback to the given position, only once the duration is known
     */
    @Override
    public void seek(long position) {
        Log.d(TAG, "SEEK");
        handlerPlayer.post(() -> {
            // duration is 0 until the first READY state and stays 0 in preview mode, so seeks in
            // those cases are dropped.
            if (duration > 0 && playerView.getPlayer() != null) {
                simpleExoPlayer.seekTo(position);
            }
        });
    }

    /**
     * Function that stops the playback of the video
     */
    @Override
    public void stop() {
        handlerPlayer.post(() -> {
            // Hides the video frame and the ring at once; resizeArea or the next READY state shows
            // the frame again.
            aspectRatioFrameLayout.setVisibility(View.GONE);
            containerRing.setVisibility(View.GONE);
            simpleExoPlayer.removeListener(this);
            simpleExoPlayer.stop();
            isStopped = true;
            isPreviewLiveVideo = false;
            isSentDuration = false;
            isHide = false;
            // A fresh selector clears subtitle overrides and disabled renderers; the next open
            // builds its player with it.
            trackSelector = new DefaultTrackSelector(context, trackSelectionFactory);
            // Ends the one-second position loop; the next READY state restarts it because
            // isSentDuration is cleared here.
            genericHandler.removeCallbacks(positionVideoRunnable);
        });

    }

    /**
     * Function that pauses the playback of the video
     */
    @Override
    public void pause() {
        // Checked on the calling thread, before the post.
        if (playerView.getPlayer() != null && !isStopped) {
            handlerPlayer.post(() -> simpleExoPlayer.pause());
        }
    }

    /**
     * Function that allows us to get subtitles
     */
    @Override
    public String getSubtitles() {
        // JSON array of the listed caption tracks; Gson gives "null" before the first track change
        // has filled the list.
        return new Gson().toJson(captionTracks);
    }

    /**
     * Function that allows us to get the audios tracks
     */
    @Override
    public String getAudioTracks() {
        // Same as getSubtitles, for the audio list.
        return new Gson().toJson(audioTracks);
    }
    /**
     * Function that change the available audios tracks
     */
    @Override
    public void setAudioTrack(String index) {
        // Runs on the calling thread and matches the id without regard to case; an index that
        // matches no track leaves the parameters unchanged.
        for (ExoTrack audioTrack : audioTracks) {
            if (audioTrack.getIndex().equalsIgnoreCase(index)){
                // Only the language reaches the selector, so audio tracks with the same language
                // can't be told apart.
                trackSelector.setParameters(trackSelector
                        .getParameters()
                        .buildUpon()
                        .setPreferredAudioLanguage(audioTrack.getLanguage()) //Sets the preferred language for audio tracks
                        .build());
            }
        }


    }

    /**
     * Function that change the subtitles language according to the id of each available language
     */
    @Override
    public void setSubtitle(String index) {
        // Builds on the current parameters, so an earlier audio language and earlier overrides are
        // kept.
        DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.buildUponParameters();
        // "-1" means subtitles off: the renderer last enabled here is disabled, or before any
        // choice the renderer of the listed subtitles.
        if (!"-1".equalsIgnoreCase(index)) {
            // The key is a format id from captionTracks, looked up in the map that getTracks
            // filled.
            TrackModel trackModel = getTrackAudioAndTextFromKey(index);
            trackEnabled = trackModel.getRendererIndex();
            // The override needs this renderer's current group array, read from the selector's
            // mapped info.
            TrackGroupArray trackGroupArray = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(trackEnabled);
            DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(trackModel.getGroupIndex(), trackModel.getTrackIndex());
            parametersBuilder.setRendererDisabled(trackEnabled, false);
            // Selects exactly the listed group and track on that renderer.
            parametersBuilder.setSelectionOverride(trackEnabled, trackGroupArray, override);
        } else {
            if (trackEnabled == -1 && captionTracks != null && !captionTracks.isEmpty()) {
                // Example: with no choice made yet and captions listed, the first caption's
                // renderer index is taken, say 2, and renderer 2 is then disabled.
                trackEnabled = getTrackAudioAndTextFromKey(captionTracks.get(0).getIndex()).getRendererIndex();
            }
            parametersBuilder.setRendererDisabled(trackEnabled, true);
            trackSelector.setParameters(parametersBuilder);
        }
        // Applying the built parameters makes the selector pick tracks again with the new override
        // or disabled renderer.
        trackSelector.setParameters(parametersBuilder);
    }

    /**
     * Returns null for a key that is not in the current map.
     */
    private TrackModel getTrackAudioAndTextFromKey(String index) {
        return trackModelMap.get(index);
    }

    /**
     * Function that sets the margins of the video area; all zero values mean full screen
     */
    @Override
    public void resizeArea(int top, int left, int width, int height) {
        handlerPlayer.post(() -> {
            // Any non-zero value means preview mode; all four values zero means full screen.
            if (top != 0 || left != 0 || width != 0 || height != 0) {
                Log.d(TAG, "MINI SCREEN");
                isPreviewLiveVideo = true;
                // Example at density 2 with top 20, left 10, width 30 and height 40: marginDisplay
                // is 10 * 0.5 / 100 * 2 = 0.1, so the margins become left 20, top 40, right 60 and
                // bottom 80 pixels. The width and height values act as right and bottom margins in
                // dp.
                double marginDisplay = left * 0.5 / 100.0 * densityDisplay;
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) aspectRatioFrameLayout.getLayoutParams();
                params.setMargins(
                        (int) (marginDisplay + left * densityDisplay),
                        (int) (marginDisplay + top * densityDisplay),
                        (int) (marginDisplay + width * densityDisplay),
                        (int) (marginDisplay + height * densityDisplay)
                );
                // Raises the preview above the other views; showLive and onIsPlayingChanged set
                // the same elevation.
                aspectRatioFrameLayout.setElevation(8);
                setDefaultRatio();
            } else {
                Log.d("SIZE:", "FULL SCREEN");
                isPreviewLiveVideo = false;
                // The ring is only used for the preview.
                containerRing.setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) aspectRatioFrameLayout.getLayoutParams();
                // All four values are zero here, so this clears the margins.
                params.setMargins(left, top, width, height);
                aspectRatioFrameLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                aspectRatioFrameLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Aspect ratio 0 together with MATCH_PARENT and fill mode lets the frame take the
                // whole parent.
                aspectRatioFrameLayout.setAspectRatio(0);
                aspectRatioFrameLayout.requestLayout();
                aspectRatioFrameLayout.setElevation(0);
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                ControllerWebview.getInstance().setFocus();
            }
        });
    }

    /**
     * Function that set a new aspect ratio for your video if it needs it
     */
    @Override
    public void setRatio(String width, String height) {
        Log.d(TAG, "SETRATIO");
        ((MainActivity) context).runOnUiThread(() -> {
            try {
                // Two empty strings select the default ratio; one empty value with one numeric
                // value makes parseFloat throw, which is caught below.
                if ("".equalsIgnoreCase(width) && "".equalsIgnoreCase(height)) {
                    setDefaultRatio();
                } else {
                    float aspectRatio = 0;
                    // Two null values give ratio 0, the same as the default. Example: width "16"
                    // and height "9" give about 1.78.
                    if (width != null && height != null) {
                        aspectRatio = Float.parseFloat(width) / Float.parseFloat(height);
                    }
                    aspectRatioFrameLayout.setAspectRatio(aspectRatio);
                    aspectRatioFrameLayout.requestLayout();
                    playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                }
            } catch (Exception exception) {
                // Any parse error, such as a non-numeric value, is only logged, and the layout
                // stays as it was.
                Log.d("Exception: ", "SETRATIO" + Arrays.toString(exception.getStackTrace()));
            }
        });
    }

    /**
     * Ratio 0 with fill mode; used when entering the preview and by setRatio with empty values.
     */
    private void setDefaultRatio() {
        aspectRatioFrameLayout.setAspectRatio(0);
        aspectRatioFrameLayout.requestLayout();
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
    }

    /**
     * Function that allows us to obtain the relevant information of the video
     */
    @Override
    public VideoInformation getVideoInformation() {
        Log.d(TAG, "getVideoInformation");
        // An empty VideoInformation after open, which getTracks replaces with the last video
        // track's width and height; null before the first open.
        return videoInformation;
    }

    /**
     * Function that hide your video preview
     */
    @Override
    public void hideLive() {
        // Only the preview can be hidden; in full screen the call does nothing.
        if (isPreviewLiveVideo) {
            handlerPlayer.post(() -> {
                aspectRatioFrameLayout.setVisibility(View.GONE);
                containerRing.setVisibility(View.GONE);
                // Remembered so that the next READY state keeps the frame hidden.
                isHide = true;
            });
        }

    }

    /**
     * Function that show your video preview
     */
    @Override
    public void showLive() {
        Log.d(TAG, "SHOWLIVE");
        if (isPreviewLiveVideo) {
            handlerPlayer.post(() -> {
                // The ring is not shown again here; onIsLoadingChanged shows it while the preview
                // loads.
                aspectRatioFrameLayout.setVisibility(View.VISIBLE);
                aspectRatioFrameLayout.setElevation(8);
                isHide = false;
            });
        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Log.d(TAG, "CHANGE");
        // Runs whenever the player's track set changes, so the lists and the map follow the
        // current media.
        getTracks();
    }

    /**
     * Walks every renderer, group and track in the selector's mapped info. Audio and text formats
     * become ExoTrack entries keyed by format id, and video formats set videoInformation.
     */
    private void getTracks() {
        Log.d(TAG, "getTracks()");
        // The counters label tracks that have no language: two unnamed audio tracks become "AUDIO
        // - 1" and "AUDIO - 2". They only advance for such tracks.
        int subIndex = 1;
        int audioIndex = 1;
        resetCollections();
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        // Null before the selector has mapped any tracks; the lists then stay empty.
        if (mappedTrackInfo != null) {
            for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
                TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(rendererIndex);
                for (int groupIndex = 0; groupIndex < trackGroupArray.length; groupIndex++) {
                    TrackGroup group = trackGroupArray.get(groupIndex);
                    for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                        Format trackFormat = group.getFormat(trackIndex);
                        if (MimeTypes.isVideo(trackFormat.sampleMimeType)) {
                            // With several video formats, the last one seen sets the width and
                            // height.
                            videoInformation = new VideoInformation(trackFormat.width, trackFormat.height);
                        } else if (MimeTypes.isAudio(trackFormat.sampleMimeType)) {
                            // A null format id becomes the key "null". Two tracks with the same id
                            // both stay in the list, but the map keeps only the later one.
                            audioTracks.add(new ExoTrack(String.valueOf(trackFormat.id), trackFormat.language == null ? "AUDIO - " + audioIndex++ : trackFormat.language));
                            // track kind 1: audio
                            trackModelMap.put(String.valueOf(trackFormat.id), new TrackModel(1, rendererIndex, groupIndex, trackIndex, trackFormat.language));
                        } else if (trackFormat.sampleMimeType != null &&
                                (MimeTypes.getTrackType(trackFormat.sampleMimeType) == C.TRACK_TYPE_TEXT ||
                                        trackFormat.sampleMimeType.equals(MimeTypes.APPLICATION_TX3G))) {
                            // CEA-608 captions are left out of both the subtitle list and the map.
                            if (!MimeTypes.APPLICATION_CEA608.equals(trackFormat.sampleMimeType)) {
                                captionTracks.add(new ExoTrack(String.valueOf(trackFormat.id), trackFormat.language == null ? "SUB - " + subIndex++ : trackFormat.language));
                                // track kind 2: text
                                trackModelMap.put(String.valueOf(trackFormat.id), new TrackModel(2, rendererIndex, groupIndex, trackIndex, trackFormat.language));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends DURATION once per playback; in preview mode, or when the player reports no positive
     * duration, it sends 0, which also blocks seek.
     */
    private void durationVideo() {
        isSentDuration = true;
        if (!isPreviewLiveVideo && simpleExoPlayer.getDuration() > 0) {
            duration = simpleExoPlayer.getDuration();
        } else {
            duration = 0;
        }
        InformationState infoDuration = new InformationState();
        infoDuration.setDuration(duration);
        ObjectState objectState = new ObjectState("DURATION", infoDuration);
        Log.d(TAG, " durationVideo()");
        setMediaChange(objectState);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Log.e(TAG, "ISPLAYING");
        // The preview has started playing, so the loading ring is no longer needed.
        if (isPlaying && isPreviewLiveVideo) {
            aspectRatioFrameLayout.setElevation(8);
            containerRing.setVisibility(View.GONE);
        }
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        // Only a visible preview shows the ring while loading.
        if (isLoading && isPreviewLiveVideo && aspectRatioFrameLayout.getVisibility() == View.VISIBLE) {
            int height = aspectRatioFrameLayout.getHeight();
            // Passes the frame height in dp to the page. Example: 400 px at density 2 passes "
            // 200.0", with a leading space inside the quotes.
            webViewDoubleRing.loadUrl("javascript:testEcho(' " + height / densityDisplay + "')");
            containerRing.setVisibility(View.VISIBLE);
            // Elevation 16 puts the ring above the preview frame, which sits at 8.
            containerRing.setElevation(16);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Each branch only logs the cause; every error, whatever its type, ends in a single ERROR
        // message.
        switch (error.type) {
            case ExoPlaybackException.TYPE_REMOTE:
                Log.d(TAG, "TYPE_REMOTE: " + error.getMessage());
                break;
            case ExoPlaybackException.TYPE_SOURCE:
                Log.d(TAG, "TYPE_SOURCE: " + error.getSourceException().getMessage());
                break;
            case ExoPlaybackException.TYPE_RENDERER:
                Log.d(TAG, "TYPE_RENDERER: " + error.getRendererException().getMessage());
                break;
            case ExoPlaybackException.TYPE_UNEXPECTED:
                Log.d(TAG, "TYPE_UNEXPECTED: " + error.getUnexpectedException().getMessage());
                break;
            default:
                Log.d(TAG, "DEFAULT: " + error.getMessage());
                break;
        }
        errorLoadVideo();
    }

    private void errorLoadVideo() {
        InformationState infoError = new InformationState();
        ObjectState objectState = new ObjectState("ERROR", infoError);
        Log.d(TAG, " errorLoadVideo()");
        // Unlike the other messages, this one goes straight to the web controller on the callback
        // thread instead of through genericHandler.
        ControllerWebview.getInstance().mediaChange(objectState);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Log.d(TAG, "ONPOSITIONDISCONTINUITY: " + reason);
    }

    @Override
    public void onPlaybackStateChanged(@Player.State int playbackState) {
        switch (playbackState) {
            case Player.STATE_IDLE:
                Log.d(TAG, "IDLE");
                break;
            case Player.STATE_BUFFERING:
                Log.d(TAG, "BUFFERING");
                bufferingVideo();
                break;
            case Player.STATE_READY:
                Log.d(TAG, "READY");
                // The first READY state after open or stop sends the duration and starts the
                // position loop at once; later READY states, such as after buffering, skip both.
                if (!isSentDuration) {
                    durationVideo();
                    genericHandler.postDelayed(positionVideoRunnable, 0);
                }
                // Every READY state reports PLAYING, whether or not playback is running.
                playVideo();
                // Keeps a hidden preview hidden; INVISIBLE keeps the frame in the layout but does
                // not draw it.
                if (isHide) {
                    aspectRatioFrameLayout.setVisibility(View.INVISIBLE);
                } else {
                    aspectRatioFrameLayout.setVisibility(View.VISIBLE);
                }
                break;
            case Player.STATE_ENDED:
                Log.d(TAG, "ENDED");
                endVideo();
                break;
            default:
                Log.d(TAG, "DEFAULT");
                break;
        }
    }

    /**
     * Paired with bufferingVideo: buffering reports PLAYING to STALLED, and READY reports STALLED
     * to PLAYING.
     */
    private void playVideo() {
        Log.d(TAG, "playVideo()");
        InformationState infoStatePlay = new InformationState();
        infoStatePlay.setOldState("STALLED");
        infoStatePlay.setState("PLAYING");
        ObjectState objectState = new ObjectState("STATE", infoStatePlay);
        setMediaChange(objectState);
    }

    private void bufferingVideo() {
        Log.d(TAG, "bufferingVideo()");
        InformationState infoStateBuffering = new InformationState();
        infoStateBuffering.setOldState("PLAYING");
        infoStateBuffering.setState("STALLED");
        ObjectState objectState = new ObjectState("STATE", infoStateBuffering);
        setMediaChange(objectState);
    }

    private void endVideo() {
        // ENDED carries no information object.
        ObjectState objectState = new ObjectState("ENDED", null);
        Log.d(TAG, " endVideo()");
        setMediaChange(objectState);
    }

    private void positionVideo() {
        // Position in milliseconds, read from the current player instance, so after open it
        // follows the new player.
        long positionMillis = simpleExoPlayer.getCurrentPosition();
        InformationState positionInfo = new InformationState();
        positionInfo.setPosition(positionMillis);
        ObjectState objectState = new ObjectState("POSITION", positionInfo);
        Log.d(TAG, "positionVideo()");
        setMediaChange(objectState);
    }

    private void setMediaChange(ObjectState objectState) {
        // Every outgoing message except errors passes through genericHandler, so messages go out
        // in the order they were posted on that thread.
        genericHandler.post(new RunnableState(objectState));
    }

}
