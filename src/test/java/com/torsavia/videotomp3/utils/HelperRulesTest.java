/*
 * Each test calls the app's static helpers and compares their results with fixed expected values.
 * Robolectric supplies the external storage directory and the application's default
 * SharedPreferences, so the path and settings checks run against a real sandboxed folder and
 * store. The second test creates a file in that folder, and later calls must name around it.
 */
package com.torsavia.videotomp3.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

import unnamed.MediaUtils2;
import unnamed.OutputPathUtils;
import unnamed.PrefUtils;
import unnamed.TimeFormatUtil;

/** The rules the jobs' files and texts rest on: names, output paths, sizes and times, settings. */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    @Test
    public void fileNamesAndExtensions() {
        // The extension is taken after the last dot and lower-cased, so "MP3" gives "mp3"; the
        // base name drops only that last part and keeps the inner dot.
        assertEquals("mp3", FileUtils.getExtension("/sdcard/Music/My.Song.MP3"));
        assertEquals("My.Song", FileUtils.getBaseName("/sdcard/Music/My.Song.MP3"));
        assertEquals("My.Song.MP3", FileUtils.getFileName("/sdcard/Music/My.Song.MP3"));
        // A name without a dot yields an empty extension, not null.
        assertEquals("", FileUtils.getExtension("/sdcard/Music/README"));
        // Each ':' and '?' becomes '_' and the ".mp4" extension is dropped as well.
        assertEquals("a_b_c", FileUtils.toSafeName("a:b?c.mp4"));
    }

    @Test
    public void outputsGoToTheirTypesFolderUnderANewName() throws Exception {
        // Type 1 maps to Music/VideoToMP3/VideoToAudio; with nothing there yet, the plain name
        // comes back.
        String first = MediaPaths.createUniquePath((byte) 1, "song", "mp3", Collections.emptySet());
        File music = new File(Environment.getExternalStorageDirectory(), "Music/VideoToMP3/VideoToAudio");
        assertEquals(new File(music, "song.mp3").getPath(), first);
        // A true result shows "song.mp3" did not exist before; it now blocks that name. With
        // "song(1).mp3" also queued, the next call must skip to "(2)", and ".mp3" with a leading
        // dot is accepted as well.
        assertTrue(new File(first).createNewFile());
        // past the files on disk and the paths of queued tasks
        assertEquals(new File(music, "song(2).mp3").getPath(),
                MediaPaths.createUniquePath((byte) 1, "song", ".mp3", Collections.singleton(new File(music, "song(1).mp3").getPath())));
        // The picker's video samples sit in the video cutter's folder, under Movies.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Movies/VideoToMP3/VideoCutter").getPath(),
                OutputPathUtils.getVideoDir());
        // Unlike getVideoDir, the label is a path relative to the storage root.
        assertEquals("Movies/VideoToMP3/VideoMerger", OutputPathUtils.getFormatLabel(8));
    }

    @Test
    public void sizesAndTimesAsText() {
        // Below 1024 the size stays in bytes with no decimals; 1536 = 1.5 × 1024 gives "1.50 KB",
        // always with two decimals.
        assertEquals("512 B", MediaUtils2.formatSize(512));
        assertEquals("1.50 KB", MediaUtils2.formatSize(1536));
        assertEquals("5.00 MB", MediaUtils2.formatSize(5L << 20));
        // 12582912 = 12 × 1048576, so bitrates also count in binary units and show no decimals.
        assertEquals("12M", MediaUtils2.formatBitrate(12582912));
        // Text that is not a number gives back the default.
        assertEquals(7, MediaUtils2.parseInt("n/a", 7));
        // 65432 ms is 65.432 s: "01:05" drops the fraction, and the flag adds one tenth digit,
        // ".4".
        assertEquals("01:05", TimeFormatUtil.formatTime(65432, false));
        assertEquals("01:05.4", TimeFormatUtil.formatTime(65432, true));
        // 3725000 ms = 1 h 2 min 5 s; the hours are not zero-padded.
        assertEquals("1:02:05", TimeFormatUtil.formatDuration(3725000));
        // Parsing the tenths text loses the 32 ms, giving 65400 rather than 65432.
        assertEquals(65400, TimeFormatUtil.parseTime("01:05.4"));
        // 2:00 is 120000 ms, past the 60000 ms limit, so it is invalid; "1:xx" fails because it is
        // not numeric.
        assertFalse(TimeFormatUtil.isValidTime("2:00", 60000));
        assertFalse(TimeFormatUtil.isValidTime("1:xx", 60000));
    }

    @Test
    public void settingsShareTheDefaultStoreAndKeepTheirDefaults() {
        // A key never written returns the given default.
        assertFalse(PrefUtils.getBoolean("kmgJSgyY", false));
        assertTrue(SharedPrefs.getBoolean("qaU9l5Yt", true));
        // MainActivity turns the first-run flag off through PrefUtils; SplashActivity reads it.
        PrefUtils.putBoolean("qaU9l5Yt", false);
        // A write through PrefUtils is seen by SharedPrefs, so both use the same store.
        assertFalse(SharedPrefs.getBoolean("qaU9l5Yt", true));
        // ConvertService counts new outputs straight in the default preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("S74X0PrD", 2).apply();
        // A value written straight into the default preferences is read back by PrefUtils.
        assertEquals(2, PrefUtils.getInt("S74X0PrD", 0));
    }
}
