/*
 * Hosts eleven list pages in a tabbed pager: a combined page at position 0 and ten per-type pages
 * at positions 1 to 10, each a CategoryFragment with its own OutputListAdapter. Conversion events
 * from ConvertManager (added, progress, finished, removed, file found) update the per-type page
 * for the event's type, and then the combined page, which is rebuilt from the per-type lists by
 * gatherAllItems. Full reloads go through OutputUtils.loadItems, and each result comes back
 * through a ListLoadTask that holds the fragment weakly and applies the items on the main thread.
 * initViews must run before the reload, selection and event methods, because they use the page
 * fields, the pager and the refresh layout. selectedKeys is shared by every load request and is
 * grown as tasks finish.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torsavia.videotomp3.MainActivity;
import com.torsavia.videotomp3.application.App;
import com.torsavia.videotomp3.application.BaseFragment;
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

import mp3videoconverter.videotomp3.videotomp3converter.R;

/**
 * Listens to pager page changes, to ConvertManager events (registered in reloadAll, removed in
 * onDestroy), to the tab menu dialog's choice, and to clicks on the menu view.
 */
public class OutputTabsFragment extends BaseFragment implements ViewPager.OnPageChangeListener, ConvertManager.Listener, TabMenuDialog.TabMenuListener, View.OnClickListener {
    /**
     * Combined page at pager position 0, reached for type 5 and for any type not matched in
     * fragmentForType; its list merges all ten per-type pages.
     */
    private CategoryFragment allPage;
    /**
     * firstPage to tenthPage sit at pager positions 1 to 10 and carry types 1, 2, 3, 4, 6, 7, 8,
     * 9, 10 and 11 in that order; type 5 is skipped because it belongs to allPage.
     */
    private CategoryFragment firstPage;
    private CategoryFragment secondPage;
    private CategoryFragment thirdPage;
    private CategoryFragment fourthPage;
    private CategoryFragment fifthPage;
    private CategoryFragment sixthPage;
    private CategoryFragment seventhPage;
    private CategoryFragment eighthPage;
    private CategoryFragment ninthPage;
    private CategoryFragment tenthPage;
    /**
     * True from startSelection until endSelection; while set, the tab menu will not open, onResume
     * leaves the selection bar alone, and handleBackPressed tries to leave selection mode.
     */
    private boolean selecting;
    private MyViewPager viewPager;
    private TabLayout tabLayout;
    private SwipeRefreshLayout refreshLayout;
    private ProgressDialog progressDialog;
    private View rootView;
    /**
     * -1 means no page has been requested yet; initViews then reads the requested type from the
     * arguments, but a value set earlier by selectPage is kept instead.
     */
    private byte pageType = -1;
    /**
     * Saved output paths from ConvertManager, passed to every loadItems call; finished task
     * outputs are added, and the set is cleared in onDestroy or when the activity finishes during
     * onPause.
     */
    private Set<String> selectedKeys;
    /**
     * Created on first menu click and reused for later clicks.
     */
    private TabMenuDialog tabMenu;

    /**
     * True between onResume and onPause; the delayed tab hint and ListLoadTask check it before
     * touching the UI.
     */
    private boolean visible;
    /**
     * Index equals pager position, so the order must match getItem and currentFragment; the length
     * of 11 also sets the page count, the offscreen limit and the tab setup loop.
     */
    private final String[] tabTitles = new String[]{
            App.getInstance().getString(R.string.a_),
            App.getInstance().getString(R.string.pf),
            App.getInstance().getString(R.string.p6),
            App.getInstance().getString(R.string.al),
            App.getInstance().getString(R.string.ap),
            App.getInstance().getString(R.string.ak),
            App.getInstance().getString(R.string.p5),
            App.getInstance().getString(R.string.p_),
            App.getInstance().getString(R.string.pd),
            App.getInstance().getString(R.string.as),
            App.getInstance().getString(R.string.p3)};

