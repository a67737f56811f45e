/*
 * Holds one command's arguments, its media length and its progress share, and is passed between
 * components as a Parcelable. totalTime and percent are fixed at construction, while the argument
 * array is set afterwards through setCommand.
 */
package com.torsavia.videotomp3.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One ffmpeg command of a MultiCommandBean: its arguments (without the program name), the length
 * of media it works on and its share of the whole job's progress.
 */
public class CommandBean implements Parcelable {
    private final long totalTime;
    private final float percent;
    /**
     * Not final and not set by the public constructor, so it stays null until setCommand is
     * called.
     */
    private String[] command;

    public CommandBean(long totalTime, float percent) {
        this.totalTime = totalTime;
        this.percent = percent;
    }

    private CommandBean(Parcel in) {
        totalTime = in.readLong();
        percent = in.readFloat();
        // The read order (long, float, string array) must match writeToParcel exactly, or every
        // field after a mismatch is read wrongly.
        command = in.createStringArray();
    }

    /**
     * In ms.
     */
    public long getTotalTime() {
        return totalTime;
    }

    public float getPercent() {
        return percent;
    }

    public String[] getCommand() {
        // Returns the stored array itself, so a change to its elements changes this bean.
        return command;
    }

    public void setCommand(String[] command) {
        this.command = command;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(totalTime);
        dest.writeFloat(percent);
        dest.writeStringArray(command);
    }

    public static final Creator<CommandBean> CREATOR = new Creator<CommandBean>() {
        @Override
        public CommandBean createFromParcel(Parcel in) {
            return new CommandBean(in);
        }

        @Override
        public CommandBean[] newArray(int size) {
            return new CommandBean[size];
        }
    };
}
