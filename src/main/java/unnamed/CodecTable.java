package unnamed;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Format, codec and option tables. The audio output tables share one index: 0 mp3, 1 m4a, 2 aac,
 * 3 ac3, 4 flac, 5 wav, 6 wma, 7 ogg. The format-change tables (formatNames, audioCodecs;
 * videoCodecs) have their own.
 */
public class CodecTable {

    public static final String AD_TAG = "videotomp3";

    public static final String[] FORMAT_NAMES = {"MP3", "M4A", "AAC", "AC3", "FLAC", "WAV", "WMA", "OGG"};
    /** Source codec names (as the media info gives them) that each output can copy. */
    public static final String[] CODECS = {"mp3", "aac", "aac", "ac3", "flac", "pcm_s16le", "wmav2", "vorbis"};
    /** The format the converter encodes to. */
    public static final String[] ENCODERS = {"mp3", "aac", "aac", "ac3", "flac", "wav", "wma", "vorbis"};
    public static final String[] EXTENSIONS = {"mp3", "m4a", "aac", "ac3", "flac", "wav", "wma", "ogg"};
    public static final String[] FORMAT_EXTENSIONS = EXTENSIONS;
    public static final String[] LABELS = EXTENSIONS;
    public static final String[] OPTIONS = EXTENSIONS;
    public static final String[] codecNames = EXTENSIONS;
    public static final String[] audioFormats = ENCODERS;

    /** The audio cutter's formats: indexes 0, 1, 4, 5 and 7 of the table above. */
    public static final String[] FORMATS = {"MP3", "M4A", "FLAC", "WAV", "OGG"};
    public static final String[] FORMAT_LABELS = FORMATS;

    /** Index 3 is the default; the last three are left out for ogg. */
    public static final String[] BITRATES = {"32 kbps CBR", "64 kbps CBR", "96 kbps CBR", "128 kbps CBR", "160 kbps CBR",
            "192 kbps CBR", "256 kbps CBR", "320 kbps CBR", "128 kbps VBR(slow)", "192 kbps VBR(slow)", "256 kbps VBR(slow)"};
    public static final String[] BITRATE_LABELS = BITRATES;

    /** Index 0 is the lowest rate, 3 the default and the cap for mp3 and ac3. */
    public static final int[] sampleRates = {8000, 16000, 22050, 44100, 48000, 96000};
    public static final String[] QUALITY_LABELS = {"8 kHz", "16 kHz", "22.05 kHz", "44.1 kHz", "48 kHz", "96 kHz"};
    public static final int[] channelCounts = {2, 1};
    /** Indexed by channel count & 1. */
    public static final String[] CHANNEL_NAMES = {"Stereo", "Mono"};
    public static final String[] MODE_LABELS = CHANNEL_NAMES;

    public static final String[] genres = {"", "Blues", "Classic Rock", "Country", "Dance", "Disco", "Funk", "Grunge", "Hip-Hop",
            "Jazz", "Metal", "New Age", "Oldies", "Other", "Pop", "R&B", "Rap", "Reggae", "Rock", "Techno", "Industrial",
            "Alternative", "Ska", "Death Metal", "Pranks", "Soundtrack", "Euro-Techno", "Ambient", "Trip-Hop", "Vocal",
            "Jazz+Funk", "Fusion", "Trance", "Classical", "Instrumental", "Acid", "House", "Game", "Sound Clip", "Gospel",
            "Noise", "Alternative Rock", "Bass", "Soul", "Punk", "Space", "Meditative", "Instrumental Pop",
            "Instrumental Rock", "Ethnic", "Gothic", "Darkwave", "Techno-Industrial", "Electronic", "Pop-Folk", "Eurodance",
            "Dream", "Southern Rock", "Comedy", "Cult", "Gangsta", "Top 40", "Christian Rap", "Pop/Funk", "Jungle",
            "Native American", "Cabaret", "New Wave", "Psychedelic", "Rave", "Showtunes", "Trailer", "Lo-Fi", "Tribal",
            "Acid Punk", "Acid Jazz", "Polka", "Retro", "Musical", "Rock & Roll", "Hard Rock"};

    /** Audio format change: names shown, output extensions, and the codec each output holds. */
    public static final String[] formatNames = {"mp3", "wav", "aac", "flac", "ogg", "wma", "ac3", "opus"};
    public static final String[] audioCodecs = {"mp3", "wav", "m4a", "flac", "ogg", "wma", "ac3", "opus"};
    public static final String[] AUDIO_FORMATS = audioCodecs;
    public static final String[] FORMAT_CODECS = {"mp3", "pcm_s16le", "aac", "flac", "vorbis", "wmav2", "ac3", "opus"};

    /** Video format change: output containers and the extra output options of each. */
    public static final String[] videoCodecs = {"mp4", "mkv", "avi", "mov", "flv", "3gp", "wmv", "webm", "mpg", "ts", "m4v"};
    public static final String[] VIDEO_FORMATS = videoCodecs;
    public static final String[] videoPresets = {"-movflags +faststart", "", "", "-movflags +faststart", "", "",
            "", "-deadline realtime -cpu-used 8", "", "", "-movflags +faststart"};

    /** Video sizes (short side) offered by the video cutter. */
    public static final int[] RESOLUTIONS = {1080, 720, 480, 360, 240};
    public static final String[] DURATION_OPTIONS = {"1s", "2s", "3s", "4s", "5s", "6s", "7s", "8s", "9s", "10s"};

    /** Source extensions whose audio can be kept as it is (upper case). */
    public static final String[] KNOWN_FORMATS = {"MP3", "M4A", "AAC", "AC3", "FLAC", "WAV", "WMA", "OGG"};
    /** Lossless audio codecs. */
    public static final String[] KEYWORDS = {"flac", "alac", "pcm_s16le", "pcm_s24le", "pcm_s32le", "pcm_f32le", "pcm_u8",
            "pcm_s16be", "ape", "wavpack", "tta"};

    private static Map<String, List<List<String>>> codecMap;

    /**
     * Container -> [video codecs, audio codecs] it holds; the first of each is the one to encode
     * to when the source codec is not listed.
     */
    public static synchronized Map<String, List<List<String>>> getCodecMap() {
        if (codecMap == null) {
            codecMap = new HashMap<>();
            put("mp4", "h264 hevc mpeg4", "aac mp3");
            put("m4v", "h264 mpeg4", "aac");
            put("mov", "h264 hevc mpeg4", "aac mp3");
            put("mkv", "h264 hevc mpeg4 vp8 vp9", "aac mp3 ac3 vorbis opus flac");
            put("avi", "mpeg4 h264", "mp3 ac3");
            put("flv", "h264 flv1", "aac mp3");
            put("3gp", "h264 mpeg4 h263", "aac amr_nb");
            put("wmv", "wmv2 msmpeg4v3", "wmav2 mp3");
            put("webm", "vp8 vp9", "vorbis opus");
            put("mpg", "mpeg2video mpeg1video", "mp2 mp3");
            put("ts", "h264 mpeg2video", "aac mp3 ac3");
        }
        return codecMap;
    }

    private static void put(String format, String video, String audio) {
        codecMap.put(format, Arrays.asList(Arrays.asList(video.split(" ")), Arrays.asList(audio.split(" "))));
    }
}
