/*
 * Holds one output-page row, which OutputUtils fills in. For a queued or running task, taskItems
 * sets only the id, state, path and name. For a saved file, readFile sets the size, date, probed
 * media details and summary. The state decides whether the row is a task. OutputUtils sorts task
 * rows running first and then by id, and file rows newest first by date.
 */
package unnamed;

/**
 * One row of an output page: a saved file, or a task that is queued or running (its output path
 * and name, with the task's id).
 */
public class OutputItem {

    /**
     * These are the row states. FILE is the default, so a row only becomes a task when setState is
     * given QUEUED or RUNNING.
     */
    static final int FILE = 0;
    static final int QUEUED = 1;
    static final int RUNNING = 2;

    /**
     * Task rows take the queue bean's id and are ordered by it. File rows keep -1.
     */
    private long id = -1;
    private int state = FILE;
    /**
     * Every load resets this from whether the path is among the newly saved paths, so it does not
     * carry over between loads.
     */
    private boolean isNew;
    private String path;
    private String name;
    /**
     * Each load compares the size and the date (last-modified time) with the file. If either
     * differs, the file is probed again instead of reusing this row.
     */
    private long size;
    private long date;
    /**
     * This is in milliseconds, as TimeFormatUtil.formatDuration takes it. It stays 0 when the
     * probe gives no value.
     */
    private long duration;
    /**
     * This is the duration and size on one line. For example, a 1536-byte file ends in " | 1.50
     * KB".
     */
    private String summary;
    /**
     * This is set only for audio outputs whose probe gave a bitrate. Otherwise it is null.
     */
    private String bitrate;
    /**
     * Text fields from the probe are null, not empty, when the file lacks them.
     */
    private String videoCodec;
    private String audioCodec;
    /**
     * Width, height, channels and sample rate stay 0 when the probe value is missing or not a
     * number.
     */
    private int width;
    private int height;
    private int channels;
    private int sampleRate;
    private String album;
    private String artist;
    private String title;
    private String genre;
    private String year;
    private String composer;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** A queued or running task rather than a saved file. */
    public boolean isTask() {
        return state != FILE;
    }

    public boolean isRunning() {
        return state == RUNNING;
    }

    public boolean isQueued() {
        return state == QUEUED;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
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

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getComposer() {
        return composer;
    }
}
