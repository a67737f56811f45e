/*
 * Builds the page in code rather than from a layout: a vertical list of TextViews inside a
 * ScrollView. Even entries of the page's string array are bold questions and odd entries are their
 * answers.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import mp3videoconverter.videotomp3.videotomp3converter.R;

/**
 * One FAQ page of FAQActivity: its questions, each followed by its answer. Page 1 is about the
 * video tools, page 2 about the audio tools.
 */
public class FaqFragment extends Fragment {

    public static FaqFragment newInstance(int page) {
        FaqFragment fragment = new FaqFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments give page 1, and any page other than 2 shows page 1's array.
        int page = getArguments() == null ? 1 : getArguments().getInt("page", 1);
        // The array holds question, answer, question, answer, ...
        String[] items = getResources().getStringArray(page == 2 ? R.array.faq_page_2 : R.array.faq_page_1);
        int padding = DensityUtil.dpToPx(inflater.getContext(), 16f);
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(padding, 0, padding, padding);
        for (int i = 0; i < items.length; i++) {
            TextView text = new TextView(inflater.getContext());
            text.setText(items[i]);
            // A question gets the full top gap and an answer a quarter of it: with 16 dp at 44 px,
            // 44 and 11.
            text.setPadding(0, i % 2 == 0 ? padding : padding / 4, 0, 0);
            if (i % 2 == 0) {
                text.setTypeface(Typeface.DEFAULT_BOLD);
            }
            list.addView(text);
        }
        ScrollView scrollView = new ScrollView(inflater.getContext());
        // A ScrollView takes one child, so the whole list goes in as a single view.
        scrollView.addView(list);
        return scrollView;
    }
}