    /**
     * The type stored here is read back in initViews only while pageType is still -1, and a
     * missing argument defaults to 5, the combined page.
     */
    public static OutputTabsFragment newInstance(byte pageType) {
        OutputTabsFragment fragment = new OutputTabsFragment();
        Bundle bundle = new Bundle();
        bundle.putByte("xi3kdl2", pageType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so initRefresh and initViews can look up child views after onViewCreated.
        rootView = inflater.inflate(R.layout.af, container, false);
        return rootView;
    }

    /**
     * Runs its body once only; the pull gesture stays disabled, so the spinner shows only through
     * reloadAll and is stopped by ListLoadTask.run.
     */
    private void initRefresh() {
        if (refreshLayout != null) {
            return;
        }
        refreshLayout = rootView.findViewById(R.id.p);
        refreshLayout.setEnabled(false);
        refreshLayout.setColorSchemeResources(R.color.hr, R.color.hs, R.color.ht);
    }


    /**
     * Builds the key a child page is saved under from its pager slot, not its type: outputKey(5)
     * gives "outputFragment:5" and holds fifthPage, whose type is 6. initViews and
     * onSaveInstanceState must use the same slot numbers.
     */
    private String outputKey(long id) {
        return "outputFragment:" + id;
    }

    /**
     * Must run after setupWithViewPager has created the tabs; a missing tab at some index is
     * skipped rather than failing.
     */
    private void setupTabs() {
        // 8 dp turned into pixels for the outer margins of the first and last titles.
        int horizontalMargin = DensityUtil.dpToPx(getActivity(), 8f);
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) {
                continue;
            }
            tab.setCustomView(R.layout.gg);
            TextView titleView = (TextView) tab.getCustomView().findViewById(R.id.yw);
            titleView.setText(tabTitles[i]);
            // Only position 0 starts in the selected style; from then on the listener below keeps
            // the styles in step with the selection.
            updateTabStyle(tab, i == 0);
            // The first and last titles (indices 0 and 10 with eleven titles) get the margin on
            // both sides, giving the strip extra room at its ends.
            if (i == 0) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleView.getLayoutParams();
                lp.leftMargin = horizontalMargin;
                lp.rightMargin = horizontalMargin;
                titleView.setLayoutParams(lp);
            }
            if (i == tabTitles.length - 1) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) titleView.getLayoutParams();
                lp.leftMargin = horizontalMargin;
                lp.rightMargin = horizontalMargin;
                titleView.setLayoutParams(lp);
            }
        }
        // Reselecting a tab changes nothing; selecting and unselecting swap the title's background
        // and colour.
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

    /**
     * Offers an activity result to the per-type adapters in a fixed order, starting with
     * secondPage and then firstPage, thirdPage and onward, stopping at the first that reports it
     * handled it. allPage gets it only if none did, and its return value is ignored. All page
     * fields must already be set by initViews.
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (secondPage.adapter.handleActivityResult(requestCode, resultCode, data)) {
            return;
        } else if (firstPage.adapter.handleActivityResult(requestCode, resultCode, data)) {
            return;
        } else if (thirdPage.adapter.handleActivityResult(requestCode, resultCode, data)) {
            return;
        } else if (fourthPage.adapter.handleActivityResult(requestCode, resultCode, data)) {
            return;
        } else if (fifthPage.adapter.handleActivityResult(requestCode, resultCode, data)) {
            return;
        } else if (sixthPage.adapter.handleActivityResult(requestCode, resultCode, data)) {
            return;
        } else if (seventhPage.adapter.handleActivityResult(requestCode, resultCode, data)) {
            return;
        } else if (eighthPage.adapter.handleActivityResult(requestCode, resultCode, data)) {
            return;
        } else if (ninthPage.adapter.handleActivityResult(requestCode, resultCode, data)) {
            return;
        } else if (tenthPage.adapter.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        allPage.adapter.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Restores saved child pages, creates any still missing, then wires the pager and tabs. The
     * pages must exist before the pager adapter asks for them, and setupTabs must follow
     * setupWithViewPager.
     */
    private void initViews(Bundle savedInstanceState) {
        initRefresh();
        View menuView = rootView.findViewById(R.id.lm);
        menuView.setOnClickListener(this);
        if (savedInstanceState != null) {
            // If a lookup throws, the fields read before it keep their restored pages, the rest
            // stay null, and the null checks below create fresh pages for them.
            try {
                secondPage = (CategoryFragment) getChildFragmentManager().getFragment(savedInstanceState, outputKey(2L));
                firstPage = (CategoryFragment) getChildFragmentManager().getFragment(savedInstanceState, outputKey(1L));
                thirdPage = (CategoryFragment) getChildFragmentManager().getFragment(savedInstanceState, outputKey(3L));
                fourthPage = (CategoryFragment) getChildFragmentManager().getFragment(savedInstanceState, outputKey(4L));
                fifthPage = (CategoryFragment) getChildFragmentManager().getFragment(savedInstanceState, outputKey(5L));
                sixthPage = (CategoryFragment) getChildFragmentManager().getFragment(savedInstanceState, outputKey(6L));
                seventhPage = (CategoryFragment) getChildFragmentManager().getFragment(savedInstanceState, outputKey(7L));
                eighthPage = (CategoryFragment) getChildFragmentManager().getFragment(savedInstanceState, outputKey(8L));
                ninthPage = (CategoryFragment) getChildFragmentManager().getFragment(savedInstanceState, outputKey(9L));
                tenthPage = (CategoryFragment) getChildFragmentManager().getFragment(savedInstanceState, outputKey(10L));
                allPage = (CategoryFragment) getChildFragmentManager().getFragment(savedInstanceState, outputKey(0L));
            } catch (Exception fe) {
                fe.printStackTrace();
            }
        }
        // Read once here and passed to every page created in this pass; restored pages keep their
        // own arguments.
        boolean useOnlineGifLoading = AppUtils.isOnlineGifLoadingEnabled(App.getContext());
        // A restored instance is kept so the field and the fragment the child FragmentManager
        // already tracks stay the same object.
        if (secondPage == null) {
            secondPage = CategoryFragment.newInstance(true, (byte) 2, useOnlineGifLoading);
        }
        if (firstPage == null) {
            firstPage = CategoryFragment.newInstance(false, (byte) 1, useOnlineGifLoading);
        }
        if (thirdPage == null) {
            thirdPage = CategoryFragment.newInstance(false, (byte) 3, useOnlineGifLoading);
        }
        if (fourthPage == null) {
            fourthPage = CategoryFragment.newInstance(false, (byte) 4, useOnlineGifLoading);
        }
        if (fifthPage == null) {
            // fifthPage gets type 6, not 5, because type 5 is given to allPage below.
            fifthPage = CategoryFragment.newInstance(false, (byte) 6, useOnlineGifLoading);
        }
        if (sixthPage == null) {
            sixthPage = CategoryFragment.newInstance(true, (byte) 7, useOnlineGifLoading);
        }
        if (seventhPage == null) {
            seventhPage = CategoryFragment.newInstance(true, (byte) 8, useOnlineGifLoading);
        }
        if (eighthPage == null) {
            eighthPage = CategoryFragment.newInstance(true, (byte) 9, useOnlineGifLoading);
        }
        if (ninthPage == null) {
            ninthPage = CategoryFragment.newInstance(false, (byte) 10, useOnlineGifLoading);
        }
        if (tenthPage == null) {
            tenthPage = CategoryFragment.newInstance(true, (byte) 11, useOnlineGifLoading);
        }
        if (allPage == null) {
            allPage = CategoryFragment.newInstance(false, (byte) 5, useOnlineGifLoading);
        }
        // The set held here is the one later passed to every loadItems call and grown by
        // onTaskFinished.
        selectedKeys = ConvertManager.getInstance().getSavedPaths();
        viewPager = rootView.findViewById(R.id.a5n);
        // With the limit at the page count, no page falls outside the kept range, so every page's
        // view and adapter stay alive while off screen.
        viewPager.setOffscreenPageLimit(tabTitles.length);
        // getItem hands back the field instances, so the pager shows the same pages the event
        // handlers update.
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }

            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return allPage;
                    case 1:
                        return firstPage;
                    case 2:
                        return secondPage;
                    case 3:
                        return thirdPage;
                    case 4:
                        return fourthPage;
                    case 5:
                        return fifthPage;
                    case 6:
                        return sixthPage;
                    case 7:
                        return seventhPage;
                    case 8:
                        return eighthPage;
                    case 9:
                        return ninthPage;
                    case 10:
                        return tenthPage;
                }
                // Only reached for positions above 10, which getCount never reports.
                return null;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        tabLayout = rootView.findViewById(R.id.yt);
        tabLayout.setupWithViewPager(viewPager);
        setupTabs();
        // Falls back to the argument, or 5 if none, only when selectPage has not already chosen a
        // type.
        if (pageType == -1) {
            pageType = getArguments().getByte("xi3kdl2", (byte) 5);
        }
    }

    /**
     * Acts on the page under the pager's current position; before initViews there is no pager and
     * nothing happens.
     */
    public void clearPage() {
        CategoryFragment fragment = currentFragment();
        if (fragment == null) {
            return;
        }
        fragment.adapter.clearPage();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The index argument is not used; currentFragment reads the pager's current item, and that
     * page's items decide whether the selection bar is shown or hidden.
     */
    @Override
    public void onPageSelected(int i) {
        CategoryFragment fragment = currentFragment();
        if (fragment == null) {
            return;
        }
        List<OutputItem> data = fragment.adapter.getItems();
        updateEmptyState(data);
    }

    /**
     * The menu opens only for the menu view and never during selection mode.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.lm) {
            if (selecting) {
                return;
            }
            if (tabMenu == null) {
                tabMenu = new TabMenuDialog();
                tabMenu.setListener(this);
            }
            tabMenu.show(getActivity(), tabTitles);
        }
    }

    /**
     * Drops the path from the saved set and refreshes the pages on the other side of the change. A
     * change from a per-type page (pageType not 5) refreshes only allPage; a change from allPage
     * (5) refreshes all ten per-type pages. Nothing happens when the set is null or empty or the
     * path is empty.
     */
    public void removeSelected(String videoPath, byte pageType) {
        if (selectedKeys == null || selectedKeys.size() <= 0 || TextUtils.isEmpty(videoPath)) {
            return;
        }
        selectedKeys.remove(videoPath);
        if (pageType != 5) {
            if (allPage != null) {
                allPage.adapter.notifyDataSetChanged();
            }
        } else {
            if (secondPage != null) {
                secondPage.adapter.notifyDataSetChanged();
            }
            if (firstPage != null) {
                firstPage.adapter.notifyDataSetChanged();
            }
            if (thirdPage != null) {
                thirdPage.adapter.notifyDataSetChanged();
            }
            if (fourthPage != null) {
                fourthPage.adapter.notifyDataSetChanged();
            }
            if (fifthPage != null) {
                fifthPage.adapter.notifyDataSetChanged();
            }
            if (sixthPage != null) {
                sixthPage.adapter.notifyDataSetChanged();
            }
            if (seventhPage != null) {
                seventhPage.adapter.notifyDataSetChanged();
            }
            if (eighthPage != null) {
                eighthPage.adapter.notifyDataSetChanged();
            }
            if (ninthPage != null) {
                ninthPage.adapter.notifyDataSetChanged();
            }
            if (tenthPage != null) {
                tenthPage.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebuilds the event type's page: the list from pendingItems, sized by the current item count,
     * goes first, and the page's existing items follow except task entries. The combined page is
     * then rebuilt from all per-type lists. A type not matched in fragmentForType lands on allPage
     * itself.
     */
    @Override
    public void onFileFound(final BaseMediaBean bean) {
        if (!isAlive() || bean == null) {
            return;
        }
        CategoryFragment fragment = fragmentForType(bean.getType());
        fragment.showContent();
        OutputListAdapter outputListAdapter = fragment.adapter;
        List<OutputItem> list = outputListAdapter.getItems();
        List<OutputItem> items = OutputUtils.pendingItems(list.size(), bean.getType());
        // Old task entries are skipped so that the list from pendingItems is the only source of
        // them after the rebuild.
        for (OutputItem o : list) {
            if (o.isTask()) {
                continue;
            }
            items.add(o);
        }
        outputListAdapter.setItems(items);
        // Runs after setItems above, so the merged list already contains the rebuilt page.
        List<OutputItem> allList = gatherAllItems();
        allPage.showContent();
        allPage.adapter.setItems(allList);
    }

    /**
     * Returns false when not in selection mode, so the caller handles back itself. Otherwise it
     * checks the pages in a fixed order, starting with secondPage and ending with allPage, leaves
     * selection on the first one found in it, and returns true. If none is, ConvertManager's
     * selection is cancelled and false is returned.
     */
    public boolean handleBackPressed() {
        if (!selecting) {
            return false;
        }
        if (secondPage.adapter.isInSelectionMode()) {
            secondPage.adapter.exitSelectionMode();
        } else if (firstPage.adapter.isInSelectionMode()) {
            firstPage.adapter.exitSelectionMode();
        } else if (thirdPage.adapter.isInSelectionMode()) {
            thirdPage.adapter.exitSelectionMode();
        } else if (fourthPage.adapter.isInSelectionMode()) {
            fourthPage.adapter.exitSelectionMode();
        } else if (fifthPage.adapter.isInSelectionMode()) {
            fifthPage.adapter.exitSelectionMode();
        } else if (sixthPage.adapter.isInSelectionMode()) {
            sixthPage.adapter.exitSelectionMode();
        } else if (seventhPage.adapter.isInSelectionMode()) {
            seventhPage.adapter.exitSelectionMode();
        } else if (eighthPage.adapter.isInSelectionMode()) {
            eighthPage.adapter.exitSelectionMode();
        } else if (ninthPage.adapter.isInSelectionMode()) {
            ninthPage.adapter.exitSelectionMode();
        } else if (tenthPage.adapter.isInSelectionMode()) {
            tenthPage.adapter.exitSelectionMode();
        } else if (allPage.adapter.isInSelectionMode()) {
            allPage.adapter.exitSelectionMode();
        } else {
            ConvertManager.getInstance().cancelSelection();
            return false;
        }
        return true;
    }

    /**
     * Pauses every page adapter that exists; the null checks let this run before initViews has
     * created the pages.
     */
    public void pauseAll() {
        if (thirdPage != null) {
            thirdPage.adapter.pause();
        }
        if (secondPage != null) {
            secondPage.adapter.pause();
        }
        if (firstPage != null) {
            firstPage.adapter.pause();
        }
        if (fourthPage != null) {
            fourthPage.adapter.pause();
        }
        if (fifthPage != null) {
            fifthPage.adapter.pause();
        }
        if (sixthPage != null) {
            sixthPage.adapter.pause();
        }
        if (seventhPage != null) {
            seventhPage.adapter.pause();
        }
        if (eighthPage != null) {
            eighthPage.adapter.pause();
        }
        if (ninthPage != null) {
            ninthPage.adapter.pause();
        }
        if (tenthPage != null) {
            tenthPage.adapter.pause();
        }
        if (allPage != null) {
            allPage.adapter.pause();
        }
    }

    /**
     * reloadAll uses refreshLayout, viewPager and the page fields, so it is skipped until ready is
     * true.
     */
    public void reloadIfReady() {
        if (!ready) {
            return;
        }
        reloadAll();
    }

    /**
     * Starts the spinner, seeds each per-type page from taskItems with a starting count of 0,
     * builds and sorts the combined list, registers for ConvertManager events, then requests a
     * load for every page, the visible one first.
     */
    public void reloadAll() {
        refreshLayout.setRefreshing(true);
        ArrayList<OutputItem> allList = new ArrayList<>();
        // Each list goes to the page for its type: 1 to firstPage, 2 to secondPage, 3 to
        // thirdPage, 4 to fourthPage, 6 to fifthPage, and so on up to 11 for tenthPage.
        List<OutputItem> audio = OutputUtils.taskItems(0, (byte) 1);
        List<OutputItem> doc = OutputUtils.taskItems(0, (byte) 2);
        List<OutputItem> zip = OutputUtils.taskItems(0, (byte) 3);
        List<OutputItem> apk = OutputUtils.taskItems(0, (byte) 4);
        List<OutputItem> apps = OutputUtils.taskItems(0, (byte) 6);
        List<OutputItem> pic = OutputUtils.taskItems(0, (byte) 7);
        List<OutputItem> font = OutputUtils.taskItems(0, (byte) 8);
        List<OutputItem> book = OutputUtils.taskItems(0, (byte) 9);
        List<OutputItem> txt = OutputUtils.taskItems(0, (byte) 10);
        List<OutputItem> fire = OutputUtils.taskItems(0, (byte) 11);
        ConvertManager.getInstance().addListener(this);
        // An empty seed list leaves that page's current items untouched rather than clearing them.
        if (!audio.isEmpty()) {
            firstPage.adapter.setItems(audio);
            allList.addAll(audio);
        }
        if (!doc.isEmpty()) {
            secondPage.adapter.setItems(doc);
            allList.addAll(doc);
        }
        if (!zip.isEmpty()) {
            thirdPage.adapter.setItems(zip);
            allList.addAll(zip);
        }
        if (!apk.isEmpty()) {
            fourthPage.adapter.setItems(apk);
            allList.addAll(apk);
        }
        if (!apps.isEmpty()) {
            fifthPage.adapter.setItems(apps);
            allList.addAll(apps);
        }
        if (!pic.isEmpty()) {
            sixthPage.adapter.setItems(pic);
            allList.addAll(pic);
        }
        if (!font.isEmpty()) {
            seventhPage.adapter.setItems(font);
            allList.addAll(font);
        }
        if (!book.isEmpty()) {
            eighthPage.adapter.setItems(book);
            allList.addAll(book);
        }
        if (!txt.isEmpty()) {
            ninthPage.adapter.setItems(txt);
            allList.addAll(txt);
        }
        if (!fire.isEmpty()) {
            tenthPage.adapter.setItems(fire);
            allList.addAll(fire);
        }
        // Sorted with PRIMARY_ORDER, and set only when non-empty, so an empty result keeps
        // allPage's previous items.
        if (!allList.isEmpty()) {
            Collections.sort(allList, OutputUtils.PRIMARY_ORDER);
            allPage.adapter.setItems(allList);
        }

        // The visible page and its neighbours are loaded first.
        switch (viewPager.getCurrentItem()) {
            // Each case requests loads for the page at the current position and its neighbours
            // before the rest; at position 7, for example, the order is seventh, eighth, sixth,
            // ninth, tenth, then fifth down to first.
            case 2:
                refreshPage(secondPage.adapter);
                refreshPage(firstPage.adapter);
                refreshPage(fourthPage.adapter);
                refreshPage(thirdPage.adapter);
                refreshPage(fifthPage.adapter);
                refreshPage(sixthPage.adapter);
                refreshPage(seventhPage.adapter);
                refreshPage(eighthPage.adapter);
                refreshPage(ninthPage.adapter);
                refreshPage(tenthPage.adapter);
                break;
            case 3:
                refreshPage(thirdPage.adapter);
                refreshPage(fourthPage.adapter);
                refreshPage(secondPage.adapter);
                refreshPage(firstPage.adapter);
                refreshPage(fifthPage.adapter);
                refreshPage(sixthPage.adapter);
                refreshPage(seventhPage.adapter);
                refreshPage(eighthPage.adapter);
                refreshPage(ninthPage.adapter);
                refreshPage(tenthPage.adapter);
                break;
            case 4:
                refreshPage(fourthPage.adapter);
                refreshPage(thirdPage.adapter);
                refreshPage(fifthPage.adapter);
                refreshPage(seventhPage.adapter);
                refreshPage(secondPage.adapter);
                refreshPage(firstPage.adapter);
                refreshPage(sixthPage.adapter);
                refreshPage(eighthPage.adapter);
                refreshPage(ninthPage.adapter);
                refreshPage(tenthPage.adapter);
                break;
            case 5:
                refreshPage(fifthPage.adapter);
                refreshPage(sixthPage.adapter);
                refreshPage(seventhPage.adapter);
                refreshPage(fourthPage.adapter);
                refreshPage(thirdPage.adapter);
                refreshPage(secondPage.adapter);
                refreshPage(firstPage.adapter);
                refreshPage(eighthPage.adapter);
                refreshPage(ninthPage.adapter);
                refreshPage(tenthPage.adapter);
                break;
            case 6:
                refreshPage(sixthPage.adapter);
                refreshPage(seventhPage.adapter);
                refreshPage(fifthPage.adapter);
                refreshPage(fourthPage.adapter);
                refreshPage(thirdPage.adapter);
                refreshPage(secondPage.adapter);
                refreshPage(firstPage.adapter);
                refreshPage(eighthPage.adapter);
                refreshPage(ninthPage.adapter);
                refreshPage(tenthPage.adapter);
                break;
            case 7:
                refreshPage(seventhPage.adapter);
                refreshPage(eighthPage.adapter);
                refreshPage(sixthPage.adapter);
                refreshPage(ninthPage.adapter);
                refreshPage(tenthPage.adapter);
                refreshPage(fifthPage.adapter);
                refreshPage(fourthPage.adapter);
                refreshPage(thirdPage.adapter);
                refreshPage(secondPage.adapter);
                refreshPage(firstPage.adapter);
                break;
            case 8:
                refreshPage(eighthPage.adapter);
                refreshPage(ninthPage.adapter);
                refreshPage(tenthPage.adapter);
                refreshPage(seventhPage.adapter);
                refreshPage(sixthPage.adapter);
                refreshPage(fifthPage.adapter);
                refreshPage(fourthPage.adapter);
                refreshPage(thirdPage.adapter);
                refreshPage(secondPage.adapter);
                refreshPage(firstPage.adapter);
                break;
            case 9:
                refreshPage(ninthPage.adapter);
                refreshPage(tenthPage.adapter);
                refreshPage(eighthPage.adapter);
                refreshPage(seventhPage.adapter);
                refreshPage(sixthPage.adapter);
                refreshPage(fifthPage.adapter);
                refreshPage(fourthPage.adapter);
                refreshPage(thirdPage.adapter);
                refreshPage(secondPage.adapter);
                refreshPage(firstPage.adapter);
                break;
            case 10:
                refreshPage(tenthPage.adapter);
                refreshPage(ninthPage.adapter);
                refreshPage(eighthPage.adapter);
                refreshPage(seventhPage.adapter);
                refreshPage(sixthPage.adapter);
                refreshPage(fifthPage.adapter);
                refreshPage(fourthPage.adapter);
                refreshPage(thirdPage.adapter);
                refreshPage(secondPage.adapter);
                refreshPage(firstPage.adapter);
                break;
            // Covers position 0 (the combined page) and position 1, both of which request loads in
            // ascending page order.
            default:
                refreshPage(firstPage.adapter);
                refreshPage(secondPage.adapter);
                refreshPage(thirdPage.adapter);
                refreshPage(fourthPage.adapter);
                refreshPage(fifthPage.adapter);
                refreshPage(sixthPage.adapter);
                refreshPage(seventhPage.adapter);
                refreshPage(eighthPage.adapter);
                refreshPage(ninthPage.adapter);
                refreshPage(tenthPage.adapter);
                break;
        }
        // allPage is requested last with its adapter's own output type; when that type is 5,
        // ListLoadTask.run starts its list from the merged per-type lists.
        refreshPage(allPage.adapter);
    }

    /**
     * Passes -1 as the task id, whereas onTaskFinished passes the finished task's id, along with
     * the page's current items, type, mode and the shared saved set. A new ListLoadTask receives
     * each result, so concurrent loads never share result fields.
     */
    private void refreshPage(OutputListAdapter adapter) {
        OutputUtils.loadItems(new ListLoadTask(this), adapter.getItems(), -1L, adapter.getOutputType(), adapter.isVideoMode(), selectedKeys);
    }

    /**
     * Progress goes to the page for the task's format and to allPage; a format that maps to
     * allPage through fragmentForType makes allPage receive the same task twice.
     */
    @Override
    public void onTaskProgress(ConvertManager.TaskState ti) {
        if (!isAlive() || ti == null) {
            return;
        }
        OutputListAdapter outputListAdapter = fragmentForType(ti.getFormat()).adapter;
        outputListAdapter.setConversionTask(ti);
        allPage.adapter.setConversionTask(ti);
    }

    /**
     * Mirrors removeSelected: a rename from a per-type page (not 5) is applied to allPage only,
     * and one from allPage is applied to all ten per-type pages.
     */
    public void applyTag(String oldName, String newName, byte pageType) {
        if (pageType != 5) {
            allPage.adapter.applyTag(oldName, newName);
            return;
        }
        firstPage.adapter.applyTag(oldName, newName);
        secondPage.adapter.applyTag(oldName, newName);
        thirdPage.adapter.applyTag(oldName, newName);
        fourthPage.adapter.applyTag(oldName, newName);
        fifthPage.adapter.applyTag(oldName, newName);
        sixthPage.adapter.applyTag(oldName, newName);
        seventhPage.adapter.applyTag(oldName, newName);
        eighthPage.adapter.applyTag(oldName, newName);
        ninthPage.adapter.applyTag(oldName, newName);
        tenthPage.adapter.applyTag(oldName, newName);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Starts selection on the visible page unless it is already selecting. The tab strip is then
     * disabled and swiping turned off, so the visible page cannot change until endSelection.
     */
    public void startSelection(OutputItem item) {
        CategoryFragment fragment = currentFragment();
        if (fragment == null) {
            return;
        }
        OutputListAdapter outputListAdapter = fragment.adapter;
        if (outputListAdapter.isInSelectionMode()) {
            return;
        }
        selecting = true;
        outputListAdapter.startSelection(item);
        if (tabLayout != null) {
            DensityUtil.setViewEnabled(tabLayout, false);
        }
        if (viewPager != null) {
            // selecting was just set to true, so this turns swiping off.
            viewPager.setSlideEnable(!selecting);
        }
    }

    /**
     * Restores tab clicks and swiping only; adapters are not told to leave selection here.
     */
    public void endSelection() {
        selecting = false;
        if (tabLayout != null) {
            DensityUtil.setViewEnabled(tabLayout, true);
        }
        if (viewPager != null) {
            viewPager.setSlideEnable(!selecting);
        }
    }

    /**
     * First moves the pager to the requested page. Then, when ScrollUtils allows the hint, it
     * checks after 500 ms whether the tabs are wider than the screen and, if so, plays a short
     * scroll to show that more tabs exist.
     */
    private void checkTabScroll() {
        selectPage(pageType);
        if (ScrollUtils.shouldShowHint(getActivity())) {
            tabLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been paused or its tabs removed during the 500 ms
                    // delay, so those are checked first.
                    if (visible && tabLayout != null && tabLayout.getTabAt(0) != null) {
                        // The hint is shown only when the requested page is the combined one (type
                        // 5).
                        if (pageType != 5) {
                            return;
                        }
                        // Tab views sit in the first child of the TabLayout, and their widths are
                        // summed from it.
                        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
                        if (tabStrip == null) {
                            return;
                        }
                        int firstTabWidth = 0;
                        int tabWidth = 0;
                        for (int i = 0, count = tabStrip.getChildCount(); i < count; i++) {
                            View tabView = tabStrip.getChildAt(i);
                            if (tabView == null) {
                                continue;
                            }
                            if (i == 0) {
                                firstTabWidth = tabView.getWidth();
                            }
                            tabWidth += tabView.getWidth();
                        }
                        // Example: eleven tabs of 120 px sum to 1320 px; on a 1080 px screen the
                        // overflow is 240 px, which is positive, so the strip scrolls by the first
                        // tab's width of 120 px.
                        int totalSize = tabWidth - DensityUtil.getScreenWidth(getActivity());
                        if (totalSize <= 0 || firstTabWidth <= 0) {
                            return;
                        }
                        // Tabs overflow the screen: briefly scroll them to hint that more exist.
                        scrollTabTo(firstTabWidth);
                        // Recorded through ScrollUtils right after the animation starts.
                        ScrollUtils.setHintShown(getActivity());
                    }
                }
            }, 500);
        }
    }

    /**
     * Animates the strip's scrollX from 0 to x and back to 0 over 800 ms, so it ends where it
     * began.
     */
    private void scrollTabTo(int x) {
        ObjectAnimator scrollAnim = ObjectAnimator.ofInt(tabLayout, "scrollX", 0, x, 0);
        scrollAnim.setDuration(800);
        scrollAnim.start();
    }

    /**
     * Adds the task's output path to the saved set, then requests new loads for the task's format
     * page and for allPage, passing the finished task id. allPage's load uses allPage's own output
     * type, not the task's format.
     */
    @Override
    public void onTaskFinished(final ConvertManager.TaskState taskState, boolean success, int errorCode) {
        if (!isAlive() || taskState == null) {
            return;
        }

        if (!TextUtils.isEmpty(taskState.getOutputPath())) {
            // The output path is added to the saved set, which is created only if none is held
            // yet.
            if (selectedKeys == null) {
                selectedKeys = new LinkedHashSet<>();
            }
            selectedKeys.add(taskState.getOutputPath());
        }
        OutputListAdapter outputListAdapter = fragmentForType(taskState.getFormat()).adapter;
        OutputUtils.loadItems(new ListLoadTask(this), outputListAdapter.getItems(), taskState.getTaskId(), taskState.getFormat(), outputListAdapter.isVideoMode(), selectedKeys);
        outputListAdapter = allPage.adapter;
        OutputUtils.loadItems(new ListLoadTask(this), outputListAdapter.getItems(), taskState.getTaskId(), outputListAdapter.getOutputType(), outputListAdapter.isVideoMode(), selectedKeys);
    }

    /**
     * Works like onFileFound, but the leading entries come from taskItems instead of pendingItems.
     */
    @Override
    public void onTaskAdded(ConvertManager.TaskState taskState) {
        if (!isAlive() || taskState == null) {
            return;
        }
        CategoryFragment fragment = fragmentForType(taskState.getFormat());
        fragment.showContent();
        OutputListAdapter outputListAdapter = fragment.adapter;

        List<OutputItem> list = outputListAdapter.getItems();
        List<OutputItem> items = OutputUtils.taskItems(list.size(), taskState.getFormat());
        for (OutputItem o : list) {
            if (o.isTask()) {
                continue;
            }
            items.add(o);
        }
        outputListAdapter.setItems(items);

        List<OutputItem> allList = gatherAllItems();
        allPage.showContent();
        allPage.adapter.setItems(allList);
    }

    /**
     * Removes the task from allPage every time, then tries the per-type pages in a fixed order
     * (first, third, second, fourth, then fifth to tenth) and stops at the first page that held
     * it.
     */
    @Override
    public void onTaskRemoved(long taskId, String name) {
        removeItem(allPage, taskId);
        if (!removeItem(firstPage, taskId)) {
            if (!removeItem(thirdPage, taskId)) {
                if (!removeItem(secondPage, taskId)) {
                    if (!removeItem(fourthPage, taskId)) {
                        if (!removeItem(fifthPage, taskId)) {
                            if (!removeItem(sixthPage, taskId)) {
                                if (!removeItem(seventhPage, taskId)) {
                                    if (!removeItem(eighthPage, taskId)) {
                                        if (!removeItem(ninthPage, taskId)) {
                                            removeItem(tenthPage, taskId);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the first item whose id equals taskId from the list getItems returns, lowers the
     * adapter's converting count and redraws. The page switches to its empty view when the list
     * ends up empty. Returns false for a null page, a null list or no match.
     */
    private boolean removeItem(CategoryFragment fragment, long taskId) {
        if (fragment == null) {
            return false;
        }
        OutputListAdapter outputListAdapter = fragment.adapter;
        List<OutputItem> list = outputListAdapter.getItems();
        if (list == null) {
            return false;
        }
        Iterator<OutputItem> iterator = list.iterator();
        while (iterator.hasNext()) {
            OutputItem o = iterator.next();
            if (o.getId() == taskId) {
                iterator.remove();
                outputListAdapter.decrementConverting();
                outputListAdapter.notifyDataSetChanged();
                if (list.isEmpty()) {
                    fragment.showEmpty();
                }
                return true;
            }
        }
        return false;
    }

    public boolean isSelecting() {
        return selecting;
    }

    /**
     * Called with the position chosen in the tab menu; moves the pager and places the tab
     * indicator at that position with offset 0.
     */
    @Override
    public void onTabChosen(int position) {
        if (viewPager == null || tabLayout == null) {
            return;
        }
        viewPager.setCurrentItem(position);
        tabLayout.setScrollPosition(position, 0, false);
    }

    /**
     * Clears the visible flag and writes 0 under a preference key. The saved set is emptied only
     * when the hosting activity is finishing, not on an ordinary pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        visible = false;
        PrefUtils.putInt("S74X0PrD", 0);
        if (((MainActivity) getActivity()).isFinishing() && selectedKeys != null) {
            selectedKeys.clear();
        }
    }

    /**
     * Once visible, shows the selection bar if the visible page is alive and has items; it never
     * hides the bar, and does nothing while selecting.
     */
    @Override
    public void onResume() {
        super.onResume();
        visible = true;
        if (selecting) {
            return;
        }
        CategoryFragment fragment = currentFragment();
        if (fragment != null && fragment.isAlive()) {
            List<OutputItem> data = fragment.adapter.getItems();
            if (!data.isEmpty()) {
                ((MainActivity) getActivity()).showSelectionBar();
            }
        }
    }

    /**
     * Reloads every page, then moves to the requested page and maybe plays the tab hint.
     */
    @Override
    public void showContent() {
        reloadAll();
        checkTabScroll();
    }

    /**
     * Stores the type even before ready, so the later checkTabScroll call still sees it. Types 1
     * to 4 map to the same position, 6 to 11 map one lower, and anything else, including 5, goes
     * to position 0. Example: type 8 gives position 7, seventhPage.
     */
    public void selectPage(byte pageType) {
        this.pageType = pageType;
        if (!ready) {
            return;
        }
        switch (pageType) {
            default:
                viewPager.setCurrentItem(0);
                break;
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
            case 11:
                viewPager.setCurrentItem(10);
                break;
        }
    }

    /**
     * Sets up the pages and tabs once the root view exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(savedInstanceState);
    }

    /**
     * Each page that is added is saved under its slot key; a page not added is not saved, and
     * initViews creates a new one for it on restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (allPage.isAdded()) {
            getChildFragmentManager().putFragment(outState, outputKey(0), allPage);
        }
        if (firstPage.isAdded()) {
            getChildFragmentManager().putFragment(outState, outputKey(1), firstPage);
        }
        if (secondPage.isAdded()) {
            getChildFragmentManager().putFragment(outState, outputKey(2), secondPage);
        }
        if (thirdPage.isAdded()) {
            getChildFragmentManager().putFragment(outState, outputKey(3), thirdPage);
        }
        if (fourthPage.isAdded()) {
            getChildFragmentManager().putFragment(outState, outputKey(4), fourthPage);
        }
        if (fifthPage.isAdded()) {
            getChildFragmentManager().putFragment(outState, outputKey(5), fifthPage);
        }
        if (sixthPage.isAdded()) {
            getChildFragmentManager().putFragment(outState, outputKey(6), sixthPage);
        }
        if (seventhPage.isAdded()) {
            getChildFragmentManager().putFragment(outState, outputKey(7), seventhPage);
        }
        if (eighthPage.isAdded()) {
            getChildFragmentManager().putFragment(outState, outputKey(8), eighthPage);
        }
        if (ninthPage.isAdded()) {
            getChildFragmentManager().putFragment(outState, outputKey(9), ninthPage);
        }
        if (tenthPage.isAdded()) {
            getChildFragmentManager().putFragment(outState, outputKey(10), tenthPage);
        }
    }

    /**
     * Cancels all notifications this app has posted each time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    /**
     * Stops ConvertManager events and empties the saved set the loads shared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ConvertManager.getInstance().removeListener(this);
        if (selectedKeys != null) {
            selectedKeys.clear();
        }
    }

    /**
     * Hides the selection bar for a null or empty list and shows it otherwise; does nothing when
     * the fragment is no longer alive.
     */
    public void updateEmptyState(List<OutputItem> outputItems) {
        if (!isAlive()) {
            return;
        }
        if (outputItems == null || outputItems.size() <= 0) {
            ((MainActivity) getActivity()).hideSelectionBar();
        } else {
            ((MainActivity) getActivity()).showSelectionBar();
        }
    }

    /**
     * Leaves selection mode on the visible page only.
     */
    public void clearSelection() {
        CategoryFragment fragment = currentFragment();
        if (fragment == null) {
            return;
        }
        fragment.adapter.exitSelectionMode();
    }

    /**
     * Asks the visible page's adapter to confirm and delete the selected items.
     */
    public void deleteSelected() {
        CategoryFragment fragment = currentFragment();
        if (fragment != null) {
            fragment.adapter.confirmDeleteSelected();
        }
    }

    /**
     * Shares the files selected on the visible page.
     */
    public void shareSelected() {
        CategoryFragment fragment = currentFragment();
        if (fragment != null) {
            fragment.adapter.shareSelectedFiles();
        }
    }

    /** The header of every page names the output folder, which has just changed. */
    public void onSavePathChanged() {
        // Covers all eleven pages; the null check lets this run before initViews.
        for (CategoryFragment page : new CategoryFragment[]{allPage, firstPage, secondPage, thirdPage, fourthPage,
                fifthPage, sixthPage, seventhPage, eighthPage, ninthPage, tenthPage}) {
            if (page != null) {
                page.adapter.refreshFormatLabel();
            }
        }
    }

    /**
     * Splits one type's items: task or running items go to convertingList, the rest to list; an
     * empty page adds nothing.
     */
    private void collectItems(byte type, ArrayList<OutputItem> list, ArrayList<OutputItem> convertingList) {
        CategoryFragment fragment = fragmentForType(type);
        OutputListAdapter listAdapter = fragment.adapter;
        List<OutputItem> items = listAdapter.getItems();
        if (items.isEmpty()) {
            return;
        }
        for (OutputItem item : items) {
            if (item.isTask() || item.isRunning()) {
                convertingList.add(item);
            } else {
                list.add(item);
            }
        }
    }

    /**
     * Maps a content type to its page. Example: type 6 gives fifthPage. Type 5 and any unmatched
     * value fall to the default and give allPage.
     */
    private CategoryFragment fragmentForType(byte type) {
        switch (type) {
            default:
                return allPage;
            case 1:
                return firstPage;
            case 2:
                return secondPage;
            case 3:
                return thirdPage;
            case 4:
                return fourthPage;
            case 6:
                return fifthPage;
            case 7:
                return sixthPage;
            case 8:
                return seventhPage;
            case 9:
                return eighthPage;
            case 10:
                return ninthPage;
            case 11:
                return tenthPage;
        }
    }

    /**
     * Maps the pager's current position to its page; position 0 and any unmatched position give
     * allPage, and null is returned only before the pager exists.
     */
    private CategoryFragment currentFragment() {
        if (viewPager == null) {
            return null;
        }
        switch (viewPager.getCurrentItem()) {
            case 1:
                return firstPage;
            case 2:
                return secondPage;
            case 3:
                return thirdPage;
            case 4:
                return fourthPage;
            case 5:
                return fifthPage;
            case 6:
                return sixthPage;
            case 7:
                return seventhPage;
            case 8:
                return eighthPage;
            case 9:
                return ninthPage;
            case 10:
                return tenthPage;
        }
        return allPage;
    }

    /**
     * Does nothing if no dialog was ever created.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Creates the dialog on first use as indeterminate and not cancelable, then reuses it. With
     * append true the resolved text gets three dots added, so a message M becomes "M...".
     */
    public void showProgress(int stringRes, boolean append) {
        if (!isAlive()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
        }
        String message = getString(stringRes);
        if (append) {
            message += "...";
        }
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Carries one load result from OutputUtils back to the main thread. The fragment is held
     * weakly so a pending load does not keep it alive after it is gone.
     */
    private static class ListLoadTask implements OutputUtils.LoadCallback, Runnable {
        private final WeakReference<OutputTabsFragment> activityRef;
        private List<OutputItem> items;
        private byte pageType;

        private ListLoadTask(OutputTabsFragment activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onLoaded(List<OutputItem> items, byte pageType) {
            // Drops the result at once if the fragment has already been collected.
            if (activityRef.get() == null) {
                return;
            }
            // Fields are set before posting, so run sees this load's type and items.
            this.pageType = pageType;
            this.items = items;
            App.getInstance().runOnMain(this);
        }

        @Override
        public void run() {
            OutputTabsFragment activity = activityRef.get();
            if (activity == null || !activity.isAlive()) {
                return;
            }
            // The page is chosen by the type reported with the result, not by the page that
            // requested the load.
            CategoryFragment fragment = activity.fragmentForType(pageType);
            List<OutputItem> allItems;
            // Type 5 starts from the merged per-type lists; any other type starts from taskItems
            // sized by the loaded count, and the loaded items are appended after either.
            if (pageType == 5) {
                allItems = activity.gatherAllItems();
            } else {
                allItems = OutputUtils.taskItems(items == null ? 0 : items.size(), pageType);
            }
            if (items != null) {
                allItems.addAll(items);
            }
            fragment.adapter.setItems(allItems);
            // An empty result switches the page to its empty view; otherwise the list view is
            // shown.
            if (allItems.isEmpty()) {
                fragment.showEmpty();
            } else {
                fragment.showContent();
            }
            CategoryFragment current = activity.currentFragment();
            if (current == null) {
                return;
            }
            // Only the result for the visible page updates the selection bar and stops the spinner
            // that reloadAll started; results for other pages leave both alone.
            if (fragment != current) {
                return;
            }
            if (activity.visible) {
                activity.updateEmptyState(allItems);
            }
            activity.refreshLayout.setRefreshing(false);
        }
    }

    // Pending and running items come first, followed by the rest.
    private ArrayList<OutputItem> gatherAllItems() {
        // Reads every per-type page in type order, sorts the task and running items with
        // PRIMARY_ORDER and the others with SECONDARY_ORDER, then joins them. Example: one running
        // item and two finished items give [running, finished, finished].
        ArrayList<OutputItem> list = new ArrayList<>();
        ArrayList<OutputItem> convertingList = new ArrayList<>();
        collectItems((byte) 1, list, convertingList);
        collectItems((byte) 2, list, convertingList);
        collectItems((byte) 3, list, convertingList);
        collectItems((byte) 4, list, convertingList);
        collectItems((byte) 6, list, convertingList);
        collectItems((byte) 7, list, convertingList);
        collectItems((byte) 8, list, convertingList);
        collectItems((byte) 9, list, convertingList);
        collectItems((byte) 10, list, convertingList);
        collectItems((byte) 11, list, convertingList);
        Collections.sort(convertingList, OutputUtils.PRIMARY_ORDER);
        Collections.sort(list, OutputUtils.SECONDARY_ORDER);
        convertingList.addAll(list);
        return convertingList;
    }

    /**
     * Swaps the title's background and text colour between a selected and an unselected pair of
     * resources; the title view comes from the custom view that setupTabs attached.
     */
    private void updateTabStyle(TabLayout.Tab tab, boolean selected) {
        if (tab == null) {
            return;
        }
        TextView titleView = (TextView) tab.getCustomView().findViewById(R.id.yw);
        if (selected) {
            titleView.setBackgroundResource(R.drawable.fr);
            titleView.setTextColor(getResources().getColor(R.color.b0));
        } else {
            titleView.setBackgroundResource(R.drawable.fs);
            titleView.setTextColor(getResources().getColor(R.color.bx));
        }
    }
}
