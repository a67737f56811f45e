/*
 * Each public conversion method builds an ffmpeg argument list from small helpers (input, add,
 * audio, tags and the encoder mappers) and passes it to the private ffmpeg runner. The runner puts
 * fixed flags in front of the list, reads the -progress lines from the merged output to pass
 * out_time on in milliseconds, and keeps the lines that are not key=value pairs as the error log.
 * The running process sits in a static field under the class lock, so setCancelFlag can kill it
 * while a conversion is waiting on it, and the runner clears that field when it returns. Media
 * info and input lengths come from ffprobe's flat output, parsed into a map with lower-cased keys.
 * The waveform reads raw 8 kHz mono unsigned bytes and keeps, in each of n slices, the sample
 * furthest from 128, while the set of available encoders is read once and cached.
 */
package com.torsavia.videotomp3;

import android.text.TextUtils;
import android.util.Log;

import com.torsavia.videotomp3.service.ConvertQueue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the native FFmpeg library behind unnamed.MediaConverter. Every call runs Debian's
 * ffmpeg or ffprobe as a process: 0 is success, any other value the exit code of the failed
 * process (255 when cancelled, -1 when it could not start). Progress is reported to ConvertQueue
 * in milliseconds of output, after telling it the length of the running command.
 * setCancelFlag(9527) kills the running process and refuses new ones until the flag is cleared.
 */
public class VideoLib {

    private static final String TAG = "VideoLib";
    private static volatile int cancelFlag;
    private static Process running;
    private static Set<String> encoders;

    public static int toMp3(String in, String out, String start, String length, String format, String bitrate, String frequency, String channels, String filter, String title, String artist, String album, String genre, Object track, Object year) {
        List<String> a = input(in);
        // the fade times are on the input timeline: filter the whole input, then trim
        add(a, "-af", filter);
        Collections.addAll(a, "-ss", start, "-t", length, "-vn", "-map", "0:a:0");
        audio(a, format, bitrate, frequency, channels, out);
        tags(a, title, artist, album, genre, track, year);
        return ffmpeg(a, seconds(length));
    }

    public static int compressVideo(String in, String out, String audioCodec, String videoCodec, int videoBitrate, String maxBitrate, String scaleFilter, boolean unused, boolean fixTsAudio, boolean fixTsTimestamps) {
        List<String> a = new ArrayList<>();
        if (fixTsAudio || fixTsTimestamps) {
            Collections.addAll(a, "-fflags", "+genpts");
        }
        a.addAll(input(in));
        String rate = videoBitrate >= 10000 ? String.valueOf(videoBitrate) : videoBitrate + "k";
        Collections.addAll(a, "-vf", scaleFilter, "-c:v", videoEncoder(videoCodec, out), "-b:v", rate, "-maxrate", maxBitrate, "-bufsize", maxBitrate,
                "-pix_fmt", "yuv420p", "-c:a", audioEncoder(audioCodec, out));
        a.add(out);
        return ffmpeg(a, duration(in));
    }

    public static int mergeVideo(String[] inputs, String out, boolean hasMuteVideo, String filterComplex, String audioCodec, String audioFrequency, String audioBitrate, String videoCodec, String mutePath) {
        List<String> a = new ArrayList<>();
        for (String in : inputs) {
            a.addAll(input(in));
        }
        // the silent track is the input after the clips, the index FilterBuilder.buildAudioInput names
        if (hasMuteVideo) {
            if (mutePath != null) {
                Collections.addAll(a, "-stream_loop", "-1", "-i", mutePath);
            } else {
                Collections.addAll(a, "-f", "lavfi", "-i", "anullsrc=r=44100:cl=stereo");
            }
            filterComplex = trimSilence(filterComplex, inputs);
        }
        Collections.addAll(a, "-filter_complex", filterComplex, "-map", "[v]");
        if (filterComplex.contains("[a]")) {
            Collections.addAll(a, "-map", "[a]", "-c:a", audioEncoder(audioCodec, out), "-ar", audioFrequency, "-b:a", audioBitrate);
        } else {
            a.add("-an");
        }
        Collections.addAll(a, "-c:v", videoEncoder(videoCodec, out), "-pix_fmt", "yuv420p", out);
        // the graph sets the length: progress is measured against the task's own
        return ffmpeg(a, -1);
    }

