/*
 * Shows conversion outputs on ten pager tabs: tab 0 is a mixed page (type 5) and tabs 1 to 9 are
 * typed pages, each an OutputFragment whose adapter holds OutputItem rows. onCreate builds the
 * fragments, then the views that return them, then refreshAll, which seeds each typed page with
 * its task rows from OutputUtils.taskItems and asks OutputUtils.loadItems for the rest. Each load
 * result comes back through a PagesLoader and is written into the page for its type, and the mixed
 * page is rebuilt from the typed pages. ConvertManager callbacks keep a task's typed page and the
 * mixed page in step as tasks are queued, progress and finish. The excludedPaths set is passed to
 * every load, and fragmentForType, currentFragment and the pager adapter must agree on how types
 * and tab positions map to fragments.
 */
package com.torsavia.videotomp3;

import android.animation.ObjectAnimator;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.application.App;
import com.torsavia.videotomp3.bean.BaseMediaBean;
import com.torsavia.videotomp3.service.ConvertManager;
import com.torsavia.videotomp3.utils.widget.MyViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;

import mp3videoconverter.videotomp3.videotomp3converter.R;

import unnamed.Analytics;
import unnamed.AppUtils;
import unnamed.DensityUtil;
import unnamed.InterstitialAds;
import unnamed.Logger;
import unnamed.OutputFragment;
import unnamed.OutputItem;
import unnamed.OutputPageAdapter;
import unnamed.OutputUtils;
import unnamed.PrefUtils;
import unnamed.SavePathChangedEvent;
import unnamed.ScrollUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Listens to ConvertManager for task events and to the pager for page changes, so the options menu
 * can follow whichever page is visible.
 */
public class OutputActivity extends BaseBannerAdActivity implements ConvertManager.Listener, ViewPager.OnPageChangeListener {

    /**
     * Takes one result from OutputUtils.loadItems and applies it to the matching page. The
     * activity is held weakly, so a load that finishes after the activity closes does nothing.
     * Each load uses a fresh instance because type and items are stored per call.
     */
    private static class PagesLoader implements OutputUtils.LoadCallback, Runnable {

        private WeakReference<OutputActivity> activityRef;
        private byte type;
        private List<OutputItem> items;

        private PagesLoader(OutputActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onLoaded(List<OutputItem> list, byte type) {
            if (activityRef.get() == null) {
                return;
            }
            this.type = type;
            this.items = list;
            // The page update happens later in run, not inside this callback; only type and items
            // are carried across.
            App.getInstance().post(this);
        }

        @Override
        public void run() {
            OutputActivity activity = activityRef.get();
            // isFinishing is checked again because the activity can start finishing between
            // onLoaded and run.
            if (activity != null && !activity.isFinishing()) {
                OutputFragment fragment = activity.fragmentForType(type);
                List<OutputItem> result;
                // For the mixed page the loaded items are appended after a rebuild from every
                // typed page via collectAllItems; for a typed page they follow fresh task rows
                // from OutputUtils.taskItems, which gets the loaded count as its first argument.
                if (type == 5) {
                    result = activity.collectAllItems();
                } else {
                    // A null list counts as zero items and is skipped when appending below.
                    int count = items == null ? 0 : items.size();
                    result = OutputUtils.taskItems(count, type);
                }
                if (items != null) {
                    result.addAll(items);
                }
                // The empty or content view is chosen from the final list, so a page holding only
                // task rows still shows content.
                fragment.adapter.setItems(result);
                if (result.isEmpty()) {
                    fragment.showEmpty();
                } else {
                    fragment.showContent();
                }

                // Only the visible page's result stops the spinner and refreshes the menu; results
                // for hidden pages leave both alone, so the spinner started by refreshAll ends
                // when the current page's load arrives.
                if (fragment == activity.currentFragment()) {
                    activity.invalidateOptionsMenu();
                    activity.swipeRefresh.setRefreshing(false);
                }
            }
        }

    }

    /**
     * Titles in pager order: index 0 is the mixed page and 1 to 9 the typed pages. The array
     * length also sets the pager's page count and offscreen limit, so it must stay in step with
     * the positions handled in getItem and currentFragment.
     */
    private final String[] tabTitles = {
            App.getInstance().getString(R.string.a_),
            App.getInstance().getString(R.string.pf),
            App.getInstance().getString(R.string.p6),
            App.getInstance().getString(R.string.al),
            App.getInstance().getString(R.string.ap),
            App.getInstance().getString(R.string.am),
            App.getInstance().getString(R.string.p7),
            App.getInstance().getString(R.string.p_),
            App.getInstance().getString(R.string.pd),
            App.getInstance().getString(R.string.as),
    };

    /**
     * Fields are named by slot, not by type: fragment5 holds type 4 and there is no fragment4.
     * fragmentForType and currentFragment do the mapping.
     */
    private OutputFragment fragment1;
    private OutputFragment fragment2;
    private OutputFragment fragment3;

