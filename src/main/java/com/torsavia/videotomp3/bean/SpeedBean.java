/*
 * Holds everything a speed or pitch job needs, from the user's choices to source stream values
 * taken from the media info, and passes it between components as a Parcelable. The Parcel
 * constructor and writeToParcel handle the base fields first and then this class's fields in one
 * shared order. The copy constructor behind copy() duplicates the same set. The video flag alone
 * picks the type code and isVideo, while getOutputFormat follows whatever input path the base
 * class holds.
 */
package com.torsavia.videotomp3.bean;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.FileUtils;
import unnamed.MediaOutput;

/**
 * Speed, pitch, trim and resize settings for one output, video (type 9) or audio (type 10).
 * The source width and height are kept apart from the output size.
 */
public class SpeedBean extends BaseMediaBean implements MediaOutput, MediaInfoSource {
    private int outputWidth, outputHeight;
    private int width;
    private int height;
    /**
     * The trim range is held as ints and parcelled with writeInt, unlike the long outputDuration,
     * so both sides of the Parcel must keep int here.
     */
    private int startTime;
    private int endTime;
    /**
     * Volume, speed and pitch start at 1.0 only on a bean from the no-argument constructor; a
     * Parcel read or a copy replaces them with the source's values.
     */
    private float volume = 1.0f;
    private int tempo;
    private int pitchShift;
    private float speed = 1.0f;
    /**
     * Also the value isLossless reports, so setKeepPitch changes both.
     */
    private boolean keepPitch;
    private float pitch = 1.0f;
    /**
     * Set for a video speed job; the output is then a video.
     */
    private boolean video;
    private int loopCount;
    private String filterName;
    // The encoders to use, the source rotation and stream values from the media info.
    private String audioCodec;
    private String videoCodec;
    private int rotation;
    private int videoBitrate;
    private int audioBitrate;
    private int sampleRate;
    private int channelCount;
    private long outputDuration;
    /**
     * Plain flags with no logic in this class; they are only carried through copy and the Parcel.
     */
    private boolean edited;
    private boolean editAgain;
    private String sizeText;

    public SpeedBean() {
    }

    /**
     * Rebuilds a bean from a Parcel filled by writeToParcel: the base class reads first, then each
     * field comes back in the written order. Adding a field at a different position in one of the
     * two methods shifts every later read.
     */
    private SpeedBean(Parcel parcel) {
        super(parcel);
        outputWidth = parcel.readInt();
        outputHeight = parcel.readInt();
        width = parcel.readInt();
        height = parcel.readInt();
        startTime = parcel.readInt();
        endTime = parcel.readInt();
        volume = parcel.readFloat();
        tempo = parcel.readInt();
        pitchShift = parcel.readInt();
        speed = parcel.readFloat();
        // Booleans are stored as a single byte, and any non-zero value reads back as true.
        keepPitch = parcel.readByte() != 0;
        pitch = parcel.readFloat();
        video = parcel.readByte() != 0;
        loopCount = parcel.readInt();
        filterName = parcel.readString();
        audioCodec = parcel.readString();
        videoCodec = parcel.readString();
        rotation = parcel.readInt();
        videoBitrate = parcel.readInt();
        audioBitrate = parcel.readInt();
        sampleRate = parcel.readInt();
        channelCount = parcel.readInt();
        outputDuration = parcel.readLong();
        edited = parcel.readByte() != 0;
        editAgain = parcel.readByte() != 0;
        sizeText = parcel.readString();
    }

    /**
     * Field-by-field copy used by copy(). The strings are shared, which is harmless because they
     * are immutable, and later setter calls on either bean leave the other untouched.
     */
    private SpeedBean(SpeedBean speedBean) {
        super(speedBean);
        outputWidth = speedBean.outputWidth;
        outputHeight = speedBean.outputHeight;
        width = speedBean.width;
        height = speedBean.height;
        startTime = speedBean.startTime;
        endTime = speedBean.endTime;
        volume = speedBean.volume;
        tempo = speedBean.tempo;
        pitchShift = speedBean.pitchShift;
        speed = speedBean.speed;
        keepPitch = speedBean.keepPitch;
        pitch = speedBean.pitch;
        video = speedBean.video;
        loopCount = speedBean.loopCount;
        filterName = speedBean.filterName;
        audioCodec = speedBean.audioCodec;
        videoCodec = speedBean.videoCodec;
        rotation = speedBean.rotation;
        videoBitrate = speedBean.videoBitrate;
        audioBitrate = speedBean.audioBitrate;
        sampleRate = speedBean.sampleRate;
        channelCount = speedBean.channelCount;
        outputDuration = speedBean.outputDuration;
        edited = speedBean.edited;
        editAgain = speedBean.editAgain;
        sizeText = speedBean.sizeText;
    }

