package com.torsavia.videotomp3.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The media type, file path and description handed to a share action.
 */
public class ShareContent implements Parcelable {
    private String mediaType;
    private String filePath;
    private String description;

    /**
     * Only the media type is set here. The path and description stay null until their setters run,
     * and toString then prints "null" for them.
     */
    public ShareContent(String mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Reads the three strings in the same order writeToParcel writes them.
     */
    protected ShareContent(Parcel in) {
        mediaType = in.readString();
        filePath = in.readString();
        description = in.readString();
    }

    public String getDescription() {
        return description;
    }

    public int describeContents() {
        return 0;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setDescription(String str) {
        description = str;
    }

    public void setFilePath(String str) {
        filePath = str;
    }

    @Override
    public String toString() {
        return "mediaType: " + mediaType + " filePath: " + filePath + " description: " + description;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mediaType);
        out.writeString(filePath);
        out.writeString(description);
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
