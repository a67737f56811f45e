/*
 * Builds and wires the save dialogs for the video and audio cutters, writing the user's choices
 * back into the passed bean before handing control to the caller's listener. Each show method
 * inflates a layout, fills the name field, sets up mode and resolution or format and bitrate
 * controls, and routes both buttons dj and dk through one action handler. On dk the name is
 * validated first: a bad name keeps the dialog open with the error shown, otherwise the bean is
 * updated, the listener gets BUTTON_POSITIVE and analytics are logged. Spinners and radios share
 * the bean as mutable state and refresh it, and the size or bitrate text, as selections change.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.torsavia.videotomp3.BaseEditActivity;
import com.torsavia.videotomp3.application.App;
import com.torsavia.videotomp3.bean.AudioCutterBean;
import com.torsavia.videotomp3.bean.BaseMediaBean;
import com.torsavia.videotomp3.bean.CutterBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import mp3videoconverter.videotomp3.videotomp3converter.R;

public class CutterDialogHelper {
    /**
     * setupModeRadios must run before setupResolutionSpinner, because the first size estimate
     * reads which radio is already checked.
     */
    public static void showVideoCutterDialog(Context context, final CutterBean bean, final DialogInterface.OnClickListener onClickListener) {
        AlertDialog dialog = (new AlertDialog.Builder(context)).setTitle(R.string.c6).setView(R.layout.bn).show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.fa);
        }

        final RadioGroup rg = dialog.findViewById(R.id.vs);
        setupModeRadios(rg, bean);
        Spinner resSpinner = dialog.findViewById(R.id.ue);
        TextView tv = dialog.findViewById(R.id.xe);
        setupResolutionSpinner(resSpinner, tv, rg, bean);
        TextInputLayout til = dialog.findViewById(R.id.a03);
        EditText st = til.findViewById(R.id.i7);
        initNameField(st, bean);
        // The name refresh runs 100 ms later on the view's thread, after show() has returned.
        til.postDelayed(() -> refreshVideoName(st), 100L);
        // One listener serves both buttons; the action handler treats dk as confirm and any other
        // view as cancel.
        View.OnClickListener actionListener = v -> onVideoDialogAction(til, st, bean, rg, onClickListener, dialog, v);
        dialog.findViewById(R.id.dj).setOnClickListener(actionListener);
        dialog.findViewById(R.id.dk).setOnClickListener(actionListener);
        // Funnel events are logged only when the cutter was not opened from home.
        if (!bean.isFromHome()) {
            Analytics.logEvent("VideoCutter_UserFlow", "SaveWindow");
            Analytics.logCategory("VideoCutter", "SaveWindow");
        }

    }

    /**
     * A saved output name wins; otherwise the name is the type prefix plus the input's base name,
     * e.g. "VideoCutter_" plus "clip" for a CutterBean input named clip. The cursor then goes to
     * the end so typing appends.
     */
    private static void initNameField(EditText editText, BaseMediaBean bean) {
        String name = bean.getOutputName();
        if (name == null) {
            name = (bean instanceof CutterBean ? "VideoCutter_" : "AudioCutter_") + FileUtils.getBaseName(bean.getInputPath());
        }

        editText.setText(name);
        editText.setSelection(editText.getText().length());
    }

    /**
     * Lists the source size first, then each smaller size from CodecTable.RESOLUTIONS as the
     * shorter side, with the other side derived from the source aspect ratio and rounded up to
     * even. It also links the spinner and the mode radios so the size estimate in bitrateInfo
     * follows both.
     */
    private static void setupResolutionSpinner(final Spinner spinner, final TextView bitrateInfo, final RadioGroup rg, final CutterBean bean) {
        boolean isPortrait = bean.getWidth() <= bean.getHeight();
        List<String> list = new ArrayList<>(CodecTable.RESOLUTIONS.length + 1);
        list.add(bean.getWidth() + "x" + bean.getHeight());
        float ratio = (float) bean.getWidth() / (float) bean.getHeight();
        for (int size : CodecTable.RESOLUTIONS) {
            if (isPortrait) {
                if (size >= bean.getWidth()) {
                    continue;
                }

                // Portrait example: 1080x1920 gives a ratio of 0.5625, and size 720 gives 720 /
                // 0.5625 = 1280, listed as "720x1280"; sizes at or above the width are skipped.
                int h = (int) ((float) size / ratio);
                if (h % 2 == 1) {
                    h += 1;
                }

                list.add(size + "x" + h);
            } else {
                if (size >= bean.getHeight()) {
                    continue;
                }

                // Landscape example: 1920x1080 with size 480 gives 480 × 1.777… = 853.3, truncated
                // to 853 and raised to the even 854, listed as "854x480".
                int w = (int) ((float) size * ratio);
                if (w % 2 == 1) {
                    w += 1;
                }

                list.add(w + "x" + size);
            }
        }

        // The file length is read once here and reused by every estimate the listeners compute
        // later.
        final File file = new File(bean.getInputPath());
        long fileSize = file.length();
        Context context = bitrateInfo.getContext();
        bitrateInfo.setText(context.getString(R.string.a2, estimateOutputSize(bean, rg.getCheckedRadioButtonId() == R.id.vp, fileSize)));
        // Checking vp snaps the spinner back to the source size; when that changes the selection,
        // the item listener refreshes the estimate, so the text is set here only when position 0
        // is already selected.
        final RadioGroup.OnCheckedChangeListener checkedListener = (group, checkedId) -> {
            if (checkedId == R.id.vp) {
                if (spinner.getSelectedItemPosition() != 0) {
                    spinner.setSelection(0);
                } else {
                    TextView target = bitrateInfo;
                    Context targetContext = bitrateInfo.getContext();
                    target.setText(targetContext.getString(R.string.a2, estimateOutputSize(bean, true, fileSize)));
                }
            } else {
                TextView target = bitrateInfo;
                Context targetContext = bitrateInfo.getContext();
                target.setText(targetContext.getString(R.string.a2, estimateOutputSize(bean, false, fileSize)));
            }

        };
        ArrayAdapter<String> adapter = new ArrayAdapter<>(spinner.getContext(), android.R.layout.simple_spinner_dropdown_item, list);
        spinner.setAdapter(adapter);
        // Reopening with a saved output size reselects it; a size no longer in the list falls back
        // to the source size at position 0.
        if (bean.getOutputHeight() > 0 && bean.getOutputWidth() > 0) {
            int index = list.indexOf(bean.getOutputWidth() + "x" + bean.getOutputHeight());
            spinner.setSelection(index == -1 ? 0 : index);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int p, long id) {
                // Entries are the "WxH" strings built above, so splitting on "x" yields width,
                // then height.
                String[] arr = spinner.getSelectedItem().toString().split("x");
                int width = Integer.parseInt(arr[0]);
                int height = Integer.parseInt(arr[1]);
                bean.setOutputWidth(width);
                bean.setOutputHeight(height);
                // Picking a scaled size forces vz; the checked listener is detached around check()
                // so it does not run and snap the spinner back to position 0.
                if (p != 0 && rg.getCheckedRadioButtonId() != R.id.vz) {
                    rg.setOnCheckedChangeListener(null);
                    rg.check(R.id.vz);
                    rg.setOnCheckedChangeListener(checkedListener);
                }

                TextView target = bitrateInfo;
                Context targetContext = bitrateInfo.getContext();
                target.setText(targetContext.getString(R.string.a2, estimateOutputSize(bean, rg.getCheckedRadioButtonId() == R.id.vp, fileSize)));
            }

            public void onNothingSelected(AdapterView<?> view) {
            }
        });
        // Registered last, so the initial check made in setupModeRadios does not trigger it.
        rg.setOnCheckedChangeListener(checkedListener);
    }

    /**
     * Re-encoding, or any mode other than vp, estimates from bitrates: (video kbps + audio kbps) ×
     * cut duration / 8. Audio is 128 kbps unless the source audio bitrate, given in b/s, is known. Example:
     * (2000 + 128) × 10000 / 8 = 2,660,000. Copy mode scales the file size by the share that is
     * cut: 60,000,000 × 30 / 120 = 15,000,000. The bean duration must be non-zero here.
     */
    private static String estimateOutputSize(CutterBean bean, boolean isMpeg4, long fileSize) {
        if (!isMpeg4) {
            int kbps = MediaUtils.getCutterBitrate(bean);
            int audioKbps = bean.getAudioBitrate() > 0 ? bean.getAudioBitrate() / 1000 : 128;
            int totalBitrate = kbps + audioKbps;
            long sizeInBytes = bean.getOutputDuration() * totalBitrate / 8L;
            return MediaUtils2.formatSize(sizeInBytes);
        } else {
            long estimatedSize = fileSize * bean.getOutputDuration() / bean.getDuration();
            return MediaUtils2.formatSize(estimatedSize);
        }
    }

    /**
     * Each label is tagged with its radio's ID, and clicking the label checks that radio through
     * checkFromTag. For the sample file, or when copying is not allowed, vp is disabled and dimmed
     * to translucent white, vz is forced, and the vp label gets no click listener, so it cannot
     * select vp either. Otherwise vz is checked for a stabilized bean and vp for the rest.
     */
    private static void setupModeRadios(final RadioGroup rg, CutterBean bean) {
        View.OnClickListener tagClickListener = v -> checkFromTag(rg, v);
        RadioButton copyFast = rg.findViewById(R.id.vp);
        TextView copyFastLabel = rg.findViewById(R.id.vq);
        TextView reencodeLabel = rg.findViewById(R.id.w0);
        reencodeLabel.setTag(R.id.vz);
        reencodeLabel.setOnClickListener(tagClickListener);
        if (isSampleFile(bean.getInputPath()) || !bean.isCopyAllowed()) {
            copyFast.setEnabled(false);
            copyFast.setTextColor(0x1EFFFFFF);
            copyFastLabel.setTextColor(0x1EFFFFFF);
            rg.check(R.id.vz);
        } else {
            rg.check(bean.isStabilized() ? R.id.vz : R.id.vp);
            copyFastLabel.setTag(R.id.vp);
            copyFastLabel.setOnClickListener(tagClickListener);
        }

    }

    private static boolean isSampleFile(String path) {
        // Compares the input path with Sample.mp4 under base directory 2, ignoring case.
        return (OutputPathUtils.getBaseDir(2) + "/Sample.mp4").equalsIgnoreCase(path);
    }

    private static void checkFromTag(RadioGroup rg, View v) {
        // The tag must be an Integer radio ID, as set in setupModeRadios; a view without one would
        // fail this cast.
        int checkedId = (Integer) v.getTag();
        rg.check(checkedId);
    }

    /**
     * Shows the audio save dialog. The name refresh runs after 100 ms, and the format and bitrate
     * spinners are filled only after 200 ms.
     */
    public static void showAudioCutterDialog(Context context, final AudioCutterBean bean, final DialogInterface.OnClickListener onClickListener) {
        AlertDialog dialog = (new AlertDialog.Builder(context)).setTitle(R.string.c6).setView(R.layout.bk).show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.fa);
        }

        View root = dialog.findViewById(R.id.fb);
        TextInputLayout til = root.findViewById(R.id.a03);
        EditText st = til.findViewById(R.id.i7);
        initNameField(st, bean);
        til.postDelayed(() -> refreshAudioName(st), 100L);
        root.postDelayed(() -> refreshFormats(root, bean), 200L);
        View.OnClickListener actionListener = v -> onAudioDialogAction(til, st, bean, onClickListener, dialog, v);
        dialog.findViewById(R.id.dj).setOnClickListener(actionListener);
        dialog.findViewById(R.id.dk).setOnClickListener(actionListener);
        if (!bean.isFromHome()) {
            Analytics.logEvent("AudioCutter_UserFlow", "SaveWindow");
            Analytics.logCategory("AudioCutter", "SaveWindow");
        }

        // Logged on every show, unlike the funnel events above.
        Analytics.logEvent("AudioCutterEdit", "Convert_Show");
    }

    private static void refreshVideoName(EditText st) {
        // Appends one trailing space and deletes it again, so the text ends unchanged while the
        // field goes through two edits.
        st.append(" ");
        Editable fullName = st.getText();
        int length = st.length();
        fullName.delete(length - 1, length);
    }

    private static void onVideoDialogAction(final TextInputLayout til, final EditText st, final CutterBean bean, final RadioGroup rg, final DialogInterface.OnClickListener onClickListener, final AlertDialog dialog, View v) {
        if (v.getId() == R.id.dk) {
            // Returning here skips dismiss, so the dialog stays open with the error visible.
            if (!validateName(til, st)) {
                return;
            }

            // For a rotation that is not a multiple of 180, the output width and height are
            // swapped before the callback, e.g. 1280x720 becomes 720x1280.
            if (bean.getRotation() % 180 != 0) {
                int width = bean.getOutputWidth();
                bean.setOutputWidth(bean.getOutputHeight());
                bean.setOutputHeight(width);
            }

            boolean isStable = rg.getCheckedRadioButtonId() == R.id.vz;
            bean.setStabilized(isStable);
            bean.setOutputName(st.getText().toString());
            // Stabilized and the name are written before onClick with -1 (BUTTON_POSITIVE), so the
            // caller reads the final choices.
            onClickListener.onClick(dialog, -1);
            // Logging runs after the swap, so the logged resolution is the swapped size.
            logVideoConvert(bean, isStable);
            if (!bean.isFromHome()) {
                Analytics.logEvent("VideoCutter_UserFlow", "Click_Convert");
                Analytics.logCategory("VideoCutter", "Click_Convert");
            }
        } else if (!bean.isFromHome()) {
            Analytics.logEvent("VideoCutter_UserFlow", "Click_Cancel");
            Analytics.logCategory("VideoCutter", "Click_Cancel");
        }

        dialog.dismiss();
    }

    private static void refreshAudioName(EditText st) {
        // Same edit as refreshVideoName: one space is added and then removed.
        st.append(" ");
        Editable fullName = st.getText();
        int length = st.length();
        fullName.delete(length - 1, length);
    }

    private static void refreshFormats(View root, AudioCutterBean bean) {
        setupFormatSpinners(root, bean);
    }

    /**
     * Mirrors onVideoDialogAction without mode or rotation handling; only the name is written
     * before the callback.
     */
    private static void onAudioDialogAction(final TextInputLayout til, final EditText st, final AudioCutterBean bean, final DialogInterface.OnClickListener onClickListener, final AlertDialog dialog, View v) {
        if (v.getId() == R.id.dk) {
            if (!validateName(til, st)) {
                return;
            }

            bean.setOutputName(st.getText().toString());
            onClickListener.onClick(dialog, -1);
            logAudioConvert(bean);
        } else {
            if (!bean.isFromHome()) {
                Analytics.logEvent("AudioCutter_UserFlow", "Click_Cancel");
                Analytics.logCategory("AudioCutter", "Click_Cancel");
            }

            Analytics.logEvent("AudioCutterEdit", "Click_Cancel");
        }

        dialog.dismiss();
    }

    /**
     * The name is valid when getNameError returns null; otherwise the error is shown on the
     * TextInputLayout, and false keeps the dialog open.
     */
    private static boolean validateName(TextInputLayout til, EditText st) {
        Context context = App.getAppContext();
        CharSequence errName = BaseEditActivity.getNameError(context, st.getText());
        if (errName != null) {
            til.setErrorEnabled(true);
            til.setError(errName);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Starts from CodecTable.FORMAT_LABELS, dropping FLAC and WAV unless the source codec passes
     * MediaUtils.containsKeyword, and dropping OGG unless the input extension is ogg. The first
     * label equal to the input extension or source codec gets " (ORIGINAL)" appended, e.g. "MP3"
     * becomes "MP3 (ORIGINAL)" for an .mp3 input.
     */
    private static void setupFormatSpinners(final View root, final AudioCutterBean bean) {
        Spinner formatSpinner = root.findViewById(R.id.iz);
        Spinner bitrateSpinner = root.findViewById(R.id.d7);
        TextView tv = root.findViewById(R.id.po);
        String extension = FileUtils.getExtension(bean.getInputPath());
        String format = bean.getSourceCodec();
        boolean isLossless = MediaUtils.containsKeyword(format);
        List<String> formatLabels = new ArrayList<>(Arrays.asList(CodecTable.FORMAT_LABELS));
        if (!isLossless) {
            formatLabels.remove("FLAC");
            formatLabels.remove("WAV");
        }

        if (!"ogg".equalsIgnoreCase(extension)) {
            formatLabels.remove("OGG");
        }

        for (int i = 0; i < formatLabels.size(); i++) {
            if (formatLabels.get(i).equalsIgnoreCase(extension) || formatLabels.get(i).equalsIgnoreCase(format)) {
                List<String> labels = formatLabels;
                String label = formatLabels.get(i);
                labels.set(i, label + " (ORIGINAL)");
                // Only the first match is marked, since the loop stops after relabelling it.
                break;
            }
        }

        ArrayAdapter<String> adapter = new StringArrayAdapter(root.getContext(), R.layout.ds, formatLabels);
        adapter.setDropDownViewResource(R.layout.dr);
        formatSpinner.setAdapter(adapter);
        // The bitrate spinner is first built for the input's own extension, then rebuilt for the
        // chosen format's extension whenever the format changes.
        setupBitrateSpinner(bitrateSpinner, bean, extension, tv);
        int selection = toSpinnerPosition(isLossless, bean.getFormatIndex());
        // The saved format index is mapped to a position and clamped to the last entry, so an
        // index past the shortened list still yields a valid selection.
        formatSpinner.setSelection(Math.min(selection, formatLabels.size() - 1));
        formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is mapped back to a format index before its extension is looked up
                // in CodecTable.FORMAT_EXTENSIONS.
                bean.setFormatIndex(CutterDialogHelper.fromSpinnerPosition(isLossless, position));
                setupBitrateSpinner(bitrateSpinner, bean, CodecTable.FORMAT_EXTENSIONS[bean.getFormatIndex()], tv);
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Maps a spinner position to a format index: 2 goes to 4 with a lossless source or to 7
     * without, 3 goes to 5 and 4 goes to 7. Other positions, such as 0 and 1, pass through
     * unchanged.
     */
    private static int fromSpinnerPosition(boolean isLossless, int gap) {
        switch (gap) {
            case 2:
                return isLossless ? 4 : 7;
            case 3:
                return 5;
            case 4:
                return 7;
            default:
                return gap;
        }
    }

    /**
     * Maps a format index to a spinner position: 4 goes to 2, 5 to 3, and 7 to 4 with a lossless
     * source or to 2 without. Other indexes are returned unchanged.
     */
    private static int toSpinnerPosition(boolean isLossless, int gap) {
        switch (gap) {
            case 4:
                return 2;
            case 5:
                return 3;
            default:
                return gap;
            case 7:
                return isLossless ? 4 : 2;
        }
    }

    /**
     * Chooses the bitrate entries for the given output extension and keeps the bean's bitrate
     * index in step with them. Lossless-to-lossless or ogg output offers only "ORIGINAL" with
     * index -1 and shows a note naming the extension. Otherwise the list is
     * CodecTable.BITRATE_LABELS, optionally led by a copy entry.
     */
    private static void setupBitrateSpinner(Spinner spinner, final AudioCutterBean bean, String extension, TextView tv) {
        boolean targetIsOgg = "ogg".equalsIgnoreCase(extension);
        boolean originIsLossless = MediaUtils.containsKeyword(bean.getSourceCodec());
        boolean hasCopyOption = false;
        String[] options;
        if (originIsLossless && MediaUtils.isLosslessFormat(extension) || targetIsOgg) {
            options = new String[]{"ORIGINAL"};
            ArrayAdapter<String> adapter = new StringArrayAdapter(spinner.getContext(), R.layout.ds, options);
            adapter.setDropDownViewResource(R.layout.dr);
            spinner.setAdapter(adapter);
            spinner.setSelection(0);
            bean.setBitrateIndex(-1);
            tv.setVisibility(View.VISIBLE);
            tv.setText(spinner.getContext().getString(R.string.gv, extension.toUpperCase()));
        } else {
            String oriExt = FileUtils.getExtension(bean.getInputPath());
            tv.setVisibility(View.GONE);
            if (extension.equalsIgnoreCase("ogg")) {
                String[] bitrateLabels = CodecTable.BITRATE_LABELS;
                int len = bitrateLabels.length - 3;
                String[] ss = new String[len];
                System.arraycopy(bitrateLabels, 0, ss, 0, ss.length);
                options = ss;
            } else {
                options = CodecTable.BITRATE_LABELS;
            }

            int bitrate = MediaUtils2.parseInt(bean.getSourceBitrate(), -1);
            // True when the output extension differs from the input's, except that aac output from
            // an m4a input counts as the same.
            boolean patchOffset = !oriExt.equalsIgnoreCase(extension) && (!"aac".equalsIgnoreCase(extension) || !"m4a".equalsIgnoreCase(oriExt));
            // With a copy entry, the spinner tag becomes true and each stored index is one less
            // than its position, so the copy entry is stored as -1.
            if (MediaUtils.isKnownFormat(oriExt) || "aac".equalsIgnoreCase(bean.getSourceCodec())) {
                hasCopyOption = true;
                spinner.setTag(true);
                String[] more = new String[options.length + 1];
                String firstLabel;
                // Example: a changed extension with a source bitrate of 400000 b/s labels the
                // first entry from getBitrateLabel plus " (Default)"; otherwise it reads "copy(…)"
                // with the formatted source bitrate.
                if (patchOffset && bitrate > 320000) {
                    firstLabel = bean.getBitrateLabel(bean.getSourceBitrate());
                    more[0] = firstLabel + " (Default)";
                } else {
                    firstLabel = "copy(" + MediaUtils.formatBitrate(bean.getSourceBitrate()) + ")";
                    more[0] = firstLabel;
                }

                System.arraycopy(options, 0, more, 1, options.length);
                options = more;
            } else if (bitrate > 0) {
                bean.setBitrateIndex(bean.findBitrateIndex(bitrate));
            } else if (bean.getBitrateIndex() <= 0) {
                bean.setBitrateIndex(3);
            }

            ArrayAdapter<String> adapter = new StringArrayAdapter(spinner.getContext(), R.layout.ds, options);
            adapter.setDropDownViewResource(R.layout.dr);
            spinner.setAdapter(adapter);
            // The position is the index plus 1 when a copy entry leads, so index -1 selects that
            // entry.
            if (hasCopyOption) {
                spinner.setSelection(bean.getBitrateIndex() + 1);
            } else {
                spinner.setSelection(bean.getBitrateIndex());
            }

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Undoes the one-place shift when the tag marks a leading copy entry.
                    if (Boolean.TRUE.equals(spinner.getTag())) {
                        --position;
                    }

                    bean.setBitrateIndex(position);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

    }

    private static void logAudioConvert(AudioCutterBean bean) {
        if (!bean.isFromHome()) {
            Analytics.logEvent("AudioCutter_UserFlow", "Click_Convert");
            Analytics.logCategory("AudioCutter", "Click_Convert");
        }

        Analytics.logEvent("AudioCutterEdit", "Click_Convert");
        // Cut mode 0 is logged as TrimSides and any other value as TrimMiddle.
        Analytics.logEvent("AudioCutterSaveType", bean.getCutMode() == 0 ? "TrimSides" : "TrimMiddle");
        String desc = "";
        float volume = bean.getVolume();
        // Example: a volume of 2.5 logs "201%To300%Volume". Values at or below 1 start as
        // "Volume100%" and are overridden below, so 0.3 ends as "0%To49%Volume" and 0.8 as
        // "50%To99%Volume".
        if (volume > 4.0F) {
            desc = "401%To500%Volume";
        } else if (volume > 3.0F) {
            desc = "301%To400%Volume";
        } else if (volume > 2.0F) {
            desc = "201%To300%Volume";
        } else if (volume > 1.0F) {
            desc = "101%To200%Volume";
        } else {
            desc = "Volume100%";
        }

        if (volume < 0.5D) {
            desc = "0%To49%Volume";
        } else if (volume < 1.0F) {
            desc = "50%To99%Volume";
        }

        Analytics.logEvent("AudioCutterSaveType", desc);
        if (bean.getFadeIn() > 0L) {
            Analytics.logEvent("AudioCutterSaveType", "FadeIn");
        }

        if (bean.getFadeOut() > 0L) {
            Analytics.logEvent("AudioCutterSaveType", "FadeOut");
        }

        Analytics.logEvent("AudioCutterSaveType", bean.getSpeed() + "XSpeed");
        Analytics.logEvent("AudioCutter_Format_SaveType2", String.format("%s,%s", bean.getSourceCodec(), bean.getOutputFormat()));
        Analytics.logEvent("AudioCutterConvert", String.format(Locale.ENGLISH, "Bitrate:%1$s, Extension:%2$s", bean.getBitrate() + "b/s", bean.getOutputFormat()));
    }

    private static void logVideoConvert(CutterBean bean, boolean isStable) {
        String volumeTag = "Volume_";
        float volume = bean.getVolume();
        // A volume of 0 logs "Volume_0%", below 1 logs "Volume_0-99%", exactly 1 logs
        // "Volume_100%" and anything above 1 logs "Volume_101-300%".
        if (volume == 0.0F) {
            volumeTag = volumeTag + "0%";
        } else if (volume < 1.0F) {
            volumeTag = volumeTag + "0-99%";
        } else if (volume == 1.0F) {
            volumeTag = volumeTag + "100%";
        } else {
            volumeTag = volumeTag + "101-300%";
        }

        Analytics.logEvent("VideoCutterData", volumeTag);
        // The resolution is logged as, e.g., "Resolution_1280*720".
        volumeTag = String.format(Locale.ENGLISH, "%s_%d*%d", "Resolution", bean.getOutputWidth(), bean.getOutputHeight());
        Analytics.logEvent("VideoCutterData", volumeTag);
        Analytics.logEvent("VideoCutterData", isStable ? "StableMode" : "FastMode");
    }
}
