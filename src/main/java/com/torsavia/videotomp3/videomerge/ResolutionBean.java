/*
 * A Parcelable value holding a named output resolution with a display label and a suffix. The size
 * given at construction is kept as the original size, while setSize may change the current width
 * and height. Both size pairs travel through the parcel.
 */
package com.torsavia.videotomp3.videomerge;

import android.os.Parcel;
import android.os.Parcelable;

public class ResolutionBean implements Parcelable {

    private String name;
    private int width, height;
    /**
     * Set only in the constructors, so after setSize edits the current size these still return the
     * preset size.
     */
    private int originalWidth, originalHeight;
    private String suffix;
    private String label;

    public ResolutionBean(String name, int width, int height, String label, String suffix) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.originalWidth = width;
        this.originalHeight = height;
        this.suffix = suffix;
        this.label = label;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other shifts every value after that point.
     */
    protected ResolutionBean(Parcel in) {
        name = in.readString();
        width = in.readInt();
        height = in.readInt();
        originalWidth = in.readInt();
        originalHeight = in.readInt();
        suffix = in.readString();
        label = in.readString();
    }

    public static final Creator<ResolutionBean> CREATOR = new Creator<ResolutionBean>() {
        @Override
        public ResolutionBean createFromParcel(Parcel in) {
            return new ResolutionBean(in);
        }

        @Override
        public ResolutionBean[] newArray(int size) {
            return new ResolutionBean[size];
        }
    };

    public int getOriginalHeight() {
        return originalHeight;
    }

    public int getOriginalWidth() {
        return originalWidth;
    }

    public String getLabel() {
        return label;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getName() {
        return name;
    }

    /**
     * Uses the current size, so width 1280, height 720 and suffix "p" give "1280 X 720p".
     */
    public String getResolutionText() {
        return width + " X " + height + suffix;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings and ints are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(originalWidth);
        dest.writeInt(originalHeight);
        dest.writeString(suffix);
        dest.writeString(label);
    }
}
