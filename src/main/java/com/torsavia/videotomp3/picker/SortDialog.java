/*
 * Presents a dialog with two radio groups, one for the sort key and one for ascending or
 * descending, and reports the confirmed pair to a listener. show() builds the views on its first
 * call. It then pushes the caller's key and order into the buttons through applySortKey and
 * applySortOrder, which keep the current selection in sortKey and sortOrder. Radio changes pass
 * through checkedListener into the same two methods, so the fields track what is checked. On
 * confirm, clickListener undoes the name-order inversion made in show(), calls the listener and
 * sends an analytics event.
 */
package com.torsavia.videotomp3.picker;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import mp3videoconverter.videotomp3.videotomp3converter.R;

import unnamed.Analytics;
import com.torsavia.videotomp3.view.SortMode;

public class SortDialog {

    private Context context;
    private AlertDialog dialog;
    private final String category;
    /**
     * Chooses at build time which extra key is offered: 1 shows the count option and hides
     * duration, and any other value does the reverse.
     */
    private int sourceType;

    private RadioButton dateButton;
    private RadioButton nameButton;
    private RadioButton durationButton;
    private RadioButton countButton;
    private RadioButton descButton;
    private RadioButton ascButton;

    /**
     * The key and order currently shown in the dialog. They start at DATE and DESC, so an apply
     * call with those values returns early without touching the buttons.
     */
    private SortMode sortKey;
    private SortMode sortOrder;
    private final SortListener listener;

    /**
     * Receives the key and order once the user confirms. For NAME, the order has already been
     * converted back to its stored sense.
     */
    public interface SortListener {
        void onSortChanged(SortMode key, SortMode order);
    }
    public SortDialog(Context context, String category, int sourceType, SortListener listener) {
        this.context = context;
        this.category = category;
        this.sourceType = sourceType;
        this.listener = listener;
        this.sortKey = SortMode.DATE;
        this.sortOrder = SortMode.DESC;
    }

    /**
     * Views are looked up only on the first call, right after the builder shows the dialog. Later
     * calls reuse them, and they return at once if the dialog is still on screen, so a second tap
     * cannot reset a choice in progress.
     */
    public void show(SortMode key, SortMode order) {
        if(dialog == null) {
            dialog = new AlertDialog.Builder(context)
                    .setView(R.layout.c3)
                    .show();
            dateButton = dialog.findViewById(R.id.fy);
            nameButton = dialog.findViewById(R.id.rm);
            durationButton = dialog.findViewById(R.id.gu);
            countButton = dialog.findViewById(R.id.i5);
            RadioGroup sortRg = dialog.findViewById(R.id.jg);
            sortRg.setOnCheckedChangeListener(checkedListener);
            if (sourceType == 1) {
                countButton.setVisibility(View.VISIBLE);
                durationButton.setVisibility(View.GONE);
            } else {
                countButton.setVisibility(View.GONE);
                durationButton.setVisibility(View.VISIBLE);
            }

            descButton = dialog.findViewById(R.id.g7);
            ascButton = dialog.findViewById(R.id.ce);
            RadioGroup orderRg = dialog.findViewById(R.id.jh);
            orderRg.setOnCheckedChangeListener(checkedListener);
            // Both click targets share clickListener, which tells the confirming id s5 apart from
            // the dismiss-only id e3.
            dialog.findViewById(R.id.s5).setOnClickListener(clickListener);
            dialog.findViewById(R.id.e3).setOnClickListener(clickListener);
        } else if (dialog.isShowing()) {
            return;
        }
        // Name sorting is shown with its order inverted relative to the stored order
        if (SortMode.NAME == key) {
            // Example: a stored NAME/ASC opens with DESC checked, and if the user leaves it alone,
            // confirm turns it back into ASC.
            order = order == SortMode.ASC ? SortMode.DESC : SortMode.ASC;
        }
        applySortKey(key);
        applySortOrder(order);
        dialog.show();
    }

    /**
     * Gone buttons are skipped, so the hidden duration or count button is never styled or checked.
     * A checked button gets bold text and color c2, and an unchecked one gets normal text and
     * color bv.
     */
    private void styleRadioButton(RadioButton button, boolean checked) {
        if (button.getVisibility() == View.GONE) {
            return;
        }
        if (checked) {
            button.setTypeface(null, Typeface.BOLD);
            button.setTextColor(context.getResources().getColor(R.color.c2));
            button.setChecked(true);
        } else {
            button.setTypeface(null, Typeface.NORMAL);
            button.setTextColor(context.getResources().getColor(R.color.bv));
            button.setChecked(false);
        }
    }

