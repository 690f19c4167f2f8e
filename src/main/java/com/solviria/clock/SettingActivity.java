/*
 * Settings screen that shows stored preferences as toggle states and slider positions, and writes
 * each user change back through PrefHelper. In onCreate, initViews binds the views, initAds starts
 * a banner and an interstitial, and updateViews loads preference values into the views.
 * updateViews relies on AppConfig.maxTextSize and clockPositionRange, which BaseActivity.onCreate
 * sets first. Toggle clicks and resets call showInterstitial, which uses the static
 * AppConfig.interstitialCounter to show an ad on every fifth call that finds one loaded. After an
 * ad is closed, its listener loads the next one.
 */
package com.solviria.clock;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solviria.clock.SettingView.BGActivity;
import com.solviria.clock.SettingView.ClockActivity;
import com.solviria.clock.SettingView.DailyThemeActivity;
import com.solviria.clock.common.AppConfig;
import com.solviria.clock.common.AppUtils;
import com.solviria.clock.common.DialogHelper;
import com.solviria.clock.common.PrefHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import views.material.Slider;

public class SettingActivity extends BaseActivity {

    // interstitial ad
    private InterstitialAd interstitialAd;
    // progress dialog
    private ProgressDialog loadingDialog;
    /**
     * Runs the delayed interstitial display; onDestroy clears it so a pending display cannot run
     * after the activity is gone.
     */
    private final Handler handler = new Handler();
    private LinearLayout wallpaperButton, moreAppsButton;
    private LinearLayout shareButton, policyButton, dailyThemeOption, resetButton;
    private LinearLayout bgOption, clockOption;
    private ImageView rateButton;
    private AdView adView;

    /**
     * The text size slider's maximum is AppConfig.maxTextSize; the position slider runs
     * symmetrically around 0, as set in updateViews.
     */
    private Slider textSizeSlider, positionSlider;
    /**
     * Each toggle's selected state mirrors one boolean preference and is updated both on click and
     * in updateViews.
     */
    private ImageView toggleOne, toggleTwo, toggleThree, autoChangeToggle;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // initViews must run first because initAds' dialog use, updateViews and the slider
        // listeners below all read fields it assigns.
        initViews();
        initAds();
        updateViews();