    private OutputFragment fragment5;
    private OutputFragment fragment6;
    private OutputFragment fragment7;
    private OutputFragment fragment8;

    private OutputFragment fragment10;
    /**
     * Page for type 5, shown at tab 0 and filled from the rows of all typed pages.
     */
    private OutputFragment mixedFragment;
    private ProgressDialog progressDialog;
    /**
     * onTaskFinished adds each task's output path here and markAsRead removes one; the set is
     * handed to every OutputUtils.loadItems call.
     */
    private Set<String> excludedPaths;
    private boolean firstLoad = true;
    private boolean autoRefresh = true;
    private boolean busy = false;
    public ActionBar actionBar;

    private MyViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Used only as a progress indicator: refreshAll sets it refreshing and PagesLoader stops it.
     */
    private SwipeRefreshLayout swipeRefresh;

    private boolean resumed;

    /**
     * Byte read from the launch intent; it picks the start tab in initViews and limits the tab
     * scroll hint to the mixed page.
     */
    private byte pageType;

    private OutputFragment fragment9;


    /**
     * The null check lets both initViews and onBannerStateChanged call this, whichever runs first,
     * without a second lookup.
     */
    private void initSwipeRefresh() {
        if (swipeRefresh == null) {
            swipeRefresh = findViewById(R.id.p);
            // Disabled so a pull gesture does not trigger it; refreshing is driven only from code.
            swipeRefresh.setEnabled(false);
            swipeRefresh.setColorSchemeResources(R.color.hr, R.color.hs, R.color.ht);
        }
    }

    /**
     * Must run after initFragments, because the pager adapter hands back the fragment fields as
     * they are.
     */
    private void initViews() {

        final Toolbar toolbar = findViewById(R.id.a0u);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.p_);
        actionBar.setTitle(R.string.k9);

        initSwipeRefresh();

