package com.torsavia.videotomp3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.torsavia.videotomp3.bean.BaseMediaBean;
import com.torsavia.videotomp3.service.ConvertService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Media made with ffmpeg for the tests, the conversions the app queued run as the system runs
 * ConvertService, and ffprobe readings of what the app wrote.
 */
public final class TestMedia {

    private TestMedia() {
    }

    /** A sine tone of the given length; the container follows the file's extension. */
    public static File tone(File file, double seconds) {
        return ffmpeg(file, "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100:duration=" + seconds);
    }

    /** Test bars with a tone, of the given length and size; the container follows the extension. */
    public static File video(File file, double seconds, int width, int height) {
        return ffmpeg(file, "-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=25:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100:duration=" + seconds,
                "-pix_fmt", "yuv420p", "-shortest");
    }

    /** Test bars without sound. */
    public static File silentVideo(File file, double seconds, int width, int height) {
        return ffmpeg(file, "-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=25:duration=" + seconds, "-pix_fmt", "yuv420p");
    }

    /** The loudest sample of the file's audio in dB; digital silence reads -91. */
    public static double maxVolume(File file) {
        Matcher m = Pattern.compile("max_volume: (\\S+) dB")
                .matcher(run(Arrays.asList("ffmpeg", "-i", file.getAbsolutePath(), "-af", "volumedetect", "-f", "null", "-")));
        return m.find() ? Double.parseDouble(m.group(1)) : Double.NaN;
    }

    private static File ffmpeg(File file, String... input) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        cmd.addAll(Arrays.asList(input));
        cmd.add(file.getAbsolutePath());
        run(cmd);
        return file;
    }

    /** The duration of the file in seconds. */
    public static double duration(File file) {
        return Double.parseDouble(probe(file, "format=duration"));
    }

    /** One ffprobe entry, e.g. "format=format_name", "stream=codec_name" with a stream selector. */
    public static String probe(File file, String entry, String... selector) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error"));
        cmd.addAll(Arrays.asList(selector));
        cmd.addAll(Arrays.asList("-show_entries", entry, "-of", "default=nw=1:nk=1", file.getAbsolutePath()));
        return run(cmd).trim();
    }

    /** The codec of the first audio ("a") or video ("v") stream, or "" when there is none. */
    public static String codec(File file, String streamType) {
        return probe(file, "stream=codec_name", "-select_streams", streamType + ":0");
    }

    /** Runs ConvertService on each task the queue started, as the system delivers them; their beans. */
    public static List<BaseMediaBean> runQueuedTasks(Application app) {
        List<BaseMediaBean> beans = new ArrayList<>();
        ServiceController<ConvertService> service = null;
        for (Intent task; (task = shadowOf(app).getNextStartedService()) != null; ) {
            beans.add(task.getParcelableExtra("TKCgfRez"));
            service = service == null ? Robolectric.buildService(ConvertService.class, task).create() : service.withIntent(task);
            service.startCommand(0, beans.size());
        }
        return beans;
    }

    /** Runs the main looper until the condition holds; conversions and loads run on other threads. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static String run(List<String> cmd) {
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                throw new IllegalStateException(cmd + " failed: " + out);
            }
            return out;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
