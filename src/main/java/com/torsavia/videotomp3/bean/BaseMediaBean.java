package com.torsavia.videotomp3.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Common fields of all media beans. Subclasses write these first and read them back through the
 * Parcel constructor before their own fields.
 */
public abstract class BaseMediaBean implements Parcelable {

    /**
     * -1 until setRecordId is called.
     */
    private long recordId = -1L;
    private String name;
    private String artist;
    private long duration;
    private long size;
    private String path;

    protected BaseMediaBean() {
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public long getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    /**
     * Returns the stored path; getPath in the subclasses returns other values.
     */
    public String getPath2() {
        return path;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read these six fields in this same order; subclasses append
        // after them.
        dest.writeLong(recordId);
        dest.writeString(name);
        dest.writeString(artist);
        dest.writeLong(duration);
        dest.writeLong(size);
        dest.writeString(path);
    }

    public abstract byte getType();

    public String getArtist() {
        return artist;
    }

    public abstract boolean isVideo();

    public long getRecordId() {
        return recordId;
    }

    public abstract String getLabel();

    public void setSize(long size) {
        this.size = size;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public abstract BaseMediaBean copy();

    /**
     * Every subclass copy constructor starts here, so a new base field must be copied here too.
     */
    protected BaseMediaBean(BaseMediaBean other) {
        this.recordId = other.recordId;
        this.name = other.name;
        this.artist = other.artist;
        this.duration = other.duration;
        this.size = other.size;
        this.path = other.path;
    }

    protected BaseMediaBean(Parcel in) {
        recordId = in.readLong();
        name = in.readString();
        artist = in.readString();
        duration = in.readLong();
        size = in.readLong();
        path = in.readString();
    }
}
