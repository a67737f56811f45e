package com.torsavia.videotomp3.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import unnamed.MediaOutput;

/**
 * A named group of commands, with argument arrays, treated as one media output.
 */
public class MultiCommandBean extends BaseMediaBean implements MediaOutput {
    private byte formatCode;
    private String name;
    private String description;
    /**
     * Starts as an empty list because the Parcel constructor fills it through readTypedList, which
     * needs a non-null target. Field initializers run before that constructor body.
     */
    private List<CommandBean> commands = new ArrayList<>();
    private String[] args;
    private String[] outputArgs;
    private boolean sequential;

    public MultiCommandBean() {
    }

    public MultiCommandBean(Parcel source) {
        super(source);
        // The flag is true only when the byte is exactly 1, which matches writeToParcel writing 1
        // or 0.
        sequential = source.readByte() == 1;
        formatCode = source.readByte();
        name = source.readString();
        description = source.readString();
        source.readTypedList(commands, CommandBean.CREATOR);
        args = source.createStringArray();
        outputArgs = source.createStringArray();
    }

    /**
     * The command list and both argument arrays are shared with the source rather than duplicated,
     * so editing them through one bean shows in the other.
     */
    public MultiCommandBean(MultiCommandBean multiCommandBean) {
        super(multiCommandBean);
        sequential = multiCommandBean.sequential;
        formatCode = multiCommandBean.formatCode;
        name = multiCommandBean.name;
        commands = multiCommandBean.commands;
        description = multiCommandBean.description;
        args = multiCommandBean.args;
        outputArgs = multiCommandBean.outputArgs;
    }

    @Override
    public byte getFormatCode() {
        return formatCode;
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
    public String getTitle() {
        return description;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    public String[] getArgs() {
        return args;
    }

    public List<CommandBean> getCommands() {
        return commands;
    }

    public String[] getOutputArgs() {
        return outputArgs;
    }

    public void setDescription(String str) {
        description = str;
    }

    public void setName(String str) {
        name = str;
    }

    public void setArgs(String[] strings) {
        args = strings;
    }

    public void setFormatCode(byte b2) {
        formatCode = b2;
    }

    public void setCommands(List<CommandBean> list) {
        commands = list;
    }

    public void setOutputArgs(String[] strings) {
        outputArgs = strings;
    }

    public void setSequential(boolean z) {
        sequential = z;
    }

    /**
     * The write order must mirror the Parcel constructor: base fields first, then the flag, the
     * code, the strings, the command list and the two arrays.
     */
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeByte(sequential ? (byte) 1 : 0);
        out.writeByte(formatCode);
        out.writeString(name);
        out.writeString(description);
        out.writeTypedList(commands);
        out.writeStringArray(args);
        out.writeStringArray(outputArgs);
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
