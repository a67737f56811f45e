package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The spacer row at the end of a list; callers size it to leave room below the last item.
 */
public class FooterViewHolder extends RecyclerView.ViewHolder {

    public final View footerView;

    public FooterViewHolder(View itemView) {
        super(itemView);
        footerView = itemView;
    }
}
