/*
 * Share entry that logs "Share/Convert" on each start and forwards shared media to
 * ConvertActivity, using the default parser flag.
 */
package com.torsavia.videotomp3;

import unnamed.Analytics2;

public class ShareEntryConvert extends ShareEntryActivity {

    @Override
    protected void onStart() {
        super.onStart();
        Analytics2.trackScreen("Share/Convert");
    }

    @Override
    protected Class getTargetActivity() {
        return ConvertActivity.class;
    }

}
