/*
 * Shows a custom share chooser for text or files in place of the system one. The static shareText
 * and shareFiles methods put a ShareContent, and for files a path list, into the launching intent.
 * onCreate reads them back and builds an ACTION_SEND or ACTION_SEND_MULTIPLE intent. A worker
 * thread then queries the matching activities, sorts them and trims them to a first page, and
 * ShareDialog is shown on the main thread. Picking a target attaches the file Uris, starts that
 * component, stores the time of use in preferences keyed by class name, and finishes; closing the
 * dialog also finishes the activity.
 */
package com.torsavia.videotomp3.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.torsavia.videotomp3.R;
import com.torsavia.videotomp3.ShareProvider;
import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.application.AppContext;
import com.torsavia.videotomp3.bean.ShareContent;
import com.torsavia.videotomp3.bean.SortableItem;
import com.torsavia.videotomp3.utils.AppPrefs;
import com.torsavia.videotomp3.utils.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import unnamed.Analytics2;

public class SceneShareActivity extends AppActivity {
    /**
     * Built once in prepareShareIntent; launchTarget then adds the stream extras, flags and
     * component to this same object before starting it.
     */
    private Intent shareIntent;
    /**
     * Paths for a multi-file share from the "SharePathList" extra; null when the activity was
     * started through shareText.
     */
    private ArrayList<String> sharePaths;
    private String mimeType = "";
    /**
     * All resolved targets in sorted order; visibleTargets holds the first page that the dialog
     * shows at first.
     */
    private List<SortableItem> shareTargets = new ArrayList<>();
    private List<SortableItem> visibleTargets = new ArrayList<>();
    private ShareDialog targetDialog;
    /**
     * Set on the first expansion, so later drags on the grid do not expand the list again.
     */
    private boolean expanded;
    private ShareContent shareContent;

    /**
     * Appends to visibleTargets without clearing it, so it relies on loadShareTargets having
     * cleared it first. With 12 targets the page holds 7 targets plus "more", 8 items in all; with
     * 7 targets it holds all 7 and no "more" entry.
     */
    private void buildVisibleTargets() {
        if (shareTargets == null) {
            return;
        }
        // show the first 7 targets plus a "more" entry
        if (shareTargets.size() > 7) {
            for (int i = 0; i < 7; i++) {
                visibleTargets.add(shareTargets.get(i));
            }
            // The "more" entry is marked only by setChecked(true). The adapter passes isChecked as
            // is_more, so tapping it expands the list instead of launching its empty package and
            // class.
            SortableItem more = new SortableItem("", "");
            String txt = getString(R.string.more);
            Drawable icon = getDrawable(R.drawable.icon_share_more);
            more.setSubtitle(txt);
            more.setIcon(icon);
            more.setChecked(true);
            visibleTargets.add(more);
        } else {
            visibleTargets.addAll(shareTargets);
        }
    }

    /**
     * Runs on the worker thread started in prepareShareIntent, so the package query and icon
     * loading stay off the main thread.
     */
    private void loadShareTargets() {
        if (shareTargets == null) {
            return;
        }
        shareTargets.clear();
        visibleTargets.clear();
        PackageManager pm = getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(shareIntent, 0);
        final int count = list.size();
        for (int i = 0; i < count; i++) {
            ResolveInfo ri = list.get(i);
            String pak_name = ri.activityInfo.applicationInfo.packageName;
            // Leaves out every activity that belongs to this one hard-coded package.
            if ("mp3videoconverter.videotomp3.videotomp3converter".equals(pak_name)) {
                continue;
            }
            String cls_name = ri.activityInfo.name;
            String label = ri.loadLabel(pm).toString();
            Drawable icon = null;
            // If the icon fails to load it stays null; the adapter then skips setting an icon for
            // that item.
            try {
                icon = ri.loadIcon(pm);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            SortableItem target = new SortableItem(pak_name, cls_name);
            target.setSubtitle(label);
            target.setIcon(icon);
            // The stored time of last use, or 0 if this target was never picked; launchTarget
            // writes it after each share.
            target.setTimestamp(getLastUsed(cls_name));
            shareTargets.add(target);
        }
        // The order comes from SortableItem's own comparison.
        Collections.sort(shareTargets);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.array_layout_empty);
        // Must run before prepareShareIntent, which reads shareContent, mimeType and sharePaths.
        // If the ShareContent extra is missing, prepareShareIntent finds no path and no list and
        // calls finish again.
        readIntentExtras();
        prepareShareIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so its window does not outlive the activity.
        if (targetDialog != null) {
            targetDialog.dismiss();
        }
        targetDialog = null;
    }

