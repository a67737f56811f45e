package com.torsavia.videotomp3.utils;

import android.app.Activity;
import android.content.Context;

import java.util.Collection;

import unnamed.MediaUtils;

/**
 * unnamed.MediaUtils2 under the name these callers import, with the media helpers they call by
 * this name.
 */
public class MediaUtils2 extends unnamed.MediaUtils2 {

    /** Extensions the audio cutter can't open (the same list the audio speed screen refuses). */
    public static Collection<String> getAudioCodecNames() {
        return MediaUtils.getAc3WmaOpusAviFormats();
    }

    /** The output container for a cut: (source extension, video codec, audio codec, has video, has audio). */
    public static String pickContainerFormat(String ext, String videoCodec, String audioCodec, boolean hasVideo, boolean hasAudio) {
        return MediaUtils.chooseOutputContainer(ext, videoCodec, audioCodec, hasVideo, hasAudio);
    }

    public static void scanMediaFile(Context context, String path) {
        MediaUtils.scanMediaFile(context, path);
    }

    public static void setRingtoneInBackground(Activity activity, String path, int type) {
        MediaUtils.setRingtoneAsync(activity, path, type, null);
    }
}
