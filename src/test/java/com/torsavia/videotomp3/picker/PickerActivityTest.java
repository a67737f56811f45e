/*
 * Drives PickerActivity against Robolectric's MediaStore. Each test inserts rows for videos or
 * audio, has ffmpeg write real files at the paths the provider gives back, and starts the picker
 * with the "YilIilI" and "Yhl96ilI0" extras. list() waits until a tab's MediaListFragment has
 * rows, and the tests then check order, sorting, format filter and search, and which screen a tap
 * starts with which extras. Loading happens off the main thread, so the local waitFor advances the
 * main looper's clock 10 ms per round until its condition holds. setUp() grants permissions and
 * pushes ClickFilter's shared last-tap time far into the past, so every test's first tap goes
 * through.
 */
package com.torsavia.videotomp3.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.bumptech.glide.Glide;
import com.torsavia.videotomp3.TestMedia;
import com.torsavia.videotomp3.bean.MultiSelectVideoInfo;
import com.torsavia.videotomp3.bean.SpeedBean;
import com.torsavia.videotomp3.speed.MultiAudioSpeedActivity;
import com.torsavia.videotomp3.utils.customglide.CoverModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

    /**
     * Tables the rows are inserted into; the picker reads them back through the content resolver.
     */
    private static final Uri VIDEO = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private static final Uri AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    private final Application app = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() throws Exception {
        // Marks every permission in PermissionUtils.MEDIA_PERMISSIONS as held before any picker
        // starts.
        shadowOf(app).grantPermissions(PermissionUtils.MEDIA_PERMISSIONS);
        // the click filter's last tap outlives the test that made it
        java.lang.reflect.Field lastClick = ClickFilter.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        // Long.MIN_VALUE / 2 is about -4.6e18, so the current time minus it stays below
        // Long.MAX_VALUE (about 9.2e18); Long.MIN_VALUE itself would make that subtraction
        // overflow to a negative gap.
        lastClick.setLong(null, Long.MIN_VALUE / 2);
    }

    @Test
    public void videoTabSortsByNameAndPickOpensConvert() {
        // MediaStore lists the newest first: b, then a
        File b = TestMedia.video(mediaStoreFile(VIDEO, "b_clip.mp4", "video/mp4", 2, 1), 1, 160, 120);
        // Older (modified 1 against 2) and 2 s long, so it sorts last by date and first by name.
        File a = TestMedia.video(mediaStoreFile(VIDEO, "a_clip.mkv", "video/x-matroska", 1, 2), 2, 160, 120);
        // Content type 1 with pick type 7; the 7 must come back on the started screen.
        PickerActivity picker = start(new Intent().putExtra("YilIilI", 1).putExtra("Yhl96ilI0", 7));
        MediaListFragment files = list(picker, 1);
        // The default order, newest first: b then a.
        assertEquals(Arrays.asList(b.getPath(), a.getPath()), paths(files));
        // Both files share one directory, so the folders tab (type 2, list in) is expected to show
        // one row.
        assertEquals(1, ((RecyclerView) list(picker, 2).getView().findViewById(R.id.in)).getAdapter().getItemCount());

        // p8, then rm and s5 in the dialogs that follow, are expected to switch to name order.
        picker.findViewById(R.id.p8).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.s5).performClick();
        assertEquals(Arrays.asList(a.getPath(), b.getPath()), paths(files));

        // After the sort, row 0 is a_clip.mkv.
        Intent started = pick(picker, files, 0);
        assertEquals("com.torsavia.videotomp3.ConvertActivity", started.getComponent().getClassName());
        assertEquals(a.getPath(), ((Uri) started.getParcelableExtra("pWkNRbys")).getPath());
        assertTrue(started.getBooleanExtra("dbtB0uim4", false));
        // an edit screen that refuses the file reopens the picker with this pick type
        assertEquals(7, started.getIntExtra("Yhl96ilI0", -1));
        Map<String, String> info = MediaConverter.parseInfoMap(started.getStringExtra("2dbpsxys"));
        // The info string's "1UgQUfkN" entry is the length in ms, here 2000 ± 100, the same key
        // clip() in VideoMergeActivityTest reads.
        assertEquals(2000, Long.parseLong(info.get("1UgQUfkN")), 100);

        // the rows' covers: the app's Glide module loads a frame of the video
        Bitmap[] cover = new Bitmap[1];
        // Glide's blocking get() has to be called off the main thread, and the main looper must
        // keep running meanwhile, so the load runs on its own thread while waitFor pumps.
        Thread loader = new Thread(() -> {
            try {
                cover[0] = Glide.with(app).asBitmap().load(new CoverModel(a.getPath(), 2000)).submit(80, 60).get();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        loader.start();
        waitFor(() -> !loader.isAlive());
        // Only the aspect is checked: for a 80x60 frame, 80 * 120 / 60 = 160, the source's 160x120
        // shape.
        assertEquals(160, cover[0].getWidth() * 120 / cover[0].getHeight());
    }

    @Test
    public void batchSelectionGoesToMultiConvert() {
        // Newer than a, so b is row 0 and a is row 1.
        File b = TestMedia.video(mediaStoreFile(VIDEO, "b.mp4", "video/mp4", 2, 1), 1, 160, 120);
        File a = TestMedia.video(mediaStoreFile(VIDEO, "a.mp4", "video/mp4", 1, 1), 1, 160, 120);
        PickerActivity picker = start(new Intent().putExtra("YilIilI", 1).putExtra("Yhl96ilI0", 7));
        MediaListFragment files = list(picker, 1);
        picker.findViewById(R.id.dt).performClick();
        // Taps row 1 then row 0, so a is selected before b, the order the batch list is expected
        // to keep.
        tap(files, 1);
        tap(files, 0);
        picker.findViewById(R.id.du).performClick();
        Intent started = nextStarted(picker);
        assertEquals("com.torsavia.videotomp3.MultiConvertActivity", started.getComponent().getClassName());
        // The started screen is expected to get "keyMultiEditType" 2 for this pick.
        assertEquals(2, started.getIntExtra("keyMultiEditType", 0));
        java.util.List<MultiSelectVideoInfo> list = started.getParcelableArrayListExtra("WQEMbJwu");
        assertEquals(Arrays.asList(a.getPath(), b.getPath()), Arrays.asList(list.get(0).getFilePath(), list.get(1).getFilePath()));
        // 1 s clips, 1000 ± 100 ms.
        assertEquals(1000, list.get(0).getDuration(), 100);
    }

    @Test
    public void audioTabFiltersByFormatAndSearchWithoutMatchShowsEmpty() {
        // Newer, so it is listed first.
        File mp3 = TestMedia.tone(mediaStoreFile(AUDIO, "song.mp3", "audio/mpeg", 2, 1), 1);
        File wav = TestMedia.tone(mediaStoreFile(AUDIO, "voice.wav", "audio/x-wav", 1, 1), 1);
        PickerActivity picker = start(new Intent().putExtra("YilIilI", 3).putExtra("Yhl96ilI0", 4));
        MediaListFragment files = list(picker, 1);
        assertEquals(Arrays.asList(mp3.getPath(), wav.getPath()), paths(files));
        // The row was inserted without a size, yet the listed size must equal the file's byte
        // count.
        assertEquals(wav.length(), files.getAllFiles().get(1).getSize());

        picker.findViewById(R.id.l_).performClick();
        RecyclerView formats = ShadowDialog.getLatestDialog().findViewById(R.id.u_);
        // The dialog's list needs a layout before its row 1 has a view holder to click.
        layout(formats);
        formats.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.radio).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.f5).performClick();
        RecyclerView rows = files.getView().findViewById(R.id.u_);
        // After the format pick only one of the two files is expected to stay.
        assertEquals(1, rows.getAdapter().getItemCount());

        picker.findViewById(R.id.dx).performClick();
        ((EditText) picker.findViewById(R.id.wf)).setText("nothing like this");
        TextView empty = files.getView().findViewById(R.id.h3);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The empty view shows string mm and the list is hidden.
        assertEquals(picker.getString(R.string.mm), empty.getText().toString());
        assertEquals(View.GONE, rows.getVisibility());
    }

    @Test
    public void audioPickOpensTheTargetScreen() {
        // Newest, so row 0, and 1.5 s long.
        File one = TestMedia.tone(mediaStoreFile(AUDIO, "one.m4a", "audio/mp4", 2, 1.5), 1.5);
        TestMedia.tone(mediaStoreFile(AUDIO, "two.mp3", "audio/mpeg", 1, 1), 1);
        // "r6hXyxYb" names the screen to start; the tap is expected to open exactly that class.
        PickerActivity picker = start(new Intent().putExtra("YilIilI", 3).putExtra("Yhl96ilI0", 9)
                .putExtra("r6hXyxYb", "com.torsavia.videotomp3.AudioCutterActivity"));
        Intent started = pick(picker, list(picker, 1), 0);
        assertEquals("com.torsavia.videotomp3.AudioCutterActivity", started.getComponent().getClassName());
        assertEquals(one.getPath(), ((Uri) started.getParcelableExtra("pWkNRbys")).getPath());
        // The content type is passed on unchanged.
        assertEquals(3, started.getIntExtra("YilIilI", 0));
        Map<String, String> info = MediaConverter.parseInfoMap(started.getStringExtra("2dbpsxys"));
        // 1.5 s in the info string: 1500 ± 100 ms.
        assertEquals(1500, Long.parseLong(info.get("1UgQUfkN")), 100);
    }

    @Test
    public void audioSpeedPickOfOneFileOpensTheSpeedScreen() {
        File one = TestMedia.tone(mediaStoreFile(AUDIO, "one.mp3", "audio/mpeg", 1, 1), 1);
        // Pick type 13 with one tapped file is expected to open MultiAudioSpeedActivity with a
        // one-element SpeedBean list.
        PickerActivity picker = start(new Intent().putExtra("YilIilI", 3).putExtra("Yhl96ilI0", 13));
        Intent started = pick(picker, list(picker, 1), 0);
        assertEquals(MultiAudioSpeedActivity.class.getName(), started.getComponent().getClassName());
        java.util.List<SpeedBean> beans = started.getParcelableArrayListExtra("WQEMbJwu");
        assertEquals(1, beans.size());
        assertEquals(one.getPath(), beans.get(0).getInputPath());
    }

    /** Adds a MediaStore row as the media scanner would; the file is to be made at the path it gets. */
    private File mediaStoreFile(Uri table, String name, String mime, long modified, double seconds) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, modified);
        // Seconds to ms, e.g. 1.5 gives 1500.
        row.put(MediaStore.MediaColumns.DURATION, (long) (seconds * 1000));
        row.put(MediaStore.MediaColumns.WIDTH, 160);
        row.put(MediaStore.MediaColumns.HEIGHT, 120);
        // Queries the inserted row's DATA column to learn the path the provider chose for it.
        try (Cursor c = app.getContentResolver().query(app.getContentResolver().insert(table, row),
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            File file = new File(c.getString(0));
            // ffmpeg does not create directories, so the parent must exist before it writes.
            file.getParentFile().mkdirs();
            return file;
        }
    }

    private PickerActivity start(Intent extras) {
        Intent intent = new Intent(app, PickerActivity.class).putExtras(extras);
        // setup() takes the picker through create, start and resume.
        return Robolectric.buildActivity(PickerActivity.class, intent).setup().get();
    }

    /** The tab's fragment (content type 1 all files, 2 folders) once the loader has filled it. */
    private MediaListFragment list(PickerActivity picker, int contentType) {
        // Waits for a fragment whose "fo8jkmb6" argument is the type, with a view and at least one
        // row; type 1 holds its rows in u_, other types in in.
        waitFor(() -> {
            for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
                // Every fragment of the picker must have arguments, or getInt on null throws here.
                if (f.getArguments().getInt("fo8jkmb6") == contentType && f.getView() != null
                        && ((RecyclerView) f.getView().findViewById(contentType == 1 ? R.id.u_ : R.id.in)).getAdapter().getItemCount() > 0) {
                    return true;
                }
            }
            return false;
        });
        // The second pass only finds the fragment; the wait above already proved it is filled.
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("fo8jkmb6") == contentType) {
                return (MediaListFragment) f;
            }
        }
        throw new AssertionError();
    }

    private static java.util.List<String> paths(MediaListFragment files) {
        java.util.List<String> paths = new java.util.ArrayList<>();
        // The fragment's own list order, the one sorting changes.
        for (MediaFileInfo info : files.getAllFiles()) {
            paths.add(info.getPath());
        }
        return paths;
    }

    /** Taps a row and waits for the screen the picker starts. */
    private Intent pick(PickerActivity picker, MediaListFragment files, int row) {
        tap(files, row);
        return nextStarted(picker);
    }

    private static void tap(MediaListFragment files, int row) {
        RecyclerView rows = files.getView().findViewById(R.id.u_);
        // Lays the list out at 1080x1920 so the tapped row is bound.
        layout(rows);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    private static Intent nextStarted(PickerActivity picker) {
        Intent[] started = new Intent[1];
        // A lambda can't assign a local, so the result goes into a one-slot array;
        // getNextStartedActivity() removes what it returns, so it must be kept.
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
                // fail() throws, which ends the loop.
                fail("timed out");
            }
            // idleFor moves the clock 10 ms as well as running due tasks, so work posted with a
            // delay also runs; TestMedia's waitFor only idles.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
