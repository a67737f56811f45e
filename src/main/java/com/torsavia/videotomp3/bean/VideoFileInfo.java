/*
 * Carries one source video's path, timing, bitrate, scale, speed, stream flags, size and related
 * strings, and moves them between Android components as a Parcelable. The no-arg constructor sets
 * the defaults, setters fill the editable fields, and clone() produces a field-for-field
 * duplicate. writeToParcel and the Parcel constructor write and read the same sequence of values,
 * so a change to one must be mirrored in the other to keep later fields aligned.
 */
package com.torsavia.videotomp3.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describes one source video for the player: index holds the width, count the height, codec the
 * rotation, thumbnailPath the video codec and outputPath the audio codec. hasAudio, hasVideo,
 * orientation, progress, videoWidth, videoHeight and mimeType have no setters here. They change
 * only through the constructors and clone().
 */
public class VideoFileInfo implements Parcelable {
    /**
     * Rebuilds instances from a Parcel through the private Parcel constructor; newArray only
     * allocates an empty array of the requested length.
     */
    public static final Creator<VideoFileInfo> CREATOR = new Creator<VideoFileInfo>() {
        public VideoFileInfo createFromParcel(Parcel parcel) {
            return new VideoFileInfo(parcel);
        }

        public VideoFileInfo[] newArray(int n) {
            return new VideoFileInfo[n];
        }
    };
    private double bitrate;
    private int codec;
    private int count;
    private double duration;
    private double endTime;
    private boolean hasAudio;
    private boolean hasVideo;
    private int index;
    private String mimeType;
    private int orientation;
    private String outputPath;
    private String path;
    private float progress;
    private double scale;
    private double speed;
    private double startTime;
    private String thumbnailPath;
    private int videoHeight;
    private int videoWidth;

    public VideoFileInfo() {
        this.index = 0;
        this.count = 0;
        // startTime defaults to -1 rather than 0, unlike endTime and duration, and orientation
        // defaults to 1.
        this.startTime = -1;
        this.endTime = 0;
        this.duration = 0;
        this.bitrate = 0;
        this.scale = 0;
        this.speed = 0;
        this.codec = 0;
        this.hasAudio = false;
        this.hasVideo = false;
        this.orientation = 1;
        this.progress = 0;
    }

    private VideoFileInfo(Parcel parcel) {
        // Applies the same defaults as the no-arg constructor, then overwrites every field from
        // the Parcel in the order writeToParcel writes them.
        boolean defaultFlag = false;
        this.index = 0;
        this.count = 0;
        this.startTime = -1;
        this.endTime = 0;
        this.duration = 0;
        this.bitrate = 0;
        this.scale = 0;
        this.speed = 0;
        this.codec = 0;
        this.hasAudio = false;
        this.hasVideo = false;
        this.orientation = 1;
        this.progress = 0;
        this.path = parcel.readString();
        this.index = parcel.readInt();
        this.count = parcel.readInt();
        this.startTime = parcel.readDouble();
        this.endTime = parcel.readDouble();
        this.duration = parcel.readDouble();
        this.bitrate = parcel.readDouble();
        this.scale = parcel.readDouble();
        this.speed = parcel.readDouble();
        this.codec = parcel.readInt();
        boolean audioFlag;
        // hasAudio and hasVideo each take one byte; any nonzero byte means true, matching the 1 or
        // 0 written by writeToParcel.
        if (parcel.readByte() != 0) {
            audioFlag = true;
        } else {
            audioFlag = false;
        }

        this.hasAudio = audioFlag;
        // videoFlag starts as false through defaultFlag and turns true only on a nonzero byte.
        boolean videoFlag = defaultFlag;
        if (parcel.readByte() != 0) {
            videoFlag = true;
        }

        this.hasVideo = videoFlag;
        this.orientation = parcel.readInt();
        this.thumbnailPath = parcel.readString();
        this.outputPath = parcel.readString();
        this.progress = parcel.readFloat();
        this.videoWidth = parcel.readInt();
        this.videoHeight = parcel.readInt();
        this.mimeType = parcel.readString();
    }

    /**
     * Stores the value as the duration; it is not checked against startTime or endTime.
     */
    public void setDuration(double advance) {
        this.duration = advance;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public Object clone() {
        // Builds the copy through the no-arg constructor instead of super.clone(), so no
        // CloneNotSupportedException can arise even though the class does not implement Cloneable;
        // callers must cast the Object result.
        VideoFileInfo info = new VideoFileInfo();
        // The strings are shared with the source, which is harmless because String is immutable;
        // all other fields are primitives.
        info.path = this.path;
        info.index = this.index;
        info.count = this.count;
        info.startTime = this.startTime;
        info.endTime = this.endTime;
        info.duration = this.duration;
        info.bitrate = this.bitrate;
        info.scale = this.scale;
        info.speed = this.speed;
        info.codec = this.codec;
        info.hasAudio = this.hasAudio;
        info.hasVideo = this.hasVideo;
        info.orientation = this.orientation;
        info.thumbnailPath = this.thumbnailPath;
        info.outputPath = this.outputPath;
        info.progress = this.progress;
        info.videoWidth = this.videoWidth;
        info.videoHeight = this.videoHeight;
        info.mimeType = this.mimeType;
        return info;
    }

    public int getCount() {
        return this.count;
    }

    public int describeContents() {
        return 0;
    }

    public int getIndex() {
        return this.index;
    }

    public String getPath() {
        return this.path;
    }

    public int getCodec() {
        return this.codec;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void setBitrate(double bitrate) {
        this.bitrate = bitrate;
    }

    public void setStartTime(double startTime) {
        this.startTime = startTime;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setCodec(int codec) {
        this.codec = codec;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Each flag is encoded as one byte, 1 for true and 0 for false, and flagByte is reused for
        // both flags.
        byte trueByte = (byte)1;
        // This write order is the read order of the Parcel constructor, starting with path and
        // ending with mimeType.
        parcel.writeString(this.path);
        parcel.writeInt(this.index);
        parcel.writeInt(this.count);
        parcel.writeDouble(this.startTime);
        parcel.writeDouble(this.endTime);
        parcel.writeDouble(this.duration);
        parcel.writeDouble(this.bitrate);
        parcel.writeDouble(this.scale);
        parcel.writeDouble(this.speed);
        parcel.writeInt(this.codec);
        byte flagByte;
        if (this.hasAudio) {
            flagByte = trueByte;
        } else {
            flagByte = 0;
        }

        parcel.writeByte(flagByte);
        if (this.hasVideo) {
            flagByte = trueByte;
        } else {
            flagByte = 0;
        }

        parcel.writeByte(flagByte);
        parcel.writeInt(this.orientation);
        parcel.writeString(this.thumbnailPath);
        parcel.writeString(this.outputPath);
        parcel.writeFloat(this.progress);
        parcel.writeInt(this.videoWidth);
        parcel.writeInt(this.videoHeight);
        parcel.writeString(this.mimeType);
    }

    public void setEndTime(double endTime) {
        this.endTime = endTime;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
