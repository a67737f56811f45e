/*
 * Adds the player's media info (codecs, frame size and rotation) to the fields of BaseMediaBean. A
 * caller fills it through the setters. copy() and the Parcel path each handle the superclass
 * fields first, then this class's five fields. Because the player makes no output, the type is 0
 * and the output format comes from the input path.
 */
package com.torsavia.videotomp3.bean;

import android.os.Parcel;

import unnamed.FileUtils;

/**
 * The video the player shows, with what its media info gives. It is never queued as a task.
 */
public class PlayerBean extends BaseMediaBean {
    private String audioCodec;
    private String videoCodec;
    /**
     * Width and height stay 0 until a caller sets them.
     */
    private int width;
    private int height;
    /**
     * In degrees, 0/90/180/270.
     */
    private int rotation;

    public PlayerBean() {
    }

    /**
     * Copies the superclass part first, then each field of this class, so the copy can be changed
     * without touching the original's own fields.
     */
    private PlayerBean(PlayerBean other) {
        super(other);
        audioCodec = other.audioCodec;
        videoCodec = other.videoCodec;
        width = other.width;
        height = other.height;
        rotation = other.rotation;
    }

    /**
     * The superclass reads its fields first, then audioCodec, videoCodec, width, height and
     * rotation, mirroring writeToParcel; a field added to one method must be added to the other at
     * the same place.
     */
    private PlayerBean(Parcel in) {
        super(in);
        audioCodec = in.readString();
        videoCodec = in.readString();
        width = in.readInt();
        height = in.readInt();
        rotation = in.readInt();
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    public byte getType() {
        // No output tab: the player makes no output.
        return 0;
    }

    @Override
    public String getOutputFormat() {
        // Takes the extension of the input path through FileUtils, since there is no output path
        // to use.
        return FileUtils.getExtension(getInputPath());
    }

    @Override
    public boolean isVideo() {
        return true;
    }

    @Override
    public PlayerBean copy() {
        return new PlayerBean(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes first so the Parcel constructor can call super(in) before reading
        // this class's fields.
        super.writeToParcel(dest, flags);
        dest.writeString(audioCodec);
        dest.writeString(videoCodec);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(rotation);
    }

    public static final Creator<PlayerBean> CREATOR = new Creator<PlayerBean>() {
        @Override
        public PlayerBean createFromParcel(Parcel in) {
            return new PlayerBean(in);
        }

        @Override
        public PlayerBean[] newArray(int size) {
            return new PlayerBean[size];
        }
    };
}
