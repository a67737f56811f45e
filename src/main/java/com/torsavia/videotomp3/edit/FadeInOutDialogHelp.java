/*
 * Runs a small dialog-styled activity where the user picks fade-in and fade-out lengths for an
 * AudioCutterBean passed in the starting intent, then hands the updated bean back to the caller.
 * onCreate loads the layout, reads the bean and the isVip flag, fills both labels from the bean's
 * stored fades, and routes each tappable view to onClick. Tapping a fade row opens one shared
 * popup list. The tapped row is kept as pending and is applied at once for VIP users, or later
 * through the AdHelper callback for others. Confirm checks the summed fades against the kept audio
 * length, writes them into the bean, logs them and finishes with result code 2.
 */
package com.torsavia.videotomp3.edit;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.bean.AudioCutterBean;

import java.util.HashMap;

import mp3videoconverter.videotomp3.videotomp3converter.R;

import unnamed.AdHelper;
import unnamed.Analytics;
import unnamed.CodecTable;
import unnamed.DensityUtil;
import unnamed.MessageUtils;

public class FadeInOutDialogHelp extends AppActivity implements View.OnClickListener {
    private View closeAreaTop;
    private View closeAreaBottom;
    private LinearLayout fadeInLayout;
    private LinearLayout fadeOutLayout;
    private TextView fadeInText;
    private ImageView fadeInArrow;
    private TextView fadeOutText;
    private ImageView fadeOutArrow;
    private TextView confirmButton;
    private TextView cancelButton;

    /**
     * Built lazily on the first showFadePopup call and reused after that, so its item listener
     * always reads the current fadeMode and isVip values.
     */
    private PopupWindow optionPopup;
    private View optionPopupView;
    private ListView optionList;

    private AudioCutterBean currentAudioBean;

    /**
     * Row the popup list scrolls to when it opens. It is set only from the bean's stored fade in
     * initFadeDefaults and stays 0 otherwise; picking a row does not change it.
     */
    private int fadeInIndex;
    private int fadeOutIndex;
    private int fadeMode = 0; // 0 fade in, 1 fade out
    /**
     * Row index actually chosen, with -1 meaning no fade. Only rows other than -1 are written back
     * to the bean in saveFadeSettings.
     */
    private int fadeInSelection = -1;
    private int fadeOutSelection = -1;

    /**
     * Last row tapped in the popup for each mode. It is held here until applyPendingSelection
     * copies it into the matching selection field.
     */
    private int pendingFadeIn = -1;
    private int pendingFadeOut = -1;

    private boolean isVip = false;
    private AdHelper vipHelper;

