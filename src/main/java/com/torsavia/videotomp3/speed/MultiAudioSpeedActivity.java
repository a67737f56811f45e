/*
 * Shows a list of SpeedBean entries received from the launching intent, lets the user preview each
 * one, and on save applies one shared playback speed to every processable entry and queues them
 * all with ConvertManager. onCreate reads and screens the intent list (possibly showing a dialog
 * about entries that cannot be processed), then builds the toolbar, seek bar and list, then loads
 * the AdHelper. The speed field is shared state: the seek bar writes it, the adapter uses it to
 * show projected durations and to set preview speed, and saveAll copies it into every bean.
 * Leaving by back, by the toolbar home button or by removing the last entry returns the current
 * list to the caller as the result.
 */
package com.torsavia.videotomp3.speed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torsavia.videotomp3.BaseBannerAdActivity;
import com.torsavia.videotomp3.MainActivity;
import com.torsavia.videotomp3.bean.SpeedBean;
import com.torsavia.videotomp3.picker.AudioPreviewer;
import com.torsavia.videotomp3.picker.MediaFileInfo;
import com.torsavia.videotomp3.service.ConvertManager;
import com.torsavia.videotomp3.view.SpeedSeekBar;

import java.util.ArrayList;
import java.util.List;

import mp3videoconverter.videotomp3.videotomp3converter.R;
import unnamed.AdHelper;
import unnamed.Analytics;
import unnamed.DuplicateChecker;
import unnamed.FileUtils;
import unnamed.FooterViewHolder;
import com.torsavia.videotomp3.utils.customglide.CoverModel;
import unnamed.MediaUtils;
import unnamed.MessageUtils;
import unnamed.PrefUtils;
import unnamed.TimeFormatUtil;

