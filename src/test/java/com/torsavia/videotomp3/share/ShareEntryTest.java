/*
 * Starts ShareEntryConvert, ShareEntryCut and ShareEntryAudioCut with the intents another app
 * would send. These are ACTION_SEND with EXTRA_STREAM, or ACTION_VIEW with data. assertOpened
 * checks that each entry passes the file to its editor in a ShareEntryBean and then finishes. Only
 * ShareEntryConvert runs before the media permission is granted, so the permission request is
 * checked only for it. The grant is kept on the shared Application and applies to the entries that
 * run after it.
 */
package com.torsavia.videotomp3.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.torsavia.videotomp3.AudioCutterActivity;
import com.torsavia.videotomp3.ConvertActivity;
import com.torsavia.videotomp3.CutterActivity;
import com.torsavia.videotomp3.ShareEntryAudioCut;
import com.torsavia.videotomp3.ShareEntryConvert;
import com.torsavia.videotomp3.ShareEntryCut;
import com.torsavia.videotomp3.TestMedia;
import com.torsavia.videotomp3.utils.ShareEntryUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** Another app shares or opens a file with this one: after the permission, the matching editor opens with it. */
@RunWith(RobolectricTestRunner.class)
public class ShareEntryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void sharedFilesOpenTheirEditors() {
        File video = TestMedia.video(new File(tmp.getRoot(), "clip.mp4"), 1, 160, 120);
        File tone = TestMedia.tone(new File(tmp.getRoot(), "tone.mp3"), 1);

        // the first share asks for the media permission, then goes on
        ShareEntryConvert convert = Robolectric.buildActivity(ShareEntryConvert.class,
                new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video))).setup().get();
        // Robolectric records a permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(convert).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(convert).getLastRequestedPermission();
        // The request code is 2, and the same code must be passed back to
        // onRequestPermissionsResult.
        assertEquals(2, request.requestCode);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // The callback is called directly because Robolectric does not deliver it; new int[n] is
        // all zeros, and 0 is PERMISSION_GRANTED.
        convert.onRequestPermissionsResult(2, request.requestedPermissions, new int[request.requestedPermissions.length]);
        assertOpened(convert, ConvertActivity.class, video);

        assertOpened(Robolectric.buildActivity(ShareEntryCut.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/mp4")).setup().get(), CutterActivity.class, video);
        assertOpened(Robolectric.buildActivity(ShareEntryAudioCut.class,
                new Intent(Intent.ACTION_SEND).setType("audio/mpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tone))).setup().get(), AudioCutterActivity.class, tone);
    }

    /**
     * Takes the next started intent and checks its target class, the path and name in
     * ShareEntryBean extra 1bgBlQBF, and that the entry activity is finishing.
     */
    private static void assertOpened(Activity entry, Class<?> editor, File file) {
        Intent started = shadowOf(entry).getNextStartedActivity();
        assertEquals(editor.getName(), started.getComponent().getClassName());
        ShareEntryUtil.ShareEntryBean bean = started.getParcelableExtra("1bgBlQBF");
        assertEquals(file.getPath(), bean.path);
        assertEquals(file.getName(), bean.name);
        assertTrue(entry.isFinishing());
    }
}
