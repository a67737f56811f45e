/*
 * Holds the settings of one audio cut job. These are the range in ms, the cut mode, speed, fades
 * and volume, the output format and bitrate choice, and the probed source stream values. Bitrates
 * are kept as an index into CodecTable.BITRATES and turned into b/s or labels through the base
 * helpers. copy and the Parcel pair rebuild every field after the base ones. writeToParcel and the
 * Parcel constructor share one fixed order, so a field added to one must be added at the same
 * place in the other.
 */
package com.torsavia.videotomp3.bean;

import android.os.Parcel;

import unnamed.CodecTable;
import unnamed.MediaUtils2;

public class AudioCutterBean extends BaseMediaBean {

    /**
     * The range bounds are in ms. getSelectedDuration subtracts them as ints, so an endTime below
     * startTime gives a negative length.
     */
    private int startTime;
    private int endTime;
    /**
     * The source audio codec, e.g. "aac".
     */
    private String sourceCodec;
    private boolean selected;
    private int quality;
    /**
     * Index into CodecTable.EXTENSIONS, the output format.
     */
    private int formatIndex = 0;

    public String getSourceCodec() {
        return sourceCodec;
    }

    public int getFormatIndex() {
        return formatIndex;
    }

    public int getBitrateIndex() {
        return bitrateIndex;
    }

    /**
     * The target bitrate in b/s: the source bitrate for index -1 (copy), else the BITRATES entry.
     */
    public String getBitrate() {
        // Example: if the entry at bitrateIndex reads "128 kbps CBR", bitrateAt gives 128 and this
        // returns "128000". Any negative index returns sourceBitrate as stored, which may be null.
        return bitrateIndex < 0 ? sourceBitrate : String.valueOf(bitrateAt(bitrateIndex) * 1000);
    }

    /**
     * The BITRATES index nearest to a bitrate in b/s.
     */
    public int findBitrateIndex(int bitsPerSecond) {
        // A bitrate of 0 or less gives the default index 3. Otherwise the entry whose kb/s times
        // 1000 lies closest wins, and a tie keeps the lower index. So 130000 picks a 128 entry
        // over a 160 entry, by 2000 against 30000.
        return bitrateIndexFor(bitsPerSecond);
    }

    /**
     * The BITRATES label nearest to a bitrate given as text in b/s.
     */
    public String getBitrateLabel(String bitsPerSecond) {
        // Any value of 0 or less from parseInt, including the -1 fallback, maps to index 3.
        // Unparseable text therefore gives the label of entry 3.
        return CodecTable.BITRATES[bitrateIndexFor(MediaUtils2.parseInt(bitsPerSecond, -1))];
    }