    /** Each use of the silent input as a mix or concat segment lasts as long as its clip. */
    private static String trimSilence(String graph, String[] inputs) {
        String label = "[" + inputs.length + ":a]";
        StringBuilder silence = new StringBuilder();
        String[] chains = graph.split(";");
        for (int c = 0; c < chains.length; c++) {
            StringBuilder chain = new StringBuilder();
            Matcher m = Pattern.compile("\\[[^\\]]+\\]").matcher(chains[c]);
            int end = 0;
            for (int j = 0; m.find() && m.start() == end; j++, end = m.end()) {
                if (m.group().equals(label) && j < inputs.length) {
                    silence.append(label).append("atrim=duration=").append(duration(inputs[j]) / 1000f).append(",asetpts=PTS-STARTPTS[m").append(j).append("];");
                    chain.append("[m").append(j).append(']');
                } else {
                    chain.append(m.group());
                }
            }
            chains[c] = chain + chains[c].substring(end);
        }
        return silence + String.join(";", chains);
    }

    public static int speedVideo(String in, String out, String videoCodec, String videoBitrate, String audioCodec, String audioBitrate, String sampleRate, String filterComplex) {
        List<String> a = input(in);
        Collections.addAll(a, "-filter_complex", filterComplex, "-map", "[v]", "-c:v", videoEncoder(videoCodec, out), "-b:v", videoBitrate, "-pix_fmt", "yuv420p");
        if (filterComplex.contains("[a]")) {
            Collections.addAll(a, "-map", "[a]", "-c:a", audioEncoder(audioCodec, out), "-b:a", audioBitrate, "-ar", sampleRate);
        } else {
            a.add("-an");
        }
        a.add(out);
        Matcher m = Pattern.compile("setpts=\\(1/([0-9.]+)\\)").matcher(filterComplex);
        float speed = m.find() ? Float.parseFloat(m.group(1)) : 1f;
        return ffmpeg(a, (long) (duration(in) / speed));
    }

    public static int addMp3Thumbnail(String audioIn, String tmpOut, String coverImage) {
        List<String> a = input(audioIn);
        a.addAll(input(coverImage));
        Collections.addAll(a, "-map", "0:a", "-map", "1:v", "-c:a", "copy", "-c:v", "mjpeg", "-disposition:v", "attached_pic",
                "-metadata:s:v", "comment=Cover (front)", "-id3v2_version", "3", tmpOut);
        return ffmpeg(a, 0);
    }

    public static int speedAudio(String in, String out, String start, String length, String audioCodec, String audioBitrate, String frequency, String filter) {
        List<String> a = input(in);
        // start and length are on the sped-up timeline: filter first, then trim
        add(a, "-af", filter);
        Collections.addAll(a, "-ss", start, "-t", length, "-vn", "-map", "0:a:0");
        audio(a, audioCodec, audioBitrate, frequency, null, out);
        return ffmpeg(a, seconds(length));
    }

    public static void setCancelFlag(int flag) {
        synchronized (VideoLib.class) {
            cancelFlag = flag;
            if (flag == 9527 && running != null) {
                running.destroyForcibly();
            }
        }
    }

    public static int cutAudio(String in, String out, String start, String length, Object bitrate, String frequency, String codec, Object channels, String filter, Object extraOptions, String title, String artist, String album, String genre, Object track, Object year) {
        List<String> a = input(in);
        add(a, "-af", filter);
        Collections.addAll(a, "-ss", start, "-t", length, "-vn", "-map", "0:a:0");
        if (extraOptions instanceof String && !TextUtils.isEmpty(((String) extraOptions).trim())) {
            a.addAll(Arrays.asList(((String) extraOptions).trim().split("\\s+")));
        }
        audio(a, codec, bitrate, frequency, channels, out);
        tags(a, title, artist, album, genre, track, year);
        return ffmpeg(a, seconds(length));
    }

