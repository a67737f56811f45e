/*
 * Shows and edits two preferences, the language tag and the output folder. onCreate wires the two
 * rows and calls showValues, which reads both preferences into the text views. onClick opens a
 * single-choice dialog for the language, which stores the tag, updates the locale and recreates
 * the screen, or a text dialog for the folder, which stores or clears the path, posts the change
 * event and refreshes the texts. The toolbar's back arrow and the back key both go through
 * onBackPressed.
 */
package com.torsavia.videotomp3;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.torsavia.videotomp3.application.App;
import com.torsavia.videotomp3.application.AppActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;

import mp3videoconverter.videotomp3.videotomp3converter.R;
import unnamed.OutputPathUtils;
import unnamed.PrefUtils;
import unnamed.SavePathChangedEvent;

/**
 * The app's settings: the language (MyApp reads it through AppPrefs.getLanguage) and the output
 * folder (OutputPathUtils reads it; SavePathChangedEvent tells the output lists). MainActivity
 * finishes when it opens this screen, so leaving opens it again, in the chosen language.
 */
public class SettingsActivity extends AppActivity implements View.OnClickListener {

    private TextView languageView;
    private TextView folderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_page);
        Toolbar toolbar = findViewById(R.id.a0u);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        languageView = findViewById(R.id.settings_language);
        folderView = findViewById(R.id.settings_folder);
        findViewById(R.id.settings_language_row).setOnClickListener(this);
        findViewById(R.id.settings_folder_row).setOnClickListener(this);
        showValues();
    }

    private String[] languageTags() {
        return getResources().getStringArray(R.array.settings_language_tags);
    }

    private void showValues() {
        // The first entry, the device's language, stands for no language set.
        int index = Arrays.asList(languageTags()).indexOf(PrefUtils.getLanguage(this));
        // indexOf gives -1 for a null or unlisted tag; Math.max turns that into 0, so the first
        // name shows, and the names array must match the tags array in order and length.
        languageView.setText(getResources().getStringArray(R.array.settings_language_names)[Math.max(index, 0)]);
        String folder = PrefUtils.getString(OutputPathUtils.KEY_SAVE_PATH, null);
        // With the key unset, the default-folder text shows in place of a path.
        folderView.setText(folder != null ? folder : getString(R.string.settings_folder_default));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.settings_language_row) {
            // The current tag's index preselects the row; -1 is clamped to the first row as in
            // showValues.
            int index = Arrays.asList(languageTags()).indexOf(PrefUtils.getLanguage(this));
            new AlertDialog.Builder(this)
                    .setTitle(R.string.settings_language)
                    .setSingleChoiceItems(R.array.settings_language_names, Math.max(index, 0), (dialog, which) -> {
                        dialog.dismiss();
                        // Row 0 stores null so the device language is followed; any other row
                        // stores the tag at the same index, e.g. row 2 stores languageTags()[2].
                        PrefUtils.putString(PrefUtils.KEY_LANGUAGE, which == 0 ? null : languageTags()[which]);
                        // The locale is applied before recreate so the rebuilt screen inflates its
                        // texts in the chosen language.
                        App.getInstance().updateLocale(this);
                        recreate();
                    })
                    .show();
        } else {
            EditText input = new EditText(this);
            // A view id lets the framework save and restore the field's text with the window
            // state.
            input.setId(android.R.id.edit);
            input.setText(PrefUtils.getString(OutputPathUtils.KEY_SAVE_PATH, null));
            input.setHint(R.string.settings_folder_default);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.settings_folder)
                    .setView(input)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // A folder in the device storage; an empty one goes back to the default folders.
                        String folder = input.getText().toString().trim().replaceAll("^/+|/+$", "");
                        // The regex strips leading and trailing slashes, e.g. " /Music/Out/ "
                        // becomes "Music/Out"; a blank entry removes the key.
                        PrefUtils.putString(OutputPathUtils.KEY_SAVE_PATH, TextUtils.isEmpty(folder) ? null : folder);
                        // Posted after the preference is written, so subscribers that re-read the
                        // path get the new value.
                        EventBus.getDefault().post(new SavePathChangedEvent());
                        showValues();
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP removes activities above MainActivity in the task, and finish drops this
        // screen, so back does not return here.
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
