/*
 * Carries the settings of one conversion job. These are the format, channel, bitrate and
 * sample-rate indexes into the CodecTable tables, an optional encoder and extension override,
 * fades, tags, a cover path and several flags. getEncoder and getOutputFormat resolve the
 * overrides when called, falling back to the format index while an override is null. copy,
 * writeToParcel and the Parcel constructor carry every field and keep one order after the base
 * fields.
 */
package com.torsavia.videotomp3.bean;

import android.os.Parcel;

import unnamed.CodecTable;
import unnamed.FileUtils;

/**
 * Conversion job bean: one media file to audio. The time range is int startTime/endTime in ms.
 */
public class ConvertBean extends BaseMediaBean {

    /**
     * With both left at 0, getOutputDuration returns 0 rather than the source duration the base
     * class would give.
     */
    private int startTime;
    private int endTime;
    /**
     * Index into the CodecTable format tables (FORMAT_NAMES, ENCODERS, EXTENSIONS). Default 0.
     */
    private int formatIndex = 0;
    /**
     * These defaults hold until a setter or the Parcel constructor overwrites them. channels is an
     * index into CodecTable.channelCounts, bitrateIndex into CodecTable.BITRATES (-1 for copy).
     */
    private int channels = 0;
    private int bitrateIndex = 3;
    /**
     * A volume factor of 1.0 means unchanged.
     */
    private float volume = 1.0f;

    /**
     * "copy" or the encoder name; null means the one of the format index.
     */
    private String encoder;
    private String extension;
    private String audioCodec;
    private long audioBitrate;
    /**
     * Stays -1 until a source codec index is set.
     */
    private int sourceCodecIndex = -1;
    /**
     * Index into CodecTable.sampleRates and QUALITY_LABELS.
     */
    private int sampleRateIndex = 3;
    private long fadeIn;
    private long fadeOut;
    private int genreIndex;
    private String coverPath;

    /**
     * Defaults to 0; in this class it is only stored, copied and parcelled.
     */
    private int trimMode = 0;

    public int getFormatIndex() {
        return formatIndex;
    }

    public int getBitrateIndex() {
        return bitrateIndex;
    }

    /**
     * The target bitrate as "128k", from the bitrate index; "copy" for the copy index.
     */
    public String getBitrate() {
        // Any negative index gives "copy", and an entry reading "128 kbps CBR" gives "128k". Any
        // other index must lie inside BITRATES.
        return bitrateIndex < 0 ? "copy" : bitrateAt(bitrateIndex) + "k";
    }

    /**
     * The BITRATES index nearest to a source bitrate in b/s.
     */
    public int getBitrateIndexFor(int bitsPerSecond) {
        // Values of 0 or less give index 3. Otherwise the nearest entry by kb/s times 1000 wins,
        // and a tie keeps the lower index. For 130000, with 128 and 160 in the table, 128 wins by
        // 2000 against 30000.
        return bitrateIndexFor(bitsPerSecond);
    }

    public int getChannels() {
        return channels;
    }

    public int getTrimMode() {
        return trimMode;
    }

    private boolean keepOriginal;
    private boolean overwrite;
    private boolean standalone;
    private boolean batch;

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

