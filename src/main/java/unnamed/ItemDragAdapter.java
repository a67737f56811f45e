package unnamed;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Reorders a list, vertical or horizontal, by dragging its rows. Rows past the end of the list
 * (a footer) do not move. When a drag that changed the order ends, the listener gets the list.
 */
public class ItemDragAdapter<T> extends ItemTouchHelper.Callback {

    public interface ItemDragListener<T> {
        void onItemsChanged(ArrayList<T> items);
    }

    public interface ItemDragCallback {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    private final RecyclerView.Adapter adapter;
    private ArrayList<T> items;
    private ItemDragListener<T> listener;
    private boolean moved;

    public ItemDragAdapter(RecyclerView.Adapter adapter, ArrayList<T> items) {
        this.adapter = adapter;
        this.items = items;
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
    }

    public void setItemDragListener(ItemDragListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (items == null || viewHolder.getAdapterPosition() >= items.size()) {
            return 0;
        }
        // A horizontal list (the merge thumbnails) is dragged sideways.
        boolean horizontal = recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager().canScrollHorizontally();
        return makeMovementFlags(horizontal ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (to >= items.size()) {
            return false;
        }
        Collections.swap(items, from, to);
        adapter.notifyItemMoved(from, to);
        moved = true;
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (moved) {
            moved = false;
            // The rows keep their old position numbers until they are bound again.
            adapter.notifyDataSetChanged();
            if (listener != null) {
                listener.onItemsChanged(items);
            }
        }
    }
}
