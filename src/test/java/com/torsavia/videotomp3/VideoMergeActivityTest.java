/*
 * Merges real clips through VideoMergeActivity under Robolectric and checks the file
 * ConvertService writes. Each test makes 320x240 clips with ffmpeg, describes them with clip() the
 * way the picker would, and opens the page with that list through open(), which also lays the
 * window out at 720x1280. The test then clicks views on the settings pages, reached through the
 * pager's adapter, and presses vn. merged() runs the service start that this queued and reads the
 * output with ffprobe for duration, size, name, codec and loudness. So merged() only works once a
 * start has been queued; with none, getNextStartedService() gives null.
 */
package com.torsavia.videotomp3;

import static com.torsavia.videotomp3.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.torsavia.videotomp3.bean.BaseMediaBean;
import com.torsavia.videotomp3.bean.MultiSelectVideoInfo;
import com.torsavia.videotomp3.faq.FAQActivity;
import com.torsavia.videotomp3.service.ConvertQueue;
import com.torsavia.videotomp3.service.ConvertService;
import com.torsavia.videotomp3.videomerge.VideoMergeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import mp3videoconverter.videotomp3.videotomp3converter.R;
import unnamed.MediaConverter;

/** Videos merged from VideoMergeActivity as the picker opens it, run by ConvertService. */
@RunWith(RobolectricTestRunner.class)
public class VideoMergeActivityTest {

