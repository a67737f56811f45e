package com.torsavia.videotomp3.bean;

import android.os.Parcel;

import com.torsavia.videotomp3.utils.AppConstants;

/**
 * Conversion job bean. It holds two separate time pairs, int startTime/endTime and long start/end,
 * and each is parcelled on its own.
 */
public class ConvertBean extends BaseMediaBean implements MediaPathProvider, MediaInfoSource {

    private int startTime;
    private int endTime;
    private int labelIndex;
    /**
     * Default 2, the same entry the other beans fall back to in getPath.
     */
    private int formatIndex = 2;
    /**
     * These defaults hold until a setter or the Parcel constructor overwrites them.
     */
    private int channels = 3;
    private int bitrate = 0;
    private float volume = 1.0f;

    public String getTitle() {
        return title;
    }

    /**
     * Kept apart from the base name field; setName2 and getName2 only touch this one.
     */
    private String name2;

    private String extension;
    private String sourcePath;

    private String title;
    private int trimMode = 0;

    public String getSourcePath() {
        return sourcePath;
    }

    public int getFormatIndex() {
        return formatIndex;
    }

    public int getBitrate() {
        return bitrate;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public int getLabelIndex() {
        return labelIndex;
    }

    public int getChannels() {
        return channels;
    }

    public int getTrimMode() {
        return trimMode;
    }

    public String getName2() {
        return name2;
    }

    public String getExtension() {
        return extension;
    }

    private long start;
    private long end;

    private boolean keepOriginal;
    private boolean overwrite;

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public ConvertBean() {
    }

    public void setFormatIndex(int formatIndex) {
        this.formatIndex = formatIndex;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    @Override
    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    @Override
    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setLabelIndex(int labelIndex) {
        this.labelIndex = labelIndex;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setName2(String name) {
        this.name2 = name;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setTrimMode(int trimMode) {
        this.trimMode = trimMode;
    }

    public static final Creator<ConvertBean> CREATOR = new Creator<ConvertBean>() {
        @Override
        public ConvertBean createFromParcel(Parcel in) {
            return new ConvertBean(in);
        }

        @Override
        public ConvertBean[] newArray(int size) {
            return new ConvertBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Order must match the Parcel constructor field by field. A new field goes into both and
        // into the copy constructor.
        dest.writeInt(startTime);
        dest.writeInt(endTime);
        dest.writeInt(labelIndex);
        dest.writeInt(formatIndex);
        dest.writeInt(channels);
        dest.writeInt(bitrate);
        dest.writeFloat(volume);
        dest.writeString(name2);
        dest.writeString(extension);
        dest.writeString(sourcePath);
        dest.writeString(title);
        dest.writeInt(trimMode);
        dest.writeLong(start);
        dest.writeLong(end);
        // One byte each, read back as true for any nonzero value.
        dest.writeByte((byte) (keepOriginal ? 1 : 0));
        dest.writeByte((byte) (overwrite ? 1 : 0));
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    @Override
    public byte getType() {
        // Type code 1; each shown bean subclass returns its own value.
        return 1;
    }

    @Override
    public int getStartTime() {
        return startTime;
    }

    @Override
    public int getEndTime() {
        return endTime;
    }

    @Override
    public String getPath() {
        // No bounds check: formatIndex must be a valid index into FORMAT_EXTENSIONS, otherwise
        // this throws.
        return AppConstants.FORMAT_EXTENSIONS[getFormatIndex()];
    }

    @Override
    public String getLabel() {
        // labelIndex must be a valid index into LABELS; it defaults to 0.
        return AppConstants.LABELS[labelIndex];
    }

    @Override
    public ConvertBean copy() {
        return new ConvertBean(this);
    }

    /**
     * Field-for-field copy with shared strings; the base constructor copies the common fields.
     */
    private ConvertBean(ConvertBean other) {
        super(other);
        this.startTime = other.startTime;
        this.endTime = other.endTime;
        this.labelIndex = other.labelIndex;
        this.formatIndex = other.formatIndex;
        this.channels = other.channels;
        this.bitrate = other.bitrate;
        this.volume = other.volume;
        this.name2 = other.name2;
        this.extension = other.extension;
        this.sourcePath = other.sourcePath;
        this.title = other.title;
        this.trimMode = other.trimMode;
        this.start = other.start;
        this.end = other.end;
        this.keepOriginal = other.keepOriginal;
        this.overwrite = other.overwrite;
    }

    private ConvertBean(Parcel in) {
        super(in);
        startTime = in.readInt();
        endTime = in.readInt();
        labelIndex = in.readInt();
        formatIndex = in.readInt();
        channels = in.readInt();
        bitrate = in.readInt();
        volume = in.readFloat();
        name2 = in.readString();
        extension = in.readString();
        sourcePath = in.readString();
        title = in.readString();
        trimMode = in.readInt();
        start = in.readLong();
        end = in.readLong();
        keepOriginal = in.readByte() != 0;
        overwrite = in.readByte() != 0;
    }
}
