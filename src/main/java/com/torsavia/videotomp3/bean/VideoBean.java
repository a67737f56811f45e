/*
 * Base for video beans that adds a source size, a time range, selection and hidden flags, and a
 * playback speed to BaseMediaBean. Its Parcel constructor and writeToParcel each handle the base
 * class first and then these fields in the same order. A subclass must therefore read its own
 * fields after super(parcel) and write them after super.writeToParcel. The Resizable methods read
 * and write the same width and height fields.
 */
package com.torsavia.videotomp3.bean;

import android.os.Parcel;

import unnamed.Resizable;

/**
 * A video with output size, time range, selection state and speed. The fields are protected so
 * subclasses can use them; each subclass gives its own type code and Parcelable creator.
 */
public abstract class VideoBean extends BaseMediaBean implements Resizable {
    protected int width;
    protected int height;
    protected long startTime;
    protected long endTime;
    protected boolean selected;
    protected boolean hidden;
    /**
     * Starts at 1.0 only for the no-argument constructor; the Parcel and copy constructors take
     * the source's value.
     */
    protected float speed = 1.0f;

    public VideoBean() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them; booleans come back as true for any
     * non-zero byte.
     */
    public VideoBean(Parcel parcel) {
        super(parcel);
        width = parcel.readInt();
        height = parcel.readInt();
        startTime = parcel.readLong();
        endTime = parcel.readLong();
        selected = parcel.readByte() != 0;
        hidden = parcel.readByte() != 0;
        speed = parcel.readFloat();
    }

    public VideoBean(VideoBean videoBean) {
        super(videoBean);
        width = videoBean.width;
        height = videoBean.height;
        startTime = videoBean.startTime;
        endTime = videoBean.endTime;
        selected = videoBean.selected;
        hidden = videoBean.hidden;
        speed = videoBean.speed;
    }

    @Override
    public boolean isLossless() {
        return false;
    }

    @Override
    public boolean isVariableBitrate() {
        return false;
    }

    @Override
    public boolean isStreamable() {
        return false;
    }

    /**
     * Every subclass counts as video unless it overrides this.
     */
    @Override
    public boolean isVideo() {
        return true;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public float getSpeed() {
        return speed;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public int getSourceWidth() {
        return width;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void setSourceHeight(int height) {
        this.height = height;
    }

    @Override
    public void setSourceWidth(int width) {
        this.width = width;
    }

    @Override
    public int getSourceHeight() {
        return height;
    }

    /**
     * Writes the base fields first, then these fields in the order the Parcel constructor reads
     * them, so subclasses can append their own fields after this call.
     */
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(width);
        out.writeInt(height);
        out.writeLong(startTime);
        out.writeLong(endTime);
        out.writeByte(selected ? (byte) 1 : 0);
        out.writeByte(hidden ? (byte) 1 : 0);
        out.writeFloat(speed);
    }

}
