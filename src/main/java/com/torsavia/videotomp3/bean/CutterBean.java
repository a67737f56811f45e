/*
 * Holds the settings of one video cut job. These are the range in ms, crop and rotation, size and
 * output size, speed, volume, mute, reverse and stabilize choices, and the probed source stream
 * info. The output container is recomputed on each getOutputFormat call from the input extension,
 * the codecs and the stream flags. copy and the Parcel pair carry every field after the base ones,
 * and writeToParcel and the Parcel constructor share one fixed order.
 */
package com.torsavia.videotomp3.bean;

import android.os.Parcel;

import com.torsavia.videotomp3.utils.FileUtils;
import com.torsavia.videotomp3.utils.MediaUtils2;

public class CutterBean extends BaseMediaBean implements MediaInfoSource {

    private int startTime;
    private int endTime;
    /**
     * 1.0 means unchanged; isAudioCopy compares against this exact value.
     */
    private float volume = 1.0f;
    /**
     * The source codecs are passed to pickContainerFormat on every getOutputFormat call.
     */
    private String videoCodec;
    private String audioCodec;
    private String codecProfile;
    /**
     * Both stream flags feed getOutputFormat, and hasVideo alone decides isCopyAllowed.
     */
    private boolean hasAudio;
    private boolean hasVideo;
    private int outputWidth;
    private int outputHeight;
    private int audioBitrate;
    private int sampleRate;
    private boolean fromHome;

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

    public float getSpeed() {
        return speed;
    }

    /**
     * Speed factor, 1.0 by default, carried through copy and the Parcel as a float.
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

    private boolean mute;
    private boolean reverse;
    private int width;
    private int height;

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * Three ints on one declaration, parcelled in the order cropX, cropY, rotation.
     */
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

    public void setHeight(int height) {
        this.height = height;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    /**
     * The source audio codec.
     */
    public String getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public String getCodecProfile() {
        return codecProfile;
    }

    public void setCodecProfile(String codecProfile) {
        this.codecProfile = codecProfile;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    /**
     * The chosen output size; 0 keeps the source size.
     */
    public int getOutputWidth() {
        return outputWidth;
    }

    public void setOutputWidth(int outputWidth) {
        this.outputWidth = outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public void setOutputHeight(int outputHeight) {
        this.outputHeight = outputHeight;
    }

    /**
     * The source audio bitrate in b/s.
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

    /**
     * Set when the cut was started outside the user flow, which then logs nothing.
     */
    public boolean isFromHome() {
        return fromHome;
    }

    public void setFromHome(boolean fromHome) {
        this.fromHome = fromHome;
    }

    /**
     * The video stream can be copied only when the source has one.
     */
    public boolean isCopyAllowed() {
        return hasVideo;
    }

    /**
     * The audio is copied unless its volume changes.
     */
    public boolean isAudioCopy() {
        // Exact float equality: 0.99f, or any value that is not exactly 1.0f, turns the copy off.
        return volume == 1.0f;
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
        // Base fields go first, matching the super(in) call in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(startTime);
        dest.writeInt(endTime);
        // Booleans go as single bytes, 1 or 0, and read back as true for any non-zero byte.
        dest.writeByte((byte) (mute ? 1 : 0));
        dest.writeByte((byte) (reverse ? 1 : 0));
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(cropX);
        dest.writeInt(cropY);
        dest.writeInt(rotation);
        dest.writeByte((byte) (stabilize ? 1 : 0));
        dest.writeInt(quality);
        dest.writeInt(bitrate);
        // speed and volume follow bitrate as floats. Moving either one would shift every read
        // after it.
        dest.writeFloat(speed);
        dest.writeFloat(volume);
        // writeString keeps null codec and profile strings null across the Parcel.
        dest.writeString(videoCodec);
        dest.writeString(audioCodec);
        dest.writeString(codecProfile);
        dest.writeByte((byte) (hasAudio ? 1 : 0));
        dest.writeByte((byte) (hasVideo ? 1 : 0));
        dest.writeInt(outputWidth);
        dest.writeInt(outputHeight);
        dest.writeInt(audioBitrate);
        dest.writeInt(sampleRate);
        dest.writeByte((byte) (fromHome ? 1 : 0));
    }

    @Override
    public boolean isVideo() {
        // True whatever hasVideo holds, so a source without a video stream still counts as a video
        // job.
        return true;
    }

    @Override
    public byte getType() {
        // Code 2, video cut, in the base getType table. It also picks the output folder.
        return 2;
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
        // Example: startTime 2000 and endTime 9500 give 7500 ms. Speed does not enter this value.
        return endTime - startTime;
    }

    @Override
    public String getOutputFormat() {
        // Recomputed on each call from the source extension, the codecs and the stream flags, so
        // changing any of them can change the container.
        return MediaUtils2.pickContainerFormat(FileUtils.getFileExtension(getInputPath()), videoCodec, audioCodec, hasVideo, hasAudio);
    }

    @Override
    public CutterBean copy() {
        // Field-by-field copy; immutable strings are shared.
        return new CutterBean(this);
    }

    private CutterBean(CutterBean other) {
        super(other);
        this.startTime = other.startTime;
        this.endTime = other.endTime;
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
        this.volume = other.volume;
        this.videoCodec = other.videoCodec;
        this.audioCodec = other.audioCodec;
        this.codecProfile = other.codecProfile;
        this.hasAudio = other.hasAudio;
        this.hasVideo = other.hasVideo;
        this.outputWidth = other.outputWidth;
        this.outputHeight = other.outputHeight;
        this.audioBitrate = other.audioBitrate;
        this.sampleRate = other.sampleRate;
        this.fromHome = other.fromHome;
    }

    /**
     * Reads in writeToParcel's order. A field added to one must go into the same place in the
     * other, and into the copy constructor.
     */
    private CutterBean(Parcel in) {
        super(in);
        startTime = in.readInt();
        endTime = in.readInt();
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
        volume = in.readFloat();
        videoCodec = in.readString();
        audioCodec = in.readString();
        codecProfile = in.readString();
        hasAudio = in.readByte() != 0;
        hasVideo = in.readByte() != 0;
        outputWidth = in.readInt();
        outputHeight = in.readInt();
        audioBitrate = in.readInt();
        sampleRate = in.readInt();
        fromHome = in.readByte() != 0;
    }
}
