/*
 * Immutable value for one aspect-ratio option: its name, width, height, icon resource and label.
 * It is Parcelable so it can travel in intents and bundles. The Parcel constructor reads the
 * fields in the order writeToParcel writes them: name, width, height, icon, label. Changing one
 * side without the other would mix up the fields.
 */
package com.torsavia.videotomp3.videomerge;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One aspect ratio choice of the merge: width:height, its icon and its label ("16:9" unless given).
 */
public class RatioBean implements Parcelable {

    private final String name;
    private final int width, height;
    private final int iconRes;
    private final String label;

    public RatioBean(String name, int width, int height, int iconRes) {
        // The label defaults to width and height joined by a colon; for example, 4 and 3 give
        // "4:3".
        this(name, width, height, iconRes, width + ":" + height);
    }

    public RatioBean(String name, int width, int height, int iconRes, String label) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.iconRes = iconRes;
        this.label = label;
    }

    /**
     * The read order here must match the write order in writeToParcel.
     */
    protected RatioBean(Parcel in) {
        this(in.readString(), in.readInt(), in.readInt(), in.readInt(), in.readString());
    }

    public static final Creator<RatioBean> CREATOR = new Creator<RatioBean>() {
        @Override
        public RatioBean createFromParcel(Parcel in) {
            return new RatioBean(in);
        }

        @Override
        public RatioBean[] newArray(int size) {
            return new RatioBean[size];
        }
    };

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }

    /** Width over height, e.g. 16:9 gives about 1.778. */
    public float getRatio() {
        // Because this is float division, a height of 0 gives Infinity, or NaN when the width is
        // also 0.
        return (float) width / height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written in the order the Parcel constructor reads them back.
        dest.writeString(name);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(iconRes);
        dest.writeString(label);
    }
}
