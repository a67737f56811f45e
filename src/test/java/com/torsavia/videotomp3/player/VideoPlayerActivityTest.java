/*
 * Drives VideoPlayerActivity under Robolectric with a clip generated in a temporary folder. One
 * test checks that playback moves the seek bar, pauses, and then resumes to the end. The other
 * opens each entry of the lb popup and checks the intent it starts. Both tests build the activity
 * through open, which waits for the player fragment in container t7 to attach. Asynchronous
 * playback is awaited with await, which advances the main looper in 100 ms steps until a condition
 * holds or 30 seconds of wall time pass.
 */
package com.torsavia.videotomp3.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.test.core.app.ApplicationProvider;

import com.torsavia.videotomp3.ConvertActivity;
import com.torsavia.videotomp3.CutterActivity;
import com.torsavia.videotomp3.MediaFormatActivity;
import com.torsavia.videotomp3.TestMedia;
import com.torsavia.videotomp3.bean.MultiSelectVideoInfo;
import com.torsavia.videotomp3.compress.VideoCompressActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import mp3videoconverter.videotomp3.videotomp3converter.R;
import unnamed.VideoPlayerFragment2;

/** The video player plays the file and hands it to the tools of its "more" menu. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    /**
     * Each test gets a fresh directory that is deleted afterwards, so generated clips never carry
     * over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void playsAndPausesTheVideo() {
        // A 4-second clip, so the seek bar maximum should be about 4000, within 100 of it.
        VideoPlayerActivity player = open(TestMedia.video(new File(tmp.getRoot(), "clip.mp4"), 4, 160, 120));
        VideoPlayerFragment2 fragment = (VideoPlayerFragment2) player.getSupportFragmentManager().findFragmentById(R.id.t7);
        // The fragment starts playback by itself, but asynchronously, so the test polls for it.
        await(fragment::isPlaying);
        SeekBar seekBar = fragment.getView().findViewById(R.id.t3);
        assertEquals(4000, seekBar.getMax(), 100);
        // Waiting for at least 1000 of progress shows that playback moves the bar and does not
        // just set its maximum.
        await(() -> seekBar.getProgress() >= 1000);

        // Clicking su stops playback, and the check runs at once, with no waiting.
        fragment.getView().findViewById(R.id.su).performClick();
        assertFalse(fragment.isPlaying());
        // Clicking ls resumes playback, and the clip then plays until progress equals the maximum.
        fragment.getView().findViewById(R.id.ls).performClick();
        await(() -> seekBar.getProgress() == seekBar.getMax());
    }

    @Test
    public void moreMenuOpensEachToolWithTheFile() {
        File video = TestMedia.video(new File(tmp.getRoot(), "clip.mp4"), 2, 160, 120);
        VideoPlayerActivity player = open(video);
        // items and tools are parallel arrays: popup entry items[i] must start the activity
        // tools[i].
        int[] items = {R.id.a1r, R.id.a1z, R.id.a1m, R.id.a1h};
        Class<?>[] tools = {CutterActivity.class, ConvertActivity.class, MediaFormatActivity.class, VideoCompressActivity.class};
        // the player opens full screen: a tap on the video shows the bar with the menu
        player.findViewById(R.id.t7).performClick();
        // The 100 ms of looper time lets the bar appear before lb is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < items.length; i++) {
            player.findViewById(R.id.lb).performClick();
            // The popup is fetched again on each pass because every click on lb shows it anew.
            PopupWindow menu = shadowOf(app).getLatestPopupWindow();
            menu.getContentView().findViewById(items[i]).performClick();
            // Choosing an entry must dismiss the popup.
            assertFalse(menu.isShowing());

            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent started by its own click.
            Intent started = shadowOf(player).getNextStartedActivity();
            assertEquals(tools[i].getName(), started.getComponent().getClassName());
            assertTrue(started.getBooleanExtra("1gjNLro", false));
            // MediaFormatActivity takes the file as a list of MultiSelectVideoInfo plus an int
            // extra of 5; the other tools take a Uri and a media-info string.
            if (tools[i] == MediaFormatActivity.class) {
                assertEquals(5, started.getIntExtra("Ma42x34F", 0));
                ArrayList<MultiSelectVideoInfo> files = started.getParcelableArrayListExtra("WQEMbJwu");
                assertEquals(video.getPath(), files.get(0).getFilePath());
                assertTrue(files.get(0).getMimeType().contains("1UgQUfkN"));
            } else {
                assertEquals(Uri.fromFile(video), started.getParcelableExtra("pWkNRbys"));
                assertTrue(started.getStringExtra("2dbpsxys").contains("1UgQUfkN"));
            }
        }
    }

    private VideoPlayerActivity open(File video) {
        // The file path travels in extra ex4g0pVM, and setup runs the activity through create,
        // start and resume.
        Intent intent = new Intent(app, VideoPlayerActivity.class).putExtra("ex4g0pVM", video.getPath());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // The fragment attaches after setup returns, so callers can look it up only once this wait
        // ends.
        await(() -> player.getSupportFragmentManager().findFragmentById(R.id.t7) != null);
        return player;
    }

    private static void await(BooleanSupplier condition) {
        // The deadline uses wall-clock time because the condition may depend on work outside the
        // main looper.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each round runs main-looper tasks due within 100 ms of virtual time, and the 20 ms
            // sleep gives work on other threads real time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked, so the test fails instead of looping on.
                throw new IllegalStateException(e);
            }
        }
    }
}
