/*
 * Drives the RecyclerView on the output page. It shows a header row with status and select-all
 * controls, rows for finished audio and video files and for conversion tasks, and an extra view
 * spliced in at position 2 whenever headerView is set. An OutputActivity must be passed to attach
 * before rows are bound, and the adapter then calls back into it for progress dialogs, selection
 * start and end, renames, read marks and refreshes. Taps preview audio through an AudioPreviewer,
 * open video, or show a per-item popup menu, while a long press enters multi-select mode; the
 * selected paths and their total size are shared by the header, the rows and the bulk actions.
 * Conversion progress arrives through setConversionProgress and is applied with small Byte
 * payloads, so only the affected views of a row are rebound.
 */
package unnamed;

import com.torsavia.videotomp3.utils.customglide.CoverModel;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.AudioCutterActivity;
import com.torsavia.videotomp3.ConvertActivity;
import com.torsavia.videotomp3.CutterActivity;
import com.torsavia.videotomp3.MediaFormatActivity;
import com.torsavia.videotomp3.OutputActivity;
import com.torsavia.videotomp3.ad.OpenWithAds;
import com.torsavia.videotomp3.bean.MultiSelectVideoInfo;
import com.torsavia.videotomp3.picker.AudioPreviewer;
import com.torsavia.videotomp3.picker.MediaFileInfo;
import com.torsavia.videotomp3.service.ConvertManager;
import com.bumptech.glide.Glide;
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
 * Acts as its own click, long-click, checked-change and preview listener, so every view is wired
 * to this one instance and the handlers tell views apart by their id or by what is stored in their
 * tag.
 */
