/*
 * Shows two FaqFragment pages in a ViewPager whose tabs come from a TabLayout linked to it.
 * setupViews builds everything once from onCreate: the toolbar back button finishes the activity,
 * a tab listener swaps the title text style between selected and unselected, and a posted task
 * adds dividers between tabs. The static start method puts the page index into an extra, and
 * setupViews reads it back under the same key to choose the first page shown.
 */
package com.torsavia.videotomp3.faq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torsavia.videotomp3.application.AppActivity;

import mp3videoconverter.videotomp3.videotomp3converter.R;

import unnamed.FaqFragment;

public class FAQActivity extends AppActivity implements ViewPager.OnPageChangeListener {

    /**
     * Holds the activity itself so the anonymous tab listener can pass it as the Context for
     * setTextAppearance.
     */
    private Context activityContext;

    /**
     * Both fragments are created once in setupViews and kept here, so the adapter's getItem
     * returns the same two instances every time the pager asks.
     */
    private FaqFragment firstFragment;
    private FaqFragment secondFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        setContentView(R.layout.a8);

        setupViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Casts each direct child of the TabLayout to a LinearLayout, skips any that are null, and
     * sets a middle divider drawable with 12 pixels of padding on it.
     */
    private void styleTabDividers(TabLayout tabLayout) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            LinearLayout tabLayoutForIndex = (LinearLayout) tabLayout.getChildAt(i);
            if (tabLayoutForIndex != null) {
                tabLayoutForIndex.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                tabLayoutForIndex.setDividerDrawable(
                        ContextCompat.getDrawable(this, R.drawable.ft));
                tabLayoutForIndex.setDividerPadding(12);
            }
        }
    }

    private void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.a0u);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final ViewPager viewPager = (ViewPager) findViewById(R.id.a5n);
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.yt);
        // This is linked before the adapter is set, so the TabLayout builds its tabs from the
        // adapter's page titles when the adapter is attached.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Inflates R.layout.gr on first use so the TextView lookup below has a custom view
                // to search. onTabSelected and onTabUnselected differ only in the text style they apply.
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.gr);
                }
                ((TextView) tab.getCustomView().findViewById(android.R.id.text1)).setTextAppearance(activityContext, R.style.hx);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.gr);
                }
                ((TextView) tab.getCustomView().findViewById(android.R.id.text1)).setTextAppearance(activityContext, R.style.hy);
            }
        });

        // Posted so the divider styling runs after onCreate returns, when the adapter has been set
        // and the tabs have been added.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                styleTabDividers(tabLayout);
            }
        });

        firstFragment = FaqFragment.newInstance(1);
        secondFragment = FaqFragment.newInstance(2);
        viewPager.addOnPageChangeListener(FAQActivity.this);
        // With only two pages, this keeps both fragments attached while the user swipes between
        // them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return firstFragment;
                    case 1:
                        return secondFragment;
                }
                return null;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case 0:
                        return getString(R.string.hl);
                    case 1:
                        return getString(R.string.e0);
                }
                return "";
            }

            // Two pages, matching the two cases in getItem and getPageTitle. Any other position yields null or an
            // empty title.
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public int getItemPosition(Object object) {
                // This value is PagerAdapter.POSITION_NONE, so on notifyDataSetChanged the pager
                // treats each page as removed and rebuilds it.
                return -2;
            }
        });

        Intent intent = getIntent();
        // When the extra is missing the first page is shown. ViewPager clamps an index outside
        // 0..1 to the nearest valid page.
        int idx = intent.getIntExtra("2h4Yu9L0", 0);
        viewPager.setCurrentItem(idx);
    }

    /**
     * Writes the page index under the same extra key that setupViews reads.
     */
    public static void start(Context context, int idx) {
        Intent intent = new Intent(context, FAQActivity.class);
        intent.putExtra("2h4Yu9L0", idx);
        context.startActivity(intent);
    }

    /**
     * The activity is registered as the pager's page-change listener, but all three callbacks do
     * nothing.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