    /**
     * Styles the first button as checked and every other button given as unchecked. If no others
     * are passed, only the first is checked.
     */
    private void checkExclusively(RadioButton checkedButton, RadioButton... otherButtons) {
        styleRadioButton(checkedButton, true);
        if (otherButtons != null && otherButtons.length > 0) {
            for (RadioButton button : otherButtons) {
                styleRadioButton(button, false);
            }
        }
    }

    /**
     * Sends nothing when the category is null or empty. COUNT and DATE both report as "Date". For
     * example, NAME with ASC sends "Name/Ascending".
     */
    private void reportSort() {
        if (TextUtils.isEmpty(category)) return;
        String sortKeyName = "Date";
        if (sortKey == SortMode.NAME) {
            sortKeyName = "Name";
        } else if (sortKey == SortMode.DURATION) {
            sortKeyName = "Duration";
        }
        String sortOrderName = sortOrder == SortMode.ASC ? sortKeyName + "/Ascending" : sortKeyName + "/Descending";
        Analytics.sendEvent(category, sortOrderName);
    }

    private void applySortKey(SortMode key) {
        if (sortKey == key) {
            return;
        }

        // Assigned before the buttons are restyled. setChecked below fires checkedListener, which
        // calls back here with the same key and so returns at once. Each key also relabels the two
        // order buttons with its own strings.
        sortKey = key;
        if (SortMode.DATE == sortKey) {
            checkExclusively(dateButton, nameButton, durationButton, countButton);
            descButton.setText(context.getString(R.string.nu));
            ascButton.setText(context.getString(R.string.nv));
        } else if (SortMode.NAME == sortKey) {
            checkExclusively(nameButton, dateButton, durationButton, countButton);
            descButton.setText(context.getString(R.string.nq));
            ascButton.setText(context.getString(R.string.nx));
        } else if (SortMode.DURATION == sortKey) {
            checkExclusively(durationButton, nameButton, dateButton, countButton);
            descButton.setText(context.getString(R.string.ns));
            ascButton.setText(context.getString(R.string.nw));
        } else if (SortMode.COUNT == sortKey) {
            checkExclusively(countButton, nameButton, dateButton, durationButton);
            descButton.setText(context.getString(R.string.nt));
            ascButton.setText(context.getString(R.string.nr));
        }
    }

    private void applySortOrder(SortMode order) {
        if (sortOrder == order) {
            return;
        }
        // Updated first for the same reason as in applySortKey: the callback raised by setChecked
        // finds the order unchanged and stops.
        sortOrder = order;
        if (SortMode.DESC == sortOrder) {
            checkExclusively(descButton, ascButton);
        } else if (SortMode.ASC == sortOrder) {
            checkExclusively(ascButton, descButton);
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.e3) {
                dialog.dismiss();
            } else if (id == R.id.s5) {
                // Both targets dismiss the dialog; only this one applies the choice.
                dialog.dismiss();
                // Convert the displayed name order back to the stored order
                if (SortMode.NAME == sortKey) {
                    // Flips the order back, so DESC checked for NAME becomes ASC before it is
                    // handed on. This goes through applySortOrder, so the checked button flips as
                    // well.
                    applySortOrder(sortOrder == SortMode.ASC ? SortMode.DESC : SortMode.ASC);
                }

                if (listener != null) {
                    listener.onSortChanged(sortKey, sortOrder);
                }
                reportSort();
            }
        }
    };

    /**
     * Maps each radio id to a key or an order; any id not listed is ignored.
     */
    private final RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.fy:
                    applySortKey(SortMode.DATE);
                    break;
                case R.id.rm:
                    applySortKey(SortMode.NAME);
                    break;
                case R.id.gu:
                    applySortKey(SortMode.DURATION);
                    break;
                case R.id.i5:
                    applySortKey(SortMode.COUNT);
                    break;
                case R.id.g7:
                    applySortOrder(SortMode.DESC);
                    break;
                case R.id.ce:
                    applySortOrder(SortMode.ASC);
                    break;
            }
        }
    };
}