    public long getStartOffset() {
        return startOffset;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public int getQuality() {
        return quality;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * getOutputDuration divides the kept length by this. A speed of 0 makes the quotient infinite,
     * and Math.round then returns Long.MAX_VALUE.
     */
    private float speed = 1.0f;
    private long startOffset;
    private long endOffset;

    public float getSpeed() {
        return speed;
    }

    private boolean reversed;
    private boolean normalized;

    private String displayName;

    /**
     * Index into CodecTable.BITRATES; -1 keeps the source bitrate.
     */
    private int bitrateIndex = 3;
    /**
     * 0 keeps the chosen range, 1 removes it.
     */
    private int cutMode;
    private long fadeIn;
    private long fadeOut;
    private boolean fadeInEnabled;
    private boolean fadeOutEnabled;
    private float volume = 1.0f;
    // Source stream values as the media info gives them: bitrate in b/s, sample rate in Hz.
    private String sourceBitrate;
    private String sampleRate;
    private String channels;
    private String extraOptions;
    private boolean fromHome;

    public AudioCutterBean() {
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public void setNormalized(boolean normalized) {
        this.normalized = normalized;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setSourceCodec(String sourceCodec) {
        this.sourceCodec = sourceCodec;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFormatIndex(int formatIndex) {
        this.formatIndex = formatIndex;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public void setEndOffset(long endOffset) {
        this.endOffset = endOffset;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setBitrateIndex(int bitrateIndex) {
        this.bitrateIndex = bitrateIndex;
    }

    public int getCutMode() {
        return cutMode;
    }

    public void setCutMode(int cutMode) {
        this.cutMode = cutMode;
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

    public boolean isFadeInEnabled() {
        return fadeInEnabled;
    }

    public void setFadeInEnabled(boolean fadeInEnabled) {
        this.fadeInEnabled = fadeInEnabled;
    }

    public boolean isFadeOutEnabled() {
        return fadeOutEnabled;
    }

    public void setFadeOutEnabled(boolean fadeOutEnabled) {
        this.fadeOutEnabled = fadeOutEnabled;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public String getSourceBitrate() {
        return sourceBitrate;
    }

    public void setSourceBitrate(String sourceBitrate) {
        this.sourceBitrate = sourceBitrate;
    }

    public String getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(String sampleRate) {
        this.sampleRate = sampleRate;
    }

    public String getChannels() {
        return channels;
    }

    public void setChannels(String channels) {
        this.channels = channels;
    }

    public String getExtraOptions() {
        return extraOptions;
    }

    public void setExtraOptions(String extraOptions) {
        this.extraOptions = extraOptions;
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
     * Length of the chosen range in ms.
     */
    public long getSelectedDuration() {
        // Example: startTime 10000 and endTime 25000 give 15000. The difference is computed as an
        // int and widened to long only after the subtraction.
        return endTime - startTime;
    }

    /**
     * Length of the output: the range that is kept (cut mode 0) or the rest of the file around it
     * (cut mode 1), played at the bean's speed.
     */
    @Override
    public long getOutputDuration() {
        // Example with duration 60000, range 10000 to 25000 and speed 1.5: mode 0 keeps 15000 and
        // returns 10000. Any other cutMode keeps 45000 and returns 30000.
        long kept = cutMode == 0 ? getSelectedDuration() : getDuration() - getSelectedDuration();
        return Math.round(kept / speed);
    }

    /**
     * Android rebuilds the bean from a Parcel through this static field, which must be named
     * CREATOR.
     */
    public static final Creator<AudioCutterBean> CREATOR = new Creator<AudioCutterBean>() {
        @Override
        public AudioCutterBean createFromParcel(Parcel in) {
            return new AudioCutterBean(in);
        }

        @Override
        public AudioCutterBean[] newArray(int size) {
            return new AudioCutterBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, matching the super(in) call that opens the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeInt(startTime);
        dest.writeInt(endTime);
        dest.writeString(sourceCodec);
        // Booleans travel as one byte, 1 or 0. The reader treats any non-zero byte as true.
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(quality);
        dest.writeInt(formatIndex);
        dest.writeFloat(speed);
        dest.writeLong(startOffset);
        dest.writeLong(endOffset);
        dest.writeByte((byte) (reversed ? 1 : 0));
        dest.writeByte((byte) (normalized ? 1 : 0));
        dest.writeString(displayName);
        dest.writeInt(bitrateIndex);
        dest.writeInt(cutMode);
        dest.writeLong(fadeIn);
        dest.writeLong(fadeOut);
        dest.writeByte((byte) (fadeInEnabled ? 1 : 0));
        dest.writeByte((byte) (fadeOutEnabled ? 1 : 0));
        dest.writeFloat(volume);
        dest.writeString(sourceBitrate);
        dest.writeString(sampleRate);
        dest.writeString(channels);
        dest.writeString(extraOptions);
        dest.writeByte((byte) (fromHome ? 1 : 0));
    }

    @Override
    public boolean isVideo() {
        // Reports an audio job whatever kind of file the source was.
        return false;
    }

    @Override
    public byte getType() {
        // Type code 3; each shown bean subclass returns its own value.
        return 3;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    @Override
    public String getOutputFormat() {
        // formatIndex must be below the table length.
        return CodecTable.EXTENSIONS[formatIndex];
    }

    @Override
    public AudioCutterBean copy() {
        // Copies each field. Strings are immutable, so sharing their references keeps the copy
        // independent of the original.
        return new AudioCutterBean(this);
    }

    private AudioCutterBean(AudioCutterBean other) {
        super(other);
        this.startTime = other.startTime;
        this.endTime = other.endTime;
        this.sourceCodec = other.sourceCodec;
        this.selected = other.selected;
        this.quality = other.quality;
        this.formatIndex = other.formatIndex;
        this.speed = other.speed;
        this.startOffset = other.startOffset;
        this.endOffset = other.endOffset;
        this.reversed = other.reversed;
        this.normalized = other.normalized;
        this.displayName = other.displayName;
        this.bitrateIndex = other.bitrateIndex;
        this.cutMode = other.cutMode;
        this.fadeIn = other.fadeIn;
        this.fadeOut = other.fadeOut;
        this.fadeInEnabled = other.fadeInEnabled;
        this.fadeOutEnabled = other.fadeOutEnabled;
        this.volume = other.volume;
        this.sourceBitrate = other.sourceBitrate;
        this.sampleRate = other.sampleRate;
        this.channels = other.channels;
        this.extraOptions = other.extraOptions;
        this.fromHome = other.fromHome;
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field must go into the same place in
     * both and into the copy constructor, or every later value is read misaligned.
     */
    private AudioCutterBean(Parcel in) {
        super(in);
        startTime = in.readInt();
        endTime = in.readInt();
        sourceCodec = in.readString();
        selected = in.readByte() != 0;
        quality = in.readInt();
        formatIndex = in.readInt();
        speed = in.readFloat();
        startOffset = in.readLong();
        endOffset = in.readLong();
        reversed = in.readByte() != 0;
        normalized = in.readByte() != 0;
        displayName = in.readString();
        bitrateIndex = in.readInt();
        cutMode = in.readInt();
        fadeIn = in.readLong();
        fadeOut = in.readLong();
        fadeInEnabled = in.readByte() != 0;
        fadeOutEnabled = in.readByte() != 0;
        volume = in.readFloat();
        sourceBitrate = in.readString();
        sampleRate = in.readString();
        channels = in.readString();
        extraOptions = in.readString();
        fromHome = in.readByte() != 0;
    }
}
