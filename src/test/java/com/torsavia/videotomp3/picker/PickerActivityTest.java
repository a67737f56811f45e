package com.torsavia.videotomp3.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.torsavia.videotomp3.TestMedia;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import mp3videoconverter.videotomp3.videotomp3converter.R;
import unnamed.ClickFilter;
import unnamed.MediaConverter;
import unnamed.PermissionUtils;

/** The picker lists MediaStore's files, sorts, filters and searches them, and hands a pick on. */
@RunWith(RobolectricTestRunner.class)
public class PickerActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(PermissionUtils.MEDIA_PERMISSIONS);
        // the click filter's last tap outlives the test that made it
        java.lang.reflect.Field lastClick = ClickFilter.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        lastClick.setLong(null, Long.MIN_VALUE / 2);
    }

    @Test
    public void videoTabSortsByNameAndPickOpensConvert() {
        File b = TestMedia.video(new File(tmp.getRoot(), "b_clip.mp4"), 1, 160, 120);
        File a = TestMedia.video(new File(tmp.getRoot(), "a_clip.mkv"), 2, 160, 120);
        // MediaStore order (newest first) is b, a; the loader reads data, width, height, duration
        mediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new Object[][]{
                {b.getPath(), 160, 120, 1000L}, {a.getPath(), 160, 120, 2000L}});
        PickerActivity picker = start(new Intent().putExtra("YilIilI", 1).putExtra("Yhl96ilI0", 7));
        MediaListFragment files = list(picker, 1);
        assertEquals(Arrays.asList("b_clip.mp4", "a_clip.mkv"), names(files));
        assertEquals(1, ((RecyclerView) list(picker, 2).getView().findViewById(R.id.in)).getAdapter().getItemCount());

        picker.findViewById(R.id.p8).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.s5).performClick();
        assertEquals(Arrays.asList("a_clip.mkv", "b_clip.mp4"), names(files));

        Intent started = pick(picker, files, 0);
        assertEquals("com.torsavia.videotomp3.ConvertActivity", started.getComponent().getClassName());
        assertEquals(a.getPath(), ((Uri) started.getParcelableExtra("pWkNRbys")).getPath());
        assertTrue(started.getBooleanExtra("dbtB0uim4", false));
        Map<String, String> info = MediaConverter.parseInfoMap(started.getStringExtra("2dbpsxys"));
        assertEquals(2000, Long.parseLong(info.get("1UgQUfkN")), 100);
    }

    @Test
    public void audioTabFiltersByFormatAndSearchWithoutMatchShowsEmpty() {
        File mp3 = TestMedia.tone(new File(tmp.getRoot(), "song.mp3"), 1);
        File wav = TestMedia.tone(new File(tmp.getRoot(), "voice.wav"), 1);
        mediaStore(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new Object[][]{
                {mp3.getPath(), 1000L}, {wav.getPath(), 1000L}});
        PickerActivity picker = start(new Intent().putExtra("YilIilI", 3).putExtra("Yhl96ilI0", 4));
        MediaListFragment files = list(picker, 1);
        assertEquals(Arrays.asList("song.mp3", "voice.wav"), names(files));
        assertEquals(wav.length(), files.getAllFiles().get(1).getSize());

        picker.findViewById(R.id.l_).performClick();
        RecyclerView formats = ShadowDialog.getLatestDialog().findViewById(R.id.u_);
        layout(formats);
        formats.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.radio).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.f5).performClick();
        RecyclerView rows = files.getView().findViewById(R.id.u_);
        assertEquals(1, rows.getAdapter().getItemCount());

        picker.findViewById(R.id.dx).performClick();
        ((EditText) picker.findViewById(R.id.wf)).setText("nothing like this");
        TextView empty = files.getView().findViewById(R.id.h3);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(picker.getString(R.string.mm), empty.getText().toString());
        assertEquals(View.GONE, rows.getVisibility());
    }

    @Test
    public void audioPickOpensTheTargetScreen() {
        File one = TestMedia.tone(new File(tmp.getRoot(), "one.m4a"), 1.5);
        File two = TestMedia.tone(new File(tmp.getRoot(), "two.mp3"), 1);
        mediaStore(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new Object[][]{
                {one.getPath(), 1500L}, {two.getPath(), 1000L}});
        PickerActivity picker = start(new Intent().putExtra("YilIilI", 3).putExtra("Yhl96ilI0", 9)
                .putExtra("r6hXyxYb", "com.torsavia.videotomp3.AudioCutterActivity"));
        Intent started = pick(picker, list(picker, 1), 0);
        assertEquals("com.torsavia.videotomp3.AudioCutterActivity", started.getComponent().getClassName());
        assertEquals(one.getPath(), ((Uri) started.getParcelableExtra("pWkNRbys")).getPath());
        assertEquals(3, started.getIntExtra("YilIilI", 0));
        Map<String, String> info = MediaConverter.parseInfoMap(started.getStringExtra("2dbpsxys"));
        assertEquals(1500, Long.parseLong(info.get("1UgQUfkN")), 100);
    }

    private void mediaStore(Uri uri, Object[][] rows) {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(new String[rows[0].length]));
        cursor.setResults(rows);
        shadowOf(app.getContentResolver()).setCursor(uri, cursor);
    }

    private PickerActivity start(Intent extras) {
        Intent intent = new Intent(app, PickerActivity.class).putExtras(extras);
        return Robolectric.buildActivity(PickerActivity.class, intent).setup().get();
    }

    /** The tab's fragment (content type 1 all files, 2 folders) once the loader has filled it. */
    private MediaListFragment list(PickerActivity picker, int contentType) {
        waitFor(() -> {
            for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
                if (f.getArguments().getInt("fo8jkmb6") == contentType && f.getView() != null
                        && ((RecyclerView) f.getView().findViewById(contentType == 1 ? R.id.u_ : R.id.in)).getAdapter().getItemCount() > 0) {
                    return true;
                }
            }
            return false;
        });
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("fo8jkmb6") == contentType) {
                return (MediaListFragment) f;
            }
        }
        throw new AssertionError();
    }

    private static java.util.List<String> names(MediaListFragment files) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (MediaFileInfo info : files.getAllFiles()) {
            names.add(info.getName());
        }
        return names;
    }

    /** Taps a row and waits for the screen the picker starts. */
    private Intent pick(PickerActivity picker, MediaListFragment files, int row) {
        RecyclerView rows = files.getView().findViewById(R.id.u_);
        layout(rows);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(picker).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void layout(RecyclerView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
