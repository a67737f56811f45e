package com.torsavia.videotomp3.bean;

import android.os.Parcel;

import com.torsavia.videotomp3.utils.FileUtils;
import com.torsavia.videotomp3.utils.MediaUtils2;

/**
 * Video cut job bean; the only shown bean whose isVideo returns true.
 */
public class CutterBean extends BaseMediaBean implements MediaInfoSource {

    private int startTime;
    private int endTime;
    private String sourcePath;

    public String getSourcePath() {
        return sourcePath;
    }

    public int getQuality() {
        return quality;
    }

    private int quality;
    private int bitrate;

    public int getBitrate() {
        return bitrate;
    }

    public int getCropY() {
        return cropY;
    }

    public int getCropX() {
        return cropX;
    }

    public int getRotation() {
        return rotation;
    }

    public String getTitle() {
        return title;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * Defaults to 1.0 when not set.
     */
    private float speed = 1.0f;

    public boolean isMuted() {
        return mute;
    }

    public boolean isStabilized() {
        return stabilize;
    }

    public boolean isReversed() {
        return reverse;
    }

    public void setMuted(boolean mute) {
        this.mute = mute;
    }

    private String title;
    private boolean mute;
    private boolean reverse;
    private int width;
    private int height;

    @Override
    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    @Override
    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    private int cropX, cropY, rotation;

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    private boolean stabilize;

    public CutterBean() {
    }

    public void setCropY(int cropY) {
        this.cropY = cropY;
    }

    public void setCropX(int cropX) {
        this.cropX = cropX;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setStabilized(boolean stabilize) {
        this.stabilize = stabilize;
    }

    public void setReversed(boolean reverse) {
        this.reverse = reverse;
    }

    /**
     * Writes the height field that getHeight returns.
     */
    public void setHeight2(int height) {
        this.height = height;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public static final Creator<CutterBean> CREATOR = new Creator<CutterBean>() {
        @Override
        public CutterBean createFromParcel(Parcel in) {
            return new CutterBean(in);
        }

        @Override
        public CutterBean[] newArray(int size) {
            return new CutterBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Write order differs from declaration order. The Parcel constructor follows this order,
        // and both must change together.
        dest.writeInt(startTime);
        dest.writeInt(endTime);
        dest.writeString(sourcePath);
        dest.writeString(title);
        dest.writeByte((byte) (mute ? 1 : 0));
        dest.writeByte((byte) (reverse ? 1 : 0));
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(cropX);
        dest.writeInt(cropY);
        dest.writeInt(rotation);
        // stabilize is written after crop and rotation, not next to the other flags.
        dest.writeByte((byte) (stabilize ? 1 : 0));
        dest.writeInt(quality);
        dest.writeInt(bitrate);
        dest.writeFloat(speed);
    }

    @Override
    public boolean isVideo() {
        return true;
    }

    @Override
    public byte getType() {
        // Type code 2; each shown bean subclass returns its own value.
        return 2;
    }

    @Override
    public int getStartTime() {
        return startTime;
    }

    @Override
    public int getEndTime() {
        return endTime;
    }

    @Override
    public String getLabel() {
        // Recomputed on each call from the base name's extension, title, sourcePath and the
        // reverse and mute flags, so changing any of them can change the label.
        return MediaUtils2.pickContainerFormat(FileUtils.getFileExtension(getName()), title, sourcePath, reverse, mute);
    }

    @Override
    public CutterBean copy() {
        return new CutterBean(this);
    }

    /**
     * Field-for-field copy that starts with the base fields; a new field must be added here too.
     */
    private CutterBean(CutterBean other) {
        super(other);
        this.startTime = other.startTime;
        this.endTime = other.endTime;
        this.sourcePath = other.sourcePath;
        this.title = other.title;
        this.mute = other.mute;
        this.reverse = other.reverse;
        this.width = other.width;
        this.height = other.height;
        this.cropX = other.cropX;
        this.cropY = other.cropY;
        this.rotation = other.rotation;
        this.stabilize = other.stabilize;
        this.quality = other.quality;
        this.bitrate = other.bitrate;
        this.speed = other.speed;
    }

    private CutterBean(Parcel in) {
        super(in);
        // Must mirror writeToParcel exactly, after the base fields.
        startTime = in.readInt();
        endTime = in.readInt();
        sourcePath = in.readString();
        title = in.readString();
        mute = in.readByte() != 0;
        reverse = in.readByte() != 0;
        width = in.readInt();
        height = in.readInt();
        cropX = in.readInt();
        cropY = in.readInt();
        rotation = in.readInt();
        stabilize = in.readByte() != 0;
        quality = in.readInt();
        bitrate = in.readInt();
        speed = in.readFloat();
    }
}
