/*
 * Adds right spacing to every item not in the last column, and top spacing to every item below the
 * first row. It assumes items fill a spanCount-wide grid row by row in adapter order.
 */
package com.torsavia.videotomp3.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int rightSpacing;
    private int topSpacing;

    public GridSpacingItemDecoration(int spanCount, int rightSpacing, int topSpacing) {
        this.spanCount = spanCount;
        this.rightSpacing = rightSpacing;
        this.topSpacing = topSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // no right spacing for the last item of each row
        if (position != (position / spanCount + 1) * spanCount - 1) {
            outRect.right = rightSpacing;
        }
        // Only positions from spanCount onward are below the first row; for example, with
        // spanCount 3, positions 0 to 2 get no top spacing.
        if (position >= spanCount) {
            outRect.top = topSpacing;
        }
    }
}
