/*
 * Covers four flows under Robolectric: the feedback form, the FAQ pager, the share sheet, and the
 * ringtone picker. Each flow is driven by clicks and checked through the intents or results it
 * leaves. Results from other apps are fed in with receiveResult, and outside apps or media are
 * faked by registering a ResolveInfo or inserting a MediaStore row. Work that loads asynchronously
 * is awaited by idling the main looper until a view appears or a list fills, with a 10-second
 * uptime limit. RecyclerViews get a manual measure and layout pass so that
 * findViewHolderForAdapterPosition has holders to return.
 */
package com.torsavia.videotomp3.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torsavia.videotomp3.TestMedia;
import com.torsavia.videotomp3.faq.FAQActivity;
import com.torsavia.videotomp3.feedback.FeedBackActivity;
import com.torsavia.videotomp3.picker.PickerRingtoneActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import mp3videoconverter.videotomp3.videotomp3converter.R;
import unnamed.OutputPathUtils;
import unnamed.PermissionUtils;
import unnamed.TimeFormatUtil;

/** Feedback (tags, text, one image → mail), the FAQ pages, the share sheet and the ringtone picker. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFaqTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void feedbackSendsTagsTextAndImageByMail() throws Exception {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // The permission is granted before the image slot is clicked, and the click then starts
        // the pick intent checked below.
        shadowOf(feedback.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        TextView submit = feedback.findViewById(R.id.a3p);
        EditText text = feedback.findViewById(R.id.he);
        // Five characters leave submit disabled; the longer text enables it.
        text.setText("short");
        assertFalse(submit.isEnabled());
        text.setText("It crashed on my video");
        assertTrue(submit.isEnabled());

        // the first tag, then one picked image
        ((ViewGroup) feedback.findViewById(R.id.f7)).getChildAt(1).performClick();
        RecyclerView images = feedback.findViewById(R.id.sp);
        // Idling lets the image list bind the holder at position 0.
        idle();
        images.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bm).performClick();
        Intent pick = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File png = tmp.newFile("shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The file holds real PNG data, so anything that decodes the picked image can read it.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This delivers the picker's result as if the user had chosen the PNG, after which the
        // image list holds two items.
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals(2, images.getAdapter().getItemCount());

        submit.performClick();
        // The mail intent is nested in the EXTRA_INTENT extra of the intent that submit started.
        Intent mail = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("contact@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The body begins with the text of the tag clicked above, then a blank line, then the
        // typed text.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("#Conversion failed \n\nIt crashed on my video"));
        ArrayList<Uri> streams = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.fromFile(png), streams.get(0));
        // Sending the mail also finishes the feedback screen.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void faqOpensTheAskedPageAndShowsBoth() {
        // Extra 2h4Yu9L0 set to 1 opens the second page, the one with the tab labelled Audio.
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class,
                new Intent().putExtra("2h4Yu9L0", 1)).setup().get();
        // Idling lets the pager attach its pages before the tabs and text are inspected.
        idle();
        TabLayout tabs = faq.findViewById(R.id.yt);
        ViewPager pager = faq.findViewById(R.id.a5n);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Audio", tabs.getTabAt(1).getText().toString());
        assertEquals(1, pager.getCurrentItem());
        String[] audio = faq.getResources().getStringArray(R.array.faq_page_2);
        assertTrue(hasText(pager, audio[0]));
        tabs.getTabAt(0).select();
        idle();
        assertEquals(0, pager.getCurrentItem());
        // Selecting tab 0 must move the pager back, and the first page's text comes from
        // faq_page_1.
        assertTrue(hasText(pager, faq.getResources().getStringArray(R.array.faq_page_1)[0]));
    }

    @Test
    public void shareSheetSendsOneFileToTheChosenApp() throws Exception {
        // The shared file is written into the directory from OutputPathUtils.getVideoDir, with its
        // parent directories created first.
        File clip = new File(OutputPathUtils.getVideoDir(), "clip.mp4");
        clip.getParentFile().mkdirs();
        TestMedia.video(clip, 1, 160, 120);
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.name = "com.example.chat.ShareActivity";
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.applicationInfo = new ApplicationInfo();
        chat.activityInfo.applicationInfo.packageName = "com.example.chat";
        chat.nonLocalizedLabel = "Chat";
        // A bare activity serves only as the context that starts the share.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("video/*"), chat);
        // as the outputs' and the player's share hand one file on
        TimeFormatUtil.share(host, clip.getPath(), "video/*");
        // The intent that share started is used to build SceneShareActivity by hand, because
        // Robolectric does not launch started activities.
        SceneShareActivity sheet = Robolectric.buildActivity(SceneShareActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        long end = SystemClock.uptimeMillis() + 10000;
        // The sheet shows its targets in a dialog that appears asynchronously.
        while (ShadowDialog.getLatestDialog() == null && SystemClock.uptimeMillis() < end) {
            idle();
        }
        RecyclerView targets = ShadowDialog.getLatestDialog().findViewById(R.id.share_rv);
        targets.measure(1000, 1000);
        targets.layout(0, 0, 1000, 1000);
        targets.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent sent = shadowOf(sheet).getNextStartedActivity();
        assertEquals("com.example.chat.ShareActivity", sent.getComponent().getClassName());
        assertEquals("video/*", sent.getType());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // Only the last path segment is compared, so any Uri that ends in the file name passes.
        assertEquals("clip.mp4", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void ringtonePickerReturnsTheChosenFile() {
        // Permissions are granted before the picker is created, so it can query media.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionUtils.MEDIA_PERMISSIONS);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, "bell.mp3");
        row.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        row.put(MediaStore.MediaColumns.DURATION, 1000L);
        File bell;
        // Inserting the row gives it a file path, and reading DATA back shows where to write a
        // real tone so the entry points at an existing file.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row), new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            bell = new File(c.getString(0));
        }
        bell.getParentFile().mkdirs();
        TestMedia.tone(bell, 1);
        PickerRingtoneActivity picker = Robolectric.buildActivity(PickerRingtoneActivity.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.a57);
        long end = SystemClock.uptimeMillis() + 10000;
        // The list fills asynchronously, so the test idles until it has a row or the 10 seconds
        // run out.
        while (list.getAdapter().getItemCount() == 0 && SystemClock.uptimeMillis() < end) {
            idle();
        }
        // wv stays disabled until a row has been chosen.
        assertFalse(picker.findViewById(R.id.wv).isEnabled());
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        picker.findViewById(R.id.wv).performClick();
        // The picker returns result code 22333 and the chosen file's path in the extra named
        // ringtone.
        assertEquals(22333, shadowOf(picker).getResultCode());
        assertEquals(bell.getPath(), shadowOf(picker).getResultIntent().getStringExtra("ringtone"));
    }

    /**
     * Searches the view tree depth first and returns true only when a TextView's whole text equals
     * the given text.
     */
    private static boolean hasText(android.view.View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void idle() {
        // idle runs only the tasks due now and does not advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
