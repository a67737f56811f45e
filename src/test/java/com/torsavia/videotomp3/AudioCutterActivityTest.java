/*
 * Robolectric tests drive AudioCutterActivity through its step buttons, mode buttons, menu and
 * dialogs, then check the cut files on disk. Robolectric only records the service start, so each
 * save is followed by building ConvertService from that intent by hand. The test then waits, using
 * the shared await from CutterActivityTest, until ConvertQueue is idle and the output has bytes.
 * The helpers open, intent, tap and idle give every test the same way of opening the screen and
 * moving the range.
 */
package com.torsavia.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.test.core.app.ApplicationProvider;

import com.torsavia.videotomp3.bean.AudioCutterBean;
import com.torsavia.videotomp3.edit.CutSaveActivity;
import com.torsavia.videotomp3.edit.widget.AudioCutSeekBar;
import com.torsavia.videotomp3.service.ConvertQueue;
import com.torsavia.videotomp3.service.ConvertService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import mp3videoconverter.videotomp3.videotomp3converter.R;
import unnamed.MediaConverter;

/** The audio cutter: range by the ±0.1 s buttons, keep or remove it, save, fades, the wave, merge items. */
@RunWith(RobolectricTestRunner.class)
public class AudioCutterActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void keepsOrRemovesTwoToFiveSeconds() {
        // The same 10 s tone is reused for both modes, but each pass opens a fresh cutter so the
        // range starts again from the full length.
        File tone = TestMedia.tone(new File(tmp.getRoot(), "tone.mp3"), 10);
        for (boolean keep : new boolean[]{true, false}) {
            AudioCutterActivity cutter = open(tone);
            // 20 steps of +0.1 s move the start to 2.0 s, and 50 steps of -0.1 s move the end to
            // 10 - 5 = 5.0 s.
            tap(cutter.findViewById(R.id.audio_cut_start_plus), 20);
            tap(cutter.findViewById(R.id.audio_cut_end_minus), 50);
            cutter.findViewById(keep ? R.id.audio_cut_mode_keep : R.id.audio_cut_mode_remove).performClick();
            shadowOf(cutter).clickMenuItem(R.id.audio_cut_save);
            // Advances the main looper 300 ms before reading the dialog, so the dialog opened by
            // the save item is the latest one.
            idle(300);
            Dialog save = ShadowDialog.getLatestDialog();
            ((EditText) save.findViewById(R.id.i7)).setText(keep ? "kept" : "removed");
            save.findViewById(R.id.dk).performClick();

            assertEquals(FinishActivity.class.getName(), shadowOf(cutter).getNextStartedActivity().getComponent().getClassName());
            // The service is not started by Robolectric on its own, so the recorded intent is run
            // by hand.
            Robolectric.buildService(ConvertService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            File out = new File(cutter.mediaBean.getOutputPath());
            CutterActivityTest.await(() -> ConvertQueue.getInstance().isIdle() && out.length() > 0);
            assertEquals(keep ? "kept.mp3" : "removed.mp3", out.getName());
            // Keeping 2-5 s leaves 3 s, and removing it leaves 10 - 3 = 7 s, each within 0.3 s.
            assertEquals(keep ? 3.0 : 7.0, TestMedia.duration(out), 0.3);
        }
    }

