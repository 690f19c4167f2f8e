/*
 * Shows one pager page per entry of AppConfig.THEMES, each page drawing that theme's bitmap plus
 * four preview bitmaps, and opens on the page whose index is today's day of the month minus one.
 * setupViews must run before loadAds, because the interstitial listener dismisses the progress
 * dialog that setupViews creates. The arrow buttons step the pager, the save button writes the
 * shown index and the opening index to default preferences, and the info button opens a help
 * dialog. A banner fills the ad container, and a back press can go through an interstitial whose
 * close callback then finishes the activity.
 */
package com.solviria.clock.SettingView;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.solviria.clock.BaseActivity;
import com.solviria.clock.R;
import com.solviria.clock.common.AppConfig;
import com.solviria.clock.common.AppUtils;
import com.solviria.clock.common.Logger;
import com.solviria.clock.common.PrefHelper;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;

public class DailyThemeActivity extends BaseActivity {

    private ImageView nextButton;
    private ImageView prevButton;
    private ImageView saveButton;
    private ImageView infoButton;
    private TextView pageNumber;
    private androidx.viewpager.widget.ViewPager pager;
    /**
     * Zero-based page index for today, set once in setupViews and also logged when saving.
     */
    private int selectedDay = 0;
    /**
     * Same array object as AppConfig.THEMES; its length sets both the page count and the last-page
     * check in updatePageNumber.
     */
    private String[] themes = AppConfig.THEMES;
    /**
     * Today's index as computed at setup; it is saved next to the chosen page so both can be read
     * back later.
     */
    private int savedPosition = 0;
    /**
     * Created in setupViews, shown for the half second before an interstitial, and dismissed by
     * that ad's open and failure callbacks.
     */
    private ProgressDialog progressDialog;



    private InterstitialAd interstitialAd;
    /**
     * Boxed flags written by the interstitial listener and read by onBackPressed; both start
     * false.
     */
    private Boolean finishOnAdClose = false, adFailed = false;
    private AdView adView;

