package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * Lets the user pick one document of a MIME type; the Uri comes back to the activity's
 * onActivityResult under the request code.
 */
public class ContentPicker {

    public static void pick(int requestCode, Activity activity, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(mimeType);
        activity.startActivityForResult(intent, requestCode);
    }
}
