/*
 * Live wallpaper that draws an analog clock over a background image and can play a chime.
 * onCreateEngine records the screen size, reads preferences to choose which clock set and
 * background to use, and loads the five bitmaps into service fields that the engine shares. The
 * engine redraws through a Handler about every 16 ms while visible, rereading preferences on each
 * frame and reloading any bitmap that has become null. Visibility changes either recycle and
 * reload the bitmaps or stop the loop and release the MediaPlayer. soundPlaying and playedCount
 * are shared between the frame loop and the player's completion callback.
 */
package com.solviria.clock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.solviria.clock.common.AppConfig;
import com.solviria.clock.common.AppUtils;
import com.solviria.clock.common.Logger;
import com.solviria.clock.common.PrefHelper;

import java.util.Calendar;

public class MyWallpaperService extends WallpaperService {

    /**
     * Static, so every engine and instance sees the size last read in onCreateEngine; used to
     * centre the clock and to scale the background.
     */
    public static int screenWidth, screenHeight;

    private Bitmap backgroundBitmap, dialBitmap, hourHandBitmap,
            minuteHandBitmap, secondHandBitmap;

    /**
     * Index into the dials and hand arrays of AppConfig, while backgroundIndex indexes
     * BACKGROUNDS; both are reset on every loadPreferences call.
     */
    int imageIndex = 0;
    int backgroundIndex = 0;
    private Boolean soundPlaying = false;
    private MediaPlayer mediaPlayer;
    private WallpaperEngine engine;

    Boolean autoChangeEnabled = true;

    /**
     * With auto change on, the index follows the day of the month, e.g. on the 5th both indexes
     * become 4; with it off, the stored clock and background indexes are used unchanged.
     */
    private void loadPreferences() {
        int wallpaperNo = PrefHelper.getInt(getApplicationContext(),
                AppConfig.PREF_WALLPAPER_NO, 0);
        int isCurrentDate = PrefHelper.getInt(getApplicationContext(),
                AppConfig.PREF_CURRENT_DATE, 0);
        autoChangeEnabled = PrefHelper.getBoolean(getApplicationContext(),
                "Daily Clock: PREF_AUTO_CHANGE", true);
        if (autoChangeEnabled) {
            Calendar calendar = Calendar.getInstance();
            imageIndex = calendar.get(Calendar.DATE) - 1;
            backgroundIndex = imageIndex;
            // on the stored day the stored wallpaper replaces the day's one
            if (backgroundIndex == isCurrentDate) {
                imageIndex = wallpaperNo;
                backgroundIndex = wallpaperNo;
            }
        } else {
            imageIndex = PrefHelper.getInt(getApplicationContext(),
                    AppConfig.PREF_CLOCK_INDEX, 0);
            backgroundIndex = PrefHelper.getInt(getApplicationContext(),
                    AppConfig.PREF_BACKGROUND_INDEX, 0);
        }
    }

