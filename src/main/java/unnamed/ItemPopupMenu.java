/*
 * Shows a ListPopupWindow whose rows are the titles of the given items in list order, so a clicked
 * position indexes straight back into the same list. The two static builders make the item lists:
 * the merge variant that may omit trimming, and the default edit/remove pair.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import java.util.ArrayList;
import java.util.List;

import mp3videoconverter.videotomp3.videotomp3converter.R;

/**
 * The "more" menu of a row in a file list: action 1001 edits (trims in merge mode), 1002 removes.
 */
public class ItemPopupMenu {

    public interface OnItemClickListener {
        void onItemClick(PopupItem item);
    }

    private final ListPopupWindow popup;
    private final List<PopupItem> items;

    public ItemPopupMenu(Context context, View anchor, int offsetPx, List<PopupItem> items) {
        this.items = items;
        List<String> labels = new ArrayList<>();
        for (PopupItem item : items) {
            // Titles are resolved once here; the labels and items lists stay index-aligned.
            labels.add(context.getString(item.getTitleRes()));
        }
        popup = new ListPopupWindow(context);
        popup.setAnchorView(anchor);
        popup.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, labels));
        // 160 dp is converted to pixels for the screen density.
        popup.setWidth(DensityUtil.dpToPx(context, 160f));
        // A negative offset moves the popup up by offsetPx, so it overlaps the anchor.
        popup.setVerticalOffset(-offsetPx);
        // Modal, so while open it receives all touch and key input.
        popup.setModal(true);
    }

    public void show(final OnItemClickListener listener) {
        // The click listener is attached at show time; the popup is dismissed before the caller
        // gets the item at the clicked position.
        popup.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            listener.onItemClick(items.get(position));
        });
        popup.show();
    }

    /** Merge mode: trimming is offered only for formats the cutter takes. */
    public static List<PopupItem> buildItems(boolean canTrim) {
        List<PopupItem> items = new ArrayList<>();
        // Without canTrim the list holds only the remove action.
        if (canTrim) {
            items.add(new PopupItem(1001, R.string.picker_menu_trim));
        }
        items.add(new PopupItem(1002, R.string.picker_menu_remove));
        return items;
    }

    public static List<PopupItem> buildDefaultItems() {
        List<PopupItem> items = new ArrayList<>();
        items.add(new PopupItem(1001, R.string.picker_menu_edit));
        items.add(new PopupItem(1002, R.string.picker_menu_remove));
        return items;
    }
}
