/*
 * Shows a popup with date, name and duration radio options below an anchor, with the current mode
 * pre-checked. When the user picks an option, the popup recolours the buttons, dismisses itself
 * and reports the chosen mode to the listener. The popup and button references are created on the
 * first show and reused. The change listener is detached while the current mode is applied, so
 * only user taps reach it.
 */
package com.torsavia.videotomp3.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torsavia.videotomp3.R;
import com.torsavia.videotomp3.application.AppContext;
import com.torsavia.videotomp3.utils.DisplayUtils;

public class SortPopup {

    private PopupWindow popupWindow;

    private View contentView;

    private RadioButton nameButton;

    private RadioButton dateButton;

    private RadioButton durationButton;

    private SortListener listener;

    public void setSortListener(SortListener listener) {
        this.listener = listener;
    }

    public void show(Context context, final View anchor, SortMode sortMode) {
        if (popupWindow == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.layout_popup_sort, null);
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dateButton = contentView.findViewById(R.id.btnDate);
            nameButton = contentView.findViewById(R.id.btnName);
            // These three buttons are cached once and used by both checkSortOption and the change
            // listener.
            durationButton = contentView.findViewById(R.id.btnDUration);
        }

        RadioGroup radioGroup = contentView.findViewById(R.id.radioGroup);
        // Detaching first keeps the programmatic check from being treated as a user choice, which
        // would dismiss the popup and notify the listener.
        radioGroup.setOnCheckedChangeListener(null);
        // Modes other than DATE, NAME and DURATION leave the buttons as they were from the last
        // show.
        checkSortOption(sortMode);
        radioGroup.setOnCheckedChangeListener(checkedListener);
        // The negative offset lifts the popup 4dp onto the anchor.
        int y = DisplayUtils.dpToPx(context, 4) * -1;
        popupWindow.showAsDropDown(anchor, 0, y);
    }

    private void checkSortOption(SortMode sortMode) {
        if (SortMode.DATE == sortMode) {
            checkExclusive(dateButton, nameButton, durationButton);
        } else if (SortMode.NAME == sortMode) {
            checkExclusive(nameButton, dateButton, durationButton);
        } else if (SortMode.DURATION == sortMode) {
            checkExclusive(durationButton, nameButton, dateButton);
        }
    }

    /**
     * Besides unchecking the others, this recolours every button, which the radio group does not
     * do on its own. Checked text uses theme_primary and unchecked text uses text_primary.
     */
    private void checkExclusive(RadioButton check, RadioButton... uncheck) {
        setButtonChecked(check, true);
        if (uncheck != null && uncheck.length > 0) {
            for (RadioButton button : uncheck) {
                setButtonChecked(button, false);
            }
        }
    }

    private void setButtonChecked(RadioButton radioButton, boolean isChecked) {
        radioButton.setChecked(isChecked);
        if (isChecked) {
            // Colours come from the application's resources rather than the popup's context, so
            // any button passed in is recoloured the same way.
            radioButton.setTextColor(AppContext.getApplication().getResources().getColor(R.color.theme_primary));
        } else {
            radioButton.setTextColor(AppContext.getApplication().getResources().getColor(R.color.text_primary));
        }
    }

    private final RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // DATE is the fallback, so a checked id outside the three buttons is reported as DATE.
            SortMode sortMode = SortMode.DATE;
            switch (checkedId) {
                case R.id.btnDate:
                    checkExclusive(dateButton, nameButton, durationButton);
                    break;

                case R.id.btnName:
                    sortMode = SortMode.NAME;
                    checkExclusive(nameButton, dateButton, durationButton);
                    break;

                case R.id.btnDUration:
                    sortMode = SortMode.DURATION;
                    checkExclusive(durationButton, nameButton, dateButton);
                    break;
            }

            // The popup is dismissed before the listener runs, so the listener sees it already
            // closed.
            if (popupWindow != null) {
                popupWindow.dismiss();
            }

            if (listener != null) {
                listener.onSortSelected(sortMode);
            }
        }
    };

    /**
     * Receives the mode chosen by a user tap; it is not called when show pre-checks the current
     * mode.
     */
    public interface SortListener {
        void onSortSelected(SortMode sortMode);
    }
}
