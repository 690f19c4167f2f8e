/*
 * Tests the live wallpaper under Robolectric through the pixels it draws and the chime players it
 * creates. Each test first sets the local time with at(), which swaps the JVM default time zone,
 * and stores any preferences. frame() then builds the service, creates an engine, attaches a
 * FrameHolder and runs the main looper, so a first frame lands in holder.frame. Colours read from
 * that bitmap are compared through colourOf with AppConfig's tables, indexed by today(). setUp
 * records every MediaPlayer created into chimes and gives each sound 1500 ms, and tearDown
 * restores the time zone.
 */
package com.solviria.clock;

import static com.solviria.clock.ChooserTest.colourOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.solviria.clock.common.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

    /**
     * Read once when the class loads, before any test replaces the default, so tearDown can put it
     * back.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * Every player the wallpaper creates, in creation order, so its size counts the chimes
     * started.
     */
    private final List<MediaPlayer> chimes = new ArrayList<>();
    private WallpaperService.Engine engine;
    private FrameHolder holder;

    @Before
    public void setUp() {
        // the host decodes no sound here: the chime is given its real length
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> chimes.add(player));
    }

    @After
    public void tearDown() {
        // at() changes the JVM-wide default, which would otherwise carry into later tests.
        TimeZone.setDefault(ZONE);
    }

    /** Makes the local time of day the given one, by the choice of time zone. */
    private static void at(int hour, int minute, int second, int millis) {
        // Milliseconds since midnight: 6:00:15.500 gives ((6·60+0)·60+15)·1000+500 = 21,615,500.
        long timeOfDay = ((hour * 60L + minute) * 60 + second) * 1000 + millis;
        // The offset is chosen so that now plus the offset falls on that time of day. floorMod
        // keeps it in 0 to 86,399,999, so it fits the int a zone takes. The clock keeps running,
        // so time that passes later in the test adds to it, and the date that today() reads
        // follows from this zone.
        TimeZone.setDefault(new SimpleTimeZone((int) Math.floorMod(timeOfDay - new Date().getTime(), 86_400_000L), "test"));
    }

    private static int today() {
        // Day of month minus one, 0 to 30, used as the index into AppConfig's design tables and
        // matching the % 31 the tests wrap with. Call it after at(), since the zone decides the
        // date.
        return Calendar.getInstance().get(Calendar.DATE) - 1;
    }

    /** Starts the wallpaper as its host does, with a surface, and draws the first frame. */
    private Bitmap frame() throws Exception {
        // A fresh engine on each call, so a second frame() picks up preferences stored since the
        // first.
        engine = Robolectric.buildService(MyWallpaperService.class).create().get().onCreateEngine();
        holder = FrameHolder.attach(engine, MyWallpaperService.screenWidth, MyWallpaperService.screenHeight);
        // Runs the work already posted to the main looper without advancing the clock, which
        // includes drawing the first frame.
        shadowOf(Looper.getMainLooper()).idle();
        return holder.frame;
    }

    private static void idle(long millis) {
        // Advances the Robolectric clock and runs whatever falls due, so delayed redraws and the
        // end of a chime happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The background fills the corner and the dial shows left of the centre. */
    private static void assertDesign(Bitmap frame, int clock, int background) {
        assertEquals(colourOf(AppConfig.BACKGROUNDS[background]), frame.getPixel(2, 2));
        // (160, 235) is the dial centre at the default settings, and 30 px to its left lies inside
        // the dial.
        assertEquals(colourOf(AppConfig.dials[clock]), frame.getPixel(160 - 30, 235));
    }

    @Test
    public void frameDrawsTodaysDesignWithHandsAtTheTimeAtTheStoredSizeAndPosition() throws Exception {
        at(6, 0, 15, 500);
        prefs.edit().putInt("Daily Clock: PREF_TextSize", 160).putInt("Daily Clock: PREF_ClockPos", 40).commit();
        Bitmap frame = frame();
        // PREF_ClockPos 40 moves the centre from y 235 to 275. At size 160, a point 90 px to the
        // left is background and a point 30 px to the left is dial.
        int day = today(), x = 160, y = 235 + 40;
        assertEquals(colourOf(AppConfig.BACKGROUNDS[day]), frame.getPixel(2, 2));
        assertEquals(colourOf(AppConfig.BACKGROUNDS[day]), frame.getPixel(x - 90, y));
        assertEquals(colourOf(AppConfig.dials[day]), frame.getPixel(x - 30, y));
        // At 6:00:15 the hour hand points straight down, the minute hand straight up and the
        // second hand to the right, so each is sampled 30 px from the centre in that direction.
        assertEquals(colourOf(AppConfig.hourHands[day]), frame.getPixel(x, y + 30));
        assertEquals(colourOf(AppConfig.minuteHands[day]), frame.getPixel(x, y - 30));
        assertEquals(colourOf(AppConfig.secondHands[day]), frame.getPixel(x + 30, y));
    }

    @Test
    public void designIsTodaysTheDailyThemeSavedTodayOrTheSavedClockAndBackground() throws Exception {
        at(6, 0, 15, 500);
        // other is ten days on, so it never equals day. The saved position (day + 1) is not today,
        // so the first frame ignores PREF_POSITION.
        int day = today(), other = (day + 10) % 31;
        prefs.edit().putInt(AppConfig.PREF_POSITION, other).putInt(AppConfig.PREF_SAVED_POSITION, (day + 1) % 31).commit();
        assertDesign(frame(), day, day);
        // Once the saved position is today, the stored PREF_POSITION design is drawn for both the
        // dial and the background.
        prefs.edit().putInt(AppConfig.PREF_SAVED_POSITION, day).commit();
        assertDesign(frame(), other, other);

        // With auto change off, the separate clock and background keys decide the design, here 3
        // and 7.
        prefs.edit().putBoolean("Daily Clock: PREF_AUTO_CHANGE", false)
                .putInt(AppConfig.clockKey, 3).putInt(AppConfig.backgroundKey, 7).commit();
        assertDesign(frame(), 3, 7);
    }

    @Test
    public void secondHandFollowsItsSettingsAndSweeps() throws Exception {
        at(6, 0, 15, 500);
        int day = today(), dial = colourOf(AppConfig.dials[day]), hand = colourOf(AppConfig.secondHands[day]);
        prefs.edit().putBoolean(AppConfig.PREF_SHOW_MILLIS, false).commit();
        // With millis off, no second hand reaches 60 px right of the centre at 15.5 s.
        assertEquals(dial, frame().getPixel(160 + 60, 235));

        // sweeping, the hand at 15.5 s stands 3 degrees past 15 s
        prefs.edit().putBoolean(AppConfig.PREF_SHOW_MILLIS, true).putBoolean(AppConfig.PREF_SWEEP, true).commit();
        Bitmap frame = frame();
        // 0.5 s at 6 degrees per second is 3 degrees. At 60 px out that is about (59.9, 3.1), so
        // (219, 238) is hand while (220, 235) is left to the dial.
        assertEquals(dial, frame.getPixel(160 + 60, 235));
        assertEquals(hand, frame.getPixel(160 + 59, 235 + 3));
    }

    @Test
    public void touchAndShowingAgainReloadTheChosenDesign() throws Exception {
        at(6, 0, 15, 500);
        int day = today();
        assertDesign(frame(), day, day);
        prefs.edit().putBoolean("Daily Clock: PREF_AUTO_CHANGE", false)
                .putInt(AppConfig.clockKey, (day + 3) % 31).putInt(AppConfig.backgroundKey, (day + 7) % 31).commit();
        // Storing the preferences alone changes nothing on screen within 20 ms.
        idle(20);
        assertDesign(holder.frame, day, day);
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(20);
        // A touch reloads only the background, and the dial keeps today's design.
        assertDesign(holder.frame, day, (day + 7) % 31);
        // Showing the wallpaper again draws at once, with no idle, and now uses the stored clock
        // too.
        engine.onVisibilityChanged(true);
        assertDesign(holder.frame, (day + 3) % 31, (day + 7) % 31);
    }

    @Test
    public void chimesTwelveTimesAtTwelve() throws Exception {
        // Just past midnight, frame() starts the chime, and moving on to 0:00:30 must not start a
        // second one.
        at(0, 0, 0, 100);
        frame();
        at(0, 0, 30, 0);
        assertEquals(1, chimes.size());
        // Twelve strikes of the 1500 ms sound last 18,000 ms. 100 ms before that the player still
        // plays, and 100 ms after it has completed.
        idle(12 * 1500 - 100);
        assertTrue(chimes.get(0).isPlaying());
        idle(200);
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(chimes.get(0)).getState());
        assertEquals(1, chimes.size());
    }

    @Test
    public void nextChimeReleasesTheCompletedPlayer() throws Exception {
        // One o'clock plays a single strike of 1500 ms, so 1600 ms later the player has completed.
        at(1, 0, 0, 100);
        frame();
        at(1, 0, 30, 0);
        idle(1600);
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(chimes.get(0)).getState());
        at(2, 0, 0, 100);
        idle(20);
        // The two o'clock chime creates a new player and releases the finished one, which
        // ShadowMediaPlayer shows as END.
        assertEquals(2, chimes.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(chimes.get(0)).getState());
    }

    @Test
    public void noChimeWithSoundOffOrPastTheHour() throws Exception {
        prefs.edit().putBoolean(AppConfig.PREF_SOUND, false).commit();
        // The hour starts with sound off, and turning sound on one second later starts no chime.
        at(3, 0, 0, 100);
        frame();
        prefs.edit().putBoolean(AppConfig.PREF_SOUND, true).commit();
        at(3, 0, 1, 100);
        idle(20);
        assertEquals(0, chimes.size());
    }

    @Test
    public void hidingStopsTheFramesAndTheChime() throws Exception {
        at(3, 0, 0, 100);
        frame();
        assertTrue(chimes.get(0).isPlaying());
        // Hiding releases the playing chime at once.
        engine.onVisibilityChanged(false);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(chimes.get(0)).getState());
        // Clearing the bitmap and then idling shows whether any frame is still drawn, and the
        // corner must stay 0.
        holder.frame.eraseColor(0);
        idle(100);
        assertEquals(0, holder.frame.getPixel(2, 2));
    }
}