        // While a finger is down on the slider, the parent is told not to intercept, so it cannot
        // take over the drag; on release, interception is allowed again.
        textSizeSlider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle Slider touch events.
                v.onTouchEvent(event);
                // The event is forwarded to the slider's own onTouchEvent and then reported as
                // consumed, so this listener sees the rest of the gesture.
                return true;
            }
        });

        // Same handling as the text size slider, so dragging the position thumb is not taken over
        // by the parent.
        positionSlider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow the parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle Slider touch events.
                v.onTouchEvent(event);
                return true;
            }
        });


        // Each change is saved at once under the same literal key that updateViews reads and
        // resetSettings removes; the three spellings must stay identical.
        textSizeSlider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider slider,float nx, float ny, int preValue, int newValue) {
                PrefHelper.putInt(getActivity(), "Daily Clock: PREF_TextSize", newValue);
            }
        });


        // Saves the signed clock position, which lies between minus and plus half of
        // AppConfig.clockPositionRange.
        positionSlider.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
            @Override
            public void onPositionChanged(Slider slider,float nx, float ny, int preValue, int newValue) {
                PrefHelper.putInt(getActivity(), "Daily Clock: PREF_ClockPos", newValue);
            }
        });
    }


    @Override
    public void onDestroy() {
        // Passing null removes every pending callback and message, including a queued interstitial
        // display.
        handler.removeCallbacksAndMessages(null);
        loadingDialog.dismiss();
        try {
            // adView is null only if initAds stopped before creating it; the try keeps an ad
            // failure from skipping super.onDestroy.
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
            // Pausing the banner before super.onPause, and resuming it after super.onResume, ties
            // it to the activity's visible lifetime.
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

    private void initAds() {

        try {
            final LinearLayout adContainer = (LinearLayout) findViewById(R.id.adContainer);
            adView = new AdView(this);
            // Only Resources.NotFoundException is caught in this method, so a missing ad unit
            // string is logged, while any other exception propagates out of onCreate.
            adView.setAdUnitId(getResources().getString(R.string.banner_ad_id));
            adView.setAdSize(AdSize.SMART_BANNER);
            // The request comes from BaseActivity's per-instance cache, so the banner and the
            // interstitial loads share one AdRequest.
            adView.loadAd(createAdRequest(getActivity()));
            adContainer.addView(adView);
            // hide banner container
            if (!AppUtils.canShowAds(getActivity())) {
                adContainer.setVisibility(View.GONE);
            }
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(int i) {
                }

                @Override
                public void onAdLoaded() {
                    // The container is made visible again only when ads are still allowed at load
                    // time; otherwise a loaded banner stays hidden.
                    if (AppUtils.canShowAds(getActivity())) {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAdOpened() {
                }

            });
            // The interstitial reloads itself whenever it is closed, so a fresh ad can be ready
            // for a later showInterstitial call.
            interstitialAd = new InterstitialAd(getActivity());
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_id));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // load a new ad
                    loadInterstitial();
                }

            });
            loadInterstitial();

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * One listener serves every clickable row, dispatching on view id; the outer try means any
     * failing action is logged instead of crashing the screen.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            try {
                Intent intent;
                switch (view.getId()) {

                    case R.id.shareText:
                        new DialogHelper().showRateDialog(getActivity(), getPackageName());
                        break;

                    case R.id.policyText:
                        AppUtils.openPrivacyPolicy(getActivity());

                        break;

                    // Opens the live wallpaper chooser with MyWallpaperService preselected; the
                    // inner try catches a missing chooser activity.
                    case R.id.liveWallBtn:
                        try {
                            intent = new Intent(
                                    WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                            intent.putExtra(
                                    WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                    new ComponentName(getActivity(), MyWallpaperService.class));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case R.id.moreApps:
                        new DialogHelper().showMoreAppsDialog(getActivity());
                        break;
                    case R.id.rateTxt:
                        new DialogHelper().showDateSettingDialog(getActivity());
                        break;

                    case R.id.dailyThemeOption:
                        intent = new Intent(getActivity(), DailyThemeActivity.class);
                        startActivity(intent);
                        break;

                    case R.id.clockOption:
                        intent = new Intent(getActivity(), ClockActivity.class);
                        startActivity(intent);
                        break;

                    case R.id.bgOption:
                        intent = new Intent(getActivity(), BGActivity.class);
                        startActivity(intent);
                        break;

                    case R.id.resetBtn:
                        resetSettings();
                        break;


                    // Each toggle reads its preference with the same default that updateViews
                    // uses, stores the opposite and selects to match. Example: with
                    // PREF_SHOW_MILLIS unset, the read gives true, false is stored and toggleOne
                    // is deselected.
                    case R.id.rowItemToggle1:
                        boolean showSecondHand = PrefHelper.getBoolean(
                                getActivity(), AppConfig.PREF_SHOW_MILLIS, true );
                        PrefHelper.putBoolean(getActivity(), AppConfig.PREF_SHOW_MILLIS, (!showSecondHand));
                        if (!showSecondHand) {
                            toggleOne.setSelected(true);
                        } else {
                            toggleOne.setSelected(false);
                        }
                        showInterstitial();
                        break;

                    // The default here is false, so the first tap on an unset sweep preference
                    // turns it on and selects toggleTwo.
                    case R.id.rowItemToggle2:
                        boolean sweepEnabled = PrefHelper.getBoolean(
                                getActivity(), AppConfig.PREF_SWEEP, false);
                        PrefHelper.putBoolean(getActivity(), AppConfig.PREF_SWEEP, (!sweepEnabled));
                        if (!sweepEnabled) {
                            toggleTwo.setSelected(true);
                        } else {
                            toggleTwo.setSelected(false);
                        }
                        showInterstitial();
                        break;

                    case R.id.rowItemToggle3:
                        boolean soundEnabled = PrefHelper.getBoolean(
                                getActivity(), AppConfig.PREF_SOUND, true);
                        PrefHelper.putBoolean(getActivity(), AppConfig.PREF_SOUND, (!soundEnabled));
                        if (!soundEnabled) {
                            toggleThree.setSelected(true);
                        } else {
                            toggleThree.setSelected(false);
                        }
                        showInterstitial();
                        break;

                    // Besides flipping the preference, updateViews runs so the daily theme row, or
                    // the clock and background rows, swap visibility at once.
                    case R.id.rowItemToggle4:
                        boolean enableDailyThemes = PrefHelper.getBoolean(
                                getActivity(), "Daily Clock: PREF_AUTO_CHANGE", true);
                        PrefHelper.putBoolean(getActivity(), "Daily Clock: PREF_AUTO_CHANGE", (!enableDailyThemes));
                        if (!enableDailyThemes) {
                            autoChangeToggle.setSelected(true);
                        } else {
                            autoChangeToggle.setSelected(false);
                        }
                        updateViews();
                        showInterstitial();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Removing the keys makes updateViews fall back to its defaults: second hand, chime and auto
     * change on, sweep off, text size at half the maximum, position 0.
     */
    private void resetSettings(){
        // The background and clock image keys are cleared too, although updateViews does not read
        // them.
        PrefHelper.removePref(getActivity(), AppConfig.PREF_BG_IMAGE);
        PrefHelper.removePref(getActivity(), AppConfig.PREF_BG_IMAGE_ID);

        PrefHelper.removePref(getActivity(), AppConfig.PREF_SHOW_MILLIS);
        PrefHelper.removePref(getActivity(), AppConfig.PREF_SWEEP);
        PrefHelper.removePref(getActivity(), "Daily Clock: PREF_TextSize");
        PrefHelper.removePref(getActivity(), AppConfig.PREF_SOUND);
        PrefHelper.removePref(getActivity(), "Daily Clock: PREF_ClockPos");
        PrefHelper.removePref(getActivity(), "Daily Clock: PREF_AUTO_CHANGE");
        PrefHelper.removePref(getActivity(), AppConfig.PREF_CLOCK_IMAGE);
        PrefHelper.removePref(getActivity(), AppConfig.PREF_CLOCK_IMAGE_ID);

        // The views are refreshed before the ad call so the defaults show even when an
        // interstitial covers the screen.
        updateViews();

        // Set to 4 so the increment in showInterstitial gives 5, and 5 % 5 == 0 shows an ad on
        // this reset if interstitialAd.isLoaded() holds.
        AppConfig.interstitialCounter = 4;
        showInterstitial();
    }
    
    /**
     * Every id looked up here must exist in activity_setting with the matching view type, or the
     * cast or a later setOnClickListener call fails. The sliders get their listeners in onCreate
     * instead.
     */
    private void initViews(){
        // dialog
        loadingDialog = new ProgressDialog(getActivity());
        // The dialog is created here and shared by showInterstitial, which shows and dismisses it,
        // and by onDestroy.
        loadingDialog.setMessage("Please wait while loading Ads...");

        textSizeSlider = (Slider) findViewById(R.id.rowItemSlider1);
        positionSlider = (Slider) findViewById(R.id.rowItemSlider2);

        resetButton = (LinearLayout) findViewById(R.id.resetBtn);

        dailyThemeOption = (LinearLayout) findViewById(R.id.dailyThemeOption);
        clockOption = (LinearLayout) findViewById(R.id.clockOption);
        bgOption = (LinearLayout) findViewById(R.id.bgOption);

        // toggles
        toggleOne = (ImageView) findViewById(R.id.rowItemToggle1);
        toggleTwo = (ImageView) findViewById(R.id.rowItemToggle2);
        toggleThree = (ImageView) findViewById(R.id.rowItemToggle3);
        autoChangeToggle = (ImageView) findViewById(R.id.rowItemToggle4);

        rateButton = (ImageView) findViewById(R.id.rateTxt);

        toggleOne.setOnClickListener(clickListener);
        toggleTwo.setOnClickListener(clickListener);
        toggleThree.setOnClickListener(clickListener);
        autoChangeToggle.setOnClickListener(clickListener);
        rateButton.setOnClickListener(clickListener);


        shareButton = (LinearLayout) findViewById(R.id.shareText);
        policyButton = (LinearLayout) findViewById(R.id.policyText);
        moreAppsButton = (LinearLayout) findViewById(R.id.moreApps);
        wallpaperButton = (LinearLayout) findViewById(R.id.liveWallBtn);

        dailyThemeOption.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        policyButton.setOnClickListener(clickListener);
        moreAppsButton.setOnClickListener(clickListener);
        wallpaperButton.setOnClickListener(clickListener);
        resetButton.setOnClickListener(clickListener);

        clockOption.setOnClickListener(clickListener);
        bgOption.setOnClickListener(clickListener);
    }

    /**
     * The defaults read here (true, false, true, true, half max, 0) must match those in
     * clickListener, or the first tap after a reset would flip the wrong way.
     */
    private void updateViews() {

        // toggles
        toggleOne.setSelected(PrefHelper.getBoolean(getActivity(), AppConfig.PREF_SHOW_MILLIS, true));
        toggleTwo.setSelected(PrefHelper.getBoolean(getActivity(), AppConfig.PREF_SWEEP, false));
        toggleThree.setSelected(PrefHelper.getBoolean(getActivity(), AppConfig.PREF_SOUND, true));
        boolean autoChange = PrefHelper.getBoolean(getActivity(), "Daily Clock: PREF_AUTO_CHANGE", true);
        autoChangeToggle.setSelected(autoChange);

        // Auto change on shows only the daily theme row; off hides it and shows the separate clock
        // and background rows.
        if (autoChange) {
            dailyThemeOption.setVisibility(View.VISIBLE);
            clockOption.setVisibility(View.GONE);
            bgOption.setVisibility(View.GONE);
        } else {
            dailyThemeOption.setVisibility(View.GONE);
            clockOption.setVisibility(View.VISIBLE);
            bgOption.setVisibility(View.VISIBLE);
        }

        // An unset size falls back to half the maximum; with maxTextSize 40, the default is 20.
        int size = PrefHelper.getInt(getActivity(), "Daily Clock: PREF_TextSize", AppConfig.maxTextSize / 2);
        textSizeSlider.setMaxValue(AppConfig.maxTextSize);
        textSizeSlider.setValue(size, true);


        // The range is split by integer division; with clockPositionRange 201, the slider runs
        // from -100 to 100, and the default 0 is its centre.
        int position = PrefHelper.getInt(getActivity(), "Daily Clock: PREF_ClockPos", 0);
        positionSlider.setMaxValue(AppConfig.clockPositionRange / 2);
        positionSlider.setMinValue(0- AppConfig.clockPositionRange / 2);
        positionSlider.setValue(position, true);

    }

    /**
     * Example: with a loaded ad and the counter at 9, the increment gives 10, 10 % 5 is 0, and the
     * ad is shown; at 10 the next call gives 11 and shows nothing.
     */
    private void showInterstitial() {
        try {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                // The counter advances only when isLoaded() holds; otherwise a load is
                // attempted and nothing is counted.
                AppConfig.interstitialCounter++;
                // show an ad only on every fifth call
                if ( AppConfig.interstitialCounter % 5 == 0) {
                    loadingDialog.show();
                    // The loading dialog stays up for 500 ms before the ad is shown, and is
                    // dismissed just before interstitialAd.show(); onDestroy cancels both.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            // Closing this ad fires the onAdClosed listener set in initAds, which
                            // starts loading the next one.
                            interstitialAd.show();
                        }
                    }, 500);
                }
            } else {
                loadInterstitial();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A request is sent only when both isLoading() and isLoaded() return false; any
     * exception, including a null interstitialAd, is logged and ignored.
     */
    private void loadInterstitial() {
        try {
            if (!interstitialAd.isLoading()) {
                if (!interstitialAd.isLoaded()) {
                    // Loads use the AdRequest cached in BaseActivity, the same one the banner was
                    // given.
                    interstitialAd.loadAd(createAdRequest(getActivity()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
