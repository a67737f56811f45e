/*
 * Lets the user name an audio cut described by an AudioCutterBean, pick its output format and
 * bitrate, and then queues the conversion. onCreate reads the bean from the intent, and initViews
 * fills the name field and two spinners whose listeners write the chosen format and bitrate
 * indexes back into that same bean. The save button validates the name, hands either the bean or a
 * three-step command from buildMiddleCutCommand to ConvertManager, and opens FinishActivity. Each
 * handled click and the back key then return the bean to the caller and finish. A global layout
 * listener keeps the panel above the soft keyboard.
 */
package com.torsavia.videotomp3.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.torsavia.videotomp3.BaseEditActivity;
import com.torsavia.videotomp3.FinishActivity;
import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.application.App;
import com.torsavia.videotomp3.bean.AudioCutterBean;
import com.torsavia.videotomp3.bean.BaseMediaBean;
import com.torsavia.videotomp3.bean.CommandBean;
import com.torsavia.videotomp3.bean.MultiCommandBean;
import com.torsavia.videotomp3.service.ConvertManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import mp3videoconverter.videotomp3.videotomp3converter.R;

import unnamed.AspectRatioUtils;
import unnamed.Analytics;
import unnamed.CodecTable;
import unnamed.DensityUtil;
import unnamed.EventReporter;
import unnamed.MediaUtils;
import unnamed.MediaUtils2;
import unnamed.OutputPathUtils;
import unnamed.FileUtils;
import unnamed.StringArrayAdapter;

