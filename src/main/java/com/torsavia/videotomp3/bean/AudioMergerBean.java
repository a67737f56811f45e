/*
 * Holds one merge job: the input paths, the filter graph text, the sample rate and the bitrate.
 * The Parcel pair and copy keep one field order after the base fields.
 */
package com.torsavia.videotomp3.bean;

import android.os.Parcel;

import unnamed.CodecTable;

/**
 * Merge job bean: the inputs, the ffmpeg filter graph that joins them, and the output settings.
 * getOutputFormat returns a fixed entry that does not depend on its fields.
 */
public class AudioMergerBean extends BaseMediaBean {

    private int mergeMode = 0;

    /**
     * The getter and setter hand over the same array, so a caller that edits it also edits the
     * bean. Only copy makes a new array.
     */
    private String[] inputPaths;
    private String filter;
    private int sampleRate;
    /**
     * In b/s.
     */
    private int bitrate;

    public int getMergeMode() {
        return mergeMode;
    }

    public String[] getInputPaths() {
        return inputPaths;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public AudioMergerBean() {
    }

    public void setInputPaths(String[] inputPaths) {
        this.inputPaths = inputPaths;
    }

    @Override
    public String getOutputFormat() {
        return CodecTable.LABELS[0];
    }

    public static final Creator<AudioMergerBean> CREATOR = new Creator<AudioMergerBean>() {
        @Override
        public AudioMergerBean createFromParcel(Parcel in) {
            return new AudioMergerBean(in);
        }

        @Override
        public AudioMergerBean[] newArray(int size) {
            return new AudioMergerBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mergeMode);
        // writeStringArray stores a length before the items, -1 for null, and createStringArray
        // turns -1 back into null. A null inputPaths therefore survives the Parcel.
        dest.writeStringArray(inputPaths);
        dest.writeString(filter);
        dest.writeInt(sampleRate);
        dest.writeInt(bitrate);
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    @Override
    public byte getType() {
        // Code 4, audio merge, in the base getType table. It also picks the output folder through
        // getOutputDir.
        return 4;
    }

    @Override
    public AudioMergerBean copy() {
        return new AudioMergerBean(this);
    }

    private AudioMergerBean(AudioMergerBean other) {
        super(other);
        this.mergeMode = other.mergeMode;
        // clone copies the array but not the strings, which can be shared because they are
        // immutable.
        this.inputPaths = other.inputPaths != null ? other.inputPaths.clone() : null;
        this.filter = other.filter;
        this.sampleRate = other.sampleRate;
        this.bitrate = other.bitrate;
    }

    private AudioMergerBean(Parcel in) {
        super(in);
        // Same order as writeToParcel: mergeMode, paths, filter, sample rate, bitrate.
        mergeMode = in.readInt();
        inputPaths = in.createStringArray();
        filter = in.readString();
        sampleRate = in.readInt();
        bitrate = in.readInt();
    }
}