    public void setBitrateIndex(int bitrateIndex) {
        this.bitrateIndex = bitrateIndex;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setTrimMode(int trimMode) {
        this.trimMode = trimMode;
    }

    public String getEncoder() {
        // A set encoder, "copy" included, wins. Only a null encoder looks up ENCODERS, and
        // formatIndex must then be a valid index.
        return encoder != null ? encoder : CodecTable.ENCODERS[formatIndex];
    }

    public void setEncoder(String encoder) {
        this.encoder = encoder;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public long getAudioBitrate() {
        return audioBitrate;
    }

    public void setAudioBitrate(long audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public int getSourceCodecIndex() {
        return sourceCodecIndex;
    }

    public void setSourceCodecIndex(int sourceCodecIndex) {
        this.sourceCodecIndex = sourceCodecIndex;
    }

    /**
     * The source file's extension.
     */
    public String getSourceFormat() {
        // Worked out from the input path on each call, so it follows later setInputPath calls.
        return FileUtils.getExtension(getInputPath());
    }

    public int getSampleRateIndex() {
        return sampleRateIndex;
    }

    public void setSampleRateIndex(int sampleRateIndex) {
        this.sampleRateIndex = sampleRateIndex;
    }

    public long getFadeIn() {
        return fadeIn;
    }

    public void setFadeIn(long fadeIn) {
        this.fadeIn = fadeIn;
    }

    public long getFadeOut() {
        return fadeOut;
    }

    public void setFadeOut(long fadeOut) {
        this.fadeOut = fadeOut;
    }

    public int getGenreIndex() {
        return genreIndex;
    }

    public void setGenreIndex(int genreIndex) {
        this.genreIndex = genreIndex;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public boolean isStandalone() {
        return standalone;
    }

    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

    public boolean isBatch() {
        return batch;
    }

    public void setBatch(boolean batch) {
        this.batch = batch;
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
        // Base fields go first, matching the super(in) call in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(startTime);
        dest.writeInt(endTime);
        dest.writeInt(formatIndex);
        dest.writeInt(channels);
        dest.writeInt(bitrateIndex);
        dest.writeFloat(volume);
        // writeString accepts null, so an unset encoder, extension, codec or cover path comes back
        // through the Parcel as null.
        dest.writeString(encoder);
        dest.writeString(extension);
        dest.writeString(audioCodec);
        dest.writeLong(audioBitrate);
        dest.writeInt(sourceCodecIndex);
        dest.writeInt(sampleRateIndex);
        dest.writeLong(fadeIn);
        dest.writeLong(fadeOut);
        dest.writeInt(genreIndex);
        dest.writeString(coverPath);
        dest.writeInt(trimMode);
        // Each flag is one byte, 1 or 0. Any non-zero byte reads back as true.
        dest.writeByte((byte) (keepOriginal ? 1 : 0));
        dest.writeByte((byte) (overwrite ? 1 : 0));
        dest.writeByte((byte) (standalone ? 1 : 0));
        dest.writeByte((byte) (batch ? 1 : 0));
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    @Override
    public byte getType() {
        // Code 1, convert, in the base getType table. It also selects the output folder through
        // getOutputDir.
        return 1;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    /**
     * The chosen range.
     */
    @Override
    public long getOutputDuration() {
        // Example: startTime 5000 and endTime 65000 give 60000 ms, whatever getDuration holds.
        return endTime - startTime;
    }

    @Override
    public String getOutputFormat() {
        // The extension set on save; a bean that never went through the editor takes the one of
        // its format index, which must then be a valid index into EXTENSIONS.
        return extension != null ? extension : CodecTable.EXTENSIONS[formatIndex];
    }

    @Override
    public ConvertBean copy() {
        // Field-by-field copy; strings are shared because they are immutable.
        return new ConvertBean(this);
    }

    private ConvertBean(ConvertBean other) {
        super(other);
        this.startTime = other.startTime;
        this.endTime = other.endTime;
        this.formatIndex = other.formatIndex;
        this.channels = other.channels;
        this.bitrateIndex = other.bitrateIndex;
        this.volume = other.volume;
        this.encoder = other.encoder;
        this.extension = other.extension;
        this.audioCodec = other.audioCodec;
        this.audioBitrate = other.audioBitrate;
        this.sourceCodecIndex = other.sourceCodecIndex;
        this.sampleRateIndex = other.sampleRateIndex;
        this.fadeIn = other.fadeIn;
        this.fadeOut = other.fadeOut;
        this.genreIndex = other.genreIndex;
        this.coverPath = other.coverPath;
        this.trimMode = other.trimMode;
        this.keepOriginal = other.keepOriginal;
        this.overwrite = other.overwrite;
        this.standalone = other.standalone;
        this.batch = other.batch;
    }

    /**
     * Must read in the same order writeToParcel writes, or every later field is misread.
     */
    private ConvertBean(Parcel in) {
        super(in);
        startTime = in.readInt();
        endTime = in.readInt();
        formatIndex = in.readInt();
        channels = in.readInt();
        bitrateIndex = in.readInt();
        volume = in.readFloat();
        encoder = in.readString();
        extension = in.readString();
        audioCodec = in.readString();
        audioBitrate = in.readLong();
        sourceCodecIndex = in.readInt();
        sampleRateIndex = in.readInt();
        fadeIn = in.readLong();
        fadeOut = in.readLong();
        genreIndex = in.readInt();
        coverPath = in.readString();
        trimMode = in.readInt();
        keepOriginal = in.readByte() != 0;
        overwrite = in.readByte() != 0;
        standalone = in.readByte() != 0;
        batch = in.readByte() != 0;
    }
}