    public void prepareShareIntent() {
        // A single file path takes precedence over the path list, and launchTarget uses the same
        // order when it attaches streams.
        String path = shareContent == null ? "" : shareContent.getFilePath();
        if (!TextUtils.isEmpty(path)) {
            shareIntent = new Intent(Intent.ACTION_SEND);
        } else if (sharePaths != null && !sharePaths.isEmpty()) {
            shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        } else {
            // nothing to share
            finish();
            return;
        }

        shareIntent.setType(mimeType);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent.getShareText());
        // After the list is built, the dialog is created on the main thread through runOnMain.
        new Thread() {
            @Override
            public void run() {
                super.run();
                loadShareTargets();
                buildVisibleTargets();
                AppContext.getInstance().runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have finished while the package query was running.
                        if (isFinishing()) {
                            return;
                        }
                        targetDialog = new ShareDialog(SceneShareActivity.this, visibleTargets, false);
                        targetDialog.show();
                    }
                });
            }
        }.start();
    }

    public void readIntentExtras() {
        // Stretches the host window to full size and anchors it at the top.
        Window window = getWindow();
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        Intent intent = getIntent();
        shareContent = intent.getParcelableExtra("ShareContent");
        if (shareContent == null) {
            finish();
            return;
        }
        mimeType = shareContent.getMimeType();
        sharePaths = intent.getStringArrayListExtra("SharePathList");
    }

    // Called when ShareDialog dismisses
    public void closeSelf() {
        finish();
    }

    /**
     * Called when the user starts dragging the grid. visibleTargets holds 8 or more items only
     * when it ends with the "more" entry (7 targets plus "more"), so a list that was never cut
     * short is not replaced.
     */
    public void expandTargetList() {
        if (isFinishing()) {
            return;
        }
        if (!expanded && targetDialog != null && targetDialog.isShowing()) {
            if (visibleTargets.size() >= 8) {
                expanded = true;
                // With is_more set to true the position is ignored, and the dialog receives the
                // full list.
                onTargetSelected(0, false, true);
            }
        }
    }

    /**
     * A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start one.
     */
    public static void shareText(Context context, String input, String mimeType) {
        Intent intent = new Intent(context, SceneShareActivity.class);
        ShareContent content = new ShareContent(input);
        String msg = context.getString(R.string.share_text) + "https://app.example/share";
        content.setShareText(msg);
        content.setMimeType(mimeType);
        intent.putExtra("ShareContent", content);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DisplayUtils.startActivitySafely(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    public static void shareFiles(Context context, String input, Collection<String> paths) {
        Intent intent = new Intent(context, SceneShareActivity.class);
        // The files go in the path list; input is their mime type.
        ShareContent content = new ShareContent(null);
        content.setMimeType(input);
        String msg = context.getString(R.string.share_text) + "https://app.example/share";
        content.setShareText(msg);
        // The paths are copied into an ArrayList because putStringArrayListExtra takes that type.
        intent.putStringArrayListExtra("SharePathList", new ArrayList<String>(paths));
        intent.putExtra("ShareContent", content);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DisplayUtils.startActivitySafely(context, intent);
        } else {
            context.startActivity(intent);
        }
    }

    private long getLastUsed(String cls_name) {
        SharedPreferences sp = AppPrefs.getPrefs(this);
        return sp.getLong(cls_name, 0);
    }

    /**
     * A normal tap reads its position from shareTargets, and is_more instead swaps the dialog to
     * the full shareTargets list.
     */
    public void onTargetSelected(int position, boolean less_than_8, boolean is_more) {
        if (is_more) {
            targetDialog.updateItems(shareTargets);
        } else {
            SortableItem target = shareTargets.get(position);
            launchTarget(target);
        }
    }

    private void launchTarget(SortableItem target) {
        String pak_name = target.getTitle();
        String cls_name = target.getPath();
        String label = target.getSubtitle();
        // loadShareTargets created each item as SortableItem(package, class), so the title holds
        // the package name and the path holds the class name.
        ComponentName name= new ComponentName(pak_name, cls_name);
        String path = shareContent.getFilePath();
        if (!TextUtils.isEmpty(path)) {
            Uri uri = ShareProvider.fileToUri(new File(path));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        } else if (sharePaths != null && !sharePaths.isEmpty()) {
            ArrayList<Uri> uris = new ArrayList<Uri>(sharePaths.size());
            for (String p: sharePaths) {
                uris.add(ShareProvider.fileToUri(new File(p)));
            }
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        // setFlags replaces any earlier flags, so the target starts in a separate task.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        shareIntent.setComponent(name);
        // If the start fails, the error is logged, and the use is still recorded and the activity
        // still finishes.
        try {
            startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Analytics2.logException(e);
        }
        Analytics2.logEvent("ShareTo", String.format("%s_%s", label, pak_name));
        // The key is the class name, which getLastUsed reads back to set this target's timestamp
        // the next time the list is loaded.
        AppPrefs.getPrefs(this).edit()
                .putLong(cls_name, System.currentTimeMillis())
                .apply();
        finish();
    }
}
