/*
 * Writes real output files into the folders OutputPathUtils gives for types 1 and 2, then opens
 * MainActivity or OutputActivity and works their output lists: tab contents, the item menu's
 * rename, delete and ringtone entries, and a queued conversion shown with its percentage and
 * cancelled. Every activity is opened through open(), so closeScreens can pause, stop and destroy
 * each one after the test. Rows are found by laying the list out at 1080x1920 and matching their
 * name text, and menu entries by item id in the newest window the WindowManager shadow holds. Each
 * change is checked through waitFor, which keeps checking until its condition holds.
 */
package com.torsavia.videotomp3;

import static com.torsavia.videotomp3.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.torsavia.videotomp3.bean.ConvertBean;
import com.torsavia.videotomp3.service.ConvertManager;
import com.torsavia.videotomp3.service.ConvertService;

import mp3videoconverter.videotomp3.videotomp3converter.R;
import unnamed.CategoryFragment;
import unnamed.OutputFragment;
import unnamed.OutputItem;
import unnamed.OutputPathUtils;
import unnamed.OutputTabsFragment;

/**
 * The outputs browser: saved files under their tabs, a running conversion's progress and cancel, rename,
 * delete and set as ringtone.
 */
@RunWith(RobolectricTestRunner.class)
public class OutputsTest {

    /**
     * The 1 s mp3 in type 1's folder that the tests rename, delete or set as ringtone.
     */
    private File song;
    /**
     * Every controller opened in a test, in order, for closeScreens to tear down.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void makeOutputs() {
        // What a video-to-audio conversion (type 1) and a video cut (type 2) leave in their folders.
        new File(OutputPathUtils.getBaseDir(1)).mkdirs();
        new File(OutputPathUtils.getBaseDir(2)).mkdirs();
        // song.mp3 and clip.mp4 are the two files the tabs are expected to list.
        song = TestMedia.tone(new File(OutputPathUtils.getBaseDir(1), "song.mp3"), 1);
        TestMedia.video(new File(OutputPathUtils.getBaseDir(2), "clip.mp4"), 1, 160, 120);
    }

    /** Closed screens stop listening to the queue, which outlives each test. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
    }

    @Test
    public void outputsPageListsEachOutputUnderItsTab() {
        // As the result page opens the outputs page of MainActivity.
        Activity caller = Robolectric.buildActivity(Activity.class).get();
        // MainActivity.start is called as the result page calls it, with 1 and (byte) 5, and the
        // intent it starts is then built.
        MainActivity.start(caller, 1, (byte) 5);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        MainActivity activity = open(Robolectric.buildActivity(MainActivity.class, intent));
        OutputTabsFragment outputs = null;
        // The last OutputTabsFragment among the activity's fragments is kept; finding none fails
        // the next assert.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof OutputTabsFragment) outputs = (OutputTabsFragment) f;
        }
        assertNotNull(outputs);
        // Tab 0 must list both files, tab 1 only type 1's mp3 and tab 2 only type 2's mp4; only
        // tab 0 is waited for.
        CategoryFragment all = (CategoryFragment) page(outputs.getChildFragmentManager(), 0);
        waitFor(() -> all.adapter.getItems().size() == 2);
        assertEquals("[song.mp3]", names(((CategoryFragment) page(outputs.getChildFragmentManager(), 1)).adapter.getItems()));
        assertEquals("[clip.mp4]", names(((CategoryFragment) page(outputs.getChildFragmentManager(), 2)).adapter.getItems()));
    }

    @Test
    public void renameRefusesATakenNameAndDeleteRemovesTheFile() throws Exception {
        // A second output whose name the rename will try to take.
        File taken = TestMedia.tone(new File(OutputPathUtils.getBaseDir(1), "taken.mp3"), 1);
        OutputActivity activity = openOutputActivity();
        RecyclerView list = list(activity);

        clickMenu(activity, list, "song.mp3", R.id.ud);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = rename.findViewById(R.id.rename_input);
        // The name is typed without extension; taken becomes taken.mp3, which already exists, so
        // the dialog stays open with an error on the field.
        input.setText("taken");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(rename.isShowing());
        assertNotNull(input.getError());
        input.setText("renamed");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File renamed = new File(song.getParent(), "renamed.mp3");
        // With a free name the file moves on disk and the list shows the new name, while taken.mp3
        // is untouched.
        waitFor(() -> renamed.exists() && !song.exists() && names(items(activity)).contains("renamed.mp3"));
        assertTrue(taken.exists());

        // The delete entry, confirmed in its dialog, must remove the file so that only taken.mp3
        // remains listed.
        clickMenu(activity, list, "renamed.mp3", R.id.g5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !renamed.exists() && names(items(activity)).equals("[taken.mp3]"));
    }

    @Test
    public void setAsRingtoneCanBeUndone() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The ringtone in place before the test, as a file uri, which undo must bring back.
        File old = TestMedia.tone(new File(app.getFilesDir(), "old.ogg"), 1);
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, Uri.fromFile(old).toString());
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaIndex(song.getPath()));
        OutputActivity activity = openOutputActivity();

        clickMenu(activity, list(activity), "song.mp3", R.id.ux);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits for both the ringtone change and the snackbar offering its action.
        waitFor(() -> !Uri.fromFile(old).equals(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE))
                && activity.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        assertEquals("content://media/external/audio/media/1", RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE).toString());

        // The snackbar action undoes the change, restoring the old file uri.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor(() -> Uri.fromFile(old).equals(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE)));
    }

    @Test
    public void aRunningConversionShowsItsProgressAndCanBeCancelled() {
        Context app = RuntimeEnvironment.getApplication();
        OutputActivity activity = openOutputActivity();
        ConvertBean bean = new ConvertBean();
        // A 300 s wav, long enough to be seen mid-conversion; duration and end time are in
        // milliseconds, 300000 for 300 s.
        bean.setInputPath(TestMedia.tone(new File(app.getFilesDir(), "long.wav"), 300).getPath());
        bean.setOutputName("task");
        bean.setDuration(300000);
        bean.setEndTime(300000);
        bean.setEncoder("mp3");
        ConvertManager.getInstance().enqueue(bean);
        // Enqueuing starts ConvertService; that service intent is delivered by hand with start id
        // 1.
        Robolectric.buildService(ConvertService.class, shadowOf((android.app.Application) app).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> {
            View row = row(list(activity), "task.mp3");
            // The row's text must read a whole percentage of 1 or more, such as 12%; 0% and 05%
            // don't match.
            return row != null && ((TextView) row.findViewById(R.id.vy)).getText().toString().matches("[1-9][0-9]*%");
        });

        // vo on the running row asks to cancel; once confirmed, the row goes and the partial
        // output file is removed.
        row(list(activity), "task.mp3").findViewById(R.id.vo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> names(items(activity)).equals("[song.mp3]") && !new File(bean.getOutputPath()).exists());
    }

    /** The media index as Android 11+ keeps it by itself: here one output the app wrote, row 1. */
    public static class MediaIndex extends ContentProvider {
        /**
         * The one output this index knows, returned for id 1 or for a query by that path.
         */
        private final String path;

