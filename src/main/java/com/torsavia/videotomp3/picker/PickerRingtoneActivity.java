/*
 * Loads audio files in the background and shows them as a list where the user can preview any
 * file, mark one as the ringtone and confirm it, or pick an outside audio file through the system
 * content picker. ringtonePath, first read from the launching intent, is shared by the activity
 * and the inner adapter. Tapping a row changes it, rebinding marks the matching row and sets
 * hasSelection, and updateConfirmButton turns that flag into the confirm button's state. Both
 * confirming and an accepted picked file end in returnResult, which sends the path back and closes
 * the activity. The adapter owns one AudioPreviewer, which is paused in onPause and released in
 * onDestroy.
 */
package com.torsavia.videotomp3.picker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torsavia.videotomp3.application.App;
import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.utils.widget.BarView;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import mp3videoconverter.videotomp3.videotomp3converter.R;

import com.torsavia.videotomp3.utils.customglide.CoverModel;
import com.torsavia.videotomp3.utils.DialogUtils;
import unnamed.FileUtils;
import unnamed.MediaUtils;
import unnamed.ContentPicker;
import unnamed.UriUtils;

public class PickerRingtoneActivity extends AppActivity implements MediaLoader.LoadCallback, View.OnClickListener {

    static {
        // Runs once when the class loads, before any layout is inflated, so compat views can use
        // vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private TextView emptyView;
    private RingtoneAdapter adapter;
    private String ringtonePath;
    /**
     * Becomes true once the current ringtonePath is found in the loaded list or in a bound row;
     * nothing in this class sets it back to false.
     */
    private boolean hasSelection = false;
    private TextView confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ai);
        adapter = new RingtoneAdapter();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.a57);
        recyclerView.setLayoutManager(new LinearLayoutManager(App.getAppContext()));
        recyclerView.setAdapter(adapter);
        findViewById(R.id.cx).setOnClickListener(this);
        findViewById(R.id.dr).setOnClickListener(this);
        confirmButton = findViewById(R.id.wv);
        // hasSelection is still false here, so the button is dimmed to 0.4 alpha. The following
        // lines only relabel it and keep it disabled until a matching row turns up.
        updateConfirmButton();

        Locale locale = App.getInstance().getLocale();
        if (locale != null) {
            String language = locale.getLanguage();
            // The confirm label is upper-cased only for an English locale; other languages keep
            // the string resource as written.
            if (language != null && Locale.ENGLISH.getLanguage().equals(language)) {
                confirmButton.setText(getString(R.string.mx).toUpperCase());
            }
        }
        confirmButton.setOnClickListener(this);
        confirmButton.setEnabled(false);

        loadRingtoneList();
    }

    /**
     * Scans until the first file whose path equals ringtonePath exactly, then enables confirm and
     * stops. With a null ringtonePath or no match, nothing changes. This comparison is
     * case-sensitive, unlike the playback checks in the adapter.
     */
    private void markSelectedRingtone(List<MediaFileInfo> list) {
        Iterator<MediaFileInfo> it = list.iterator();
        while (true) {
            if (it.hasNext()) {
                MediaFileInfo file = it.next();
                String str = ringtonePath;
                if (str != null && str.equals(file.getPath())) {
                    hasSelection = true;
                    updateConfirmButton();
                    break;
                }
            } else {
                break;
            }
        }
    }

    private void loadRingtoneList() {
        Intent intent = getIntent();
        if (intent != null) {
            // The preselected path must be read before loading starts, because onLoaded compares
            // the results against it.
            this.ringtonePath = intent.getStringExtra("x3saYvD2");
        }
        // Results come back through this activity's onLoaded callback.
        MediaLoader.loadAsync(getApplicationContext(), 3, this);
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive while the activity is closing are dropped, so a late tap cannot open
        // the picker or send a second result.
        if (isFinishing()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.cx) {
            onBackPressed();
        } else if (id == R.id.dr) {
            // The request code 22330 is the value onActivityResult checks for.
            ContentPicker.pick(22330, this, "audio/*");
        } else if (id == R.id.wv) {
            returnResult(ringtonePath);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this request that carries data goes on; a cancelled picker
        // leaves the screen as it was.
        if (requestCode == 22330 && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                String filePath = UriUtils.getPath(this, uri, true);
                // A path that isn't audio shows a dialog and keeps the activity open. An audio
                // path that fails the file check is ignored without any message.
                if (!MediaUtils.isAudioFile(filePath)) {
                    DialogUtils.showPermissionDialog(this, true);
                } else if (FileUtils.isValidFile(filePath, false)) {
                    returnResult(filePath);
                }
            }
        }
    }

    /**
     * The caller reads the path from the "ringtone" extra. The result code is 22333 rather than
     * RESULT_OK, so the caller has to check for that value.
     */
    private void returnResult(String ringtonPath) {
        Intent intent = new Intent();
        intent.putExtra("ringtone", ringtonPath);
        setResult(22333, intent);
        finish();
    }

    private void updateConfirmButton() {
        if (hasSelection) {
            confirmButton.setAlpha(1f);
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setAlpha(0.4f);
            confirmButton.setEnabled(false);
        }
    }

    @Override
    public void onLoaded(List<MediaFolder> list) {
        if (isFinishing()) {
            return;
        }
        // Only the first MediaFolder is used. A null or empty result, or an empty first file list,
        // shows the empty view instead.
        if (list != null && list.size() > 0) {
            List<MediaFileInfo> files = list.get(0).mediaFiles;
            if (files != null && files.size() > 0) {
                markSelectedRingtone(files);
                adapter.items = files;
                adapter.notifyDataSetChanged();
                return;
            }
            setEmptyVisible(true);
            return;
        }
        setEmptyVisible(true);
    }

    private void setEmptyVisible(boolean visible) {
        // The ViewStub is inflated lazily, the first time the empty view has to be shown. Hiding
        // before that does nothing. Later calls reuse emptyView because a ViewStub can be inflated
        // only once.
        if (emptyView == null && visible) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.n0);
            View root = viewStub.inflate();
            emptyView = root.findViewById(R.id.h3);
        }
        if (emptyView == null) {
            return;
        }
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            emptyView.setText(R.string.dc);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the previewer frees its playback resources, and clearing Glide's memory cache
        // drops the cover images loaded for this list.
        adapter.release();
        Glide.get(this).clearMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps a preview from playing on while the activity is in the background.
        adapter.pausePlayback();
    }

    private class RingtoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, AudioPreviewer.PreviewListener {
        private List<MediaFileInfo> items;
        private AudioPreviewer player;
        /**
         * Path of the row last tapped for preview; rows whose path matches it, ignoring case, are
         * drawn in the playing state.
         */
        private String playingPath;

        public RingtoneAdapter() {
            // The adapter is the preview listener, so file switches and failed plays are reported
            // back to it.
            player = new AudioPreviewer(this);
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (isFinishing()) {
                return;
            }
            MediaFileInfo item = items.get(position);
            RingtoneViewHolder audioViewHolder = (RingtoneViewHolder) holder;
            audioViewHolder.titleText.setText(item.getName());
            audioViewHolder.durationText.setText(item.getDurationText());
            audioViewHolder.durationText.setVisibility(View.VISIBLE);

            // Views are stored as tags so the shared click handler can reach this row's controls
            // from the clicked view alone, without the view holder.
            audioViewHolder.playButton.setTag(R.id.z8, audioViewHolder.progressBar);
            audioViewHolder.playButton.setTag(R.id.za, audioViewHolder.timeEnd);
            audioViewHolder.playButton.setTag(R.id.z4, audioViewHolder.timeStart);

            // The position is stored boxed as an Integer, and onClick casts it back.
            audioViewHolder.itemLayout.setTag(R.id.z6, position);
            audioViewHolder.itemLayout.setTag(R.id.z2, audioViewHolder.playButton);
            audioViewHolder.itemLayout.setTag(R.id.z0, audioViewHolder.waveform);
            audioViewHolder.itemLayout.setTag(item);

            // A row is drawn idle unless it is the tapped path or the file the previewer reports
            // as playing; in that case the previewer is given this row's button and waveform to
            // drive. Resetting idle rows matters because holders are recycled and may still show
            // another file's playback state.
            if (!item.getPath().equalsIgnoreCase(playingPath) && !player.isPlayingFile(item)) {
                audioViewHolder.playButton.setImageResource(R.drawable.iv);
                audioViewHolder.itemView.setBackground(null);
                audioViewHolder.waveform.stopAnimation();
                audioViewHolder.waveform.setVisibility(View.GONE);
                audioViewHolder.progressBar.setProgress(0);
                audioViewHolder.controls.setVisibility(View.GONE);
            } else {
                player.bindView(audioViewHolder.playButton, audioViewHolder.waveform, item);
                audioViewHolder.waveform.setVisibility(View.VISIBLE);
                audioViewHolder.controls.setVisibility(View.VISIBLE);
            }

            audioViewHolder.itemLayout.setOnClickListener(this);

            audioViewHolder.playIcon.setTag(item);
            audioViewHolder.playIcon.setOnClickListener(this);

            // Selection compares paths exactly. Setting hasSelection here means a ringtone chosen
            // by tapping enables confirm once its row is rebound after notifyDataSetChanged. The
            // drawable level is 1 for the selected row and 0 for every other row.
            boolean isSelected = ringtonePath != null && ringtonePath.equals(item.getPath());
            if (isSelected) {
                if (!hasSelection) {
                    hasSelection = true;
                    updateConfirmButton();
                }

                audioViewHolder.playIcon.getDrawable().setLevel(1);
            } else {
                audioViewHolder.playIcon.getDrawable().setLevel(0);
            }
            // The icon's own id is the tag key for the path it last loaded. Rebinding the same
            // path skips a new Glide request, so scrolling back does not restart the cover load or
            // flash the placeholder.
            if (!item.getPath().equals(audioViewHolder.icon.getTag(audioViewHolder.icon.getId()))) {
                audioViewHolder.icon.setTag(audioViewHolder.icon.getId(), item.getPath());
                Glide.with(PickerRingtoneActivity.this)
                        .load(new CoverModel(item.getPath())).centerCrop().placeholder(R.drawable.k1)
                        .into(audioViewHolder.icon);
            }

            // The whole item view carries the file as well, so a tap outside the play area selects
            // it.
            audioViewHolder.itemView.setTag(item);
            audioViewHolder.itemView.setOnClickListener(this);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dm, parent, false);
            return new RingtoneViewHolder(view);
        }

        public void pausePlayback() {
            if (player != null) {
                player.pause();
            }
        }

        public void release() {
            if (player == null) {
                return;
            }
            player.release();
            player = null;
        }

        @Override
        public void onClick(View v) {
            if (isFinishing()) {
                return;
            }
            // The row layout with id va starts or toggles a preview; any other clicked view tagged
            // with a file selects that file as the ringtone. The layout check must come first,
            // because the layout carries a MediaFileInfo tag too.
            if (v.getId() == R.id.va) {
                BarView bar = (BarView) v.getTag(R.id.z0);
                MediaFileInfo info = (MediaFileInfo) v.getTag();
                ImageView playButton = (ImageView) v.getTag(R.id.z2);
                Integer pos = (Integer) v.getTag(R.id.z6);
                // playingPath is updated first so the refresh redraws the tapped row in the
                // playing state. The button is then tagged with the file for the previewer to
                // read.
                updatePlayingPath(info, pos);
                playButton.setTag(info);
                player.onClick(playButton);
            } else if (v.getTag() instanceof MediaFileInfo) {
                MediaFileInfo item = (MediaFileInfo) v.getTag();
                ringtonePath = item.getPath();
                notifyDataSetChanged();
            }
        }

        private void updatePlayingPath(MediaFileInfo info, int position) {
            // Tapping the path that is already playing, in any letter case, triggers no refresh.
            if (!info.getPath().equalsIgnoreCase(playingPath)) {
                playingPath = info.getPath();
                notifyDataSetChanged();
            }
        }

        @Override
        public void onPlaybackFailed(MediaFileInfo file) {

        }

        @Override
        public void onFileSwitched(MediaFileInfo previousFile, MediaFileInfo currentFile) {
            // When playback moves from one file to another, the whole list is redrawn so the old
            // row loses its playing state. A missing previous file, or one not in items, leaves
            // the list untouched.
            if (previousFile == null) {
                return;
            }
            int previousIndex = indexOfPath(previousFile.getPath());
            if (previousIndex == -1) {
                return;
            }
            notifyDataSetChanged();
        }

        /**
         * Linear, case-insensitive search for the first matching path; returns -1 for a null path
         * or no match. Example: with items at a.mp3 and B.mp3, searching for b.mp3 returns 1.
         */
        private int indexOfPath(String path) {
            if (path != null) {
                int index = -1;
                for (MediaFileInfo item : items) {
                    index++;
                    if (path.equalsIgnoreCase(item.getPath())) {
                        return index;
                    }
                }
            }
            return -1;
        }
    }

    /**
     * Looks up the row's views once per inflated layout, so binding repeats no lookups.
     */
    private static class RingtoneViewHolder extends RecyclerView.ViewHolder {
        final RelativeLayout itemLayout;
        final ImageView icon;
        final TextView durationText;
        final TextView titleText;
        final ImageView playButton;
        final BarView waveform;
        final SeekBar progressBar;
        final TextView timeStart;
        final TextView timeEnd;
        final ImageView playIcon;
        final ViewGroup controls;

        RingtoneViewHolder(View itemView) {
            super(itemView);
            // The icon id comes from an R class outside the app's own package, so the row layout
            // must use that id for its cover image.
            icon = itemView.findViewById(com.google.ads.mediation.pangle.R.id.icon);
            durationText = itemView.findViewById(R.id.gu);
            titleText = itemView.findViewById(R.id.rm);
            playIcon = itemView.findViewById(R.id.wu);
            itemLayout = itemView.findViewById(R.id.va);
            playButton = itemView.findViewById(R.id.su);
            waveform = itemView.findViewById(R.id.d3);
            progressBar = itemView.findViewById(R.id.t3);
            timeStart = itemView.findViewById(R.id.t2);
            timeEnd = itemView.findViewById(R.id.t5);
            controls = itemView.findViewById(R.id.sz);
        }
    }
}
