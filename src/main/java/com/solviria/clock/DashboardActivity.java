/*
 * Main screen of the app. It wires five dashboard buttons and a privacy-policy link to click
 * handlers and shows a banner ad. onCreate sets the layout first, then setupViews looks up and
 * registers the views, then loadAds initializes Mobile Ads and requests a banner that goes into
 * its container only after it loads. The ad view's pause, resume and destroy follow the activity
 * lifecycle, and Back shows a rate prompt instead of leaving directly.
 */
package com.solviria.clock;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solviria.clock.common.AppUtils;
import com.solviria.clock.common.DialogHelper;
import com.solviria.clock.common.RateDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class DashboardActivity extends BaseActivity {

    /**
     * Used only by onBackPressed; the button and dialog fields below are assigned in setupViews.
     */
    private RateDialog rateDialog = new RateDialog();
    private LinearLayout settingsButton, wallpaperButton, shareButton;
    private TextView rateButton, moreAppsButton;
    private ProgressDialog progressDialog;

    private AdView adView;

    /**
     * One listener serves all five buttons and tells them apart by comparing the clicked view's
     * reference with the stored fields, so each branch fires only for the exact view instance
     * registered in setupViews.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (arg0 == wallpaperButton) {
                try {
                    try {
                        // Opens the system live-wallpaper chooser preset to this app's
                        // MyWallpaperService; if no activity handles the action, startActivity
                        // throws and the exception is only logged.
                        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(getActivity(), MyWallpaperService.class));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (arg0 == settingsButton) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
            if (arg0 == rateButton) {
                DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.showRateDialog(getActivity(), getPackageName());

            }
            if (arg0 == shareButton) {
                logMessage("Daily Clock: Share");
                // The dialog is shown at once and dismissed 200 ms later on the main thread,
                // immediately before the share call runs.
                progressDialog.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        AppUtils.shareApp(getActivity());
                    }
                }, 200);
            }
            if (arg0 == moreAppsButton) {
                logMessage("Daily Clock: MoreApp");
                DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.showMoreAppsDialog(getActivity());
            }
        }

    };

    private void loadAds() {
        try {
            // A failed initialization is only logged and does not stop the banner from being built
            // below.
            MobileAds.initialize(getActivity(), getString(R.string.app_ad_id));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            final FrameLayout adContainer = (FrameLayout) findViewById(R.id.adContainer);
            adView = new AdView(this);
            adView.setAdUnitId(getResources().getString(R.string.add_banner));
            // AdSize takes dp, so this is full screen width and 250 dp tall.
            adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 250));
            // Without a network no request is sent, and the container shows the launcher icon
            // instead.
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                adContainer.setBackgroundResource(R.mipmap.ic_launcher);
            } else {
                adView.loadAd(createAdRequest(getActivity()));
            }
            // The AdView is never added to the container up front: onAdLoaded swaps it in after a
            // successful load, and onAdFailedToLoad empties the container and falls back to the
            // launcher icon.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(int arg0) {
                    try {
                        adContainer.removeAllViews();
                    } catch (Exception e) {
                    }
                    try {
                        adContainer.setBackgroundResource(R.mipmap.ic_launcher);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAdLoaded() {
                    try {
                        adContainer.removeAllViews();
                    } catch (Exception e) {
                    }
                    try {
                        adContainer.addView(adView);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAdOpened() {
                }
            });
        } catch (Resources.NotFoundException e1) {
            e1.printStackTrace();
        }

    }

    private void setupViews() {
        // Created before any listener is registered, because the share branch shows this dialog on
        // click.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");
        settingsButton = (LinearLayout) findViewById(R.id.dashboard_layout_settings);
        wallpaperButton = (LinearLayout) findViewById(R.id.dashboard_layout_wallpaper);
        shareButton = (LinearLayout) findViewById(R.id.dashboard_layout_share);
        rateButton = (TextView) findViewById(R.id.dashboard_layout_rate);
        moreAppsButton = (TextView) findViewById(R.id.dashboard_layout_more_apps);

        settingsButton.setOnClickListener(clickListener);
        wallpaperButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        rateButton.setOnClickListener(clickListener);
        moreAppsButton.setOnClickListener(clickListener);

        // The policy screen opens only when a network is available; otherwise a toast reports the
        // connectivity error and nothing starts.
        TextView privacypolicy = (TextView) findViewById(R.id.privacypolicy);
        privacypolicy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    Intent intent = new Intent(getActivity(), PrivacyPolicyActivity.class);
                    startActivity(intent);
                } else {
                    AppUtils.showToast(getActivity(), getString(R.string.error_internet_connectivity));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back alone does not close the activity; it only
        // shows the rate dialog.
        rateDialog.show(getActivity(), "Rate", "Would you like to give rate this app before exit?", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews and loadAds, because both look up views with
        // findViewById.
        setContentView(R.layout.loading);
        setupViews();
        loadAds();
        logMessage("Daily Clock: ImageSelection");
    }

    @Override
    public void onDestroy() {
        try {
            // adView stays null if loadAds stopped before creating it, so this hook and the pause
            // and resume hooks check for null first.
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
}