    /**
     * Packs the bean, which saveFadeSettings may have changed, together with the isVip flag into
     * the result intent, so the caller learns of an entitlement granted while this screen was
     * open.
     */
    private void returnResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("currentPlayBean", currentAudioBean);
        intent.putExtras(bundle);
        intent.putExtra("isVip", isVip);
        setResult(2, intent);
        finish();
    }

    /**
     * Fade-in and fade-out seconds are summed, and the total must fit the kept audio. With cutType
     * 0 it must fit within the selected range; otherwise within duration minus that range. For
     * example, 3s + 2s gives 5000 ms, which fails against a selection of 4000. A null bean is
     * invalid.

     */
    private boolean isFadeValid() {
        if (currentAudioBean == null) {
            return false;
        }
        int cutType = currentAudioBean.getCutMode();
        int totalSeconds = 0;
        if (fadeInSelection != -1) {
            totalSeconds += parseFadeSeconds(getFadeText(fadeInSelection));
        }
        if (fadeOutSelection != -1) {
            totalSeconds += parseFadeSeconds(getFadeText(fadeOutSelection));
        }
        // The product is computed in int and only then widened to long.
        long fadeMs = totalSeconds * 1000;
        if (cutType == 0) {
            return fadeMs <= currentAudioBean.getSelectedDuration();
        }
        return fadeMs <= currentAudioBean.getDuration() - currentAudioBean.getSelectedDuration();
    }

    /**
     * Negative indexes, such as the -1 meaning no selection, fall back to row 0. Index 10 maps to
     * the R.string.jo text, and every other index is read from CodecTable.DURATION_OPTIONS.
     */
    private String getFadeText(int index) {
        int safeIndex = Math.max(0, index);
        if (safeIndex == 10) {
            return getString(R.string.jo);
        }
        return CodecTable.DURATION_OPTIONS[safeIndex];
    }

    /**
     * Strips every "s" and parses what remains, so "3s" gives 3. An empty label or the R.string.jo
     * label counts as 0 seconds.
     */
    private int parseFadeSeconds(String text) {
        if (TextUtils.isEmpty(text) || text.equals(getString(R.string.jo))) {
            return 0;
        }
        return Integer.parseInt(text.replace("s", ""));
    }

    /**
     * A stored fade of 3000 ms gives index 2. Values past 10 s clamp to index 9, and anything
     * below 1000 ms leaves the selection at -1 with the label unchanged.
     */
    private void initFadeDefaults() {
        if (currentAudioBean == null) {
            return;
        }
        long startTime = currentAudioBean.getFadeIn();
        if (startTime >= 1000L) {
            fadeInIndex = (int) (startTime / 1000L) - 1;
            fadeInIndex = Math.max(0, Math.min(9, fadeInIndex));
            fadeInText.setText(getFadeText(fadeInIndex));
            fadeInSelection = fadeInIndex;
        }
        // The fade-out default is read from getFadeOut().
        long durationMs = currentAudioBean.getFadeOut();
        if (durationMs >= 1000L) {
            fadeOutIndex = (int) (durationMs / 1000L) - 1;
            fadeOutIndex = Math.max(0, Math.min(9, fadeOutIndex));
            fadeOutText.setText(getFadeText(fadeOutIndex));
            fadeOutSelection = fadeOutIndex;
        }
    }

    private void bindClickListeners() {
        closeAreaTop.setOnClickListener(this);
        closeAreaBottom.setOnClickListener(this);
        fadeInLayout.setOnClickListener(this);
        fadeOutLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Must run after setContentView, because every findViewById call here needs the inflated
     * layout. It also assumes the starting intent carries extras, since getExtras() is
     * dereferenced directly. The window is narrowed to 280 dp.
     */
    private void initViews() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = DensityUtil.dp(this, 280.0f);
        getWindow().setAttributes(params);

        currentAudioBean = (AudioCutterBean) getIntent().getExtras().getParcelable("currentPlayBean");
        isVip = getIntent().getBooleanExtra("isVip", false);

        closeAreaTop = findViewById(R.id.a5j);
        closeAreaBottom = findViewById(R.id.a5h);
        fadeInLayout = findViewById(R.id.oe);
        fadeOutLayout = findViewById(R.id.of);
        fadeInText = findViewById(R.id.a21);
        fadeInArrow = findViewById(R.id.l7);
        fadeOutText = findViewById(R.id.a22);
        fadeOutArrow = findViewById(R.id.l8);
        confirmButton = findViewById(R.id.dk);
        cancelButton = findViewById(R.id.dj);

        // Runs last because it writes into fadeInText and fadeOutText, which must already be
        // found.
        initFadeDefaults();
    }

    /**
     * Ignored once the activity is finishing. Otherwise, when the callback's first flag is false,
     * isVip is set for the rest of this screen's life and the row tapped before the ad is applied.
     */
    private void onVipResult(boolean vip, boolean success) {
        if (isFinishing()) {
            return;
        }
        if (!vip) {
            isVip = true;
            applyPendingSelection();
        }
    }

    /**
     * fadeMode still holds the row last opened, so a late ad callback applies the pending value to
     * that same row.
     */
    private void applyPendingSelection() {
        if (fadeMode == 0) {
            fadeInSelection = pendingFadeIn;
            fadeInText.setText(getFadeText(fadeInSelection));
        } else {
            fadeOutSelection = pendingFadeOut;
            fadeOutText.setText(getFadeText(fadeOutSelection));
        }
    }

    /**
     * Stores each chosen fade back in milliseconds, for example a "2s" label becomes 2000, and
     * marks it enabled. The analytics map holds only the fades that were chosen, so an unchanged
     * dialog logs an empty map.
     */
    private void saveFadeSettings() {
        if (currentAudioBean == null) {
            return;
        }
        HashMap<String, String> result = new HashMap<>();
        if (fadeInSelection != -1) {
            currentAudioBean.setFadeIn(parseFadeSeconds(getFadeText(fadeInSelection)) * 1000);
            currentAudioBean.setFadeInEnabled(true);
            result.put("AudioCutterFadeIn", fadeInText.getText().toString());
        }
        if (fadeOutSelection != -1) {
            currentAudioBean.setFadeOut(parseFadeSeconds(getFadeText(fadeOutSelection)) * 1000);
            currentAudioBean.setFadeOutEnabled(true);
            result.put("AudioCutterFadeOut", fadeOutText.getText().toString());
        }
        Analytics.logEvent("AudioCutterFadeEvent", "AudioCutterFadeLabel", result);
    }

    /**
     * The popup shows the duration table plus one extra last row carrying the R.string.jo text.
     * Row 2 gets the R.string.lg text appended in parentheses.
     */
    private void showFadePopup() {
        if (optionPopup == null) {
            optionPopupView = LayoutInflater.from(this).inflate(R.layout.g3, null);
            optionPopup = new PopupWindow(optionPopupView, -2, -2);
            optionPopup.setOutsideTouchable(true);
            optionPopup.setFocusable(true);
            optionPopup.setWidth(DensityUtil.dp(this, 158.0f));
            optionPopup.setHeight(DensityUtil.dp(this, 192.0f));
            optionPopup.setBackgroundDrawable(new BitmapDrawable());
            optionList = optionPopupView.findViewById(R.id.ho);
            String[] items = CodecTable.DURATION_OPTIONS;
            String[] displayItems = new String[items.length + 1];
            System.arraycopy(items, 0, displayItems, 0, items.length);
            displayItems[2] = displayItems[2] + "(" + getString(R.string.lg) + ")";
            displayItems[items.length] = getString(R.string.jo);
            optionList.setAdapter(new ArrayAdapter<>(this, R.layout.g2, displayItems));
            optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (fadeMode == 0) {
                        pendingFadeIn = position;
                    } else {
                        pendingFadeOut = position;
                    }
                    // VIP users get the row right away. Others trigger vipHelper.showAd(2) for any
                    // row except 10, and the pending value waits for onVipResult. A non-VIP tap on
                    // row 10 only records the pending value.
                    if (isVip) {
                        applyPendingSelection();
                    } else if (position != 10) {
                        vipHelper.showAd(2);
                    }
                    optionPopup.dismiss();
                }
            });
            optionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Both arrows are reset because only one of them was switched to
                    // R.drawable.ka, and the popup does not record which.
                    fadeInArrow.setImageResource(R.drawable.k_);
                    fadeOutArrow.setImageResource(R.drawable.k_);
                }
            });
        }
        // Anchors under the row that was tapped, then scrolls the list to that row's index from
        // initFadeDefaults.
        optionPopup.showAsDropDown(fadeMode == 0 ? fadeInLayout : fadeOutLayout, 0, 0);
        if (fadeMode == 0) {
            optionList.setSelection(fadeInIndex);
        } else {
            optionList.setSelection(fadeOutIndex);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping either area outside the dialog card, or cancel, closes without calling
            // setResult, so the bean in the caller stays unchanged.
            case R.id.a5j:
            case R.id.a5h:
                finish();
                break;
            case R.id.dj:
                finish();
                break;
            case R.id.dk:
                if (isFadeValid()) {
                    saveFadeSettings();
                    returnResult();
                    return;
                }
                // On failure only the labels are reset to the R.string.jo text, and only where the
                // bean has no stored fade of at least 1 s. The selection fields keep their values,
                // so a later confirm checks them again.
                if (currentAudioBean == null || currentAudioBean.getFadeIn() < 1000L) {
                    fadeInText.setText(R.string.jo);
                }
                if (currentAudioBean == null || currentAudioBean.getFadeOut() < 1000L) {
                    fadeOutText.setText(R.string.jo);
                }
                MessageUtils.showToast(R.string.dw);
                break;
            case R.id.oe:
                fadeMode = 0;
                fadeInArrow.setImageResource(R.drawable.ka);
                showFadePopup();
                break;
            case R.id.of:
                fadeMode = 1;
                fadeOutArrow.setImageResource(R.drawable.ka);
                showFadePopup();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a7);
        // Order matters: the views must be inflated before initViews looks them up, and found
        // before bindClickListeners attaches this listener to them.
        initViews();
        bindClickListeners();
        // The helper is created after the views exist because its callback can call
        // applyPendingSelection. The lifecycle overrides below forward destroy, pause and resume
        // to it.
        vipHelper = new AdHelper(this, (vip, success) -> onVipResult(vip, success), "AudioCutterPage");
        vipHelper.init();
        vipHelper.load();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        vipHelper.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        vipHelper.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        vipHelper.resume();
    }
}