public class MultiAudioSpeedActivity extends BaseBannerAdActivity
    implements SpeedSeekBar.SpeedChangeListener, View.OnClickListener {

  /**
   * Owned list received from the intent; removals and the unsupported-file filter mutate it in
   * place, and the adapter reads it directly for positions and item count.
   */
  private ArrayList<SpeedBean> speedBeans;
  private AudioSpeedAdapter adapter;
  private SpeedSeekBar speedSeekBar;
  private AdHelper adHelper;
  /**
   * When true, saving skips the AdHelper step; it starts from a stored preference and becomes true
   * after the ad callback proceeds to save.
   */
  private boolean saveConfirmed;

  /**
   * Speed chosen on the seek bar, 1.0 meaning unchanged; it is written into every bean on save.
   */
  private float speed = 1.0f;
  // one-time toasts, cleared once shown
  private boolean pitchWarningShown = true;
  /**
   * Each flag is true until its toast has appeared, then false for the rest of this activity's
   * life.
   */
  private boolean halfSpeedWarningShown = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ae);
    // Must run before initViews, so the adapter is still null here; any filtering from the
    // unsupported-file dialog happens later, when the user confirms it.
    readIntentData();
    initViews();
    initAds();
  }

  private void initAds() {
    saveConfirmed = PrefUtils.getBoolean("kmgJSgyY", false);
    // onAdClosed is the callback that can continue a save that was routed through the AdHelper in
    // onClick.
    adHelper = new AdHelper(this, this::onAdClosed, "videoSpeed");

    adHelper.load();
  }

  /**
   * Sends back the current list, possibly shortened or empty, under the same extra key it was read
   * from, with RESULT_OK.
   */
  private void returnResult() {
    Intent intent = new Intent();
    intent.putParcelableArrayListExtra("WQEMbJwu", speedBeans);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  private void saveAll() {
    if (speedBeans == null) {
      return;
    }

    // Only entries with a non-null codec and a positive duration are queued; the rest are skipped,
    // and batchSize counts just the queued ones, so five entries with one zero-duration entry give
    // a batch size of 4.
    ArrayList<SpeedBean> notHandledList = new ArrayList<>();
    for (SpeedBean bean : speedBeans) {
      if (bean.getAudioCodec() != null && bean.getDuration() > 0) {
        notHandledList.add(bean);
      }
    }

    int batchSize = notHandledList.size();

    for (SpeedBean bean : notHandledList) {
      // Every queued bean gets the same settings: pitch not kept, audio output rather than video,
      // and the single speed chosen on the seek bar.
      bean.setKeepPitch(false);

      bean.setSaveAsVideo(false);
      bean.setSpeed(speed);
      // The encoder is picked from the input file's extension together with the codec the bean
      // already reports.
      bean.setAudioCodec(MediaUtils.chooseAudioEncoder(FileUtils.getExtension(bean.getInputPath()), bean.getAudioCodec()));
      // Output name is the input's base name with a fixed prefix, so every file in the batch is
      // named the same way.
      bean.setOutputName("AudioSpeed_" + FileUtils.getBaseName(bean.getInputPath()));
      ConvertManager.getInstance().enqueueBatched(bean, batchSize);
    }

    // finish() only schedules the activity to close, so the analytics calls below still run.
    MainActivity.startWithExtras(this, 1, (byte) 5, true, false);
    finish();

    // A speed of 1 is not logged as a chosen speed; for example 1.5 is logged as "1.5x".
    if (speed != 1) {
      Analytics.logEvent("AudioSpeed_SaveSpeed", speed + "x");
    }

    Analytics.logEvent("AudioSpeed_BatchConvert", "Click_Save");

    Analytics.logEvent("AudioSpeed_UserFlow", "Click_SaveButton");
    Analytics.logFlowEvent("AudioSpeed", "Click_SaveButton");

  }

  private void readIntentData() {
    // Can be null when the intent has no such extra; later code checks for null before using the
    // list.
    speedBeans = getIntent().getParcelableArrayListExtra("WQEMbJwu");
    checkUnsupportedFiles();
    if (speedBeans != null && speedBeans.size() > 0) {
      Analytics.logEvent("AudioSpeed_SelectQuantity", String.valueOf(speedBeans.size()));
    }
  }

  private void initViews() {
    Toolbar toolbar = findViewById(R.id.a0u);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayShowHomeEnabled(true);
    actionBar.setHomeAsUpIndicator(R.drawable.p_);
    actionBar.setTitle(R.string.as);
    speedSeekBar = findViewById(R.id.xw);
    speedSeekBar.setProgressChangeListener(this);

    // The adapter is created here, after readIntentData, and reads speedBeans directly.
    RecyclerView recyclerView = findViewById(R.id.u_);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    adapter = new AudioSpeedAdapter();
    recyclerView.setAdapter(adapter);

    findViewById(R.id.dw).setOnClickListener(this);
  }

  /**
   * Saving continues only when the first flag is false; in that case saveConfirmed is set so later
   * clicks in this activity go straight to saveAll.
   */
  private void onAdClosed(boolean shown, boolean earned) {
    if (isFinishing()) {
      return;
    }
    if (!shown) {
      saveConfirmed = true;
      saveAll();
    }
  }

  /**
   * Pausing first matters when the removed entry is the one being previewed. An empty list ends
   * the screen and returns an empty result.
   */
  private void removeBean(SpeedBean bean) {
    if (speedBeans == null || bean == null) {
      return;
    }
    if (bean.getInputPath().equalsIgnoreCase(adapter.getSelectedPath())) {
      adapter.pausePreview();
    }
    speedBeans.remove(bean);
    adapter.notifyDataSetChanged();
    if (speedBeans.size() <= 0) {
      returnResult();
    }
  }

  private void checkUnsupportedFiles() {
    if (speedBeans == null || speedBeans.size() == 0) {
      return;
    }

    final List<SpeedBean> unsupported = new ArrayList<>();
    final List<SpeedBean> supported = new ArrayList<>();
    List<String> unsupportedPaths = new ArrayList<>();
    // unsupportedPaths actually collects titles, which are what the dialog lists.
    for (SpeedBean bean : speedBeans) {
      // A file is supported only with a positive duration, a non-empty codec and an extension
      // outside MediaUtils.getAudioOnlyFormats().
      if (bean.getDuration() > 0 && !TextUtils.isEmpty(bean.getAudioCodec())
          && !MediaUtils.getAudioOnlyFormats().contains(FileUtils.getExtension(bean.getInputPath()))) {
        supported.add(bean);
      } else {
        unsupported.add(bean);
        unsupportedPaths.add(bean.getTitle());
      }
    }

    // Nothing is shown and the list stays untouched when every entry passes.
    if (unsupported.size() == 0) {
      return;
    }

    // after the user is told about the unsupported files, keep only the supported ones
    DuplicateChecker.show(
        this,
        unsupportedPaths,
        new DuplicateChecker.Callback() {
          @Override
          public void onConfirm() {
            // If all entries fail, for example 3 out of 3, the list is cleared and the screen
            // closes; with 2 failing out of 5, the list is replaced by the 3 supported ones and
            // the rows are rebound.
            if (unsupported.size() == speedBeans.size()) {
              speedBeans.clear();
              returnResult();
            } else {
              if (adapter == null) {
                return;
              }
              speedBeans.clear();
              speedBeans.addAll(supported);
              adapter.notifyDataSetChanged();
            }
          }
        });
  }

  public boolean canShowItems() {
    return true;
  }

  @Override
  public void onSpeedChanged(SeekBar seekBar, float speed, boolean fromUser) {
    this.speed = speed;
    // On API levels below 23 a one-time toast is shown on the first speed change.
    if (pitchWarningShown && Build.VERSION.SDK_INT < 23) {
      pitchWarningShown = false;
      MessageUtils.showToast(R.string.ji);
    }

    // Exact float comparison, so the toast appears only when the bar reports exactly 0.5.
    if (halfSpeedWarningShown && this.speed == 0.5f) {
      halfSpeedWarningShown = false;
      MessageUtils.showToast(R.string.an);
    }
  }

  @Override
  public void onBackPressed() {
    Analytics.logEvent("AudioSpeed_BatchConvert", "Click_Back");
    returnResult();
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Saving goes through the AdHelper only when more than six entries are listed and no earlier
    // save was confirmed; six or fewer always save at once.
    if (id == R.id.dw) {
      if (speedBeans == null) {
        return;
      }
      if (speedBeans.size() > 6 && !saveConfirmed) {
        adHelper.show(10);
      } else {
        saveAll();
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == android.R.id.home) {
      onBackPressed();
    }
    // Returns true for every item, so no menu item is passed on to the superclass.
    return true;
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    // Preview playback is paused while the user drags the speed bar.
    if (adapter != null) {
      adapter.pausePreview();
    }
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    if (adapter == null) {
      return;
    }
    // Applies the new speed to preview playback and rebinds every row so each projected duration
    // is recomputed.
    adapter.setPreviewSpeed(speed);
    adapter.notifyDataSetChanged();
  }

  @Override
  protected void onStart() {
    super.onStart();
    Analytics.logEvent("AudioSpeed_UserFlow", "EditingPage");
    Analytics.logFlowEvent("AudioSpeed", "EditingPage");
    Analytics.logEvent("AudioSpeed_BatchConvert", "AudioSpeedShow");
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (adHelper != null) {
      adHelper.resume();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (adHelper != null) {
      adHelper.pause();
    }
    // Stops preview audio whenever the activity leaves the foreground.
    if (adapter != null) {
      adapter.pausePreview();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (adHelper != null) {
      adHelper.destroy();
    }
    // Releasing drops the previewer; later pausePreview or setPreviewSpeed calls become no-ops
    // because they check for null.
    if (adapter != null) {
      adapter.releasePreview();
    }
    if (speedSeekBar != null) {
      speedSeekBar.release();
      speedSeekBar = null;
    }
  }

  /**
   * Binds one row per bean plus a trailing footer row, and tracks one selected row, identified by
   * its input path, which gets the expanded panel and is bound to the shared AudioPreviewer.
   */
  public class AudioSpeedAdapter
      extends RecyclerView.Adapter<RecyclerView.ViewHolder>
      implements View.OnClickListener, AudioPreviewer.PreviewListener {
    private AudioPreviewer previewPlayer;
    /**
     * Input path of the selected row; compared case-insensitively, and null until the first item
     * click.
     */
    private String selectedPath;

    AudioSpeedAdapter() {
      if (canShowItems()) {
        previewPlayer = new AudioPreviewer(this);
      }
    }

    public String getSelectedPath() {
      return selectedPath;
    }

    public void pausePreview() {
      if (previewPlayer != null) {
        previewPlayer.pause();
      }
    }

    public void releasePreview() {
      if (previewPlayer == null) {
        return;
      }
      previewPlayer.release();
      previewPlayer = null;
    }

    public void setPreviewSpeed(float speed) {
      if (previewPlayer != null) {
        previewPlayer.setSpeed2(speed);
      }
    }

    /**
     * Case-insensitive linear search over speedBeans; returns -1 for a null or unknown path.
     */
    private int indexOfPath(String path) {
      if (path == null) {
        return -1;
      }
      int index = 0;
      for (SpeedBean bean : speedBeans) {
        if (path.equalsIgnoreCase(bean.getInputPath())) {
          return index;
        }
        index++;
      }
      return -1;
    }

    /**
     * Gives an empty MediaFileInfo for a null bean; otherwise copies only the path and the title.
     */
    private MediaFileInfo toMediaFileInfo(SpeedBean bean) {
      MediaFileInfo fileInfo = new MediaFileInfo();
      if (bean == null) {
        return fileInfo;
      }

      fileInfo.setPath(bean.getInputPath());
      fileInfo.setName(bean.getTitle());

      return fileInfo;
    }

    private void bindItem(RecyclerView.ViewHolder holder, int position) {
      SpeedBean bean = speedBeans.get(position);
      AudioItemHolder itemHolder = (AudioItemHolder) holder;
      itemHolder.titleView.setText(String.format("%s. %s", position + 1, bean.getTitle()));

      // A zero or negative duration takes precedence over a missing codec when picking the error
      // text; such rows hide playback and speed info.
      int error = 0;
      if (bean.getDuration() <= 0) {
        error = R.string.df;
      } else if (bean.getAudioCodec() == null) {
        error = R.string.di;
      }

      if (error == 0) {
        itemHolder.playButton.setVisibility(View.VISIBLE);
        itemHolder.speedView.setVisibility(View.VISIBLE);
        itemHolder.infoView.setVisibility(View.VISIBLE);
        itemHolder.durationView.setText(TimeFormatUtil.formatDuration(bean.getDuration()));
        itemHolder.infoView.setText(" | " + bean.getSizeText());
        if (speed != 1) {
          // Projected output length is the duration divided by speed, rounded; for example 180000
          // at speed 2.0 gives 90000, and at 0.5 gives 360000.
          long targetDuration = Math.round(bean.getDuration() / speed);
          itemHolder.speedView.setText(String.format(" >> %s", TimeFormatUtil.formatTime(targetDuration, false)));
          itemHolder.speedView.setVisibility(View.VISIBLE);
        } else {
          itemHolder.speedView.setVisibility(View.GONE);
        }

        itemHolder.titleView.setTextColor(0xDE000000);
        itemHolder.durationView.setTextColor(0x8B000000);

        Glide.with(MultiAudioSpeedActivity.this)
            .load(new CoverModel(bean.getInputPath()))
            .placeholder(R.drawable.k1)
            .centerInside()
            .into(itemHolder.iconView);
        // This boolean tag is what the item click handler reads to decide whether a row can be
        // previewed.
        itemHolder.itemLayout.setTag(R.id.z1, true);
      } else {
        itemHolder.playButton.setVisibility(View.GONE);
        itemHolder.speedView.setVisibility(View.GONE);
        itemHolder.infoView.setVisibility(View.GONE);
        itemHolder.durationView.setText(error);

        int warnColor = 0xFFF42F4C;
        itemHolder.titleView.setTextColor(warnColor);
        itemHolder.durationView.setTextColor(warnColor);

        itemHolder.iconView.setImageResource(R.drawable.j6);
        itemHolder.itemLayout.setTag(R.id.z1, false);
      }

      // The delete button and the row both carry the bean as their plain tag, which is how onClick
      // recognises them; the keyed tags carry the position and the play button.
      itemHolder.deleteButton.setTag(R.id.z6, position);
      itemHolder.deleteButton.setTag(bean);
      itemHolder.deleteButton.setOnClickListener(this);
      itemHolder.playButton.setTag(R.id.z8, itemHolder.progressBar);
      itemHolder.playButton.setTag(R.id.za, itemHolder.endText);

      itemHolder.playButton.setTag(R.id.z4, itemHolder.startText);
      itemHolder.itemLayout.setTag(R.id.z6, position);
      itemHolder.itemLayout.setTag(R.id.z2, itemHolder.playButton);
      itemHolder.itemLayout.setTag(bean);
      MediaFileInfo fileInfo = toMediaFileInfo(bean);
      // The colors set above are overwritten here from resources, depending on selection and on
      // whether the row is playable.
      if (bean.getInputPath().equalsIgnoreCase(selectedPath)) {
        itemHolder.titleView.setTextColor(getResources().getColor(R.color.a4));
        itemHolder.durationView.setTextColor(getResources().getColor(R.color.a3));
        // Only the selected row's play button is handed to the previewer; other rows are reset to
        // the idle icon with progress at zero.
        previewPlayer.bindView(itemHolder.playButton, null, fileInfo);
        itemHolder.itemView.setBackgroundColor(0xFFEEEEEE);
        itemHolder.editPanel.setVisibility(View.VISIBLE);
      } else {
        if (error == 0) {
          itemHolder.titleView.setTextColor(getResources().getColor(R.color.a4));
          itemHolder.durationView.setTextColor(getResources().getColor(R.color.a3));
        } else {
          itemHolder.titleView.setTextColor(getResources().getColor(R.color.av));
          itemHolder.durationView.setTextColor(getResources().getColor(R.color.av));
        }
        itemHolder.playButton.setImageResource(R.drawable.iv);
        itemHolder.itemView.setBackground(null);
        itemHolder.progressBar.setProgress(0);
        itemHolder.editPanel.setVisibility(View.GONE);
      }
      itemHolder.itemLayout.setOnClickListener(this);
    }

    private void selectItem(SpeedBean fileInfo, int position) {
      // Clicking the already selected row changes nothing; otherwise every row is rebound so the
      // old selection collapses and the new one expands.
      if (fileInfo.getInputPath().equalsIgnoreCase(selectedPath)) {
        return;
      }
      selectedPath = fileInfo.getInputPath();
      notifyDataSetChanged();
    }

    @Override
    public void onFileSwitched(MediaFileInfo preFile, MediaFileInfo curFile) {
      // Rebinds all rows only when the previously playing file is still in the list.
      if (preFile != null && indexOfPath(preFile.getPath()) != -1) {
        notifyDataSetChanged();
      }
    }

    @Override
    public void onPlaybackFailed(MediaFileInfo info) {
    }

    // one extra row for the footer
    @Override
    public int getItemCount() {
      // One more than the list size, for the footer; a null list gives zero rows and no footer.
      return speedBeans != null ? speedBeans.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
      // Position equal to the list size is the footer, type 2, which onCreateViewHolder uses to
      // inflate the footer layout.
      if (position == speedBeans.size()) {
        return 2;
      }
      return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      // Skips binding once the activity is finishing, since views and the previewer may already be
      // released.
      if (isFinishing()) {
        return;
      }

      if (holder instanceof FooterViewHolder) {
        ((FooterViewHolder) holder).footerView.setVisibility(View.VISIBLE);
      } else {
        if (canShowItems()) {
          bindItem(holder, position);
        }
      }
    }

    @Override
    public void onClick(View v) {
      if (isFinishing()) {
        return;
      }
      if (v.getTag() instanceof SpeedBean) {
        SpeedBean fileInfo = (SpeedBean) v.getTag();
        int id = v.getId();
        if (id == R.id.dl) {
          // Removal happens only after confirmation in the dialog; the previewer is told first so
          // it can drop that file before the list changes.
          new AlertDialog.Builder(MultiAudioSpeedActivity.this)
              .setMessage(R.string.ao)
              .setPositiveButton(
                  R.string.cx,
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                      if (previewPlayer != null) {
                        previewPlayer.onFileDeleted(fileInfo.getInputPath());
                      }
                      removeBean(fileInfo);
                    }
                  })
              .setNegativeButton(R.string.b7, null)
              .show();
        } else {
          // Rows flagged as not playable during binding ignore clicks.
          if (!(boolean) v.getTag(R.id.z1)) {
            return;
          }
          ImageView button = (ImageView) v.getTag(R.id.z2);
          // The play button's plain tag is replaced with a MediaFileInfo just before the previewer
          // handles the click.
          button.setTag(toMediaFileInfo(fileInfo));
          previewPlayer.onClick(button);
          selectItem(fileInfo, (Integer) v.getTag(R.id.z6));
        }
      }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      if (viewType == 2) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.cw, parent, false);
        return new FooterViewHolder(view);
      }
      View view =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.de, parent, false);
      return new AudioItemHolder(view);
    }
  }

  /**
   * Looks up each child view of a row once, when the holder is created, so binding does not repeat
   * the lookups.
   */
  private static class AudioItemHolder extends RecyclerView.ViewHolder {

    final ImageView iconView;
    final TextView titleView;
    final TextView durationView;
    final TextView speedView;
    final TextView infoView;
    final View deleteButton;
    final ImageView playButton;
    final RelativeLayout itemLayout;
    final SeekBar progressBar;
    final TextView startText;
    final TextView endText;
    final ViewGroup editPanel;

    AudioItemHolder(View itemView) {
      super(itemView);
      iconView = itemView.findViewById(R.id.icon);
      titleView = itemView.findViewById(R.id.rm);
      durationView = itemView.findViewById(R.id.gu);
      speedView = itemView.findViewById(R.id.a3n);
      infoView = itemView.findViewById(R.id.a3g);
      deleteButton = itemView.findViewById(R.id.dl);
      playButton = itemView.findViewById(R.id.su);
      itemLayout = itemView.findViewById(R.id.va);
      progressBar = itemView.findViewById(R.id.t3);
      startText = itemView.findViewById(R.id.t2);
      endText = itemView.findViewById(R.id.t5);
      editPanel = itemView.findViewById(R.id.sz);
    }
  }
}
