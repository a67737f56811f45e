/*
 * Checks what AudioCutterBean derives, with no UI: the output length from cut mode and speed, and
 * the bitrate string from its index.
 */
package com.torsavia.videotomp3.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What an audio cut hands the converter: the output length and the encoder bitrate. */
@RunWith(RobolectricTestRunner.class)
public class AudioCutterBeanTest {

    @Test
    public void cutModeDecidesTheOutputAndTheBitrateFollowsItsIndex() {
        AudioCutterBean bean = new AudioCutterBean();
        bean.setDuration(60000);
        bean.setStartTime(10000);
        bean.setEndTime(25000);
        // Cut mode 0 keeps the range: 25000 - 10000 = 15000 ms.
        assertEquals(15000, bean.getOutputDuration());
        bean.setCutMode(1);
        // Cut mode 1 keeps the rest instead: 60000 - 15000 = 45000 ms.
        assertEquals(45000, bean.getOutputDuration());
        bean.setSpeed(1.5f);
        // Speed divides the length: 45000 / 1.5 = 30000 ms.
        assertEquals(30000, bean.getOutputDuration());

        assertEquals("128000", bean.getBitrate());
        bean.setSourceBitrate("96000");
        bean.setBitrateIndex(-1);
        // Index -1 falls back to the source bitrate.
        assertEquals("96000", bean.getBitrate());
        assertEquals(2, bean.findBitrateIndex(100000));
    }
}
