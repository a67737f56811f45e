/*
 * Carries one picked media file's metadata, plus its optional trim range and volume, between
 * Android components as a Parcelable. Setters fill each field. writeToParcel writes the fields in
 * one fixed order, and the private Parcel constructor, reached through CREATOR, reads them back in
 * that same order. getClipDuration combines the trim points with the full duration to give the
 * length that will be used.
 */
package com.torsavia.videotomp3.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picked media file with optional trim points and a volume. It implements Parcelable
 * directly, so only these fields are written. albumName holds the audio codec, fileName the video
 * codec, mimeType the media info string and thumbnailPath the size text.
 */
public class MultiSelectVideoInfo implements Parcelable {
    private long fileSize;
    private String filePath, title, mimeType, albumName, fileName, thumbnailPath;

    private long duration;
    private int width, height, rotation;

    /**
     * A volume of 1 means unchanged and 0 muted, and -1 for startPos and endPos means no trim
     * point has been set.
     */
    private float volume = 1f;
    private int startPos = -1;
    private int endPos = -1;

    public MultiSelectVideoInfo() {
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEndPos(int endPos) {
        this.endPos = endPos;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setStartPos(int startPos) {
        this.startPos = startPos;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Mirrors writeToParcel field for field. The defaults in the field initializers are replaced
     * by the written values, so a parcelled copy keeps any trim points and volume that were set.
     */
    private MultiSelectVideoInfo(Parcel in) {
        fileSize = in.readLong();
        filePath = in.readString();
        title = in.readString();
        mimeType = in.readString();
        albumName = in.readString();
        fileName = in.readString();
        duration = in.readLong();
        thumbnailPath = in.readString();
        width = in.readInt();
        height = in.readInt();
        rotation = in.readInt();
        volume = in.readFloat();
        startPos = in.readInt();
        endPos = in.readInt();
    }

    public String getAlbumName() {
        return albumName;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Gives the trimmed length when an end point is set and lies after the start, and the full
     * duration otherwise. Example: startPos 2000 and endPos 5000 give 3000. An endPos of -1, 0, or
     * 1500 with startPos 2000 falls back to duration.
     */
    public long getClipDuration() {
        if (endPos > 0 && endPos > startPos) {
            return endPos - startPos;
        }
        return duration;
    }

    public long getDuration() {
        return duration;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public int getEndPos() {
        return endPos;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getTitle() {
        return title;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getRotation() {
        return rotation;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them. Volume goes out as a float
     * and the trim points as ints, so the reader must use the same types at the same positions.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(fileSize);
        out.writeString(filePath);
        out.writeString(title);
        out.writeString(mimeType);
        out.writeString(albumName);
        out.writeString(fileName);
        out.writeLong(duration);
        out.writeString(thumbnailPath);
        out.writeInt(width);
        out.writeInt(height);
        out.writeInt(rotation);
        out.writeFloat(volume);
        out.writeInt(startPos);
        out.writeInt(endPos);
    }

    public int getStartPos() {
        return startPos;
    }

    public String getFileName() {
        return fileName;
    }


    /**
     * Android finds this static field by name to rebuild the object from a Parcel; without it this
     * class cannot be unparcelled.
     */
    public static final Parcelable.Creator<MultiSelectVideoInfo> CREATOR = new Parcelable.Creator<MultiSelectVideoInfo>() {
        public MultiSelectVideoInfo createFromParcel(Parcel source) {
            return new MultiSelectVideoInfo(source);
        }

        public MultiSelectVideoInfo[] newArray(int size) {
            return new MultiSelectVideoInfo[size];
        }
    };

    public float getVolume() {
        return volume;
    }
}