public class CutSaveActivity extends AppActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    private TextInputLayout inputLayout;
    private EditText etName;
    /**
     * The bean being edited: the spinner listeners and the save path write into it, and
     * returnResult sends it back to the caller.
     */
    private AudioCutterBean audioBean;
    private Context context;

    /**
     * getNameError yields null for an acceptable name; any other value is shown as the field's
     * error and blocks saving.
     */
    private static boolean validateName(TextInputLayout textInputLayout, EditText editText) {
        CharSequence error = BaseEditActivity.getNameError(App.getAppContext(), editText.getText());
        if (error != null) {
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError(error);
            return false;
        }
        return true;
    }


    /**
     * Maps a format index from the bean to a position in the format spinner, and toFormatIndex
     * maps it back. Index 4 goes to position 2, index 5 to position 3, and index 7 to position 4
     * when z is true or to position 2 otherwise; any other index keeps its value. For example,
     * with z false, index 7 gives position 2, and toFormatIndex(false, 2) gives 7 again.
     */
    private static int toSpinnerPosition(boolean z, int i1) {
        if (i1 == 4) {
            return 2;
        }
        if (i1 != 5) {
            return i1 != 7 ? i1 : z ? 4 : 2;
        }
        return 3;
    }

    // Removes the middle part: both remaining parts are encoded separately and then concatenated.
    private MultiCommandBean buildMiddleCutCommand(AudioCutterBean audioBean) {
        MultiCommandBean multiCommandBean = new MultiCommandBean();
        multiCommandBean.setSequential(false);
        multiCommandBean.setOutputFormat(audioBean.getOutputFormat());
        multiCommandBean.setType((byte) 3);
        multiCommandBean.setInputPath(audioBean.getInputPath());
        multiCommandBean.setOutputName(audioBean.getOutputName());
        multiCommandBean.setBitrate(audioBean.getBitrate());
        multiCommandBean.setDuration(audioBean.getDuration());
        multiCommandBean.setCutLength(audioBean.getSelectedDuration());
        // The final path is built from the output directory, name and format; only the third
        // command writes to it.
        String outputPath = OutputPathUtils.buildOutputPath(audioBean.getOutputDir(), multiCommandBean.getOutputName(), multiCommandBean.getOutputFormat());
        multiCommandBean.setOutputPath(outputPath);

        List<CommandBean> arrayList = new ArrayList<>();
        String sourcePath = audioBean.getInputPath();
        // The first command writes the part before the cut to a temporary AAC file: it seeks to
        // 0.1 s and keeps startTime/1000 seconds. -vn and -sn drop video and subtitle streams.
        CommandBean commandBean = new CommandBean(audioBean.getStartTime(), 0.3f);
        String tempPath1 = OutputPathUtils.getTempFilePath("tempAudio1_" + System.currentTimeMillis() + ".m4a");
        commandBean.setCommand(new String[]{"-i", sourcePath, "-vn", "-sn", "-ss", "0.1", "-t", String.valueOf(AspectRatioUtils.divide((audioBean.getStartTime() * 1.0f), 1000.0f, 1)), "-strict", "experimental", "-c:a", "aac", "-ab", audioBean.getBitrate(), "-ar", audioBean.getSampleRate(), tempPath1});
        arrayList.add(commandBean);

        // The second part starts at endTime, but -t is given the whole duration, which is longer
        // than what remains, so ffmpeg reads to the end of the source. With duration 60000 and
        // endTime 40000 it seeks to 40 s and yields the last 20 s.
        CommandBean commandBean1 = new CommandBean(audioBean.getDuration() - audioBean.getEndTime(), 0.3f);
        String tempPath2 = OutputPathUtils.getTempFilePath("tempAudio2_" + System.currentTimeMillis() + ".m4a");
        float endSeconds = AspectRatioUtils.divide((audioBean.getEndTime() * 1.0f), 1000.0f, 1);
        float durationSeconds = AspectRatioUtils.divide((audioBean.getDuration() * 1.0f), 1000.0f, 1);
        commandBean1.setCommand(new String[]{
                "-i", sourcePath, "-vn", "-sn", "-ss", String.valueOf(endSeconds), "-t", String.valueOf(durationSeconds), "-strict", "experimental",
                "-c:a", "aac", "-ab", audioBean.getBitrate(), "-ar", audioBean.getSampleRate(), tempPath2
        });
        arrayList.add(commandBean1);

        CommandBean commandBean2 = new CommandBean(audioBean.getDuration(), 0.4f);
        // Joins the two temp files (inputs 0 and 1). With volume 1.5 the graph starts
        // "[0:0]volume=1.5[a1];[1:0]volume=1.5[a2];[a1][a2]concat=n=2:v=0:a=1"; with volume 1.0 it
        // is "[0:0][1:0]concat=n=2:v=0:a=1". Fades and tempo are chained after concat, and the
        // result is labelled [a].
        StringBuilder sb = new StringBuilder("[0:0]");
        if (audioBean.getVolume() != 1.0f) {
            sb.append("volume=");
            sb.append(audioBean.getVolume());
            sb.append("[a1];");
        }

        sb.append("[1:0]");
        if (audioBean.getVolume() != 1.0f) {
            sb.append("volume=");
            sb.append(audioBean.getVolume());
            sb.append("[a2];");

            sb.append("[a1][a2]");
        }

        sb.append("concat=n=2:v=0:a=1");

        StringBuilder sb2 = new StringBuilder();
        StringBuilder sb3 = new StringBuilder();
        // Gives the fade-out start in seconds on the joined timeline: full length minus the
        // removed middle minus the fade. Duration 60000, selected 20000 and fade-out 3000 give
        // st=37.0 and d=3.0, so the fade ends at 40 s, where the joined audio ends.
        float duration = ((audioBean.getDuration() - audioBean.getSelectedDuration()) - audioBean.getFadeOut()) / 1000.0f;
        if (audioBean.getFadeIn() > 0) {
            sb2.append("afade=t=in:st=");
            sb2.append(0.0f);
            sb2.append(":d=");
            sb2.append(audioBean.getFadeIn() / 1000.0f);
        }
        if (audioBean.getFadeOut() > 0) {
            sb3.append("afade=t=out:st=");
            sb3.append(duration);
            sb3.append(":d=");
            sb3.append(audioBean.getFadeOut() / 1000.0f);
        }
        String sb4 = sb2.toString();
        String sb5 = sb3.toString();
        if (!TextUtils.isEmpty(sb2)) {
            sb.append(",");
            sb.append(sb4);
        }
        if (!TextUtils.isEmpty(sb3)) {
            sb.append(",");
            sb.append(sb5);
        }
        // atempo comes after the fades, so the fade times above are measured before the speed
        // change.
        if (audioBean.getSpeed() != 1.0f) {
            sb.append(",atempo=");
            sb.append(audioBean.getSpeed());
        }
        sb.append("[a]");
        commandBean2.setCommand(new String[]{
                "-i", tempPath1, "-i", tempPath2, "-filter_complex", sb.toString(), "-map", "[a]",
                "-strict", "experimental", "-c:a", "aac", "-ab", audioBean.getBitrate(), "-ar", audioBean.getSampleRate(), outputPath
        });
        arrayList.add(commandBean2);

        multiCommandBean.setCommands(arrayList);
        // Only the source is listed as an input; the two intermediates are recorded separately as
        // temp files.
        multiCommandBean.setInputPaths(new String[]{sourcePath});
        multiCommandBean.setTempFiles(new String[]{tempPath1, tempPath2});
        return multiCommandBean;
    }

    /**
     * Starts the screen for a result with request code 1001; returnResult sends the bean back
     * under the same extra key.
     */
    public static void launch(Activity activity, AudioCutterBean audioBean) {
        Intent intent = new Intent(activity, CutSaveActivity.class);
        intent.putExtra("9fkG0u8f", audioBean);
        activity.startActivityForResult(intent, 1001);
    }

    /**
     * Returns the bean, with any name, format and bitrate changes, as RESULT_OK. Cancel and back
     * also end here, so the caller receives RESULT_OK in those cases too.
     */
    private void returnResult() {
        Intent intent = new Intent(this, CutSaveActivity.class);
        intent.putExtra("9fkG0u8f", audioBean);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void setupSpinners(Context context, AudioCutterBean audio) {
        final Spinner sp2Audio = (Spinner) findViewById(R.id.iz);
        final Spinner bitrate = (Spinner) findViewById(R.id.d7);
        final TextView bitrateInfo = (TextView) findViewById(R.id.po);

        final String sourceExt = FileUtils.getExtension(audio.getInputPath());
        final String sourceCodec = audio.getSourceCodec();
        // When x is false, FLAC and WAV are removed, and OGG is kept only for an .ogg source. The
        // removals shift later positions, which is why indexes pass through toSpinnerPosition and
        // toFormatIndex.
        final boolean x = MediaUtils.containsKeyword(sourceCodec);
        final List<String> baseList = new ArrayList<>(Arrays.asList(CodecTable.FORMATS));
        if (!x) {
            baseList.remove("FLAC");
            baseList.remove("WAV");
        }
        if (!sourceExt.equalsIgnoreCase("ogg")) {
            baseList.remove("OGG");
        }
        // Marks at most one entry, the first matching the source extension or codec, with "
        // (ORIGINAL)"; the label does not affect the index mapping.
        for (int i1 = 0; i1 < baseList.size(); i1++) {
            if (baseList.get(i1).equalsIgnoreCase(sourceExt) || (baseList.get(i1).equalsIgnoreCase(sourceCodec))) {
                baseList.set(i1, baseList.get(i1) + " (ORIGINAL)");
                break;
            }
        }

        StringArrayAdapter stringArrayAdapter = new StringArrayAdapter(context, R.layout.ds, baseList);
        stringArrayAdapter.setDropDownViewResource(R.layout.dr);
        sp2Audio.setAdapter(stringArrayAdapter);

        // The bitrate list is first built for the source extension; each format selection rebuilds
        // it for the chosen format's extension.
        updateBitrateSpinner(bitrate, audio, sourceExt, bitrateInfo);
        // Math.min keeps the selection inside the shortened list when the mapped position would
        // point past its end.
        sp2Audio.setSelection(Math.min(toSpinnerPosition(x, audio.getFormatIndex()), baseList.size() - 1));
        sp2Audio.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The bean is updated first, because the rebuild below looks up the extension
                // through the new format index.
                audio.setFormatIndex(toFormatIndex(x, position));
                updateBitrateSpinner(bitrate, audio, CodecTable.EXTENSIONS[audio.getFormatIndex()], bitrateInfo);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Keeps an existing output name, or else uses "AudioCutter_" plus the input's base name, with
     * the cursor after the last character.
     */
    private void setDefaultName(EditText etName, BaseMediaBean baseMediaBean) {
        String y = baseMediaBean.getOutputName();
        if (y == null) {
            y = "AudioCutter_" + FileUtils.getBaseName(baseMediaBean.getInputPath());
        }
        etName.setText(y);
        etName.setSelection(etName.getText().length());
    }

    private void initViews() {
        inputLayout = (TextInputLayout) findViewById(R.id.a03);
        etName = (EditText) findViewById(R.id.i7);
        setDefaultName(etName, audioBean);
        // Runs fixNameCursor 100 ms later, after the field has been laid out.
        inputLayout.postDelayed(CutSaveActivity.this::fixNameCursor, 100L);
        setupSpinners(context, audioBean);

        findViewById(R.id.dj).setOnClickListener(this);
        findViewById(R.id.dk).setOnClickListener(this);

        if (!audioBean.isFromHome()
) {
            Analytics.logEvent("AudioCutter_UserFlow", "SaveWindow");
            Analytics.logFlowEvent("AudioCutter", "SaveWindow");
        }
        Analytics.logEvent("AudioCutterEdit", "Convert_Show");
    }


    /**
     * Appends a space and deletes it again, so the text ends as it was while the field still
     * processes an edit at its end.
     */
    private void fixNameCursor() {
        etName.append(" ");
        etName.getText().delete(etName.length() - 1, etName.length());
    }

    /**
     * Rebuilds the bitrate spinner for the output extension in audio and keeps the bean's bitrate
     * index in step with it. Index -1 means the source bitrate is kept, which logSavedBitrate
     * reports as "copy".
     */
    private static void updateBitrateSpinner(Spinner spinner, AudioCutterBean audioBean, String audio, TextView textView) {
        List<String> arrayList;
        boolean equalsIgnoreCase = "ogg".equalsIgnoreCase(audio);
        boolean x = MediaUtils.containsKeyword(audioBean.getSourceCodec());
        boolean hasCopyItem = false;
        // For an OGG target, or a lossless target when x holds for the source codec, the only
        // choice is "ORIGINAL": the index becomes -1, and a note naming the format appears below
        // the spinner.
        if ((x && MediaUtils.isLosslessFormat(audio)) || equalsIgnoreCase) {
            String[] strArr = new String[]{"ORIGINAL"};
            StringArrayAdapter stringArrayAdapter = new StringArrayAdapter(spinner.getContext(), R.layout.ds, strArr);
            stringArrayAdapter.setDropDownViewResource(R.layout.dr);
            spinner.setAdapter(stringArrayAdapter);
            spinner.setSelection(0);
            audioBean.setBitrateIndex(-1);
            textView.setVisibility(View.VISIBLE);
            textView.setText(spinner.getContext().getString(R.string.gv, audio.toUpperCase()));
            return;
        }
        String sourceExt = FileUtils.getExtension(audioBean.getInputPath());
        textView.setVisibility(View.GONE);
        String[] strArr2;
        if (audio.equalsIgnoreCase("ogg")) {
            strArr2 = CodecTable.BITRATES;
            arrayList = new ArrayList<>(Arrays.asList(Arrays.copyOf(strArr2, strArr2.length - 3)));
        } else {
            arrayList = new ArrayList<>(Arrays.asList(CodecTable.BITRATES));
        }
        int sourceBitrate = MediaUtils2.parseInt(audioBean.getSourceBitrate(), -1);
        boolean sameFormat = sourceExt.equalsIgnoreCase(audio) || ("aac".equalsIgnoreCase(audio) && "m4a".equalsIgnoreCase(sourceExt));
        // A known source extension or an AAC codec gets an extra first item. It carries a
        // "(Default)" label when the formats differ and the source exceeds 320000 b/s; otherwise
        // it is a copy item. An .m4a source with an AAC target counts as the same format.
        if (MediaUtils.isKnownFormat(sourceExt) || "aac".equalsIgnoreCase(audioBean.getSourceCodec())) {
            // The first item keeps the source bitrate, so spinner positions are shifted by one.
            spinner.setTag(true);
            if (!sameFormat && sourceBitrate > 320000) {
                arrayList.add(0, audioBean.getBitrateLabel(audioBean.getSourceBitrate()) + " (Default)");
            } else {
                arrayList.add(0, "copy(" + MediaUtils.formatBitrate(audioBean.getSourceBitrate()) + ")");
            }
            hasCopyItem = true;
        } else if (sourceBitrate > 0) {
            audioBean.setBitrateIndex(audioBean.findBitrateIndex(sourceBitrate));
        } else if (audioBean.getBitrateIndex() <= 0) {
            audioBean.setBitrateIndex(3);
        }
        StringArrayAdapter stringArrayAdapter2 = new StringArrayAdapter(spinner.getContext(), R.layout.ds, arrayList);
        stringArrayAdapter2.setDropDownViewResource(R.layout.dr);
        spinner.setAdapter(stringArrayAdapter2);
        // Shifts the selection by one past the extra item, so index -1 selects position 0 and
        // index 2 selects position 3.
        if (hasCopyItem) {
            spinner.setSelection(audioBean.getBitrateIndex() + 1);
        } else {
            spinner.setSelection(audioBean.getBitrateIndex());
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The tag marks a list that starts with the extra item; there, position 0 stores
                // -1 and position 4 stores 3.
                boolean shifted = true;
                if (!Boolean.TRUE.equals(spinner.getTag())) {
                    shifted = false;
                }
                int i1 = (shifted ? -1 : 0) + position;
                audioBean.setBitrateIndex(i1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private static void logConvertEvents(AudioCutterBean audioBean) {
        if (!audioBean.isFromHome()
) {
            Analytics.logEvent("AudioCutter_UserFlow", "Click_Convert");
            Analytics.logFlowEvent("AudioCutter", "Click_Convert");
        }
        Analytics.logEvent("AudioCutterEdit", "Click_Convert");

        String str1;
        Analytics.logEvent("AudioCutterSaveType", audioBean.getCutMode() == 0 ? "TrimSides" : "TrimMiddle");
        float volume = audioBean.getVolume();
        // The first chain names ranges above 100%, and the second overrides values below 1.0.
        // Volume 0.7 first gets "Volume100%" and then "50%To99%Volume"; volume 1.0 stays
        // "Volume100%"; volume 2.5 gives "201%To300%Volume".
        if (volume > 4.0f) {
            str1 = "401%To500%Volume";
        } else if (volume > 3.0f) {
            str1 = "301%To400%Volume";
        } else if (volume > 2.0f) {
            str1 = "201%To300%Volume";
        } else if (volume > 1.0f) {
            str1 = "101%To200%Volume";
        } else {
            str1 = "Volume100%";
        }

        if (volume < 0.5f) {
            str1 = "0%To49%Volume";
        } else if (volume < 1.0f) {
            str1 = "50%To99%Volume";
        }

        Analytics.logEvent("AudioCutterSaveType", str1);
        if (audioBean.getFadeIn() > 0) {
            Analytics.logEvent("AudioCutterSaveType", "FadeIn");
        }
        if (audioBean.getFadeOut() > 0) {
            Analytics.logEvent("AudioCutterSaveType", "FadeOut");
        }
        Analytics.logEvent("AudioCutterSaveType", audioBean.getSpeed() + "XSpeed");

        Analytics.logEvent("AudioCutter_Format_SaveType2", String.format("%s,%s", audioBean.getSourceCodec(), audioBean.getOutputFormat()));
        Analytics.logEvent("AudioCutterConvert", String.format(Locale.ENGLISH, "Bitrate:%1$s, Extension:%2$s", audioBean.getBitrate() + "b/s", audioBean.getOutputFormat()));
    }

    private void logOriginalBitrate(AudioCutterBean audioBean) {
        int parseInt = MediaUtils2.parseInt(audioBean.getSourceBitrate(), -1);
        // Buckets the source bitrate in b/s. A value that can't be parsed becomes -1 and lands in
        // "[0-32]kb/s"; 256000 is reported as "(192-320]kb/s".
        Analytics.logEvent("AudioCutter_OriginalAudio_Bitrate", parseInt <= 32000 ? "[0-32]kb/s" : parseInt <= 64000 ? "(32-64]kb/s" : parseInt <= 128000 ? "(64-128]kb/s" : parseInt <= 192000 ? "(128-192]kb/s" : parseInt <= 320000 ? "(192-320]kb/s" : parseInt <= 512000 ? "(320-512]kb/s" : ">512kb/s");
    }

    private void logSavedBitrate(AudioCutterBean audioBean) {
        // A negative index is reported as "copy"; otherwise the CodecTable.BITRATES label loses "
        // CBR", and " VBR(slow)" becomes "VBR".
        EventReporter.report("AudioCutter_Saved_Bitrate", audioBean.getBitrateIndex() < 0 ? "copy" : CodecTable.BITRATES[audioBean.getBitrateIndex()].replace(" CBR", "").replace(" VBR(slow)", "VBR"));
        logOriginalBitrate(audioBean);
    }

    /**
     * Inverse of toSpinnerPosition: position 2 gives 4 when z is true and 7 otherwise, position 3
     * gives 5, position 4 gives 7, and any other position keeps its value.
     */
    private static int toFormatIndex(boolean z, int i1) {
        if (i1 == 2) {
            return z ? 4 : 7;
        }
        if (i1 == 3) {
            return 5;
        }
        if (i1 != 4) {
            return i1;
        }
        return 7;
    }

    @Override
    public void onBackPressed() {
        returnResult();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dk) {
            if (!validateName(inputLayout, etName)) {
                return;
            }
            audioBean.setOutputName(etName.getText().toString());
            logSavedBitrate(audioBean);
            // The cut is split into two separately encoded parts only in cut mode 1, with an AAC
            // source, a non-mp3 output extension, and non-empty audio both before startTime and
            // after endTime. Every other case queues the bean itself.
            if (audioBean.getCutMode() == 1 && "aac".equalsIgnoreCase(audioBean.getSourceCodec()) && !"mp3".equals(CodecTable.EXTENSIONS[audioBean.getFormatIndex()])
                    && audioBean.getStartTime() > 0 && audioBean.getEndTime() < audioBean.getDuration()) {
                MultiCommandBean multiCommandBean = buildMiddleCutCommand(audioBean);
                ConvertManager.getInstance().addTask(multiCommandBean);
                FinishActivity.start(this, multiCommandBean, false, "");
            } else {
                ConvertManager.getInstance().addTask(audioBean);
                FinishActivity.start(this, audioBean, false, "");
            }
            logConvertEvents(audioBean);
        } else if (v.getId() == R.id.dj) {
            if (!audioBean.isFromHome()
) {
                Analytics.logEvent("AudioCutter_UserFlow", "Click_Cancel");
                Analytics.logFlowEvent("AudioCutter", "Click_Cancel");
            }
            Analytics.logEvent("AudioCutterEdit", "Click_Cancel");
        }
        // Reached after save and cancel, but not after a failed name check, which keeps the screen
        // open with the error shown.
        returnResult();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a4);
        int color = getResources().getColor(R.color.bg);
        DensityUtil.setStatusBarColor(this, color);
        context = this;

        // The bean comes under launch's extra key; without one, the views stay uninitialised and
        // no layout listener is registered.
        audioBean = getIntent().getParcelableExtra("9fkG0u8f");
        if (audioBean == null) {
            return;
        }
        initViews();

        rootView = findViewById(R.id.fb);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    private View rootView;
    /**
     * Holds the visible height from the first layout pass. It is never updated afterwards, so
     * every later height is compared with it.
     */
    private int lastWindowHeight;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the layout listener added in onCreate.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(CutSaveActivity.this);
    }

    // Moves the panel up so it stays above the soft keyboard. It is moved only when its top margin
    // changes: moving it asks for another layout, which calls this again.
    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int i = rect.height();
        if (lastWindowHeight == 0) {
            lastWindowHeight = i;
            return;
        }

        // n is the space left for the keyboard: the drop from the first height, or a third of the
        // screen when the height equals the first one, including after the keyboard hides. For a
        // 2000 px screen, a first height of 1900 and a current height of 1100, n is 800; if 24 dp
        // is 72 px, b is 1128, and a 600 px panel gets top margin 528.
        int f = DensityUtil.getScreenHeight(this);
        int n = f / 3;
        if (lastWindowHeight != i) {
            n = lastWindowHeight - i;
        }

        int measuredHeight = rootView.getMeasuredHeight();
        int b = f - n - DensityUtil.dp2px(this, 24.0f);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        if (params.topMargin == b - measuredHeight) {
            return;
        }
        params.topMargin = b - measuredHeight;
        // CENTER_VERTICAL is removed so that the top margin, not centring, sets the position.
        params.removeRule(RelativeLayout.CENTER_VERTICAL);
        rootView.setLayoutParams(params);
    }
}