    public static int cutVideo(String in, String out, String inputSeek, String startOffset, String length, String resolution, boolean videoCopy, boolean audioCopy, String videoBitrate, String volumeFilter, String audioCodec) {
        List<String> a = new ArrayList<>();
        if (videoCopy) {
            // a stream copy can only start at a key frame: seek the input to the start itself
            Collections.addAll(a, "-ss", String.valueOf(parseFloat(inputSeek) + parseFloat(startOffset)));
            a.addAll(input(in));
        } else {
            add(a, "-ss", inputSeek);
            a.addAll(input(in));
            Collections.addAll(a, "-ss", startOffset);
        }
        Collections.addAll(a, "-t", length, "-map", "0:v:0", "-map", "0:a:0?");
        if (videoCopy) {
            Collections.addAll(a, "-c:v", "copy");
        } else {
            Collections.addAll(a, "-c:v", videoEncoder("h264", out), "-pix_fmt", "yuv420p");
            add(a, "-b:v", videoBitrate);
            add(a, "-s", resolution);
        }
        if (audioCopy && TextUtils.isEmpty(volumeFilter)) {
            Collections.addAll(a, "-c:a", "copy");
        } else {
            Collections.addAll(a, "-c:a", audioEncoder(audioCodec, out));
            add(a, "-af", volumeFilter);
        }
        a.add(out);
        return ffmpeg(a, seconds(length));
    }

    public static int cutMiddleAudio(String in, String out, String start, String end, String total, Object bitrate, String frequency, String codec, Object channels, String volume, String speed, String fadeIn, String fadeOut, String title, String artist, String album, String genre, Object track, Object year) {
        String vol = volume == null ? "" : ",volume=" + volume;
        // keep [0,start] and [end,total], joined; then the fades on the joined track, then the speed
        StringBuilder f = new StringBuilder("[0:a]atrim=0:" + start + ",asetpts=PTS-STARTPTS" + vol + "[p1];");
        f.append("[0:a]atrim=start=").append(end).append(",asetpts=PTS-STARTPTS").append(vol).append("[p2];");
        f.append("[p1][p2]concat=n=2:v=0:a=1");
        for (String s : new String[]{fadeIn, fadeOut, atempo(speed)}) {
            if (!TextUtils.isEmpty(s)) {
                f.append(',').append(s);
            }
        }
        List<String> a = input(in);
        Collections.addAll(a, "-filter_complex", f.append("[a]").toString(), "-map", "[a]");
        audio(a, codec, bitrate, frequency, channels, out);
        tags(a, title, artist, album, genre, track, year);
        float kept = Float.parseFloat(start) + Float.parseFloat(total) - Float.parseFloat(end);
        return ffmpeg(a, (long) (kept * 1000 / (speed == null ? 1f : Float.parseFloat(speed))));
    }

    public static int formatAudio(String in, String out, String codec, Object bitrate, String frequency, String channels, String title, String artist, String album, String genre, Object track, Object year) {
        List<String> a = input(in);
        Collections.addAll(a, "-vn", "-map", "0:a:0");
        audio(a, codec, bitrate, frequency, channels, out);
        tags(a, title, artist, album, genre, track, year);
        return ffmpeg(a, duration(in));
    }

    public static int formatVideo(String in, String out, String preset, String videoCodec, String audioCodec, String format, String frequency) {
        List<String> a = input(in);
        Collections.addAll(a, "-map", "0:v:0", "-map", "0:a:0?", "-c:v", "copy".equals(videoCodec) ? "copy" : videoEncoder(videoCodec, out));
        if (!"copy".equals(videoCodec)) {
            Collections.addAll(a, "-pix_fmt", "yuv420p");
        }
        Collections.addAll(a, "-c:a", "copy".equals(audioCodec) ? "copy" : audioEncoder(audioCodec, out));
        add(a, "-ar", frequency);
        if (!TextUtils.isEmpty(preset)) {
            a.addAll(Arrays.asList(preset.trim().split("\\s+")));
        }
        a.add(out);
        return ffmpeg(a, duration(in));
    }

