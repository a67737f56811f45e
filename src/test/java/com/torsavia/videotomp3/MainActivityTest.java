/*
 * Drives the app from its launcher through SplashActivity into MainActivity under Robolectric,
 * then clicks real views and reads the intents each click starts to check the tool buttons,
 * settings and the Pro page. Every test begins with launch(), which advances the main looper so
 * the splash's posted work runs, then builds MainActivity from the intent the splash started. The
 * settings test registers the test object on the default EventBus only around the folder change,
 * so onSavePathChanged counts SavePathChangedEvent posts into pathEvents. assertPicker holds the
 * four extras each picker intent must carry, and screenshot writes a PNG of the drawn window.
 */
package com.torsavia.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.torsavia.videotomp3.application.App;
import com.torsavia.videotomp3.compress.VideoCompressActivity;
import com.torsavia.videotomp3.feedback.FeedBackActivity;
import com.torsavia.videotomp3.picker.PickerActivity;
import com.torsavia.videotomp3.speed.VideoSpeedActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import mp3videoconverter.videotomp3.videotomp3converter.R;
import unnamed.EventBusHelper;
import unnamed.HomeFragment;
import unnamed.OutputPathUtils;
import unnamed.OutputTabsFragment;
import unnamed.PermissionUtils;
import unnamed.SavePathChangedEvent;

