package com.torsavia.videotomp3.bean;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.CodecTable;
import unnamed.MediaOutput;

/**
 * Output-format settings for one conversion. A kind of 5 marks a video format and any other kind
 * an audio format, which decides the format code, isVideo and the name table.
 */
public class FormatBean extends BaseMediaBean implements MediaOutput {
    private int kind;
    private int formatIndex;
    private String title;
    private String extension;
    private String outputPath;
    private String audioCodec;
    private String videoCodec;
    private String outExtension;
    private boolean muted;
    private boolean enabled;
    private int width;
    private int height;
    private int bitrate;
    private int frameRate;
    private int channelCount;
    private String quality;
    private String container;
    private String preset;
    private String videoFilter;
    private String muxOptions;
    private String outputName;

    public FormatBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the base class's own
     * fields. Moving, adding or dropping a read here without the matching write shifts every later
     * field.
     */
    private FormatBean(Parcel in) {
        super(in);
        kind = in.readInt();
        formatIndex = in.readInt();
        title = in.readString();
        extension = in.readString();
        outputPath = in.readString();
        audioCodec = in.readString();
        videoCodec = in.readString();
        // Booleans travel as a single byte, and any nonzero byte reads back as true.
        muted = in.readByte() != 0;
        enabled = in.readByte() != 0;
        width = in.readInt();
        height = in.readInt();
        bitrate = in.readInt();
        frameRate = in.readInt();
        channelCount = in.readInt();
        quality = in.readString();
        container = in.readString();
        preset = in.readString();
        videoFilter = in.readString();
        muxOptions = in.readString();
        outputName = in.readString();
    }

    /**
     * Field-by-field copy. The strings are immutable, so sharing their references does not tie the
     * copy to the source.
     */
    private FormatBean(FormatBean formatBean) {
        super(formatBean);
        kind = formatBean.kind;
        formatIndex = formatBean.formatIndex;
        title = formatBean.title;
        extension = formatBean.extension;
        outputPath = formatBean.outputPath;
        audioCodec = formatBean.audioCodec;
        videoCodec = formatBean.videoCodec;
        muted = formatBean.muted;
        enabled = formatBean.enabled;
        width = formatBean.width;
        height = formatBean.height;
        bitrate = formatBean.bitrate;
        frameRate = formatBean.frameRate;
        channelCount = formatBean.channelCount;
        quality = formatBean.quality;
        container = formatBean.container;
        preset = formatBean.preset;
        videoFilter = formatBean.videoFilter;
        muxOptions = formatBean.muxOptions;
        outputName = formatBean.outputName;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    @Override
    public byte getFormatCode() {
        // Format code 7 for the video kind (5) and 6 for every other kind.
        return kind == 5 ? (byte) 7 : (byte) 6;
    }

    public void setBitrate(int i2) {
        bitrate = i2;
    }

    public void setQuality(String str) {
        quality = str;
    }

    public void setMuxOptions(String str) {
        muxOptions = str;
    }

    public void setChannelCount(int i2) {
        channelCount = i2;
    }

    @Override
    public boolean isLossless() {
        return false;
    }

    public void setVideoCodec(String str) {
        videoCodec = str;
    }

    @Override
    public boolean isVariableBitrate() {
        return false;
    }

    public void setEnabled(boolean z) {
        enabled = z;
    }

    @Override
    public boolean isStreamable() {
        return false;
    }

    public void setWidth(int i2) {
        width = i2;
    }

    @Override
    public boolean isVideo() {
        // True only for kind 5. It must stay in step with getFormatCode and getDisplayName, which
        // test the same value.
        return kind == 5;
    }

    public void setOutputName(String str) {
        outputName = str;
    }

    @Override
    public FormatBean copy() {
        return new FormatBean(this);
    }

    public String getPreset() {
        return preset;
    }

    public String getContainer() {
        return container;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public int getFormatIndex() {
        return formatIndex;
    }

    public String getExtension() {
        return extension;
    }

    public String getVideoFilter() {
        return videoFilter;
    }

    public int getKind() {
        return kind;
    }

    public String getQuality() {
        return quality;
    }

    public String getMuxOptions() {
        return muxOptions;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public int describeContents() {
        return 0;
    }

    public String getOutputName() {
        return outputName;
    }

    public void setPreset(String str) {
        preset = str;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setContainer(String str) {
        container = str;
    }

    public void setFrameRate(int i2) {
        frameRate = i2;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setAudioCodec(String str) {
        audioCodec = str;
    }

    public void setMuted(boolean z) {
        muted = z;
    }

    @Override
    public String toString() {
        // The file name comes from the base class through getFileName.
        return "FormatBean{audioCodec='" + audioCodec + '\'' + ", videoCodec='" + videoCodec + '\'' + ", outExtension='" + outExtension + '\'' + ", fileName='" + getFileName() + '\'' + '}';
    }

    public void setTitle(String str) {
        title = str;
    }

    public void setOutputPath(String str) {
        outputPath = str;
    }

    public void setFormatIndex(int i2) {
        formatIndex = i2;
    }

    /**
     * The write order is the wire format read by the Parcel constructor. A new field goes into
     * both methods at the same position.
     */
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(kind);
        out.writeInt(formatIndex);
        out.writeString(title);
        out.writeString(extension);
        out.writeString(outputPath);
        out.writeString(audioCodec);
        out.writeString(videoCodec);
        out.writeByte(muted ? (byte) 1 : 0);
        out.writeByte(enabled ? (byte) 1 : 0);
        out.writeInt(width);
        out.writeInt(height);
        out.writeInt(bitrate);
        out.writeInt(frameRate);
        out.writeInt(channelCount);
        out.writeString(quality);
        out.writeString(container);
        out.writeString(preset);
        out.writeString(videoFilter);
        out.writeString(muxOptions);
        out.writeString(outputName);
    }

    public void setExtension(String str) {
        extension = str;
    }

    public void setVideoFilter(String str) {
        videoFilter = str;
    }

    @Override
    public String getDisplayName() {
        // formatIndex indexes the video table when kind is 5 and the audio table otherwise, so it
        // must be within the matching table's length. For example, kind 5 with formatIndex 2
        // yields VIDEO_FORMATS[2], and an index past the end throws
        // ArrayIndexOutOfBoundsException.
        return kind == 5 ? CodecTable.VIDEO_FORMATS[formatIndex] : CodecTable.AUDIO_FORMATS[formatIndex];
    }

    /**
     * Parcelable requires a public static CREATOR to rebuild instances on the receiving side.
     */
    public static final Parcelable.Creator<FormatBean> CREATOR = new Parcelable.Creator<FormatBean>() {
        public FormatBean createFromParcel(Parcel source) {
            return new FormatBean(source);
        }

        public FormatBean[] newArray(int size) {
            return new FormatBean[size];
        }
    };

    public void setHeight(int i2) {
        height = i2;
    }
}
