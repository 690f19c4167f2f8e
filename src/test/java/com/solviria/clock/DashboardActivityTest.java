/*
 * Checks the dashboard's buttons, ad slot and back behaviour under Robolectric, and holds the
 * helpers that ChooserTest and SettingActivityTest reuse. Each helper acts, idles the main looper
 * so posted work runs, and reads the next activity the shadow recorded; a null result means
 * nothing was started. The network state changes only through the shadow ConnectivityManager. A
 * test that needs the offline layout builds a second activity after going offline, because setUp
 * built the first one online.
 */
package com.solviria.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    private DashboardActivity activity;

    static void goOffline() {
        // With no active network info, AppUtils.isNetworkAvailable, and so canShowAds, return
        // false for the rest of the test.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the recorded start, so asking twice for one click gives
        // null the second time.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Presses the latest alert dialog's button and returns the activity started by it, if any. */
    static Intent press(Activity activity, int button) {
        // Takes the most recent alert dialog, so the action just before must have opened it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    static void assertLiveWallpaperChooser(Intent intent) {
        // The intent must be the system live wallpaper picker with MyWallpaperService preselected
        // as its component.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(MyWallpaperService.class.getName(), ((ComponentName) intent
                .getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)).getClassName());
    }

    static void assertOpens(String uri, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    @Before
    public void setUp() {
        // A fresh activity for each test, created while the network is still on.
        activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    @Test
    public void launchBindsEveryButton() {
        for (int id : new int[] {R.id.dashboard_layout_settings, R.id.dashboard_layout_wallpaper,
                R.id.dashboard_layout_share, R.id.dashboard_layout_rate, R.id.dashboard_layout_more_apps,
                R.id.privacypolicy}) {
            assertTrue(activity.findViewById(id).hasOnClickListeners());
        }
        // Online, the ad container has no background of its own.
        assertNull(activity.findViewById(R.id.adContainer).getBackground());
    }

    @Test
    public void offlineBannerSlotKeepsTheLauncherIcon() {
        goOffline();
        // Built again after going offline, because the slot's background is chosen when the
        // activity is created.
        View slot = Robolectric.buildActivity(DashboardActivity.class).setup().get().findViewById(R.id.adContainer);
        assertEquals(R.mipmap.ic_launcher, shadowOf(slot.getBackground()).getCreatedFromResId());
    }

    @Test
    public void settingsButtonOpensSettings() {
        assertEquals(SettingActivity.class.getName(),
                click(activity, R.id.dashboard_layout_settings).getComponent().getClassName());
    }

    @Test
    public void liveWallpaperButtonStartsTheChooser() {
        assertLiveWallpaperChooser(click(activity, R.id.dashboard_layout_wallpaper));
    }

    @Test
    public void shareWaitsThenStartsTheShareChooser() {
        // null because the click starts nothing yet; a wait dialog shows first.
        assertNull(click(activity, R.id.dashboard_layout_share));
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // Advancing the looper by 200 ms runs the delayed step, which closes the wait dialog and
        // starts the chooser.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(wait.isShowing());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text carries the web store link ending in this package, as AppUtils.shareApp
        // builds it.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.solviria.clock"));
    }

    @Test
    public void rateOkOpensTheStorePage() {
        click(activity, R.id.dashboard_layout_rate);
        // OK on the rate dialog opens this package's page through the market scheme, which is
        // tried first.
        assertOpens("market://details?id=com.solviria.clock", press(activity, DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void moreAppsOkOpensThePublisherSearch() {
        click(activity, R.id.dashboard_layout_more_apps);
        // Only the prefix is checked, so the publisher name in the query is not fixed here.
        assertTrue(press(activity, DialogInterface.BUTTON_POSITIVE).getDataString().startsWith("market://search?q=pub:"));
    }

    @Test
    public void privacyPolicyLoadsOnlineAndWarnsOffline() {
        Intent policy = click(activity, R.id.privacypolicy);
        assertEquals(PrivacyPolicyActivity.class.getName(), policy.getComponent().getClassName());
        // The intent produced by the click is reused to build the policy activity, so the activity
        // gets whatever that intent carries.
        WebView page = Robolectric.buildActivity(PrivacyPolicyActivity.class, policy).setup().get()
                .findViewById(R.id.privacy_policy_webview);
        assertEquals("https://policy.example/web/privacypolicy.html", shadowOf(page).getLastLoadedUrl());

        goOffline();
        // Offline the click starts nothing and shows a connectivity error toast.
        assertNull(click(activity, R.id.privacypolicy));
        assertEquals(activity.getString(R.string.error_internet_connectivity), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksToRateAndCancelFinishes() {
        activity.onBackPressed();
        assertOpens("market://details?id=com.solviria.clock", press(activity, DialogInterface.BUTTON_POSITIVE));
        // OK opens the store but leaves the dashboard running.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // A second back press shows another dialog, recognised by its Rate title.
        assertEquals("Rate", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // CANCEL starts nothing, closes the dialog and finishes the dashboard, as RateDialog does
        // when finishOnCancel is set.
        assertNull(press(activity, DialogInterface.BUTTON_NEGATIVE));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(activity.isFinishing());
    }
}