    /** n peak samples (unsigned bytes centred on 128) of the mono track, or null. */
    public static byte[] nativeGenerateWaveformData(String path, int n) {
        byte[] pcm = read("ffmpeg", "-v", "error", "-i", path, "-vn", "-ac", "1", "-ar", "8000", "-f", "u8", "-");
        if (pcm == null || pcm.length == 0 || n <= 0) {
            return null;
        }
        byte[] wave = new byte[n];
        for (int i = 0; i < n; i++) {
            int from = (int) ((long) pcm.length * i / n), to = Math.max(from + 1, (int) ((long) pcm.length * (i + 1) / n));
            int peak = 128;
            for (int j = from; j < to && j < pcm.length; j++) {
                if (Math.abs((pcm[j] & 0xFF) - 128) > Math.abs(peak - 128)) {
                    peak = pcm[j] & 0xFF;
                }
            }
            wave[i] = (byte) peak;
        }
        return wave;
    }

    public static String nativeErrorMessage(int code) {
        return code == 255 ? "cancelled" : "ffmpeg failed with exit code " + code;
    }

    public static String nativeGetAudioInfo(String path) {
        return probeInfo(path);
    }

    public static String nativeGetVideoInfo(String path) {
        return probeInfo(path);
    }

    public static int mergerToMp3(String[] inputs, String out, String filterComplex, String inputCount, String sampleRate, Object bitrate) {
        List<String> a = new ArrayList<>();
        for (String in : inputs) {
            a.addAll(input(in));
        }
        // the graph ends without a label: ffmpeg maps its output itself
        Collections.addAll(a, "-filter_complex", filterComplex);
        audio(a, extension(out), bitrate, sampleRate, null, out);
        return ffmpeg(a, -1);
    }

    /** One ffmpeg argument vector without "ffmpeg"; MediaConverter has told the queue its share. */
    public static int runMultiCommands(String[] args) {
        return ffmpeg(new ArrayList<>(Arrays.asList(args)), -1);
    }

    // ---- processes

