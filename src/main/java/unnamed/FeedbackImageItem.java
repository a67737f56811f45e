package unnamed;

import android.net.Uri;

/**
 * One cell of the feedback image row: a picked image (its Uri and file path) or, with type 1, the
 * "add image" placeholder.
 */
public class FeedbackImageItem {

    private final int type;
    private Uri uri;
    private String path;

    public FeedbackImageItem(int type) {
        this.type = type;
    }

    public FeedbackImageItem(Uri uri, String path) {
        this(0);
        this.uri = uri;
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public Uri getUri() {
        return uri;
    }
}
