/*
 * Holds the measured properties of one media file (path, frame and display size, duration, frame
 * rate, bit rate, rotation, track flags, codec details, volume and thumbnail path) and carries
 * them between Android components as a Parcelable. Callers fill it through setters, copy it with
 * clone, and send it with writeToParcel, which CREATOR rebuilds through the private Parcel
 * constructor. Those two methods must write and read the same fields in the same order, because a
 * Parcel carries no field names.
 */
package com.jalralin.instashot.videoengine;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoFileInfo implements Parcelable {
    private String path;
    private int width = 0;
    private int height = 0;
    /**
     * Starts at -1.0 rather than 0, so a fresh object can be told apart from one that was given a
     * zero length.
     */
    private double duration = -1.0;
    private double frameRate = 0;
    private double startTime = 0.0;
    private double displayWidth = 0.0;
    private double displayHeight = 0.0;
    private double bitRate = 0.0;
    private int rotation = 0;
    private boolean hasAudio = false;
    private boolean hasVideo = false;
    /**
     * Like hasAudio, hasVideo, frameRate, bitDepth, frameCount, volume and thumbnailPath, this
     * field has no setter in this class, so it changes only through clone or a parcel.
     */
    private int trackCount = 1;
    private String mimeType;
    private String thumbnailPath;

    private String codecName;
    private int bitDepth;
    private int frameCount;
    private float volume = 0.0f;

    public VideoFileInfo() {

    }

    public void setStartTime(double t) {
        this.startTime = t;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public double getBitRate() {
        return bitRate;
    }

    public double getDisplayWidth() {
        return displayWidth;
    }

    @Override
    public Object clone() {
        VideoFileInfo info = new VideoFileInfo();
        info.path = path;
        info.width = width;
        info.height = height;
        info.duration = duration;
        info.frameRate = frameRate;
        info.startTime = startTime;
        info.displayWidth = displayWidth;
        info.displayHeight = displayHeight;
        info.bitRate = bitRate;
        info.rotation = rotation;
        info.hasAudio = hasAudio;
        info.hasVideo = hasVideo;
        info.trackCount = trackCount;
        info.mimeType = mimeType;
        info.codecName = codecName;
        info.volume = volume;
        info.bitDepth = bitDepth;
        info.frameCount = frameCount;
        info.thumbnailPath = thumbnailPath;
        return info;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor, which is the only content this flag
        // marks.
        return 0;
    }

    public int getWidth() {
        return width;
    }

    public double getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    public int getRotation() {
        return rotation;
    }

    public double getFrameRate() {
        return frameRate;
    }

    public double getDisplayHeight() {
        return displayHeight;
    }

    public double getStartTime() {
        return startTime;
    }

    public void setCodecName(String codecName) {
        this.codecName = codecName;
    }

    public void setBitRate(double bitRate) {
        this.bitRate = bitRate;
    }

    public void setDisplayWidth(double displayWidth) {
        this.displayWidth = displayWidth;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeDouble(this.duration);
        dest.writeDouble(this.frameRate);
        dest.writeDouble(this.startTime);
        dest.writeDouble(this.displayWidth);
        dest.writeDouble(this.displayHeight);
        dest.writeDouble(this.bitRate);
        dest.writeInt(this.rotation);
        // Each flag travels as a single byte, 1 or 0, and any nonzero byte is read back as true.
        dest.writeByte((byte) (this.hasAudio ? 1 : 0));
        dest.writeByte((byte) (this.hasVideo ? 1 : 0));
        dest.writeInt(this.trackCount);
        dest.writeString(this.mimeType);
        dest.writeString(this.codecName);
        dest.writeFloat(this.volume);
        dest.writeInt(bitDepth);
        dest.writeInt(frameCount);
        dest.writeString(thumbnailPath);
    }

    public void setDisplayHeight(double displayHeight) {
        this.displayHeight = displayHeight;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Private so that only CREATOR builds instances from a Parcel; it reads in exactly the order
     * writeToParcel writes.
     */
    private VideoFileInfo(Parcel in) {
        this.path = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.duration = in.readDouble();
        this.frameRate = in.readDouble();
        this.startTime = in.readDouble();
        this.displayWidth = in.readDouble();
        this.displayHeight = in.readDouble();
        this.bitRate = in.readDouble();
        this.rotation = in.readInt();
        this.hasAudio = in.readByte() != 0;
        this.hasVideo = in.readByte() != 0;
        this.trackCount = in.readInt();
        this.mimeType = in.readString();
        this.codecName = in.readString();
        this.volume = in.readFloat();
        this.bitDepth = in.readInt();
        this.frameCount = in.readInt();
        this.thumbnailPath = in.readString();
    }

    /**
     * Android finds this field by name when it unparcels the class, so it must stay public, static
     * and named CREATOR.
     */
    public static final Parcelable.Creator<VideoFileInfo> CREATOR = new Parcelable.Creator<VideoFileInfo>() {
        @Override
        public VideoFileInfo createFromParcel(Parcel source) {
            return new VideoFileInfo(source);
        }

        @Override
        public VideoFileInfo[] newArray(int size) {
            return new VideoFileInfo[size];
        }
    };
}
