/*
 * Runs the app's home screen: a pager that can't be swiped, with a home fragment at position 0 and
 * an output-list fragment at position 1, under a toolbar that switches between a normal
 * title-and-buttons mode and a multi-selection mode driven by the output fragment. Intent extras
 * written by startWithExtras choose the page, the output sub-tab, a delayed return interstitial
 * and a reload of the output list; onCreate and onNewIntent read them. currentTab, set only in
 * onPageSelected, gates tab clicks, back handling, the badge and the start of selection. EventBus
 * events refresh the badge, reload the output list or arm a one-time audio cutter popup that shows
 * once page 0 is current. Back on the home page tries a full-screen exit ad before finishing.
 */
package com.torsavia.videotomp3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.facebook.ads;
import com.torsavia.videotomp3.application.App;
import com.torsavia.videotomp3.picker.PickerActivity;
import com.torsavia.videotomp3.utils.widget.MyViewPager;

import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.StartupHelper;
import androidx.fragment.app.FragmentPagerAdapter;
import unnamed.HomeFragment;
import unnamed.CutoutUtils;
import unnamed.DensityUtil;
import org.greenrobot.eventbus.EventBus;
import unnamed.ViewUtils;
import unnamed.PermissionUtils;
import unnamed.EventBusHelper;
import unnamed.ExitAd;
import unnamed.ExitAdLoader;
import unnamed.RemoteConfigHelper;
import unnamed.FirstVtmEvent;
import unnamed.SaveFinishEvent;
import unnamed.GuideFlags;
import unnamed.SavePathChangedEvent;
import unnamed.AppUtils;
import unnamed.OutputItem;
import unnamed.RenameSuccessEvent;
import unnamed.InterstitialAds;
import unnamed.PrefUtils;
import unnamed.MediaUtils2;
import unnamed.Analytics;
import unnamed.OutputTabsFragment;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseBannerAdActivity implements
	View.OnClickListener, ViewPager.OnPageChangeListener {

	private HomeFragment homeFragment;

	private MyViewPager pager;

	private AppCompatImageView settingsButton;

	private AppCompatImageView premiumButton;

	private TextView titleView;

	private View selectionBar;

	private View cancelButton;

	private View deleteButton;

	private View shareButton;

	private TextView countView;

	private TextView homeTab;

	private TextView outputTab;

	private TextView badgeView;

	/**
	 * Page 1 of the pager, either restored from saved state or created with the byte extra
	 * "xi3kdl2".
	 */
	private OutputTabsFragment outputFragment;

	/**
	 * Pager position last handled by onPageSelected; it is -1 until then, so the first selection
	 * is never skipped by the duplicate guard.
	 */
	private int currentTab = -1;

	/**
	 * Read once in initViews; only decides which title string updateTitle shows.
	 */
	private Locale appLocale;

	/**
	 * Created lazily in onNewIntent and posted on the App handler; removed in onPause when
	 * finishing and in onDestroy so it can't run against a dead activity.
	 */
	private Runnable exitRunnable;

	/**
	 * Overlay and its container are looked up on the first exit-ad show and reused after that.
	 */
	private View exitAdView;

	private ViewGroup exitAdContainer;

	private ExitAd exitAd;

	/**
	 * Set by FirstVtmEvent and cleared by whichever of onPageSelected, onResume or onNewIntent
	 * first sees page 0 current, so each event gives at most one popup.
	 */
	private boolean pendingAudioPopup;

	/**
	 * Action waiting on the permission dialog; only 2 (open the output page) is handled specially
	 * in onRequestPermissionsResult.
	 */
	private int pendingPermissionAction = -1;


	/**
	 * While a task is running the badge shows "∙∙∙" on either tab. When idle it shows the stored
	 * count, except on the output tab, where it is hidden. Example: idle, tab 0, stored 3 gives
	 * "3"; stored 0 gives null text, so setBadgeText hides the badge.
	 */
	private void updateBadge() {
		boolean idle = com.torsavia.videotomp3.service.TaskManager.getInstance().isIdle();
		int count = 0;
		String text;

		if (idle) {
			if (currentTab == 1) {
				hideBadge();
				return;
			}

			// This count is reset to 0 by updateTabs(1) when the output page is opened.
			count = PrefUtils.getInt("S74X0PrD", 0);
			text = count > 0 ? count + "" : null;
		} else {
			text = "∙∙∙";
		}

		setBadgeText(text, count);
	}

	/**
	 * Called from onStart, so the same event pair is logged for each feature name every time the
	 * activity becomes visible.
	 */
	private void trackHomePageView() {
		Analytics.trackEvent("VTMBatch_UserFlow", "HomePage");
		Analytics.trackFlow("VTMBatch", "NewHomePage");
		Analytics.trackEvent("VTM_UserFlow", "HomePage");
		Analytics.trackFlow("VTM", "NewHomePage");
		Analytics.trackEvent("VideoCutter_UserFlow", "HomePage");
		Analytics.trackFlow("VideoCutter", "NewHomePage");
		Analytics.trackEvent("AudioConverter_UserFlow", "HomePage");
		Analytics.trackFlow("AudioConverter", "NewHomePage");
		Analytics.trackEvent("VideoConverter_UserFlow", "HomePage");
		Analytics.trackFlow("VideoConverter", "NewHomePage");
		Analytics.trackEvent("AudioCutter_UserFlow", "HomePage");
		Analytics.trackFlow("AudioCutter", "NewHomePage");
		Analytics.trackEvent("AudioMerger_UserFlow", "HomePage");
		Analytics.trackFlow("AudioMerger", "NewHomePage");
		Analytics.trackEvent("VideoMerger_UserFlow", "HomePage");
		Analytics.trackFlow("VideoMerger", "NewHomePage");
		Analytics.trackEvent("VideoSpeed_UserFlow", "HomePage");
		Analytics.trackFlow("VideoSpeed", "NewHomePage");
		Analytics.trackEvent("AudioSpeed_UserFlow", "HomePage");
		Analytics.trackFlow("AudioSpeed", "NewHomePage");
		Analytics.trackEvent("VideoCompressor_UserFlow", "HomePage");
		Analytics.trackFlow("VideoCompressor", "NewHomePage");
	}

	/**
	 * Empty or null text hides the badge. The count only chooses the shape, and "∙∙∙" always gets
	 * the pill even though its count is 0. Example: count 12 gives a wrap-content pill with 6dp
	 * side padding around "12".
	 */
	private void setBadgeText(String text, int count) {
		if (TextUtils.isEmpty(text)) {
			hideBadge();
			return;
		}

		badgeView.setText(text);
		badgeView.setVisibility(View.VISIBLE);

		ViewGroup.LayoutParams params = badgeView.getLayoutParams();
		// Single digits use a fixed-size round badge, anything else a padded pill
		if (count < 10 && !text.equals("∙∙∙")) {
			params.width = DensityUtil.dpToPx(this, 15.0F);
			badgeView.setBackgroundResource(mp3videoconverter.videotomp3.videotomp3converter.R.drawable.ev);
			badgeView.setPadding(0, 0, 0, 0);
		} else {
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			badgeView.setBackgroundResource(mp3videoconverter.videotomp3.videotomp3converter.R.drawable.ex);
			badgeView.setPadding(DensityUtil.dpToPx(this, 6.0F), 0, DensityUtil.dpToPx(this, 6.0F), 0);
		}
	}

	/**
	 * A null locale counts as not English and falls back to app_name from the pangle R class.
	 */
	private void updateTitle() {
		boolean english = appLocale != null &&
			Locale.ENGLISH.getLanguage().equals(appLocale.getLanguage());
		int titleResId = english ?
			mp3videoconverter.videotomp3.videotomp3converter.R.string.nk :
			com.google.ads.mediation.pangle.R.string.app_name;

		String title = getString(titleResId);
		titleView.setText(title);
	}

	/**
	 * The dialog is created before the listeners that dismiss it are attached. The f0 view only
	 * closes the dialog; the ja view closes it, opens PickerActivity with AudioCutterActivity
	 * named as the target, and swaps the guide flags to manual mode.
	 */
	private void showAudioCutterPopup() {
		Analytics.trackEvent("AudioCutter_Popup", "Popup_Show");

		AlertDialog.Builder builder = new AlertDialog.Builder(
			this,
			mp3videoconverter.videotomp3.videotomp3converter.R.style.o8
		);

		View dialogView = LayoutInflater.from(this)
			.inflate(mp3videoconverter.videotomp3.videotomp3converter.R.layout.bw, null);

		builder.setView(dialogView);

		Dialog dialog = builder.create();

		dialogView.findViewById(mp3videoconverter.videotomp3.videotomp3converter.R.id.f0)
			.setOnClickListener(v -> {
				dialog.dismiss();
			});

		dialogView.findViewById(mp3videoconverter.videotomp3.videotomp3converter.R.id.ja)
			.setOnClickListener(v -> {
				Analytics.trackEvent("AudioCutter_Popup", "Pupup_Click_Try");
				Analytics.trackFlow("AudioCutter", "Pupup_Click_Try");

				dialog.dismiss();

				Intent intent = new Intent(this, PickerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("r6hXyxYb", AudioCutterActivity.class.getName());
				intent.putExtra("YilIilI", 3);
				intent.putExtra("Yhl96ilI0", 9);
				intent.putExtra("x3saYvD2", false);

				startActivity(intent);

				// Adding the manual flag and removing the guide flag together keeps the two flags
				// from both being set after this path.
				GuideFlags.getInstance().add("AudioCutter_EditPage_Show_Manual");
				GuideFlags.getInstance().remove("AudioCutter_EditPage_Show_Guide");
			});

		dialog.show();
	}

	/**
	 * Returns true only when the overlay was shown, so onBackPressed finishes in every other case:
	 * remote config off, pro user, overlay already visible, or no loaded ad. Because of the
	 * visibility check, a second back press while the overlay is up finishes the activity.
	 */
	private boolean showHomeExitAd() {
		if (!RemoteConfigHelper.getBoolean("homeExitAdEnable")) {
			return false;
		}

		if (isPro) {
			return false;
		}

		if (exitAdView != null && exitAdView.getVisibility() == View.VISIBLE) {
			return false;
		}

		// The field is replaced on each call, so releaseExitAd destroys whichever ad was fetched
		// last.
		exitAd = ExitAdLoader.getInstance().getAd();

		if (exitAd == null || !exitAd.isLoaded()) {
			return false;
		}

		// Views are found and listeners set only on the first show; later shows only replay the
		// animations.
		if (exitAdView == null) {
			exitAdView = findViewById(mp3videoconverter.videotomp3.videotomp3converter.R.id.gd);
			exitAdContainer = findViewById(mp3videoconverter.videotomp3.videotomp3converter.R.id.ge);

			int bottomPadding = 0;
			if (DensityUtil.hasNavigationBar(this)) {
				bottomPadding = DensityUtil.getNavigationBarHeight(this);
			}

			// Bottom padding equal to the navigation bar height keeps the ad above that bar.
			exitAdContainer.setPadding(0, 0, 0, bottomPadding);

			// A View that still has a parent throws when added to another group, so the ad view is
			// detached first.
			ViewUtils.removeFromParent(exitAd.getView());
			exitAdContainer.addView(exitAd.getView(), 0, exitAd.getLayoutParams());

			// Tapping outside the ad only hides the overlay; the activity stays open.
			exitAdView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitAdView.clearAnimation();
					exitAdContainer.clearAnimation();

					exitAdView.setVisibility(View.GONE);
					exitAdContainer.setVisibility(View.GONE);
				}
			});

			View closeButton = exitAdContainer.findViewById(mp3videoconverter.videotomp3.videotomp3converter.R.id.hg);
			// The close button destroys the ad and leaves the app screen.
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					releaseExitAd();
					finish();
				}
			});
		}

		Animation showAnimation = new AlphaAnimation(0.0F, 1.0F);
		showAnimation.setDuration(350L);
		exitAdView.setAnimation(showAnimation);

		Animation popupAnimation = AnimationUtils.loadAnimation(this, mp3videoconverter.videotomp3.videotomp3converter.R.anim.o);
		exitAdContainer.setAnimation(popupAnimation);

		exitAdView.setVisibility(View.VISIBLE);
		exitAdContainer.setVisibility(View.VISIBLE);

		return true;
	}

	/**
	 * Position 1 highlights the output tab, shows the output title and zeroes the stored badge
	 * count. The badge is hidden only when idle, so the running indicator stays visible. Any other
	 * position highlights home, hides the selection bar and restores the app title.
	 */
	private void updateTabs(int position) {
		if (position == 1) {
			homeTab.setTextColor(getResources().getColor(mp3videoconverter.videotomp3.videotomp3converter.R.color.bk));
			homeTab.setCompoundDrawablesWithIntrinsicBounds(null, MediaUtils2.getLayeredDrawable(this,
				mp3videoconverter.videotomp3.videotomp3converter.R.drawable.pi,
				mp3videoconverter.videotomp3.videotomp3converter.R.drawable.e4),
				null,
				null);

			outputTab.setTextColor(getResources().getColor(mp3videoconverter.videotomp3.videotomp3converter.R.color.bu));
			outputTab.setCompoundDrawablesWithIntrinsicBounds(null, MediaUtils2.getLayeredDrawable(this,
				mp3videoconverter.videotomp3.videotomp3converter.R.drawable.po,
				mp3videoconverter.videotomp3.videotomp3converter.R.drawable.e5),
				null,
				null);

			titleView.setText(mp3videoconverter.videotomp3.videotomp3converter.R.string.k9);

			if (com.torsavia.videotomp3.service.TaskManager.getInstance().isIdle()) {
				hideBadge();
			}

			PrefUtils.putInt("S74X0PrD", 0);
		} else {
			homeTab.setTextColor(getResources().getColor(mp3videoconverter.videotomp3.videotomp3converter.R.color.bu));
			homeTab.setCompoundDrawablesWithIntrinsicBounds(null, MediaUtils2.getLayeredDrawable(this,
				mp3videoconverter.videotomp3.videotomp3converter.R.drawable.pj,
				mp3videoconverter.videotomp3.videotomp3converter.R.drawable.e5),
				null,
				null);

			outputTab.setTextColor(getResources().getColor(mp3videoconverter.videotomp3.videotomp3converter.R.color.bk));
			outputTab.setCompoundDrawablesWithIntrinsicBounds(null, MediaUtils2.getLayeredDrawable(this,
				mp3videoconverter.videotomp3.videotomp3converter.R.drawable.pn,
				mp3videoconverter.videotomp3.videotomp3converter.R.drawable.e4),
				null,
				null);

			selectionBar.setVisibility(View.GONE);

			updateTitle();
		}
	}

	/**
	 * Returns true at once when storage access is already held. Otherwise it returns false and
	 * either asks the system, remembering the action for onRequestPermissionsResult (request code
	 * 1), or sends the user to app settings. The pending action is cleared first so a stale one
	 * can't run.
	 */
	public boolean requestStoragePermission(int action) {
		this.pendingPermissionAction = -1;

		boolean granted = PermissionUtils.hasPermissions(App.getAppContext(), PermissionUtils.getStoragePermissions());
		if (!granted) {
			// "firstRequestP" becomes 1 after the first result. Until then the system dialog is
			// tried even though no rationale is reported, because
			// shouldShowRequestPermissionRationale returns false before the first request.
			boolean firstRequest = PrefUtils.getInt("firstRequestP", 0) != 1;

			if (firstRequest || shouldShowRequestPermissionRationale(
				PermissionUtils.getStoragePermission(App.getAppContext(), true)
			)) {
				pendingPermissionAction = action;

				// requestPermissions only exists from API 23, so below that no dialog is shown.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					requestPermissions(PermissionUtils.getStoragePermissions(), 1);
				}
			} else {
				PermissionUtils.openAppSettings(this, 1);
			}
		}

		return granted;
	}

	/**
	 * The ad is destroyed only when the container exists, which happens after the overlay has been
	 * shown at least once.
	 */
	private void releaseExitAd() {
		if (exitAdContainer != null) {
			exitAdContainer.removeAllViews();

			if (exitAd != null) {
				exitAd.destroy();
				exitAd = null;
			}
		}
	}

	/**
	 * Key for putFragment and getFragment; ids 0 and 1 match the pager positions.
	 */
	private String fragmentTag(long id) {
		return "mainActivityFragment:" + id;
	}

	/**
	 * Tab -1 makes onNewIntent leave the output sub-tab unchanged.
	 */
	public static void start(Context context, int action) {
		startWithExtras(context, action, (byte) -1, false, false);
	}

	public static void start(Context context, int action, byte tab) {
		startWithExtras(context, action, tab, false, false);
	}

	/**
	 * The action is the pager page to open; the other three extras are read back in setupViewPager
	 * and onNewIntent under the same keys.
	 */
	public static void startWithExtras(
		Context context,
		int action,
		byte tab,
		boolean showExitAd,
		boolean scrollToTop
	) {
		Intent intent = new Intent(context, MainActivity.class);

		intent.putExtra("fr4u07Lon1", action);
		intent.putExtra("xi3kdl2", tab);
		intent.putExtra("fa907Lb0P1", showExitAd);
		intent.putExtra("f8gb7LHpP1", scrollToTop);

		context.startActivity(intent);
	}

	@Override
	protected boolean shouldShowBanner() {
		return true;
	}

	@Override
	protected void setBannerVisible(boolean visible) {
		// premiumButton is null until initViews runs, hence the check.
		super.setBannerVisible(visible);

		if (visible && premiumButton != null) {
			premiumButton.setImageResource(mp3videoconverter.videotomp3.videotomp3converter.R.drawable.oq);
		}
	}

	private void applyStatusBarColor() {
		Window window = getWindow();
		if (window == null) {
			return;
		}

		window.setStatusBarColor(-14539955);
	}

	/**
	 * Must run before setupViewPager, because onPageSelected and updateTabs use these views.
	 * Clicks on the output tab are received by the ot view, while the dv TextView is only
	 * restyled.
	 */
	private void initViews() {
		titleView = findViewById(mp3videoconverter.videotomp3.videotomp3converter.R.id.cb);

		appLocale = App.getInstance().getLocale();
		updateTitle();

		settingsButton = findViewById(mp3videoconverter.videotomp3.videotomp3converter.R.id.wz);
		settingsButton.setOnClickListener(this);

		premiumButton = findViewById(mp3videoconverter.videotomp3.videotomp3converter.R.id.k0);
		premiumButton.setOnClickListener(this);

		if (isPro) {
			setBannerVisible(true);
		}

		selectionBar = findViewById(mp3videoconverter.videotomp3.videotomp3converter.R.id.ld);
		selectionBar.setOnClickListener(this);

		deleteButton = findViewById(mp3videoconverter.videotomp3.videotomp3converter.R.id.l4);
		deleteButton.setOnClickListener(this);

		shareButton = findViewById(mp3videoconverter.videotomp3.videotomp3converter.R.id.lp);
		shareButton.setOnClickListener(this);

		cancelButton = findViewById(mp3videoconverter.videotomp3.videotomp3converter.R.id.kx);
		cancelButton.setOnClickListener(this);

		countView = findViewById(mp3videoconverter.videotomp3.videotomp3converter.R.id.a3d);

		homeTab = findViewById(mp3videoconverter.videotomp3.videotomp3converter.R.id.bs);
		homeTab.setOnClickListener(this);

		outputTab = findViewById(mp3videoconverter.videotomp3.videotomp3converter.R.id.dv);
		findViewById(mp3videoconverter.videotomp3.videotomp3converter.R.id.ot).setOnClickListener(this);

		badgeView = findViewById(mp3videoconverter.videotomp3.videotomp3converter.R.id.sa);

		// Paints the home state without touching currentTab.
		updateTabs(0);
	}

	private void setupViewPager(Bundle savedInstanceState) {
		// Reuses the fragments the FragmentManager restored, so the pager doesn't add duplicates.
		// Any failure leaves the field null and a new instance is made below.
		if (savedInstanceState != null) {
			try {
				homeFragment = (HomeFragment) getSupportFragmentManager()
					.getFragment(savedInstanceState, fragmentTag(0L));

				outputFragment = (OutputTabsFragment) getSupportFragmentManager()
					.getFragment(savedInstanceState, fragmentTag(1L));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (homeFragment == null) {
			homeFragment = HomeFragment.newInstance();
		}

		if (outputFragment == null) {
			// 5 is used only when the intent has no "xi3kdl2" extra.
			byte defaultTab = getIntent().getByteExtra(
				"xi3kdl2",
				(byte) 5
			);

			outputFragment = OutputTabsFragment.newInstance(defaultTab);
		}

		pager = findViewById(mp3videoconverter.videotomp3.videotomp3converter.R.id.a5n);
		pager.setSlideEnable(false);
		pager.setOffscreenPageLimit(2);

		// Behavior 1 (resume only the current fragment) and an offscreen limit of 2 keep both
		// pages alive while only the visible one is resumed.
		pager.setAdapter(
			new FragmentPagerAdapter(
				getSupportFragmentManager(),
				1
			) {
				@Override
				public int getCount() {
					return 2;
				}

				@Override
				public Fragment getItem(int position) {
					switch (position) {
						case 0:
							return homeFragment;

						case 1:
							return outputFragment;

						default:
							return null;
					}
				}

				@Override
				public CharSequence getPageTitle(int position) {
					switch (position) {
						case 0:
							return getString(
								mp3videoconverter.videotomp3.videotomp3converter.R.string.fn
							);

						case 1:
							return getString(
								mp3videoconverter.videotomp3.videotomp3converter.R.string.k9
							);

						default:
							return "";
					}
				}

				@Override
				public int getItemPosition(Object object) {
					// POSITION_NONE makes the pager treat every page as changed on
					// notifyDataSetChanged.
					return -2;
				}
			}
		);

		pager.addOnPageChangeListener(this);
		// The starting page comes from "fr4u07Lon1" (default 0); ViewPager clamps out-of-range
		// values to 0 or 1.
		pager.setCurrentItem(
			getIntent().getIntExtra("fr4u07Lon1", 0)
		);
	}

	@Override
	public void onPageScrolled(
		int position,
		float positionOffset,
		int positionOffsetPixels
	) {
	}

	@Override
	public void onPageSelected(int position) {
		// Repeated selections of the same page are ignored, so tab restyling and the badge reset
		// run once per change.
		if (currentTab == position) {
			return;
		}

		currentTab = position;
		updateTabs(position);

		if (pendingAudioPopup &&
			pager.getCurrentItem() == 0) {
			pendingAudioPopup = false;
			showAudioCutterPopup();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Removing the runnable only when finishing keeps a scheduled return ad alive across an
		// ordinary pause.
		if (isFinishing() && exitRunnable != null) {
			App.getInstance().removeCallbacks(exitRunnable);
		}
	}

	@Override
	protected void onResume() {
		ads.get(this);
		DensityUtil.updateSystemUi(getWindow());
		super.onResume();

		ExitAdLoader.getInstance().load();
		updateBadge();

		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		if (pendingAudioPopup &&
			pager.getCurrentItem() == 0) {
			pendingAudioPopup = false;
			showAudioCutterPopup();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		trackHomePageView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// putFragment needs a fragment attached to this manager, so pages never added are skipped
		// and later recreated in setupViewPager.
		if (homeFragment.isAdded()) {
			getSupportFragmentManager().putFragment(
				outState,
				fragmentTag(0L),
				homeFragment
			);
		}

		if (outputFragment.isAdded()) {
			getSupportFragmentManager().putFragment(
				outState,
				fragmentTag(1L),
				outputFragment
			);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (pager != null) {
			// An intent without the page extra returns to home (0).
			int page = intent.getIntExtra("fr4u07Lon1", 0);
			pager.setCurrentItem(page);

			if (pendingAudioPopup &&
				pager.getCurrentItem() == 0) {
				pendingAudioPopup = false;
				showAudioCutterPopup();
			}
		}

		boolean showExitAdOnResume = intent.getBooleanExtra(
			"fa907Lb0P1",
			false
		);

		if (showExitAdOnResume) {
			if (exitRunnable == null) {
				exitRunnable = () -> {
					showAdIfNeeded();
				};
			}

			// The return ad is shown 500ms later; showAdIfNeeded checks isFinishing because the
			// activity may be closing by then.
			App.getInstance().postDelayed(exitRunnable, 500L);
		}

		// -1, as sent by the two-argument start, leaves the output sub-tab as it is.
		byte outputTab = intent.getByteExtra("xi3kdl2", (byte) -1);
		if (outputFragment != null && outputTab != -1) {
			outputFragment.selectPage(outputTab);
		}

		boolean scrollToTop = intent.getBooleanExtra("f8gb7LHpP1", false);
		if (scrollToTop) {
			// The output list is reloaded only when its page is current.
			if (outputFragment != null && currentTab == 1) {
				outputFragment.reloadIfReady();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(
		int requestCode,
		String[] permissions,
		int[] grantResults
	) {
		if (isFinishing()) {
			return;
		}

		super.onRequestPermissionsResult(
			requestCode,
			permissions,
			grantResults
		);

		// Marks the first request as done, so later denials go to app settings instead of the
		// dialog.
		PrefUtils.putInt("firstRequestP", 1);

		if (requestCode != 1) {
			return;
		}

		// Also proceeds when canReadMedia reports access, even if not every permission was
		// granted. Action 2 opens the output page; any other action notifies the home fragment. A
		// denial clears the action.
		if (PermissionUtils.allGranted(grantResults) || PermissionUtils.canReadMedia(this)) {
			if (pendingPermissionAction == 2) {
				switchToEditTab();
			} else if (homeFragment != null) {
				homeFragment.onPermissionGranted();
			}
		} else {
			pendingPermissionAction = -1;
		}
	}

	private void showAdIfNeeded() {
		if (isFinishing()) {
			return;
		}

		// The return ad is skipped while "kmgJSgyY" is true.
		if (!PrefUtils.getBoolean("kmgJSgyY", false)) {
			InterstitialAds.getReturnAd().show(this);
		}
	}

	/**
	 * Puts the toolbar into selection mode: share, delete, cancel and the j1 count text replace
	 * the title, settings and premium buttons. Sliding is switched off again here.
	 */
	public void onSelectionStarted(int count) {
		if (isFinishing()) {
			return;
		}

		if (pager != null) {
			pager.setSlideEnable(false);
		}

		selectionBar.setVisibility(View.GONE);
		premiumButton.setVisibility(View.GONE);
		settingsButton.setVisibility(View.GONE);

		shareButton.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.VISIBLE);

		titleView.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);

		countView.setVisibility(View.VISIBLE);
		countView.setText(
			getString(
				mp3videoconverter.videotomp3.videotomp3converter.R.string.j1,
				String.valueOf(count)
			)
		);
	}

	/**
	 * Undoes onSelectionCleared's counterpart. editMode keeps the selection bar hidden, and the
	 * count text is reset to "0" before the output page is told to end selection.
	 */
	public void onSelectionCleared(boolean editMode) {
		if (isFinishing()) {
			return;
		}

		selectionBar.setVisibility(
			editMode ? View.GONE : View.VISIBLE
		);

		premiumButton.setVisibility(View.VISIBLE);
		settingsButton.setVisibility(View.VISIBLE);

		shareButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);

		titleView.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.GONE);

		countView.setVisibility(View.GONE);
		countView.setText(
			getString(
				mp3videoconverter.videotomp3.videotomp3converter.R.string.j1,
				"0"
			)
		);

		if (outputFragment != null) {
			outputFragment.endSelection();
		}
	}

	public void hideSelectionBar() {
		if (selectionBar != null &&
			selectionBar.getVisibility() != View.GONE) {
			selectionBar.setVisibility(View.GONE);
		}
	}

	public void showSelectionBar() {
		if (selectionBar != null &&
			selectionBar.getVisibility() != View.VISIBLE) {
			selectionBar.setVisibility(View.VISIBLE);
		}
	}

	public View getFragmentContainer() {
		return findViewById(mp3videoconverter.videotomp3.videotomp3converter.R.id.xk);
	}

	/**
	 * Each of these output-page delegates does nothing until setupViewPager has created
	 * outputFragment.
	 */
	public void updateProgress(int progress, boolean animate) {
		if (outputFragment != null) {
			outputFragment.showProgress(progress, animate);
		}
	}

	public void hideBadge() {
		if (badgeView != null &&
			badgeView.getVisibility() == View.VISIBLE) {
			badgeView.setVisibility(View.GONE);
		}
	}

	public void refreshOutput() {
		if (outputFragment != null) {
			outputFragment.dismissProgress();
		}
	}

	public void setCount(int count) {
		if (countView != null) {
			countView.setText(
				getString(
					mp3videoconverter.videotomp3.videotomp3converter.R.string.j1,
					String.valueOf(count)
				)
			);
		}
	}

	public void resetSelection() {
		if (outputFragment != null) {
			outputFragment.reloadIfReady();
		}
	}

	public void onFileRenamed(String name, String id, byte type) {
		if (outputFragment != null) {
			outputFragment.applyTag(name, id, type);
		}
	}

	public void setOutputFormat(String type, byte action) {
		if (outputFragment != null) {
			outputFragment.removeSelected(type, action);
		}
	}

	@Override
	protected void onActivityResult(
		int requestCode,
		int resultCode,
		Intent data
	) {
		// Every result is passed on to the output page after the base class handles it.
		super.onActivityResult(
			requestCode,
			resultCode,
			data
		);

		if (outputFragment != null) {
			outputFragment.dispatchActivityResult(
				requestCode,
				resultCode,
				data
			);
		}
	}

	/**
	 * MAIN delivery runs these handlers on the UI thread, so views and fragments are touched
	 * directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSaveFinish(SaveFinishEvent event) {
		updateBadge();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSavePathChanged(SavePathChangedEvent event) {
		if (outputFragment != null) {
			outputFragment.onSavePathChanged();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRenameSuccess(RenameSuccessEvent event) {
		if (outputFragment != null) {
			outputFragment.reloadIfReady();
		}
	}

	/**
	 * Only arms the flag; the popup waits until page 0 is current.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFirstVTM(FirstVtmEvent event) {
		pendingAudioPopup = true;
	}

	@Override
	protected void onDestroy() {
		// Both buses and the exit ad are released, and the pending runnable is removed, before the
		// base class tears down.
		EventBus.getDefault().unregister(this);
		EventBusHelper.getInstance().unregister(this);

		releaseExitAd();

		if (exitRunnable != null) {
			App.getInstance().removeCallbacks(exitRunnable);
		}

		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the color applies from the first frame.
		applyStatusBarColor();
		super.onCreate(savedInstanceState);

		// Written as false on every creation of this screen.
		PrefUtils.putBoolean("qaU9l5Yt", false);

		if (App.getInstance().isNewUser()) {
			RemoteConfigHelper.logEvent("N_vtm_Flow_0", "N_HomePage");
		}

		setContentView(mp3videoconverter.videotomp3.videotomp3converter.R.layout.ab);

		// Layout-in-cutout attributes exist only from API 28.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			CutoutUtils.setCutoutMode(attrs, 1);
		}

		Analytics.trackEvent("Homepage_Show", "");

		// initViews must come first, because setupViewPager's page selection calls updateTabs on
		// these views.
		initViews();
		setupViewPager(savedInstanceState);

		EventBusHelper.getInstance().init();
		EventBusHelper.getInstance().register(this);

		StartupHelper.check(this, null);
	}

	@Override
	public void onClick(View view) {
		if (isFinishing()) {
			return;
		}

		switch (view.getId()) {
			case mp3videoconverter.videotomp3.videotomp3converter.R.id.wz:
				// Unlike openOutputPathSetting, this path also finishes the activity.
				startActivity(new Intent(this, SettingsActivity.class));
				finish();
				break;

			case mp3videoconverter.videotomp3.videotomp3converter.R.id.k0:
				PremiumActivity.start(this, "Homepage");
				break;

			case mp3videoconverter.videotomp3.videotomp3converter.R.id.ld:
				// The selection bar starts selection with no item preselected.
				onItemsChanged(null);
				break;

			case mp3videoconverter.videotomp3.videotomp3converter.R.id.l4:
				Analytics.trackClick("OutputPage", "Menu/Delete");
				if (outputFragment != null) {
					outputFragment.deleteSelected();
				}
				break;

			case mp3videoconverter.videotomp3.videotomp3converter.R.id.lp:
				Analytics.trackClick("OutputPage", "Menu/Share");
				if (outputFragment != null) {
					outputFragment.shareSelected();
				}
				break;

			case mp3videoconverter.videotomp3.videotomp3converter.R.id.kx:
				if (outputFragment != null &&
					outputFragment.isSelecting()) {
					outputFragment.clearSelection();
				}
				break;

			case mp3videoconverter.videotomp3.videotomp3converter.R.id.bs:
				// The home tab is ignored when already current or while the output page is
				// selecting.
				if (currentTab == 0) {
					return;
				}
				if (outputFragment != null &&
					outputFragment.isSelecting()) {
					return;
				}
				pager.setCurrentItem(0);
				break;

			case mp3videoconverter.videotomp3.videotomp3converter.R.id.ot:
				if (currentTab == 1) {
					return;
				}

				// When access is missing, the output page is opened later by
				// onRequestPermissionsResult using action 2.
				if (requestStoragePermission(2)) {
					switchToEditTab();
				}
				break;
		}
	}

	public void openOutputPathSetting() {
		startActivity(new Intent(this, SettingsActivity.class));
	}

	public void openFeedback() {
		AppUtils.openFeedback(this);
	}

	public void onItemsChanged(OutputItem item) {
		// Selection starts only on the output page; a null item comes from the selection bar.
		if (currentTab == 1 &&
			outputFragment != null) {
			outputFragment.startSelection(item);
		}
	}

	@Override
	public void onBackPressed() {
		// On the output page, back is swallowed while selecting and otherwise returns to home
		// without finishing.
		if (currentTab == 1) {
			if (outputFragment != null &&
				outputFragment.isSelecting()) {
				return;
			}

			pager.setCurrentItem(0);
			return;
		}

		if (!showHomeExitAd()) {
			finish();
		}
	}

	private void switchToEditTab() {
		// Non-pro users see the output interstitial before the switch; onPageSelected then
		// restyles the tabs and zeroes the badge count.
		if (!isPro) {
			InterstitialAds.getOutputAd().show(this);
		}

		pager.setCurrentItem(1);
	}
}
