/*
 * Runs the speed screens from start to finish, each launched with the extras the picker would
 * pass. VideoSpeedActivity is run once with sound and once muted, and MultiAudioSpeedActivity on
 * two tones. The start button queues the work and opens the next screen. run then hands the queued
 * tasks to ConvertService and waits until the queue is idle and every output has content. Last,
 * each output's duration, codec and volume are probed. The progress set on seek bar xw chooses the
 * speed: the asserted durations show that 5 halves the length and 0 doubles it.
 */
package com.torsavia.videotomp3.speed;

import static com.torsavia.videotomp3.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.torsavia.videotomp3.FinishActivity;
import com.torsavia.videotomp3.MainActivity;
import com.torsavia.videotomp3.TestMedia;
import com.torsavia.videotomp3.bean.BaseMediaBean;
import com.torsavia.videotomp3.bean.SpeedBean;
import com.torsavia.videotomp3.service.ConvertQueue;
import com.torsavia.videotomp3.service.ConvertService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mp3videoconverter.videotomp3.videotomp3converter.R;
import unnamed.MediaConverter;

/** Speed: a video at 2x with and without sound, two tones at 0.5x. */
@RunWith(RobolectricTestRunner.class)
public class SpeedActivitiesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void videoAtDoubleSpeedHalvesAndMuteSilences() {
        File video = TestMedia.video(new File(tmp.getRoot(), "clip.mp4"), 4, 320, 240);
        // The same clip is converted twice, once for each mute setting, with a new activity each
        // time.
        for (boolean mute : new boolean[]{false, true}) {
            // as the picker opens its target class
            Intent intent = new Intent(app, VideoSpeedActivity.class).putExtra("pWkNRbys", Uri.fromFile(video))
                    .putExtra("2dbpsxys", MediaConverter.queryMediaInfo(video.getPath(), false));
            VideoSpeedActivity page = Robolectric.buildActivity(VideoSpeedActivity.class, intent).setup().get();
            // The player fragment attaches asynchronously, so the test waits for it.
            waitFor(() -> page.getSupportFragmentManager().findFragmentById(R.id.t7) != null);
            // the cut panel opens and its buttons leave it again
            page.findViewById(R.id.o8).performClick();
            assertEquals(View.VISIBLE, page.findViewById(R.id.o9).getVisibility());
            page.findViewById(R.id.ky).performClick();
            assertEquals(View.GONE, page.findViewById(R.id.o9).getVisibility());
            assertEquals(View.VISIBLE, page.findViewById(R.id.o8).getVisibility());

            ((SeekBar) page.findViewById(R.id.xw)).setProgress(5);
            ((CompoundButton) page.findViewById(R.id.yr)).setChecked(mute);
            page.findViewById(R.id.vn).performClick();
            // Starting the conversion opens FinishActivity, and the output is checked only after
            // run finishes the queued task.
            assertEquals(FinishActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
            File out = new File(run().get(0).getOutputPath());
            assertEquals(2.0, TestMedia.duration(out), 0.3);
            // The muted output still has an AAC audio stream.
            assertEquals("aac", TestMedia.codec(out, "a"));
            // The < is evaluated before ==, so the assertion holds only when mute equals whether
            // the peak volume is below -90: a muted output must be near silent and one with sound
            // must not be.
            assertTrue(mute == TestMedia.maxVolume(out) < -90);
        }
    }

    @Test
    public void tonesAtHalfSpeedDoubleTheirLength() {
        ArrayList<SpeedBean> beans = new ArrayList<>();
        // Two tones, of 2 and 3 seconds.
        for (int seconds = 2; seconds <= 3; seconds++) {
            // built as the picker builds them
            File tone = TestMedia.tone(new File(tmp.getRoot(), seconds + "s.mp3"), seconds);
            SpeedBean bean = new SpeedBean();
            bean.setInputPath(tone.getPath());
            bean.setTitle(tone.getName());
            Map<String, String> map = MediaConverter.parseInfoMap(MediaConverter.queryMediaInfo(tone.getPath(), true));
            bean.setAudioCodec(map.get("wszr2sAQ"));
            // The duration comes from the parsed info, and the end time is set to it so each tone
            // is converted in full.
            bean.setDuration(Long.parseLong(map.get("1UgQUfkN")));
            bean.setEndTime((int) bean.getDuration());
            bean.setAudioBitrate(128000);
            bean.setSampleRate(44100);
            beans.add(bean);
        }
        Intent intent = new Intent(app, MultiAudioSpeedActivity.class).putParcelableArrayListExtra("WQEMbJwu", beans);
        MultiAudioSpeedActivity page = Robolectric.buildActivity(MultiAudioSpeedActivity.class, intent).setup().get();
        // Idling lets the RecyclerView bind its rows before the first title is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = page.findViewById(R.id.u_);
        // Rows are numbered from 1, followed by the file name.
        assertEquals("1. 2s.mp3", ((TextView) rows.getChildAt(0).findViewById(R.id.rm)).getText().toString());
        ((SeekBar) page.findViewById(R.id.xw)).setProgress(0);
        page.findViewById(R.id.dw).performClick();

        // The multi-file screen goes on to MainActivity, not FinishActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        List<BaseMediaBean> done = run();
        assertEquals(2, done.size());
        for (int i = 0; i < 2; i++) {
            // Beans come back in queue order, so the 2-second tone should give 4.0 seconds and the
            // 3-second tone 6.0, each within 0.3.
            assertEquals(2.0 * (i + 2), TestMedia.duration(new File(done.get(i).getOutputPath())), 0.3);
        }
    }

    /** Runs ConvertService on the queued tasks as the system delivers them. */
    private List<BaseMediaBean> run() {
        List<BaseMediaBean> beans = TestMedia.runQueuedTasks(app);
        // The wait ends only when the queue is idle and every output file has content, so the
        // probes read finished files.
        waitFor(() -> ConvertQueue.getInstance().isIdle()
                && beans.stream().allMatch(bean -> new File(bean.getOutputPath()).length() > 0));
        return beans;
    }
}
