/*
 * Shows two spinners preset from the bean's sample-rate index and channel index. The chosen
 * positions are written back only when the positive button is pressed; the negative button leaves
 * the bean unchanged.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.torsavia.videotomp3.bean.ConvertBean;

import mp3videoconverter.videotomp3.videotomp3converter.R;

/**
 * Chooses the output's sample rate and channels (stereo or mono) for the named format.
 */
public class QualityDialog {

    private final Activity activity;
    private final ConvertBean bean;
    private final String formatName;

    public QualityDialog(Activity activity, ConvertBean bean, String formatName) {
        this.activity = activity;
        this.bean = bean;
        this.formatName = formatName;
    }

    public void show() {
        View view = LayoutInflater.from(activity).inflate(R.layout.convert_quality_dialog, null, false);
        final Spinner rate = view.findViewById(R.id.convert_quality_rate);
        final Spinner channels = view.findViewById(R.id.convert_quality_channels);
        rate.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, CodecTable.QUALITY_LABELS));
        channels.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, CodecTable.CHANNEL_NAMES));
        // The bean's indices are used directly as spinner positions, so they must stay within the
        // lengths of CodecTable.QUALITY_LABELS and CHANNEL_NAMES.
        rate.setSelection(bean.getSampleRateIndex());
        channels.setSelection(bean.getChannels());
        new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.convert_quality_title, formatName)).setView(view)
                .setPositiveButton(R.string.jw, (dialog, which) -> {
                    // Positions are saved, not values, so their meaning depends on the order of
                    // the tables.
                    bean.setSampleRateIndex(rate.getSelectedItemPosition());
                    bean.setChannels(channels.getSelectedItemPosition());
                })
                .setNegativeButton(R.string.b7, null).show();
    }
}
