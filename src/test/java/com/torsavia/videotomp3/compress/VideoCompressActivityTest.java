/*
 * Compresses one 640x480, 3 s clip three times through VideoCompressActivity and checks each
 * output with ffprobe. The oo size is expected to give 480x360 at a lower video bitrate than the
 * source, skipping the size dialog is expected to give that same bitrate, and o7 with the wl seek
 * bar at 40 is expected to give 320x240. compress() opens the page with the extras the player
 * passes, sets the dialog when asked, presses a1h, takes the bean from the FinishActivity intent
 * and runs the queued ConvertService until the output has data.
 */
package com.torsavia.videotomp3.compress;

import static com.torsavia.videotomp3.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.SeekBar;

import androidx.test.core.app.ApplicationProvider;

import com.torsavia.videotomp3.FinishActivity;
import com.torsavia.videotomp3.TestMedia;
import com.torsavia.videotomp3.bean.BaseMediaBean;
import com.torsavia.videotomp3.service.ConvertQueue;
import com.torsavia.videotomp3.service.ConvertService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import mp3videoconverter.videotomp3.videotomp3converter.R;
import unnamed.MediaConverter;

/** Compress from the player's menu: the medium preset, the page's default, then custom at 50 %. */
@RunWith(RobolectricTestRunner.class)
public class VideoCompressActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void mediumPresetAndCustomHalfGiveTheirSizes() {
        File video = TestMedia.video(new File(tmp.getRoot(), "clip.mp4"), 3, 640, 480);
        // The source's video bitrate, the baseline the preset must go below.
        long sourceRate = Long.parseLong(TestMedia.probe(video, "stream=bit_rate", "-select_streams", "v:0"));

        File medium = compress(video, R.id.oo, -1);
        // With nw=1:nk=1 ffprobe prints one bare value per line, width then height; 480x360 is
        // three quarters of 640x480.
        assertEquals("480\n360", TestMedia.probe(medium, "stream=width,height", "-select_streams", "v:0"));
        long mediumRate = Long.parseLong(TestMedia.probe(medium, "stream=bit_rate", "-select_streams", "v:0"));
        assertTrue(mediumRate < sourceRate);
        // the page starts on the medium preset, so compressing without the dialog gives the same
        File untouched = compress(video, 0, -1);
        // Allows 5 % of the medium rate, since two encodes of the same input can differ slightly.
        assertEquals(mediumRate, Long.parseLong(TestMedia.probe(untouched, "stream=bit_rate", "-select_streams", "v:0")), mediumRate * 0.05);

        // Progress 40 on wl is expected to give half of 640x480.
        File half = compress(video, R.id.o7, 40);
        assertEquals("320\n240", TestMedia.probe(half, "stream=width,height", "-select_streams", "v:0"));
    }

    /** Opens the page as the player's menu does, picks a size in the dialog (row 0: none) and compresses. */
    private File compress(File video, int row, int customProgress) {
        // The same Uri, info string and "1gjNLro" flag the player's menu passes; keys as they
        // stand.
        Intent intent = new Intent(app, VideoCompressActivity.class).putExtra("pWkNRbys", Uri.fromFile(video))
                .putExtra("2dbpsxys", MediaConverter.queryMediaInfo(video.getPath(), false)).putExtra("1gjNLro", true);
        VideoCompressActivity page = Robolectric.buildActivity(VideoCompressActivity.class, intent).setup().get();
        // Row 0 skips the dialog, leaving the page's default size.
        if (row != 0) {
            page.findViewById(R.id.o3).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(row).performClick();
            // A negative progress leaves the seek bar untouched.
            if (customProgress >= 0) {
                ((SeekBar) dialog.findViewById(R.id.wl)).setProgress(customProgress);
            }
            dialog.findViewById(R.id.a2t).performClick();
        }
        page.findViewById(R.id.a1h).performClick();

        Intent result = shadowOf(page).getNextStartedActivity();
        assertEquals(FinishActivity.class.getName(), result.getComponent().getClassName());
        // The bean already holds the output path before the file exists.
        BaseMediaBean bean = result.getParcelableExtra("NRbpWkys");
        // Each call consumes exactly the start it caused, so the next compress() call reads its
        // own start and not a stale one.
        Robolectric.buildService(ConvertService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        File out = new File(bean.getOutputPath());
        // Polls until the queue is idle and the output has bytes; TestMedia's waitFor fails after
        // 30 s.
        waitFor(() -> ConvertQueue.getInstance().isIdle() && out.length() > 0);
        return out;
    }
}
