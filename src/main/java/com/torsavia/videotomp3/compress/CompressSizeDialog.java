package com.torsavia.videotomp3.compress;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torsavia.videotomp3.bean.VideoCompressBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mp3videoconverter.videotomp3.videotomp3converter.R;

import unnamed.CompressUtils;
import unnamed.MediaUtils2;

/**
 * Dialog that presents compression presets (Small/Medium/Large/Custom)
 * and reports the selected output resolution and estimated file size to its listener.
 *
 * <p>Usage: call {@link #setListener(OnSizeSelectedListener)} then {@link #show(Context, VideoCompressBean)}.
 * The dialog checks the preset matching the bean's current size mode.
 */
public class CompressSizeDialog {

    private Context context;
    private AlertDialog dialog;
    private VideoCompressBean bean;

    private OnSizeSelectedListener listener;
    private int sizeMode;
    private int outWidth;
    private int outHeight;
    private long outSize;
    /**
     * A value of -1 means unset. The first show() replaces it with the seek bar's maximum, so
     * confirming Custom without moving the bar uses the full value.
     */
    private int seekProgress = -1;

    private RadioButton radioSmall;
    private RadioButton radioMedium;
    private RadioButton radioLarge;
    private RadioButton radioCustom;
    private TextView smallSizeText;
    private TextView mediumSizeText;
    private TextView largeSizeText;
    private TextView customResolutionText;
    private TextView customSizeText;
    private TextView customPercentText;
    private SeekBar customSeekBar;
    private List<RadioButton> radioButtons;
    private List<TextView> sizeTitles;
    private List<TextView> sizeDetails;

    /** Callback interface invoked when the user confirms a compression size choice. */
    public interface OnSizeSelectedListener {
        /**
         * @param mode   size mode index (1=Small, 2=Medium, 3=Large, 4=Custom)
         * @param width  output video width in pixels
         * @param height output video height in pixels
         * @param type   compression percentage (50, 75, 100, or custom-derived)
         * @param size   estimated compressed file size
         */
        void onSizeSelected(int mode, int width, int height, int type, long size);
    }