        viewPager = findViewById(R.id.a5n);
        // A limit equal to the page count keeps every page alive, so PagesLoader and task
        // callbacks can write into pages that are not on screen.
        viewPager.setOffscreenPageLimit(tabTitles.length);
        // Positions map to fragments here exactly as in currentFragment; a change to one must be
        // made in both.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int index) {
                switch (index) {
                    case 0:
                        return mixedFragment;

                    case 1:
                        return fragment1;

                    case 2:
                        return fragment2;

                    case 3:
                        return fragment3;

                    case 4:
                        return fragment5;

                    case 5:
                        return fragment6;

                    case 6:
                        return fragment7;

                    case 7:
                        return fragment8;

                    case 8:
                        return fragment9;

                    case 9:
                        return fragment10;

                    // Positions outside 0 to 9 give null; getCount keeps the pager inside that
                    // range.
                    default:
                        return null;
                }
            }

            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        });
        viewPager.addOnPageChangeListener(this);

        tabLayout = findViewById(R.id.yt);
        // setupWithViewPager creates the tabs from getPageTitle, so setupTabs must follow it to
        // find them with getTabAt.
        tabLayout.setupWithViewPager(viewPager);
        setupTabs();

        Intent intent = getIntent();
        // A missing extra falls back to 5, the mixed page. Example: an extra of 4 opens tab 4
        // (fragment5) and 6 opens tab 5, while 0 or 11 fall through to tab 0.
        pageType = intent.getByteExtra("xi3kdl2", (byte) 5);
        // Page types map to tab positions; type 5 is the mixed tab
        switch (pageType) {
            case 1:
                viewPager.setCurrentItem(1);
                break;

            case 2:
                viewPager.setCurrentItem(2);
                break;

            case 3:
                viewPager.setCurrentItem(3);
                break;

            case 4:
                viewPager.setCurrentItem(4);
                break;

            case 6:
                viewPager.setCurrentItem(5);
                break;

            case 7:
                viewPager.setCurrentItem(6);
                break;

            case 8:
                viewPager.setCurrentItem(7);
                break;

            case 9:
                viewPager.setCurrentItem(8);
                break;

            case 10:
                viewPager.setCurrentItem(9);
                break;

            default:
                viewPager.setCurrentItem(0);
                break;
        }
    }

    /**
     * Requests a load for one page with -1 as the task id, the page's own mode and video flag and
     * the shared excludedPaths; the result arrives through onLoaded of a new PagesLoader.
     */
    private void loadPages(OutputPageAdapter adapter) {
        OutputUtils.loadItems(
                new PagesLoader(this),
                adapter.getItems(), -1L, adapter.getMode(), adapter.isVideoMode(), excludedPaths
        );
    }

    /**
     * Removes the first row with a matching id and returns true; a null list or no match returns
     * false and leaves the adapter untouched. The iterator's remove lets the list shrink during
     * the scan.
     */
    private boolean removeItemById(OutputFragment fragment, long id) {
        List<OutputItem> items = fragment.adapter.getItems();
        if (items != null) {
            Iterator<OutputItem> i = items.iterator();
            while (i.hasNext()) {
                if (i.next().getId() == id) {
                    i.remove();
                    // The adapter is told of the removal and redrawn before the empty check, so a
                    // page losing its last row switches to the empty view.
                    fragment.adapter.decrementPending();
                    fragment.adapter.notifyDataSetChanged();
                    if (items.isEmpty()) {
                        fragment.showEmpty();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    // Scrolls the tab strip once to hint that more tabs exist off screen
    private void animateTabsHint() {
        if (ScrollUtils.shouldShowHint(this)) {
            // Before layout the tab widths read as 0, which would fail the firstWidth check; the
            // 500 ms delay gives the strip time to lay out.
            tabLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("OutputPage", "run start");
                    // If the activity paused during the delay nothing runs, and setHintShown is
                    // not called on this path.
                    if (!resumed || tabLayout == null) {
                        return;
                    }

                    final TabLayout.Tab tabAt = tabLayout.getTabAt(0);
                    if (tabAt != null && pageType == 5) {
                        // Child 0 of the TabLayout holds one view per tab, so summing its children
                        // gives the full width of the tab strip.
                        ViewGroup container = (ViewGroup) tabLayout.getChildAt(0);
                        if (container == null) {
                            return;
                        }

                        int firstWidth = 0;
                        int totalWidth = 0;
                        int count = container.getChildCount();
                        for (int i = 0; i < count; ++i) {
                            View child = container.getChildAt(i);
                            if (child != null) {
                                if (i == 0) {
                                    firstWidth = child.getWidth();
                                }
                                totalWidth += child.getWidth();
                            }
                        }

                        // Example: ten tabs of 200 px on a 1080 px screen give 2000 - 1080 = 920,
                        // which is above 0, so the strip overflows and is scrolled by the first
                        // tab's 200 px and back.
                        int diff = totalWidth - DensityUtil.getScreenWidth(getApplicationContext());
                        Logger.debug("OutputPage", "diff = " + diff);
                        if (diff > 0 && firstWidth > 0) {
                            animateTabScroll(firstWidth);
                            // Marked shown only when the animation actually ran, so a strip that
                            // fits on screen leaves the hint for a later visit.
                            ScrollUtils.setHintShown(getApplicationContext());
                        }
                    }
                }
            }, 500L);
        }
    }

    /**
     * Expects the custom view set in setupTabs; only the tab itself is null-checked.
     */
    private void updateTabStyle(TabLayout.Tab tab, boolean selected) {
        if (tab == null) {
            return;
        }

        View tabView = tab.getCustomView();
        TextView title = tabView.findViewById(R.id.yw);
        if (selected) {
            title.setBackgroundResource(R.drawable.fr);
            title.setTextColor(getResources().getColor(R.color.av));
        } else {
            title.setBackgroundResource(R.drawable.fs);
            title.setTextColor(getResources().getColor(R.color.in));
        }
    }

    private void initFragments() {
        // Storage permission is read once here and the same flag is passed to all ten pages.
        boolean creativeMode = AppUtils.hasStoragePermission(App.getContext());
        // The first argument is true for types 2, 7, 8 and 9 and false for the others.
        fragment2 = OutputFragment.newInstance(true, (byte) 2, creativeMode);

        fragment1 = OutputFragment.newInstance(false, (byte) 1, creativeMode);
        fragment3 = OutputFragment.newInstance(false, (byte) 3, creativeMode);
        fragment5 = OutputFragment.newInstance(false, (byte) 4, creativeMode);
        fragment6 = OutputFragment.newInstance(false, (byte) 6, creativeMode);
        fragment7 = OutputFragment.newInstance(true, (byte) 7, creativeMode);
        fragment8 = OutputFragment.newInstance(true, (byte) 8, creativeMode);
        fragment9 = OutputFragment.newInstance(true, (byte) 9, creativeMode);
        fragment10 = OutputFragment.newInstance(false, (byte) 10, creativeMode);

        mixedFragment = OutputFragment.newInstance(false, (byte) 5, creativeMode);

        // This is the set reused by loadItems calls and cleared on pause when finishing and on
        // destroy.
        excludedPaths = ConvertManager.getInstance().getSavedPaths();
    }

    /**
     * Sorts one typed page's rows into two lists: running or queued rows to creativeItems, all
     * others to normalItems. An empty page returns at once and adds nothing.
     */
    private void splitItems(byte mode, ArrayList<OutputItem> creativeItems, ArrayList<OutputItem> normalItems) {
        OutputFragment page = fragmentForType(mode);
        List<OutputItem> items = page.adapter.getItems();
        if (items.isEmpty()) {
            return;
        }

        for (OutputItem item : items) {
            if (item.isRunning() || item.isQueued()) {
                creativeItems.add(item);
            } else {
                normalItems.add(item);
            }
        }
    }

    private void animateTabScroll(int width) {
        // Animates scrollX from 0 to width and back to 0 over 800 ms, so the strip ends where it
        // started.
        ObjectAnimator anim = ObjectAnimator.ofInt(tabLayout, "scrollX", 0, width, 0);
        anim.setDuration(800);
        anim.start();
    }

    /**
     * Running or queued rows come first, sorted by PRIMARY_ORDER, then all other rows sorted by
     * SECONDARY_ORDER. The mixed page itself (type 5) is never read, so it cannot feed back into
     * itself.
     */
    private ArrayList<OutputItem> collectAllItems() {
        ArrayList<OutputItem> normalItems = new ArrayList<>();
        ArrayList<OutputItem> creativeItems = new ArrayList<>();

        splitItems((byte) 1, creativeItems, normalItems);
        splitItems((byte) 2, creativeItems, normalItems);
        splitItems((byte) 3, creativeItems, normalItems);
        splitItems((byte) 4, creativeItems, normalItems);
        splitItems((byte) 6, creativeItems, normalItems);
        splitItems((byte) 7, creativeItems, normalItems);
        splitItems((byte) 8, creativeItems, normalItems);
        splitItems((byte) 9, creativeItems, normalItems);
        splitItems((byte) 10, creativeItems, normalItems);

        // Sorting runs after every page is gathered, so rows from different types interleave by
        // the comparators rather than staying grouped by page.
        Collections.sort(creativeItems, OutputUtils.PRIMARY_ORDER);
        Collections.sort(normalItems, OutputUtils.SECONDARY_ORDER);
        // Example: 2 running rows and 5 finished rows give indexes 0 to 1 for the running ones and
        // 2 to 6 for the rest.
        creativeItems.addAll(normalItems);
        return creativeItems;
    }

    @Override
    protected boolean shouldShowBanner() {
        return false;
    }

    @Override
    protected void onBannerStateChanged(boolean loaded) {
        super.onBannerStateChanged(loaded);
        // initSwipeRefresh is called here so the view is looked up even if this runs before
        // initViews; only a loaded banner changes the bottom margin.
        if (loaded) {
            initSwipeRefresh();
            if (swipeRefresh != null) {
                ViewGroup.LayoutParams params = swipeRefresh.getLayoutParams();
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) params).bottomMargin = 0;
                }
            }
        }
    }

    @Override
    public void onTaskQueued(ConvertManager.TaskState task) {
        if (isFinishing()) {
            return;
        }
        if (task == null) {
            return;
        }

        // The task's typed page is rebuilt as fresh task rows first, then the old non-task rows in
        // their old order, so old task rows are replaced, not kept; the mixed page is then rebuilt
        // from all typed pages.
        OutputFragment fragment = fragmentForType(task.getFormat());
        OutputPageAdapter adapter = fragment.adapter;
        List<OutputItem> oldItems = adapter.getItems();
        List<OutputItem> items = OutputUtils.taskItems(oldItems.size(), task.getFormat());
        for (OutputItem item : oldItems) {
            if (!item.isTask()) {
                items.add(item);
            }
        }

        adapter.setItems(items);

        ArrayList<OutputItem> allItems = collectAllItems();
        mixedFragment.adapter.setItems(allItems);
    }

    @Override
    public void onTaskFinished(ConvertManager.TaskState task, boolean success, int action) {
        // Unlike onTaskQueued, pages are reloaded through OutputUtils.loadItems with the task id,
        // so the new rows arrive later via PagesLoader.
        if (isFinishing() || task == null) {
            return;
        }

        if (!TextUtils.isEmpty(task.getOutputPath())) {
            // The output path is added to the saved set, which is created only if none is held
            // yet.
            if (excludedPaths == null) {
                excludedPaths = new LinkedHashSet<>();
            }
            excludedPaths.add(task.getOutputPath());
        }

        OutputPageAdapter adapter = fragmentForType(task.getFormat()).adapter;
        OutputUtils.loadItems(new PagesLoader(this),
                adapter.getItems(),
                task.getTaskId(),
                task.getFormat(),
                adapter.isVideoMode(),
                excludedPaths
        );

        // The mixed page reloads with its own mode rather than the task format; PagesLoader builds
        // its list from the typed pages as they stand when its result is applied.
        adapter = mixedFragment.adapter;
        OutputUtils.loadItems(new PagesLoader(this),
                adapter.getItems(),
                task.getTaskId(),
                adapter.getMode(),
                adapter.isVideoMode(),
                excludedPaths
        );
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onTaskProgress(ConvertManager.TaskState task) {
        if (isFinishing()) {
            return;
        }

        if (task == null) {
            return;
        }

        // Progress is sent to both the task's typed page and the mixed page, since the task is
        // listed on each.
        fragmentForType(task.getFormat()).adapter.setConversionProgress(task);
        mixedFragment.adapter.setConversionProgress(task);
    }

    @Override
    public void onMediaAdded(BaseMediaBean bean) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // Which menu group shows depends on the visible page's row count and selection state, so
        // it is recomputed on every page change.
        invalidateOptionsMenu();
    }

    /**
     * Tab position to page; must mirror getItem in the pager adapter. Position 0 and any unknown
     * position give the mixed page.
     */
    private OutputFragment currentFragment() {
        switch (viewPager.getCurrentItem()) {
            case 1:
                return fragment1;

            case 2:
                return fragment2;

            case 3:
                return fragment3;

            case 4:
                return fragment5;

            case 5:
                return fragment6;

            case 6:
                return fragment7;

            case 7:
                return fragment8;

            case 8:
                return fragment9;

            case 9:
                return fragment10;

            default:
                return mixedFragment;
        }
    }

    /**
     * Type 4 is held in fragment5, and there is no case for 5: type 5 and any unlisted value, such
     * as 0, give the mixed page.
     */
    private OutputFragment fragmentForType(byte type) {
        switch (type) {
            case 2:
                return fragment2;

            case 1:
                return fragment1;

            case 3:
                return fragment3;

            case 4:
                return fragment5;

            case 6:
                return fragment6;

            case 7:
                return fragment7;

            case 8:
                return fragment8;

            case 9:
                return fragment9;

            case 10:
                return fragment10;

            default:
                return mixedFragment;
        }
    }

    /**
     * Tab 0 is styled as selected to match the pager's starting position; the first and last tabs
     * get 16 dp outer margins and 8 dp inner ones, while middle tabs keep the layout's own
     * margins.
     */
    private void setupTabs() {
        for (int i = 0; i < tabTitles.length; ++i) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(R.layout.gg);

                TextView title = tab.getCustomView().findViewById(R.id.yw);
                title.setText(tabTitles[i]);

                updateTabStyle(tab, i == 0);

                if (i == 0) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) title.getLayoutParams();
                    params.leftMargin = DensityUtil.dp2px(this, 16);
                    params.rightMargin = DensityUtil.dp2px(this, 8);
                    title.setLayoutParams(params);
                }
                if (i == tabTitles.length - 1) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) title.getLayoutParams();
                    params.leftMargin = DensityUtil.dp2px(this, 8);
                    params.rightMargin = DensityUtil.dp2px(this, 16);
                    title.setLayoutParams(params);
                }
            }
        }

        // Registered before initViews picks the start tab, so moving to a non-zero start tab
        // restyles both the old and the new tab.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabStyle(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabStyle(tab, false);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.af);

        // Order matters: fragments first, then the views that return them, then refreshAll, which
        // uses swipeRefresh, the pager and every fragment.
        initFragments();
        initViews();

        refreshAll();
        animateTabsHint();

        // This registration is paired with EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this);
        if (!isPro) {
            InterstitialAds.outputPage().load(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each adapter in turn may claim the result; the first to return true ends the chain, and
        // only unclaimed results reach super.
        if (fragment2.adapter.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (fragment1.adapter.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (fragment3.adapter.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (fragment5.adapter.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (fragment6.adapter.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (fragment7.adapter.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (fragment8.adapter.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (fragment9.adapter.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        if (fragment10.adapter.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (mixedFragment.adapter.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFileDeleted(long id, String path) {
        // The mixed tab always gets the removal; typed tabs stop at the first match
        removeItemById(mixedFragment, id);

        // Only the first typed page holding the id loses its row; the order of these checks
        // decides which one if the id sits on several.
        if (removeItemById(fragment1, id)) {
            return;
        }
        if (removeItemById(fragment3, id)) {
            return;
        }

        if (removeItemById(fragment2, id)) {
            return;
        }
        if (removeItemById(fragment5, id)) {
            return;
        }
        if (removeItemById(fragment6, id)) {
            return;
        }
        if (removeItemById(fragment7, id)) {
            return;
        }
        if (removeItemById(fragment8, id)) {
            return;
        }
        if (removeItemById(fragment9, id)) {
            return;
        }
        removeItemById(fragment10, id);
    }

    @Override
    public void onBackPressed() {
        // Back first ends the selection of the first page found in selection mode; only with no
        // selection active does it leave the page.
        if (fragment2.adapter.isSelectionMode()) {
            fragment2.adapter.endSelection();
        } else if (fragment1.adapter.isSelectionMode()) {
            fragment1.adapter.endSelection();
        } else if (fragment3.adapter.isSelectionMode()) {
            fragment3.adapter.endSelection();
        } else if (fragment5.adapter.isSelectionMode()) {
            fragment5.adapter.endSelection();
        } else if (fragment6.adapter.isSelectionMode()) {
            fragment6.adapter.endSelection();
        } else if (fragment7.adapter.isSelectionMode()) {
            fragment7.adapter.endSelection();
        } else if (fragment8.adapter.isSelectionMode()) {
            fragment8.adapter.endSelection();
        } else if (fragment9.adapter.isSelectionMode()) {
            fragment9.adapter.endSelection();
        } else if (fragment10.adapter.isSelectionMode()) {
            fragment10.adapter.endSelection();
        } else if (mixedFragment.adapter.isSelectionMode()) {
            mixedFragment.adapter.endSelection();
        } else {
            // The main screen is started as a new, cleared task when the boolean extra is set or
            // at most one AppActivity is active.
            if (getIntent().getBooleanExtra("c7N1Ajey", false)
                    || AppActivity.activeCount <= 1) {
                startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
            ConvertManager.getInstance().clearSavedPaths();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.e, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Removes the ConvertManager listener that refreshAll registered.
        ConvertManager.getInstance().removeListener(this);
        if (excludedPaths != null) {
            excludedPaths.clear();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (isFinishing()) {
            return false;
        }

        // Every menu action applies to the visible page's adapter only.
        OutputFragment fragment = currentFragment();
        OutputPageAdapter adapter = fragment.adapter;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.re:
                // A tap while already selecting does nothing, so the current selection is not
                // restarted.
                if (!adapter.isSelectionMode()) {
                    adapter.startSelection(null);
                }
                return true;

            case R.id.g5:
                Analytics.sendEvent("OutputPage", "Menu/Delete");
                adapter.confirmDeleteSelected();
                return true;

            case R.id.x0:
                Analytics.sendEvent("OutputPage", "Menu/Share");
                adapter.shareSelected();
                return true;
        }
        return false;
    }

    /**
     * resumed is read by the tab hint.
     */
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // The preference is reset to 0 on every pause, not only when finishing.
        PrefUtils.putInt("S74X0PrD", 0);
        // Only a finishing pause loads the exit interstitial, unless the stored flag is set, and
        // clears excludedPaths.
        if (isFinishing()) {
            if (!PrefUtils.getBoolean("kmgJSgyY", false)) {
                InterstitialAds.exitPage().load(this);
            }
            if (excludedPaths != null) {
                excludedPaths.clear();
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (isFinishing()) {
            return true;
        }

        OutputFragment fragment = currentFragment();
        OutputPageAdapter adapter = fragment.adapter;
        // Three states: an empty page hides both groups, selection mode shows only the second
        // group, and otherwise only the first group shows. Example: a page with 3 rows and no
        // selection shows the first group.
        if (adapter.getTotalCount() <= 0) {
            menu.setGroupVisible(R.id.je, false);
            menu.setGroupVisible(R.id.jf, false);
        } else if (adapter.isSelectionMode()) {
            menu.setGroupVisible(R.id.je, false);
            menu.setGroupVisible(R.id.jf, true);
        } else {
            menu.setGroupVisible(R.id.je, true);
            menu.setGroupVisible(R.id.jf, false);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSavePathChanged(SavePathChangedEvent event) {
        // Every page, typed and mixed, refreshes its subtitle when the save path changes.
        if (fragment3 != null) {
            fragment3.adapter.refreshSubtitle();
        }
        if (fragment2 != null) {
            fragment2.adapter.refreshSubtitle();
        }
        if (fragment1 != null) {
            fragment1.adapter.refreshSubtitle();
        }

        if (fragment5 != null) {
            fragment5.adapter.refreshSubtitle();
        }
        if (fragment6 != null) {
            fragment6.adapter.refreshSubtitle();
        }
        if (fragment7 != null) {
            fragment7.adapter.refreshSubtitle();
        }
        if (fragment8 != null) {
            fragment8.adapter.refreshSubtitle();
        }
        if (fragment9 != null) {
            fragment9.adapter.refreshSubtitle();
        }
        if (fragment10 != null) {
            fragment10.adapter.refreshSubtitle();
        }

        if (mixedFragment != null) {
            mixedFragment.adapter.refreshSubtitle();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Every notification this app has posted is cancelled each time the page becomes
            // visible.
            manager.cancelAll();
        }
    }

    /**
     * Needs swipeRefresh and the fragments in place. Each typed page is first given only its task
     * rows, then every typed page and lastly the mixed page is queued for a full load; the spinner
     * started here is stopped by PagesLoader.
     */
    public void refreshAll() {
        swipeRefresh.setRefreshing(true);

        List<OutputItem> allItems = new ArrayList<>();

        List<OutputItem> items1 = OutputUtils.taskItems(0, (byte) 1);
        List<OutputItem> items2 = OutputUtils.taskItems(0, (byte) 2);
        List<OutputItem> items3 = OutputUtils.taskItems(0, (byte) 3);
        List<OutputItem> items5 = OutputUtils.taskItems(0, (byte) 4);
        List<OutputItem> items6 = OutputUtils.taskItems(0, (byte) 6);
        List<OutputItem> items7 = OutputUtils.taskItems(0, (byte) 7);
        List<OutputItem> items8 = OutputUtils.taskItems(0, (byte) 8);
        List<OutputItem> itemsCompress = OutputUtils.taskItems(0, (byte) 9);
        List<OutputItem> itemReverse = OutputUtils.taskItems(0, (byte) 10);

        // Task callbacks from ConvertManager can only start once this registration has run.
        ConvertManager.getInstance().addListener(this);

        // A page with no task rows keeps its current items instead of being set to an empty list.
        if (!items1.isEmpty()) {
            fragment1.adapter.setItems(items1);
            allItems.addAll(items1);
        }
        if (!items2.isEmpty()) {
            fragment2.adapter.setItems(items2);
            allItems.addAll(items2);
        }
        if (!items3.isEmpty()) {
            fragment3.adapter.setItems(items3);
            allItems.addAll(items3);
        }
        if (!items5.isEmpty()) {
            fragment5.adapter.setItems(items5);
            allItems.addAll(items5);
        }
        if (!items6.isEmpty()) {
            fragment6.adapter.setItems(items6);
            allItems.addAll(items6);
        }
        if (!items7.isEmpty()) {
            fragment7.adapter.setItems(items7);
            allItems.addAll(items7);
        }
        if (!items8.isEmpty()) {
            fragment8.adapter.setItems(items8);
            allItems.addAll(items8);
        }
        if (!itemsCompress.isEmpty()) {
            fragment9.adapter.setItems(itemsCompress);
            allItems.addAll(itemsCompress);
        }
        if (!itemReverse.isEmpty()) {
            fragment10.adapter.setItems(itemReverse);
            allItems.addAll(itemReverse);
        }

        // Task rows alone are ordered by PRIMARY_ORDER here. PagesLoader rebuilds the full mixed
        // order later.
        if (!allItems.isEmpty()) {
            Collections.sort(allItems, OutputUtils.PRIMARY_ORDER);
            mixedFragment.adapter.setItems(allItems);
        }

        // Load the visible page and its neighbours first
        switch (viewPager.getCurrentItem()) {
            case 2:
                loadPages(fragment2.adapter);
                loadPages(fragment1.adapter);
                loadPages(fragment5.adapter);
                loadPages(fragment3.adapter);
                loadPages(fragment6.adapter);
                loadPages(fragment7.adapter);
                loadPages(fragment8.adapter);
                loadPages(fragment9.adapter);
                loadPages(fragment10.adapter);
                break;

            case 3:
                loadPages(fragment3.adapter);
                loadPages(fragment5.adapter);
                loadPages(fragment2.adapter);
                loadPages(fragment1.adapter);
                loadPages(fragment6.adapter);
                loadPages(fragment7.adapter);
                loadPages(fragment8.adapter);
                loadPages(fragment9.adapter);
                loadPages(fragment10.adapter);
                break;

            // Example: tab 4 shows fragment5 (type 4), so it loads first, followed by fragment3
            // and fragment6 on either side of it.
            case 4:
                loadPages(fragment5.adapter);
                loadPages(fragment3.adapter);
                loadPages(fragment6.adapter);
                loadPages(fragment8.adapter);
                loadPages(fragment2.adapter);
                loadPages(fragment1.adapter);
                loadPages(fragment7.adapter);
                loadPages(fragment9.adapter);
                loadPages(fragment10.adapter);
                break;

            case 5:
                loadPages(fragment6.adapter);
                loadPages(fragment7.adapter);
                loadPages(fragment8.adapter);
                loadPages(fragment5.adapter);
                loadPages(fragment3.adapter);
                loadPages(fragment2.adapter);
                loadPages(fragment1.adapter);
                loadPages(fragment9.adapter);
                loadPages(fragment10.adapter);
                break;

            case 6:
                loadPages(fragment7.adapter);
                loadPages(fragment8.adapter);
                loadPages(fragment6.adapter);
                loadPages(fragment5.adapter);
                loadPages(fragment3.adapter);
                loadPages(fragment2.adapter);
                loadPages(fragment1.adapter);
                loadPages(fragment9.adapter);
                loadPages(fragment10.adapter);
                break;

            case 7:
                loadPages(fragment8.adapter);
                loadPages(fragment9.adapter);
                loadPages(fragment7.adapter);
                loadPages(fragment10.adapter);
                loadPages(fragment6.adapter);
                loadPages(fragment5.adapter);
                loadPages(fragment3.adapter);
                loadPages(fragment2.adapter);
                loadPages(fragment1.adapter);
                break;

            case 8:
                loadPages(fragment9.adapter);
                loadPages(fragment10.adapter);
                loadPages(fragment8.adapter);
                loadPages(fragment7.adapter);
                loadPages(fragment6.adapter);
                loadPages(fragment5.adapter);
                loadPages(fragment3.adapter);
                loadPages(fragment2.adapter);
                loadPages(fragment1.adapter);
                break;

            case 9:
                loadPages(fragment10.adapter);
                loadPages(fragment9.adapter);
                loadPages(fragment8.adapter);
                loadPages(fragment7.adapter);
                loadPages(fragment6.adapter);
                loadPages(fragment5.adapter);
                loadPages(fragment3.adapter);
                loadPages(fragment2.adapter);
                loadPages(fragment1.adapter);
                break;

            default:
                loadPages(fragment1.adapter);
                loadPages(fragment2.adapter);
                loadPages(fragment3.adapter);
                loadPages(fragment5.adapter);
                loadPages(fragment6.adapter);
                loadPages(fragment7.adapter);
                loadPages(fragment8.adapter);
                loadPages(fragment9.adapter);
                loadPages(fragment10.adapter);
                break;
        }

        // The mixed page is loaded last, after the typed loads of every branch.
        loadPages(mixedFragment.adapter);
    }

    public void renameItem(String oldPath, String newPath, byte type) {
        // A type other than 5 updates only the mixed page; type 5 updates only the nine typed
        // pages, so the page named by type is not itself updated here.
        if (type != 5) {
            mixedFragment.adapter.onPathChanged(oldPath, newPath);
            return;
        }
        fragment1.adapter.onPathChanged(oldPath, newPath);
        fragment2.adapter.onPathChanged(oldPath, newPath);
        fragment3.adapter.onPathChanged(oldPath, newPath);

        fragment5.adapter.onPathChanged(oldPath, newPath);
        fragment6.adapter.onPathChanged(oldPath, newPath);
        fragment7.adapter.onPathChanged(oldPath, newPath);
        fragment8.adapter.onPathChanged(oldPath, newPath);
        fragment9.adapter.onPathChanged(oldPath, newPath);
        fragment10.adapter.onPathChanged(oldPath, newPath);
    }

    public void markAsRead(String path, byte pageType) {
        // Returns early with no set, an empty set or an empty path.
        if (excludedPaths == null || excludedPaths.size() <= 0 || TextUtils.isEmpty(path)) {
            return;
        }
        excludedPaths.remove(path);
        // After the path leaves excludedPaths, a typed page redraws only the mixed page, and the
        // mixed page redraws every typed page.
        if (pageType != 5) {
            if (mixedFragment == null) {
                return;
            }
            mixedFragment.adapter.notifyDataSetChanged();
            return;
        }

        if (fragment2 != null) {
            fragment2.adapter.notifyDataSetChanged();
        }
        if (fragment1 != null) {
            fragment1.adapter.notifyDataSetChanged();
        }
        if (fragment3 != null) {
            fragment3.adapter.notifyDataSetChanged();
        }
        if (fragment5 != null) {
            fragment5.adapter.notifyDataSetChanged();
        }

        if (fragment6 != null) {
            fragment6.adapter.notifyDataSetChanged();
        }
        if (fragment7 != null) {
            fragment7.adapter.notifyDataSetChanged();
        }
        if (fragment8 != null) {
            fragment8.adapter.notifyDataSetChanged();
        }
        if (fragment9 != null) {
            fragment9.adapter.notifyDataSetChanged();
        }
        if (fragment10 != null) {
            fragment10.adapter.notifyDataSetChanged();
        }
    }

    public void requestStoragePermission() {
        AppUtils.requestStoragePermission(this);
    }

    public void showProgress(int msgId, boolean suspensionPoints) {
        if (isFinishing()) {
            return;
        }

        // One dialog is created on first use and reused; later calls only change its message.
        // Example: with suspensionPoints true a message "Saving" shows as "Saving...".
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
        }
        String msg = getString(msgId);
        if (suspensionPoints) {
            msg += "...";
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    public void onSelectionStarted(int itemCount) {
        if (isFinishing()) {
            return;
        }

        // Selection mode swaps the home icon, shows itemCount through a format string in the
        // title, hides the tabs and turns off swiping between pages.
        actionBar.setHomeAsUpIndicator(R.drawable.he);
        String title = getString(R.string.j1, String.valueOf(itemCount));
        actionBar.setTitle(title);

        invalidateOptionsMenu();
        DensityUtil.setVisible(tabLayout, false);
        viewPager.setSlideEnable(false);
    }

    /**
     * Reverses onSelectionStarted: the tabs are shown and swiping is allowed again.
     */
    public void onSelectionEnded() {
        if (isFinishing()) {
            return;
        }

        // The home icon and title are reset, and the menu is recomputed for the page's current
        // state.
        actionBar.setHomeAsUpIndicator(R.drawable.j0);
        actionBar.setTitle(R.string.k9);

        invalidateOptionsMenu();
        DensityUtil.setVisible(tabLayout, true);
        viewPager.setSlideEnable(true);
    }

    /**
     * Returns null until initSwipeRefresh has run.
     */
    public View getSwipeRefresh() {
        return swipeRefresh;
    }

    public void dismissProgress() {
        // Does nothing if showProgress has never created the dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