        MediaIndex(String path) {
            this.path = path;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Matches a lookup by id 1 or a query whose first argument is the path; for projection
            // {_id, _data} the row is {1L, path}, every non-_id column getting the path.
            if (selection.equals("_id=1") || args != null && path.equals(args[0])) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) row[i] = projection[i].equals("_id") ? (Object) 1L : path;
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one row changed for any update, so writes to the index look successful.
            return 1;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    /** OutputActivity as the conversion notification opens it, on the tab of type 1. */
    private OutputActivity openOutputActivity() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OutputActivity.class).putExtra("xi3kdl2", (byte) 1);
        OutputActivity activity = open(Robolectric.buildActivity(OutputActivity.class, intent));
        // Waits for the first load, so every test starts with rows present.
        waitFor(() -> !items(activity).isEmpty());
        return activity;
    }

    private <T extends Activity> T open(ActivityController<T> controller) {
        // Recorded before setup, so closeScreens reaches this screen too.
        opened.add(controller);
        return controller.setup().get();
    }

    private static androidx.fragment.app.Fragment page(androidx.fragment.app.FragmentManager manager, int position) {
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so a page
        // can be looked up by that tag without the adapter.
        return manager.findFragmentByTag("android:switcher:" + R.id.a5n + ":" + position);
    }

    private static List<OutputItem> items(OutputActivity activity) {
        // OutputActivity's list is its page at position 1 under the same pager id.
        return ((OutputFragment) page(activity.getSupportFragmentManager(), 1)).adapter.getItems();
    }

    private static RecyclerView list(OutputActivity activity) {
        return page(activity.getSupportFragmentManager(), 1).getView().findViewById(R.id.output_list);
    }

    private static String names(List<OutputItem> items) {
        List<String> names = new ArrayList<>();
        for (OutputItem item : items) names.add(item.getName());
        // List.toString gives text such as [song.mp3], the form the assertions compare.
        return names.toString();
    }

    /** The shown row of the file with this name, or null. */
    private static View row(RecyclerView list, String name) {
        // An exact 1080x1920 measure and layout make the visible rows exist as children before
        // they're searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.rm);
            // contentEquals compares the shown CharSequence directly; children without the rm view
            // are skipped.
            if (text != null && name.contentEquals(text.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** Opens the row's item menu (its more button) and picks the entry. */
    private static void clickMenu(Activity activity, RecyclerView list, String name, int itemId) {
        row(list, name).findViewById(R.id.dq).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup menu is a window of its own; the newest window the activity's WindowManager
        // holds is searched for its ListView.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView menu = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < menu.getCount(); i++) {
            // Entries are matched by menu item id rather than position, so menu order doesn't
            // matter.
            if (((android.view.MenuItem) menu.getItemAtPosition(i)).getItemId() == itemId) menu.performItemClick(null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first ListView in the tree, or null when there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
