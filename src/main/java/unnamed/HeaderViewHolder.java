package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import mp3videoconverter.videotomp3.videotomp3converter.R;

/**
 * A list row (layout ed) that shows a view made elsewhere, such as an ad, in its container bb.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {

    private final ViewGroup container;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.bb);
    }

    /** A view has one parent, so it is moved here from any earlier container. */
    public void bind(View view) {
        if (container == null || container.getChildCount() > 0 || view == null) {
            return;
        }
        DensityUtil.removeFromParent(view);
        container.addView(view);
    }
}
