/*
 * Drives a picked-media panel built from views already in the activity layout. show() stamps each
 * PickedMedia with its list position, and applySelections matches them by path against the given
 * video and audio MediaFileInfo lists to build selectedFiles, which PickerAdapter renders as rows.
 * Tapping a row marks it selected and passes its icon to an AudioPreviewer; the remove button
 * drops the row and reports the remaining PickedMedia through PickerListener.onSelected. dismiss()
 * hides the panel, releases the previewer and calls onDismiss, and show() creates a new previewer
 * if the old one was released.
 */
package com.torsavia.videotomp3.picker;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torsavia.videotomp3.application.App;
import com.torsavia.videotomp3.utils.customglide.CoverModel;
import com.torsavia.videotomp3.view.MaxHeightRecyclerView;

import java.util.ArrayList;
import java.util.List;

import mp3videoconverter.videotomp3.videotomp3converter.R;

import unnamed.DensityUtil;
import unnamed.PickedMedia;
import unnamed.MediaUtils2;
import unnamed.TimeFormatUtil;

public class PickerPanel implements View.OnTouchListener {

    private final PickerAdapter adapter;
    private final AnimatorSet showAnimator;
    private final View handleView;
    private final View panelView;
    private final Animation slideAnimation;
    private final Context context;

    private List<PickedMedia> groups;
    private ArrayList<MediaFileInfo> selectedFiles;
    private PickerListener listener;

