package com.solviria.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    static void goOffline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void launchBindsEveryButton() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        for (int id : new int[] {R.id.dashboard_layout_settings, R.id.dashboard_layout_wallpaper,
                R.id.dashboard_layout_share, R.id.dashboard_layout_rate, R.id.dashboard_layout_more_apps,
                R.id.privacypolicy}) {
            assertTrue(activity.findViewById(id).hasOnClickListeners());
        }
        assertNull(activity.findViewById(R.id.adContainer).getBackground());
    }

    @Test
    public void offlineBannerSlotKeepsTheLauncherIcon() {
        goOffline();
        View slot = Robolectric.buildActivity(DashboardActivity.class).setup().get().findViewById(R.id.adContainer);
        assertNotNull(slot.getBackground());
        assertEquals(R.mipmap.ic_launcher, shadowOf(slot.getBackground()).getCreatedFromResId());
    }
}
