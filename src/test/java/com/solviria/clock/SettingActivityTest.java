/*
 * Checks the settings screen under Robolectric: four toggles backed by boolean preferences,
 * sliders for clock size and vertical position, a reset that clears stored values, the banner's
 * offline state, and the rows that open other screens. TOGGLES, KEYS and DEFAULTS are parallel
 * arrays, entry i of each describing one toggle. The fourth toggle also decides which chooser rows
 * are visible. Sliders are moved with arrow keys so they change through their own key handling,
 * and setUp gives each test a fresh activity.
 */
package com.solviria.clock;

import static com.solviria.clock.DashboardActivityTest.assertLiveWallpaperChooser;
import static com.solviria.clock.DashboardActivityTest.assertOpens;
import static com.solviria.clock.DashboardActivityTest.click;
import static com.solviria.clock.DashboardActivityTest.goOffline;
import static com.solviria.clock.DashboardActivityTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solviria.clock.SettingView.BGActivity;
import com.solviria.clock.SettingView.ClockActivity;
import com.solviria.clock.SettingView.DailyThemeActivity;
import com.solviria.clock.common.AppConfig;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import views.material.Slider;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static final int[] TOGGLES = {R.id.rowItemToggle1, R.id.rowItemToggle2, R.id.rowItemToggle3, R.id.rowItemToggle4};
    private static final String[] KEYS = {AppConfig.PREF_SHOW_MILLIS, AppConfig.PREF_SWEEP,
            AppConfig.PREF_SOUND, "Daily Clock: PREF_AUTO_CHANGE"};
    /**
     * The values shown when a key is absent: second hand on, sweep off, chime on, auto change on.
     */
    private static final boolean[] DEFAULTS = {true, false, true, true};

    private SettingActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private Slider slider(int id) {
        return activity.findViewById(id);
    }

    private void assertDefaults() {
        for (int i = 0; i < TOGGLES.length; i++) {
            assertEquals(DEFAULTS[i], activity.findViewById(TOGGLES[i]).isSelected());
        }
        assertRows(true);
        // With nothing stored, the size slider sits at half its maximum, 200 of 400.
        assertEquals(AppConfig.maxTextSize / 2, slider(R.id.rowItemSlider1).getProgress());
        assertEquals(0, slider(R.id.rowItemSlider2).getProgress());
    }

    private void assertRows(boolean autoChange) {
        // Auto change on shows only the daily theme row; off shows only the clock and background
        // rows.
        assertEquals(autoChange, activity.findViewById(R.id.dailyThemeOption).getVisibility() == View.VISIBLE);
        assertEquals(!autoChange, activity.findViewById(R.id.clockOption).getVisibility() == View.VISIBLE);
        assertEquals(!autoChange, activity.findViewById(R.id.bgOption).getVisibility() == View.VISIBLE);
    }

    /** Moves a slider one step as the user would, with the arrow key. */
    private void step(int id, int keyCode) {
        // Dispatches a DPAD key-down, so the slider moves by its own step size rather than to a
        // value chosen here.
        slider(id).onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void togglesFlipTheirSettingFromTheDefaultShown() {
        assertDefaults();
        // Each click flips one toggle, storing the opposite of its default and selecting the view
        // to match; toggle 4 ends off.
        for (int i = 0; i < TOGGLES.length; i++) {
            click(activity, TOGGLES[i]);
            assertEquals(!DEFAULTS[i], prefs.getBoolean(KEYS[i], DEFAULTS[i]));
            assertEquals(!DEFAULTS[i], activity.findViewById(TOGGLES[i]).isSelected());
        }
        // With auto change off, the clock and background rows replace the daily theme row, and one
        // more click turns it back on.
        assertRows(false);
        click(activity, R.id.rowItemToggle4);
        assertTrue(prefs.getBoolean(KEYS[3], false));
        assertRows(true);
    }

    @Test
    public void slidersStoreSizeAndPositionAndShowThemOnReopening() {
        // With clockPositionRange at 400 the position slider spans -200 to 200, centred on 0.
        assertEquals(0, slider(R.id.rowItemSlider1).getMin());
        assertEquals(AppConfig.maxTextSize, slider(R.id.rowItemSlider1).getMax());
        assertEquals(-AppConfig.clockPositionRange / 2, slider(R.id.rowItemSlider2).getMin());
        assertEquals(AppConfig.clockPositionRange / 2, slider(R.id.rowItemSlider2).getMax());

        step(R.id.rowItemSlider1, KeyEvent.KEYCODE_DPAD_RIGHT);
        step(R.id.rowItemSlider2, KeyEvent.KEYCODE_DPAD_LEFT);
        int size = slider(R.id.rowItemSlider1).getProgress();
        int position = slider(R.id.rowItemSlider2).getProgress();
        // One right step raises the size above the midpoint, and one left step moves the position
        // below 0.
        assertTrue(size > AppConfig.maxTextSize / 2 && position < 0);
        assertEquals(size, prefs.getInt("Daily Clock: PREF_TextSize", -1));
        // The fallbacks -1 and 1 cannot match the values just produced, so a missing key fails the
        // check.
        assertEquals(position, prefs.getInt("Daily Clock: PREF_ClockPos", 1));

        // A new activity must restore both sliders from the stored values.
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(size, slider(R.id.rowItemSlider1).getProgress());
        assertEquals(position, slider(R.id.rowItemSlider2).getProgress());
    }

    @Test
    public void resetRemovesTheSettingsAndShowsTheDefaults() {
        for (int toggle : TOGGLES) {
            click(activity, toggle);
        }
        step(R.id.rowItemSlider1, KeyEvent.KEYCODE_DPAD_RIGHT);
        step(R.id.rowItemSlider2, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The chooser picks are stored too, to show that reset clears them as well.
        prefs.edit().putInt(AppConfig.clockKey, 3).putInt(AppConfig.backgroundKey, 4).commit();

        click(activity, R.id.resetBtn);
        for (String key : new String[] {KEYS[0], KEYS[1], KEYS[2], KEYS[3], "Daily Clock: PREF_TextSize",
                "Daily Clock: PREF_ClockPos", AppConfig.clockKey, AppConfig.backgroundKey}) {
            // Reset removes each key rather than writing defaults, so contains is false for all
            // eight.
            assertFalse(key, prefs.contains(key));
        }
        // After the keys are removed, the screen again shows the values in DEFAULTS.
        assertDefaults();
    }

    @Test
    public void bannerHiddenWithoutAdsStaysHiddenWhenAnAdLoads() {
        goOffline();
        // Rebuilt offline, so the banner state is decided with no network.
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ViewGroup container = activity.findViewById(R.id.adContainer);
        assertEquals(View.GONE, container.getVisibility());
        ((AdView) container.getChildAt(0)).getAdListener().onAdLoaded();
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void dateRowOpensTheSystemDateSettings() {
        click(activity, R.id.rateTxt);
        // The row with id rateTxt opens a dialog whose OK starts the system date settings.
        assertEquals(Settings.ACTION_DATE_SETTINGS, press(activity, DialogInterface.BUTTON_POSITIVE).getAction());
    }

    @Test
    public void rowsOpenTheChoosers() {
        assertEquals(DailyThemeActivity.class.getName(), click(activity, R.id.dailyThemeOption).getComponent().getClassName());
        // Auto change is on by default, so turning it off makes the clock and background rows
        // visible before they are clicked.
        click(activity, R.id.rowItemToggle4);
        assertEquals(ClockActivity.class.getName(), click(activity, R.id.clockOption).getComponent().getClassName());
        assertEquals(BGActivity.class.getName(), click(activity, R.id.bgOption).getComponent().getClassName());
    }

    @Test
    public void rowsShareTheDashboardActions() {
        assertLiveWallpaperChooser(click(activity, R.id.liveWallBtn));
        click(activity, R.id.shareText);
        // Here the share row opens a dialog whose OK opens this app's store page.
        assertOpens("market://details?id=com.solviria.clock", press(activity, DialogInterface.BUTTON_POSITIVE));
        click(activity, R.id.moreApps);
        // The more-apps row opens a dialog whose OK searches the store by publisher.
        assertTrue(press(activity, DialogInterface.BUTTON_POSITIVE).getDataString().startsWith("market://search?q=pub:"));
        assertEquals(PrivacyPolicyActivity.class.getName(), click(activity, R.id.policyText).getComponent().getClassName());
    }
}
