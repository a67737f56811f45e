package com.torsavia.videotomp3.bean;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.CodecTable;
import unnamed.OutputPathUtils;

/**
 * Common fields of all media beans. Subclasses write these first and read them back through the
 * Parcel constructor before their own fields.
 */
public abstract class BaseMediaBean implements Parcelable {

    /**
     * -1 until the queue gives the task its id.
     */
    private long id = -1L;
    private String inputPath;
    private String artist;
    private long duration;
    private long size;
    /**
     * Base name of the output file, without folder and extension; the queue builds the output
     * path from it.
     */
    private String outputName;
    private String outputPath;
    // Tags written into the output file.
    private String title;
    private String album;
    private String genre;
    private String track;
    private String year;

    protected BaseMediaBean() {
    }

    public void setOutputName(String outputName) {
        this.outputName = outputName;
    }

    public void setInputPath(String inputPath) {
        this.inputPath = inputPath;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    public String getOutputName() {
        return outputName;
    }

    public String getInputPath() {
        return inputPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read these fields in this same order; subclasses append
        // after them.
        dest.writeLong(id);
        dest.writeString(inputPath);
        dest.writeString(artist);
        dest.writeLong(duration);
        dest.writeLong(size);
        dest.writeString(outputName);
        dest.writeString(outputPath);
        dest.writeString(title);
        dest.writeString(album);
        dest.writeString(genre);
        dest.writeString(track);
        dest.writeString(year);
    }

    /**
     * The output tab and folder code: 1 convert, 2 video cut, 3 audio cut, 4 audio merge, 6 audio
     * format, 7 video format, 8 video merge, 9 video speed, 10 audio speed, 11 compress.
     */
    public abstract byte getType();

    public String getArtist() {
        return artist;
    }

    public abstract boolean isVideo();

    public long getId() {
        return id;
    }

    /**
     * The extension of the output file, without the dot, e.g. "mp3".
     */
    public abstract String getOutputFormat();

    public void setSize(long size) {
        this.size = size;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /**
     * Length of the output in ms; the whole source unless a subclass keeps a range.
     */
    public long getOutputDuration() {
        return duration;
    }

    /**
     * The folder the output goes to, the one of the bean's type.
     */
    public String getOutputDir() {
        return OutputPathUtils.getBaseDir(getType());
    }

    public abstract BaseMediaBean copy();

    /**
     * The kb/s value of a CodecTable.BITRATES entry ("128 kbps CBR" gives 128).
     */
    protected static int bitrateAt(int index) {
        String label = CodecTable.BITRATES[index];
        int end = 0;
        while (end < label.length() && Character.isDigit(label.charAt(end))) {
            end++;
        }
        return Integer.parseInt(label.substring(0, end));
    }

    /**
     * The BITRATES index nearest to a bitrate in b/s; 3, the default, when it is unknown.
     */
    protected static int bitrateIndexFor(int bitsPerSecond) {
        if (bitsPerSecond <= 0) {
            return 3;
        }
        int best = 0;
        for (int i = 1; i < CodecTable.BITRATES.length; i++) {
            if (Math.abs(bitrateAt(i) * 1000 - bitsPerSecond) < Math.abs(bitrateAt(best) * 1000 - bitsPerSecond)) {
                best = i;
            }
        }
        return best;
    }

    /**
     * Every subclass copy constructor starts here, so a new base field must be copied here too.
     */
    protected BaseMediaBean(BaseMediaBean other) {
        this.id = other.id;
        this.inputPath = other.inputPath;
        this.artist = other.artist;
        this.duration = other.duration;
        this.size = other.size;
        this.outputName = other.outputName;
        this.outputPath = other.outputPath;
        this.title = other.title;
        this.album = other.album;
        this.genre = other.genre;
        this.track = other.track;
        this.year = other.year;
    }

    protected BaseMediaBean(Parcel in) {
        id = in.readLong();
        inputPath = in.readString();
        artist = in.readString();
        duration = in.readLong();
        size = in.readLong();
        outputName = in.readString();
        outputPath = in.readString();
        title = in.readString();
        album = in.readString();
        genre = in.readString();
        track = in.readString();
        year = in.readString();
    }
}
