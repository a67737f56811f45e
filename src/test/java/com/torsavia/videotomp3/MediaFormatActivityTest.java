/*
 * Opens MediaFormatActivity with a list of MultiSelectVideoInfo as an extra, picks a tile in its
 * format grid, presses convert, then runs the queued conversions through TestMedia and probes the
 * files they write. The audio test reuses three generated tones, once with only the first and once
 * with all three, while the video test fills in probed info the way the caller does. open() builds
 * the intent, tile() returns a tile's view once the grid is bound, and convert() checks which page
 * follows, collects the outputs and waits for the queue to go idle.
 */
package com.torsavia.videotomp3;

import static com.torsavia.videotomp3.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.torsavia.videotomp3.bean.BaseMediaBean;
import com.torsavia.videotomp3.bean.MultiSelectVideoInfo;
import com.torsavia.videotomp3.service.ConvertQueue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mp3videoconverter.videotomp3.videotomp3converter.R;
import unnamed.MediaConverter;

/** Format change: an mp3 to flac and wav from the output list, a video to mkv from the player. */
@RunWith(RobolectricTestRunner.class)
public class MediaFormatActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void oneMp3BecomesFlacAndThreeBecomeThreeWavsButNotMp3() {
        // Tone lengths in seconds; output k must keep the length of input k within 0.2 s.
        double[] seconds = {2, 1, 3};
        ArrayList<MultiSelectVideoInfo> infos = new ArrayList<>();
        for (double length : seconds) {
            // as the picker hands them over: the files alone, probed here (auto mode)
            File mp3 = TestMedia.tone(new File(tmp.getRoot(), length + ".mp3"), length);
            MultiSelectVideoInfo info = new MultiSelectVideoInfo();
            info.setFilePath(mp3.getPath());
            info.setTitle(mp3.getName());
            infos.add(info);
        }
        // Round i uses counts[i] files and tile tiles[i] and expects codec codecs[i]: one file
        // with tile 3 gives flac, three files with tile 1 give pcm_s16le.
        String[] codecs = {"flac", "pcm_s16le"};
        int[] tiles = {3, 1};
        int[] counts = {1, 3};
        for (int i = 0; i < tiles.length; i++) {
            // A fresh page each round, holding only the first counts[i] infos, with media type 4
            // and the named boolean extra set.
            MediaFormatActivity page = open(new ArrayList<>(infos.subList(0, counts[i])), 4, "12jkL3Fo");
            // The page probes the files behind a progress dialog; tiles are read only after it has
            // closed.
            waitFor(() -> !ReflectionHelpers.<ProgressDialog>getField(page, "progressDialog").isShowing());
            View convert = page.findViewById(R.id.fd);
            // Tile 0 must leave convert unclickable for these mp3 inputs, while the chosen tile
            // makes it clickable.
            tile(page, 0).performClick();
            assertFalse(convert.isClickable());
            tile(page, tiles[i]).performClick();
            assertTrue(convert.isClickable());
            List<File> outs = convert(page, counts[i]);
            // each file its own output, of its own length
            for (int k = 0; k < counts[i]; k++) {
                assertEquals(codecs[i], TestMedia.codec(outs.get(k), "a"));
                assertEquals(seconds[k], TestMedia.duration(outs.get(k)), 0.2);
            }
        }
    }

    @Test
    public void videoBecomesMkv() {
        File video = TestMedia.video(new File(tmp.getRoot(), "clip.mp4"), 2, 320, 240);
        // as the player's menu opens it: the file with its probed info
        MultiSelectVideoInfo info = new MultiSelectVideoInfo();
        info.setFilePath(video.getPath());
        info.setTitle(video.getName());
        // The raw probe result is stored as the mime type, and the map parsed from it fills name,
        // album and duration; the duration entry must parse as a long.
        info.setMimeType(MediaConverter.queryMediaInfo(video.getPath(), false));
        Map<String, String> map = MediaConverter.parseInfoMap(info.getMimeType());
        info.setFileName(map.get("DwOxyfPa"));
        info.setAlbumName(map.get("wszr2sAQ"));
        info.setDuration(Long.parseLong(map.get("1UgQUfkN")));
        ArrayList<MultiSelectVideoInfo> list = new ArrayList<>();
        list.add(info);
        // Media type 5 and a different boolean extra from the audio test.
        MediaFormatActivity page = open(list, 5, "1gjNLro");
        tile(page, 1).performClick();
        File out = convert(page, 1).get(0);
        // An mkv output probes with a format name starting with matroska and keeps h264 video and
        // aac audio.
        assertTrue(TestMedia.probe(out, "format=format_name").startsWith("matroska"));
        assertEquals("h264", TestMedia.codec(out, "v"));
        assertEquals("aac", TestMedia.codec(out, "a"));
    }

    private MediaFormatActivity open(ArrayList<MultiSelectVideoInfo> list, int mediaType, String flag) {
        Intent intent = new Intent(app, MediaFormatActivity.class).putParcelableArrayListExtra("WQEMbJwu", list)
                .putExtra("Ma42x34F", mediaType).putExtra(flag, true);
        return Robolectric.buildActivity(MediaFormatActivity.class, intent).setup().get();
    }

    private static View tile(MediaFormatActivity page, int position) {
        // Idling first lets pending adapter work bind the grid, so the holder lookup finds the
        // position.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = page.findViewById(R.id.iy);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Presses convert, checks one file goes to the result page and several to the outputs, runs
     * the queued jobs; their outputs.
     */
    private List<File> convert(MediaFormatActivity page, int count) {
        page.findViewById(R.id.fd).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        // One file leads to FinishActivity, several to MainActivity.
        assertEquals((count == 1 ? FinishActivity.class : MainActivity.class).getName(), next.getComponent().getClassName());
        List<File> outs = new ArrayList<>();
        // runQueuedTasks returns the beans it ran; their output paths are the files to check.
        for (BaseMediaBean bean : TestMedia.runQueuedTasks(app)) {
            outs.add(new File(bean.getOutputPath()));
        }
        assertEquals(count, outs.size());
        // Waits until the queue is idle and every output has content, so the probes don't read a
        // file still being written.
        waitFor(() -> ConvertQueue.getInstance().isIdle() && outs.stream().allMatch(out -> out.length() > 0));
        return outs;
    }
}
