/*
 * Immutable description of which media file's cover to load: the one-argument constructor marks an
 * audio file, the others a video with a position and an optional frame time. equals and hashCode
 * use all four fields, and CoverModelLoader keys each load on the model itself, so every distinct
 * combination is cached separately.
 */
package com.torsavia.videotomp3.utils.customglide;

import java.util.Objects;

public class CoverModel {

    public final String path;

    /**
     * Video only; VideoCoverFetcher passes it to computeFrameTime as the duration in milliseconds.
     * It is always 0 for audio.
     */
    public final long position;

    public final String mediaType;

    /** Time of the video frame to show, in ms; -1 picks the cover frame from the duration. */
    public final long frameTime;

    public CoverModel(String path) {
        this.path = path;
        mediaType = "audio";
        position = 0;
        frameTime = -1;
    }

    public CoverModel(String path, long position) {
        this(path, position, -1);
    }

    public CoverModel(String path, long position, long frameTime) {
        this.path = path;
        this.position = position;
        this.frameTime = frameTime;
        mediaType = "video";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CoverModel)) return false;
        CoverModel that = (CoverModel) o;
        return position == that.position && frameTime == that.frameTime && Objects.equals(path, that.path) && Objects.equals(mediaType, that.mediaType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, mediaType, position, frameTime);
    }
}
