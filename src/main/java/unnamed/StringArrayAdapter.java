package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** A spinner's list of texts, each shown in the given item layout. */
public class StringArrayAdapter extends ArrayAdapter<String> {

    public StringArrayAdapter(Context context, int layout, List<String> items) {
        super(context, layout, items);
    }

    public StringArrayAdapter(Context context, int layout, String[] items) {
        super(context, layout, items);
    }
}
