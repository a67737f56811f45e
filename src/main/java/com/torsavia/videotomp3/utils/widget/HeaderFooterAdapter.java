/*
 * Lays a RecyclerView list out as an optional header at position 0, then the data items, then an
 * optional footer at the last position. Creating, binding and recycling each row is routed to the
 * matching subclass hook. getItemViewType maps a position to one of three negative type constants.
 * onCreateViewHolder and onViewRecycled switch on that type, while both onBindViewHolder overloads
 * switch on the position itself. The header counts only while its object is non-null, and the
 * footer only while its object is non-null and footerEnabled is true, so getItemCount and every
 * position test shift as they are set or cleared.
 */
package com.torsavia.videotomp3.utils.widget;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public abstract class HeaderFooterAdapter<VH extends RecyclerView.ViewHolder, H, T, F> extends RecyclerView.Adapter<VH> {
    /**
     * The base getItemViewType gives every data row the same type, VIEW_TYPE_ITEM, so createItem
     * receives only that value unless a subclass overrides the type mapping.
     */
    public static final int VIEW_TYPE_FOOTER = -3;
    public static final int VIEW_TYPE_HEADER = -2;
    public static final int VIEW_TYPE_ITEM = -1;

    private H header;
    private F footer;

    /**
     * Starts as an empty list so the counts work before setItems is called; setItems replaces this
     * reference rather than filling it.
     */
    private List<T> items = Collections.emptyList();
    private boolean footerEnabled = true;


    @Override
    public final void onBindViewHolder(VH viewHolder, int position, List<Object> payloads) {
        if (isHeaderPosition(position)) {
            bindHeader(viewHolder, position, payloads);
        } else if (isFooterPosition(position)) {
            bindFooter(viewHolder, position, payloads);
        } else {
            bindItem(viewHolder, position, payloads);
        }
    }


    @Override
    public final VH onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Only the two constants are tested, so any other type value, including VIEW_TYPE_ITEM,
        // goes to createItem.
        return isHeaderType(viewType) ? createHeader(viewGroup, viewType) :
                isFooterType(viewType) ? createFooter(viewGroup, viewType) :
                        createItem(viewGroup, viewType);

    }

    protected void bindHeader(VH holder, int position, List<Object> payloads) {
        bindHeader(holder, position);
    }

    protected void bindItem(VH holder, int position, List<Object> payloads) {
        bindItem(holder, position);
    }

    @Override
    public final void onViewRecycled(VH viewHolder) {
        final int viewType = viewHolder.getItemViewType();

        if (isHeaderType(viewType)) {
            recycleHeader(viewHolder);
        } else if (isFooterType(viewType)) {
            recycleFooter(viewHolder);
        } else {
            recycleItem(viewHolder);
        }
    }


    protected abstract VH createHeader(final ViewGroup viewGroup, final int viewType);

    protected abstract void bindHeader(final VH holder, final int position);

    /**
     * Default creates no footer view, so footer rows get a holder only when a subclass overrides
     * this.
     */
    protected VH createFooter(final ViewGroup viewGroup, final int viewType) {
        return null;
    }

    protected void bindFooter(final VH holder, final int position) {
    }

    protected abstract VH createItem(final ViewGroup viewGroup, final int viewType);

    protected abstract void bindItem(final VH holder, final int position);

    protected void recycleHeader(final VH holder) {
    }

    protected void recycleFooter(final VH holder) {
    }

    protected void recycleItem(final VH holder) {
    }

    public boolean isFooterPosition(final int position) {
        // The footer is the last adapter slot. For example, a header, 3 items and a footer give a
        // count of 5, so position 4 is the footer.
        final int viewType = getItemCount();
        return hasFooter() && position == (viewType - 1);
    }

    protected boolean hasFooter() {
        // Needs both a non-null footer object and footerEnabled; if either is off, the footer row
        // drops out of the count and the position checks.
        return getFooter() != null && footerEnabled;
    }

    public boolean isHeaderPosition(final int position) {
        return hasHeader() && position == 0;
    }

    protected boolean hasHeader() {
        return getHeader() != null;
    }

    public boolean hasItems() {
        return items.size() > 0;
    }

    public int getDataCount() {
        return items.size();
    }


    @Override
    public int getItemCount() {
        // Items plus one for each present header and footer; with no items but a header and
        // footer, the count is 2.
        int count = getDataCount();

        if (hasHeader()) {
            count++;
        }

        if (hasFooter()) {
            count++;
        }

        return count;
    }

    @Override
    public final void onBindViewHolder(VH viewHolder, int position) {
        if (isHeaderPosition(position)) {
            bindHeader(viewHolder, position);
        } else if (isFooterPosition(position)) {
            bindFooter(viewHolder, position);
        } else {
            bindItem(viewHolder, position);
        }
    }

    public T getItem(final int pos) {
        // Converts an adapter position to an index in items. With a header, position 1 maps to
        // items.get(0); without one, the position is used unchanged. The shift is also skipped
        // when items is empty.
        int position = pos;
        if (hasHeader() && hasItems()) {
            position--;
        }

        return items.get(position);
    }

    public List<T> getItems() {
        return items;
    }

    public H getHeader() {
        return header;
    }

    public void setHeader(H header) {
        // Only stores the header; no change notification is sent here.
        this.header = header;

    }

    public void setItems(final List<T> items) {
        // Rejects null with IllegalArgumentException. The list is stored as given and no change
        // notification is sent.
        validateItems(items);
        this.items = items;
    }

    public F getFooter() {
        return footer;
    }

    public void setFooter(F footer) {
        this.footer = footer;
    }

    public void refreshHeader() {
        // The header always occupies position 0, so only that slot is redrawn; nothing happens
        // when there is no header.
        if (hasHeader()) {
            notifyItemChanged(0);
        }
    }

    protected void bindFooter(final VH viewHolder, final int position, final List<Object> payloads) {
        bindFooter(viewHolder, position);
    }

    @Override
    public int getItemViewType(final int position) {
        // Uses the same header-then-footer test order as onBindViewHolder, so a position's type
        // and its binder agree.
        return isHeaderPosition(position) ? VIEW_TYPE_HEADER : isFooterPosition(position) ? VIEW_TYPE_FOOTER : VIEW_TYPE_ITEM;
    }

    protected boolean isHeaderType(int viewType) {
        return viewType == VIEW_TYPE_HEADER;
    }

    protected boolean isFooterType(int viewType) {
        return viewType == VIEW_TYPE_FOOTER;
    }

    private void validateItems(final List<T> item) {
        if (item == null) {
            throw new IllegalArgumentException("You can't use a null List<Item> instance.");
        }
    }
}
