/*
 * Robolectric tests take a file through ConvertActivity into FinishActivity. The page's
 * ConvertBean is read from the started intent, and the intent the page records is used to build
 * the result page. ConvertService is then run by hand, and waitFor polls until the result page's
 * title changes. One test checks the written MP3's codec, length and title tag and then renames
 * it; the other deletes the source so the failure path shows its dialog.
 */
package com.torsavia.videotomp3;

import static com.torsavia.videotomp3.TestMedia.waitFor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.torsavia.videotomp3.bean.ConvertBean;
import com.torsavia.videotomp3.service.ConvertService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import mp3videoconverter.videotomp3.videotomp3converter.R;
import unnamed.CodecTable;
import unnamed.MediaConverter;

/** A video converted to audio from the convert page, followed on the result page. */
@RunWith(RobolectricTestRunner.class)
public class ConvertActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void videoToMp3WithTrimVolumeAndTitleIsSavedAndRenamed() {
        File video = TestMedia.video(new File(tmp.getRoot(), "clip.mp4"), 3, 160, 120);
        // Registers a 3000 ms duration with no preparation delay for this path, so a MediaPlayer
        // on it can prepare under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent intent = new Intent(app, ConvertActivity.class).putExtra("pWkNRbys", Uri.fromFile(video))
                .putExtra("2dbpsxys", MediaConverter.queryMediaInfo(video.getPath(), false));
        ConvertActivity page = Robolectric.buildActivity(ConvertActivity.class, intent).setup().get();

        // MP3, chosen by hand: volume, fades and cover are blocked while the AAC source is copied
        Spinner format = page.findViewById(R.id.iz);
        // The up touch goes to the page's onTouch before setSelection, so the selection that
        // follows counts as chosen by hand.
        page.onTouch(format, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        format.setSelection(0);
        idle();
        // cut 0.5 s to 2 s
        page.findViewById(R.id.mt).performClick();
        idle();
        ((SeekBar) page.findViewById(R.id.convert_cut_start)).setProgress(500);
        ((SeekBar) page.findViewById(R.id.convert_cut_end)).setProgress(2000);
        page.findViewById(R.id.convert_cut_ok).performClick();
        // volume 50 %
        page.findViewById(R.id.n8).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        ((SeekBar) panel.findViewById(R.id.convert_volume_seek)).setProgress(50);
        panel.findViewById(R.id.kd).performClick();
        // The volume label on the page reads 50% once the panel is confirmed.
        assertEquals("50%", ((TextView) page.findViewById(R.id.a3y)).getText().toString());
        // title tag
        page.findViewById(R.id.mz).performClick();
        AlertDialog tags = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) tags.findViewById(R.id.convert_tag_title)).setText("Morning Song");
        tags.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        page.findViewById(R.id.fd).performClick();
        // The result page intent carries the filled ConvertBean under NRbpWkys.
        Intent result = shadowOf(page).getNextStartedActivity();
        ConvertBean bean = result.getParcelableExtra("NRbpWkys");
        assertEquals("mp3", bean.getEncoder());
        // The bitrate is stored as an index into CodecTable.BITRATES and must match the spinner's
        // selected entry.
        assertEquals(((Spinner) page.findViewById(R.id.d7)).getSelectedItem(), CodecTable.BITRATES[bean.getBitrateIndex()]);
        assertEquals(500, bean.getStartTime());
        assertEquals(2000, bean.getEndTime());
        // 50 % is stored as the factor 0.5.
        assertEquals(0.5f, bean.getVolume(), 0.001f);
        assertEquals("Morning Song", bean.getTitle());

        ActivityController<FinishActivity> resultPage = Robolectric.buildActivity(FinishActivity.class, result).setup();
        FinishActivity finish = resultPage.get();
        // Before the service has run, the result page shows the title qb.
        assertEquals(app.getString(R.string.qb), finish.getSupportActionBar().getTitle().toString());
        Robolectric.buildService(ConvertService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The title switches to ar once the conversion is done.
        waitFor(() -> app.getString(R.string.ar).equals(finish.getSupportActionBar().getTitle().toString()));
        File out = new File(bean.getOutputPath());
        assertEquals("mp3", TestMedia.codec(out, "a"));
        // 2000 - 500 = 1500 ms, so 1.5 s within 0.15 s.
        assertEquals(1.5, TestMedia.duration(out), 0.15);
        assertEquals("Morning Song", TestMedia.probe(out, "format_tags=title"));

        // rename: an empty name is refused, a new one renames the file
        finish.findViewById(R.id.li).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.rename_input);
        name.setText("");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An empty name leaves an error on the field instead of closing the dialog.
        assertEquals(app.getString(R.string.name_empty), name.getError().toString());
        name.setText("renamed");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Renaming finishes off the main thread, so the test polls until the name label shows the
        // new name.
        waitFor(() -> "renamed.mp3".equals(((TextView) finish.findViewById(R.id.rm)).getText().toString()));
        // The renamed file stays in the same directory with the extension kept.
        assertTrue(new File(out.getParent(), "renamed.mp3").exists());
        // The result page is torn down in lifecycle order before the test ends.
        resultPage.pause().stop().destroy();
    }

    @Test
    public void aSourceGoneBeforeSavingShowsTheFailureWithItsMessage() {
        File song = TestMedia.tone(new File(tmp.getRoot(), "song.mp3"), 1);
        Intent intent = new Intent(app, ConvertActivity.class).putExtra("pWkNRbys", Uri.fromFile(song))
                .putExtra("2dbpsxys", MediaConverter.queryMediaInfo(song.getPath(), true));
        ConvertActivity page = Robolectric.buildActivity(ConvertActivity.class, intent).setup().get();
        page.findViewById(R.id.fd).performClick();
        // The result page is built before the source is deleted, so it is already showing when the
        // service fails.
        ActivityController<FinishActivity> resultPage = Robolectric.buildActivity(FinishActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        // The source is gone before the service runs, so the queued task cannot read its input.
        assertTrue(song.delete());
        Robolectric.buildService(ConvertService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The title c_ marks the failed state.
        waitFor(() -> app.getString(R.string.c_).equals(resultPage.get().getSupportActionBar().getTitle().toString()));
        AlertDialog failure = (AlertDialog) ShadowDialog.getLatestDialog();
        // The failure dialog shows the message f3.
        assertEquals(app.getString(R.string.f3), ((TextView) failure.findViewById(android.R.id.message)).getText().toString());
        resultPage.pause().stop().destroy();
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
