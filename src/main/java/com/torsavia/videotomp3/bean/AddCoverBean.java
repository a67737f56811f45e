package com.torsavia.videotomp3.bean;

import android.os.Parcel;

import unnamed.FileUtils;

/**
 * Embeds a cover image into the output of a finished task, in place: the output path stays the
 * finished task's, and the type is its type, so the result shows in the same output tab.
 */
public class AddCoverBean extends BaseMediaBean {
    private final byte type;
    private final String coverPath;

    public AddCoverBean(BaseMediaBean finished, String coverPath) {
        super(finished);
        this.type = finished.getType();
        this.coverPath = coverPath;
    }

    private AddCoverBean(AddCoverBean other) {
        super(other);
        type = other.type;
        coverPath = other.coverPath;
    }

    private AddCoverBean(Parcel in) {
        super(in);
        type = in.readByte();
        coverPath = in.readString();
    }

    public String getCoverPath() {
        return coverPath;
    }

    @Override
    public byte getType() {
        return type;
    }

    @Override
    public String getOutputFormat() {
        return FileUtils.getExtension(getOutputPath());
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    @Override
    public AddCoverBean copy() {
        return new AddCoverBean(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(type);
        dest.writeString(coverPath);
    }

    public static final Creator<AddCoverBean> CREATOR = new Creator<AddCoverBean>() {
        @Override
        public AddCoverBean createFromParcel(Parcel in) {
            return new AddCoverBean(in);
        }

        @Override
        public AddCoverBean[] newArray(int size) {
            return new AddCoverBean[size];
        }
    };
}
