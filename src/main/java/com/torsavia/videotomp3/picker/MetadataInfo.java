/*
 * Holds a media item's width, height and duration in milliseconds as immutable values that can be
 * passed in a Parcel. A value that a constructor does not take is stored as -1.
 */
package com.torsavia.videotomp3.picker;

import android.os.Parcel;
import android.os.Parcelable;

public class MetadataInfo implements Parcelable {

    private final int width, height;
    private final long durationMs;

    /**
     * Returns -1 when built with the width-and-height constructor.
     */
    public long getDuration() {
        return durationMs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of width, height, then duration must match the read order in the Parcel
        // constructor.
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeLong(this.durationMs);
    }

    public MetadataInfo(int width, int height) {
        this.width = width;
        this.height = height;
        this.durationMs = -1;
    }

    public MetadataInfo(int width, int height, long durationMs) {
        this.width = width;
        this.height = height;
        this.durationMs = durationMs;
    }

    public MetadataInfo(long durationMs) {
        this.durationMs = durationMs;
        this.width = -1;
        this.height = -1;
    }

    /**
     * Reads the fields in the order that writeToParcel wrote them.
     */
    private MetadataInfo(Parcel in) {
        this.width = in.readInt();
        this.height = in.readInt();
        this.durationMs = in.readLong();
    }

    /**
     * Required by Parcelable to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<MetadataInfo> CREATOR = new Creator<MetadataInfo>() {
        @Override
        public MetadataInfo createFromParcel(Parcel source) {
            return new MetadataInfo(source);
        }

        @Override
        public MetadataInfo[] newArray(int size) {
            return new MetadataInfo[size];
        }
    };
}
