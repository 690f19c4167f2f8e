/*
 * Holds the app-wide settings that the screens and the wallpaper read: screen-derived sizes and ad
 * counters that can change, fixed free-page limits, preference key strings, and 31-entry
 * image-name arrays built once at class load by designs. Several constants are aliases of one
 * string or one array. A preference written under one name and read under another therefore meets
 * the same entry, and one day index picks the same day's design in every array.
 */
package com.solviria.clock.common;

import java.util.Locale;

/**
 * Counters, sizes, free limits, preference keys and the image names of the designs. Where the
 * screens and the wallpaper use different names for one setting, the names share one key.
 */
public class AppConfig {

    /** Set by BaseActivity from the screen size; these values stand until then. */
    public static int maxTextSize = 400;
    /**
     * Full span of the clock's vertical movement; the settings slider runs from minus half to plus
     * half of it, so -200 to 200 while it holds 400.
     */
    public static int clockPositionRange = 400;

    public static final int BASE_TEXT_SIZE = 400;
    public static final int CLOCK_SIZE = 400;

    public static int interstitialCounter = 0;
    public static int adCounter = 0;

    /** Offline, the choosers page only up to these. */
    public static final int MAX_FREE_PAGE = 4;
    /**
     * Equal to MAX_FREE_PAGE, so either name gives the same offline limit of page 4.
     */
    public static final int freeLimit = 4;

    public static final String PREF_BG_IMAGE = "Daily Clock: PREF_BG_IMAGE";
    public static final String PREF_CLOCK_IMAGE = "Daily Clock: PREF_CLOCK_IMAGE";

    /** The background saved in the background chooser. */
    public static final String PREF_BG_IMAGE_ID = "Daily Clock: PREF_BG_IMAGE_ID";
    /**
     * Because these three names hold one string, a value saved under backgroundKey and read under
     * PREF_BACKGROUND_INDEX, or the reverse, is the same stored int.
     */
    public static final String backgroundKey = PREF_BG_IMAGE_ID;
    public static final String PREF_BACKGROUND_INDEX = PREF_BG_IMAGE_ID;

    /** The clock design saved in the clock chooser. */
    public static final String PREF_CLOCK_IMAGE_ID = "Daily Clock: PREF_CLOCK_IMAGE_ID";
    public static final String clockKey = PREF_CLOCK_IMAGE_ID;
    public static final String PREF_CLOCK_INDEX = PREF_CLOCK_IMAGE_ID;

    /** The design saved in the daily theme chooser, and the day index it was saved on. */
    public static final String PREF_WALLPAPER_NO = "Daily Clock: PREF_WALLPAPER_NO";
    /**
     * PREF_POSITION holds the chosen page number; PREF_SAVED_POSITION holds the zero-based day of
     * the month it was saved on, for example 7 on the 8th.
     */
    public static final String PREF_POSITION = PREF_WALLPAPER_NO;
    public static final String PREF_CURRENT_DATE = "Daily Clock: PREF_CURRENT_DATE";
    public static final String PREF_SAVED_POSITION = PREF_CURRENT_DATE;

    /** Settings toggles 1 to 3: second hand (default on), sweep (off), chime (on). */
    public static final String PREF_SHOW_MILLIS = "Daily Clock: PREF_SHOW_MILLIS";
    public static final String PREF_SWEEP = "Daily Clock: PREF_SWEEP";
    public static final String PREF_SOUND = "Daily Clock: PREF_SOUND";

    /**
     * One design for each day of the month. The wallpaper draws the dial upright, then the hour,
     * minute and second hands turned to the time; all share the hand images.
     */
    public static final String[] dials = designs("dial_%02d.png");
    /**
     * These patterns have no format specifier, so all 31 entries hold the same name and any day
     * index works.
     */
    public static final String[] hourHands = designs("hand_hour.png");
    public static final String[] minuteHands = designs("hand_minute.png");
    public static final String[] secondHands = designs("hand_second.png");
    public static final String[] backgrounds = designs("bg_%02d.png");

    /**
     * These are the same array objects, not copies, so an element written through one name is seen
     * through all of them.
     */
    public static final String[] BACKGROUNDS = backgrounds;

    /**
     * Numbered in drawing order, 1 dial, 2 hour, 3 minute and 4 second, matching the preview
     * layers from bottom to top.
     */
    public static final String[] PREVIEW_THEMES_1 = dials;
    public static final String[] PREVIEW_THEMES_2 = hourHands;
    public static final String[] PREVIEW_THEMES_3 = minuteHands;
    public static final String[] PREVIEW_THEMES_4 = secondHands;
    public static final String[] THEMES = backgrounds;

    /**
     * The 31 names made from the pattern with the design's number, from 1; a pattern with no
     * number gives the same name to every design.
     */
    private static String[] designs(String pattern) {
        // 31 slots cover every day of any month, index 0 for the 1st up to 30 for the 31st.
        String[] names = new String[31];
        for (int i = 0; i < names.length; i++) {
            // i + 1 makes the names one-based: i = 0 gives dial_01.png and i = 30 gives
            // dial_31.png. Locale.US keeps the digits ASCII whatever the device locale.
            names[i] = String.format(Locale.US, pattern, i + 1);
        }
        return names;
    }
}