    @Test
    public void cutSaveScreenNeedsANameAndQueuesTheKeptRange() {
        // 8 s tone: 10 steps put the start at 1.0 s and 40 steps put the end at 8 - 4 = 4.0 s, so
        // 3 s are kept.
        AudioCutterActivity cutter = open(TestMedia.tone(new File(tmp.getRoot(), "tone.mp3"), 8));
        tap(cutter.findViewById(R.id.audio_cut_start_plus), 10);
        tap(cutter.findViewById(R.id.audio_cut_end_minus), 40);
        CutSaveActivity.launch(cutter, cutter.mediaBean);
        // The save screen is built from the intent that launch recorded for a result, not started
        // directly.
        CutSaveActivity save = Robolectric.buildActivity(CutSaveActivity.class,
                shadowOf(cutter).getNextStartedActivityForResult().intent).setup().get();
        EditText name = save.findViewById(R.id.i7);
        name.setText("");
        save.findViewById(R.id.dk).performClick();
        // With an empty name, the click leaves the save screen open.
        assertFalse(save.isFinishing());

        name.setText("cs_kept");
        save.findViewById(R.id.dk).performClick();
        assertEquals(FinishActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
        // The first queued task is run and its output path is read.
        File out = new File(TestMedia.runQueuedTasks(app).get(0).getOutputPath());
        CutterActivityTest.await(() -> ConvertQueue.getInstance().isIdle() && out.length() > 0);
        assertEquals("cs_kept.mp3", out.getName());
        assertEquals(3.0, TestMedia.duration(out), 0.3);
    }

    @Test
    public void aFadeLongerThanTheKeptPartIsRefused() {
        AudioCutterActivity cutter = open(TestMedia.tone(new File(tmp.getRoot(), "tone.mp3"), 10));
        // With 70 steps the end is at 3.0 s, and with the start still at 0 the kept part is 3 s
        // long.
        tap(cutter.findViewById(R.id.audio_cut_end_minus), 70);
        // The first pass asks for 2 s of fade on each side and the second for 1 s, so only the
        // second may be taken.
        for (int tenths : new int[]{20, 10}) {
            cutter.findViewById(R.id.audio_cut_fade).performClick();
            Dialog fade = ShadowDialog.getLatestDialog();
            ((SeekBar) fade.findViewById(R.id.hm)).setProgress(tenths);
            ((SeekBar) fade.findViewById(R.id.hq)).setProgress(tenths);
            fade.findViewById(R.id.kd).performClick();
        }
        // 2 s + 2 s don't fit into the 3 s kept, 1 s + 1 s do
        assertEquals(app.getString(R.string.dw), ShadowToast.getTextOfLatestToast());
        // Exactly one toast shows, which means only the first attempt was refused.
        assertEquals(1, ShadowToast.shownToastCount());
        // The accepted second pass is stored in milliseconds on the bean.
        assertEquals(1000, cutter.mediaBean.getFadeIn());
        assertEquals(1000, cutter.mediaBean.getFadeOut());
    }

    @Test
    public void waveformBarDrawsTheWaveOnceItIsMade() {
        AudioCutterActivity cutter = open(TestMedia.tone(new File(tmp.getRoot(), "tone.mp3"), 3));
        AudioCutSeekBar wave = cutter.findViewById(R.id.audio_cut_wave);
        // The canvas matches the bar's laid-out size, so each draw is a full one.
        Canvas canvas = new Canvas(Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888));
        // Draws again on every poll until the private waveSamples field is filled. The wave is
        // made off the main thread, and await gives it up to 30 s.
        CutterActivityTest.await(() -> {
            wave.draw(canvas);
            return ReflectionHelpers.getField(wave, "waveSamples") != null;
        });
    }

    @Test
    public void aMergeItemComesBackWithItsNewRange() {
        File tone = TestMedia.tone(new File(tmp.getRoot(), "tone.mp3"), 10);
        AudioCutterBean item = new AudioCutterBean();
        item.setInputPath(tone.getPath());
        item.setDuration(10000);
        item.setStartTime(1000);
        item.setEndTime(4000);
        AudioCutterActivity cutter = Robolectric.buildActivity(AudioCutterActivity.class, intent(tone)
                .putExtra("db3turim", true).putExtra("uueGdb3t", item)).setup().get();
        // 5 steps of +0.1 s give a start of 1000 + 500 = 1500 ms, and the end stays at 4000.
        tap(cutter.findViewById(R.id.audio_cut_start_plus), 5);
        shadowOf(cutter).clickMenuItem(R.id.audio_cut_save);

        // In this mode the save item shows no dialog: it finishes at once and returns the item
        // under ubi5db3N with RESULT_OK.
        assertTrue(cutter.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cutter).getResultCode());
        AudioCutterBean back = shadowOf(cutter).getResultIntent().getParcelableExtra("ubi5db3N");
        assertEquals(1500, back.getStartTime());
        assertEquals(4000, back.getEndTime());
    }

    /** Opens the cutter on the file as the picker does. */
    private AudioCutterActivity open(File audio) {
        // setup() runs the activity through create, start and resume, as when the picker opens it.
        return Robolectric.buildActivity(AudioCutterActivity.class, intent(audio)).setup().get();
    }

    private Intent intent(File audio) {
        // The file Uri goes under pWkNRbys and the media info, queried with true, under 2dbpsxys.
        return new Intent(app, AudioCutterActivity.class).putExtra("pWkNRbys", Uri.fromFile(audio))
                .putExtra("2dbpsxys", MediaConverter.queryMediaInfo(audio.getPath(), true));
    }

    private static void tap(View button, int times) {
        for (int i = 0; i < times; i++) {
            // Each pass sends one down/up pair at (0, 0), which counts as a single step of the
            // button.
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs the tasks that fall due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
