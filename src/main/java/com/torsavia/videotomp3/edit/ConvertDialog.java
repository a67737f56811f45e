/*
 * A settings dialog with two spinners that choose an output format and a bitrate from the lists in
 * AppConstants. show builds the dialog and pre-selects the spinners from the bean's stored
 * positions. On OK, applySettings writes the selected positions back into the bean (creating one
 * if none was given), passes it to the activity's onConvertBeanChanged and dismisses the dialog.
 */
package com.torsavia.videotomp3.edit;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.torsavia.videotomp3.BaseEditActivity;
import com.torsavia.videotomp3.R;
import com.torsavia.videotomp3.bean.ConvertBean;
import com.torsavia.videotomp3.utils.AppConstants;

public class ConvertDialog implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
    /**
     * May be null when the dialog opens; the spinners then keep their first entries and
     * applySettings creates a new bean.
     */
    private ConvertBean convertBean;
    private BaseEditActivity activity;
    private Spinner formatSpinner;
    private Spinner bitrateSpinner;
    private AlertDialog dialog;

    public ConvertDialog(BaseEditActivity activity, ConvertBean convertBean) {
        this.convertBean = convertBean;
        this.activity = activity;
    }

    /**
     * Stores spinner positions, not the displayed strings, into the bean's format and bitrate.
     * createContentView reads them back as positions.
     */
    private void applySettings() {
        int currentChannels = formatSpinner.getSelectedItemPosition();
        int currentBitrate = bitrateSpinner.getSelectedItemPosition();
        if (null == convertBean) {
            convertBean = new ConvertBean();
        }
        convertBean.setFormatIndex(currentChannels);
        convertBean.setBitrateIndex(currentBitrate);
        // The activity receives the bean every time OK is pressed, even if the selections did not
        // change.
        activity.onConvertBeanChanged(convertBean);
        // An explicit dismiss is needed because show replaces the OK button's click listener,
        // which removes AlertDialog's own automatic dismiss.
        dialog.dismiss();
    }

    private View createContentView() {
        View dialogContent = LayoutInflater.from(activity).inflate(R.layout.no_class_convert_dialog, null, false);
        formatSpinner = (Spinner) dialogContent.findViewById(R.id.spinner_format);
        bitrateSpinner = (Spinner) dialogContent.findViewById(R.id.spinner_bitrates);
        // Spinner positions match indexes into AppConstants.FORMATS and BITRATES, which is what
        // the bean stores.
        formatSpinner.setAdapter(new ArrayAdapter(dialogContent.getContext(), android.R.layout.simple_spinner_dropdown_item, AppConstants.FORMATS));
        bitrateSpinner.setAdapter(new ArrayAdapter(dialogContent.getContext(), android.R.layout.simple_spinner_dropdown_item, AppConstants.BITRATES));
        if (null != convertBean) {
            formatSpinner.setSelection(convertBean.getFormatIndex());
            bitrateSpinner.setSelection(convertBean.getBitrateIndex());

        }
        return dialogContent;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.aditor_foot_convert_tip);
        builder.setView(createContentView());
        builder.setNegativeButton(R.string.cancle, null);
        builder.setPositiveButton(R.string.ok, this);
        builder.setOnDismissListener(this);
        // builder.show() must come first, since getButton gives the button only after the dialog
        // has been created.
        dialog = builder.show();
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Routing OK through this listener means the dialog's own button handler no longer runs
        // for it, so applySettings owns closing it.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applySettings();
            }
        });
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity ac = activity;
        if (null != ac) {
            // Nothing is done when the activity is finishing or for the positive button; any other
            // button cancels the dialog.
            if (ac.isFinishing() || which == DialogInterface.BUTTON_POSITIVE) {
                return;
            } else {
                dialog.cancel();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}
