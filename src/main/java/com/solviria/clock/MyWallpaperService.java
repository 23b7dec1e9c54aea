/*
 * Draws an analogue clock as a live wallpaper. Each ClockEngine runs a Handler loop that calls
 * drawFrame about every 16 ms while running: it paints the background image, then the dial,
 * optional weekday, date and month faces, the number face and the rotated hands, each scaled to a
 * saved size and centred on the screen plus a saved vertical offset. The bitmaps, indices, chime
 * state and MediaPlayer live on the service, so every engine reads and replaces the same ones.
 * Missing layers are loaded lazily inside drawFrame, which lets onVisibilityChanged simply recycle
 * them all to force a reload from current preferences and date. A chime is started from drawFrame
 * through playSound and repeated by the player's completion listener.
 */
package com.solviria.clock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.solviria.clock.dialog.AppConstants;
import com.solviria.clock.dialog.AppUtils;
import com.solviria.clock.dialog.DebugLog;
import com.solviria.clock.dialog.PrefUtils;

import java.util.Calendar;

public class MyWallpaperService extends WallpaperService {

    /**
     * Static so other classes can read the size drawn to: the display size when each engine is
     * created, then the surface's size from onSurfaceChanged.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * One player for the whole service; playSound releases and replaces it for each chime, and
     * hiding, surface loss and onDestroy release it.
     */
    private MediaPlayer mediaPlayer;
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Zero-based day of month, set by refreshIndices; it selects the date face from dateNames.
     */
    int dayIndex = 0;
    /**
     * Index into backgroundNames: equal to dayIndex when auto change is on, otherwise the saved
     * background id.
     */
    int imageIndex = 0;
    /**
     * Stops drawFrame from starting a new chime while one is under way; the completion listener,
     * the sound-off path, hiding and surface loss set it back to false.
     */
    private Boolean soundPlaying = false;
    String dialFileName = "dial_1.png";
    String hourFileName = "hour.png";
    String minuteFileName = "min.png";
    String secondFileName = "sec.png";
    Boolean autoChange = true;
    private Bitmap dialBitmap;
    private Bitmap hourBitmap;
    private Bitmap minuteBitmap;
    private Bitmap secondBitmap;
    private Bitmap dayBitmap;
    private Bitmap weekdayBitmap;
    private Bitmap monthBitmap;
    private Bitmap numberBitmap;
    private Bitmap backgroundBitmap;
    /**
     * Holds only the most recently created engine; each onCreateEngine call overwrites it.
     */
    private ClockEngine engine;

