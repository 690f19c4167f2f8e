/*
 * Drives the daily theme, clock and background choosers under Robolectric and checks what they
 * show, how they page, where offline paging stops and what Save writes to the default preferences.
 * Images are compared by the colour of their centre pixel, taken from the ImageView's drawable and
 * from the same asset decoded afresh from the working folder. click and goOffline come from
 * DashboardActivityTest. Each test builds its activity only after committing the preferences it
 * needs.
 */
package com.solviria.clock;

import static com.solviria.clock.DashboardActivityTest.click;
import static com.solviria.clock.DashboardActivityTest.goOffline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.solviria.clock.SettingView.BGActivity;
import com.solviria.clock.SettingView.ClockActivity;
import com.solviria.clock.SettingView.DailyThemeActivity;
import com.solviria.clock.common.AppConfig;
import com.solviria.clock.common.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooserTest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * Zero-based day of the month, which is the index of today's design: 7 on the 8th.
     */
    private final int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;

    private static int centre(Bitmap bitmap) {
        // One centre pixel serves as the image's fingerprint, so designs are told apart only if
        // their centres differ.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static int colourOf(String image) {
        return centre(AppUtils.loadBitmap(RuntimeEnvironment.getApplication(), "working", image));
    }

    private static int centre(Drawable drawable) {
        // Casts to BitmapDrawable, so a view holding any other drawable fails here with
        // ClassCastException.
        return centre(((BitmapDrawable) drawable).getBitmap());
    }

    private static View page(FragmentActivity activity, int position) {
        // FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>;
        // findFragmentByTag returns null for a page not yet created, and getView then throws.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    private static int image(View parent, int id) {
        return centre(((ImageView) parent.findViewById(id)).getDrawable());
    }

    private static boolean shown(FragmentActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The clock layers show the design's dial and hands, bottom to top. */
    private static void assertClock(View parent, int design, int... layers) {
        // Row i of this table is the image of layer i, so the layer ids are passed dial first and
        // second hand last.
        String[][] images = {AppConfig.dials, AppConfig.hourHands, AppConfig.minuteHands, AppConfig.secondHands};
        for (int i = 0; i < layers.length; i++) {
            assertEquals(colourOf(images[i][design]), image(parent, layers[i]));
        }
    }

    /** From the first page, Next and Previous move; Previous hides on the first page and Next on the last. */
    private static void assertPaging(FragmentActivity activity, int previous, int next) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // Walk through: page 0 hides Previous, and Next goes to 1 where both show; on the last
        // page, 30 of 31, Next hides and Previous returns to 29.
        pager.setCurrentItem(0);
        assertFalse(shown(activity, previous));
        click(activity, next);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(shown(activity, previous) && shown(activity, next));
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        assertFalse(shown(activity, next));
        click(activity, previous);
        assertEquals(pager.getAdapter().getCount() - 2, pager.getCurrentItem());
    }

    /** Offline, Next goes on up to one page past the free limit, then shows the message. */
    private static void assertOfflineLimit(FragmentActivity activity, int next, int limit, int message) {
        goOffline();
        ViewPager pager = activity.findViewById(R.id.pager);
        // With limit 4, start on page 4: Next reaches 5, and a second Next stays on 5 and shows
        // the message toast.
        pager.setCurrentItem(limit);
        click(activity, next);
        assertEquals(limit + 1, pager.getCurrentItem());
        click(activity, next);
        assertEquals(limit + 1, pager.getCurrentItem());
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private static int save(FragmentActivity activity, int button, int page) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page);
        click(activity, button);
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        // Returns the page so the caller can compare it with what was stored.
        return page;
    }

    @Test
    public void dailyThemeOpensOnTodaysDesign() {
        DailyThemeActivity activity = Robolectric.buildActivity(DailyThemeActivity.class).setup().get();
        assertEquals(today, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        // The number shown is one-based, so page index 7 displays 8.
        assertEquals("" + (today + 1), ((TextView) activity.findViewById(R.id.tvPageNumber)).getText().toString());
        View page = page(activity, today);
        assertEquals(colourOf(AppConfig.THEMES[today]), image(page, R.id.ivDailyTheme));
        assertClock(page, today, R.id.ivPreviewImage1, R.id.ivPreviewImage2, R.id.ivPreviewImage3, R.id.ivPreviewImage4);
    }

    @Test
    public void dailyThemePagesAndStopsOfflinePastTheFreePages() {
        DailyThemeActivity activity = Robolectric.buildActivity(DailyThemeActivity.class).setup().get();
        assertPaging(activity, R.id.ivPrevious, R.id.ivNext);
        // the page number follows the pager, here one before the last page
        assertEquals("" + (AppConfig.THEMES.length - 1), ((TextView) activity.findViewById(R.id.tvPageNumber)).getText().toString());
        assertOfflineLimit(activity, R.id.ivNext, AppConfig.MAX_FREE_PAGE, R.string.no_internet);
    }

    @Test
    public void dailyThemeSaveStoresTheViewedPageAndToday() {
        DailyThemeActivity activity = Robolectric.buildActivity(DailyThemeActivity.class).setup().get();
        // Seven pages on from today, wrapping past 31: on the 28th, today is 27 and the page saved
        // is 3, never today's own page.
        int page = save(activity, R.id.ivSave, (today + 7) % 31);
        assertEquals(page, prefs.getInt(AppConfig.PREF_POSITION, -1));
        // The stored day is today's index, not the page, so the two keys hold different numbers
        // here.
        assertEquals(today, prefs.getInt(AppConfig.PREF_SAVED_POSITION, -1));
    }

    @Test
    public void dailyThemeHelpClosesWithCloseOrOk() {
        DailyThemeActivity activity = Robolectric.buildActivity(DailyThemeActivity.class).setup().get();
        // Each round reopens the help dialog, so the close icon and the OK text are each checked
        // to dismiss it.
        for (int button : new int[] {R.id.ivclose, R.id.tvOkText}) {
            click(activity, R.id.ivInfo);
            Dialog help = ShadowDialog.getLatestDialog();
            assertTrue(help.isShowing());
            help.findViewById(button).performClick();
            assertFalse(help.isShowing());
        }
    }

    @Test
    public void clockChooserShowsDesignsOverTheSavedBackgroundAndSavesOne() {
        // commit writes synchronously, so the activity built next reads background 5 and clock 3.
        prefs.edit().putInt(AppConfig.backgroundKey, 5).putInt(AppConfig.clockKey, 3).commit();
        ClockActivity activity = Robolectric.buildActivity(ClockActivity.class).setup().get();
        // The saved background sits behind the chooser as the root layout's background drawable.
        assertEquals(colourOf(AppConfig.backgrounds[5]), centre(activity.findViewById(R.id.mainLtv).getBackground()));
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        // Page 3 shows design 3 in all four layers.
        assertClock(page(activity, 3), 3, R.id.bg1, R.id.bg2, R.id.bg3, R.id.bg4);
        assertPaging(activity, R.id.prevButton, R.id.nextButton);
        // save returns 9, which must now be the stored clock index.
        assertEquals(save(activity, R.id.saveButton, 9), prefs.getInt(AppConfig.clockKey, -1));
        // The clock and background choosers take freeLimit and a premium message in place of
        // no_internet.
        assertOfflineLimit(activity, R.id.nextButton, AppConfig.freeLimit, R.string.clock_toast_premium);
    }

    @Test
    public void backgroundChooserShowsBackgroundsUnderTheSavedClockAndSavesOne() {
        prefs.edit().putInt(AppConfig.backgroundKey, 5).putInt(AppConfig.clockKey, 3).commit();
        BGActivity activity = Robolectric.buildActivity(BGActivity.class).setup().get();
        // Here the clock stays fixed in clockLayout, drawn from the saved design 3, while the
        // pages carry the backgrounds.
        assertClock(activity.findViewById(R.id.clockLayout), 3, R.id.bg1, R.id.bg2, R.id.bg3, R.id.bg4);
        assertEquals(5, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(colourOf(AppConfig.backgrounds[5]), image(page(activity, 5), R.id.imageView));
        assertPaging(activity, R.id.prevButton, R.id.nextButton);
        assertEquals(save(activity, R.id.saveButton, 9), prefs.getInt(AppConfig.backgroundKey, -1));
        assertOfflineLimit(activity, R.id.nextButton, AppConfig.freeLimit, R.string.clock_toast_premium);
    }

    @Test
    public void backFinishesEveryChooser() {
        // The same back check runs for each chooser class in turn, each with a fresh activity.
        for (Class<? extends FragmentActivity> chooser : List.of(DailyThemeActivity.class, ClockActivity.class, BGActivity.class)) {
            FragmentActivity activity = Robolectric.buildActivity(chooser).setup().get();
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        }
    }
}
