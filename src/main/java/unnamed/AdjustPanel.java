/*
 * Wraps the given panel view in a BottomSheetDialog, in one of two modes chosen by the panel's
 * tag. The seek bars start from the bean's values, and one shared listener rewrites the matching
 * label as a bar moves. Confirming writes the values back to the bean, dismisses the sheet, then
 * calls the callback with the panel tag and a summary value. The other button closes the sheet
 * without writing anything.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.torsavia.videotomp3.bean.ConvertBean;

import java.util.Locale;

import mp3videoconverter.videotomp3.videotomp3converter.R;

/**
 * Bottom panel that sets the bean's volume (view tagged "volume") or its fade in and fade out
 * (tagged "fade"). The values are written to the bean on confirm, then the callback is told.
 */
public class AdjustPanel {

    public interface Callback {
        void onValueChanged(Object tag, float value);
    }

    public static void show(Activity activity, final View panel, final ConvertBean bean, final Callback callback) {
        final Dialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(panel);
        // Any tag other than "fade", including a null tag, selects the volume mode.
        final boolean fade = "fade".equals(panel.getTag());
        // Volume in percent (0 to 200); fades in tenths of a second (0 to 10 s).
        final SeekBar first = panel.findViewById(fade ? R.id.hm : R.id.convert_volume_seek);
        final SeekBar second = fade ? (SeekBar) panel.findViewById(R.id.hq) : null;
        final TextView firstLabel = panel.findViewById(fade ? R.id.a21 : R.id.convert_volume_value);
        final TextView secondLabel = fade ? (TextView) panel.findViewById(R.id.a22) : null;
        SeekBar.OnSeekBarChangeListener labeller = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // One listener serves both bars and picks the label by which bar moved. In volume
                // mode only the first bar is wired, so the second label is never needed.
                TextView label = seekBar == first ? firstLabel : secondLabel;
                // For example, fade progress 25 shows "2.5s" and volume progress 150 shows "150%".
                // Locale.US keeps the decimal separator a dot.
                label.setText(fade ? String.format(Locale.US, "%.1fs", progress / 10f) : String.format(Locale.US, "%d%%", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        first.setOnSeekBarChangeListener(labeller);
        if (fade) {
            second.setOnSeekBarChangeListener(labeller);
            // Fades are stored in milliseconds, and dividing by 100 gives tenths of a second:
            // 2,500 ms becomes progress 25.
            first.setProgress((int) (bean.getFadeIn() / 100));
            second.setProgress((int) (bean.getFadeOut() / 100));
            // The labels are filled by direct calls because setProgress fires the listener only
            // when the value changes. A bar already at 0 given a value of 0 would otherwise leave
            // its label empty.
            labeller.onProgressChanged(first, first.getProgress(), false);
            labeller.onProgressChanged(second, second.getProgress(), false);
        } else {
            // Rounding turns a fraction such as 1.0 into progress 100, and guards against a float
            // product that lands just below a whole number.
            first.setProgress(Math.round(bean.getVolume() * 100));
            labeller.onProgressChanged(first, first.getProgress(), false);
        }
        // This button closes the sheet without writing anything to the bean.
        panel.findViewById(R.id.kb).setOnClickListener(v -> dialog.dismiss());
        panel.findViewById(R.id.kd).setOnClickListener(v -> {
            float value;
            if (fade) {
                // Tenths of a second go back to milliseconds: progress 25 becomes 2,500.
                bean.setFadeIn(first.getProgress() * 100L);
                bean.setFadeOut(second.getProgress() * 100L);
                // In fade mode the callback gets the two fades added together, for example 2,500 +
                // 1,000 = 3,500. In volume mode it gets the volume fraction.
                value = bean.getFadeIn() + bean.getFadeOut();
            } else {
                bean.setVolume(first.getProgress() / 100f);
                value = bean.getVolume();
            }
            dialog.dismiss();
            callback.onValueChanged(panel.getTag(), value);
        });
        dialog.show();
    }
}
