package com.torsavia.videotomp3.bean;

import android.os.Parcel;

import com.torsavia.videotomp3.utils.AppConstants;

/**
 * Merge job bean; getPath and getLabel return fixed entries that do not depend on its fields.
 */
public class AudioMergerBean extends BaseMediaBean implements MediaPathProvider {

    /**
     * Stays 0 unless read from a parcel or copied.
     */
    private int mergeMode = 0;

    private String[] inputPaths;
    private String outputName;

    public int getMergeMode() {
        return mergeMode;
    }

    public String[] getInputPaths() {
        return inputPaths;
    }

    public String getOutputName() {
        return outputName;
    }

    public AudioMergerBean() {
    }

    public void setInputPaths(String[] inputPaths) {
        this.inputPaths = inputPaths;
    }

    @Override
    public String getPath() {
        return AppConstants.FORMAT_EXTENSIONS[2];
    }

    @Override
    public String getLabel() {
        return AppConstants.LABELS[0];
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
        dest.writeString(outputName);
        // A null array round-trips as null through writeStringArray and createStringArray.
        dest.writeStringArray(inputPaths);
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    @Override
    public byte getType() {
        return 4;
    }

    @Override
    public AudioMergerBean copy() {
        return new AudioMergerBean(this);
    }

    private AudioMergerBean(AudioMergerBean other) {
        super(other);
        this.mergeMode = other.mergeMode;
        this.outputName = other.outputName;
        // The copy shares the same array, so changing an element in one bean changes it in the
        // other.
        this.inputPaths = other.inputPaths;
    }

    private AudioMergerBean(Parcel in) {
        super(in);
        mergeMode = in.readInt();
        outputName = in.readString();
        inputPaths = in.createStringArray();
    }
}
