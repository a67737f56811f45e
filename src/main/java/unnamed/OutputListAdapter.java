/*
 * Drives a RecyclerView list of converted output files and of conversion tasks that are still
 * pending, with one header row and one footer row. The header shows conversion status, or
 * selection totals while selection mode is on. Each row binds as either a task, with a progress
 * bar and cancel button, or a finished file, with a thumbnail, inline audio preview and a popup
 * menu that opens other activities or renames, deletes, shares or sets a ringtone. The adapter
 * itself listens for clicks, long clicks, check changes and preview events on its views, and tells
 * views apart by their id or by what their tag holds. Selection state (selectedPaths,
 * selectedBytes, selectableCount) is shared by the header, the rows and the bulk delete and share
 * calls. setOutputMode and attachActivity come before binding, releaseResources ends use, and
 * rename and delete permission answers come back through handleActivityResult.
 */
package unnamed;

import com.torsavia.videotomp3.utils.customglide.CoverModel;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torsavia.videotomp3.AudioCutterActivity;
import com.torsavia.videotomp3.ConvertActivity;
import com.torsavia.videotomp3.CutterActivity;
import com.torsavia.videotomp3.MainActivity;
import com.torsavia.videotomp3.MediaFormatActivity;
import com.torsavia.videotomp3.ad.OpenWithAds;
import com.torsavia.videotomp3.bean.MultiSelectVideoInfo;
import com.torsavia.videotomp3.application.App;
import com.torsavia.videotomp3.picker.AudioPreviewer;
import com.torsavia.videotomp3.picker.MediaFileInfo;
import com.torsavia.videotomp3.player.VideoPlayerActivity;
import com.torsavia.videotomp3.service.ConvertManager;
import com.torsavia.videotomp3.utils.widget.BarView;
import com.torsavia.videotomp3.utils.widget.HeaderFooterAdapter;
import com.torsavia.videotomp3.utils.widget.SmoothCheckBox;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import mp3videoconverter.videotomp3.videotomp3converter.R;

/**
 * The header and footer data are plain Object placeholders set in attachActivity, and the rows are
 * OutputItem values. Because this one object is the listener for many views, each handler first
 * works out which view fired from its id or from the type of its tag. The tags set in bindItem and
 * createHeader must therefore stay in step with the checks in onClick and onCheckedChanged.
 */
