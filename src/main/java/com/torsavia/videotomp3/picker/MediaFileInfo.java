/*
 * Holds one media file's path, name, type, size, timestamps, selection flag and optional metadata,
 * and passes it between Android components as a Parcelable. The private Parcel constructor reads
 * the fields in exactly the order writeToParcel writes them, so any new field must go at the same
 * position in both. Identity rests on path alone: equals and hashCode ignore every other field, so
 * two entries with the same path compare equal in lists and collapse in sets.
 */
package com.torsavia.videotomp3.picker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import unnamed.FileUtils;
import unnamed.TimeFormatUtil;

public class MediaFileInfo implements Parcelable {
    private String path;
    private String name;
    private int type;
    private long size;

    public long dateModified;
    private boolean valid;

    public String artist;
    private MetadataInfo metadata;
    private boolean selected;
    private long addedTime;
    private int bitrate;
    private String extension;

    public MediaFileInfo() {
    }

    /**
     * Field order here mirrors writeToParcel; one mismatch would shift every later read. Each
     * boolean comes back from a single byte, where any nonzero value means true. Metadata is
     * rebuilt with MetadataInfo's class loader so the nested Parcelable class can be found.
     */
    private MediaFileInfo(Parcel in) {
        path = in.readString();
        name = in.readString();
        type = in.readInt();
        size = in.readLong();
        dateModified = in.readLong();
        valid = in.readByte() != 0;
        artist = in.readString();
        metadata = in.readParcelable(MetadataInfo.class.getClassLoader());
        selected = in.readByte() != 0;
        addedTime = in.readLong();
        bitrate = in.readInt();
        extension = in.readString();
    }

    public static final Creator<MediaFileInfo> CREATOR = new Creator<MediaFileInfo>() {
        @Override
        public MediaFileInfo createFromParcel(Parcel in) {
            return new MediaFileInfo(in);
        }

        @Override
        public MediaFileInfo[] newArray(int size) {
            return new MediaFileInfo[size];
        }
    };

    public void setSize(long size) {
        this.size = size;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Name and extension are derived from the path only while they are still null. A name set
     * earlier therefore wins, and a second setPath call keeps the name and extension derived from
     * the first path.
     */
    public void setPath(String path) {
        this.path = path;
        if (name == null) {
            this.name = FileUtils.getFileName(path);
        }
        if (extension == null) {
            this.extension = FileUtils.getExtension(path);
        }
    }

    public void setAddedTime(long addedTime) {
        this.addedTime = addedTime;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * Copies field by field. Metadata is assigned by reference, so the copy and its source share
     * one MetadataInfo object, and a change through one shows in the other.
     */
    public MediaFileInfo(MediaFileInfo info) {
        this.path = info.getPath();
        this.name = info.getName();
        this.type = info.getType();
        this.size = info.getSize();
        this.dateModified = info.dateModified;
        this.valid = info.isValid();
        this.artist = info.artist;
        this.metadata = info.getMetadata();
        this.selected = info.isSelected();
        this.addedTime = info.getAddedTime();
        this.bitrate = info.getBitrate();
        this.extension = info.extension;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getSize() {
        return size;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used rather than instanceof, so a subclass instance never equals a plain
        // MediaFileInfo, even with the same path.
        if (o == null || getClass() != o.getClass()) return false;
        MediaFileInfo that = (MediaFileInfo) o;
        return Objects.equals(path, that.path);
    }

    public long getDuration() {
        // Without metadata the duration is 0, and getDurationText then formats that zero.
        return metadata == null ? 0 : metadata.getDuration();
    }

    public String getExtension() {
        return extension;
    }

    @Override
    public int hashCode() {
        // Hashes path only, to stay consistent with equals; two null paths hash alike and compare
        // equal.
        return Objects.hash(path);
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getAddedTime() {
        return addedTime;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getType() {
        return type;
    }

    public MetadataInfo getMetadata() {
        return metadata;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeLong(size);
        dest.writeLong(dateModified);
        dest.writeByte((byte) (valid ? 1 : 0));
        dest.writeString(artist);
        // Metadata may be null; writeParcelable records that, so the reading constructor gets null
        // back.
        dest.writeParcelable(metadata, flags);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeLong(addedTime);
        dest.writeInt(bitrate);
        dest.writeString(extension);
    }

    public void setMetadata(MetadataInfo metadata) {
        this.metadata = metadata;
    }

    public String getDurationText() {
        return TimeFormatUtil.formatDuration(getDuration());
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public MediaFileInfo copy() {
        return new MediaFileInfo(this);
    }

    public boolean isValid() {
        return valid;
    }
}
