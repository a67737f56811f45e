/*
 * Share entry that logs the "Share/AudioCut" screen on each start and forwards shared media to
 * AudioCutterActivity, with the parser's required flag set.
 */
package com.torsavia.videotomp3;

import unnamed.Analytics2;

public class ShareEntryAudioCut extends ShareEntryActivity {

    @Override
    protected void onStart() {
        super.onStart();
        Analytics2.trackScreen("Share/AudioCut");
    }

    @Override
    protected Class getTargetActivity() {
        return AudioCutterActivity.class;
    }

    @Override
    protected boolean isShareBeanRequired() {
        return true;
    }
}