/** The start, the tools page, settings and the Pro page, each reached from MainActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    /**
     * The Robolectric application, used to grant storage permissions and to reach the latest popup
     * window an activity shows.
     */
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Counts SavePathChangedEvent posts while this object is registered; only the settings test
     * registers, and one folder change there must leave it at 1.
     */
    private int pathEvents;

    @Test
    public void splashOpensMainWithToolsAndOutputs() throws Exception {
        MainActivity main = launch();
        ViewPager pager = main.findViewById(R.id.a5n);
        // Two pages: asking the adapter for position 0 must give a HomeFragment, and position 1 an
        // OutputTabsFragment that setup has already added and given a view.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(pager.getAdapter().instantiateItem(pager, 0) instanceof HomeFragment);
        OutputTabsFragment outputs = (OutputTabsFragment) pager.getAdapter().instantiateItem(pager, 1);
        assertTrue(outputs.isAdded() && outputs.getView() != null);
        assertTrue(main.findViewById(R.id.home_vtm).isShown());
        assertEquals("Video to MP3", ((TextView) main.findViewById(R.id.cb)).getText().toString());
        screenshot(main, "main-screen.png");

        // Storage access is granted before this click; the next test shows that without it a click
        // starts a permission request instead.
        shadowOf(app).grantPermissions(PermissionUtils.getStoragePermissions());
        main.findViewById(R.id.ot).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(main.getString(R.string.k9), ((TextView) main.findViewById(R.id.cb)).getText().toString());
    }

    @Test
    public void eachToolButtonOpensThePickerItsToolStartsWith() {
        MainActivity main = launch();
        // Without storage access the tool waits for the permission, then goes on.
        main.findViewById(R.id.home_audio_cut).performClick();
        // The first click of a tool with no storage access only starts the system permission
        // request, not the picker.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        String[] permissions = PermissionUtils.getStoragePermissions();
        shadowOf(app).grantPermissions(permissions);
        // The result is fed back by hand with request code 1 and two grants; only then does the
        // pending tool start its picker intent.
        main.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertPicker(shadowOf(main).getNextStartedActivity(), 9, 3, false, AudioCutterActivity.class);

        // Each row is button id, expected pick type, expected media type, merge flag, and the
        // class whose name the picker must carry on, or null when none is set.
        Object[][] tools = {{R.id.home_vtm, 7, 1, false, ConvertActivity.class}, {R.id.home_batch, 7, 1, false, ConvertActivity.class},
                {R.id.home_audio_merge, 10, 3, true, null}, {R.id.home_audio_format, 4, 3, true, null},
                {R.id.home_video_format, 5, 1, true, null}, {R.id.home_video_cut, 8, 1, false, CutterActivity.class},
                {R.id.home_video_merge, 6, 1, true, null}, {R.id.home_video_speed, 12, 1, false, VideoSpeedActivity.class},
                {R.id.home_audio_speed, 13, 3, false, null}, {R.id.home_compress, 14, 1, false, VideoCompressActivity.class}};
        // Intents are read in order, so each click must start exactly one activity or a later row
        // would read the wrong intent.
        for (Object[] tool : tools) {
            main.findViewById((int) tool[0]).performClick();
            assertPicker(shadowOf(main).getNextStartedActivity(), (int) tool[1], (int) tool[2], (boolean) tool[3], (Class<?>) tool[4]);
        }
        // Feedback goes straight to FeedBackActivity, with no picker in between.
        main.findViewById(R.id.home_feedback).performClick();
        assertEquals(FeedBackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsChangeTheLanguageAndOutputFolderTheAppReads() {
        MainActivity main = launch();
        // This button finishes MainActivity; SettingsActivity is then built from the intent it
        // started.
        main.findViewById(R.id.wz).performClick();
        assertTrue(main.isFinishing());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // Registered only around the folder dialog, and the looper is idled before unregistering
        // so the post is delivered and counted.
        EventBus.getDefault().register(this);
        settings.findViewById(R.id.settings_folder_row).performClick();
        AlertDialog folder = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) folder.findViewById(android.R.id.edit)).setText("Download/Converted/");
        folder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().unregister(this);
        assertEquals(1, pathEvents);
        assertTrue(OutputPathUtils.getBaseDir(3).endsWith("/Download/Converted/AudioCutter"));
        assertEquals("Download/Converted", ((TextView) settings.findViewById(R.id.settings_folder)).getText().toString());

        settings.findViewById(R.id.settings_language_row).performClick();
        AlertDialog language = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 of the language list must switch App's locale to Spanish.
        shadowOf(language.getListView()).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("es", App.getInstance().getLocale().getLanguage());

        // Back from settings starts MainActivity anew, so a fresh MainActivity is built from that
        // intent.
        settings.onBackPressed();
        Intent back = shadowOf(settings).getNextStartedActivity();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        // Only an English locale shows the English short title.
        assertEquals(again.getString(R.string.app_name), ((TextView) again.findViewById(R.id.cb)).getText().toString());
    }

    @Test
    public void premiumStaysUnpaidAndItsButtonsWork() {
        MainActivity main = launch();
        // This click must start PremiumActivity, which is built from that intent.
        main.findViewById(R.id.k0).performClick();
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The three cards are only clicked; nothing is asserted about them beyond the page
        // surviving the clicks.
        for (int card : new int[]{R.id.oq, R.id.on, R.id.pl}) {
            premium.findViewById(card).performClick();
        }
        premium.findViewById(R.id.pq).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        premium.findViewById(R.id.uh).performClick();
        premium.findViewById(R.id.a3r).performClick();
        // The next started intent must build a TermConditionsActivity without failing.
        Robolectric.buildActivity(TermConditionsActivity.class, shadowOf(premium).getNextStartedActivity()).setup();

        // The first back press must not finish the page; it shows a popup whose e0 button opens a
        // dialog, and only the second back press finishes.
        premium.onBackPressed();
        assertFalse(premium.isFinishing());
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.e0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        premium.onBackPressed();
        assertTrue(premium.isFinishing());
        // None of these clicks may leave Pro bought, and nothing else may have been started.
        assertFalse(EventBusHelper.getInstance().getPurchaseState().isPremium());
        assertNull(shadowOf(premium).getNextStartedActivity());
    }

    @Subscribe
    public void onSavePathChanged(SavePathChangedEvent event) {
        pathEvents++;
    }

    /** Starts the app at its launcher and lets the splash open MainActivity. */
    private MainActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the main looper's clock on by one second so delayed work posted by the splash runs
        // and starts MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs whatever MainActivity posted during setup before the tests read its views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void assertPicker(Intent intent, int pickType, int mediaType, boolean merge, Class<?> target) {
        assertEquals(PickerActivity.class.getName(), intent.getComponent().getClassName());
        // The default -1 makes a missing int extra fail against any expected type.
        assertEquals(pickType, intent.getIntExtra("Yhl96ilI0", -1));
        assertEquals(mediaType, intent.getIntExtra("YilIilI", -1));
        // Defaulting to !merge makes a missing flag fail whichever value is expected.
        assertEquals(merge, intent.getBooleanExtra("x3saYvD2", !merge));
        // A null target expects the string extra to be absent, since getStringExtra gives null
        // then.
        assertEquals(target == null ? null : target.getName(), intent.getStringExtra("r6hXyxYb"));
    }

    /** The window's decor view drawn into a PNG in the build dir. */
    private static void screenshot(MainActivity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out, as its width and height size the bitmap; with
        // w360dp-h640dp at xhdpi (2x) the screen is 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Written under the build.dir system property, or target when that isn't set.
        File file = new File(System.getProperty("build.dir", "target"), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
