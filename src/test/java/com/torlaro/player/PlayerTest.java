/*
 * Plays a short sample stream through the real ExoPlayer under Robolectric and checks, through the
 * bridge, what the page is told and what the player and views do. The checks cover state events,
 * pause and seek, stop, the video area, track lists and choices, video information and decoder
 * choice. Each test starts a fresh AppRun and reads the page's events from PageRecorder.SCRIPTS.
 */
package com.torlaro.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.util.MimeTypes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private static final String MEDIA = "src/test/resources/media/sample.ts";

    /**
     * blacklistedDecoderIsNeverUsed adds a decoder; clearing the cache after every test keeps that
     * decoder out of the next test.
     */
    @After
    public void forgetDecoders() {
        // ExoPlayer keeps the decoders it found in a static cache across tests.
        MediaCodecUtil.clearDecoderInfoCache();
    }

    @Test
    public void playbackFromThePageReportsItsEvents() {
        AppRun app = AppRun.start();
        app.bridge.open(MEDIA);
        app.run(1500);
        app.bridge.pause();
        app.run(1000);
        long pausedAt = app.player().getCurrentPosition();
        app.run(500);
        assertEquals(pausedAt, app.player().getCurrentPosition());
        app.bridge.seek(2500);
        app.bridge.play();
        app.run(1000);

        // Index 0 is the start's configurationReady script. Opening gives STALLED and then the
        // 2960 ms duration, and playback gives PLAYING and position reports; the seek to 2500
        // leaves under 500 ms, so the final second of play reaches ENDED.
        assertEquals(Arrays.asList("STATE STALLED", "DURATION 2960", "STATE PLAYING", "POSITION", "POSITION"), events().subList(1, 6));
        assertTrue(events().contains("ENDED"));
        assertTrue(pausedAt >= 1000 && pausedAt < 2500);
    }

    @Test
    public void sourceThatFailsGivesError() {
        AppRun app = AppRun.start();
        app.bridge.open("src/test/resources/media/missing.ts");
        app.run(8000);

        assertEquals("ERROR", events().get(events().size() - 1));
    }

    @Test
    public void seekBeforeTheDurationIsKnownIsDropped() {
        AppRun app = AppRun.start();
        app.bridge.open(MEDIA);
        // Issued straight after open with no run in between, so the duration is not yet known.
        app.bridge.seek(2500);
        app.run(500);

        assertTrue(app.player().getCurrentPosition() < 1000);
    }

    @Test
    public void afterStopPlayWaitsForTheNextOpen() {
        AppRun app = AppRun.start();
        app.bridge.open(MEDIA);
        app.run(500);
        app.bridge.stop();
        app.run(100);
        // Script count after stop: play must add nothing, leave the player idle and keep the frame
        // hidden.
        int reported = PageRecorder.SCRIPTS.size();
        app.bridge.play();
        app.run(2000);

        assertEquals(reported, PageRecorder.SCRIPTS.size());
        assertEquals(Player.STATE_IDLE, app.player().getPlaybackState());
        assertEquals(View.GONE, app.activity.findViewById(R.id.aspect_ratio_frame).getVisibility());
    }

    @Test
    public void videoAreaPreviewFullScreenAndRatio() {
        AppRun app = AppRun.start();
        View frame = app.activity.findViewById(R.id.aspect_ratio_frame);
        app.bridge.resizeArea(100, 200, 300, 50);
        app.bridge.open(MEDIA);
        app.run(500);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) frame.getLayoutParams();
        float density = app.activity.getResources().getDisplayMetrics().density;
        // At density 1 extra is (int) 1.0 = 1, so the margins are 201, 101, 301 and 51; width and
        // height land on the right and bottom margins.
        int extra = (int) (200 * 0.005 * density);
        assertEquals(Arrays.asList(extra + (int) (200 * density), extra + (int) (100 * density), extra + (int) (300 * density), extra + (int) (50 * density)),
                Arrays.asList(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));

        // A new source while the preview shows puts the loading ring over it.
        app.bridge.open(MEDIA);
        app.run(100);
        assertTrue(PageRecorder.SCRIPTS.stream().anyMatch(script -> script.startsWith("javascript:testEcho(' ")));
        app.bridge.hideLive();
        app.run(0);
        assertEquals(View.GONE, frame.getVisibility());
        app.bridge.showLive();
        app.run(0);
        assertEquals(View.VISIBLE, frame.getVisibility());

        app.bridge.setRatio("16", "9");
        app.run(0);
        // AspectRatioFrameLayout fits 16:9 into the exact 1600 by 1600 square: 1600 × 9 / 16 =
        // 900.
        assertEquals(900, measuredHeight(frame));
        app.bridge.setRatio("abc", "9");
        app.run(0);
        // A side that is not a number leaves the 16:9 ratio in place.
        assertEquals(900, measuredHeight(frame));
        app.bridge.setRatio("", "");
        app.run(0);
        // Two empty strings clear the ratio, so the frame takes the full 1600.
        assertEquals(1600, measuredHeight(frame));

        app.bridge.resizeArea(0, 0, 0, 0);
        app.run(0);
        // All zeros leave no margin, not even the extra, and the ring container is hidden.
        assertEquals(Arrays.asList(0, 0, 0, 0), Arrays.asList(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));
        assertEquals(View.GONE, app.activity.findViewById(R.id.container_double_ring).getVisibility());
    }

    private static int measuredHeight(View frame) {
        frame.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        return frame.getMeasuredHeight();
    }

    @Test
    public void hideLiveOutsidePreviewLeavesTheVideo() {
        AppRun app = AppRun.start();
        app.bridge.open(MEDIA);
        app.run(500);
        app.bridge.hideLive();
        app.run(0);

        // With no resizeArea first there is no preview, and hideLive leaves the video shown.
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.aspect_ratio_frame).getVisibility());
    }

    @Test
    public void tracksAreListedAndSelected() {
        AppRun app = AppRun.start();
        app.bridge.open(MEDIA);
        app.run(500);

        // Listed after 500 ms, once the stream's tracks are known; each index string is what the
        // setters take back.
        assertEquals("[{\"index\":\"1/257\",\"language\":\"en\"},{\"index\":\"1/258\",\"language\":\"AUDIO - 1\"}]", app.bridge.getAudioTracks());
        assertEquals("[{\"index\":\"1/259\",\"language\":\"es\"}]", app.bridge.getSubtitles());

        app.bridge.setAudioTrack("1/257");
        DefaultTrackSelector selector = (DefaultTrackSelector) ((SimpleExoPlayer) app.player()).getTrackSelector();
        assertEquals(Collections.singletonList("en"), selector.getParameters().preferredAudioLanguages);
        // Choosing audio sets only the preferred language, and the video width limit keeps its
        // unbounded default.
        assertEquals(Integer.MAX_VALUE, selector.getParameters().maxVideoWidth);

        app.bridge.setSubtitle("1/259");
        app.run(100);
        assertEquals("1/259", textSelection(app).getFormat(0).id);
        // "-1" clears the text track, so the text renderer ends up with no selection.
        app.bridge.setSubtitle("-1");
        app.run(100);
        assertNull(textSelection(app));
    }

    private static TrackSelection textSelection(AppRun app) {
        // Walks the renderers by index and returns the first text renderer's selection, which is
        // null when disabled; a player with no text renderer fails the test.
        for (int renderer = 0; renderer < app.player().getCurrentTrackSelections().length; renderer++) {
            if (((SimpleExoPlayer) app.player()).getRendererType(renderer) == C.TRACK_TYPE_TEXT) {
                return app.player().getCurrentTrackSelections().get(renderer);
            }
        }
        throw new AssertionError("no text renderer");
    }

    @Test
    public void videoInformationOfTheOpenedVideo() {
        AppRun app = AppRun.start();
        // Before any open the answer is the text "null", not a Java null.
        assertEquals("null", app.bridge.getVideoInformation());
        app.bridge.open(MEDIA);
        app.run(500);

        assertEquals("{\"w\":160,\"h\":120}", app.bridge.getVideoInformation());
    }

    @Test
    public void blacklistedDecoderIsNeverUsed() {
        // Registers a fake H.264 decoder for 160 by 120 as the only decoder; the cache is cleared
        // so ExoPlayer sees it.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("OMX.amlogic.avc.decoder.awesome")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(android.media.MediaFormat.createVideoFormat(MimeTypes.VIDEO_H264, 160, 120))
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0])
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
        MediaCodecUtil.clearDecoderInfoCache();
        AppRun app = AppRun.start();
        app.bridge.open(MEDIA);
        app.run(500);

        // Renderer 0 is the video renderer: with the only decoder blacklisted, no video track is chosen.
        assertNull(app.player().getCurrentTrackSelections().get(0));
    }

    /** The page's media events, as "TYPE" or "STATE state" / "DURATION ms". */
    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (String script : PageRecorder.SCRIPTS) {
            if (script.contains("mediaEvent")) {
                // A script with "type":"STATE" and "state":"PLAYING" gives "STATE PLAYING", one
                // with "type":"DURATION" and "duration":2960 gives "DURATION 2960", and a bare
                // "type":"POSITION" gives "POSITION" after trim.
                String type = script.replaceAll(".*\"type\":\"([A-Z]+)\".*", "$1");
                // The |.* alternative turns a script without a state into an empty string instead
                // of leaving it whole; duration works the same way.
                String state = script.replaceAll(".*\"state\":\"([A-Z]+)\".*|.*", "$1");
                String duration = script.replaceAll(".*\"duration\":(\\d+).*|.*", "$1");
                events.add((type + " " + state + duration).trim());
            } else {
                // Other scripts are kept whole, which is why index 0 is the configurationReady
                // call.
                events.add(script);
            }
        }
        return events;
    }
}