    /**
     * Loads every clock layer except the background from the working store, using saved indices
     * for the dial and number face and the current calendar for weekday and month. An index
     * outside its name array throws and is caught, so layers after that point keep their previous
     * bitmaps or stay null, and drawFrame then loads null ones itself. The date face uses dayIndex
     * as it stands, so callers that want today's date must run refreshIndices first.
     */
    private void loadBitmaps() {
        try {
            dialFileName = AppConstants.dialNames[PrefUtils.getInt(
                    getApplicationContext(), AppConstants.clockIdKey,
                    0)];

            dialBitmap = AppUtils.loadBitmap(
                    getApplicationContext(), "working",
                    dialFileName);
            hourBitmap = AppUtils.loadBitmap(
                    getApplicationContext(), "working",
                    hourFileName);
            minuteBitmap = AppUtils.loadBitmap(
                    getApplicationContext(), "working",
                    minuteFileName);
            secondBitmap = AppUtils.loadBitmap(
                    getApplicationContext(), "working",
                    secondFileName);

            Calendar calendar = Calendar.getInstance();
            dayBitmap = AppUtils.loadBitmap(
                    getApplicationContext(), "working",
                    AppConstants.dateNames[dayIndex]);
            // DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 gives 0 to 6; MONTH is
            // already zero-based, 0 for January.
            weekdayBitmap = AppUtils.loadBitmap(
                    getApplicationContext(), "working",
                    AppConstants.dayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1]);

            monthBitmap = AppUtils.loadBitmap(
                    getApplicationContext(), "working",
                    AppConstants.monthNames[calendar.get(Calendar.MONTH)]);

            numberBitmap = AppUtils.loadBitmap(
                    getApplicationContext(), "working",
                    AppConstants.numberNames[PrefUtils.getInt(
                            getApplicationContext(), AppConstants.dialNumberPrefKey,
                            0)]);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only updates the indices; bitmaps already loaded keep showing the old choice until they are
     * recycled or reloaded. Example: on the 15th dayIndex becomes 14, and imageIndex becomes 14
     * with auto change on, or the saved bgIdKey value with it off.
     */
    private void refreshIndices() {
        autoChange = PrefUtils.getBoolean(
                getApplicationContext(), "AutoChange Clock: PREF_AUTO_CHANGE",
                true);

        if (autoChange) {
            dayIndex = Calendar.getInstance().get(Calendar.DATE);
            dayIndex = dayIndex - 1;
            imageIndex = dayIndex;
        } else {
            dayIndex = Calendar.getInstance().get(Calendar.DATE);
            dayIndex = dayIndex - 1;
            imageIndex = PrefUtils.getInt(
                    getApplicationContext(), AppConstants.bgIdKey,
                    0);
        }
    }
    /**
     * Recycles the current background, loads the one for imageIndex and returns it passed through
     * scaleBitmap with the surface size. On OutOfMemoryError it retries the load once; a second
     * error is not caught and leaves this method. Callers assign the result back to
     * backgroundBitmap, so the field then holds the scaled copy, which the next call recycles.
     */
    public Bitmap getScaledBackground() {

        try {
            if (backgroundBitmap != null) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
                System.gc();
            }
            backgroundBitmap = AppUtils
                    .loadBitmap(
                            getApplicationContext(),
                            "working",
                            AppConstants.backgroundNames[imageIndex]);
        } catch (OutOfMemoryError error) {
            if (backgroundBitmap != null) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
                System.gc();
            }
            backgroundBitmap = AppUtils
                    .loadBitmap(
                            getApplicationContext(),
                            "working",
                            AppConstants.backgroundNames[imageIndex]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return AppUtils
                .scaleBitmap(backgroundBitmap, surfaceWidth, surfaceHeight);
    }

    /**
     * The engine constructor only posts the first draw, which runs on this thread after this
     * method returns, by which time the display size and background are set. The background here
     * is built with imageIndex from before refreshIndices, and loadBitmaps likewise reads the
     * previous dayIndex; later reloads pick up the refreshed indices.
     */
    @Override
    public Engine onCreateEngine() {

        engine = new ClockEngine();

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;

        surfaceWidth = screenWidth;
        surfaceHeight = screenHeight;
        backgroundBitmap = getScaledBackground();

        loadBitmaps();
        refreshIndices();

        return engine;
    }

    private class ClockEngine extends Engine {

        /**
         * Bound to the thread that creates the engine; drawRunnable runs there, and drawFrame
         * reposts it to keep the loop going.
         */
        private final Handler handler = new Handler();
        private Paint paint = new Paint();
        /**
         * Checked at the end of drawFrame: when false no next frame is scheduled.
         * onVisibilityChanged and onSurfaceDestroyed clear it.
         */
        private boolean running = true;

		/* Draw Frames */

        private final Runnable drawRunnable = new Runnable() {

            @Override
            public void run() {
                drawFrame();
            }
        };

        public ClockEngine() {
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            handler.post(drawRunnable);
        }

        /**
         * Renders one frame and schedules the next. Preferences are read on every frame, so size,
         * offset and layer toggles apply at the next frame without any reload.
         */
        private void drawFrame() {
            refreshIndices();

            final SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;

            try {
                // lockCanvas returns null when the surface is not ready; the frame is then skipped
                // but the next one is still scheduled.
                canvas = holder.lockCanvas();
                if (canvas != null) {

                    // Side length passed to scaleBitmap for every clock layer, so all layers share
                    // one square size.
                    int clockSize = PrefUtils.getInt(
                            getApplicationContext(), "AutoChange Clock: PREF_TextSize",
                            AppConstants.dialOffset / 2);
                    // Moves the clock vertically: this value is added to every y coordinate and
                    // to each rotation pivot.
                    int yOffset = PrefUtils.getInt(
                            getApplicationContext(), "AutoChange Clock: PREF_ClockPos",
                            0);
                    if (backgroundBitmap == null) {
                        backgroundBitmap = getScaledBackground();
                    }

                    // Drawn at the origin because getScaledBackground already scaled it to the
                    // surface size; it overwrites the previous frame.
                    canvas.drawBitmap(backgroundBitmap, 0, 0, paint);

                    if (dialBitmap == null) {
                        dialFileName = AppConstants.dialNames[PrefUtils.getInt(
                                getApplicationContext(),
                                AppConstants.clockIdKey,
                                0)];

                        dialBitmap = AppUtils.loadBitmap(
                                getApplicationContext(), "working",
                                dialFileName);
                    }
                    if (hourBitmap == null) {
                        hourBitmap = AppUtils.loadBitmap(
                                getApplicationContext(), "working",
                                hourFileName);
                    }
                    if (minuteBitmap == null) {
                        minuteBitmap = AppUtils.loadBitmap(
                                getApplicationContext(), "working",
                                minuteFileName);
                    }
                    if (secondBitmap == null) {
                        secondBitmap = AppUtils.loadBitmap(
                                getApplicationContext(), "working",
                                secondFileName);
                    }

                    Calendar calendar = Calendar.getInstance();
                    // HOUR is the 12-hour field, 0 to 11, so noon and midnight both give 0.
                    int h = calendar.get(Calendar.HOUR);
                    int m = calendar.get(Calendar.MINUTE);
                    int s = calendar.get(Calendar.SECOND);
                    int ms = calendar.get(Calendar.MILLISECOND);

                    // The layers are drawn centred and stacked in order: dial, weekday, date,
                    // month, number face, then the hands. Changing this order changes which layer
                    // covers which.
                    Bitmap dialBitmapNew = AppUtils.scaleBitmap(dialBitmap,
                            clockSize, clockSize);
                    // Centring example: on a 1080 by 1920 screen with a 540-pixel square layer,
                    // the left edge is 540 - 270 = 270 and the top is 960 - 270 + yOffset = 690 +
                    // yOffset.
                    canvas.drawBitmap(dialBitmapNew, screenWidth / 2
                            - (dialBitmapNew.getWidth()) / 2, screenHeight / 2
                            - (dialBitmapNew.getHeight()) / 2 + yOffset, paint);

                    // These lazy loads refill layers recycled by onVisibilityChanged; the date
                    // face uses dayIndex from this frame's refreshIndices.
                    if (dayBitmap == null) {
                        dayBitmap = AppUtils.loadBitmap(
                                getApplicationContext(), "working",
                                AppConstants.dateNames[dayIndex]);
                    }
                    if (weekdayBitmap == null) {
                        weekdayBitmap = AppUtils
                                .loadBitmap(
                                        getApplicationContext(),
                                        "working",
                                        AppConstants.dayNames[calendar
                                                .get(Calendar.DAY_OF_WEEK) - 1]);
                    }
                    if (monthBitmap == null) {
                        monthBitmap = AppUtils.loadBitmap(
                                getApplicationContext(), "working",
                                AppConstants.monthNames[calendar.get(Calendar.MONTH)]);
                    }

                    if (numberBitmap == null) {
                        numberBitmap = AppUtils.loadBitmap(
                                getApplicationContext(), "working",
                                AppConstants.numberNames[PrefUtils.getInt(
                                        getApplicationContext(),
                                        AppConstants.dialNumberPrefKey,
                                        0)]);
                    }

                    if (PrefUtils.getBoolean(
                            getApplicationContext(), AppConstants.dayPrefKey,
                            true)) {
                        Bitmap weekdayBitmapNew = AppUtils.scaleBitmap(weekdayBitmap,
                                clockSize, clockSize);
                        canvas.drawBitmap(weekdayBitmapNew, screenWidth / 2
                                - (weekdayBitmapNew.getWidth()) / 2, screenHeight / 2
                                - (weekdayBitmapNew.getHeight()) / 2 + yOffset, paint);
                    }
                    if (PrefUtils.getBoolean(
                            getApplicationContext(), AppConstants.datePrefKey,
                            true)) {
                        Bitmap dayBitmapNew = AppUtils.scaleBitmap(dayBitmap,
                                clockSize, clockSize);
                        canvas.drawBitmap(dayBitmapNew, screenWidth / 2
                                - (dayBitmapNew.getWidth()) / 2, screenHeight / 2
                                - (dayBitmapNew.getHeight()) / 2 + yOffset, paint);
                    }
                    if (PrefUtils.getBoolean(
                            getApplicationContext(), AppConstants.monthPrefKey,
                            true)) {
                        Bitmap monthBitmapNew = AppUtils.scaleBitmap(monthBitmap,
                                clockSize, clockSize);
                        canvas.drawBitmap(monthBitmapNew, screenWidth / 2
                                - (monthBitmapNew.getWidth()) / 2, screenHeight / 2
                                - (monthBitmapNew.getHeight()) / 2 + yOffset, paint);
                    }

                    // The number face has no toggle and is drawn on every frame.
                    Bitmap numberBitmapNew = AppUtils.scaleBitmap(numberBitmap,
                            clockSize, clockSize);
                    canvas.drawBitmap(numberBitmapNew, screenWidth / 2
                            - (numberBitmapNew.getWidth()) / 2, screenHeight / 2
                            - (numberBitmapNew.getHeight()) / 2 + yOffset, paint);

                    // canvas.rotate turns about the dial centre and accumulates, so each later
                    // hand rotates by the difference from the previous angle. At 3:40 the hour
                    // angle is 90 + 20 = 110 degrees; m / 2 is integer division, so the hand
                    // advances in whole degrees.
                    int hourAngle = (h * 30) + (m / 2);
                    canvas.rotate(hourAngle, screenWidth / 2,
                            screenHeight / 2 + yOffset);

                    Bitmap hourBitmapNew = AppUtils.scaleBitmap(hourBitmap,
                            clockSize, clockSize);
                    canvas.drawBitmap(hourBitmapNew, screenWidth / 2
                            - (hourBitmapNew.getWidth()) / 2, screenHeight / 2
                            - (hourBitmapNew.getHeight()) / 2 + yOffset, paint);

                    // At 40 minutes 30 seconds this is 240 + 3 = 243, and the canvas turns a
                    // further 243 - 110 = 133 degrees from the hour position.
                    int minuteAngle = (m * 6) + (s / 10);
                    canvas.rotate(minuteAngle - hourAngle, screenWidth / 2,
                            screenHeight / 2 + yOffset);

                    Bitmap minuteBitmapNew = AppUtils.scaleBitmap(minuteBitmap,
                            clockSize, clockSize);
                    canvas.drawBitmap(minuteBitmapNew, screenWidth / 2
                            - (minuteBitmapNew.getWidth()) / 2, screenHeight / 2
                            - (minuteBitmapNew.getHeight()) / 2 + yOffset, paint);

                    // With smooth motion on, milliseconds add a fraction, so 30 s 500 ms gives 180
                    // + 3.0 = 183.0 degrees instead of 180.
                    if (PrefUtils.getBoolean(
                            getApplicationContext(),
                            AppConstants.secondHandPrefKey, true)) {
                        Boolean smoothSecond = PrefUtils.getBoolean(
                                getBaseContext(),
                                AppConstants.secondAnimPrefKey,
                                false);

                        float secondAngle = s * 6;
                        if (smoothSecond) {
                            secondAngle += (ms * 6) / 1000.0f;
                        }
                        // the canvas is still turned by the minute angle
                        canvas.rotate(secondAngle - minuteAngle, screenWidth / 2,
                                screenHeight / 2 + yOffset);

                        Bitmap secondBitmapNew = AppUtils.scaleBitmap(secondBitmap,
                                clockSize, clockSize);
                        canvas.drawBitmap(secondBitmapNew, screenWidth / 2
                                - (secondBitmapNew.getWidth()) / 2, screenHeight / 2
                                - (secondBitmapNew.getHeight()) / 2 + yOffset, paint);
                    }

                    int hourCount = AppUtils.getRepeatCount();
                    // -1 skips the chime; 0 rings twelve times
                    if (hourCount != -1) {
                        // Because drawFrame runs every frame, once the listener clears
                        // soundPlaying a further chime starts on the next frame whenever
                        // getRepeatCount still returns something other than -1.
                        if (!soundPlaying) {
                            soundPlaying = true;
                            playCount = 0;
                            if (hourCount == 0) {
                                repeatCount = 12;
                            } else {
                                repeatCount = hourCount;
                            }
                            playSound(getApplicationContext());
                        }
                    }
                }
            } finally {
                // The canvas is posted even if drawing throws; such an exception still leaves
                // drawFrame, and then no next frame is scheduled.
                if (canvas != null) {
                    try {
                        holder.unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                    }
                }
            }
            // Clearing pending posts before queuing the next one keeps the loop from multiplying
            // when drawFrame is also called directly.
            handler.removeCallbacks(drawRunnable);
            if (running) {
                // 1000 / 60 is integer division, a 16 ms delay.
                handler.postDelayed(drawRunnable, 1000 / 60);
            }
        }

        /**
         * Set by drawFrame before playSound and read by the completion listener, which counts
         * plays against repeatCount.
         */
        int repeatCount = 1;
        int playCount = 0;

        /**
         * Starts one chime and lets the completion listener replay it. Trace for repeatCount 3:
         * start sets playCount to 1; the first completion restarts and sets 2; the second restarts
         * and sets 3; the third finds 3 < 3 false and clears soundPlaying, so the sound plays
         * three times. With sound turned off the player is released and soundPlaying cleared
         * instead.
         */
        private void playSound(final Context ctx) {

            try {
                Boolean soundOn = PrefUtils.getBoolean(
                        getBaseContext(), AppConstants.soundPrefKey,
                        true);
                DebugLog.log("ISSound", "ISSound=" + soundOn);

                if (soundOn) {
                    try {
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                            mediaPlayer.release();
                        }
                    } catch (IllegalStateException e1) {
                        e1.printStackTrace();
                    }

                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The old player is stopped if it is still playing, and released either way.
                    mediaPlayer = MediaPlayer.create(ctx, R.raw.ding_dong);
                    // The listener restarts the same player from position 0 rather than creating a
                    // new one for each repeat.
                    mediaPlayer
                            .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer m) {

                                    if (playCount < repeatCount) {
                                        m.seekTo(0);
                                        m.start();
                                        playCount++;
                                        if (playCount <= repeatCount) {
                                            return;
                                        }
                                        playCount = 0;
                                    }
                                    soundPlaying = false;
                                }
                            });
                    mediaPlayer.setScreenOnWhilePlaying(true);
                    soundPlaying = true;
                    mediaPlayer.start();
                    // Counts this first play, so the listener's comparisons include it.
                    playCount++;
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
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                                     int width, int height) {
            // The background is rebuilt at the new surface size; that size is what scaleBitmap
            // scales to.
            refreshIndices();
            super.onSurfaceChanged(holder, format, width, height);

            // The static screen size, which drawFrame centres on, follows the surface too, so
            // after rotation the clock recentres.
            surfaceWidth = width;
            surfaceHeight = height;
            screenWidth = width;
            screenHeight = height;
            backgroundBitmap = getScaledBackground();

        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Stops the draw loop before the player is released, so no further frame is scheduled
            // for this surface.
            running = false;
            try {
                handler.removeCallbacks(drawRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
            soundPlaying = false;

            try {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                    mediaPlayer.release();
                }
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
                // If stop or release throws, the method returns here and mediaPlayer keeps its
                // reference.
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
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A touch-down rebuilds the background and reloads all layers from current
                // preferences and indices without waiting for a visibility change.
                backgroundBitmap = getScaledBackground();
                loadBitmaps();

            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Hiding stops the loop and any chime; showing recycles every shared bitmap so the
            // next frame reloads them from current preferences and date, which is how settings
            // changed while hidden take effect.
            running = visible;
            if (visible) {
                refreshIndices();
                try {
                    if (dialBitmap != null) {
                        dialBitmap.recycle();
                        dialBitmap = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (hourBitmap != null) {
                        hourBitmap.recycle();
                        hourBitmap = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (minuteBitmap != null) {
                        minuteBitmap.recycle();
                        minuteBitmap = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (secondBitmap != null) {
                        secondBitmap.recycle();
                        secondBitmap = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (dayBitmap != null) {
                        dayBitmap.recycle();
                        dayBitmap = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (weekdayBitmap != null) {
                        weekdayBitmap.recycle();
                        weekdayBitmap = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (monthBitmap != null) {
                        monthBitmap.recycle();
                        monthBitmap = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (numberBitmap != null) {
                        numberBitmap.recycle();
                        numberBitmap = null;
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

                // The background is rebuilt before drawing because drawFrame draws it first; the
                // other layers are reloaded lazily inside drawFrame.
                backgroundBitmap = getScaledBackground();
                drawFrame();
                // Together with the delayed post drawFrame just queued this makes two pending
                // draws; whichever runs first removes the other through removeCallbacks.
                handler.post(drawRunnable);

            } else {
                handler.removeCallbacks(drawRunnable);
                // Clearing soundPlaying lets a chime start again on the first frame after the
                // wallpaper is shown.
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

    /**
     * The player is stopped if it is still playing, and released either way.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.release();
                soundPlaying = false;
            }
        } catch (IllegalStateException e) {

        }
    }

}