public class OutputPageAdapter extends HeaderFooterAdapter<RecyclerView.ViewHolder, Object, OutputItem, Void>
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnLongClickListener,
        AudioPreviewer.PreviewListener {

    /**
     * Host screen; it is null before attach and after release, and most handlers check
     * isActivityAlive before touching it.
     */
    private OutputActivity activity;

    /**
     * Paths of the selected rows, also reused as the single-item target of the menu's delete
     * action; being a set, each path is counted once even if its checkbox fires twice.
     */
    private Set<String> selectedPaths = new HashSet<>();
    private boolean selectionMode;
    /**
     * Sum of the sizes of the items in selectedPaths, adjusted only when the set actually gains or
     * loses a path.
     */
    private long selectedSize;
    /**
     * Lets the header show the set-path button, which stays hidden while the list is empty.
     */
    private boolean showMore;
    private boolean videoMode;
    /**
     * Label placed in the header title, taken from OutputPathUtils for the current mode.
     */
    private String sizeLabel;
    /**
     * Delete job in flight (renameTask below is the rename job in flight); each is set when its
     * job starts and cleared in its success or failure callback, so onActivityResult can route
     * permission results to the job that is waiting.
     */
    private FileDeleter deleteTask;
    private RenameTask renameTask;
    /**
     * View hosted in the extra row at position 2; when null there is no extra row and positions
     * are not shifted.
     */
    View headerView;
    /**
     * Count shown in the header once no task is running; setItems only ever raises it, and
     * decrementPending lowers it.
     */
    private int pendingCount;
    /**
     * Number of task rows in the current list; selectableCount counts the others, which are the
     * only rows that can be selected.
     */
    private int activeCount;
    private int selectableCount;

    /**
     * When 5, each file's type is judged from its own path; any other value uses the page-wide
     * videoMode flag.
     */
    private byte mode;

    private LinearLayoutManager layoutManager;

    /**
     * Previewer that owns audio playback, with this adapter registered as its listener.
     */
    private AudioPreviewer mediaPicker;
    /**
     * Path of the audio row last tapped for preview; that row is highlighted and bound to the
     * previewer.
     */
    private String currentPath;

    /**
     * Latest progress report; it is applied only to the row whose id matches it.
     */
    private ConvertManager.TaskState conversionProgress;

    public OutputPageAdapter() {
        // Ids come from getItemId below, which lets RecyclerView match rows across
        // notifyDataSetChanged calls.
        setHasStableIds(true);
    }


    // The header view occupies position 2, so later rows shift by one.
    private int adjustPosition(int index) {
        // Example with headerView set: data slot 1 stays at position 1, while slot 2 maps to
        // position 3.
        if (headerView != null) {
            if (index >= 2) {
                return index + 1;
            }
        }

        return index;
    }

    /**
     * Builds a details dialog for one item, choosing the video or audio layout through
     * isVideoFile; it does nothing if the item is null or the screen is finishing.
     */
    private void showInfoDialog(OutputItem item) {
        if (!isActivityAlive()) {
            return;
        }
        if (item == null) {
            return;
        }
        // Inflated with a null parent because the view goes into an AlertDialog rather than a
        // list; the size line shows the formatted size plus the raw byte count with US grouping,
        // so 1234567 reads 1,234,567.
        View detailView = LayoutInflater.from(activity)
                .inflate(isVideoFile(item.getPath()) ? R.layout.e5 : R.layout.e3, null, false);
        ((TextView) detailView.findViewById(R.id.a4k)).setText(item.getName());
        ((TextView) detailView.findViewById(R.id.a4j)).setText(new File(item.getPath()).getParent());
        ((TextView) detailView.findViewById(R.id.a4m)).setText(String.format(Locale.ENGLISH,
                "%s (%s bytes)", MediaUtils2.formatSize(item.getSize()),
                NumberFormat.getNumberInstance(Locale.US).format(item.getSize())));

        ((TextView) detailView.findViewById(R.id.a4e)).setText(DateFormat.getDateInstance(DateFormat.FULL)
                .format(new Date(item.getDate())));

        ((TextView) detailView.findViewById(R.id.a4i)).setText(TimeFormatUtil.formatDuration(item.getDuration()));

        // Fallback text for any tag that is null and for a sample rate of zero or less.
        String unknownText = activity.getString(R.string.oq);
        // Video files show the container and both codecs plus the frame size, e.g. 1920 and 1080
        // give "1920x1080"; audio files show their tags, bitrate and channels, where channels & 1
        // picks entry 0 for a value of 2 and entry 1 for a value of 1.
        if (isVideoFile(item.getPath())) {
            ((TextView) detailView.findViewById(R.id.a4f)).setText(String.format(Locale.ENGLISH, "%s (%s, %s)",
                    FileUtils.getExtension(item.getName()), item.getVideoCodec(), item.getAudioCodec()));
            ((TextView) detailView.findViewById(R.id.a4l)).setText(String.format(Locale.ENGLISH,
                    "%dx%d", item.getWidth(), item.getHeight()));
        } else {
            ((TextView) detailView.findViewById(R.id.a4f)).setText(String.format(Locale.ENGLISH, "%s (%s)",
                    FileUtils.getExtension(item.getName()), item.getAudioCodec()));

            ((TextView) detailView.findViewById(R.id.a4a)).setText(item.getAlbum() != null ? item.getAlbum() : unknownText);
            ((TextView) detailView.findViewById(R.id.a4b)).setText(item.getArtist() != null ? item.getArtist() : unknownText);
            ((TextView) detailView.findViewById(R.id.a4n)).setText(item.getTitle() != null ? item.getTitle() : unknownText);
            ((TextView) detailView.findViewById(R.id.a4h)).setText(item.getGenre() != null ? item.getGenre() : unknownText);

            ((TextView) detailView.findViewById(R.id.a4c)).setText(item.getBitrate());
            ((TextView) detailView.findViewById(R.id.a4d)).setText(CodecTable.CHANNEL_NAMES[item.getChannels() & 0x01]);
            ((TextView) detailView.findViewById(R.id.a4g)).setText(item.getSampleRate() > 0 ? item.getSampleRate() + "" : unknownText);
        }

        // The positive button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.fr)
                .setView(detailView)
                .setPositiveButton(R.string.jw, null)
                .show();
    }

    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }

    /**
     * Example: in mode 5 "a.mp4" and "b.mp3" can give different answers; in any other mode both
     * return videoMode.
     */
    private boolean isVideoFile(String filePath) {
        if (mode == 5) {
            return MediaUtils.isVideoFile(filePath);
        }
        return videoMode;
    }

    /**
     * Runs a RenameTask for one item and keeps it in renameTask so that permission results can
     * reach it; the callback clears the field on success or failure.
     */
    private void startRename(final OutputItem item) {
        renameTask = new RenameTask(item.getPath(), item, mode, new RenameTask.Callback() {
            @Override
            public void onPermissionRequired() {
                if (!isActivityAlive()) {
                    return;
                }
                activity.dismissProgress();
                if (renameTask != null) {
                    // On API 30 and above write access is requested through the task with the
                    // activity, while older versions go through a storage permission request; both
                    // results return through onActivityResult with the request code given here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        renameTask.requestWriteAccess(activity, Activity.RESULT_OK, 52133);
                    } else {
                        renameTask.requestStorageAccess(new PermissionHelper.ActivityTarget(activity), 52131);
                    }
                }
            }

            @Override
            public void onFailed() {
                renameTask = null;
                if (!isActivityAlive()) {
                    return;
                }
                activity.dismissProgress();
                MessageUtils.showToast(R.string.lq);
            }

            @Override
            public void onStart() {
                if (!isActivityAlive()) {
                    return;
                }
                activity.showProgress(R.string.lp, true);
            }

            @Override
            public void onRenamed(String srcPath, String destPath, Object payload) {
                renameTask = null;
                if (!isActivityAlive()) {
                    return;
                }
                activity.dismissProgress();
                OutputItem data = (OutputItem) payload;
                // The old path must be read before setPath overwrites it, because the activity
                // needs both paths.
                String oldPath = data.getPath();
                data.setPath(destPath);
                data.setName(new File(destPath).getName());
                if (!TextUtils.isEmpty(destPath)) {
                    activity.renameItem(oldPath, destPath, mode);
                }
                notifyDataSetChanged();
            }
        });
        renameTask.show(activity);
    }

    /**
     * After the ringtone is set, a snackbar offers undo; undo resolves the target Uri back to a
     * path and reverts only if OutputPathUtils.isValidPath accepts that path, otherwise it shows a
     * toast.
     */
    private void setAsRingtone(final OutputItem item) {
        Analytics.logEvent("OutputPage", "Ringtone");
        MediaUtils.showDefaultRingtoneDialog(activity, item.getPath(), new MediaUtils.RingtoneCallback() {
            @Override
            public void onRingtoneSet(final int originType, final Uri targetUri) {
                MessageUtils.showSnackbarWithAction(activity.getSwipeRefresh(), activity.getString(R.string.n5), activity.getString(R.string.lv),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Analytics.logEvent("OutputPage", "Undo");
                                String storedPath = "";
                                try {
                                    storedPath = UriUtils.getPath(activity, targetUri);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // Runs in finally so the check still happens when resolving
                                    // the Uri throws; storedPath then keeps its initial value.
                                    if (OutputPathUtils.isValidPath(storedPath)) {
                                        MediaUtils.undoRingtone(activity, targetUri, originType);
                                    } else {
                                        MessageUtils.showToast(R.string.lw);
                                    }
                                }
                            }
                        });
            }
        });
    }

    private String getMimeType() {
        if (mode == 5) {
            boolean mixedTypes = false;
            Iterator<String> selectedIter = selectedPaths.iterator();
            String firstSelected = selectedIter.next();
            boolean isTargetAudio = isVideoFile(firstSelected);
            while (selectedIter.hasNext()) {
                String nextSelected = selectedIter.next();
                if (isTargetAudio != isVideoFile(nextSelected)) {
                    mixedTypes = true;
                    break;
                }
            }

            if (mixedTypes) {
                return "*/*";
            }

            if (!isVideoFile(firstSelected)) {
                return "audio/*";
            }

            return "video/*";
        }

        // Outside mode 5 all files share the page's type, so the answer follows videoMode alone.
        if (!videoMode) {
            return "audio/*";
        }

        return "video/*";
    }

    /**
     * When popup is true the menu uses default gravity, otherwise it is right-aligned; the menu
     * resource is chosen by whether the item is a video.
     */
    private void showItemMenu(final View anchor, final OutputItem item, boolean popup) {
        final PopupMenu menuPopup = new PopupMenu(anchor.getContext(), anchor, popup ? 0 : Gravity.RIGHT);
        Menu menu = menuPopup.getMenu();
        menuPopup.getMenuInflater().inflate(isVideoFile(item.getPath()) ? R.menu.g : R.menu.f, menu);

        String ext = FileUtils.getExtension(item.getPath());
        // Files whose lowercased extension is in this set lose the entry that starts
        // AudioCutterActivity.
        if (ext != null && MediaUtils.getAc3WmaOpusAviFormats().contains(ext.toLowerCase())) {
            menu.removeItem(R.id.fw);
        }

        menuPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Returns true even when the screen is finishing, so the click is still consumed.
                if (!isActivityAlive()) {
                    return true;
                }
                switch (menuItem.getItemId()) {
                    case R.id.fw: {
                        Analytics.logEvent("OutputPage", "Cut");
                        activity.startActivity(new Intent(activity, AudioCutterActivity.class)
                                .putExtra("pWkNRbys", Uri.fromFile(new File(item.getPath())))
                                .putExtra("YilIilI", 3)
                                .putExtra("tduDNDCH", true));
                        break;
                    }
                    case R.id.a4y: {
                        Analytics.logEvent("OutputPage", "VideoCut");
                        activity.startActivity(new Intent(activity, CutterActivity.class)
                                .putExtra("pWkNRbys", Uri.fromFile(new File(item.getPath())))
                                .putExtra("YilIilI", 1)
                                .putExtra("tduDNDCH", true));
                        break;
                    }
                    case R.id.fh: {
                        Analytics.logEvent("OutputPage", "Convert");
                        activity.startActivity(new Intent(activity, ConvertActivity.class)
                                .putExtra("pWkNRbys", Uri.fromFile(new File(item.getPath())))
                                .putExtra("tduDNDCH", true));
                        break;
                    }
                    case R.id.s8: {
                        Analytics.logEvent("OutputPage", "OpenWith");
                        TimeFormatUtil.openWith(activity, item.getPath(),
                                isVideoFile(item.getPath()) ? "video/*" : "audio/*");
                        break;
                    }
                    case R.id.info: {
                        Analytics.logEvent("OutputPage", "Info");
                        showInfoDialog(item);
                        break;
                    }
                    case R.id.g5: {
                        Analytics.logEvent("OutputPage", "Delete");
                        // Delete reuses the bulk path: the selection is replaced by this one file
                        // before the confirm dialog is shown.
                        selectedPaths.clear();
                        selectedPaths.add(item.getPath());
                        confirmDeleteSelected();
                        break;
                    }
                    case R.id.ip: {
                        // MediaFormatActivity receives a one-entry list, with a target of 5 for a
                        // video file and 4 for audio.
                        int targetMode = isVideoFile(item.getPath()) ? 5 : 4;
                        ArrayList<MultiSelectVideoInfo> selection = new ArrayList<>();
                        MultiSelectVideoInfo selected = new MultiSelectVideoInfo();
                        selected.setFilePath(item.getPath());
                        selected.setTitle(FileUtils.getFileName(item.getPath()));
                        selection.add(selected);
                        activity.startActivity(new Intent(activity, MediaFormatActivity.class)
                                .putExtra("WQEMbJwu", selection)
                                .putExtra("Ma42x34F", targetMode)
                                .putExtra("12jkL3Fo", true));
                        break;
                    }
                    case R.id.x0: {
                        Analytics.logEvent("OutputPage", "Share");
                        TimeFormatUtil.share(activity, item.getPath(),
                                isVideoFile(item.getPath()) ? "video/*" : "audio/*");
                        break;
                    }
                    default: {
                        // Rename and ringtone are matched with if-tests inside the default branch
                        // rather than with case labels.
                        if (menuItem.getItemId() == R.id.ud) {
                            Analytics.logEvent("OutputPage", "Rename");
                            startRename(item);
                        } else if (menuItem.getItemId() == R.id.ux) {
                            setAsRingtone(item);
                        }
                    }
                }
                return true;
            }
        });

        menuPopup.show();

        MenuAnimator.apply(menuPopup, true);
    }

    /**
     * Does nothing when the list is empty or when the tapped path is already current (compared
     * case-insensitively); otherwise a full refresh lets the old row drop its highlight and the
     * new row bind to the previewer.
     */
    private void setCurrentItem(final OutputItem item, int position) {
        if (!hasItems() || item.getPath().equalsIgnoreCase(currentPath)) {
            return;
        }

        currentPath = item.getPath();
        notifyDataSetChanged();
    }

    /**
     * Carries only the path and name, which is what the previewer is given for comparing and
     * playing files.
     */
    private MediaFileInfo toMediaFileInfo(OutputItem item) {
        MediaFileInfo fileInfo = new MediaFileInfo();
        fileInfo.setPath(item.getPath());
        fileInfo.setName(item.getName());
        return fileInfo;
    }

    /**
     * Shows the progress area for running tasks. The bar is updated only when the latest report
     * has this item's id, so other running rows keep what they last showed.
     */
    private void bindProgress(ItemHolder baseHolder, OutputItem item) {
        if (item.isRunning()) {
            baseHolder.progressLayout.setVisibility(View.VISIBLE);
            baseHolder.infoText.setVisibility(View.GONE);
            if (conversionProgress != null && conversionProgress.getId() == item.getId()) {
                // A total of zero or less cannot give a percentage, so the bar turns indeterminate
                // and the text is cleared.
                boolean indeterminate = conversionProgress.getTotal() <= 0;
                if (!indeterminate) {
                    int progress = 0;
                    if (conversionProgress.getCurrent() > 0) {
                        // Example: a current of 30 out of a total of 120 gives round(25.0) = 25%;
                        // results outside 0..100 are clamped, and a current of zero or less leaves
                        // 0%.
                        progress = Math.round(conversionProgress.getCurrent() * 100f / conversionProgress.getTotal());
                        if (progress < 0) {
                            progress = 0;
                        } else if (progress > 100) {
                            progress = 100;
                        }
                    }
                    baseHolder.progressBar.setIndeterminate(false);
                    baseHolder.progressBar.setProgress(progress);
                    baseHolder.progressText.setText(progress + "%");
                } else {
                    baseHolder.progressBar.setIndeterminate(true);
                    baseHolder.progressText.setText(null);
                }
            }

        } else {
            // The task is not running yet, so progress is hidden and a fixed status string is
            // shown instead.
            baseHolder.progressLayout.setVisibility(View.GONE);
            baseHolder.infoText.setVisibility(View.VISIBLE);
            baseHolder.infoText.setText(R.string.qb);
        }

        // Cancel is shown on every task row and carries the item in its tag, which onClick passes
        // to confirmCancel.
        baseHolder.cancelButton.setVisibility(View.VISIBLE);
        baseHolder.cancelButton.setOnClickListener(this);
        baseHolder.cancelButton.setTag(item);
    }

    /**
     * Asks for confirmation before cancelling, then passes both the id and the path of the task to
     * ConvertManager.
     */
    private void confirmCancel(final OutputItem item) {
        if (item == null) {
            return;
        }

        new AlertDialog.Builder(activity)
                .setTitle(R.string.b9)
                .setMessage(R.string.b8)
                .setPositiveButton(R.string.ql, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Checked again inside the callback because the dialog can outlive the
                        // screen.
                        if (activity.isFinishing()) {
                            return;
                        }
                        ConvertManager.getInstance().cancel(item.getId(), item.getPath());
                    }
                })
                .setNegativeButton(R.string.j9, null)
                .show();
    }

    /**
     * Deletes every selected path through a FileDeleter stored in deleteTask. The paths are copied
     * into a list first, so the job works on a fixed set.
     */
    private void deleteSelected() {
        if (!isActivityAlive()) {
            return;
        }
        final List<String> pathsToDelete = new ArrayList<>(selectedPaths);
        // The previewer is told about each file before the deletion starts.
        for (String path : pathsToDelete) {
            mediaPicker.onFileDeleted(path);
        }
        // Runs on success. It removes the rows whose path is still in selectedPaths and then ends
        // selection; the order matters, because endSelection clears selectedPaths and nothing
        // would match afterwards.
        final Runnable completion = new Runnable() {
            @Override
            public void run() {
                if (!isActivityAlive()) {
                    return;
                }
                activity.dismissProgress();
                List<OutputItem> data = getItems();
                if (data != null) {
                    for (Iterator<OutputItem> iter = data.iterator(); iter.hasNext(); ) {
                        OutputItem item = iter.next();
                        if (selectedPaths.contains(item.getPath())) {
                            iter.remove();
                        }
                    }
                }
                endSelection();
                MessageUtils.showToast(R.string.d2);
                activity.refreshAll();
            }
        };

        deleteTask = new FileDeleter(pathsToDelete, mode, new FileDeleter.DeleteCallback() {
            @Override
            public void onRequestAccess() {
                if (!isActivityAlive()) {
                    return;
                }
                activity.dismissProgress();
                if (deleteTask != null) {
                    // On API 30 and above deletion is requested through the activity, while older
                    // versions request storage access; both results return through
                    // onActivityResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        deleteTask.requestDelete(activity, 52132);
                    } else {
                        deleteTask.requestStorageAccess(new PermissionHelper.ActivityTarget(activity), 52131);
                    }
                }
            }

            @Override
            public void onStart() {
                if (!isActivityAlive()) {
                    return;
                }
                activity.showProgress(R.string.cx, true);
            }

            @Override
            public void onSuccess() {
                deleteTask = null;
                completion.run();
            }

            @Override
            public void onFailure() {
                deleteTask = null;
                if (!isActivityAlive()) {
                    return;
                }
                activity.dismissProgress();
                endSelection();
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.cy)
                        .setMessage(R.string.cz)
                        .setPositiveButton(R.string.jw, null)
                        .show();

            }
        });
        deleteTask.deleteFiles(true);
    }

    /**
     * Maps a path to its adapter position: the data index, plus one for the header row, then
     * shifted past the extra row. With both present, data index 1 becomes 2 and then 3. Returns -1
     * for a null path, an empty list or no match.
     */
    private int indexOfPath(String itemPath) {
        if (itemPath != null && hasItems()) {
            int index = -1;
            for (OutputItem item : getItems()) {
                ++index;
                if (itemPath.equalsIgnoreCase(item.getPath())) {
                    return adjustPosition(hasHeader() ? index + 1 : index);
                }
            }
        }
        return -1;
    }

    /**
     * Same mapping as indexOfPath but keyed by task id, so progress updates reach the right row.
     */
    private int indexOfId(long id) {
        if (hasItems()) {
            int index = -1;
            for (OutputItem item : getItems()) {
                ++index;
                if (item.getId() == id) {
                    return adjustPosition(hasHeader() ? index + 1 : index);
                }
            }
        }
        return -1;
    }

    /**
     * Steps back over the extra row before looking up data; with headerView set, position 4 looks
     * up 3, while positions 1 and 2 pass through unchanged.
     */
    public OutputItem getItemAt(int position) {
        return super.getItem(headerView != null && position > 2 ? position - 1 : position);
    }

    public byte getMode() {
        return mode;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the extra view, but only when headerView exists and there are items, so
        // an empty list shows no extra row.
        int count = super.getItemCount();
        if (headerView != null && hasItems()) {
            return count + 1;
        }
        return count;
    }

    /**
     * Accepts only the three request codes used by the delete and rename flows. A waiting delete
     * job takes precedence and the method then returns true; a rename result is forwarded, but the
     * method still returns false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 52131 || requestCode == 52132 || requestCode == 52133) {
            if (deleteTask != null) {
                // The deletion-request code goes to handleResult, while the storage-permission
                // code goes to the job's onActivityResult.
                if (requestCode == 52132) {
                    deleteTask.handleResult(resultCode);
                } else {
                    deleteTask.onActivityResult(resultCode, data);
                }
                return true;
            }

            if (renameTask != null) {
                // For the write-access code the rename job is asked again, this time with the
                // result code that came back.
                if (requestCode == 52133) {
                    renameTask.requestWriteAccess(activity, resultCode, 52133);
                } else {
                    renameTask.onActivityResult(resultCode, data);
                }
            }
        }
        return false;
    }

    /**
     * attach reads mode to pick the header label, so a call made after attach leaves sizeLabel
     * stale until refreshSubtitle runs.
     */
    public void setMode(boolean videoMode, byte mode) {
        this.videoMode = videoMode;
        this.mode = mode;
    }

    /**
     * Must run before any row is bound, because binding uses activity and mediaPicker. It creates
     * the previewer with this adapter as listener and registers a placeholder header object so the
     * header row exists; mode 5 gets no size label.
     */
    public void attach(OutputActivity activity, LinearLayoutManager layoutManager) {
        mediaPicker = new AudioPreviewer(this);
        this.activity = activity;
        this.layoutManager = layoutManager;
        if (mode != 5) {
            sizeLabel = OutputPathUtils.getFormatLabel(mode);
        }
        setHeader(new Object());
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public boolean isVideoMode() {
        return videoMode;
    }

    /**
     * Does nothing once release has cleared the previewer.
     */
    public void stopPlayer() {
        if (mediaPicker != null) {
            mediaPicker.stopPlayer();
        }
    }

    /**
     * Refreshes all rows only when some row already holds newPath; this comparison is
     * case-sensitive.
     */
    public void onPathChanged(String oldPath, final String newPath) {
        List<OutputItem> data = getItems();
        if (data != null) {
            for (int i = 0; i < data.size(); ++i) {
                if (newPath.equals(data.get(i).getPath())) {
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Stores the report even when no row matches, so a later full bind still picks it up; a
     * matching row gets payload 1, which rebinds only its progress views.
     */
    public void setConversionProgress(ConvertManager.TaskState taskState) {
        conversionProgress = taskState;
        if (taskState != null) {
            int index = indexOfId(taskState.getId());
            if (index != -1) {
                notifyItemChanged(index, (byte) 1);
            }
        }
    }

    /**
     * Outside selection mode the header shows task status and the title; in selection mode it
     * shows the n/m count, the selected size and the select-all box.
     */
    @Override
    protected void bindHeader(RecyclerView.ViewHolder holder, int position) {
        GroupHolder groupHolder = (GroupHolder) holder;
        if (!selectionMode) {
            // Running tasks take priority: the spinner shows while activeCount is above 0,
            // otherwise the done check shows while pendingCount is above 0, and otherwise the
            // status area is hidden.
            if (activeCount > 0) {
                groupHolder.statusLayout.setVisibility(View.VISIBLE);
                groupHolder.statusText.setText(String.format("%d%s", activeCount,
                        groupHolder.itemView.getResources().getString(R.string.ch).toLowerCase()));
                groupHolder.loadingView.setVisibility(View.VISIBLE);
                groupHolder.doneCheckBox.setVisibility(View.GONE);
                // The spin starts only when no RotateAnimation is attached yet, so rebinding the
                // header does not restart it from 0 degrees each time.
                if (!(groupHolder.loadingView.getAnimation() instanceof RotateAnimation)) {
                    RotateAnimation rotateAnimation = new RotateAnimation(0f, 180f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setDuration(500);
                    rotateAnimation.setRepeatCount(Animation.INFINITE);
                    rotateAnimation.setInterpolator(new LinearInterpolator());
                    groupHolder.loadingView.startAnimation(rotateAnimation);
                }
            } else if (pendingCount > 0) {
                groupHolder.statusLayout.setVisibility(View.VISIBLE);
                groupHolder.statusText.setText(String.format(groupHolder.itemView.getResources().getString(R.string.cg), pendingCount));
                groupHolder.loadingView.clearAnimation();
                groupHolder.loadingView.setVisibility(View.GONE);
                groupHolder.doneCheckBox.setVisibility(View.VISIBLE);
                // The check is animated only when it is not already checked, so repeated binds do
                // not replay it.
                if (!groupHolder.doneCheckBox.isChecked()) {
                    groupHolder.doneCheckBox.setChecked(true, true);
                }
            } else {
                groupHolder.loadingView.clearAnimation();
                groupHolder.loadingView.setVisibility(View.GONE);
                groupHolder.doneCheckBox.setVisibility(View.GONE);
                groupHolder.statusLayout.setVisibility(View.GONE);
            }
            // Mode 5 hides the title, size, select-all and set-path controls.
            if (mode == 5) {
                groupHolder.sizeText.setVisibility(View.GONE);
                groupHolder.selectAllBox.setVisibility(View.GONE);
                groupHolder.titleText.setVisibility(View.GONE);
                groupHolder.setPathButton.setVisibility(View.GONE);
            } else {
                groupHolder.titleText.setVisibility(View.VISIBLE);
                boolean shouldShowMore = showMore;
                if (hasItems()) {
                    groupHolder.titleText.setText(groupHolder.itemView.getResources().getString(R.string.mh, sizeLabel));
                } else {
                    groupHolder.titleText.setText(null);
                    shouldShowMore = false;
                }

                groupHolder.sizeText.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the box's space in the layout.
                groupHolder.selectAllBox.setVisibility(View.INVISIBLE);
                // The header is clickable only in selection mode, where a tap toggles select-all
                // through the CheckBox stored in its tag.
                groupHolder.itemView.setClickable(false);
                groupHolder.setPathButton.setVisibility(shouldShowMore ? View.VISIBLE : View.GONE);
                if (shouldShowMore) {
                    groupHolder.setPathButton.setOnClickListener(this);
                }
            }

        } else {
            groupHolder.statusLayout.setVisibility(View.GONE);
            groupHolder.sizeText.setVisibility(View.VISIBLE);
            groupHolder.selectAllBox.setVisibility(View.VISIBLE);
            groupHolder.titleText.setVisibility(View.VISIBLE);
            // The listener is detached before setChecked so that binding the box does not fire the
            // select-all handler and rebuild the selection; it is reattached at the end.
            groupHolder.selectAllBox.setOnCheckedChangeListener(null);
            // Checked exactly when every selectable row is selected, e.g. 3 of 3.
            groupHolder.selectAllBox.setChecked(selectableCount == selectedPaths.size());
            groupHolder.titleText.setText(String.format(Locale.ENGLISH, "%d/%d", selectedPaths.size(), selectableCount));
            groupHolder.sizeText.setText(activity.getString(R.string.j1, MediaUtils2.formatSize(selectedSize)));
            groupHolder.itemView.setClickable(true);
            groupHolder.setPathButton.setVisibility(View.GONE);
        }
        groupHolder.selectAllBox.setOnCheckedChangeListener(this);
    }

    /**
     * Reads the label again for the current mode and rebinds only the header.
     */
    public void refreshSubtitle() {
        sizeLabel = OutputPathUtils.getFormatLabel(mode);
        refreshHeader();
    }

    /**
     * Afterwards isActivityAlive returns false, so handlers and task callbacks that check it
     * return early.
     */
    public void release() {
        mediaPicker.release();
        mediaPicker = null;
        activity = null;
    }

    /**
     * Full bind of one row. The extra row only hosts headerView; every other row takes its item
     * through getItemAt and resets visibility, images, text, colours, tags and listeners, because
     * holders are recycled between items.
     */
    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AdHolder) {
            ((AdHolder) holder).bindAd(headerView);
            return;
        }
        ItemHolder baseHolder = (ItemHolder) holder;
        OutputItem currentItem = getItemAt(position);

        // Video rows use the thumbnail view, while audio rows use the preview area with the cover
        // and the play button.
        baseHolder.previewLayout.setVisibility(isVideoFile(currentItem.getPath()) ? View.GONE : View.VISIBLE);
        baseHolder.thumbView.setVisibility(isVideoFile(currentItem.getPath()) ? View.VISIBLE : View.GONE);
        baseHolder.newBadge.setVisibility(currentItem.isNew() && !isSelectionMode() ? View.VISIBLE : View.GONE);

        // Task rows get fixed placeholder images; only finished files are loaded through Glide
        // from a CoverModel, with the duration passed for video.
        if (currentItem.isTask()) {
            if (isVideoFile(currentItem.getPath())) {
                baseHolder.thumbView.setImageResource(R.drawable.ma);
            } else {
                baseHolder.coverView.setImageResource(R.drawable.in);
            }
        } else {
            if (isVideoFile(currentItem.getPath())) {
                Glide.with(activity)
                        .load(new CoverModel(currentItem.getPath(),
                                currentItem.getDuration())).centerCrop().placeholder(R.drawable.ma).into(baseHolder.thumbView);

            } else {
                Glide.with(activity)
                        .load(new CoverModel(currentItem.getPath()))
                        .centerInside()
                        .placeholder(R.drawable.k1).into(baseHolder.coverView);
            }
        }

        // Name & Tag
        baseHolder.nameText.setText(currentItem.getName());
        // Colours and the bar are reset to their defaults first, so a recycled holder does not
        // keep another row's highlight.
        baseHolder.nameText.setTextColor(activity.getResources().getColor(R.color.a4));
        baseHolder.infoText.setTextColor(activity.getResources().getColor(R.color.a3));
        baseHolder.barView.setVisibility(View.GONE);
        // The position and the play button are stored under keyed tags, because onClick needs them
        // to clear the new flag and to start preview.
        baseHolder.itemLayout.setTag(R.id.z6, position);
        baseHolder.itemLayout.setTag(R.id.z2, baseHolder.playButton);
        // Task rows cannot be selected, played or opened: the checkbox and menu button are hidden,
        // click listeners are removed, and the background turns grey while selecting.
        if (currentItem.isTask()) {
            bindProgress(baseHolder, currentItem);
            if (selectionMode) {
                baseHolder.itemView.setBackgroundColor(0xffeeeeee);
            } else {
                baseHolder.itemView.setBackground(null);
            }
            baseHolder.checkBox.setVisibility(View.GONE);
            baseHolder.moreButton.setVisibility(View.GONE);
            if (!isVideoFile(currentItem.getPath())) {
                baseHolder.previewLayout.setTag(Byte.valueOf((byte) 5));
                baseHolder.playButton.setVisibility(View.GONE);
            }
            baseHolder.itemLayout.setOnClickListener(null);
            baseHolder.itemLayout.setOnLongClickListener(null);
        } else {
            baseHolder.progressLayout.setVisibility(View.GONE);
            baseHolder.cancelButton.setVisibility(View.GONE);
            baseHolder.infoText.setVisibility(View.VISIBLE);
            baseHolder.infoText.setText(currentItem.getSummary());
            // Bitrate is appended only when present, giving summary + " | " + bitrate.
            if (currentItem.getBitrate() != null) {
                baseHolder.infoText.append(" | ");
                baseHolder.infoText.append(currentItem.getBitrate());
            }

            if (!isVideoFile(currentItem.getPath())) {
                baseHolder.playButton.setVisibility(View.VISIBLE);
                // The row is highlighted when it is the tapped row or when isPlayingFile returns
                // true; in selection mode playback is stopped instead.
                if (currentItem.getPath().equalsIgnoreCase(currentPath) || mediaPicker.isPlayingFile(toMediaFileInfo(currentItem))) {
                    if (selectionMode) {
                        mediaPicker.stopPlayer();
                        baseHolder.nameText.setTextColor(activity.getResources().getColor(R.color.a4));
                        baseHolder.infoText.setTextColor(activity.getResources().getColor(R.color.a3));
                        baseHolder.barView.setVisibility(View.GONE);
                    } else {
                        mediaPicker.bindView(baseHolder.playButton, baseHolder.barView, toMediaFileInfo(currentItem));
                        baseHolder.nameText.setTextColor(activity.getResources().getColor(R.color.av));
                        baseHolder.infoText.setTextColor(activity.getResources().getColor(R.color.av));
                        baseHolder.barView.setVisibility(View.VISIBLE);
                    }
                } else {
                    baseHolder.playButton.setImageResource(R.drawable.lp);
                    baseHolder.nameText.setTextColor(activity.getResources().getColor(R.color.a4));
                    baseHolder.infoText.setTextColor(activity.getResources().getColor(R.color.a3));
                    baseHolder.barView.setVisibility(View.GONE);
                }
            }

            // In selection mode the row's plain tag is its CheckBox, so a tap toggles it;
            // otherwise the tag is the item, so a tap previews or opens it.
            if (selectionMode) {
                baseHolder.moreButton.setVisibility(View.GONE);
                baseHolder.checkBox.setVisibility(View.VISIBLE);
                baseHolder.checkBox.setTag(currentItem);
                // The listener is removed before setChecked so that restoring the box from
                // selectedPaths does not count as a user change; it is attached again below.
                baseHolder.checkBox.setOnCheckedChangeListener(null);
                baseHolder.checkBox.setChecked(selectedPaths.contains(currentItem.getPath()));
                baseHolder.itemLayout.setTag(baseHolder.checkBox);
                baseHolder.moreButton.setTag(null);
            } else {
                baseHolder.moreButton.setVisibility(View.VISIBLE);
                baseHolder.checkBox.setVisibility(View.GONE);
                baseHolder.checkBox.setTag(null);
                baseHolder.itemLayout.setTag(currentItem);
                baseHolder.itemLayout.setTag(R.id.z6, position);
                baseHolder.moreButton.setTag(currentItem);
                baseHolder.moreButton.setTag(R.id.z6, position);
            }
            baseHolder.itemLayout.setOnLongClickListener(this);
            baseHolder.checkBox.setOnCheckedChangeListener(this);
            baseHolder.itemLayout.setOnClickListener(this);
        }
    }

    /**
     * activeCount never drops below zero, so 0 stays 0; the header is not rebound here.
     */
    public void decrementPending() {
        activeCount = Math.max(0, activeCount - 1);
        pendingCount--;
    }

    /**
     * Partial rebind; with no payloads it falls back to the superclass. Each Byte payload touches
     * only its own views: 5 shows the play button, 4 hides it and binds the previewer, 1 redraws
     * progress, 6 hides the new badge, and other objects are skipped.
     */
    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (holder instanceof AdHolder) {
            ((AdHolder) holder).bindAd(headerView);
            return;
        }
        if (payloads == null || payloads.isEmpty()) {
            super.bindItem(holder, position, payloads);
            return;
        }

        ItemHolder baseHolder = (ItemHolder) holder;
        OutputItem item = getItemAt(position);
        for (Object obj : payloads) {
            if (!(obj instanceof Byte)) {
                continue;
            }
            switch ((byte) obj) {
                case 5: {
                    baseHolder.playButton.setVisibility(View.VISIBLE);
                    break;
                }
                case 4: {
                    baseHolder.playButton.setVisibility(View.GONE);
                    mediaPicker.bindView(baseHolder.playButton, baseHolder.barView, toMediaFileInfo(item));
                    break;
                }
                case 1: {
                    bindProgress(baseHolder, item);
                    break;
                }
                case 6: {
                    baseHolder.newBadge.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Recounts selectable and running rows and raises pendingCount to at least running plus new
     * items: 2 running and 3 new give 5, while an earlier 7 stays 7. A null list resets both
     * counts and leaves pendingCount unchanged.
     */
    @Override
    public void setItems(List<OutputItem> itemList) {
        selectableCount = 0;
        activeCount = 0;
        if (itemList != null) {
            int unreadCount = 0;
            for (OutputItem item : itemList) {
                if (!item.isTask()) {
                    ++selectableCount;
                } else {
                    ++activeCount;
                }
                if (item.isNew()) {
                    ++unreadCount;
                }
            }
            pendingCount = Math.max(pendingCount, activeCount + unreadCount);
        }
        super.setItems(itemList);
        notifyDataSetChanged();
    }

    /**
     * The header's tag is the select-all box, so onClick's CheckBox branch toggles it when the
     * header is tapped.
     */
    @Override
    protected RecyclerView.ViewHolder createHeader(final ViewGroup parent, int viewType) {
        GroupHolder groupHolder = new GroupHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dh, parent, false));
        groupHolder.itemView.setTag(groupHolder.selectAllBox);
        groupHolder.itemView.setOnClickListener(this);
        return groupHolder;
    }

    /**
     * View type 0 is the extra row from getItemViewType, and every other type gets an item row;
     * the menu button listener is set once here, while the other listeners are set on each bind.
     */
    @Override
    protected RecyclerView.ViewHolder createItem(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new AdHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ed, parent, false));
        }
        ItemHolder holder = new ItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.di, parent, false));
        holder.moreButton.setOnClickListener(this);
        return holder;
    }

    /**
     * Takes effect at the next header bind.
     */
    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    /**
     * A single path is shared with a type taken from its own file, several paths go through
     * shareFiles with a type from getMimeType, and an empty selection does nothing.
     */
    public void shareSelected() {
        if (!isActivityAlive()) {
            return;
        }
        if (!selectedPaths.isEmpty()) {
            if (selectedPaths.size() == 1) {
                String path = selectedPaths.iterator().next();
                TimeFormatUtil.share(activity, path,
                        isVideoFile(path) ? "video/*" : "audio/*");
            } else {
                TimeFormatUtil.shareFiles(activity, selectedPaths, getMimeType());
            }
        }
    }

    /**
     * When preview moves away from a file, that file's row gets payload 5 to show its play button
     * again; the new file's row is not touched here.
     */
    @Override
    public void onFileSwitched(MediaFileInfo switchFrom, MediaFileInfo switchTo) {
        if (switchFrom != null) {
            int index = indexOfPath(switchFrom.getPath());
            if (index != -1) {
                notifyItemChanged(index, (byte) 5);
            }
        }
    }

    @Override
    public void onPlaybackFailed(MediaFileInfo file) {

    }

    // Stable ids: the header row at position 2 takes the last id, later rows shift back by one.
    @Override
    public long getItemId(int position) {
        // Example with headerView set and 6 rows: positions 0 and 1 keep ids 0 and 1, position 2
        // gets id 5, and position 3 gets id 2, so every id stays unique.
        if (headerView == null) {
            return position;
        }

        if (position < 2) {
            return position;
        }

        if (position == 2) {
            return getItemCount() - 1;
        }

        return position - 1;
    }

    /**
     * Position 2 becomes type 0, the extra row, only when headerView is set and there are at least
     * two rows; otherwise the superclass decides.
     */
    @Override
    public int getItemViewType(int position) {
        if (headerView != null) {
            if (getItemCount() >= 2 && position == 2) {
                return 0;
            }
            return super.getItemViewType(position);
        }

        return super.getItemViewType(position);
    }

    /**
     * The select-all box replaces the selection with every non-task row and recomputes
     * selectedSize from scratch, or clears both when unchecked; the full refresh is posted so it
     * runs after this callback returns. A row's checkbox adds or removes its path, changes
     * selectedSize only when the set changes, and then rebinds the header.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isActivityAlive()) {
            return;
        }
        if (buttonView.getId() == R.id.ek) {
            if (isChecked) {
                selectedSize = 0;
                if (hasItems()) {
                    List<OutputItem> data = getItems();
                    for (OutputItem item : data) {
                        if (!item.isTask()) {
                            selectedPaths.add(item.getPath());
                            selectedSize += item.getSize();
                        }
                    }
                }
            } else {
                selectedPaths.clear();
                selectedSize = 0;
            }
            // The action bar title shows the selected count, e.g. 3.
            if (activity.actionBar != null) {
                activity.actionBar.setTitle(activity.getString(R.string.j1, String.valueOf(selectedPaths.size())));
            }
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
                if (selectedPaths.add(path)) {
                    selectedSize += item.getSize();
                }
            } else {
                if (selectedPaths.remove(path)) {
                    selectedSize -= item.getSize();
                }
            }
            if (activity.actionBar != null) {
                activity.actionBar.setTitle(activity.getString(R.string.j1, String.valueOf(selectedPaths.size())));
            }
            refreshHeader();
        }
    }

    /**
     * Dispatches by view: the cancel button, the set-path button, then views tagged with an item
     * (rows and the menu button) or with a CheckBox (rows in selection mode and the header).
     */
    @Override
    public void onClick(View v) {
        if (!isActivityAlive()) {
            return;
        }
        if (v.getId() == R.id.vo) {
            confirmCancel((OutputItem) v.getTag());
        } else if (v.getId() == R.id.vv) {
            Analytics.logEvent("OutputPage", "SetPath");
            activity.requestStoragePermission();
        } else {
            if (v.getTag() instanceof OutputItem) {
                OutputItem item = (OutputItem) v.getTag();
                // Any tap on an item clears its new flag first, using the position stored at bind
                // time.
                clearNewFlag(item, (Integer) v.getTag(R.id.z6));

                if (v.getId() == R.id.dq) {
                    showItemMenu(v, item, true);
                } else if (!isVideoFile(item.getPath())) {
                    String format = FileUtils.getExtension(item.getName());
                    // Audio in these formats opens the menu instead of starting preview.
                    if (!TextUtils.isEmpty(format) && MediaUtils.getAc3WmaOpusAviFormats().contains(format.toLowerCase())) {
                        showItemMenu(v, item, false);
                    } else {
                        ImageView playButton = (ImageView) v.getTag(R.id.z2);
                        setCurrentItem(item, (Integer) v.getTag(R.id.z6));
                        // The previewer reads the file from the play button's tag, so the tag must
                        // be set before its onClick is called.
                        playButton.setTag(toMediaFileInfo(item));
                        mediaPicker.onClick(playButton);
                    }
                } else {
                    OpenWithAds.showOpenWithDialog(v.getContext(), item.getPath(), "video/*", "OutputPage", "video.player.videoplayer");
                }
            } else if (v.getTag() instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) v.getTag();
                checkBox.setChecked(!checkBox.isChecked());
            }
        }
    }

    /**
     * Outside selection mode this starts selection, preselects the row's item when its tag is one,
     * and consumes the press; in selection mode it returns false.
     */
    @Override
    public boolean onLongClick(View v) {
        if (!isActivityAlive()) {
            return false;
        }
        if (!selectionMode) {
            startSelection(v.getTag() instanceof OutputItem ? (OutputItem) v.getTag() : null);
            return true;
        }
        return false;
    }

    /**
     * Acts only on new items: it clears the flag, records it through the activity for the current
     * mode, and sends payload 6 to hide the badge.
     */
    public void clearNewFlag(OutputItem item, int position) {
        if (item == null || activity == null) {
            return;
        }
        if (item.isNew()) {
            item.setNew(false);
            activity.markAsRead(item.getPath(), mode);
            notifyItemChanged(position, (byte) 6);
        }
    }


    /**
     * Does nothing when the selection is empty; deletion runs only after the positive button is
     * pressed.
     */
    public void confirmDeleteSelected() {
        if (!isActivityAlive()) {
            return;
        }
        if (selectedPaths.isEmpty()) {
            return;
        }

        new AlertDialog.Builder(activity)
                .setTitle(R.string.d1)
                .setMessage(R.string.d0)
                .setPositiveButton(R.string.cx, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.logEvent("OutputPage", "Delete/Yes");
                        dialog.dismiss();
                        deleteSelected();
                    }
                })
                .setNegativeButton(R.string.b7, null)
                .show();
    }


    /**
     * Resets the selection to at most the given item. The state changes even without an activity,
     * but the activity is told and the rows are redrawn only when one is attached.
     */
    public void startSelection(OutputItem item) {
        selectionMode = true;
        selectedPaths.clear();
        selectedSize = 0;
        if (item != null) {
            if (selectedPaths.add(item.getPath())) {
                selectedSize += item.getSize();
            }
        }
        if (this.activity == null) {
            return;
        }
        activity.onSelectionStarted(selectedPaths.size());
        notifyDataSetChanged();
    }

    /**
     * Clears the selection and its size; the activity is told and the rows are redrawn only when
     * one is attached.
     */
    public void endSelection() {
        selectionMode = false;
        selectedPaths.clear();
        selectedSize = 0;
        if (this.activity == null) {
            return;
        }
        activity.onSelectionEnded();
        notifyDataSetChanged();
    }

    /**
     * Number of non-task rows counted by the last setItems.
     */
    public int getTotalCount() {
        return selectableCount;
    }

    /**
     * Looks up a row's views once, for bindItem and bindProgress to fill.
     */
    private class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView thumbView;
        final ImageView coverView;
        final TextView nameText;
        final TextView infoText;
        final CheckBox checkBox;
        final View moreButton;
        final View progressLayout;
        final ProgressBar progressBar;
        final TextView progressText;
        final View itemLayout;
        final View cancelButton;
        final View previewLayout;
        final ImageView playButton;
        final BarView barView;
        final View newBadge;

        ItemHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.a51);
            coverView = itemView.findViewById(R.id.ck);
            nameText = itemView.findViewById(R.id.rm);
            infoText = itemView.findViewById(R.id.xd);
            checkBox = itemView.findViewById(R.id.checkbox);
            moreButton = itemView.findViewById(R.id.dq);
            progressLayout = itemView.findViewById(R.id.vr);
            progressBar = itemView.findViewById(R.id.vw);
            progressText = itemView.findViewById(R.id.vy);
            itemLayout = itemView.findViewById(R.id.kk);
            cancelButton = itemView.findViewById(R.id.vo);
            previewLayout = itemView.findViewById(R.id.va);
            playButton = itemView.findViewById(R.id.su);
            barView = itemView.findViewById(R.id.st);
            newBadge = itemView.findViewById(R.id.ff);
        }
    }

    /**
     * Views of the header row, filled by bindHeader.
     */
    private class GroupHolder extends RecyclerView.ViewHolder {
        final CheckBox selectAllBox;
        final TextView sizeText;
        final TextView titleText;
        final View setPathButton;
        final ImageView loadingView;
        final SmoothCheckBox doneCheckBox;
        final TextView statusText;
        final View statusLayout;

        GroupHolder(View itemView) {
            super(itemView);
            selectAllBox = itemView.findViewById(R.id.ek);
            titleText = itemView.findViewById(R.id.a3c);
            sizeText = itemView.findViewById(R.id.a0q);
            setPathButton = itemView.findViewById(R.id.vv);
            statusLayout = itemView.findViewById(R.id.o6);
            loadingView = itemView.findViewById(R.id.l0);
            doneCheckBox = itemView.findViewById(R.id.fe);
            statusText = itemView.findViewById(R.id.a1n);
        }
    }

    /**
     * Hosts headerView inside its container for the extra row.
     */
    private class AdHolder extends RecyclerView.ViewHolder {
        private final ViewGroup container;

        private AdHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.bb);
        }

        private void bindAd(View view) {
            if (container == null) {
                return;
            }
            // The view is moved in only when the container is empty, and it is first removed from
            // any previous parent, since an Android view can have only one parent.
            if (container.getChildCount() == 0) {
                ViewUtils.removeFromParent(view);
                if (view != null) {
                    container.addView(view);
                }
            }
        }
    }
}
