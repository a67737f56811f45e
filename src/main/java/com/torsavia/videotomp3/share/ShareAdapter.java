/*
 * Binds share targets into ShareDialog's grid and passes taps to SceneShareActivity.
 * onBindViewHolder stores each position as a tag on both the row and its icon. The single click
 * listener reads that tag back to find the item and reports whether it is the "more" entry. The
 * context must be a SceneShareActivity, since the constructor casts it.
 */
package com.torsavia.videotomp3.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.R;
import com.torsavia.videotomp3.bean.SortableItem;

import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> 
        implements View.OnClickListener {
    
    private SceneShareActivity activity;
    private LayoutInflater inflater;
    /**
     * The same list object that ShareDialog owns; the dialog clears and refills it and then calls
     * notifyDataSetChanged.
     */
    private List<SortableItem> items;
    
    public ShareAdapter(Context context, List<SortableItem> items) {
        this.activity = (SceneShareActivity) context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_share, parent, false);
        return new ItemHolder(view);
    }
    
    @Override
    public void onClick(View v) {
        // The tag was set in onBindViewHolder, so a view that has not been bound yet would have no
        // tag.
        int position = (Integer) v.getTag();
        SortableItem item = items.get(position);
        // The second argument is true when the grid holds 8 items or fewer, and the third marks
        // the "more" entry.
        activity.onTargetSelected(position, getItemCount() <= 8,
                item.isChecked());
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        ItemHolder holder = (ItemHolder) vh;
        
        SortableItem item = items.get(position);
        holder.titleView.setText(item.getSubtitle());
        // A null icon leaves whatever drawable the recycled view already shows.
        if (item.getIcon() != null) {
            holder.icon.setImageDrawable(item.getIcon());
        }
        // The last-used badge appears only on the first cell, and only if that target has a stored
        // use time above 0.
        if (position == 0 && item.getTimestamp() > 0) {
            holder.badgeView.setVisibility(View.VISIBLE);
        } else {
            holder.badgeView.setVisibility(View.GONE);
        }
        holder.icon.setTag(position);
        holder.icon.setOnClickListener(this);
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }
    
    private static class ItemHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView titleView, badgeView;

        public ItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_icon_view);
            titleView = itemView.findViewById(R.id.item_title_view);
            badgeView = itemView.findViewById(R.id.item_last_used_view);
        }
    }
}