    /** expectedMs: the output's length; 0 reports no progress, -1 leaves the length as set. */
    private static int ffmpeg(List<String> args, long expectedMs) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-nostdin", "-v", "error", "-nostats", "-progress", "pipe:1"));
        cmd.addAll(args);
        if (expectedMs > 0) {
            ConvertQueue.getInstance().setMultiTotalTime((int) expectedMs);
        }
        Process p;
        synchronized (VideoLib.class) {
            if (cancelFlag == 9527) {
                return 255;
            }
            try {
                p = running = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            } catch (Exception e) {
                Log.e(TAG, "cannot start ffmpeg", e);
                return -1;
            }
        }
        StringBuilder errors = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.startsWith("out_time_us=")) {
                    long us = parse(line.substring(12));
                    if (expectedMs != 0 && us > 0) {
                        ConvertQueue.getInstance().updateProgress((int) (us / 1000));
                    }
                } else if (line.indexOf('=') < 0 || line.contains(" ")) {
                    errors.append(line).append('\n');
                }
            }
            int code = p.waitFor();
            if (cancelFlag == 9527) {
                code = 255;
            }
            if (code != 0) {
                Log.w(TAG, "ffmpeg " + cmd + " -> " + code + "\n" + errors);
            }
            return code;
        } catch (Exception e) {
            p.destroyForcibly();
            return -1;
        } finally {
            synchronized (VideoLib.class) {
                running = null;
            }
        }
    }

    private static byte[] read(String... cmd) {
        try {
            Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            byte[] bytes = p.getInputStream().readAllBytes();
            return p.waitFor() == 0 ? bytes : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** ffprobe's flat output of the file as key=value lines, all keys lower case. */
    private static Map<String, String> probe(String path) {
        byte[] out = read("ffprobe", "-v", "error", "-show_format", "-show_streams", "-of", "flat", path);
        if (out == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (String line : new String(out).split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                String value = line.substring(eq + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
                }
                map.put(line.substring(0, eq).toLowerCase(Locale.US), value);
            }
        }
        return map;
    }

    private static long duration(String path) {
        Map<String, String> m = probe(path);
        return m == null ? 0 : (long) (parseFloat(m.get("format.duration")) * 1000);
    }

    /** The media-info string: coded keys, values without commas. */
    private static String probeInfo(String path) {
        Map<String, String> m = probe(path);
        if (m == null) {
            return null;
        }
        String audio = null, video = null, realVideo = null;
        for (int i = 0; m.containsKey("streams.stream." + i + ".index"); i++) {
            String s = "streams.stream." + i + ".";
            if (audio == null && "audio".equals(m.get(s + "codec_type"))) {
                audio = s;
            } else if ("video".equals(m.get(s + "codec_type"))) {
                video = video == null ? s : video;
                if (realVideo == null && !"1".equals(m.get(s + "disposition.attached_pic"))) {
                    realVideo = s;
                }
            }
        }
        String v = realVideo != null ? realVideo : video;
        long aBitrate = audio == null ? 0 : parse(m.get(audio + "bit_rate"));
        long rotation = 0;
        if (v != null) {
            rotation = m.containsKey(v + "tags.rotate") ? parse(m.get(v + "tags.rotate"))
                    : -(long) parseFloat(m.get(v + "side_data_list.side_data.0.rotation"));
        }
        StringBuilder sb = new StringBuilder();
        put(sb, "1UgQUfkN", (long) (parseFloat(m.get("format.duration")) * 1000));
        put(sb, "wszr2sAQ", audio == null ? "" : m.get(audio + "codec_name"));
        put(sb, "0SdJw2cS", audio != null && !"none".equals(m.get(audio + "codec_name")) ? "1" : "0");
        put(sb, "wOwYbNVc", aBitrate);
        put(sb, "wOw1nNcL", aBitrate <= 1000 && video == null ? parse(m.get("format.bit_rate")) : aBitrate);
        put(sb, "BPvnLrNG", audio == null ? "" : m.get(audio + "sample_rate"));
        put(sb, "taUcSkao", audio == null ? "" : m.get(audio + "channels"));
        put(sb, "JwX2n3bF", tag(m, "title"));
        put(sb, "aGR1Bsgw", tag(m, "artist"));
        put(sb, "n8jOmT4r", tag(m, "genre"));
        put(sb, "xyQ0hlM0", tag(m, "album"));
        put(sb, "nb0OmT4N", tag(m, "track"));
        put(sb, "bh4OmT5C", tag(m, "date") != null ? tag(m, "date") : tag(m, "year"));
        put(sb, "zz8lJi6I", realVideo != null ? "1" : "0");
        put(sb, "IuHg0EbB", v == null ? "0" : m.get(v + "width"));
        put(sb, "WX6V1ecJ", v == null ? "0" : m.get(v + "height"));
        put(sb, "1ecJWX6V", ((rotation % 360) + 360) % 360);
        put(sb, "DwOxyfPa", v == null ? "" : m.get(v + "codec_name"));
        put(sb, "Ey2fCh0r", v == null ? 0 : parse(m.get(v + "bit_rate")));
        put(sb, "b0pfCh4E", parse(m.get("format.bit_rate")));
        return sb.toString();
    }

    private static void put(StringBuilder sb, String key, Object value) {
        if (sb.length() > 0) {
            sb.append(',');
        }
        sb.append(key).append('=').append(value == null ? "" : value.toString().replace(',', ' '));
    }

    private static String tag(Map<String, String> m, String name) {
        String value = m.get("format.tags." + name);
        for (int i = 0; value == null && m.containsKey("streams.stream." + i + ".index"); i++) {
            value = m.get("streams.stream." + i + ".tags." + name);
        }
        return value;
    }

    // ---- arguments

    private static List<String> input(String in) {
        return new ArrayList<>(Arrays.asList("-i", in));
    }

    private static void add(List<String> a, String option, String value) {
        if (!TextUtils.isEmpty(value)) {
            Collections.addAll(a, option, value);
        }
    }

    /** Audio encoder, bitrate ("128k", 128000 or 128), rate and channels, then the output. */
    private static void audio(List<String> a, String codec, Object bitrate, String frequency, Object channels, String out) {
        String encoder = audioEncoder(codec, out);
        Collections.addAll(a, "-c:a", encoder);
        String b = bitrate == null ? "" : bitrate.toString().trim().toLowerCase(Locale.US);
        long n = parse(b.endsWith("k") ? b.substring(0, b.length() - 1) : b);
        if (!"copy".equals(encoder) && n > 0) {
            add(a, "-b:a", b.endsWith("k") || n < 1000 ? n + "k" : String.valueOf(n));
        }
        if (!"copy".equals(encoder) && parse(frequency) > 0) {
            add(a, "-ar", frequency);
        }
        if (!"copy".equals(encoder) && channels != null && parse(channels.toString()) > 0) {
            add(a, "-ac", channels.toString());
        }
        a.add(out);
    }

    private static void tags(List<String> a, String title, String artist, String album, String genre, Object track, Object year) {
        // the tags go before the output, which audio() has just added
        String out = a.remove(a.size() - 1);
        String[] names = {"title", "artist", "album", "genre", "track", "date"};
        Object[] values = {title, artist, album, genre, track, year};
        for (int i = 0; i < names.length; i++) {
            String value = values[i] == null ? "" : values[i].toString();
            if (!value.isEmpty() && !"0".equals(value) && !"-1".equals(value)) {
                Collections.addAll(a, "-metadata", names[i] + "=" + value);
            }
        }
        a.add(out);
    }

    private static String atempo(String speed) {
        if (speed == null) {
            return "";
        }
        float s = Float.parseFloat(speed);
        StringBuilder sb = new StringBuilder();
        for (; s < 0.5f; s /= 0.5f) {
            sb.append("atempo=0.5,");
        }
        return sb.append("atempo=").append(s).toString();
    }

    private static String audioEncoder(String codec, String out) {
        String c = codec == null ? "" : codec.toLowerCase(Locale.US);
        switch (c) {
            case "copy": return "copy";
            case "mp3": case "libmp3lame": return "libmp3lame";
            case "aac": case "m4a": case "m4r": return "aac";
            case "wav": case "pcm": return "pcm_s16le";
            case "ogg": case "vorbis": case "libvorbis": return "libvorbis";
            case "opus": case "libopus": return "libopus";
            case "wma": return "wmav2";
            default:
                if (hasEncoder(c)) {
                    return c;
                }
                String ext = extension(out);
                return "mp3".equals(ext) ? "libmp3lame" : "webm".equals(ext) || "ogg".equals(ext) ? "libvorbis" : "aac";
        }
    }

    private static String videoEncoder(String codec, String out) {
        String c = codec == null ? "" : codec.toLowerCase(Locale.US);
        String ext = extension(out);
        if ("webm".equals(ext) && !c.startsWith("vp")) {
            return "libvpx";
        }
        switch (c) {
            case "h264": case "avc": case "libx264": case "hevc": case "h265": return "libx264";
            case "vp8": return "libvpx";
            case "vp9": return "libvpx-vp9";
            case "theora": return "libtheora";
            case "wmv": return "wmv2";
            default: return hasEncoder(c) ? c : "flv".equals(ext) ? "flv" : "libx264";
        }
    }

    private static synchronized boolean hasEncoder(String name) {
        if (encoders == null) {
            encoders = new HashSet<>();
            byte[] list = read("ffmpeg", "-hide_banner", "-encoders");
            for (String line : list == null ? new String[0] : new String(list).split("\n")) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length > 1 && parts[0].length() == 6) {
                    encoders.add(parts[1]);
                }
            }
        }
        return !name.isEmpty() && encoders.contains(name);
    }

    private static long seconds(String s) {
        return (long) (parseFloat(s) * 1000);
    }

    private static long parse(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return (long) parseFloat(s);
        }
    }

    private static float parseFloat(String s) {
        try {
            return s == null ? 0 : Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String extension(String path) {
        int dot = path == null ? -1 : path.lastIndexOf('.');
        return dot < 0 || dot < path.lastIndexOf(File.separatorChar) ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
    }
}
