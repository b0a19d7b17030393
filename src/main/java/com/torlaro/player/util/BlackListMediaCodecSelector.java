/*
 * Filters the decoder list that the media library reports for a MIME type. Any decoder whose name
 * contains a blacklisted string is dropped, and playback chooses from the rest, kept in their
 * original order.
 */
package com.torlaro.player.util;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import java.util.ArrayList;
import java.util.List;

public class BlackListMediaCodecSelector implements MediaCodecSelector {
    /**
     * Matching is by substring, so a decoder name that only contains an entry, such as one with an
     * added suffix, is dropped too.
     */
    static final String[] BLACKLISTEDCODECS = new String[]{"OMX.amlogic.avc.decoder.awesome"};

    public BlackListMediaCodecSelector() {
    }

    @Override
    public List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder) throws MediaCodecUtil.DecoderQueryException {
        List<MediaCodecInfo> decoderInfos = MediaCodecUtil.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
        List<MediaCodecInfo> validDecoderInfos = new ArrayList<>();

        for (MediaCodecInfo info : decoderInfos) {
            boolean blacklisted = false;

            for (String code : BLACKLISTEDCODECS) {
                if (info.name.contains(code)) {
                    blacklisted = true;
                    break;
                }
            }

            if (!blacklisted) {
                validDecoderInfos.add(info);
            }
        }

        // If every decoder is blacklisted the result is empty; a query exception from the lookup
        // passes to the caller unchanged.
        return validDecoderInfos;
    }
}