    /** Handles click events for the dialog's preset rows and action buttons. */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Row clicks only check a radio button; checkedListener does the actual selection
            // work.
            if (id == R.id.p7) {
                radioSmall.setChecked(true);
            } else if (id == R.id.oo) {
                radioMedium.setChecked(true);
            } else if (id == R.id.ol) {
                radioLarge.setChecked(true);
            } else if (id == R.id.o7) {
                radioCustom.setChecked(true);
            } else if (id == R.id.a1f) {
                dialog.dismiss();
            } else if (id == R.id.a2t) {
                if (listener != null) {
                    int percent = 0;
                    if (sizeMode == 1) {
                        percent = 50;
                    } else if (sizeMode == 2) {
                        percent = 75;
                    } else if (sizeMode == 3) {
                        percent = 100;
                    } else if (sizeMode == 4) {
                        // The same +10 offset as the seek listener, so a progress of 40 reports
                        // 50.
                        percent = seekProgress + 10;
                    }
                    // The width, height and size sent are whatever selectSizeMode or the seek
                    // listener stored last.
                    listener.onSizeSelected(sizeMode, outWidth, outHeight, percent, outSize);
                }
                // The dialog is dismissed even when no listener is set.
                dialog.dismiss();
            }
        }
    };

    /**
     * Handles seekbar progress changes for the custom mode.
     *
     * <p>Recalculates estimated size and resolution based on the new thumb position.
     */
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The seek listener is attached before customPercentText is looked up in show(), so
            // early callbacks find it null.
            if (customPercentText == null) {
                return;
            }
            seekProgress = progress;
            // The offset keeps the percentage at 10 or more; a progress of 0 gives 10%.
            int percentage = progress + 10;
            customPercentText.setText(percentage + "%");
            outSize = CompressUtils.estimateSize(
                    percentage, bean.getTargetSize(), bean.getDuration());
            String sizeStr = MediaUtils2.formatValue(outSize);
            customSizeText.setText(sizeStr);
            outWidth = CompressUtils.scaleDimension(percentage, bean.getWidth());
            outHeight = CompressUtils.scaleDimension(percentage, bean.getHeight());
            customResolutionText.setText(String.format(
                    Locale.US, "%s x %s", outWidth, outHeight));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Listens for checked state changes on the radio buttons.
     *
     * <p>The "Custom" radio button also toggles the custom controls; a checked button
     * is passed to {@link #selectSizeMode(int)}.
     */
    private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The Custom button reacts to unchecking as well, to hide its controls. The other
            // buttons ignore unchecking, which selectSizeMode causes on every button it deselects.
            if (buttonView.getId() == R.id.tz) {
                setCustomVisible(isChecked);
                if (isChecked) {
                    selectSizeMode(R.id.tz);
                }
            } else if (isChecked) {
                selectSizeMode(buttonView.getId());
            }
        }
    };

    /**
     * Applies the selected preset size mode.
     *
     * <p>Takes resolution and estimated file size for the given preset
     * from the source bean's dimensions and the precomputed sizes.
     *
     * @param radioId the resource ID of the selected radio button
     */
    private void selectSizeMode(int radioId) {
        if (radioId == R.id.u6) {
            // The tag must already hold the Long set in show(); the cast fails otherwise.
            outSize = (Long) smallSizeText.getTag();
            outWidth = CompressUtils.scaleSmall(bean.getWidth());
            outHeight = CompressUtils.scaleSmall(bean.getHeight());
            sizeMode = 1;
        } else if (radioId == R.id.u1) {
            outSize = (Long) mediumSizeText.getTag();
            outWidth = CompressUtils.scaleMedium(bean.getWidth());
            outHeight = CompressUtils.scaleMedium(bean.getHeight());
            sizeMode = 2;
        } else if (radioId == R.id.u0) {
            outSize = (Long) largeSizeText.getTag();
            outWidth = CompressUtils.scaleLarge(bean.getWidth());
            outHeight = CompressUtils.scaleLarge(bean.getHeight());
            sizeMode = 3;
        } else if (radioId == R.id.tz) {
            // Custom takes its size, width and height from the bar's position.
            seekListener.onProgressChanged(customSeekBar, customSeekBar.getProgress(), false);
            sizeMode = 4;
        }

        // Check only the selected button and update text colors to indicate active/inactive state
        for (int i = 0; i < radioButtons.size(); i++) {
            // Index i pairs entries from three lists that show() fills in the same order: Small,
            // Medium, Large, Custom.
            RadioButton rb = radioButtons.get(i);
            boolean checked = radioId == rb.getId();
            // Calling setChecked(true) on the button that is already checked fires no callback, so
            // this loop does not recurse.
            rb.setChecked(checked);
            TextView title = sizeTitles.get(i);
            Resources res = context.getResources();
            title.setTextColor(checked
                    ? res.getColor(R.color.c2)
                    : res.getColor(R.color.bv));
            sizeDetails.get(i).setTextColor(checked
                    ? context.getResources().getColor(R.color.c2)
                    : context.getResources().getColor(R.color.bv));
        }
    }

    /**
     * Toggles visibility of the custom-mode-specific controls
     * (resolution text, seekbar, percentage text, and size text).
     *
     * @param isCustom {@code true} to show custom controls, {@code false} to hide them
     */
    private void setCustomVisible(boolean isCustom) {
        customResolutionText.setVisibility(isCustom ? View.VISIBLE : View.GONE);
        customSeekBar.setVisibility(isCustom ? View.VISIBLE : View.GONE);
        customPercentText.setVisibility(isCustom ? View.VISIBLE : View.GONE);
        customSizeText.setVisibility(isCustom ? View.VISIBLE : View.GONE);
        // The 100% size is filled in only once: while the text is still empty and the bar sits at
        // its maximum. It also sets outSize.
        if (TextUtils.isEmpty(customSizeText.getText().toString())
                && customSeekBar.getProgress() == customSeekBar.getMax()) {
            outSize = CompressUtils.estimateSize(
                    100, bean.getTargetSize(), bean.getDuration());
            String sizeStr = MediaUtils2.formatValue(outSize);
            customSizeText.setText(sizeStr);
        }
    }

    /**
     * Sets the listener that receives the selected size when the user confirms.
     *
     * @param l the listener to invoke on size selection
     */
    public void setListener(OnSizeSelectedListener l) {
        listener = l;
    }

    /**
     * Shows the size-selection dialog.
     *
     * <p>On the first call, inflates the dialog layout and wires up all listeners.
     * Subsequent calls reuse the already-constructed dialog.
     *
     * @param ctx the context to use for layout inflation
     * @param b   the bean whose properties (resolution, target size, duration) drive the UI
     */
    public void show(Context ctx, VideoCompressBean b) {
        // If either argument is null, nothing is shown.
        if (ctx == null || b == null) {
            return;
        }
        context = ctx;
        bean = b;
        // The mode is re-read on every call, so reopening the dialog reflects the last confirmed
        // choice.
        sizeMode = b.getSizeMode();

        // Preset texts and size tags are computed only here, from the bean passed on the first
        // call.
        if (dialog == null) {
            View contentView = LayoutInflater.from(ctx).inflate(R.layout.ca, null, false);
            dialog = new AlertDialog.Builder(ctx).setView(contentView).create();
            radioButtons = new ArrayList<>();
            sizeTitles = new ArrayList<>();
            sizeDetails = new ArrayList<>();

            // Set up Small size preset
            contentView.findViewById(R.id.p7).setOnClickListener(clickListener);
            radioSmall = contentView.findViewById(R.id.u6);
            radioSmall.setOnCheckedChangeListener(checkedListener);
            TextView smallTitle = contentView.findViewById(R.id.a3h);
            TextView smallDetail = contentView.findViewById(R.id.a3i);
            smallSizeText = contentView.findViewById(R.id.a3j);

            // Set up Medium size preset
            contentView.findViewById(R.id.oo).setOnClickListener(clickListener);
            radioMedium = contentView.findViewById(R.id.u1);
            radioMedium.setOnCheckedChangeListener(checkedListener);
            TextView mediumTitle = contentView.findViewById(R.id.a2g);
            TextView mediumDetail = contentView.findViewById(R.id.a2h);
            mediumSizeText = contentView.findViewById(R.id.a2i);

            // Set up Large size preset
            contentView.findViewById(R.id.ol).setOnClickListener(clickListener);
            radioLarge = contentView.findViewById(R.id.u0);
            radioLarge.setOnCheckedChangeListener(checkedListener);
            TextView largeTitle = contentView.findViewById(R.id.a2_);
            TextView largeDetail = contentView.findViewById(R.id.a2a);
            largeSizeText = contentView.findViewById(R.id.a2b);

            // Set up Custom size preset
            contentView.findViewById(R.id.o7).setOnClickListener(clickListener);
            radioCustom = contentView.findViewById(R.id.tz);
            radioCustom.setOnCheckedChangeListener(checkedListener);
            TextView customTitle = contentView.findViewById(R.id.a1o);
            customResolutionText = contentView.findViewById(R.id.a1p);
            customSizeText = contentView.findViewById(R.id.a1q);
            customSeekBar = contentView.findViewById(R.id.wl);
            customSeekBar.setOnSeekBarChangeListener(seekListener);
            customPercentText = contentView.findViewById(R.id.a32);

            if (seekProgress == -1) {
                seekProgress = customSeekBar.getMax();
            }

            // These lists must keep the same order, because selectSizeMode indexes them together.
            sizeTitles.add(smallTitle);
            sizeTitles.add(mediumTitle);
            sizeTitles.add(largeTitle);
            sizeTitles.add(customTitle);
            sizeDetails.add(smallSizeText);
            sizeDetails.add(mediumSizeText);
            sizeDetails.add(largeSizeText);
            sizeDetails.add(customSizeText);
            radioButtons.add(radioSmall);
            radioButtons.add(radioMedium);
            radioButtons.add(radioLarge);
            radioButtons.add(radioCustom);

            contentView.findViewById(R.id.a1f).setOnClickListener(clickListener);
            contentView.findViewById(R.id.a2t).setOnClickListener(clickListener);

            // Populate resolution previews for each preset
            int width = b.getWidth();
            int height = b.getHeight();
            Locale locale = Locale.US;
            smallDetail.setText(String.format(locale, "%d x %d",
                    CompressUtils.scaleSmall(width),
                    CompressUtils.scaleSmall(height)));
            mediumDetail.setText(String.format(locale, "%d x %d",
                    CompressUtils.scaleMedium(width),
                    CompressUtils.scaleMedium(height)));
            largeDetail.setText(String.format(locale, "%d x %d",
                    CompressUtils.scaleLarge(width),
                    CompressUtils.scaleLarge(height)));
            // Custom shows the Large resolution until the bar is moved.
            customResolutionText.setText(String.format(locale, "%d x %d",
                    CompressUtils.scaleLarge(width),
                    CompressUtils.scaleLarge(height)));

            // Populate file size previews for each preset
            long smallSize = CompressUtils.estimateSize(50, bean.getTargetSize(), bean.getDuration());
            // The tag keeps the raw size for selectSizeMode; the text holds only the formatted
            // form.
            smallSizeText.setTag(smallSize);
            smallSizeText.setText(MediaUtils2.formatValue(smallSize));
            long mediumSize = CompressUtils.estimateSize(75, bean.getTargetSize(), bean.getDuration());
            mediumSizeText.setTag(mediumSize);
            mediumSizeText.setText(MediaUtils2.formatValue(mediumSize));
            long largeSize = CompressUtils.estimateSize(100, bean.getTargetSize(), bean.getDuration());
            largeSizeText.setTag(largeSize);
            largeSizeText.setText(MediaUtils2.formatValue(largeSize));
        }
        // This avoids showing the dialog again while it is already open.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // Checking happens after show(). A mode outside 1 to 4 checks nothing, and a button that
        // is already checked fires no change.
        if (sizeMode == 1) {
            radioSmall.setChecked(true);
        } else if (sizeMode == 2) {
            radioMedium.setChecked(true);
        } else if (sizeMode == 3) {
            radioLarge.setChecked(true);
        } else if (sizeMode == 4) {
            radioCustom.setChecked(true);
        }
    }
}
