/*
 * Bottom-anchored dialog that shows share targets in a four-column grid, sized to fit its rows up
 * to a cap. It copies the targets into its own list, which it shares with ShareAdapter, and
 * updateItems later replaces that list's contents. The context must be a SceneShareActivity:
 * dismissing the dialog calls closeSelf, and dragging the grid calls expandTargetList.
 */
package com.torsavia.videotomp3.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.R;
import com.torsavia.videotomp3.bean.SortableItem;
import com.torsavia.videotomp3.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends Dialog {
    private List<SortableItem> items = new ArrayList<>();
    private ShareAdapter adapter;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;

    private int screenWidth;
    private int maxHeight;
    private int headerHeight;
    private int rowHeight;

    private Context context;

    public ShareDialog(Context context, List<SortableItem> targets, boolean shrink) {
        super(context, R.style.Theme_BottomSharedDialog);
        setContentView(R.layout.dialog_share_to);
        screenWidth = DisplayUtils.getScreenWidth(context);
        // At 1080 px width and density 3, the cap is 1080*4/5 − 60 = 804 px.
        maxHeight = screenWidth * 4 / 5 - DisplayUtils.dp2px(context, 20.0f);
        // A 57 dp header plus 102 dp for each grid row of four cells.
        headerHeight = DisplayUtils.dp2px(context, 57.0f);
        rowHeight = DisplayUtils.dp2px(context, 102.0f);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The height is taken from the targets passed in, before they are copied into items.
        lp.height = calcHeight(maxHeight, targets);
        lp.y = 0;
        window.setAttributes(lp);

        this.context = context;
        items.addAll(targets);
        recyclerView = findViewById(R.id.share_rv);
        layoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ShareAdapter(context, items);
        recyclerView.setAdapter(adapter);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (ShareDialog.this.context == null) {
                    return;
                }
                ((SceneShareActivity) ShareDialog.this.context).closeSelf();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (ShareDialog.this.context == null) {
                    return;
                }
                switch (newState) {
                    // Only the start of a drag asks the activity to expand; the activity's
                    // expanded flag turns later drags into no-ops.
                    case RecyclerView.SCROLL_STATE_DRAGGING: {
                        SceneShareActivity activity = (SceneShareActivity) ShareDialog.this.context;
                        activity.expandTargetList();
                        break;
                    }
                }

            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * The row count is ceil(count/4), written as (count−1)/4+1. At density 3 (header 171 px, row
     * 306 px), 8 items give 171+612 = 783 px. 12 items give 171+918 = 1089 px, which is capped to
     * 804 px. An empty list gives just the header.
     */
    private int calcHeight(int maxHeight, List<SortableItem> targets) {
        int count = targets.size();
        int realHeight = headerHeight;
        if (count > 0) {
            realHeight += (((count - 1) / 4) + 1) * rowHeight;
        }
        return Math.min(maxHeight, realHeight);
    }

    private boolean isPortrait() {
        if (context == null) {
            return false;
        }
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public void updateItems(List<SortableItem> targets) {
        if (targets == null || targets.isEmpty()) {
            return;
        }

        // The window height is recomputed only in portrait; in landscape it keeps the height from
        // construction.
        if (isPortrait()) {
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.height = calcHeight(maxHeight, targets);
            window.setAttributes(lp);
        }

        // The list is swapped after 100 ms, and not at all if the activity is finishing by then.
        // The list is cleared and refilled in place because the adapter holds the same list
        // object.
        recyclerView.postDelayed(() -> {
            if (context == null || ((Activity)context).isFinishing()) {
                return;
            }
            items.clear();
            items.addAll(targets);
            adapter.notifyDataSetChanged();
        }, 100);
    }
}