    /**
     * Bitmaps are loaded in order, so an exception part way leaves the later fields untouched;
     * drawFrame loads any that are still null.
     */
    private void loadHandBitmaps() {
        try {
            dialBitmap = AppUtils.loadBitmap(getApplicationContext(),
                    "working", AppConfig.dials[imageIndex]);
            hourHandBitmap = AppUtils.loadBitmap(getApplicationContext(),
                    "working", AppConfig.hourHands[imageIndex]);
            minuteHandBitmap = AppUtils.loadBitmap(getApplicationContext(),
                    "working", AppConfig.minuteHands[imageIndex]);
            secondHandBitmap = AppUtils.loadBitmap(getApplicationContext(),
                    "working", AppConfig.secondHands[imageIndex]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The old bitmap is recycled and freed before decoding so that two full-screen bitmaps are not
     * held at once; after an OutOfMemoryError the same load is tried once more.
     */
    public void loadBackground() {
        try {
            if (backgroundBitmap != null) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
                System.gc();
            }
            // The background is stretched to the recorded screen size, so it is drawn at 0,0
            // covering the whole canvas.
            backgroundBitmap = Bitmap.createScaledBitmap(AppUtils.loadBitmap(getApplicationContext(),
                    "working", AppConfig.BACKGROUNDS[backgroundIndex]),
                    screenWidth, screenHeight, true);
        } catch (OutOfMemoryError e) {
            if (backgroundBitmap != null) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
                System.gc();
            }
            backgroundBitmap = Bitmap.createScaledBitmap(AppUtils.loadBitmap(getApplicationContext(),
                    "working", AppConfig.BACKGROUNDS[backgroundIndex]),
                    screenWidth, screenHeight, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Engine onCreateEngine() {
        // The engine constructor only queues its first frame on the Handler, and that frame runs
        // after this method returns, so the screen size and bitmaps set below are ready when it
        // draws.
        engine = new WallpaperEngine();
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        screenWidth = defaultDisplay.getWidth();
        screenHeight = defaultDisplay.getHeight();

        loadPreferences();
        loadBackground();
        loadHandBitmaps();
        return engine;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                soundPlaying = false;
            }
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Runs the draw loop and the chime. The visible flag gates rescheduling, and the Handler runs
     * on the thread that created the engine, so frames and player callbacks do not overlap.
     */
    private class WallpaperEngine extends Engine {
        private Paint paint = new Paint();
        private boolean visible = true;
        private final Handler handler = new Handler();
        private final Runnable drawRunnable = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };
        /**
         * repeatCount is how many times one chime should play; playedCount counts plays already
         * started, including the first.
         */
        int repeatCount = 1;
        int playedCount = 0;

        public WallpaperEngine() {
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            handler.post(drawRunnable);
        }

        private void drawFrame() {
            // Preferences are reread each frame so a changed setting applies at the next frame
            // without recreating the engine.
            loadPreferences();
            final SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {
                c = holder.lockCanvas();
                if (c != null) {
                    // textSize is used as both width and height for every clock layer, and
                    // clockPosition is added to the y of the clock centre, so a positive value
                    // moves the clock down.
                    int textSize = PrefHelper.getInt(getApplicationContext(),
                            "Daily Clock: PREF_TextSize", AppConfig.CLOCK_SIZE / 2);
                    int clockPosition = PrefHelper.getInt(
                            getApplicationContext(),
                            "Daily Clock: PREF_ClockPos", 0);
                    if (backgroundBitmap == null) {
                        loadBackground();
                    }
                    c.drawBitmap(backgroundBitmap, 0, 0, paint);
                    if (dialBitmap == null) {
                        dialBitmap = AppUtils.loadBitmap(
                                getApplicationContext(),
                                "working",
                                AppConfig.dials[imageIndex]);
                    }
                    if (hourHandBitmap == null) {
                        hourHandBitmap = AppUtils.loadBitmap(
                                getApplicationContext(),
                                "working",
                                AppConfig.hourHands[imageIndex]);
                    }
                    if (minuteHandBitmap == null) {
                        minuteHandBitmap = AppUtils.loadBitmap(
                                getApplicationContext(),
                                "working",
                                AppConfig.minuteHands[imageIndex]);
                    }
                    if (secondHandBitmap == null) {
                        secondHandBitmap = AppUtils.loadBitmap(
                                getApplicationContext(),
                                "working",
                                AppConfig.secondHands[imageIndex]);
                    }
                    Calendar calendar = Calendar.getInstance();
                    int hour = calendar.get(Calendar.HOUR);
                    int minute = calendar.get(Calendar.MINUTE);
                    int second = calendar.get(Calendar.SECOND);
                    int millis = calendar.get(Calendar.MILLISECOND);

                    // canvas rotations add up, so each hand turns by the difference to the previous one
                    Bitmap scaledBitmap = AppUtils.scaleBitmap(dialBitmap,
                            textSize, textSize);
                    // Each layer is centred on (screenWidth/2, screenHeight/2 + clockPosition): on
                    // a 1080x1920 screen with a 400x400 scaled bitmap and clockPosition 100 it is
                    // drawn at (340, 860).
                    c.drawBitmap(scaledBitmap, screenWidth / 2
                            - scaledBitmap.getWidth() / 2, screenHeight / 2
                            - scaledBitmap.getHeight() / 2 + clockPosition,
                            paint);
                    // Calendar.HOUR runs 0 to 11 and each minute adds half a degree with integer
                    // division, e.g. 3:30 gives 3*30 + 15 = 105 degrees.
                    int hourAngle = hour * (360 / 12) + (minute / 2);
                    c.rotate(hourAngle, screenWidth / 2, screenHeight / 2
                            + clockPosition);

                    scaledBitmap = AppUtils.scaleBitmap(hourHandBitmap,
                            textSize, textSize);
                    c.drawBitmap(scaledBitmap, screenWidth / 2
                            - scaledBitmap.getWidth() / 2, screenHeight / 2
                            - scaledBitmap.getHeight() / 2 + clockPosition,
                            paint);
                    // Six degrees per minute plus one per 10 seconds, e.g. 30 min 45 s gives 180 +
                    // 4 = 184 degrees; the rotate below turns only by the difference, leaving the
                    // canvas at 184.
                    int minuteAngle = minute * (360 / 60) + (second / 10);
                    c.rotate(minuteAngle - hourAngle, screenWidth / 2,
                            screenHeight / 2 + clockPosition);

                    scaledBitmap = AppUtils.scaleBitmap(minuteHandBitmap,
                            textSize, textSize);
                    c.drawBitmap(scaledBitmap, screenWidth / 2
                            - scaledBitmap.getWidth() / 2, screenHeight / 2
                            - scaledBitmap.getHeight() / 2 + clockPosition,
                            paint);
                    boolean showSecondHand = PrefHelper.getBoolean(
                            getApplicationContext(), AppConfig.PREF_SHOW_MILLIS, true);
                    if (showSecondHand) {
                        boolean sweepEnabled = PrefHelper.getBoolean(
                                getBaseContext(), AppConfig.PREF_SWEEP, false);
                        // Without sweep the hand jumps 6 degrees per second; with it, e.g. at 20 s
                        // 500 ms the angle is 120 + 3 = 123 degrees.
                        float secondAngle = second * (360 / 60);
                        if (sweepEnabled) {
                            secondAngle = secondAngle + (millis * (360f / 60)) / 1000f;
                        }
                        c.rotate(secondAngle - minuteAngle, screenWidth / 2, screenHeight / 2
                                + clockPosition);
                        scaledBitmap = AppUtils.scaleBitmap(secondHandBitmap,
                                textSize, textSize);
                        c.drawBitmap(scaledBitmap, screenWidth / 2
                                - scaledBitmap.getWidth() / 2, screenHeight / 2
                                - scaledBitmap.getHeight() / 2 + clockPosition,
                                paint);
                    }
                    // A value of -1 means no chime; any other value starts one only when none is
                    // playing, and once the completion callback clears soundPlaying the next frame
                    // that still sees a non -1 value starts another round.
                    int soundRepeat = AppUtils.getRepeatCount();
                    if (soundRepeat != -1) {
                        if (!soundPlaying) {
                            soundPlaying = true;
                            playedCount = 0;
                            if (soundRepeat == 0) { // 0 stands for twelve chimes
                                repeatCount = 12;
                            } else {
                                repeatCount = soundRepeat;
                            }
                            playSound(getApplicationContext());
                        }
                    }
                }
            } finally {
                if (c != null) {
                    try {
                        // The canvas must be posted even if drawing threw, otherwise the surface
                        // stays locked and later frames cannot lock it.
                        holder.unlockCanvasAndPost(c);
                    } catch (Exception e) {
                    }
                }
            }
            // Removing pending callbacks first collapses duplicates, such as the extra post made
            // in onVisibilityChanged, so only one frame is ever queued; 1000 / 60 is 16 ms in
            // integer division.
            handler.removeCallbacks(drawRunnable);
            if (visible) {
                handler.postDelayed(drawRunnable, 1000 / 60);
            }
        }

        /**
         * When sound is enabled any previous player is released and a new one started, counting
         * the first play; when disabled the player is released and soundPlaying cleared, so each
         * later frame with a chime count calls this again and takes the same branch.
         */
        private void playSound(Context context) {
            try {
                boolean soundEnabled = PrefHelper.getBoolean(getBaseContext(),
                        AppConfig.PREF_SOUND, true);
                Logger.log("soundEnabled", "soundEnabled=" + soundEnabled);
                if (soundEnabled) {
                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // MediaPlayer.create returns null on failure, and the calls that follow then
                    // throw, which the outer catch only logs.
                    mediaPlayer = MediaPlayer.create(context, R.raw.clock_chime);
                    mediaPlayer
                            .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(
                                        MediaPlayer arg0) {
                                    // Each completion replays the chime while fewer than
                                    // repeatCount plays have started: with repeatCount 3, the
                                    // start makes 1, two completions replay to 2 and 3, and the
                                    // third completion clears soundPlaying.
                                    if (playedCount < repeatCount) {
                                        arg0.seekTo(0);
                                        arg0.start();
                                        playedCount++;
                                        if (playedCount > repeatCount) {
                                            playedCount = 0;
                                            soundPlaying = false;
                                        }
                                    } else {
                                        soundPlaying = false;
                                    }
                                }
                            });
                    mediaPlayer.setScreenOnWhilePlaying(true);
                    soundPlaying = true;
                    mediaPlayer.start();
                    playedCount++;
                } else {
                    try {
                        soundPlaying = false;
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSurfaceChanged(final SurfaceHolder holder,
                final int format,
                final int width, final int height) {
            // The new surface size replaces the background's scale; if that runs out of memory,
            // the bitmap is freed and reloaded at the recorded screen size through loadBackground.
            loadPreferences();
            try {
                backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap,
                        width, height, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap,
                        width, height, true);
            } catch (OutOfMemoryError e) {
                if (backgroundBitmap != null) {
                    backgroundBitmap.recycle();
                    backgroundBitmap = null;
                    System.gc();
                }
                loadBackground();
            }
            super.onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clearing visible stops drawFrame from rescheduling itself, and the callback removal
            // drops a frame already queued.
            this.visible = false;
            try {
                handler.removeCallbacks(drawRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
            soundPlaying = false;
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                // An IllegalStateException from stop or release ends the method here, before the
                // field is cleared.
                return;
            }
            try {
                if (mediaPlayer != null) {
                    mediaPlayer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            // Each touch reloads the background from the current backgroundIndex, which drawFrame
            // refreshes every frame, so a changed background preference shows after a touch.
            loadBackground();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // The same flag that drawFrame reads to decide whether to queue the next frame.
            this.visible = visible;
            if (visible) {
                // On becoming visible all five bitmaps are recycled and nulled; the background is
                // reloaded right away, while the dial and hands are reloaded lazily by the null
                // checks in drawFrame.
                loadPreferences();
                try {
                    if (dialBitmap != null) {
                        dialBitmap.recycle();
                        dialBitmap = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (hourHandBitmap != null) {
                        hourHandBitmap.recycle();
                        hourHandBitmap = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (minuteHandBitmap != null) {
                        minuteHandBitmap.recycle();
                        minuteHandBitmap = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (secondHandBitmap != null) {
                        secondHandBitmap.recycle();
                        secondHandBitmap = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    System.gc();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (backgroundBitmap != null) {
                        backgroundBitmap.recycle();
                        backgroundBitmap = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    System.gc();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadBackground();
                // One frame is drawn immediately and another is posted; drawFrame's callback
                // removal then keeps the loop to a single pending frame.
                drawFrame();
                handler.post(drawRunnable);
            } else {
                // When hidden, the loop stops and any chime is cut off and released; soundPlaying
                // is cleared so a chime can start again after the wallpaper is shown.
                handler.removeCallbacks(drawRunnable);
                soundPlaying = false;
                try {
                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