    public void setSaveAsVideo(boolean video) {
        this.video = video;
    }

    @Override
    public byte getType() {
        // The type code depends only on the video flag: 9 for video and 10 for audio.
        return video ? (byte) 9 : (byte) 10;
    }

    @Override
    public String getOutputFormat() {
        // The output keeps the source container.
        return FileUtils.getExtension(getInputPath());
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * The source video bitrate in b/s; 0 when unknown.
     */
    public int getVideoBitrate() {
        return videoBitrate;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    /**
     * In b/s.
     */
    public int getAudioBitrate() {
        return audioBitrate;
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    /**
     * Returns the stored value as given to setOutputDuration. It is not derived here from speed,
     * tempo or the trim range, so it changes only when that setter is called.
     */
    @Override
    public long getOutputDuration() {
        return outputDuration;
    }

    public void setOutputDuration(long outputDuration) {
        this.outputDuration = outputDuration;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public boolean isEditAgain() {
        return editAgain;
    }

    public void setEditAgain(boolean editAgain) {
        this.editAgain = editAgain;
    }

    /**
     * The file size as shown in lists.
     */
    public String getSizeText() {
        return sizeText;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public void setPitchShift(int pitchShift) {
        this.pitchShift = pitchShift;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Reports the keepPitch flag rather than a codec property, so callers asking about lossless
     * output see the pitch choice.
     */
    @Override
    public boolean isLossless() {
        return keepPitch;
    }

    /**
     * This bean reports false for variable bitrate and streamable whatever its codecs are.
     */
    @Override
    public boolean isVariableBitrate() {
        return false;
    }

    @Override
    public boolean isStreamable() {
        return false;
    }

    @Override
    public boolean isVideo() {
        // The same value that picks the type code.
        return video;
    }

    /**
     * Narrows the return type to SpeedBean, so callers get the concrete class without a cast.
     */
    @Override
    public SpeedBean copy() {
        return new SpeedBean(this);
    }

    public int getTempo() {
        return tempo;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public int getEndTime() {
        return endTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public float getVolume() {
        return volume;
    }

    public String getFilterName() {
        return filterName;
    }

    public float getPitch() {
        return pitch;
    }

    public int getPitchShift() {
        return pitchShift;
    }

    /**
     * The output size; width and height are the source's.
     */
    public int getOutputWidth() {
        return outputWidth;
    }

    public void setOutputHeight(int i2) {
        outputHeight = i2;
    }

    public float getSpeed() {
        return speed;
    }

    public void setTempo(int i2) {
        tempo = i2;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setOutputWidth(int i2) {
        outputWidth = i2;
    }

    public void setLoopCount(int i2) {
        loopCount = i2;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public void setKeepPitch(boolean z) {
        keepPitch = z;
    }

    public void setHeight(int i2) {
        height = i2;
    }

    public void setEndTime(int i2) {
        endTime = i2;
    }

    public void setStartTime(int i2) {
        startTime = i2;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes the base fields through super first, then every field in the exact order the Parcel
     * constructor reads them, with booleans as 1 or 0 bytes.
     */
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(outputWidth);
        out.writeInt(outputHeight);
        out.writeInt(width);
        out.writeInt(height);
        out.writeInt(startTime);
        out.writeInt(endTime);
        out.writeFloat(volume);
        out.writeInt(tempo);
        out.writeInt(pitchShift);
        out.writeFloat(speed);
        out.writeByte(keepPitch ? (byte) 1 : 0);
        out.writeFloat(pitch);
        out.writeByte(video ? (byte) 1 : 0);
        out.writeInt(loopCount);
        out.writeString(filterName);
        out.writeString(audioCodec);
        out.writeString(videoCodec);
        out.writeInt(rotation);
        out.writeInt(videoBitrate);
        out.writeInt(audioBitrate);
        out.writeInt(sampleRate);
        out.writeInt(channelCount);
        out.writeLong(outputDuration);
        out.writeByte(edited ? (byte) 1 : 0);
        out.writeByte(editAgain ? (byte) 1 : 0);
        out.writeString(sizeText);
    }

    public void setVolume(float f2) {
        volume = f2;
    }

    public void setFilterName(String str) {
        filterName = str;
    }

    public void setPitch(float f2) {
        pitch = f2;
    }

    /**
     * Android finds this static field by name to rebuild a SpeedBean from a Parcel; newArray sizes
     * arrays for typed-array reads.
     */
    public static final Parcelable.Creator<SpeedBean> CREATOR = new Parcelable.Creator<SpeedBean>() {
        public SpeedBean createFromParcel(Parcel source) {
            return new SpeedBean(source);
        }

        public SpeedBean[] newArray(int size) {
            return new SpeedBean[size];
        }
    };
}