    /**
     * Gives each test a fresh directory for its clips; JUnit removes it after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Used to build intents and to read the service starts the page asks for.
     */
    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void clipsMergedOneAfterAnotherLastTheirSum() {
        // Clips of 1 s and 1.5 s; the sum checked below also counts the third clip added through
        // the picker.
        VideoMergeActivity page = open(video("a.mp4", 1), video("b.mp4", 1.5));
        page.findViewById(R.id.lw).performClick();
        // getNextStartedActivity() removes the start it returns, so the FinishActivity check
        // further down sees the page's next start and not this one.
        assertEquals(FAQActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // a third clip through the picker; the unlock ad has no fill, so adding is granted
        page.findViewById(R.id.bn).performClick();
        // The picker must be the page's latest start-for-result, under request code 1002.
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(1002, picker.requestCode);
        // Feeds a 1 s clip back as a picked result, under the same "NRbpWkys" extra the page
        // reads, so the page adds it as a third clip.
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("NRbpWkys", clip(video("c.mp4", 1))));

        // "together" shows its tip and reverts, so the clips play one after another
        CompoundButton together = page(page, 0).findViewById(R.id.u3);
        // performClick() checks the box; the assertion proves the page unchecked it again.
        together.performClick();
        assertFalse(together.isChecked());

        page.findViewById(R.id.vn).performClick();
        assertEquals(FinishActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Only a service start was queued by vn; merged() runs it and waits for the conversion.
        File out = merged();
        // One clip after another: 1 + 1.5 + 1 = 3.5 s, with 0.2 s allowed for container rounding.
        assertEquals(3.5, TestMedia.duration(out), 0.2);
        assertTrue(out.getName().startsWith("VideoMerge_"));
    }

    @Test
    public void sideBySideAtNineToSixteenTakesTheLayoutsWidth() {
        VideoMergeActivity page = open(video("a.mp4", 1), video("b.mp4", 1));
        // The style picked with u5 makes the ratio page decide the output size, as the 720x1280
        // check below expects.
        page(page, 0).findViewById(R.id.u5).performClick();
        // the ratios: original, 16:9, 9:16, ...
        item(page(page, 1), 2).performClick();
        page.findViewById(R.id.vn).performClick();

        // open() laid the window out 720 wide, so 9:16 is expected to give 720 x (720 * 16 / 9) =
        // 720x1280.
        File out = merged();
        assertEquals("720", TestMedia.probe(out, "stream=width", "-select_streams", "v:0"));
        assertEquals("1280", TestMedia.probe(out, "stream=height", "-select_streams", "v:0"));
    }

    @Test
    public void clipsWithTheirAudioOffMergeWithSilenceInTheirPlace() {
        // A clip with no audio stream, next to one with sound.
        File noSound = TestMedia.silentVideo(new File(tmp.getRoot(), "a.mp4"), 1, 320, 240);
        VideoMergeActivity page = open(noSound, video("b.mp4", 1));
        // Clicks el on the second row of the audio page (index 3); the checks below expect the
        // merge to be silent throughout.
        item(page(page, 3), 1).findViewById(R.id.el).performClick();
        page.findViewById(R.id.vn).performClick();

        File out = merged();
        // The merge still carries an AAC track lasting 1 + 1 = 2 s, and no sample reaches -90 dB;
        // TestMedia reads digital silence as -91.
        assertEquals("aac", TestMedia.codec(out, "a"));
        assertEquals(2.0, TestMedia.duration(out), 0.2);
        assertTrue(TestMedia.maxVolume(out) <= -90);
    }

    /**
     * Every clip here is 320x240 with a tone, so clips differ only in length.
     */
    private File video(String name, double seconds) {
        return TestMedia.video(new File(tmp.getRoot(), name), seconds, 320, 240);
    }

    /** A clip as the picker describes it. */
    private static MultiSelectVideoInfo clip(File file) {
        // Filled from MediaConverter's info string, with its keys used as they stand.
        MultiSelectVideoInfo info = new MultiSelectVideoInfo();
        info.setFilePath(file.getPath());
        info.setTitle(file.getName());
        info.setMimeType(MediaConverter.queryMediaInfo(file.getPath(), false));
        Map<String, String> map = MediaConverter.parseInfoMap(info.getMimeType());
        info.setAlbumName(map.get("wszr2sAQ"));
        // Volume is 0 when the "wszr2sAQ" entry is empty and 1 otherwise.
        info.setVolume(info.getAlbumName().isEmpty() ? 0f : 1f);
        // parseLong and parseInt throw when a key is missing, so a clip the converter can't read
        // fails the test here.
        info.setDuration(Long.parseLong(map.get("1UgQUfkN")));
        info.setFileName(map.get("DwOxyfPa"));
        info.setWidth(Integer.parseInt(map.get("IuHg0EbB")));
        info.setHeight(Integer.parseInt(map.get("WX6V1ecJ")));
        return info;
    }

    private VideoMergeActivity open(File... files) {
        ArrayList<MultiSelectVideoInfo> list = new ArrayList<>();
        for (File file : files) {
            list.add(clip(file));
        }
        // The same "WQEMbJwu" extra that PickerActivityTest expects a batch pick to hand on.
        Intent intent = new Intent(app, VideoMergeActivity.class).putParcelableArrayListExtra("WQEMbJwu", list);
        VideoMergeActivity page = Robolectric.buildActivity(VideoMergeActivity.class, intent).setup().get();
        // Runs the work that creating the page posted to the main looper before any view is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        // Gives the pager and its lists a real size, so rows get bound and the page works from a
        // known 720x1280 layout.
        layout(page.getWindow().getDecorView());
        return page;
    }

    private static void layout(View view) {
        // EXACTLY imposes this size whatever the views ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    /** The view of a settings page: 0 style, 1 ratio, 2 resolution, 3 audio. */
    private static View page(VideoMergeActivity page, int index) {
        ViewPager pager = page.findViewById(R.id.a5n);
        // Relies on getItem() giving back the fragment that is shown: only that one has a view to
        // return.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    private static View item(View settingsPage, int position) {
        RecyclerView list = settingsPage.findViewById(R.id.u_);
        // A RecyclerView binds rows only when laid out; findViewHolderForAdapterPosition gives
        // null for an unbound row, which would throw on .itemView.
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs ConvertService on the queued merge as the system delivers it; the output file. */
    private File merged() {
        // The merge's task; Robolectric keeps each start until it is read here.
        Intent task = shadowOf(app).getNextStartedService();
        // Read before the run to learn where the output will be written.
        BaseMediaBean bean = task.getParcelableExtra("TKCgfRez");
        // Flags 0 and start id 1, as a first start delivered by the system.
        Robolectric.buildService(ConvertService.class, task).create().startCommand(0, 1);
        // The conversion runs off the main thread; waitFor pumps the main looper until the queue
        // has nothing left.
        waitFor(() -> ConvertQueue.getInstance().isIdle());
        return new File(bean.getOutputPath());
    }
}
