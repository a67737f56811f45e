package unnamed;

import android.app.Activity;

import com.torsavia.videotomp3.feedback.FeedBackActivity;

/** com.torsavia.videotomp3.utils.AppUtils under the name these callers use, with the feedback screen. */
public class AppUtils extends com.torsavia.videotomp3.utils.AppUtils {

    public static void openFeedback(Activity activity) {
        FeedBackActivity.start(activity);
    }
}