    public PickerPanel(Context context) {
        // The context must be an Activity, since views, the window and the status bar are reached
        // through it.
        Activity activity = (Activity) context;
        this.context = context;
        slideAnimation = AnimationUtils.loadAnimation(context, R.anim.a_);
        panelView = activity.findViewById(R.id.ox);
        panelView.setOnTouchListener(this);

        showAnimator = new AnimatorSet();
        ObjectAnimator a = ObjectAnimator.ofFloat(panelView, "translationY", 0f, 1f);
        // The panel background and the status bar fade from transparent to 0x8A black over 300 ms;
        // dismiss() sets them straight to resource colors instead of reversing this.
        ObjectAnimator b = ObjectAnimator.ofArgb(panelView, "backgroundColor", 0x00000000, 0x8A000000);
        ObjectAnimator c = ObjectAnimator.ofArgb(activity.getWindow(), "statusBarColor", 0x00000000, 0x8A000000);
        showAnimator.playTogether(a, b, c);
        showAnimator.setDuration(300);

        handleView = activity.findViewById(R.id.nv);

        // This button reports an empty selection list to the listener before dismissing.
        activity.findViewById(R.id.l5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelected(new ArrayList<PickedMedia>());
                }
                dismiss();
            }
        });

        MaxHeightRecyclerView recyclerView = activity.findViewById(R.id.qd);
        recyclerView.setLayoutManager(new LinearLayoutManager(App.getContext()));
        // The list height is capped at 70% of the screen minus 112 dp; for example a 2000 px
        // screen at density 3 gives 1400 - 336 = 1064 px.
        recyclerView.setMaxHeight((int) (DensityUtil.getScreenHeight(context) * 0.7f - DensityUtil.dpToPx(context, 112f)));
        adapter = new PickerAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Rebuilds selectedFiles in the order of groups. Each group's path is matched against
     * videoFiles first, then audioFiles, so a path present in both adds two rows. With no video
     * or audio files, nothing is rebuilt and the previous selectedFiles stays. setBitrate stores the group
     * index, which removeItem later matches on.
     */
    private void applySelections(List<MediaFileInfo> videoFiles, List<MediaFileInfo> audioFiles) {
        if ((videoFiles == null || videoFiles.size() == 0) && (audioFiles == null || audioFiles.size() == 0)) {
            return;
        }
        selectedFiles = new ArrayList<>();
        for (int i = 0; i < groups.size(); i++) {
            PickedMedia selectedItem = groups.get(i);
            String path = selectedItem.getPath();
            if (videoFiles != null && videoFiles.size() > 0) {
                for (MediaFileInfo fileInfo : videoFiles) {
                    if (path.equals(fileInfo.getPath())) {
                        MediaFileInfo selected;
                        // When this object is already in selectedFiles, a copy is added instead,
                        // so each row keeps its own group index and added time.
                        if (selectedFiles.contains(fileInfo)) {
                            selected = fileInfo.copy();
                        } else {
                            selected = fileInfo;
                        }
                        selected.setBitrate(i);
                        // The added time is taken from the PickedMedia id.
                        selected.setAddedTime(selectedItem.getId());
                        selectedFiles.add(selected);
                        break;
                    }
                }
            }
            if (audioFiles != null && audioFiles.size() > 0) {
                for (MediaFileInfo fileInfo : audioFiles) {
                    if (path.equals(fileInfo.getPath())) {
                        MediaFileInfo selected;
                        if (selectedFiles.contains(fileInfo)) {
                            selected = fileInfo.copy();
                        } else {
                            selected = fileInfo;
                        }
                        selected.setBitrate(i);
                        selected.setAddedTime(selectedItem.getId());
                        selectedFiles.add(selected);
                        break;
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The position comes from the tag set at bind time, and full rebinds keep it in step with
     * selectedFiles.
     */
    private void removeItem(MediaFileInfo fileInfo, int position) {
        if (selectedFiles != null && fileInfo != null) {
            // Pauses the preview first when the removed row is the one playing.
            if (fileInfo.getPath().equalsIgnoreCase(adapter.getPlayingPath())) adapter.pauseTicker();
            selectedFiles.remove(position);
            adapter.notifyDataSetChanged();
            if (groups != null) {
                List<PickedMedia> changedList = new ArrayList<>();
                int selectedIndex = -1;
                // Matches the group whose index equals the row's stored bitrate value and whose
                // path is the same; indexes are never renumbered after a removal, so rows and
                // groups still pair up.
                for (int i = 0; i < groups.size(); i++) {
                    PickedMedia selectedItem = groups.get(i);

                    if (selectedItem.getIndex() == fileInfo.getBitrate() && selectedItem.getPath().equals(fileInfo.getPath())) {
                        selectedIndex = i;
                    } else {
                        changedList.add(selectedItem);
                    }
                }
                // The listener hears only when a matching group was found and removed.
                if (selectedIndex > -1) {
                    groups.remove(selectedIndex);
                    if (listener != null) listener.onSelected(changedList);
                }
            }
        }
    }

    public void dismiss() {
        // Returns early once hidden, so onDismiss fires at most once per show.
        if (panelView.getVisibility() == View.GONE)
            return;
        panelView.setVisibility(View.GONE);
        panelView.setOnTouchListener(null);
        panelView.setBackgroundColor(context.getResources().getColor(R.color.id));
        panelView.startAnimation(slideAnimation);
        DensityUtil.setStatusBarColor((Activity) context, context.getResources().getColor(R.color.aw));
        // Releasing sets the adapter's ticker to null, which show() checks to create a new one.
        if (adapter != null) adapter.releaseTicker();
        if (listener != null) listener.onDismiss();
    }

    public boolean isShowing() {
        return panelView != null && panelView.getVisibility() == View.VISIBLE;
    }

    public void setListener(PickerListener listener) {
        this.listener = listener;
    }

    public void show(List<PickedMedia> list, List<MediaFileInfo> videoFiles, List<MediaFileInfo> audioFiles) {
        // A new list holds the caller's PickedMedia objects, and setIndex changes those objects
        // themselves.
        groups = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            PickedMedia selectedItem = list.get(i);
            selectedItem.setIndex(i);
            groups.add(selectedItem);
        }
        if (adapter.ticker == null) {
            adapter.ticker = new AudioPreviewer(adapter);
        }
        applySelections(videoFiles, audioFiles);
        panelView.setVisibility(View.VISIBLE);
        // The touch listener is set again because dismiss() removes it.
        panelView.setOnTouchListener(this);
        showAnimator.start();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The dismiss band is the panel height minus the handle height; for example a 1800 px
        // panel with a 900 px handle dismisses on a release where 0 < y < 900.
        final int handleHeight = handleView.getMeasuredHeight();
        final int panelHeight = panelView.getMeasuredHeight();
        final int normalHeight = panelHeight - handleHeight;
        // When the handle is taller than the panel, or neither has been measured yet, the touch is
        // consumed without dismissing.
        if (normalHeight < 0) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                float offsetY = event.getY();
                if (offsetY > 0 && offsetY < normalHeight) {
                    dismiss();
                }
                break;
        }
        // Every event is consumed, so touches on the panel never reach views behind it.
        return true;
    }

    interface PickerListener {
        void onSelected(List<PickedMedia> groupList);

        void onDismiss();
    }

    /**
     * Caches the row's child views once per inflated row.
     */
    private static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView indexText;
        final ImageView thumbnail;
        final TextView detailText;
        final TextView titleText;
        final ImageView removeButton;
        final ImageView selectIcon;
        final RelativeLayout row;
        final SeekBar progressBar;
        final TextView timeText;
        final TextView elapsedText;
        final ViewGroup expandedPanel;

        ItemHolder(View root) {
            super(root);
            indexText = root.findViewById(R.id.a2s);
            thumbnail = root.findViewById(R.id.icon);
            detailText = root.findViewById(R.id.gu);
            titleText = root.findViewById(R.id.rm);
            removeButton = root.findViewById(R.id.dl);
            selectIcon = root.findViewById(R.id.su);
            row = root.findViewById(R.id.va);
            progressBar = root.findViewById(R.id.t3);
            timeText = root.findViewById(R.id.t2);
            elapsedText = root.findViewById(R.id.t5);
            expandedPanel = root.findViewById(R.id.sz);
        }
    }

    /**
     * Renders selectedFiles and owns the AudioPreviewer. playingPath holds the path of the row
     * last tapped, and it is compared ignoring case.
     */
    public class PickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, AudioPreviewer.PreviewListener {

        private AudioPreviewer ticker;
        private String playingPath;

        PickerAdapter(Context context) {
            ticker = new AudioPreviewer(this);
        }

        private void markSelected(int position) {
            // Flags exactly the row at position as selected and clears every other row.
            for (int i = 0; i < selectedFiles.size(); i++) {
                selectedFiles.get(i).setSelected(position == i);
            }
        }

        private void selectItem(MediaFileInfo fileInfo, int position) {
            // Tapping the row that is already selected and playing changes nothing and triggers no
            // rebind.
            if (fileInfo.getPath().equalsIgnoreCase(playingPath) && fileInfo.isSelected()) {
                return;
            }
            playingPath = fileInfo.getPath();
            markSelected(position);
            notifyDataSetChanged();
        }

        /**
         * Compares against getPath(), ignoring case.
         */
        private int indexOfPath(String currentFile) {
            if (currentFile != null) {
                int itemIndex = -1;
                for (MediaFileInfo item : selectedFiles) {
                    itemIndex++;

                    if (currentFile.equalsIgnoreCase(item.getPath())) {
                        return itemIndex;
                    }
                }
            }
            return -1;
        }

        public String getPlayingPath() {
            return playingPath;
        }

        public void pauseTicker() {
            if (ticker != null) ticker.pause();
        }

        public void releaseTicker() {
            if (ticker == null) {
                return;
            }
            ticker.release();
            // The ticker is nulled so show() knows to create a new one.
            ticker = null;
        }

        @Override
        public void onFileSwitched(final MediaFileInfo oldItem, MediaFileInfo newItem) {
            String path = oldItem.getPath();
            if (TextUtils.isEmpty(path)) {
                return;
            }
            // Rebinds all rows only when the previous item is still listed, so its row drops its
            // playing state.
            int position = indexOfPath(path);
            if (position != -1) {
                notifyDataSetChanged();
            }
        }

        @Override
        public void onPlaybackFailed(MediaFileInfo oldItem) {
        }

        @Override
        public int getItemCount() {
            return selectedFiles != null ? selectedFiles.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MediaFileInfo item = selectedFiles.get(position);
            ItemHolder mHolder = (ItemHolder) holder;
            int exceptionToastId = 0;

            // A duration of zero or less marks the row unplayable: it gets error text, error
            // colors, a fallback thumbnail and a hidden select icon, and its z1 tag is false so
            // onClick ignores it.
            long duration = item.getDuration();
            if (duration <= 0) {
                exceptionToastId = R.string.df;
            }

            mHolder.indexText.setText(String.valueOf(position + 1));
            mHolder.titleText.setText(item.getName());
            if (exceptionToastId != 0) {
                mHolder.detailText.setText(exceptionToastId);
                mHolder.titleText.setTextColor(context.getResources().getColor(R.color.c2));
                mHolder.detailText.setTextColor(context.getResources().getColor(R.color.c2));
                Glide.with(context).load(R.drawable.j6).centerCrop().into(mHolder.thumbnail);
                mHolder.selectIcon.setVisibility(View.GONE);
                mHolder.row.setTag(R.id.z1, false);
            } else {
                mHolder.detailText.setText(TimeFormatUtil.formatDuration(item.getDuration()));
                mHolder.detailText.append(" | ");
                mHolder.detailText.append(MediaUtils2.formatSize(item.getSize()));
                mHolder.titleText.setTextColor(context.getResources().getColor(R.color.bv));
                mHolder.detailText.setTextColor(context.getResources().getColor(R.color.bb));
                Glide.with(context).load(new CoverModel(item.getPath())).placeholder(R.drawable.k1).centerCrop().into(mHolder.thumbnail);
                mHolder.selectIcon.setVisibility(View.VISIBLE);
                mHolder.row.setTag(R.id.z1, true);
            }

            // The remove button carries the item and its position for onClick and removeItem.
            mHolder.removeButton.setTag(item);
            mHolder.removeButton.setTag(R.id.z6, position);
            mHolder.removeButton.setOnClickListener(PickerAdapter.this);

            // The progress bar and time views are attached to the select icon, the view that
            // onClick passes to the ticker.
            mHolder.selectIcon.setTag(R.id.z8, mHolder.progressBar);
            mHolder.selectIcon.setTag(R.id.za, mHolder.elapsedText);
            mHolder.selectIcon.setTag(R.id.z4, mHolder.timeText);

            mHolder.row.setTag(R.id.z6, position);
            mHolder.row.setTag(R.id.z2, mHolder.selectIcon);
            mHolder.row.setTag(item);
            // Only the selected row whose path matches playingPath is bound to the ticker and
            // expanded, with 38 dp start and 10 dp bottom padding; every other row is reset to the
            // idle icon with zero progress.
            if (item.getPath().equalsIgnoreCase(playingPath) && item.isSelected()) {
                ticker.bindView(mHolder.selectIcon, null, item);
                mHolder.expandedPanel.setVisibility(View.VISIBLE);
                mHolder.expandedPanel.setPaddingRelative(DensityUtil.dpToPx(mHolder.expandedPanel.getContext(), 38), 0, 0, DensityUtil.dpToPx(mHolder.expandedPanel.getContext(), 10));
            } else {
                mHolder.selectIcon.setImageResource(R.drawable.iv);
                mHolder.progressBar.setProgress(0);
                mHolder.expandedPanel.setVisibility(View.GONE);
            }
            mHolder.row.setOnClickListener(PickerAdapter.this);
        }

        @Override
        public void onClick(View v) {
            // The row and the remove button both carry the item as their plain tag, and the view
            // id tells them apart.
            if (v.getTag() instanceof MediaFileInfo) {
                MediaFileInfo item = (MediaFileInfo) v.getTag();
                if (v.getId() == R.id.va) {
                    boolean clickable = (Boolean) v.getTag(R.id.z1);
                    if (!clickable) {
                        return;
                    }
                    // Tapping a row that is not selected stops the current player before the
                    // selection moves.
                    if (!item.isSelected()) {
                        ticker.stopPlayer();
                    }
                    ImageView pauseIcon = (ImageView) v.getTag(R.id.z2);
                    selectItem(item, (Integer) v.getTag(R.id.z6));
                    // onClick pause_icon 设置 TAG 更新 SeekBar等
                    pauseIcon.setTag(item);
                    ticker.onClick(pauseIcon);
                } else if (v.getId() == R.id.dl) {
                    int position = (Integer) v.getTag(R.id.z6);
                    removeItem(item, position);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row inflates the same layout, so the view type is ignored.
            View item = LayoutInflater.from(context).inflate(R.layout.d3, parent, false);
            return new ItemHolder(item);
        }
    }
}
