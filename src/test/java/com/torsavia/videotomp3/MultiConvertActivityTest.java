/*
 * Builds MultiConvertActivity from generated tones described as the picker describes them, clicks
 * its controls, then runs the tasks the page queued through runQueuedTasks and checks each
 * output's audio codec and length with check. The tests use edit type 2 for batch conversion and 1
 * for merging. Edits made in other screens, the audio cutter and ConvertActivity, come back
 * through receiveResult with the intent the page started for a result, so the page handles them as
 * it would after those screens finish. rows() lays the list out at a fixed size so its view
 * holders exist.
 */
package com.torsavia.videotomp3;

import static com.torsavia.videotomp3.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.torsavia.videotomp3.bean.AudioCutterBean;
import com.torsavia.videotomp3.bean.BaseMediaBean;
import com.torsavia.videotomp3.bean.MultiSelectVideoInfo;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mp3videoconverter.videotomp3.videotomp3converter.R;
import unnamed.CodecTable;
import unnamed.MediaConverter;
import unnamed.MediaUtils2;

/** Batch conversion and audio merge from MultiConvertActivity, as the picker opens it. */
@RunWith(RobolectricTestRunner.class)
public class MultiConvertActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void batchOfTwoConvertsEachToAac() {
        // Two files of different formats and lengths, 1 s and 1.5 s.
        MultiConvertActivity page = open(2, tone("one.mp3", 1), tone("two.wav", 1.5));
        page.findViewById(R.id.rf).performClick();
        AlertDialog formats = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioGroup) formats.findViewById(R.id.tl)).check(R.id.iq);
        formats.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.a4v).performClick();

        List<BaseMediaBean> beans = runQueuedTasks();
        assertEquals(2, beans.size());
        // Each file gets its own task id, and the outputs keep input order and length within 0.15
        // s.
        assertNotEquals(beans.get(0).getId(), beans.get(1).getId());
        assertEquals(1.0, check(beans.get(0), "aac"), 0.15);
        assertEquals(1.5, check(beans.get(1), "aac"), 0.15);
    }

    @Test
    public void mergeJoinsTheTonesAndThePreviewSkipsToTheNextClip() {
        MultiConvertActivity page = open(1, tone("a.mp3", 1), tone("b.mp3", 1), tone("c.mp3", 2));
        // vc must stay disabled until vb moves the adapter's current position from clip 0 to clip
        // 1.
        assertFalse(page.findViewById(R.id.vc).isEnabled());
        page.findViewById(R.id.vb).performClick();
        assertEquals(1, ((MultiConvertActivity.ItemAdapter) rows(page).getAdapter()).getCurrentPosition());
        assertTrue(page.findViewById(R.id.vc).isEnabled());

        page.findViewById(R.id.fd).performClick();
        // Tones of 1, 1 and 2 seconds merge to about 4 s of mp3.
        assertEquals(4.0, check(runQueuedTasks().get(0), "mp3"), 0.2);
    }

    @Test
    public void aClipTrimmedBeforeMergingShortensTheResultAndAnUnreadableLastFileIsLeftOut() throws Exception {
        // An empty file; open() leaves its info fields unset when no info map comes back for it.
        File unreadable = tmp.newFile("broken.mp3");
        MultiConvertActivity page = open(1, tone("a.mp3", 2), tone("b.mp3", 1), tone("c.mp3", 1), unreadable);
        RecyclerView rows = rows(page);
        // Entry 0 of the first row's item menu must start AudioCutterActivity for a result,
        // carrying the clip as a parcelable extra.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.dq).performClick();
        ListView menu = shadowOf(app).getLatestListPopupWindow().getListView();
        menu.performItemClick(menu, 0, 0);
        Intent cutter = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(AudioCutterActivity.class.getName(), cutter.getComponent().getClassName());
        AudioCutterBean trimmed = cutter.getParcelableExtra("uueGdb3t");
        // Trimming the 2 s clip to 500..1500 ms leaves 1 s, so the merge is 1 + 1 + 1 = 3 s, the
        // empty file adding nothing.
        trimmed.setStartTime(500);
        trimmed.setEndTime(1500);
        shadowOf(page).receiveResult(cutter, Activity.RESULT_OK, new Intent().putExtra("ubi5db3N", trimmed));

        page.findViewById(R.id.fd).performClick();
        assertEquals(3.0, check(runQueuedTasks().get(0), "mp3"), 0.2);
    }

    @Test
    public void anItemEditedAgainInItsOwnFormatKeepsTheFirstBitrate() {
        MultiConvertActivity page = open(2, tone("one.mp3", 1));
        // the first edit saves MP3 with "copy"; the second opens on that choice with the plain list
        for (int edit = 0; edit < 2; edit++) {
            rows(page).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.dq).performClick();
            ListView menu = shadowOf(app).getLatestListPopupWindow().getListView();
            menu.performItemClick(menu, 0, 0);
            Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
            // ConvertActivity is built from the intent the page started for a result, so its
            // spinner shows what the page handed over.
            ConvertActivity convert = Robolectric.buildActivity(ConvertActivity.class, intent).setup().get();
            Spinner bitrates = convert.findViewById(R.id.d7);
            assertEquals(edit == 0 ? "copy (64kb/s)" : CodecTable.BITRATES[0], bitrates.getItemAtPosition(0));
            bitrates.setSelection(0);
            convert.findViewById(R.id.fd).performClick();
            // ConvertActivity's own result intent goes back to the page, as if it had finished
            // after convert.
            shadowOf(page).receiveResult(intent, Activity.RESULT_OK, shadowOf(convert).getResultIntent());
        }

        page.findViewById(R.id.a4v).performClick();
        File out = new File(runQueuedTasks().get(0).getOutputPath());
        // The bit rate of the first audio stream, as probe text, must stay at the value the first
        // edit chose.
        assertEquals("32000", TestMedia.probe(out, "stream=bit_rate", "-select_streams", "a:0"));
    }

    private File tone(String name, double seconds) {
        return TestMedia.tone(new File(tmp.getRoot(), name), seconds);
    }

    /** Opens the page with the files as the picker hands them over. */
    private MultiConvertActivity open(int editType, File... files) {
        ArrayList<MultiSelectVideoInfo> list = new ArrayList<>();
        for (File file : files) {
            MultiSelectVideoInfo info = new MultiSelectVideoInfo();
            info.setFilePath(file.getPath());
            info.setTitle(file.getName());
            info.setMimeType(MediaConverter.queryMediaInfo(file.getPath(), true));
            Map<String, String> map = MediaConverter.parseInfoMap(info.getMimeType());
            // With no map only path and title are set; otherwise the duration entry must parse as
            // a long.
            if (map != null) {
                info.setAlbumName(map.get("wszr2sAQ"));
                info.setDuration(Long.parseLong(map.get("1UgQUfkN")));
                info.setThumbnailPath(MediaUtils2.formatSize(file.length()));
            }
            list.add(info);
        }
        Intent intent = new Intent(app, MultiConvertActivity.class).putParcelableArrayListExtra("WQEMbJwu", list)
                .putExtra("keyMultiEditType", editType);
        MultiConvertActivity page = Robolectric.buildActivity(MultiConvertActivity.class, intent).setup().get();
        // Runs work the page posted during setup before rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static RecyclerView rows(MultiConvertActivity page) {
        RecyclerView rows = page.findViewById(R.id.u_);
        // An exact 720x1280 measure and layout make the list create holders for visible rows, so
        // findViewHolderForAdapterPosition can find them.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 1280);
        return rows;
    }

    /** Runs ConvertService on the tasks the page queued, as the system delivers them. */
    private List<BaseMediaBean> runQueuedTasks() {
        List<BaseMediaBean> beans = TestMedia.runQueuedTasks(app);
        ConvertQueue queue = ConvertQueue.getInstance();
        // Waits until none of the returned tasks is still waiting or processing in ConvertQueue,
        // so outputs are complete before they're probed.
        waitFor(() -> beans.stream().noneMatch(b -> queue.isWaiting(b.getId()) || queue.isProcessing(b.getId())));
        return beans;
    }

    /** The output's audio codec is checked; its duration in seconds is returned. */
    private static double check(BaseMediaBean bean, String codec) {
        File out = new File(bean.getOutputPath());
        assertEquals(codec, TestMedia.codec(out, "a"));
        return TestMedia.duration(out);
    }
}
