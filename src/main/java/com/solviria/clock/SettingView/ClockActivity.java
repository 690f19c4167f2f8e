/*
 * Lets the user page through the clock faces in AppConfig.dials, each page layering a dial and
 * three hands over the background saved by BGActivity, and save the shown index under
 * AppConfig.clockKey. Views are set up before ads, because the interstitial callbacks dismiss the
 * progressDialog built in setupViews. Ad handling matches BGActivity: a banner in adContainer, an
 * interstitial requested when the shared AppConfig.adCounter reaches a multiple of 3, and a back
 * press that shows a loaded interstitial and then finishes in onAdClosed through finishAfterAd.
 */
package com.solviria.clock.SettingView;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solviria.clock.BaseActivity;
import com.solviria.clock.R;
import com.solviria.clock.common.AppConfig;
import com.solviria.clock.common.AppUtils;
import com.solviria.clock.common.Logger;
import com.solviria.clock.common.PrefHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ClockActivity extends BaseActivity {
	private ViewPager viewPager;
	private ImageView saveButton;
	private ImageView nextButton;
	private ImageView prevButton;
	/**
	 * Its length is the page count and the upper bound for the arrows and for the index that can
	 * be saved.
	 */
	private String[] dials = AppConfig.dials;
	private int savedPosition = 0;
	private AdView adView;
	private InterstitialAd interstitialAd;
	/**
	 * Shared between onBackPressed and the interstitial listener. A later successful load or close
	 * clears adFailedToLoad.
	 */
	private Boolean finishAfterAd = false, adFailedToLoad = false;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_clock);
		setupViews();
		setupAds();
	}

	private void setupAds() {
		try {
			final LinearLayout adContainer = (LinearLayout) findViewById(R.id.adContainer);
			adView = new AdView(this);
			adView.setAdUnitId(getResources().getString(R.string.clock_banner_vid));
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.loadAd(createAdRequest(getActivity()));
			adContainer.addView(adView);

			// The banner starts hidden when offline. The banner listener's onAdLoaded shows it if
			// a load still succeeds.
			if (!AppUtils.isNetworkAvailable(getActivity())) {
				adContainer.setVisibility(View.GONE);
			}

			adView.setAdListener(new AdListener() {

				@Override
				public void onAdClosed() {
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
				}

				@Override
				public void onAdLoaded() {
					adContainer.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdOpened() {
				}
			});

			interstitialAd = new InterstitialAd(getActivity());
			interstitialAd.setAdUnitId(getResources().getString(R.string.clock_interstitial_vid));
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					// Clears the failure flag. When the close follows a back press, it also
					// finishes the activity.
					super.onAdClosed();
					adFailedToLoad = false;
					if (finishAfterAd)
						finish();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					// After a failure, onBackPressed finishes without an ad until a later load
					// succeeds.
					super.onAdFailedToLoad(errorCode);
					Logger.log("Int ADVT", "onAdFailedToLoad()");
					adFailedToLoad = true;
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					Logger.log("Int ADVT", "onAdLoaded()");
					adFailedToLoad = false;
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					try {
						// The shown ad replaces the wait dialog, so the dialog is dismissed here
						// as well as in the delayed runnable.
						progressDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// Example: the counter goes from 8 to 9 here, 9 % 3 == 0, so a load is requested.
			// Opening either screen or showing an ad moves this same static counter.
			AppConfig.adCounter++;
			if (AppConfig.adCounter % 3 == 0) {
				loadInterstitial();
			}

		} catch (Resources.NotFoundException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		try {
			if (adView != null) {
				adView.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		try {
			if (adView != null) {
				adView.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			if (adView != null) {
				adView.resume();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void updateNavArrows() {
		try {
			// Position 0 hides prev, dials.length - 1 hides next, and otherwise both arrows show.
			// The first check wins when both would match.
			if (viewPager.getCurrentItem() <= 0) {
				prevButton.setVisibility(View.GONE);
				nextButton.setVisibility(View.VISIBLE);
			} else if (viewPager.getCurrentItem() >= dials.length - 1) {
				prevButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.GONE);
			} else {
				prevButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setupViews() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("Please wait while loading Ads...");
		nextButton = (ImageView) findViewById(R.id.nextButton);
		prevButton = (ImageView) findViewById(R.id.prevButton);
		saveButton = (ImageView) findViewById(R.id.saveButton);

		nextButton.setOnClickListener(clickListener);
		prevButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);

		// the saved background behind the clock previews
		LinearLayout positionLtv = (LinearLayout) findViewById(R.id.mainLtv);

		// When nothing was saved, the index defaults to 0. The chosen background bitmap fills the
		// root layout behind every clock page.
		int index = PrefHelper.getInt(getActivity(), AppConfig.backgroundKey, 0);
		positionLtv.setBackgroundDrawable(new BitmapDrawable(AppUtils.loadBitmap(getActivity(),
				"working",
				AppConfig.backgrounds[index])));

		// The saved clock picks the starting page. Saving does not update savedPosition.
		savedPosition = PrefHelper.getInt(getActivity(), AppConfig.clockKey, 0);

		ClockPagerAdapter adapter = new ClockPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(savedPosition);

		// Attached after setCurrentItem, so the initial arrow state comes from the updateNavArrows
		// call below.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int currentPosition) {
				updateNavArrows();
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		updateNavArrows();
	}

	private void showInterstitial() {
		try {
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				// A shown ad advances the shared counter as well, which shifts the
				// every-third-open load cycle.
				AppConfig.adCounter++;
				progressDialog.show();
				// The progress dialog stays up for 500 ms before show() is called on the
				// interstitial.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						progressDialog.dismiss();
						interstitialAd.show();
					}
				}, 500);

			} else {
				// With no loaded ad, nothing is shown and only a load is started.
				loadInterstitial();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadInterstitial() {
		try {
			// Requests a load only when isLoading() and isLoaded() are both false.
			if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
				interstitialAd.loadAd(createAdRequest(getActivity()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		// Without network, without isLoaded(), or after a failed load, back finishes immediately.
		if (AppUtils.isNetworkAvailable(getActivity()) && interstitialAd.isLoaded() && !adFailedToLoad) {
			Logger.log("isFailedLoad", "isFailedLoad=" + adFailedToLoad);
			// Set before showing, so onAdClosed finishes the activity after the ad is dismissed.
			finishAfterAd = true;
			showInterstitial();
		} else {
			finish();
		}
	}

	public class ClockPagerAdapter extends FragmentPagerAdapter {

		public ClockPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return dials.length;
		}

		@Override
		public Fragment getItem(int position) {
			// A throwaway instance calls newInstance, which stores the position in the fragment's
			// arguments Bundle.
			return new ClockFragment().newInstance(position);
		}

	}

	public static class ClockFragment extends Fragment {
		public ClockFragment newInstance(int position) {
			ClockFragment f = new ClockFragment();
			Bundle b = new Bundle();
			b.putInt("position", position);
			f.setArguments(b);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.v_clock, null);

			FrameLayout clockLayout = (FrameLayout) rootView.findViewById(R.id.clockLayout);

			ImageView bg1 = (ImageView) rootView.findViewById(R.id.bg1);
			ImageView bg2 = (ImageView) rootView.findViewById(R.id.bg2);
			ImageView bg3 = (ImageView) rootView.findViewById(R.id.bg3);
			ImageView bg4 = (ImageView) rootView.findViewById(R.id.bg4);
			// When no PREF_TextSize was saved, the side defaults to maxTextSize / 2, and all four
			// layers get this square size.
			int size = PrefHelper.getInt(getActivity(), "Daily Clock: PREF_TextSize", AppConfig.maxTextSize / 2);

			try {
				// The page position indexes the same slot in all four arrays. An exception leaves
				// the layers set before it in place, skips the margin, and is only printed.
				bg1.setImageBitmap(AppUtils.scaleBitmap(
						AppUtils.loadBitmap(getActivity(), "working",
								AppConfig.dials[getArguments().getInt("position")]), size, size));
				bg2.setImageBitmap(AppUtils.scaleBitmap(
						AppUtils.loadBitmap(getActivity(), "working",
								AppConfig.hourHands[getArguments().getInt("position")]), size, size));
				bg3.setImageBitmap(AppUtils.scaleBitmap(
						AppUtils.loadBitmap(getActivity(), "working",
								AppConfig.minuteHands[getArguments().getInt("position")]), size, size));
				bg4.setImageBitmap(AppUtils.scaleBitmap(
						AppUtils.loadBitmap(getActivity(), "working",
								AppConfig.secondHands[getArguments().getInt("position")]), size, size));

				// The top margin from PREF_ClockPos places each clock at the same height as
				// BGActivity's preview.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, PrefHelper.getInt(getActivity(), "Daily Clock: PREF_ClockPos", 0), 0,
						0);
				clockLayout.setLayoutParams(params);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return rootView;
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.nextButton:
				try {
					if (AppUtils.isNetworkAvailable(getActivity())) {
						viewPager.setCurrentItem(viewPager
								.getCurrentItem() + 1);
					} else {
						// Offline, the button moves on only while the current item is at most
						// freeLimit, so it stops at page freeLimit + 1. Beyond that a premium
						// toast shows.
						if (viewPager.getCurrentItem() > AppConfig.freeLimit) {
							AppUtils.showToast(getActivity(), getString(R.string.clock_toast_premium));
						} else {
							viewPager.setCurrentItem(viewPager
									.getCurrentItem() + 1);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case R.id.prevButton:
				try {
					// At page 0, the target -1 is clamped to 0 by ViewPager.
					viewPager.setCurrentItem(viewPager
							.getCurrentItem() - 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case R.id.saveButton:
				// This logs the opening position, not the page being saved.
				Logger.log("position", "=" + savedPosition);

				try {

					// Pager positions never exceed dials.length - 1, so this holds for every
					// page. The saved index is later used by BGActivity to index all four clock
					// arrays.
					if (viewPager.getCurrentItem() <= dials.length - 1) {
						PrefHelper.putInt(getApplicationContext(), AppConfig.clockKey, viewPager
								.getCurrentItem());
						AppUtils.showToast(getActivity(), "Saved Successfully");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}

		}
	};

}
