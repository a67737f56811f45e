/*
 * Tests the converter at two levels. The first is MediaConverter's media-info query and
 * parseInfoMap on generated files. The second is full conversions that ConvertManager enqueues
 * into ConvertQueue and ConvertService runs. The listener copies the latest progress, total, error
 * code and cancelled id into fields that the tests poll. start must run before any waiting,
 * because it registers the listener and builds the service from the intent the queue started.
 * tearDown removes the listener from the ConvertQueue instance and destroys the service, so later
 * tests get no callbacks from this one.
 */
package com.torsavia.videotomp3.service;

import static com.torsavia.videotomp3.TestMedia.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.torsavia.videotomp3.R;
import com.torsavia.videotomp3.TestMedia;
import com.torsavia.videotomp3.bean.ConvertBean;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.Map;

import unnamed.MediaConverter;
import unnamed.MediaUtils;

/** The converter's own rules: media info, error codes, progress and cancel, through the queue and ConvertService. */
@RunWith(RobolectricTestRunner.class)
public class ConverterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ServiceController<ConvertService> service;
    /**
     * code starts at -1 so that any finish, whether success or failure, changes it; progress and
     * total start at 0.
     */
    private int progress, total, code = -1;
    private long cancelledId;

    private final ConvertQueue.Listener listener = new ConvertQueue.Listener() {
        @Override
        public void onTaskProgress(ConvertQueue.TaskState state) {
            // Each callback overwrites the previous values, so only the latest report is kept.
            progress = state.getProgress();
            total = state.getTotal();
        }

        @Override
        public void onTaskFinished(ConvertQueue.TaskState state, boolean success, int errorCode) {
            code = errorCode;
        }

        @Override
        public void onTaskCancelled(long taskId, String filePath) {
            cancelledId = taskId;
        }
    };

    @After
    public void tearDown() {
        // ConvertQueue.getInstance hands out one shared queue, so a listener left registered would
        // keep writing into this test object.
        ConvertQueue.getInstance().removeListener(listener);
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void mediaInfoOfVideoAndAudio() throws Exception {
        // The second argument is false for the video file and true for the audio-only file below.
        Map<String, String> video = MediaConverter.parseInfoMap(MediaConverter.queryMediaInfo(
                TestMedia.video(tmp.newFile("v.mp4"), 2, 320, 240).getPath(), false));
        // A 2-second clip reports about 2000 under this key, within a tolerance of 100.
        assertEquals(2000, Long.parseLong(video.get("1UgQUfkN")), 100);
        assertEquals("h264", video.get("DwOxyfPa"));
        assertEquals("1", video.get("zz8lJi6I"));
        assertEquals("320", video.get("IuHg0EbB"));
        assertEquals("240", video.get("WX6V1ecJ"));
        assertEquals("0", video.get("1ecJWX6V"));
        assertEquals("aac", video.get("wszr2sAQ"));
        assertEquals("1", video.get("0SdJw2cS"));

        Map<String, String> audio = MediaConverter.parseInfoMap(MediaConverter.queryMediaInfo(
                TestMedia.tone(tmp.newFile("t.mp3"), 3).getPath(), true));
        assertEquals("mp3", audio.get("wszr2sAQ"));
        assertEquals("44100", audio.get("BPvnLrNG"));
        assertEquals("1", audio.get("taUcSkao"));
        // For the tone, DwOxyfPa reads empty and zz8lJi6I reads 0, where the video read h264 and
        // 1.
        assertEquals("", audio.get("DwOxyfPa"));
        assertEquals("0", audio.get("zz8lJi6I"));
        assertTrue(Integer.parseInt(MediaUtils.extractLink(audio)) > 1000);
        // A file that does not exist gives null instead of an empty result.
        assertNull(MediaConverter.queryMediaInfo(new File(tmp.getRoot(), "none.mp3").getPath(), true));
    }

    @Test
    public void missingInputFailsWithItsCodeAndMessage() {
        // The input path points to no file, and the duration is 3000.
        ConvertBean bean = toMp3(new File(tmp.getRoot(), "none.mp4").getPath(), 3000);
        start(bean);
        // The wait ends once onTaskFinished reports any error code.
        waitFor(() -> code != -1);
        // Error code 834053 must map to the unsupport_file string through the queue's
        // getErrorMessage.
        assertEquals(834053, code);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unsupport_file),
                ConvertQueue.getInstance().getErrorMessage(code));
        // A failed conversion must leave no output file behind.
        assertFalse(new File(bean.getOutputPath()).exists());
    }

    @Test
    public void progressReachesTheQueueAndCancelRemovesTheOutput() throws Exception {
        // A 300-second tone, with a duration of 300000, keeps the task running long enough to
        // cancel it in mid-conversion.
        ConvertBean bean = toMp3(TestMedia.tone(tmp.newFile("long.wav"), 300).getPath(), 300000);
        start(bean);
        waitFor(() -> progress > 0);
        // The reported total equals the duration set on the bean.
        assertEquals(300000, total);
        assertTrue(progress <= total);
        // The output file already exists while the task is still running.
        assertTrue(new File(bean.getOutputPath()).exists());

        ConvertManager.getInstance().cancel(bean);
        waitFor(() -> !new File(bean.getOutputPath()).exists());
        assertEquals(bean.getId(), cancelledId);
        // A cancel is reported only through onTaskCancelled, so code stays at -1 and
        // onTaskFinished was never called.
        assertEquals(-1, code);
    }

    private ConvertBean toMp3(String input, int duration) {
        ConvertBean bean = new ConvertBean();
        bean.setInputPath(input);
        bean.setOutputName("out");
        bean.setDuration(duration);
        // The end time equals the duration, so the whole input is converted.
        bean.setEndTime(duration);
        bean.setEncoder("mp3");
        bean.setFormatIndex(0);
        return bean;
    }

    /** Queues the bean as the screens do and runs the service the queue starts. */
    private void start(ConvertBean bean) {
        ConvertQueue.getInstance().addListener(listener);
        ConvertManager.getInstance().enqueue(bean);
        // Robolectric does not run services that get started, so the intent the queue started is
        // taken and used to build ConvertService, then delivered with flags 0 and start id 1.
        service = Robolectric.buildService(ConvertService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
    }
}
