package com.torsavia.videotomp3.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import unnamed.MediaOutput;

/**
 * A list of raw ffmpeg commands run one after another for one output, with the source files they
 * read and the temp files they leave, which are deleted afterwards.
 */
public class MultiCommandBean extends BaseMediaBean implements MediaOutput {
    private byte type;
    private String outputFormat;
    /**
     * Starts as an empty list because the Parcel constructor fills it through readTypedList, which
     * needs a non-null target. Field initializers run before that constructor body.
     */
    private List<CommandBean> commands = new ArrayList<>();
    private String[] inputPaths;
    private String[] tempFiles;
    private boolean sequential;
    private String bitrate;
    /**
     * Length of the part that is cut out, in ms.
     */
    private long cutLength;

    public MultiCommandBean() {
    }

    public MultiCommandBean(Parcel source) {
        super(source);
        // The flag is true only when the byte is exactly 1, which matches writeToParcel writing 1
        // or 0.
        sequential = source.readByte() == 1;
        type = source.readByte();
        outputFormat = source.readString();
        source.readTypedList(commands, CommandBean.CREATOR);
        inputPaths = source.createStringArray();
        tempFiles = source.createStringArray();
        bitrate = source.readString();
        cutLength = source.readLong();
    }

    /**
     * The commands themselves and both path arrays are shared with the source rather than
     * duplicated; only the list is new.
     */
    public MultiCommandBean(MultiCommandBean multiCommandBean) {
        super(multiCommandBean);
        sequential = multiCommandBean.sequential;
        type = multiCommandBean.type;
        outputFormat = multiCommandBean.outputFormat;
        commands = new ArrayList<>(multiCommandBean.commands);
        inputPaths = multiCommandBean.inputPaths;
        tempFiles = multiCommandBean.tempFiles;
        bitrate = multiCommandBean.bitrate;
        cutLength = multiCommandBean.cutLength;
    }

    @Override
    public byte getType() {
        return type;
    }

    @Override
    public boolean isVideo() {
        return sequential;
    }

    @Override
    public boolean isLossless() {
        return false;
    }

    @Override
    public boolean isVariableBitrate() {
        return true;
    }

    @Override
    public boolean isStreamable() {
        return false;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public String getOutputFormat() {
        return outputFormat;
    }

    public String[] getInputPaths() {
        return inputPaths;
    }

    public List<CommandBean> getCommands() {
        return commands;
    }

    public String[] getTempFiles() {
        return tempFiles;
    }

    public void setOutputFormat(String str) {
        outputFormat = str;
    }

    public void setInputPaths(String[] strings) {
        inputPaths = strings;
    }

    public void setType(byte b2) {
        type = b2;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String str) {
        bitrate = str;
    }

    public long getCutLength() {
        return cutLength;
    }

    public void setCutLength(long j) {
        cutLength = j;
    }

    /**
     * The source without the part that is cut out.
     */
    @Override
    public long getOutputDuration() {
        return getDuration() - cutLength;
    }

    public void setCommands(List<CommandBean> list) {
        commands = list;
    }

    public void setTempFiles(String[] strings) {
        tempFiles = strings;
    }

    public void setSequential(boolean z) {
        sequential = z;
    }

    /**
     * The write order must mirror the Parcel constructor: base fields first, then the flag, the
     * type, the format, the command list, the two arrays, the bitrate and the cut length.
     */
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeByte(sequential ? (byte) 1 : 0);
        out.writeByte(type);
        out.writeString(outputFormat);
        out.writeTypedList(commands);
        out.writeStringArray(inputPaths);
        out.writeStringArray(tempFiles);
        out.writeString(bitrate);
        out.writeLong(cutLength);
    }

    public static final Parcelable.Creator<MultiCommandBean> CREATOR = new Parcelable.Creator<MultiCommandBean>() {
        public MultiCommandBean createFromParcel(Parcel source) {
            return new MultiCommandBean(source);
        }

        public MultiCommandBean[] newArray(int size) {
            return new MultiCommandBean[size];
        }
    };

    @Override
    public BaseMediaBean copy() {
        return new MultiCommandBean(this);
    }
}
