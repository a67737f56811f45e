/*
 * Robolectric tests for CutterActivity. Each test opens the screen with only a file Uri and waits
 * for the editor fragment before touching any view. The helpers fineTune and saveDialog work
 * through the time dialogs and the save dialog. The static await here also serves
 * AudioCutterActivityTest: it moves the main looper and real time forward together until a
 * condition holds.
 */
package com.torsavia.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.textfield.TextInputLayout;
import com.torsavia.videotomp3.edit.widget.VideoTimeSeekBar;
import com.torsavia.videotomp3.service.ConvertQueue;
import com.torsavia.videotomp3.service.ConvertService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import mp3videoconverter.videotomp3.videotomp3converter.R;

/** The video cutter: range by fine-tune, save dialog, queued cut, thumbnail strip. */
@RunWith(RobolectricTestRunner.class)
public class CutterActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void cutsOneToFourSecondsByCopyAndByReencoding() {
        File video = TestMedia.video(new File(tmp.getRoot(), "clip.mp4"), 6, 320, 240);
        // Each mode gets a fresh cutter on the same 6 s clip. The vp option is the copy pass and
        // vz the re-encode.
        for (boolean copy : new boolean[]{true, false}) {
            CutterActivity cutter = open(video);
            // Times are typed as "mm:ss.t", which gives a start of 1.0 s and an end of 4.0 s, so
            // both modes should give 3 s.
            fineTune(cutter, R.id.yd, "00:01.0");
            fineTune(cutter, R.id.h_, "00:04.0");
            Dialog save = saveDialog(cutter);
            save.findViewById(copy ? R.id.vp : R.id.vz).performClick();
            ((EditText) save.findViewById(R.id.i7)).setText(copy ? "fast" : "exact");
            save.findViewById(R.id.dk).performClick();

            assertEquals(FinishActivity.class.getName(), shadowOf(cutter).getNextStartedActivity().getComponent().getClassName());
            Intent task = shadowOf(app).getNextStartedService();
            // The save has to start ConvertService itself; the test checks this before running it
            // by hand.
            assertEquals(ConvertService.class.getName(), task.getComponent().getClassName());
            Robolectric.buildService(ConvertService.class, task).create().startCommand(0, 1);
            File out = new File(cutter.mediaBean.getOutputPath());
            await(() -> ConvertQueue.getInstance().isIdle() && out.length() > 0);
            assertEquals(copy ? "fast.mp4" : "exact.mp4", out.getName());
            assertEquals(3.0, TestMedia.duration(out), 0.3);
        }
    }

    @Test
    public void emptyNameIsRefused() {
        CutterActivity cutter = open(TestMedia.video(new File(tmp.getRoot(), "clip.mp4"), 2, 160, 120));
        Dialog save = saveDialog(cutter);
        ((EditText) save.findViewById(R.id.i7)).setText("");
        save.findViewById(R.id.dk).performClick();

        // After the refused save the dialog is still showing and its a03 input layout carries an
        // error.
        assertTrue(save.isShowing());
        assertNotNull(((TextInputLayout) save.findViewById(R.id.a03)).getError());
        // No task is queued: the service intent is null.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void thumbnailStripGetsFrames() {
        CutterActivity cutter = open(TestMedia.video(new File(tmp.getRoot(), "clip.mp4"), 6, 320, 240));
        VideoTimeSeekBar strip = cutter.findViewById(R.id.a0l);
        // the first draw starts the grab, each frame then comes back on the main thread
        strip.draw(new android.graphics.Canvas(Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888)));
        await(() -> {
            Bitmap[] frames = ReflectionHelpers.getField(strip, "frames");
            // Done only when the frames array exists and every slot has a bitmap.
            return frames != null && Arrays.stream(frames).allMatch(Objects::nonNull);
        });
        Bitmap first = ReflectionHelpers.<Bitmap[]>getField(strip, "frames")[0];
        // Each frame is scaled to the strip's height minus its bottomPadding.
        assertEquals(strip.getHeight() - ReflectionHelpers.<Integer>getField(strip, "bottomPadding"), first.getHeight());
    }

    /** Opens the cutter on the file as the picker does and waits until its editor is built. */
    private CutterActivity open(File video) {
        // Unlike the other screens, this one gets only the Uri, with no media info extra.
        Intent intent = new Intent(app, CutterActivity.class).putExtra("pWkNRbys", Uri.fromFile(video));
        CutterActivity cutter = Robolectric.buildActivity(CutterActivity.class, intent).setup().get();
        // The editor fragment is added after setup, so views inside it can be used only once the
        // t7 container holds it.
        await(() -> cutter.getSupportFragmentManager().findFragmentById(R.id.t7) != null);
        return cutter;
    }

    private void fineTune(CutterActivity cutter, int timeView, String time) {
        cutter.findViewById(timeView).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The time dialog's field is found by type, not id: the first EditText in a depth-first
        // walk of its decor view.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(time);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The 100 ms idle lets the range update posted by the dialog run.
        idle();
    }

    private Dialog saveDialog(CutterActivity cutter) {
        cutter.findViewById(R.id.a3b).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Pre-order depth-first: the view itself is tested first, then each child subtree in
        // order. The first match wins, and null comes back when none matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // For a view that is not a ViewGroup the loop condition is false at once, so leaves end
        // the search.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void await(BooleanSupplier condition) {
        // The limit is 30 s of wall clock, since work on other threads moves in real time, not
        // looper time.
        long end = System.currentTimeMillis() + 30000;
        // The condition is checked before any idling, so one that already holds returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each round advances the main looper 100 ms and then sleeps 20 ms, so posted results
            // reach the main thread and background threads get time to run.
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with an unchecked exception instead of being
                // swallowed.
                throw new IllegalStateException(e);
            }
        }
    }
}
