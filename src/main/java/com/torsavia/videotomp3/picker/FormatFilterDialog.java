/*
 * Shows a dialog with a three-column grid of radio options for filtering by container format; the
 * video or audio set is fixed at construction, with "All" first and "Others" last shown as
 * localized strings. Tapping a grid cell only moves selectedIndex and redraws the grid. The f5
 * button dismisses and reports the choice, with index 0 reported as onClear. The e3 button, whose
 * text depends on whether a filter is chosen, reports onClear only when a filter was active and
 * then dismisses. The dialog is built on the first show and reused afterwards.
 */
package com.torsavia.videotomp3.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.application.App;

import mp3videoconverter.videotomp3.videotomp3converter.R;

public class FormatFilterDialog {

    /**
     * The plain lists match the filter lists without their ends, so a filter index is one more
     * than the format index; "MP4" is 0 here and 1 in videoFiltersWithAll.
     */
    public static final String[] videoFormats = {"MP4", "MOV", "MKV", "AVI", "M4V", "FLV", "3GP"};
    public static final String[] audioFormats = {"MP3", "WAV", "M4A", "FLAC", "WMA", "OGG", "AC3"};
    public static final String[] videoFiltersWithAll = {"All","MP4", "MOV", "MKV", "AVI", "M4V", "FLV", "3GP","Others"};
    public static final String[] audioFiltersWithAll = {"All","MP3", "WAV", "M4A", "FLAC", "WMA", "OGG", "AC3","Others"};

    /**
     * 获取筛选文案
     */
    public static String getFilterLabel(boolean videoMode, int index) {
        // Index 0 and the last index map to localized strings, and every other index gives the raw
        // format name; in video mode, index 3 gives "MKV" and index 8 gives the "Others" string.
        if (index == 0) return App.getAppContext().getString(R.string.a_);
        if (videoMode && index == videoFiltersWithAll.length - 1
                || !videoMode && index == audioFiltersWithAll.length - 1)
            return App.getAppContext().getString(R.string.k7);
        return videoMode ? videoFiltersWithAll[index] : audioFiltersWithAll[index];
    }

    /**
     * Both filter lists have nine entries, so this returns 8 in either mode.
     */
    public static int getLastIndex(boolean videoMode) {
        int last;
        if (videoMode) {
            last = videoFiltersWithAll.length;
        } else {
            last = audioFiltersWithAll.length;
        }
        return last - 1;
    }

    public interface FilterListener {
        void onSelect(int index);
        void onClear();
    }

    private final Context context;
    private final boolean videoMode;
    private final FilterListener listener;

    private TextView titleView;
    /**
     * Zero means "All", which the buttons treat as no filter.
     */
    private int selectedIndex = 0;
    private AlertDialog dialog;
    private OptionAdapter adapter;

    public FormatFilterDialog(Context context, boolean videoMode, FilterListener listener) {
        this.context = context;
        this.videoMode = videoMode;
        this.listener = listener;
    }

    /**
     * Before the first show this only stores the index, which show then applies; afterwards it
     * also updates the button text and the checked cell. The index is not range-checked.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        if (titleView != null) {
            titleView.setText(selectedIndex > 0 ? R.string.lv : R.string.b7);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the first call inflates and wires the views; later calls reshow the same dialog with
     * its selection kept.
     */
    public void show() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(context)
                    .setView(R.layout.bv)
                    .show();

            titleView = dialog.findViewById(R.id.e3);
            titleView.setOnClickListener(clickListener);
            dialog.findViewById(R.id.f5).setOnClickListener(clickListener);
            titleView.setText(selectedIndex > 0 ? R.string.lv : R.string.b7);

            RecyclerView recyclerView = dialog.findViewById(R.id.u_);
            recyclerView.setAdapter(adapter = new OptionAdapter());
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        }
        dialog.show();
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.f5) {
                dialog.dismiss();
                if (listener != null) {
                    // Choosing "All" and confirming is reported as a clear rather than as a
                    // selection of index 0.
                    if (selectedIndex == 0) {
                        listener.onClear();
                    } else {
                        listener.onSelect(selectedIndex);
                    }
                }
            } else if (id == R.id.e3) {
                if (selectedIndex > 0 && listener != null) {
                    listener.onClear();
                }
                dialog.dismiss();
            }
        }
    };

    /**
     * Adapter positions are filter indexes, so selectedIndex can be compared directly with the
     * bound position.
     */
    private class OptionAdapter extends RecyclerView.Adapter<OptionHolder> implements View.OnClickListener {

        private String[] getOptions() {
            return videoMode ? videoFiltersWithAll : audioFiltersWithAll;
        }

        @Override
        public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.d1, parent, false);
            return new OptionHolder(view);
        }

        @Override
        public void onBindViewHolder(OptionHolder holder, int position) {
            String option = getOptions()[position];
            // The English sentinels are matched by value so the first and last cells show the same
            // localized strings as getFilterLabel.
            if ("All".equals(option)) {
                option = context.getString(R.string.a_);
            } else if ("Others".equals(option)) {
                option = context.getString(R.string.k7);
            }
            holder.radioButton.setText(option);
            if (position == selectedIndex) {
                holder.radioButton.setChecked(true);
                holder.radioButton.setTextColor(context.getResources().getColor(R.color.c2));
            } else {
                holder.radioButton.setChecked(false);
                holder.radioButton.setTextColor(context.getResources().getColor(R.color.bv));
            }
            // The position tag lets the one shared click handler know which cell was tapped.
            holder.radioButton.setTag(position);
            holder.radioButton.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return getOptions().length;
        }

        @Override
        public void onClick(View v) {
            // Re-tapping the checked cell does nothing; otherwise the whole grid is redrawn so the
            // previous cell unchecks. The listener hears nothing until a button is pressed.
            int index = (int) v.getTag();
            if (index != selectedIndex) {
                selectedIndex = index;
                notifyDataSetChanged();
            }
        }
    }

    private static class OptionHolder extends RecyclerView.ViewHolder {
        private final RadioButton radioButton;

        public OptionHolder(View itemView) {
            super(itemView);
            radioButton = itemView.findViewById(R.id.radio);
        }
    }
}
