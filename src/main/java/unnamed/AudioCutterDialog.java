/*
 * Shows a bottom-anchored dialog with two seek bars for choosing fade-in and fade-out lengths of
 * an AudioCutterBean, and writes the chosen values back to it. show builds the dialog once and, on
 * every call, resets both pending fades to -1 and reloads the bars from the bean; dragging a bar
 * records a pending value in milliseconds. The confirm button checks that both fades fit the cut,
 * then either saves at once or first calls the helper's request, whose callback saves when its
 * result is false. saveFades copies touched fades into the bean, logs them, notifies the listener
 * and dismisses.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.torsavia.videotomp3.bean.AudioCutterBean;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;

import mp3videoconverter.videotomp3.videotomp3converter.R;

public class AudioCutterDialog {
    public interface FadeSaveListener {
        void onFadesSaved();
    }

    private AlertDialog dialog = null;
    private final AudioCutterBean audioBean;
    private final Context context;
    private final AdHelper permissionRequester;
    private final FadeSaveListener saveListener;
    /**
     * When true the confirm button saves directly; set by show and by a false helper result.
     */
    private boolean finishAfterSave = false;
    /**
     * Pending fades in milliseconds; -1 means the bar was not moved since show, so the bean's
     * value stands.
     */
    private long fadeInMs;
    private long fadeOutMs;
    private SeekBar startSeekBar;
    private SeekBar endSeekBar;
    private TextView startLabel;
    private TextView endLabel;

    public AudioCutterDialog(Context context, AudioCutterBean bean, FadeSaveListener listener) {
        this.context = context;
        this.audioBean = bean;
        this.saveListener = listener;
        AudioCutterDialog self = this;
        // The helper's callback is routed to onPermissionResult; init and preload run here, before
        // any show.
        permissionRequester = new AdHelper((Activity) context, (play, force) -> self.onPermissionResult(context, play, force), "AudioCutterPage");
        permissionRequester.init();
        permissionRequester.preload();
    }

    /**
     * Applies one color resource to the title, both icons, both fade labels with their icons, and
     * the two value labels.
     */
    private void styleViews(Context ctx, View v) {
        TextView title = (TextView) v.findViewById(R.id.a1u);
        title.setText(ctx.getResources().getString(R.string.dt));
        int color = ctx.getResources().getColor(R.color.ep);
        title.setTextColor(color);
        ((LinearLayout) v.findViewById(R.id.o0)).setBackgroundResource(R.drawable.c9);
        ((ImageView) v.findViewById(R.id.kx)).setImageTintList(ColorStateList.valueOf(color));
        ((ImageView) v.findViewById(R.id.lj)).setImageTintList(ColorStateList.valueOf(color));
        AppCompatTextView fadeInLabel = (AppCompatTextView) v.findViewById(R.id.hl);
        fadeInLabel.setTextColor(color);
        Drawable fadeInIcon = ctx.getResources().getDrawable(R.drawable.ju);
        fadeInIcon.setTint(color);
        fadeInLabel.setCompoundDrawablesWithIntrinsicBounds(fadeInIcon, null, null, null);
        AppCompatTextView fadeOutLabel = (AppCompatTextView) v.findViewById(R.id.hp);
        fadeOutLabel.setTextColor(color);
        Drawable fadeOutIcon = ctx.getResources().getDrawable(R.drawable.jv);
        fadeOutIcon.setTint(color);
        fadeOutLabel.setCompoundDrawablesWithIntrinsicBounds(fadeOutIcon, null, null, null);
        ((TextView) v.findViewById(R.id.a21)).setTextColor(color);
        ((TextView) v.findViewById(R.id.a22)).setTextColor(color);
    }

    // both fades together must fit into the audio length the cut leaves
    private boolean isFadeValid(AudioCutterBean bean) {
        if (bean == null) {
            return false;
        }
        int fadeType = bean.getCutMode();
        // A fade still at -1 falls back to the bean's stored value. Example: duration 10000,
        // selected 4000, fades 3000 and 2500 sum to 5500; in cut mode 0 that exceeds 4000 and
        // fails, in any other mode it is checked against 10000 - 4000 = 6000 and passes.
        long totalFade = (fadeInMs > -1 ? fadeInMs : bean.getFadeIn())
                + (fadeOutMs > -1 ? fadeOutMs : bean.getFadeOut());
        if (fadeType == 0) {
            return totalFade <= bean.getSelectedDuration();
        }
        return totalFade <= bean.getDuration() - bean.getSelectedDuration();
    }

    /**
     * Ignored once the activity is finishing; a false result marks the dialog for direct saving
     * and saves now, while true does nothing here.
     */
    private void onPermissionResult(Context ctx, boolean res, boolean secondFlag) {
        Activity activity = (Activity) ctx;
        if (activity.isFinishing()) {
            return;
        }
        if (!res) {
            finishAfterSave = true;
            saveFades();
        }
    }

    private void updateLabels(AudioCutterBean data) {
        if (data == null) {
            return;
        }
        // Locale.US with pattern 0.0 keeps a '.' decimal separator, which the Double.parseDouble
        // in the listener relies on.
        final Locale locale = Locale.US;
        final DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(locale);
        formatter.applyPattern("0.0");
        startLabel.setText(String.format(locale, "%ss", formatter.format(data.getFadeIn() / 1000.0f)));
        endLabel.setText(String.format(locale, "%ss", formatter.format(data.getFadeOut() / 1000.0f)));
        // Listeners are detached while setProgress runs so the initial positions are not recorded
        // as changes and the pending fades stay at -1.
        startSeekBar.setOnSeekBarChangeListener(null);
        endSeekBar.setOnSeekBarChangeListener(null);
        // Bars count tenths of a second: a 2500 ms fade gives progress 25.
        startSeekBar.setProgress((int) (data.getFadeIn() / 100));
        endSeekBar.setProgress((int) (data.getFadeOut() / 100));
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 25 formats as 2.5, parses back and is stored as 2500 ms, with the label
                // showing 2.5s; the bar id decides which fade is updated.
                String formatted = formatter.format(progress / 10.0f);
                double val = Double.parseDouble(formatted.trim());
                if (seekBar.getId() == R.id.hm) {
                    fadeInMs = (long) (val * 1000.0d);
                    startLabel.setText(String.format(Locale.US, "%ss", formatted));
                } else if (seekBar.getId() == R.id.hq) {
                    fadeOutMs = (long) (val * 1000.0d);
                    endLabel.setText(String.format(Locale.US, "%ss", formatted));
                }
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }


            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startSeekBar.setOnSeekBarChangeListener(listener);
        endSeekBar.setOnSeekBarChangeListener(listener);
    }

    private final DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {


        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Back dismisses only on the first key event, not on repeats; returning false leaves
            // the key unconsumed.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                dialog.dismiss();
            }
            return false;
        }
    };
    private final View.OnClickListener clickListener = new View.OnClickListener() {


        @Override
        public void onClick(View btn) {
            // kb dismisses; kd validates, and an invalid total shows a toast and closes without
            // saving; other ids do nothing.
            int id = btn.getId();
            if (id != R.id.kb) {
                if (id == R.id.kd) {
                    if (!isFadeValid(audioBean)) {
                        MessageUtils.showToast(R.string.dw);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } else if (finishAfterSave) {
                        saveFades();
                    } else {
                        // Saving is deferred to the helper's callback, which saves only when its
                        // result is false.
                        permissionRequester.request(9);
                    }
                }
            } else if (dialog != null) {
                dialog.dismiss();
            }
        }
    };

    public AdHelper getPermissionRequester() {
        return permissionRequester;
    }


    /**
     * Each touched fade is written and enabled, and its label text such as 2.5s is logged; the
     * event is sent only if a fade changed, but the listener is notified and the dialog dismissed
     * either way. Does nothing without a bean.
     */
    public void saveFades() {
        if (audioBean == null) {
            return;
        }
        HashMap<String, String> analyticsMap = new HashMap<>();
        if (fadeInMs > -1) {
            audioBean.setFadeIn(fadeInMs);
            audioBean.setFadeInEnabled(true);
            analyticsMap.put("AudioCutterFadeIn", startLabel.getText().toString());
        }
        if (fadeOutMs > -1) {
            audioBean.setFadeOut(fadeOutMs);
            audioBean.setFadeOutEnabled(true);
            analyticsMap.put("AudioCutterFadeOut", endLabel.getText().toString());
        }
        if (analyticsMap.size() > 0) {
            Analytics.logEvent("AudioCutterFadeEvent", "AudioCutterFadeLabel", analyticsMap);
        }
        if (saveListener != null) {
            saveListener.onFadesSaved();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show(boolean shouldFinishAfter) {
        // Returns without effect when the context or the bean is null.
        if (context == null || audioBean == null) {
            return;
        }
        finishAfterSave = shouldFinishAfter;
        fadeInMs = -1;
        fadeOutMs = -1;
        if (dialog == null) {
            // The view, window settings and listeners are set up on the first show only; later
            // calls reuse them and just reload the values.
            View view = LayoutInflater.from(context).inflate(R.layout.cy, null, true);
            dialog = new AlertDialog.Builder(context).setTitle(null).setView(view).create();
            Window win = dialog.getWindow();
            win.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = win.getAttributes();
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height of the content,
            // pinned to the bottom.
            lp.width = -1;
            lp.height = -2;
            lp.windowAnimations = R.style.fq;
            lp.gravity = Gravity.BOTTOM;
            win.setAttributes(lp);
            win.setBackgroundDrawableResource(android.R.color.transparent);
            // Outside touches and cancellation are disabled, so closing goes through the buttons
            // or the back-key listener.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            styleViews(context, view);
            dialog.setOnKeyListener(keyListener);
            view.findViewById(R.id.kb).setOnClickListener(clickListener);
            view.findViewById(R.id.kd).setOnClickListener(clickListener);
            startSeekBar = (SeekBar) view.findViewById(R.id.hm);
            endSeekBar = (SeekBar) view.findViewById(R.id.hq);
            startLabel = (TextView) view.findViewById(R.id.a21);
            endLabel = (TextView) view.findViewById(R.id.a22);
        }
        updateLabels(audioBean);
        dialog.show();
    }
}
