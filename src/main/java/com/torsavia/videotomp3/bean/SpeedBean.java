package com.torsavia.videotomp3.bean;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.FileUtils;
import unnamed.MediaOutput;
import unnamed.Resizable;

/**
 * Speed, pitch, trim and resize settings for one output. Source dimensions are kept apart from the
 * output width and height.
 */
public class SpeedBean extends BaseMediaBean implements Resizable, MediaOutput {
    private int sourceWidth, sourceHeight;
    private String name;
    private String sourcePath;
    private int width;
    private int height;
    private int trimStart;
    private int trimEnd;
    private int volume;
    private int tempo;
    private int pitchShift;
    /**
     * Speed and pitch start at 1.0 while the other numbers start at 0. A bean built with the
     * no-argument constructor keeps those values until setters run.
     */
    private float speed = 1.0f;
    private boolean keepPitch;
    private float pitch = 1.0f;
    private boolean reversed;
    private int loopCount;
    private String filterName;
    private String outputPath;

    public SpeedBean() {
    }

    /**
     * Reads in the exact order of writeToParcel, after the base class's fields. Floats and
     * byte-encoded booleans are interleaved with the ints, so any mismatch corrupts every later
     * value.
     */
    private SpeedBean(Parcel parcel) {
        super(parcel);
        sourceWidth = parcel.readInt();
        sourceHeight = parcel.readInt();
        name = parcel.readString();
        sourcePath = parcel.readString();
        width = parcel.readInt();
        height = parcel.readInt();
        trimStart = parcel.readInt();
        trimEnd = parcel.readInt();
        volume = parcel.readInt();
        tempo = parcel.readInt();
        pitchShift = parcel.readInt();
        speed = parcel.readFloat();
        keepPitch = parcel.readByte() != 0;
        pitch = parcel.readFloat();
        reversed = parcel.readByte() != 0;
        loopCount = parcel.readInt();
        filterName = parcel.readString();
        outputPath = parcel.readString();
    }

    /**
     * Field-by-field copy. Every field is either a primitive or an immutable string, so the copy
     * and the source change independently.
     */
    private SpeedBean(SpeedBean speedBean) {
        super(speedBean);
        sourceWidth = speedBean.sourceWidth;
        sourceHeight = speedBean.sourceHeight;
        name = speedBean.name;
        sourcePath = speedBean.sourcePath;
        width = speedBean.width;
        height = speedBean.height;
        trimStart = speedBean.trimStart;
        trimEnd = speedBean.trimEnd;
        volume = speedBean.volume;
        tempo = speedBean.tempo;
        pitchShift = speedBean.pitchShift;
        speed = speedBean.speed;
        keepPitch = speedBean.keepPitch;
        pitch = speedBean.pitch;
        reversed = speedBean.reversed;
        loopCount = speedBean.loopCount;
        filterName = speedBean.filterName;
        outputPath = speedBean.outputPath;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    @Override
    public byte getFormatCode() {
        // The format code depends only on reversed: 9 when reversed and 10 otherwise.
        return reversed ? (byte) 9 : (byte) 10;
    }

    public void setPitchShift(int pitchShift) {
        this.pitchShift = pitchShift;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public boolean isLossless() {
        // Reports keepPitch as the lossless flag.
        return keepPitch;
    }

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
        // Reports reversed as the video flag, the same value that picks the format code.
        return reversed;
    }

    @Override
    public SpeedBean copy() {
        return new SpeedBean(this);
    }

    public int getTempo() {
        return tempo;
    }

    public String getName() {
        return name;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public int getTrimEnd() {
        return trimEnd;
    }

    public int getTrimStart() {
        return trimStart;
    }

    public int getVolume() {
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
     * These Resizable accessors map to sourceWidth and sourceHeight, not to the output width and
     * height.
     */
    @Override
    public int getSourceWidth() {
        return sourceWidth;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    @Override
    public void setSourceHeight(int i2) {
        sourceHeight = i2;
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

    @Override
    public void setSourceWidth(int i2) {
        sourceWidth = i2;
    }

    public void setName(String str) {
        name = str;
    }

    public void setLoopCount(int i2) {
        loopCount = i2;
    }

    @Override
    public int getSourceHeight() {
        return sourceHeight;
    }

    @Override
    public String getTitle() {
        // The title is the tempo as text, so a tempo of 120 gives "120".
        return String.valueOf(tempo);
    }

    public void setKeepPitch(boolean z) {
        keepPitch = z;
    }

    public void setHeight(int i2) {
        height = i2;
    }

    public void setOutputPath(String str) {
        outputPath = str;
    }

    public void setTrimEnd(int i2) {
        trimEnd = i2;
    }

    public void setTrimStart(int i2) {
        trimStart = i2;
    }

    /**
     * The write order is the wire format. Keep it identical to the Parcel constructor, base fields
     * first.
     */
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(sourceWidth);
        out.writeInt(sourceHeight);
        out.writeString(name);
        out.writeString(sourcePath);
        out.writeInt(width);
        out.writeInt(height);
        out.writeInt(trimStart);
        out.writeInt(trimEnd);
        out.writeInt(volume);
        out.writeInt(tempo);
        out.writeInt(pitchShift);
        out.writeFloat(speed);
        out.writeByte(keepPitch ? (byte) 1 : 0);
        out.writeFloat(pitch);
        out.writeByte(reversed ? (byte) 1 : 0);
        out.writeInt(loopCount);
        out.writeString(filterName);
        out.writeString(outputPath);
    }

    public void setVolume(int i2) {
        volume = i2;
    }

    public void setFilterName(String str) {
        filterName = str;
    }

    @Override
    public String getDisplayName() {
        // The display name is the base class duration, formatted by FileUtils.
        return FileUtils.formatDuration(getDuration());
    }

    public void setPitch(float f2) {
        pitch = f2;
    }

    public static final Parcelable.Creator<SpeedBean> CREATOR = new Parcelable.Creator<SpeedBean>() {
        public SpeedBean createFromParcel(Parcel source) {
            return new SpeedBean(source);
        }

        public SpeedBean[] newArray(int size) {
            return new SpeedBean[size];
        }
    };
}