    /**
     * Builds one page from its "position" argument, reading PREVIEW_THEMES_1 to PREVIEW_THEMES_4
     * at the same index as themes, so those arrays need at least as many entries.
     */
    public static class PageFragment extends Fragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        /**
         * The cast of getActivity() means this fragment works only inside DailyThemeActivity.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.page_daily_theme, null);
            ImageView image = (ImageView) view.findViewById(R.id.ivDailyTheme);
            FrameLayout clockLayout = (FrameLayout) view.findViewById(R.id.clockLayout);

            ImageView previewImage1 = (ImageView) view.findViewById(R.id.ivPreviewImage1);
            ImageView previewImage2 = (ImageView) view.findViewById(R.id.ivPreviewImage2);
            ImageView previewImage3 = (ImageView) view.findViewById(R.id.ivPreviewImage3);
            ImageView previewImage4 = (ImageView) view.findViewById(R.id.ivPreviewImage4);

            // Previews are scaled to this size in both dimensions; when the preference is unset it
            // is half of BASE_TEXT_SIZE, so a base of 40 gives 20.
            int previewTextSize = PrefHelper.getInt(getActivity(), "Daily Clock: PREF_TextSize", (AppConfig.BASE_TEXT_SIZE / 2));

            try {
                String themeToLoad = ((DailyThemeActivity) getActivity()).themes[getArguments().getInt("position")];
                image.setImageBitmap(AppUtils.loadBitmap(getActivity(), "working", themeToLoad));

                previewImage1.setImageBitmap(AppUtils.scaleBitmap(AppUtils.loadBitmap(getActivity(), "working", AppConfig.PREVIEW_THEMES_1[getArguments().getInt("position")]), previewTextSize, previewTextSize));
                previewImage2.setImageBitmap(AppUtils.scaleBitmap(AppUtils.loadBitmap(getActivity(), "working", AppConfig.PREVIEW_THEMES_2[getArguments().getInt("position")]), previewTextSize, previewTextSize));
                previewImage3.setImageBitmap(AppUtils.scaleBitmap(AppUtils.loadBitmap(getActivity(), "working", AppConfig.PREVIEW_THEMES_3[getArguments().getInt("position")]), previewTextSize, previewTextSize));
                previewImage4.setImageBitmap(AppUtils.scaleBitmap(AppUtils.loadBitmap(getActivity(), "working", AppConfig.PREVIEW_THEMES_4[getArguments().getInt("position")]), previewTextSize, previewTextSize));

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // The stored clock offset becomes the clock layout's top margin and shifts it
                // down; it is 0 when unset.
                lp.setMargins(0, PrefHelper.getInt(getActivity(), "Daily Clock: PREF_ClockPos", 0), 0, 0);


                clockLayout.setLayoutParams(lp);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }

        /**
         * Stores the index under "position", the key that onCreateView reads back.
         */
        public PageFragment newInstance(int num) {
            PageFragment pageFragment = new PageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("position", num);
            pageFragment.setArguments(bundle);
            return pageFragment;
        }

    }


    /**
     * Inner, non-static class, so getCount can read the activity's themes field.
     */
    public class ThemePagerAdapter extends FragmentPagerAdapter {

        public ThemePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {
            // FragmentPagerAdapter calls this only when it holds no fragment for that position
            // yet; newInstance returns a new fragment carrying arg0 as its position.
            return new DailyThemeActivity.PageFragment().newInstance(arg0);
        }

        @Override
        public int getCount() {
            return themes.length;
        }

    }

    @Override
    protected
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_theme);
        setupViews();
        loadAds();
    }

    private void loadAds() {
        try {
            final LinearLayout container = (LinearLayout) findViewById(R.id.adView);

            adView = new AdView(this);
            adView.setAdUnitId(getResources().getString(R.string.admob_banner_id));

            adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
            adView.loadAd(createAdRequest(getActivity()));
            container.addView(adView);

            // Offline, the banner container starts hidden. Its listener's onAdLoaded() shows it
            // again.
            if (!AppUtils.isNetworkAvailable(getActivity())) container.setVisibility(View.GONE);

            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(int i) {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLoaded() {
                    container.setVisibility(View.VISIBLE);
                }
            });

            interstitialAd = new InterstitialAd(getActivity());
            interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
            // adFailed gates onBackPressed, and finishOnAdClose lets onAdClosed() finish the
            // activity after the ad.
            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Clearing adFailed here lets a later back press try an ad again once one has
                    // loaded.
                    adFailed = false;
                    if (finishOnAdClose)
                        DailyThemeActivity.this.finish();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Logger.log("Int ADVT", "onAdFailedToLoad()");
                    // Once set, onBackPressed skips the ad and finishes at once; the progress
                    // dialog is dismissed in case showInterstitial had it up.
                    adFailed = true;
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
                    adFailed = false;
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Preload the interstitial only on every third visit
            AppConfig.adCounter++;
            // adCounter is static and showInterstitial also increments it, so with the counter at
            // 2 this visit makes it 3 and preloads, while visits that reach 4 and 5 do not.
            if (AppConfig.adCounter % 3 == 0) {
                loadInterstitial();
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the previous arrow on the first page and the next arrow on the last, and shows the
     * page as a one-based number, so index 0 reads "1".
     */
    private void updatePageNumber() {
        try {
            if (pager.getCurrentItem() <= 0) {
                prevButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
            } else if (pager.getCurrentItem() >= themes.length - 1) {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
            } else {
                prevButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
            }
            pageNumber.setText("" + (pager.getCurrentItem() + 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupViews() {

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait while loading Ads...");

        nextButton = (ImageView) findViewById(R.id.ivNext);
        prevButton = (ImageView) findViewById(R.id.ivPrevious);
        saveButton = (ImageView) findViewById(R.id.ivSave);
        infoButton = (ImageView) findViewById(R.id.ivInfo);
        pageNumber = (TextView) findViewById(R.id.tvPageNumber);

        nextButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        infoButton.setOnClickListener(clickListener);


        // Start on the page matching today's day of the month
        selectedDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // DAY_OF_MONTH starts at 1, so on the 15th the pager opens at index 14.
        selectedDay--;
        // savedPosition keeps this opening index even after the user pages away.
        savedPosition = selectedDay;
        ThemePagerAdapter adapter = new ThemePagerAdapter(getSupportFragmentManager());
        pager = (androidx.viewpager.widget.ViewPager) findViewById(R.id.pager);


        pager.setAdapter(adapter);
        // This is set before the listener below is attached, so onPageSelected does not fire for
        // it; the updatePageNumber call at the end covers the first page.
        pager.setCurrentItem(selectedDay);

        pager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int page) {
                // Runs for swipes and for button-driven setCurrentItem calls alike.
                updatePageNumber();
            }

            public void onPageScrollStateChanged(int position) {
            }

            public void onPageScrolled(int position,
                          float positionOffset, int positionOffsetPixels) {
            }

        });

        updatePageNumber();
    }

    /**
     * One listener serves all four buttons and dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ivNext:
                    try {
                        // Without network only the free pages can be browsed
                        if (AppUtils.isNetworkAvailable(getActivity()))
                            pager.setCurrentItem(pager.getCurrentItem() + 1);
                        else {
                            // For example, with MAX_FREE_PAGE at 4, index 4 can still advance to
                            // 5, but from index 5 the no-internet toast is shown instead.
                            if (pager.getCurrentItem() <= AppConfig.MAX_FREE_PAGE)
                                pager.setCurrentItem(pager.getCurrentItem() + 1);
                            else
                                AppUtils.showToast(getActivity(), getString(R.string.no_internet));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.ivPrevious:
                    try {
                        // At index 0 this asks for -1, which ViewPager clamps to 0.
                        pager.setCurrentItem(pager.getCurrentItem() - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.ivSave:
                    Logger.log("position", "=" + selectedDay);
                    try {
                        if (pager.getCurrentItem() <= themes.length - 1) {
                            // PREF_POSITION receives the page on screen and PREF_SAVED_POSITION
                            // the opening page from setup, both as zero-based indexes.
                            PrefHelper.putInt(getApplicationContext(), AppConfig.PREF_POSITION, pager.getCurrentItem());
                            PrefHelper.putInt(getApplicationContext(), AppConfig.PREF_SAVED_POSITION, savedPosition);
                            AppUtils.showToast(getActivity(), "Saved Successfully");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case R.id.ivInfo:
                    try {
                        // A new untitled dialog is built on each tap; the close icon and the OK
                        // text both just dismiss it.
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_help);
                        ImageView close = (ImageView) dialog.findViewById(R.id.ivclose);
                        TextView okText = (TextView) dialog.findViewById(R.id.tvOkText);

                        close.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        okText.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    };

    /**
     * Shows the progress dialog for 500 ms before calling show(). If isLoaded() is false, it
     * requests a load instead.
     */
    private void showInterstitial() {
        try {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                // Counting a shown ad here moves the same counter that loadAds checks for its
                // every-third preload.
                AppConfig.adCounter++;
                progressDialog.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The Handler is bound to the calling thread's looper, so when called from
                        // onBackPressed this runs on the UI thread.
                        progressDialog.dismiss();
                        interstitialAd.show();
                    }
                }, 500);
            } else
                loadInterstitial();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadInterstitial() {
        try {
            // A request is sent only when both isLoading() and isLoaded() return false.
            if (!interstitialAd.isLoading()) if (!interstitialAd.isLoaded()) interstitialAd.loadAd(createAdRequest(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // finishOnAdClose makes the onAdClosed() callback close the activity, so it stays open
        // until that callback runs. Otherwise it finishes at once.
        if (AppUtils.isNetworkAvailable(getActivity()) && interstitialAd.isLoaded() && !adFailed) {
            Logger.log("isFailedLoad", "isFailedLoad=" + adFailed);
            finishOnAdClose = true;
            showInterstitial();
        } else finish();
    }

    @Override
    public void onDestroy() {
        try {
            // adView stays null if loadAds threw before creating it, hence the null checks in
            // these three lifecycle methods.
            if (adView != null) adView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            // The banner is paused before the superclass pause and resumed after the superclass
            // resume.
            if (adView != null) adView.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (adView != null) adView.resume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
