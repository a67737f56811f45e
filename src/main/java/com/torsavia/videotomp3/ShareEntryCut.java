/*
 * Share entry that logs "Share/Cut" on each start and forwards shared media to CutterActivity,
 * using the default parser flag.
 */
package com.torsavia.videotomp3;

import unnamed.Analytics2;

public class ShareEntryCut extends ShareEntryActivity {

    @Override
    protected void onStart() {
        super.onStart();
        Analytics2.trackScreen("Share/Cut");
    }

    @Override
    protected Class getTargetActivity() {
        return CutterActivity.class;
    }
}
