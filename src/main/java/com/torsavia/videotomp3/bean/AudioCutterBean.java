package com.torsavia.videotomp3.bean;

import android.os.Parcel;

import com.torsavia.videotomp3.utils.AppConstants;

/**
 * Audio cut job bean; its Parcel form starts with the base fields, then the fields below.
 */
public class AudioCutterBean extends BaseMediaBean implements MediaInfoSource, MediaPathProvider {

    private int startTime;
    private int endTime;
    private String sourcePath;
    private boolean selected;
    private int quality;
    /**
     * -1 means unset; getPath then falls back to outputPath.
     */
    private int formatIndex = -1;

    public String getSourcePath() {
        return sourcePath;
    }

    public int getFormatIndex() {
        return formatIndex;
    }

    public int getBitrate() {
        return bitrate;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public int getQuality() {
        return quality;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Defaults to 1.0 when not set.
     */
    private float speed = 1.0f;
    private long startOffset;
    private long endOffset;

    public float getSpeed() {
        return speed;
    }

    private boolean reversed;
    private boolean normalized;

    private String outputPath;
    private String displayName;

    private int bitrate;

    public AudioCutterBean() {
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public void setNormalized(boolean normalized) {
        this.normalized = normalized;
    }

    @Override
    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    @Override
    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setFormatIndex(int formatIndex) {
        this.formatIndex = formatIndex;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public static final Creator<AudioCutterBean> CREATOR = new Creator<AudioCutterBean>() {
        @Override
        public AudioCutterBean createFromParcel(Parcel in) {
            return new AudioCutterBean(in);
        }

        @Override
        public AudioCutterBean[] newArray(int size) {
            return new AudioCutterBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Order here must match the Parcel constructor exactly. A new field goes into both and
        // into the copy constructor.
        dest.writeInt(startTime);
        dest.writeInt(endTime);
        dest.writeString(sourcePath);
        // Booleans travel as one byte each and are read back as true for any nonzero value.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(quality);
        dest.writeInt(formatIndex);
        dest.writeFloat(speed);
        dest.writeLong(startOffset);
        dest.writeLong(endOffset);
        dest.writeByte((byte) (reversed ? 1 : 0));
        dest.writeByte((byte) (normalized ? 1 : 0));
        dest.writeString(outputPath);
        dest.writeString(displayName);
        dest.writeInt(bitrate);
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    @Override
    public byte getType() {
        // Type code 3; each shown bean subclass returns its own value from 1 to 4.
        return 3;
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
        // formatIndex wins over outputPath. With formatIndex 0 the result is FORMAT_EXTENSIONS[0]
        // even when outputPath is set, and with neither set entry 2 is returned. formatIndex must
        // be below the array length.
        if (formatIndex >= 0) {
            return AppConstants.FORMAT_EXTENSIONS[formatIndex];
        }

        if (outputPath != null) {
            return outputPath;
        }

        return AppConstants.FORMAT_EXTENSIONS[2];
    }

    @Override
    public String getLabel() {
        // quality must be a valid index into LABELS, or this throws.
        return AppConstants.LABELS[getQuality()];
    }

    @Override
    public AudioCutterBean copy() {
        return new AudioCutterBean(this);
    }

    /**
     * Field-for-field copy; strings are shared references.
     */
    private AudioCutterBean(AudioCutterBean other) {
        super(other);
        this.startTime = other.startTime;
        this.endTime = other.endTime;
        this.sourcePath = other.sourcePath;
        this.selected = other.selected;
        this.quality = other.quality;
        this.formatIndex = other.formatIndex;
        this.speed = other.speed;
        this.startOffset = other.startOffset;
        this.endOffset = other.endOffset;
        this.reversed = other.reversed;
        this.normalized = other.normalized;
        this.outputPath = other.outputPath;
        this.displayName = other.displayName;
        this.bitrate = other.bitrate;
    }

    private AudioCutterBean(Parcel in) {
        // Base fields come first, mirroring writeToParcel.
        super(in);
        startTime = in.readInt();
        endTime = in.readInt();
        sourcePath = in.readString();
        selected = in.readByte() != 0;
        quality = in.readInt();
        formatIndex = in.readInt();
        speed = in.readFloat();
        startOffset = in.readLong();
        endOffset = in.readLong();
        reversed = in.readByte() != 0;
        normalized = in.readByte() != 0;
        outputPath = in.readString();
        displayName = in.readString();
        bitrate = in.readInt();
    }
}