public class OutputListAdapter extends HeaderFooterAdapter<RecyclerView.ViewHolder, Object, OutputItem, Object>
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        View.OnLongClickListener, AudioPreviewer.PreviewListener {

    /**
     * Paths of the rows currently checked. Adding a path twice is harmless. The boolean results of
     * add and remove are used to adjust selectedBytes, so no file is counted twice. Bulk delete
     * and share read this set, and so does the single-row delete from the popup menu.
     */
    private Set<String> selectedPaths = new HashSet<>();

    /**
     * Set in attachActivity and cleared in releaseResources. isActivityAlive checks it before
     * nearly every callback, so dialog, rename and delete callbacks that arrive after teardown do
     * nothing.
     */
    private MainActivity activity;

    /**
     * Path of the audio row chosen for inline playback, compared ignoring case. bindItem shows the
     * player controls on the row whose path matches it.
     */
    private String selectedPath;
    /**
     * Latest progress report from the conversion manager. bindProgress applies it only to the row
     * whose id equals the task id.
     */
    private ConvertManager.TaskState currentTask;

    private boolean videoMode;
    /**
     * Output category. The value 5 makes isVideoFile and getMimeTypeForSelection decide per file,
     * and it hides the output-path part of the header.
     */
    private byte outputType;
    private boolean selectionMode;
    /**
     * Read only in bindHeader. Together with a non-empty list, it controls whether the set-path
     * button is shown.
     */
    private boolean showFooter;
    /**
     * Pixel height given to the footer row in bindFooter. It is computed once in attachActivity.
     */
    private int itemHeight;
    /**
     * Total of getSize over selectedPaths. It is changed together with every add and remove and
     * reset to zero whenever the set is cleared.
     */
    private long selectedBytes;
    /**
     * Number of non-task rows counted by setItems. The header shows select-all checked when the
     * selection size equals this count.
     */
    private int selectableCount;
    /**
     * Created in attachActivity with this adapter as its listener. It is released and set to null
     * in releaseResources.
     */
    private AudioPreviewer mediaPicker;
    private String formatLabel;
    /**
     * Kept while a rename is pending so that handleActivityResult can route permission answers to
     * it. The rename callbacks null it when the rename fails or finishes.
     */
    private RenameTask renameTask;
    /**
     * Kept while a delete is pending so that handleActivityResult can route permission answers to
     * it. It is nulled on success or failure. Delete takes priority over rename when both are set.
     */
    private FileDeleter deleteTask;

    /**
     * Number of task rows from the last setItems, lowered by decrementConverting but never below
     * zero. While it is positive, the header shows the spinning status.
     */
    private int convertingCount = 0;

    /**
     * setItems raises it to at least the task count plus the new-file count. decrementConverting
     * lowers it, and tickRunnable sets it to zero. While it is positive and nothing is converting,
     * the header prints it in the status text.
     */
    private int countdownSeconds = 0;
    /**
     * bindHeader posts this three seconds after showing the countdown status. It sets the counter
     * to zero and rebinds the header, which takes the third branch and hides the status line.
     * releaseResources removes any pending post.
     */
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (isActivityAlive()) {
                countdownSeconds = 0;
                refreshHeader();
            }
        }
    };

    /**
     * Returns its argument unchanged. Callers have already added the one-row header offset before
     * calling it.
     */
    private int toAdapterPosition(int logicalIndex) {
        return logicalIndex;
    }

    /**
     * Fills an info layout and shows it in a dialog. The size appears both formatted and exact
     * with US digit grouping, for example 1234567 bytes shows as the formatted size followed by
     * "(1,234,567 bytes)". The date uses the FULL style of the default locale.
     */
    private void showFileInfo(OutputItem item) {
        if (!isActivityAlive() || item == null) {
            return;
        }

        // The layout is chosen by isVideoFile. The audio branch below fills several ids that the
        // video branch never touches, so each id written must exist in the layout chosen here.
        View v = LayoutInflater.from(activity).inflate(
                isVideoFile(item.getPath()) ? R.layout.e5 : R.layout.e3, null, false);

        ((TextView) v.findViewById(R.id.a4k)).setText(item.getName());
        ((TextView) v.findViewById(R.id.a4j)).setText(new File(item.getPath()).getParent());
        ((TextView) v.findViewById(R.id.a4m)).setText(
                String.format(Locale.ENGLISH, "%s (%s bytes)",
                        MediaUtils2.formatSize(item.getSize()),
                        NumberFormat.getNumberInstance(Locale.US).format(item.getSize())));
        ((TextView) v.findViewById(R.id.a4e)).setText(
                DateFormat.getDateInstance(DateFormat.FULL).format(new Date(item.getDate())));
        ((TextView) v.findViewById(R.id.a4i)).setText(
                TimeFormatUtil.formatDuration(item.getDuration()));

        // Fallback text shown for audio tags that are null and for a sample rate of zero or less.
        String na = activity.getString(R.string.oq);

        // Video files show the extension with both codecs and the width by height. Audio files
        // show tag fields, bitrate, a channel label and the sample rate. The channel label index
        // is getChannels() & 1, so only the lowest bit counts: 1 channel picks index 1 and 2
        // channels pick index 0.
        if (isVideoFile(item.getPath())) {
            ((TextView) v.findViewById(R.id.a4f)).setText(
                    String.format(Locale.ENGLISH, "%s (%s, %s)",
                            FileUtils.getExtension(item.getName()),
                            item.getVideoCodec(), item.getAudioCodec()));
            ((TextView) v.findViewById(R.id.a4l)).setText(
                    String.format(Locale.ENGLISH, "%dx%d", item.getWidth(), item.getHeight()));
        } else {
            ((TextView) v.findViewById(R.id.a4f)).setText(
                    String.format(Locale.ENGLISH, "%s (%s)",
                            FileUtils.getExtension(item.getName()), item.getAudioCodec()));
            ((TextView) v.findViewById(R.id.a4a)).setText(item.getAlbum() == null ? na : item.getAlbum());
            ((TextView) v.findViewById(R.id.a4b)).setText(item.getArtist() == null ? na : item.getArtist());
            ((TextView) v.findViewById(R.id.a4n)).setText(item.getTitle() == null ? na : item.getTitle());
            ((TextView) v.findViewById(R.id.a4h)).setText(item.getGenre() == null ? na : item.getGenre());
            ((TextView) v.findViewById(R.id.a4o)).setText(item.getYear() == null ? na : item.getYear());
            ((TextView) v.findViewById(R.id.a4p)).setText(item.getComposer() == null ? na : item.getComposer());
            ((TextView) v.findViewById(R.id.a4c)).setText(item.getBitrate());
            ((TextView) v.findViewById(R.id.a4d)).setText(
                    CodecTable.MODE_LABELS[item.getChannels() & 1]);
            ((TextView) v.findViewById(R.id.a4g)).setText(
                    item.getSampleRate() > 0 ? String.valueOf(item.getSampleRate()) : na);
        }

        // Only a positive button is set, and its listener is null, so pressing it simply closes
        // the dialog.
        new AlertDialog.Builder(activity, R.style.f)
                .setTitle(R.string.fr).setView(v)
                .setPositiveButton(R.string.jw, null).show();
    }

    /**
     * After releaseResources the activity is null, so this returns false and every guarded
     * callback becomes a no-op.
     */
    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }

    /**
     * Only type 5 decides per file. Otherwise videoMode alone decides, for every path.
     */
    private boolean isVideoFile(String filePath) {
        return outputType == 5 ? MediaUtils.isVideoFile(filePath) : videoMode;
    }

    /**
     * Starts a rename and keeps it in renameTask until onFailed or onRenamed. On success the
     * OutputItem is edited in place, so the list only needs notifyDataSetChanged and not a new
     * setItems.
     */
    private void renameFile(OutputItem item) {

        renameTask = new RenameTask(item.getPath(), item, outputType, new RenameTask.Callback() {
            @Override
            public void onPermissionRequired() {
                if (!isActivityAlive()) {
                    return;
                }
                activity.refreshOutput();
                // The permission prompt is raised only while the task is still pending. The
                // request code picks which handleActivityResult branch gets the answer.
                if (renameTask != null) {
                    // From API 30 the rename goes through a write request answered with code
                    // 52133. Older versions ask for storage access with 52131. Both codes come
                    // back through handleActivityResult.
                    if (Build.VERSION.SDK_INT >= 30) {
                        renameTask.requestWriteAccess(activity, Activity.RESULT_OK, 52133);
                    } else {
                        renameTask.requestStorageAccess(new PermissionHelper.ActivityHost(activity), 52131);
                    }
                }
            }

            @Override
            public void onFailed() {
                // The task is cleared before the liveness check, so a finished rename is never
                // routed a later result, even when the activity is gone.
                renameTask = null;
                if (!isActivityAlive()) {
                    return;
                }
                activity.refreshOutput();
                MessageUtils.showToast(R.string.lq);
            }

            @Override
            public void onStart() {
                if (!isActivityAlive()) {
                    return;
                }
                activity.updateProgress(R.string.lp, true);
            }

            @Override
            public void onRenamed(String fromPath, String toPath, Object extra) {
                renameTask = null;
                if (!isActivityAlive()) {
                    return;
                }
                activity.refreshOutput();

                // The cast expects extra to be an OutputItem, namely the item passed when this
                // RenameTask was built.
                OutputItem renamed = (OutputItem) extra;
                // The old path is read before setPath overwrites it, so onFileRenamed can get both
                // the old and the new path.
                String oldPath = renamed.getPath();
                renamed.setPath(toPath);
                renamed.setName(new File(toPath).getName());

                // The item has already been updated at this point. The activity is told about the
                // rename only when the new path is non-empty.
                if (!TextUtils.isEmpty(toPath)) {
                    activity.onFileRenamed(oldPath, toPath, outputType);
                }
                notifyDataSetChanged();
            }
        });
        renameTask.show(activity);
    }

    /**
     * Shows the ringtone picker for this file. After a ringtone is set, a snackbar offers undo.
     */
    private void setAsRingtone(OutputItem item) {
        Analytics.logEvent("OutputPage", "Ringtone");
        MediaUtils.showRingtoneDialog(activity, R.style.f, item.getPath(), new MediaUtils.RingtoneCallback() {
            @Override
            public void onRingtoneSet(int which, final Uri uri) {
                MessageUtils.showSnackbarWithAction(activity.getFragmentContainer(),
                        activity.getString(R.string.n5),
                        activity.getString(R.string.lv),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Analytics.logEvent("OutputPage", "Undo");
                                // An unresolvable uri falls back to an empty path
                                String path = "";
                                try {
                                    path = UriUtils.getPath(activity, uri);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // Running this in finally means the choice between undo and
                                    // the error toast happens even when the path lookup throws.
                                    // Undo runs only when the resolved path passes isValidPath.
                                    if (OutputPathUtils.isValidPath(path)) {
                                        MediaUtils.undoRingtone(activity, uri, which);
                                    } else {
                                        MessageUtils.showToast(R.string.lw);
                                    }
                                }
                            }
                        });
            }
        });

    }

    private String getMimeTypeForSelection() {
        if (outputType == 5) {
            Iterator<String> iterator = selectedPaths.iterator();
            String firstPath = iterator.next();
            boolean isFirstVideo = isVideoFile(firstPath);
            boolean mixed = false;
            while (iterator.hasNext()) {
                if (isFirstVideo != isVideoFile(iterator.next())) {
                    mixed = true;
                    break;
                }
            }
            return mixed ? "*/*" : (isVideoFile(firstPath) ? "video/*" : "audio/*");
        }
        // Outside type 5, isVideoFile returns videoMode for every path, so this matches the
        // per-file type used everywhere else.
        return videoMode ? "video/*" : "audio/*";
    }

    /**
     * Builds the popup for one row. The menu items start activities or run the dialogs above, and
     * every action first checks that the activity is alive.
     */
    private void showItemMenu(View anchor, OutputItem item, boolean alignStart) {
        // Gravity 0 is Gravity.NO_GRAVITY and 5 is Gravity.RIGHT, so passing false anchors the
        // popup to the right edge of the anchor.
        int gravity = alignStart ? 0 : 5;
        ContextThemeWrapper wrapper =
                new ContextThemeWrapper(anchor.getContext(), R.style.tu);
        PopupMenu popup = new PopupMenu(wrapper, anchor, gravity);

        Menu menu = popup.getMenu();
        // Video and audio rows inflate different menu resources, chosen per file by isVideoFile.
        popup.getMenuInflater().inflate(isVideoFile(item.getPath()) ? R.menu.g : R.menu.f, menu);

        String ext = FileUtils.getExtension(item.getPath());

        // The extension is lowercased before the lookup. Files whose extension is in this set lose
        // the R.id.fw action, and onClick sends the same files to an open-with dialog instead of
        // the inline preview.
        if (ext != null && MediaUtils.getAc3WmaOpusAviFormats().contains(ext.toLowerCase())) {
            menu.removeItem(R.id.fw);
        }

        // Restores the system UI when the popup closes, but only while the activity is still
        // alive.
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu popupMenu) {
                if (activity != null && !activity.isFinishing()) {
                    DensityUtil.updateSystemUi(activity.getWindow());
                }
            }
        });

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Returns true even when the activity is gone, so the click counts as handled and
                // nothing is started.
                if (!isActivityAlive()) {
                    return true;
                }
                switch (menuItem.getItemId()) {
                    // Each editing action passes the file as a file Uri under the same extra key,
                    // along with the same boolean flag. The cutter actions also pass 3 (audio) or
                    // 1 (video) under their own key.
                    case R.id.fh:
                        Analytics.logEvent("OutputPage", "Convert");
                        activity.startActivity(
                                new Intent(activity, ConvertActivity.class)
                                        .putExtra("pWkNRbys", Uri.fromFile(new File(item.getPath())))
                                        .putExtra("tduDNDCH", true));
                        break;
                    case R.id.fw:
                        Analytics.logAction("AudioCutter_EditPage_Show", "Output_Page");
                        Analytics.logEvent("OutputPage", "Cut");
                        activity.startActivity(
                                new Intent(activity, AudioCutterActivity.class)
                                        .putExtra("pWkNRbys", Uri.fromFile(new File(item.getPath())))
                                        .putExtra("YilIilI", 3)
                                        .putExtra("tduDNDCH", true));
                        break;
                    case R.id.g5:
                        Analytics.logEvent("OutputPage", "Delete");
                        // Delete reuses the bulk flow. The current selection is replaced by this
                        // one path and the confirmation dialog is shown, so any earlier selection
                        // is lost.
                        selectedPaths.clear();
                        selectedPaths.add(item.getPath());
                        confirmDeleteSelected();
                        break;
                    case R.id.ip:
                        // Passes 5 for a video file and 4 for an audio file, with a one-item list
                        // holding the path and the file name as title.
                        int formatType = isVideoFile(item.getPath()) ? 5 : 4;
                        ArrayList<MultiSelectVideoInfo> convertList = new ArrayList<>();
                        MultiSelectVideoInfo video = new MultiSelectVideoInfo();
                        video.setFilePath(item.getPath());
                        video.setTitle(FileUtils.getFileName(item.getPath()));
                        convertList.add(video);
                        activity.startActivity(
                                new Intent(activity, MediaFormatActivity.class)
                                        .putExtra("WQEMbJwu", convertList)
                                        .putExtra("Ma42x34F", formatType)
                                        .putExtra("12jkL3Fo", true));
                        break;
                    case R.id.info:
                        Analytics.logEvent("OutputPage", "Info");
                        showFileInfo(item);
                        break;
                    case R.id.s8:
                        Analytics.logEvent("OutputPage", "OpenWith");
                        // The MIME type follows isVideoFile, so with type 5 it is decided per
                        // file, and otherwise by videoMode.
                        TimeFormatUtil.openWith(activity, item.getPath(),
                                !isVideoFile(item.getPath()) ? "audio/*" : "video/*");
                        break;
                    case R.id.ud:
                        Analytics.logEvent("OutputPage", "Rename");
                        renameFile(item);
                        break;
                    case R.id.ux:
                        setAsRingtone(item);
                        break;
                    case R.id.x0:
                        Analytics.logEvent("OutputPage", "Share");
                        TimeFormatUtil.share(activity, item.getPath(),
                                !isVideoFile(item.getPath()) ? "audio/*" : "video/*");
                        break;
                    case R.id.a4y:
                        Analytics.logEvent("OutputPage", "VideoCut");
                        activity.startActivity(
                                new Intent(activity, CutterActivity.class)
                                        .putExtra("pWkNRbys", Uri.fromFile(new File(item.getPath())))
                                        .putExtra("YilIilI", 1)
                                        .putExtra("tduDNDCH", true));
                        break;
                }
                return true;
            }
        });

        popup.show();
        MenuAnimator.apply(popup, true);
    }

    /**
     * Picking the same path again (ignoring case) returns without a redraw. Otherwise the whole
     * list is redrawn, so every audio row works out its player state again against the new path.
     */
    private void setCurrentPath(OutputItem item, int position) {
        if (hasItems()) {
            if (item.getPath().equalsIgnoreCase(selectedPath)) {
                return;
            }
            selectedPath = item.getPath();
            notifyDataSetChanged();
        }
    }

    /**
     * Only the path and name are copied. This is all the previewer receives for matching and
     * playback.
     */
    private MediaFileInfo toMediaFileInfo(OutputItem item) {
        MediaFileInfo mediaFileInfo = new MediaFileInfo();
        mediaFileInfo.setPath(item.getPath());
        mediaFileInfo.setName(item.getName());
        return mediaFileInfo;
    }

    /**
     * Shared by the full bind and the payload-1 partial bind. A running task shows the progress
     * layout, while any other task shows a fixed string in the info text. Only the row whose id
     * matches currentTask updates its bar; other running rows keep whatever bar state they had.
     */
    private void bindProgress(FileViewHolder viewHolder, OutputItem item) {
        if (item.isRunning()) {
            viewHolder.progressLayout.setVisibility(View.VISIBLE);
            viewHolder.infoText.setVisibility(View.GONE);
            ConvertManager.TaskState task = currentTask;
            if (task != null && task.getId() == item.getId()) {
                // A total of zero or less means the size is unknown. The bar switches to
                // indeterminate and the percent text is cleared.
                boolean isUnknown = task.getTotal() <= 0;
                if (!isUnknown) {
                    int progress = 0;
                    // Example: progress 45 of total 200 gives 22.5, which rounds to 23 and shows
                    // "23%". Results are clamped to 0..100, and progress of zero or less stays 0.
                    if (task.getProgress() > 0) {
                        progress = Math.round(task.getProgress() * 100f / task.getTotal());
                        if (progress < 0) {
                            progress = 0;
                        }
                        if (progress > 100) {
                            progress = 100;
                        }
                    }
                    viewHolder.progressBar.setIndeterminate(false);
                    viewHolder.progressBar.setProgress(progress);
                    viewHolder.progressText.setText(progress + "%");
                } else {
                    viewHolder.progressBar.setIndeterminate(true);
                    viewHolder.progressText.setText(null);
                }
            }
        } else {
            viewHolder.progressLayout.setVisibility(View.GONE);
            viewHolder.infoText.setVisibility(View.VISIBLE);
            viewHolder.infoText.setText(R.string.qb);
        }
        // The cancel button shows for every task row, running or not. It is tagged with the item
        // so that onClick can pass that item to confirmDeleteItem.
        viewHolder.cancelButton.setVisibility(View.VISIBLE);
        viewHolder.cancelButton.setOnClickListener(this);
        viewHolder.cancelButton.setTag(item);
    }

    /**
     * Reached from a task row's cancel button. After confirmation, ConvertManager cancels the task
     * by id and path and the activity hides its badge.
     */
    private void confirmDeleteItem(final OutputItem item) {
        if (item == null) {
            return;
        }
        new AlertDialog.Builder(activity, R.style.f)
                .setTitle(R.string.b9).setMessage(R.string.b8)
                .setPositiveButton(R.string.ql, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (!isActivityAlive()) {
                            return;
                        }
                        ConvertManager.getInstance().cancelTask(item.getId(), item.getPath());
                        activity.hideBadge();
                    }
                })
                .setNegativeButton(R.string.j9, null)
                .show();
    }

    /**
     * Deletes every selected path. The previewer is told about each file first, then FileDeleter
     * runs. On success the matching rows are dropped from the list; on failure the list is kept
     * and an error dialog appears. Both outcomes leave selection mode.
     */
    private void deleteSelectedFiles() {
        if (!isActivityAlive()) {
            return;
        }

        // A snapshot copy, so FileDeleter gets its own list, separate from selectedPaths, which
        // exitSelectionMode later clears.
        final List<String> pathsToDelete = new ArrayList<>(selectedPaths);

        for (String p : pathsToDelete) mediaPicker.onFileDeleted(p);

        // Runs only after a successful delete. The removal loop needs selectedPaths still intact,
        // so exitSelectionMode must stay after it.
        final Runnable afterDelete = new Runnable() {
            @Override
            public void run() {
                if (!isActivityAlive()) return;
                activity.refreshOutput();
                // Rows are removed from the list the adapter renders by exact path match. The
                // other lookups in this adapter compare ignoring case.
                List<OutputItem> list = getItems();
                if (list != null) {
                    Iterator<OutputItem> iter = list.iterator();
                    while (iter.hasNext()) {
                        if (selectedPaths.contains(iter.next().getPath())) iter.remove();
                    }
                }
                exitSelectionMode();
                MessageUtils.showToast(R.string.d2);
                if (isActivityAlive()) {
                    activity.resetSelection();
                    DensityUtil.updateSystemUi(activity.getWindow());
                }
            }
        };

        // Each callback checks isActivityAlive. onRequestAccess raises a permission prompt whose
        // answer comes back through handleActivityResult while deleteTask is still set.
        deleteTask = new FileDeleter(pathsToDelete, outputType, new FileDeleter.DeleteCallback() {
            @Override
            public void onRequestAccess() {
                if (!isActivityAlive()) return;
                activity.refreshOutput();
                if (deleteTask != null) {
                    // API 30 and later use a delete request (52132), older versions storage access
                    // (52131). These are routed back by handleActivityResult.
                    if (Build.VERSION.SDK_INT >= 30) {
                        deleteTask.requestDelete(activity, 52132);
                    } else {
                        deleteTask.requestStorageAccess(new PermissionHelper.ActivityHost(activity), 52131);
                    }
                }
            }

            @Override
            public void onStart() {
                if (!isActivityAlive()) return;
                activity.updateProgress(R.string.cx, true);
            }

            @Override
            public void onSuccess() {
                // deleteTask is cleared before afterDelete runs, so later activity results are no
                // longer routed to a finished deleter.
                deleteTask = null;
                afterDelete.run();
            }

            @Override
            public void onFailure() {
                deleteTask = null;
                if (!isActivityAlive()) return;
                activity.refreshOutput();
                // On failure the selection is dropped too, no rows are removed, and the dialog
                // reports the error.
                exitSelectionMode();
                new AlertDialog.Builder(activity, R.style.f)
                        .setTitle(R.string.cy).setMessage(R.string.cz)
                        .setPositiveButton(R.string.jw, null).show();
            }
        });
        deleteTask.deleteFiles(true);
    }

    /**
     * Returns the adapter position of the first row whose path equals the given one, ignoring
     * case, or -1 for a null path, no items or no match. With a header, a match at list index 2
     * returns 3.
     */
    private int indexOfPath(String path) {
        if (path == null || !hasItems()) {
            return -1;
        }
        int index = -1;
        for (OutputItem item : getItems()) {
            index++;
            if (path.equalsIgnoreCase(item.getPath())) {
                return toAdapterPosition(hasHeader() ? index + 1 : index);
            }
        }
        return -1;
    }

    /**
     * Same as indexOfPath but matched by task id. setConversionTask uses it to find the row to
     * refresh.
     */
    private int indexOfId(long id) {
        if (!hasItems()) {
            return -1;
        }
        int index = -1;
        for (OutputItem item : getItems()) {
            index++;
            if (item.getId() == id) {
                return toAdapterPosition(hasHeader() ? index + 1 : index);
            }
        }
        return -1;
    }

    public byte getOutputType() {
        return outputType;
    }

    /**
     * Accepts only the three request codes that rename and delete use; anything else returns
     * false. A pending delete takes the result first: 52132 goes to handleResult, and 52131 or
     * 52133 go to onActivityResult. Only that delete branch returns true. Rename answers are
     * passed on while the method still returns false.
     */
    public boolean handleActivityResult(int request, int result, Intent data) {
        if (request != 52131 && request != 52132 && request != 52133) {
            return false;
        }

        boolean handled = false;
        if (deleteTask != null) {
            handled = true;
            if (request == 52132) {
                deleteTask.handleResult(result);
            } else {
                deleteTask.onActivityResult(result, data);
            }
        } else if (renameTask != null) {
            if (request == 52133) {
                // For 52133, the rename repeats requestWriteAccess, now with the real result code
                // instead of the RESULT_OK passed from onPermissionRequired.
                renameTask.requestWriteAccess(activity, result, 52133);
            } else {
                renameTask.onActivityResult(result, data);
            }
        }
        return handled;
    }

    /**
     * Should be called before attachActivity, because attachActivity reads outputType to decide
     * whether to compute formatLabel.
     */
    public void setOutputMode(boolean videoMode, byte type) {
        this.videoMode = videoMode;
        this.outputType = type;
    }

    /**
     * Sets up the previewer and the row sizing. When the boolean preference is false, 64 dp is
     * added, so itemHeight is 60 dp + 64 dp = 124 dp, about 372 px at density 3. When it is true,
     * itemHeight is just 60 dp.
     */
    public void attachActivity(MainActivity activity) {
        this.mediaPicker = new AudioPreviewer(this);
        this.activity = activity;
        int extra = PrefUtils.getBoolean("kmgJSgyY", false)
                ? 0 : DensityUtil.dpToPx(activity, 64.0f);
        this.itemHeight = DensityUtil.dpToPx(activity, 60.0f) + extra;
        if (outputType != 5) {
            // Only the header's non-type-5 branch reads formatLabel, so it is left unset for type
            // 5.
            formatLabel = OutputPathUtils.getFormatLabel(outputType);
        }
        // Placeholder objects make the base adapter render one header row and one footer row.
        // Their content comes from this adapter's fields, not from these objects.
        setHeader(new Object());
        setFooter(new Object());
    }

    public boolean isInSelectionMode() {
        return selectionMode;
    }

    public boolean isVideoMode() {
        return videoMode;
    }

    /**
     * Stops inline playback. The null check keeps this harmless after releaseResources.
     */
    public void pause() {
        if (mediaPicker != null) mediaPicker.stopPlayer();
    }

    /**
     * Redraws the whole list only when some item's path equals newPath exactly, and stops at the
     * first match. Nothing happens when there are no items.
     */
    public void applyTag(String oldPath, String newPath) {
        List<OutputItem> list = getItems();
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (!newPath.equals(list.get(i).getPath())) {
                continue;
            }
            notifyDataSetChanged();
            return;
        }
    }

    /**
     * Only the footer's height is changed, to the itemHeight computed in attachActivity.
     */
    @Override
    protected void bindFooter(RecyclerView.ViewHolder viewHolder, int position) {
        FooterViewHolder fvh = (FooterViewHolder) viewHolder;
        if (fvh == null) {
            return;
        }
        ViewGroup.LayoutParams params = fvh.footerView.getLayoutParams();
        params.height = itemHeight;
    }

    /**
     * Stores the report and rebinds just the matching row with payload 1, which the payload
     * overload routes to bindProgress alone, leaving the thumbnail and text untouched.
     */
    public void setConversionTask(ConvertManager.TaskState task) {
        currentTask = task;
        if (currentTask != null) {
            int pos = indexOfId(currentTask.getId());
            if (pos != -1) {
                notifyItemChanged(pos, (byte) 1);
            }
        }
    }

    /**
     * Recomputes the label for the current outputType and redraws the header so the new text
     * appears.
     */
    public void refreshFormatLabel() {
        formatLabel = OutputPathUtils.getFormatLabel(outputType);
        refreshHeader();
    }

    /**
     * Outside selection mode, the status line has three states: converting, countdown, or hidden.
     * The lower part then shows the output-path info unless the type is 5. In selection mode, the
     * header shows the selection count, size and select-all box instead.
     */
    @Override
    protected void bindHeader(RecyclerView.ViewHolder viewHolder, int position) {
        final HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
        if (!selectionMode) {

            holder.background.setBackground(null);

            if (convertingCount > 0) {
                holder.statusLayout.setVisibility(View.VISIBLE);
                // With 2 tasks, the status text is "2" followed by the string resource in lower
                // case.
                holder.statusText.setText(String.format(Locale.US, "%d%s", convertingCount,
                        holder.itemView.getResources().getString(R.string.ch).toLowerCase()));
                MediaUtils2.setIcon(holder.progressIcon, R.drawable.jp, R.drawable.cq);
                holder.progressIcon.setVisibility(View.VISIBLE);
                holder.doneCheckBox.setVisibility(View.GONE);

                // A rotation is started only when none is attached yet, so repeated header rebinds
                // do not restart the spin. It turns 0 to 180 degrees around the centre every 500
                // ms, repeating forever at constant speed.
                if (!(holder.progressIcon.getAnimation() instanceof RotateAnimation)) {
                    Animation animation = new RotateAnimation(0f, 180f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(500L);
                    animation.setRepeatCount(Animation.INFINITE);
                    animation.setInterpolator(new LinearInterpolator());
                    holder.progressIcon.startAnimation(animation);
                }
            } else if (countdownSeconds > 0) {
                holder.statusLayout.setVisibility(View.VISIBLE);
                String format = holder.itemView.getResources().getString(R.string.cg);
                holder.statusText.setText(String.format(format, countdownSeconds));
                holder.progressIcon.clearAnimation();
                holder.progressIcon.setVisibility(View.GONE);
                holder.doneCheckBox.setVisibility(View.VISIBLE);
                // setChecked is called only while unchecked, so repeated rebinds in this state do
                // not call it again.
                if (!holder.doneCheckBox.isChecked()) {
                    holder.doneCheckBox.setChecked(true, true);
                }
                // Each bind in this state posts tickRunnable again. Three seconds later the
                // counter is zeroed and the header rebinds into the hidden state.
                App.getInstance().postDelayed(tickRunnable, 3000L);
            } else {
                holder.progressIcon.clearAnimation();
                holder.progressIcon.setVisibility(View.GONE);
                holder.doneCheckBox.setVisibility(View.GONE);
                holder.statusLayout.setVisibility(View.GONE);
            }

            if (outputType == 5) {
                holder.sizeText.setVisibility(View.GONE);
                holder.selectAllCheckBox.setVisibility(View.GONE);
                holder.infoText.setVisibility(View.GONE);
                holder.setPathButton.setVisibility(View.GONE);
            } else {
                holder.infoText.setVisibility(View.VISIBLE);
                // The set-path button needs both showFooter and at least one data row. An empty
                // list also clears the info text.
                boolean hasFiles = showFooter;
                if (getDataCount() > 0) {
                    holder.infoText.setText(holder.itemView.getResources()
                            .getString(R.string.mh, formatLabel));
                } else {
                    holder.infoText.setText(null);
                    hasFiles = false;
                }
                holder.sizeText.setVisibility(View.GONE);
                holder.selectAllCheckBox.setVisibility(View.INVISIBLE);
                holder.itemView.setClickable(false);
                holder.setPathButton.setVisibility(hasFiles ? View.VISIBLE : View.GONE);
                if (hasFiles) holder.setPathButton.setOnClickListener(this);
            }
        } else {

            holder.statusLayout.setVisibility(View.GONE);

            // In selection mode the status line is hidden and the header gets a solid background,
            // the size text and the select-all box.
            holder.background.setBackgroundColor(
                    activity.getResources().getColor(R.color.ay));

            holder.sizeText.setVisibility(View.VISIBLE);
            holder.selectAllCheckBox.setVisibility(View.VISIBLE);
            holder.infoText.setVisibility(View.VISIBLE);
            // The listener is detached before setChecked, so this programmatic change does not run
            // the select-all logic in onCheckedChanged, which would rebuild or clear the
            // selection. With 3 of 10 files selected, the box is unchecked and the text reads
            // "3/10".
            holder.selectAllCheckBox.setOnCheckedChangeListener(null);
            holder.selectAllCheckBox.setChecked(selectableCount == selectedPaths.size());
            holder.infoText.setText(String.format(Locale.ENGLISH,
                    "%d/%d", selectedPaths.size(), selectableCount));
            holder.sizeText.setText(
                    activity.getString(R.string.j1,
                            MediaUtils2.formatSize(selectedBytes)));
            holder.itemView.setClickable(true);
            holder.setPathButton.setVisibility(View.GONE);

        }
        // Reattached in both modes. It still runs when the user taps the box or when the header's
        // click toggles it.
        holder.selectAllCheckBox.setOnCheckedChangeListener(this);
    }

    /**
     * Ends use of the adapter: the previewer and activity become null and any pending tick is
     * removed. bindItem uses mediaPicker without a null check, so the list must not be bound again
     * after this.
     */
    public void releaseResources() {
        mediaPicker.release();
        mediaPicker = null;
        activity = null;
        App.getInstance().removeCallbacks(tickRunnable);
    }

    public void decrementConverting() {
        // convertingCount is floored at zero. countdownSeconds is lowered by one.
        convertingCount = Math.max(0, convertingCount - 1);
        --countdownSeconds;
    }

    /**
     * Full bind of one row. Recycled views keep old state, so every visibility, tag and listener
     * changed in one branch is set explicitly in the other.
     */
    @Override
    protected void bindItem(RecyclerView.ViewHolder viewHolder, int position) {
        final FileViewHolder holder = (FileViewHolder) viewHolder;
        OutputItem item = getItem(position);

        boolean isVideo = isVideoFile(item.getPath());

        holder.audioLayout.setVisibility(isVideo ? View.GONE : View.VISIBLE);
        holder.videoLayout.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        // The new-file badge is hidden while selection mode is on.
        holder.newBadge.setVisibility(item.isNew() && !isInSelectionMode() ? View.VISIBLE : View.GONE);

        // Task rows show fixed drawables because their file is not ready yet. Finished files load
        // a cover through CoverModel; video also passes the duration and is centre-cropped, while
        // audio is fitted inside.
        if (item.isTask()) {
            if (isVideo) {
                holder.videoPlayIcon.setVisibility(View.GONE);
                holder.videoOverlay.setVisibility(View.GONE);
                Glide.with(activity).load(R.drawable.ma).into(holder.videoThumb);
            } else {
                Glide.with(activity).load(R.drawable.in).into(holder.audioCover);
            }
        } else {
            if (isVideo) {
                holder.videoPlayIcon.setVisibility(View.VISIBLE);
                holder.videoOverlay.setVisibility(View.VISIBLE);
                Glide.with(activity)
                        .load(new CoverModel(item.getPath(),
                                item.getDuration()))
                        .centerCrop().placeholder(R.drawable.ma).into(holder.videoThumb);
            } else {
                Glide.with(activity)
                        .load(new CoverModel(item.getPath()))
                        .centerInside().placeholder(R.drawable.k2).into(holder.audioCover);
            }
        }

        holder.nameText.setText(item.getName());

        // These tags are read back later: the play button carries its seek bar and time texts, and
        // the item layout carries the position (z6) and the play button (z2), which onClick uses
        // for inline preview.
        holder.playButton.setTag(R.id.z8, holder.seekBar);
        holder.playButton.setTag(R.id.za, holder.durationText);
        holder.playButton.setTag(R.id.z4, holder.positionText);
        holder.itemLayout.setTag(R.id.z6, position);
        holder.itemLayout.setTag(R.id.z2, holder.playButton);

        // Player controls are hidden by default. Only the audio row that is playing shows them
        // again below.
        holder.playerLayout.setVisibility(View.GONE);
        // Task rows have no checkbox, menu, click or long-click handling, so selection and menu
        // actions apply only to finished files.
        if (item.isTask()) {
            bindProgress(holder, item);
            holder.barView.setVisibility(View.GONE);
            if (selectionMode) {
                // In selection mode, task rows get an opaque light grey background, since they
                // have no checkbox.
                holder.itemView.setBackgroundColor(0xffeeeeee);
            } else {
                holder.itemView.setBackground(null);
            }
            holder.checkBox.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.GONE);
            if (!isVideo) {
                holder.audioLayout.setTag((byte) 5);
                holder.playButton.setVisibility(View.GONE);
            }
            holder.itemLayout.setOnClickListener(null);
            holder.itemLayout.setOnLongClickListener(null);
        } else {
            holder.progressLayout.setVisibility(View.GONE);
            holder.cancelButton.setVisibility(View.GONE);
            holder.infoText.setVisibility(View.VISIBLE);
            // The summary is followed by " | " and the bitrate when the bitrate is non-null.
            holder.infoText.setText(item.getSummary());
            if (item.getBitrate() != null) {
                holder.infoText.append(" | ");
                holder.infoText.append(item.getBitrate());
            }

            if (isVideo) {
                holder.barView.setVisibility(View.GONE);
            } else {
                holder.playButton.setVisibility(View.VISIBLE);
                // A row counts as playing when its path matches selectedPath ignoring case, or
                // when the previewer reports that file as the one playing.
                boolean isThisPlaying = item.getPath().equalsIgnoreCase(selectedPath);
                boolean isInPlayer = isThisPlaying || mediaPicker.isPlayingFile(toMediaFileInfo(item));

                if (!isThisPlaying && !isInPlayer) {
                    holder.playButton.setImageResource(R.drawable.lp);
                    holder.barView.setVisibility(View.GONE);
                } else {
                    // Entering selection mode stops playback for any row that was playing and
                    // hides its bar.
                    if (selectionMode) {
                        mediaPicker.stopPlayer();
                        holder.barView.setVisibility(View.GONE);
                    } else {
                        // The previewer takes over the play button and bar for this row. The seek
                        // bar background is made transparent and its track and thumb are tinted.
                        mediaPicker.bindView(holder.playButton, holder.barView,
                                toMediaFileInfo(item));
                        holder.barView.setVisibility(View.VISIBLE);
                        holder.playerLayout.setVisibility(View.VISIBLE);
                        holder.seekBar.setBackgroundColor(0);

                        holder.seekBar.setProgressTintList(
                                ContextCompat.getColorStateList(activity, R.color.bu));
                        holder.seekBar.setThumbTintList(
                                ContextCompat.getColorStateList(activity, R.color.bu));
                    }
                }
            }
            if (selectionMode) {
                holder.moreButton.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setTag(item);
                // The listener is detached before setChecked so that binding does not change
                // selectedPaths or selectedBytes. It is reattached after the branch.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(selectedPaths.contains(item.getPath()));
                // In selection mode the row's plain tag is its checkbox, so a tap goes through
                // onClick's CheckBox branch and toggles it. Outside selection mode the tag is the
                // item, so a tap opens or plays the file.
                holder.itemLayout.setTag(holder.checkBox);
                holder.moreButton.setTag(null);
            } else {
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.GONE);
                holder.checkBox.setTag(null);
                holder.itemLayout.setTag(item);
                holder.itemLayout.setTag(R.id.z6, position);
                holder.moreButton.setTag(item);
                holder.moreButton.setTag(R.id.z6, position);
            }
            holder.itemLayout.setOnLongClickListener(this);
            holder.checkBox.setOnCheckedChangeListener(this);
            holder.itemLayout.setOnClickListener(this);
        }
    }

    /**
     * Partial rebind. Non-empty payloads handle only known Byte codes: 1 progress (from
     * setConversionTask), 4 rebinds the previewer views, 5 shows the play button (from
     * onFileSwitched), and 6 hides the new badge (from markItemRead). Empty payloads fall back to
     * the base class, which leads to the full bind.
     */
    @Override
    protected void bindItem(RecyclerView.ViewHolder vh, int pos, List<Object> payloads) {
        if (payloads != null && !payloads.isEmpty()) {
            FileViewHolder holder = (FileViewHolder) vh;
            OutputItem item = getItem(pos);
            for (Object payload : payloads) {
                if (payload instanceof Byte) {
                    switch ((byte) payload) {
                        case 1:
                            bindProgress(holder, item);
                            break;
                        case 4:
                            holder.playButton.setVisibility(View.GONE);
                            mediaPicker.bindView(holder.playButton, holder.barView,
                                    toMediaFileInfo(item));
                            break;
                        case 5:
                            holder.playButton.setVisibility(View.VISIBLE);
                            break;
                        case 6:
                            holder.newBadge.setVisibility(View.GONE);
                            break;
                    }
                }
            }

        } else {
            super.bindItem(vh, pos, payloads);
        }
    }

    /**
     * Recounts selectable and task rows on every new list. Example: 2 tasks, 8 files and 3 new
     * items give selectableCount 8 and convertingCount 2, and lift countdownSeconds to at least 5.
     */
    @Override
    public void setItems(List<OutputItem> list) {
        selectableCount = 0;
        convertingCount = 0;
        if (list != null) {
            int newFiles = 0;
            for (OutputItem item : list) {
                if (!item.isTask()) {
                    ++selectableCount;
                } else {
                    ++convertingCount;
                }
                if (item.isNew()) ++newFiles;
            }
            // The counter is only ever raised here. With a previous value of 4 and a list giving
            // 3, it stays 4.
            countdownSeconds = Math.max(countdownSeconds, convertingCount + newFiles);
        }
        super.setItems(list);
        notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.ViewHolder createFooter(ViewGroup parent, int viewType) {
        return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.cw, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder createHeader(ViewGroup parent, int viewType) {
        HeaderViewHolder holder = new HeaderViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.dh, parent, false));
        // Tagging the header view with the select-all box lets onClick's CheckBox branch toggle
        // it. The header is clickable only in selection mode.
        holder.itemView.setTag(holder.selectAllCheckBox);
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    public void setShowFooter(boolean show) {
        showFooter = show;
    }

    @Override
    protected RecyclerView.ViewHolder createItem(ViewGroup parent, int viewType) {
        FileViewHolder holder = new FileViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.di, parent, false));
        // The menu button's listener is attached once here. Row, checkbox and long-click listeners
        // are set or cleared on each bind.
        holder.moreButton.setOnClickListener(this);
        return holder;
    }

    /**
     * One file is shared with its own per-file MIME type. Several files use
     * getMimeTypeForSelection. An empty selection does nothing.
     */
    public void shareSelectedFiles() {
        if (!isActivityAlive()) return;
        if (!selectedPaths.isEmpty()) {
            if (selectedPaths.size() == 1) {
                Iterator<String> iterator = selectedPaths.iterator();
                String path = iterator.next();
                TimeFormatUtil.share(activity, path, isVideoFile(path) ? "video/*" : "audio/*");
            } else {
                TimeFormatUtil.shareFiles(activity, selectedPaths, getMimeTypeForSelection());
            }
        }
    }

    /**
     * When the previewer moves to another file, the old file's row gets payload 5 so its play
     * button shows again.
     */
    @Override
    public void onFileSwitched(MediaFileInfo oldItem, MediaFileInfo newItem) {
        if (oldItem == null) {
            return;
        }
        int pos = indexOfPath(oldItem.getPath());
        if (pos != -1) {
            notifyItemChanged(pos, (byte) 5);
        }
    }

    @Override
    public void onPlaybackFailed(MediaFileInfo item) {

    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        if (!isActivityAlive()) {
            return;
        }
        // R.id.ek is the header's select-all box.
        if (buttonView.getId() == R.id.ek) {
            if (isChecked) {
                // The select-all total is rebuilt from scratch: bytes are reset, then every
                // non-task item's path and size are added. Paths already in the set stay, so the
                // set ends up holding every file row.
                selectedBytes = 0L;
                if (hasItems()) {
                    for (OutputItem item : getItems()) {
                        if (!item.isTask()) {
                            selectedPaths.add(item.getPath());
                            selectedBytes += item.getSize();
                        }
                    }
                }
            } else {
                selectedPaths.clear();
                selectedBytes = 0L;
            }
            if (isActivityAlive()) {
                activity.setCount(selectedPaths.size());
            }

            // The full redraw is posted to the checkbox's message queue instead of running inside
            // this change callback. Each row then binds its checkbox from the new set.
            buttonView.post(new Runnable() {
                @Override
                public void run() {
                    buttonView.removeCallbacks(this);
                    notifyDataSetChanged();
                }
            });
        } else if (buttonView.getTag() instanceof OutputItem) {
            OutputItem item = (OutputItem) buttonView.getTag();
            String path = item.getPath();
            if (isChecked) {
                // Bytes change only when the set actually changed. Checking a 5 MB file that is
                // already selected adds nothing, so the total stays at the sum of unique paths.
                if (selectedPaths.add(path)) selectedBytes += item.getSize();
            } else {
                if (selectedPaths.remove(path)) selectedBytes -= item.getSize();
            }
            if (isActivityAlive()) {
                activity.setCount(selectedPaths.size());
            }
            // Only the header is redrawn to show the new count and size. The row's checkbox
            // already shows its own state.
            refreshHeader();
        }
    }

    /**
     * The checks run in this order: cancel button, set-path button, item-tagged views (row or menu
     * button), then checkbox-tagged views (a row in selection mode, or the header).
     */
    @Override
    public void onClick(View v) {
        if (!isActivityAlive()) {
            return;
        }
        if (v.getId() == R.id.vo) {
            confirmDeleteItem((OutputItem) v.getTag());
        } else if (v.getId() == R.id.vv) {
            Analytics.logEvent("OutputPage", "SetPath");
            if (isActivityAlive()) {
                activity.openOutputPathSetting();
            }
        } else if (v.getTag() instanceof OutputItem) {
            OutputItem item = (OutputItem) v.getTag();
            // Any tap on a file row or its menu button clears the new badge first, using the
            // position stored under z6 during bind.
            markItemRead(item, (Integer) v.getTag(R.id.z6));
            if (v.getId() == R.id.dq) {
                showItemMenu(v, item, true);
            } else {
                // Video opens the player activity. Audio in the AC3/WMA/Opus/AVI set opens an
                // open-with dialog. Other audio plays inline: the play button from tag z2 is
                // tagged with the file and handed to the previewer's click handler.
                if (isVideoFile(item.getPath())) {
                    VideoPlayerActivity.launch(v.getContext(), item.getPath());
                    Analytics.logAction("VideoPlayer", "VideoPlay_OpenWith_OutputPage");
                } else {
                    String ext = FileUtils.getExtension(item.getName());
                    if (!TextUtils.isEmpty(ext) && MediaUtils.getAc3WmaOpusAviFormats().contains(ext.toLowerCase())) {
                        OpenWithAds.showOpenWithDialog(v.getContext(), item.getPath(), "audio/*", "OutputPage", "video.player.videoplayer");
                    } else {
                        View view = (ImageView) v.getTag(R.id.z2);
                        setCurrentPath(item, (Integer) v.getTag(R.id.z6));
                        view.setTag(toMediaFileInfo(item));
                        mediaPicker.onClick(view);
                    }
                }
            }
        } else if (v.getTag() instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) v.getTag();
            // Toggling the box fires onCheckedChanged, which updates the selection and totals.
            checkBox.setChecked(!checkBox.isChecked());
        }
    }

    /**
     * Outside selection mode, a long press passes the pressed item to the activity and consumes
     * the event. The item is null when the tag holds something else. In selection mode the long
     * press is not consumed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (!isActivityAlive()) {
            return false;
        }
        if (!selectionMode) {
            OutputItem item = null;
            if (v.getTag() instanceof OutputItem) {
                item = (OutputItem) v.getTag();
            }
            if (isActivityAlive()) {
                activity.onItemsChanged(item);
            }
            return true;
        }
        return false;
    }

    /**
     * Does nothing for null items, a detached activity or items already read. Otherwise it clears
     * the flag, tells the activity the path and output type, and rebinds the row with payload 6,
     * which only hides the badge.
     */
    public void markItemRead(OutputItem item, int position) {
        if (item == null || activity == null || !item.isNew()) return;
        item.setNew(false);
        activity.setOutputFormat(item.getPath(), outputType);
        notifyItemChanged(position, (byte) 6);
    }

    /**
     * Does nothing when nothing is selected. Confirming runs deleteSelectedFiles; cancelling
     * leaves the selection as it is.
     */
    public void confirmDeleteSelected() {
        if (!isActivityAlive()) return;
        if (!selectedPaths.isEmpty()) {
            new AlertDialog.Builder(activity, R.style.f)
                    .setTitle(R.string.d1).setMessage(R.string.d0)
                    .setPositiveButton(R.string.cx, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Analytics.logEvent("OutputPage", "Delete/Yes");
                            dialogInterface.dismiss();
                            deleteSelectedFiles();
                        }
                    })
                    .setNegativeButton(R.string.b7, null).show();
        }
    }

    /**
     * Starts selection with at most the one given item, so the activity is told a count of 0 or 1.
     * The full redraw swaps menu buttons for checkboxes.
     */
    public void startSelection(OutputItem initialItem) {
        selectionMode = true;
        selectedPaths.clear();
        selectedBytes = 0L;
        if (initialItem != null && selectedPaths.add(initialItem.getPath())) {
            selectedBytes += initialItem.getSize();
        }
        if (isActivityAlive()) {
            activity.onSelectionStarted(selectedPaths.size());
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the selection and its byte total, tells the activity whether the list is empty, then
     * redraws every row back to normal mode.
     */
    public void exitSelectionMode() {
        selectionMode = false;
        selectedPaths.clear();
        selectedBytes = 0L;
        if (isActivityAlive()) {
            List<OutputItem> list = getFileList();
            activity.onSelectionCleared(list == null || list.size() == 0);
        }
        notifyDataSetChanged();
    }

    public List<OutputItem> getFileList() {
        return getItems();
    }

    /**
     * Goes through setItems, so selectableCount and convertingCount drop to zero while
     * countdownSeconds keeps its current value.
     */
    public void clearPage() {
        setItems(new ArrayList<OutputItem>());
    }

    /**
     * Holds the header views, each looked up once. onClick uses the view ids R.id.ek and R.id.vv
     * to recognise the select-all box and the set-path button.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final CheckBox selectAllCheckBox;
        final TextView infoText;
        final TextView sizeText;
        final View setPathButton;
        final View background;
        final View statusLayout;
        final ImageView progressIcon;
        final SmoothCheckBox doneCheckBox;
        final TextView statusText;

        HeaderViewHolder(View view) {
            super(view);
            selectAllCheckBox = view.findViewById(R.id.ek);
            infoText = view.findViewById(R.id.a3c);
            sizeText = view.findViewById(R.id.a0q);
            setPathButton = view.findViewById(R.id.vv);
            background = view.findViewById(R.id.kk);
            statusLayout = view.findViewById(R.id.o6);
            progressIcon = view.findViewById(R.id.l0);
            doneCheckBox = view.findViewById(R.id.fe);
            statusText = view.findViewById(R.id.a1n);
        }
    }

    /**
     * Holds the row views, each looked up once. onClick uses the ids R.id.dq and R.id.vo to
     * recognise the menu and cancel buttons.
     */
    private class FileViewHolder extends RecyclerView.ViewHolder {
        final View videoLayout;
        final ImageView videoThumb;
        final View videoOverlay;
        final ImageView videoPlayIcon;
        final ImageView audioCover;
        final TextView nameText;
        final TextView infoText;
        final CheckBox checkBox;
        final View moreButton;
        final View progressLayout;
        final ProgressBar progressBar;
        final TextView progressText;
        final View itemLayout;
        final View cancelButton;
        final View audioLayout;
        final SeekBar seekBar;
        final TextView positionText;
        final TextView durationText;
        final ViewGroup playerLayout;
        final ImageView playButton;
        final BarView barView;
        final View newBadge;

        FileViewHolder(View view) {
            super(view);
            videoLayout = view.findViewById(R.id.pf);
            videoThumb = view.findViewById(R.id.a51);
            videoOverlay = view.findViewById(R.id.a54);
            videoPlayIcon = view.findViewById(R.id.ma);
            audioCover = view.findViewById(R.id.ck);
            nameText = view.findViewById(R.id.rm);
            infoText = view.findViewById(R.id.xd);
            checkBox = view.findViewById(R.id.checkbox);
            moreButton = view.findViewById(R.id.dq);
            progressLayout = view.findViewById(R.id.vr);
            progressBar = view.findViewById(R.id.vw);
            progressText = view.findViewById(R.id.vy);
            itemLayout = view.findViewById(R.id.kk);
            cancelButton = view.findViewById(R.id.vo);
            audioLayout = view.findViewById(R.id.va);
            seekBar = view.findViewById(R.id.t3);
            positionText = view.findViewById(R.id.t2);
            durationText = view.findViewById(R.id.t5);
            playerLayout = view.findViewById(R.id.sz);
            playButton = view.findViewById(R.id.su);
            barView = view.findViewById(R.id.st);
            newBadge = view.findViewById(R.id.ff);
        }
    }
}
