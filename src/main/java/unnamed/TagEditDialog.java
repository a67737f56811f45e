/*
 * Fills five text fields and a genre spinner from the bean. All of them are written back, trimmed,
 * only when the positive button is pressed; the negative button leaves the bean untouched.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.torsavia.videotomp3.bean.ConvertBean;

import mp3videoconverter.videotomp3.videotomp3converter.R;

/**
 * Edits the tags written into the output: title, artist, album, genre, track and year.
 */
public class TagEditDialog {

    /**
     * Genre is not in this list because it uses a spinner. The order here must match the values
     * array and the setter calls in show().
     */
    private static final int[] FIELDS = {R.id.convert_tag_title, R.id.convert_tag_artist, R.id.convert_tag_album, R.id.convert_tag_track, R.id.convert_tag_year};

    private final Activity activity;
    private final ConvertBean bean;

    public TagEditDialog(Activity activity, ConvertBean bean) {
        this.activity = activity;
        this.bean = bean;
    }

    public void show() {
        final View view = LayoutInflater.from(activity).inflate(R.layout.convert_tag_dialog, null, false);
        // Same order as FIELDS; the array is reused to collect the edited texts.
        final String[] values = {bean.getTitle(), bean.getArtist(), bean.getAlbum(), bean.getTrack(), bean.getYear()};
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) view.findViewById(FIELDS[i])).setText(values[i]);
        }
        final Spinner genre = view.findViewById(R.id.convert_tag_genre);
        genre.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, CodecTable.genres));
        // The genre index is a position in CodecTable.genres.
        genre.setSelection(bean.getGenreIndex());
        new AlertDialog.Builder(activity).setTitle(R.string.convert_tags).setView(view)
                .setPositiveButton(R.string.jw, (dialog, which) -> {
                    for (int i = 0; i < FIELDS.length; i++) {
                        // Each text is trimmed, so a field holding only spaces is saved as an
                        // empty string.
                        values[i] = ((EditText) view.findViewById(FIELDS[i])).getText().toString().trim();
                    }
                    bean.setTitle(values[0]);
                    bean.setArtist(values[1]);
                    bean.setAlbum(values[2]);
                    bean.setTrack(values[3]);
                    bean.setYear(values[4]);
                    bean.setGenreIndex(genre.getSelectedItemPosition());
                })
                .setNegativeButton(R.string.b7, null).show();
    }
}
