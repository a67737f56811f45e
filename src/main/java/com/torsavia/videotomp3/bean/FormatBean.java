/*
 * Holds the encoder settings for one format conversion on top of the shared media fields of
 * BaseMediaBean, and passes them between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel both handle the base class first and then this class's fields in
 * one shared order. The copy constructor behind copy() duplicates the same set, so a new field has
 * to be added in all three places. Setters fill the fields one at a time, and the MediaOutput
 * methods read kind and formatIndex to report the type, whether the output is video, and the
 * output format.
 */
package com.torsavia.videotomp3.bean;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.CodecTable;
import unnamed.MediaOutput;

/**
 * Output-format settings for one conversion. A kind of 5 marks a video format and any other kind
 * an audio format, which decides the type code, isVideo and the extension table.
 */
public class FormatBean extends BaseMediaBean implements MediaOutput {
    /**
     * Read by getType, isVideo and getOutputFormat, so changing it through setKind switches all
     * three together.
     */
    private int kind;
    /**
     * Index into CodecTable.VIDEO_FORMATS when kind is 5 and into CodecTable.AUDIO_FORMATS
     * otherwise. It must be in range for whichever table kind selects, or getOutputFormat throws
     * ArrayIndexOutOfBoundsException.
     */
    private int formatIndex;
    /**
     * The source container extension.
     */
    private String extension;
    private String audioCodec;
    private String videoCodec;
    private String outExtension;
    private boolean hasAudio;
    private boolean hasVideo;
    private int width;
    private int height;
    private int rotation;
    /**
     * The audio bitrate in b/s, as the media info gives it.
     */
    private String bitrate;
    private int videoBitrate;
    private int frameRate;
    private String channels;
    private String sampleRate;
    private long endTime;
    private String quality;
    private String container;
    private String preset;
    private String videoFilter;
    private String muxOptions;

    public FormatBean() {
    }

    /**
     * Rebuilds a bean from a Parcel filled by writeToParcel. BaseMediaBean reads its part first,
     * then each field is read in exactly the order it was written, so a single mismatch shifts
     * every later read.
     */
    private FormatBean(Parcel in) {
        super(in);
        kind = in.readInt();
        formatIndex = in.readInt();
        extension = in.readString();
        audioCodec = in.readString();
        videoCodec = in.readString();
        outExtension = in.readString();
        // Each boolean travels as one byte: writeToParcel writes 1 or 0, and any non-zero byte
        // reads back as true.
        hasAudio = in.readByte() != 0;
        hasVideo = in.readByte() != 0;
        width = in.readInt();
        height = in.readInt();
        rotation = in.readInt();
        bitrate = in.readString();
        videoBitrate = in.readInt();
        frameRate = in.readInt();
        channels = in.readString();
        sampleRate = in.readString();
        endTime = in.readLong();
        quality = in.readString();
        container = in.readString();
        preset = in.readString();
        videoFilter = in.readString();
        muxOptions = in.readString();
    }

    /**
     * Field-by-field copy used by copy(). The strings are shared, which is harmless because Java
     * strings are immutable, and later setter calls on either bean do not affect the other.
     */
    private FormatBean(FormatBean formatBean) {
        super(formatBean);
        kind = formatBean.kind;
        formatIndex = formatBean.formatIndex;
        extension = formatBean.extension;
        audioCodec = formatBean.audioCodec;
        videoCodec = formatBean.videoCodec;
        outExtension = formatBean.outExtension;
        hasAudio = formatBean.hasAudio;
        hasVideo = formatBean.hasVideo;
        width = formatBean.width;
        height = formatBean.height;
        rotation = formatBean.rotation;
        bitrate = formatBean.bitrate;
        videoBitrate = formatBean.videoBitrate;
        frameRate = formatBean.frameRate;
        channels = formatBean.channels;
        sampleRate = formatBean.sampleRate;
        endTime = formatBean.endTime;
        quality = formatBean.quality;
        container = formatBean.container;
        preset = formatBean.preset;
        videoFilter = formatBean.videoFilter;
        muxOptions = formatBean.muxOptions;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    @Override
    public byte getType() {
        // Type code 7 for the video kind (5) and 6 for every other kind.
        return kind == 5 ? (byte) 7 : (byte) 6;
    }

    public void setBitrate(String str) {
        bitrate = str;
    }

    /**
     * Returns the stored string as set by setBitrate or read from the Parcel, with no parsing or
     * unit change; it is null on a bean made with the no-argument constructor until it is set.
     */
    @Override
    public String getBitrate() {
        return bitrate;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public void setVideoBitrate(int i2) {
        videoBitrate = i2;
    }

    public String getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(String str) {
        sampleRate = str;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long j) {
        endTime = j;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int i2) {
        rotation = i2;
    }

    public void setQuality(String str) {
        quality = str;
    }

    public void setMuxOptions(String str) {
        muxOptions = str;
    }

    public String getChannels() {
        return channels;
    }

    public void setChannels(String str) {
        channels = str;
    }

    /**
     * This bean reports false for lossless, variable bitrate and streamable whatever codecs or
     * container are set.
     */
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

    public boolean hasVideo() {
        return hasVideo;
    }

    public void setHasVideo(boolean z) {
        hasVideo = z;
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
        // True only for kind 5. It must stay in step with getType and getOutputFormat, which test
        // the same value.
        return kind == 5;
    }

    /**
     * Narrows the return type to FormatBean, so callers get the concrete class without a cast.
     */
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

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    public int describeContents() {
        return 0;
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

    public void setAudioCodec(String str) {
        audioCodec = str;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public void setHasAudio(boolean z) {
        hasAudio = z;
    }

    @Override
    public String toString() {
        // The file name comes from the base class through getOutputName.
        return "FormatBean{audioCodec='" + audioCodec + '\'' + ", videoCodec='" + videoCodec + '\'' + ", outExtension='" + outExtension + '\'' + ", fileName='" + getOutputName() + '\'' + '}';
    }

    public void setFormatIndex(int i2) {
        formatIndex = i2;
    }

    /**
     * Writes the base fields through super first, then this class's fields in the same order the
     * Parcel constructor reads them back.
     */
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(kind);
        out.writeInt(formatIndex);
        out.writeString(extension);
        out.writeString(audioCodec);
        out.writeString(videoCodec);
        out.writeString(outExtension);
        out.writeByte(hasAudio ? (byte) 1 : 0);
        out.writeByte(hasVideo ? (byte) 1 : 0);
        out.writeInt(width);
        out.writeInt(height);
        out.writeInt(rotation);
        out.writeString(bitrate);
        out.writeInt(videoBitrate);
        out.writeInt(frameRate);
        out.writeString(channels);
        out.writeString(sampleRate);
        out.writeLong(endTime);
        out.writeString(quality);
        out.writeString(container);
        out.writeString(preset);
        out.writeString(videoFilter);
        out.writeString(muxOptions);
    }

    public void setExtension(String str) {
        extension = str;
    }

    public void setVideoFilter(String str) {
        videoFilter = str;
    }

    /**
     * Example: kind 5 with formatIndex 2 returns CodecTable.VIDEO_FORMATS[2], while kind 1 with
     * the same index returns CodecTable.AUDIO_FORMATS[2].
     */
    @Override
    public String getOutputFormat() {
        return kind == 5 ? CodecTable.VIDEO_FORMATS[formatIndex] : CodecTable.AUDIO_FORMATS[formatIndex];
    }

    /**
     * Android finds this static field by name to rebuild a FormatBean from a Parcel; newArray
     * sizes the arrays that typed-array reads fill.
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
