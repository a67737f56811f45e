package com.torsavia.videotomp3.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The mime type, file path and text handed to a share action.
 */
public class ShareContent implements Parcelable {
    private String mimeType;
    private String filePath;
    private String shareText;

    /**
     * Only the file path is set here. The mime type and text stay null until their setters run,
     * and toString then prints "null" for them.
     */
    public ShareContent(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Reads the three strings in the same order writeToParcel writes them.
     */
    protected ShareContent(Parcel in) {
        mimeType = in.readString();
        filePath = in.readString();
        shareText = in.readString();
    }

    public String getShareText() {
        return shareText;
    }

    public int describeContents() {
        return 0;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String str) {
        mimeType = str;
    }

    public void setShareText(String str) {
        shareText = str;
    }

    public void setFilePath(String str) {
        filePath = str;
    }

    @Override
    public String toString() {
        return "mimeType: " + mimeType + " filePath: " + filePath + " shareText: " + shareText;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mimeType);
        out.writeString(filePath);
        out.writeString(shareText);
    }

    public static final Parcelable.Creator<ShareContent> CREATOR = new Parcelable.Creator<ShareContent>() {
        public ShareContent createFromParcel(Parcel source) {
            return new ShareContent(source);
        }

        public ShareContent[] newArray(int size) {
            return new ShareContent[size];
        }
    };
}
