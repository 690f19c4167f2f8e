/*
 * Lets the user page through the background images in AppConfig.backgrounds, with the currently
 * chosen clock drawn on top as a preview, and save the shown page's index under
 * AppConfig.backgroundKey. onCreate builds the views before the ads, because the interstitial
 * callbacks dismiss the progressDialog that setupViews creates. A banner sits in adContainer, and
 * an interstitial is requested whenever the shared AppConfig.adCounter reaches a multiple of 3.
 * Pressing back shows a loaded interstitial and closes the screen once it is dismissed. The
 * finishAfterAd and adFailedToLoad fields carry that state between onBackPressed and the
 * interstitial's listener callbacks.
 */
package com.solviria.clock.SettingView;

import android.app.ProgressDialog;
import android.content.res.Resources;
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

public class BGActivity extends BaseActivity {
    private ViewPager viewPager;
    private ImageView saveButton, nextButton, prevButton;
    private int savedPosition = 0;
    /**
     * Public so that BackgroundFragment can read it through its host activity. Its length is the
     * pager's page count and the upper bound used by updateNavArrows.
     */
    public String[] backgrounds = AppConfig.backgrounds;
    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Boxed flags written by the interstitial listener and read in onBackPressed. finishAfterAd is
     * set only on a back press and is never cleared afterwards.
     */
    private Boolean finishAfterAd = false, adFailedToLoad = false;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bg);
        // setupViews must run first because it creates progressDialog, and the interstitial
        // callbacks and showInterstitial call show and dismiss on it.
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

            // Offline, the banner slot is collapsed. The listener's onAdLoaded() makes it visible
            // again.
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                adContainer.setVisibility(View.GONE);
            }

            // Only onAdLoaded acts. If a load still succeeds, it reopens the container that was
            // collapsed for being offline.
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
                // finishAfterAd is true only after onBackPressed, so an ad closed after a back
                // press finishes the activity. Closing also clears any earlier failure flag.
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    adFailedToLoad = false;
                    if (finishAfterAd)
                        finish();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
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
                    // A successful load clears the failure flag, so the next back press may show
                    // this ad.
                    super.onAdLoaded();
                    Logger.log("Int ADVT", "onAdLoaded()");
                    adFailedToLoad = false;
                }

                @Override
                public void onAdOpened() {
                    // The ad now covers the screen, so the wait dialog is removed here as well as
                    // in the delayed runnable.
                    super.onAdOpened();
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // adCounter is a static in AppConfig. It is also bumped by showInterstitial and by
            // ClockActivity's setupAds, so both screens drive one cycle. For example, the counter
            // goes from 5 to 6 here, 6 % 3 == 0, and a load is requested. At 7 or 8 no load
            // happens.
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
        // The banner is destroyed before super.onDestroy(), the reverse of the order in which it
        // was set up.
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
        // The banner is paused before super.onPause(). In onResume it is resumed after
        // super.onResume().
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

    /**
     * Sets the arrows from the pager position. The first check wins, so position 0 always hides
     * prev, even when it is also the last page. The method is called once after the initial
     * setCurrentItem and again on every page selection.
     */
    private void updateNavArrows() {
        try {
            if (viewPager.getCurrentItem() <= 0) {
                prevButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
            } else if (viewPager.getCurrentItem() >= backgrounds.length - 1) {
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

        // preview of the currently chosen clock over the backgrounds
        int index = PrefHelper.getInt(getActivity(), AppConfig.clockKey, 0);
        // The clock index picks the same slot in dials, hourHands, minuteHands and secondHands.
        // The four image views are layered in this frame to form one clock.
        FrameLayout mainLayout = (FrameLayout) findViewById(R.id.clockLayout);
        ImageView bg1 = (ImageView) findViewById(R.id.bg1);
        ImageView bg2 = (ImageView) findViewById(R.id.bg2);
        ImageView bg3 = (ImageView) findViewById(R.id.bg3);
        ImageView bg4 = (ImageView) findViewById(R.id.bg4);
        // Every layer is scaled to a size by size square. When no PREF_TextSize was saved, the
        // side is maxTextSize / 2.
        int size = PrefHelper.getInt(getActivity(), "Daily Clock: PREF_TextSize", AppConfig.maxTextSize / 2);

        bg1.setImageBitmap(AppUtils.scaleBitmap(
                AppUtils.loadBitmap(getActivity(), "working", AppConfig.dials[index]), size, size));
        bg2.setImageBitmap(AppUtils.scaleBitmap(
                AppUtils.loadBitmap(getActivity(), "working", AppConfig.hourHands[index]), size, size));
        bg3.setImageBitmap(AppUtils.scaleBitmap(
                AppUtils.loadBitmap(getActivity(), "working", AppConfig.minuteHands[index]), size, size));
        bg4.setImageBitmap(AppUtils.scaleBitmap(
                AppUtils.loadBitmap(getActivity(), "working", AppConfig.secondHands[index]), size, size));

        // The top margin comes from PREF_ClockPos and shifts the preview down. The default of 0
        // leaves it at the top.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, PrefHelper.getInt(getActivity(), "Daily Clock: PREF_ClockPos", 0), 0, 0);
        mainLayout.setLayoutParams(params);

        // savedPosition only seeds the pager's starting page and the save log. Saving a new page
        // does not update it.
        savedPosition = PrefHelper.getInt(getActivity(), AppConfig.backgroundKey, 0);

        BackgroundPagerAdapter adapter = new BackgroundPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        // The page listener is attached after this call, so it sees no event for the initial page.
        // The updateNavArrows call at the end of the method covers that page.
        viewPager.setCurrentItem(savedPosition);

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

    /**
     * Shows a progress dialog for 500 ms and then calls show() when isLoaded() holds.
     * Otherwise it requests a load.
     */
    private void showInterstitial() {
        try {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                // A shown ad also advances the shared counter, which shifts which later setupAds
                // call requests a load.
                AppConfig.adCounter++;
                progressDialog.show();
                // The Handler is created on the calling thread, so the runnable runs on that
                // thread's looper after 500 ms.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        interstitialAd.show();
                    }
                }, 500);

            } else {
                // When nothing is loaded, a load is started and nothing is shown. If the call came
                // from a back press, finishAfterAd stays true, so a later close of an ad finishes
                // the screen.
                loadInterstitial();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadInterstitial() {
        try {
            // Requests only when isLoading() and isLoaded() are both false; repeated calls start no
            // new load while either holds.
            if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                // createAdRequest is inherited from the activity's superclass, and the banner uses
                // it too.
                interstitialAd.loadAd(createAdRequest(getActivity()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public class BackgroundPagerAdapter extends FragmentPagerAdapter {

        public BackgroundPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Positions run from 0 to backgrounds.length - 1, and this range bounds both the
            // arrows and the index that can be saved.
            return backgrounds.length;
        }

        @Override
        public Fragment getItem(int position) {
            // A throwaway instance exists only to call newInstance. The position goes into the
            // arguments Bundle, which fragments keep across re-creation.
            return new BackgroundFragment().newInstance(position);
        }

    }

    /**
     * Static, so it keeps no reference to the activity. It casts getActivity() to BGActivity, so it works
     * only when that returns a BGActivity.
     */
    public static class BackgroundFragment extends Fragment {
        public BackgroundFragment newInstance(int position) {
            BackgroundFragment f = new BackgroundFragment();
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
            // The layout is inflated without a parent, so no container layout params are applied
            // to rootView.
            View rootView = inflater.inflate(R.layout.v_bg, null);

            ImageView bgImg = (ImageView) rootView.findViewById(R.id.imageView);

            // The position stored by newInstance picks which entry of the host activity's
            // backgrounds array is loaded.
            bgImg.setImageBitmap(AppUtils.loadBitmap(getActivity(),
                    "working",
                    ((BGActivity) getActivity()).backgrounds[getArguments().getInt("position")]));

            return rootView;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                // Online, next always advances. Offline, it advances only while the current item
                // is at most freeLimit, so the button can reach page freeLimit + 1 and no further.
                // Beyond that a premium toast shows. ViewPager clamps any target past the last
                // page.
                case R.id.nextButton:
                    try {
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            viewPager.setCurrentItem(viewPager
                                    .getCurrentItem() + 1);
                        } else {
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

                // At page 0, the target -1 is clamped to 0 by ViewPager. The arrow is hidden there
                // anyway.
                case R.id.prevButton:
                    try {
                        viewPager.setCurrentItem(viewPager
                                .getCurrentItem() - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.saveButton:
                    // This logs the position the screen opened on, not the page being saved.
                    Logger.log("position", "=" + savedPosition);

                    try {
                        // ClockActivity reads the index stored here to pick its background bitmap.
                        PrefHelper.putInt(getApplicationContext(), AppConfig.backgroundKey, viewPager
                                .getCurrentItem());
                        AppUtils.showToast(getActivity(), "Saved Successfully");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }

        }
    };

    @Override
    public void onBackPressed() {

        // The interstitial is tried only when online, isLoaded() holds and the last load did not
        // fail. Otherwise the screen closes at once.
        if (AppUtils.isNetworkAvailable(getActivity()) && interstitialAd.isLoaded() && !adFailedToLoad) {
            Logger.log("isFailedLoad", "isFailedLoad=" + adFailedToLoad);
            // Set before showing, so onAdClosed finishes the activity once the ad is dismissed.
            finishAfterAd = true;
            showInterstitial();
        } else {
            finish();
        }
    }

}
