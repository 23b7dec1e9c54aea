/*
 * Renders MyWallpaperService's engine into an offscreen frame through WallpaperSurface, in native
 * graphics mode so pixels are real. Each layer is recognised by the most common opaque colour of
 * its asset. Time is controlled by moving the default time zone, so Calendar reads a chosen wall
 * time while the system clock is left alone; restoreZone puts the zone back after each test.
 * Frames advance by idling the main looper. Preferences written before show or before a tap decide
 * what is drawn.
 */
package com.solviria.clock;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.solviria.clock.dialog.AppConstants;
import com.solviria.clock.dialog.AppUtils;
import com.solviria.clock.dialog.PrefUtils;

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
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyWallpaperServiceTest {
    private static final int WIDTH = 320;
    private static final int HEIGHT = 470;

    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    private WallpaperService.Engine engine;

    @Before
    public void createEngine() {
        // Each test gets a fresh engine. Robolectric gives each test a fresh application, so
        // preferences written by one test do not reach the next.
        engine = Robolectric.setupService(MyWallpaperService.class).onCreateEngine();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void drawsEveryLayerOverTodaysBackground() throws Exception {
        // At 10:10:30 the three hands point in different directions, so each hand's colour can
        // appear in its own pixels.
        setTime(10, 10, 30);
        Bitmap frame = WallpaperSurface.show(engine, WIDTH, HEIGHT).frame;
        Calendar now = Calendar.getInstance();

        // Pixel (2, 2) is read as background. Auto change is on by default, so today's date picks
        // the entry.
        assertEquals(colourOf(AppConstants.backgroundNames[now.get(Calendar.DATE) - 1]), frame.getPixel(2, 2));
        for (String layer : new String[]{AppConstants.dialNames[0], AppConstants.numberNames[0],
                AppConstants.dayNames[now.get(Calendar.DAY_OF_WEEK) - 1],
                AppConstants.dateNames[now.get(Calendar.DATE) - 1],
                AppConstants.monthNames[now.get(Calendar.MONTH)], "hour.png", "min.png", "sec.png"}) {
            // Requiring more than 20 matches, not just 1, keeps a few pixels that happen to share
            // the colour from passing the check.
            assertTrue(layer, count(frame, colourOf(layer)) > 20);
        }
    }

    @Test
    public void autoChangeOffShowsTheSavedBackground() throws Exception {
        PrefUtils.putBoolean(app, "AutoChange Clock: PREF_AUTO_CHANGE", false);
        // Taking date % 31 always differs from today's index, date - 1. On the 5th it stores 5,
        // not 4, and on the 31st it stores 0, so the check can't pass by chance.
        int saved = Calendar.getInstance().get(Calendar.DATE) % 31;
        PrefUtils.putInt(app, AppConstants.bgIdKey, saved);

        Bitmap frame = WallpaperSurface.show(engine, WIDTH, HEIGHT).frame;

        assertEquals(colourOf(AppConstants.backgroundNames[saved]), frame.getPixel(2, 2));
    }

    @Test
    public void layersSwitchedOffAreNotDrawn() throws Exception {
        for (String key : new String[]{AppConstants.dayPrefKey, AppConstants.datePrefKey,
                AppConstants.monthPrefKey, AppConstants.secondHandPrefKey}) {
            PrefUtils.putBoolean(app, key, false);
        }
        setTime(10, 10, 30);
        Bitmap frame = WallpaperSurface.show(engine, WIDTH, HEIGHT).frame;
        Calendar now = Calendar.getInstance();

        for (String layer : new String[]{AppConstants.dayNames[now.get(Calendar.DAY_OF_WEEK) - 1],
                AppConstants.dateNames[now.get(Calendar.DATE) - 1],
                AppConstants.monthNames[now.get(Calendar.MONTH)], "sec.png"}) {
            // Zero pixels are required, so an absent layer's colour must appear nowhere else in
            // the frame either.
            assertEquals(layer, 0, count(frame, colourOf(layer)));
        }
        // The minute hand must still be drawn, which shows that a frame was rendered at all.
        assertTrue(count(frame, colourOf("min.png")) > 20);
    }

    @Test
    public void handsShowTheTimeAtTheSavedSizeAndPosition() throws Exception {
        PrefUtils.putInt(app, "AutoChange Clock: PREF_TextSize", 200);
        PrefUtils.putInt(app, "AutoChange Clock: PREF_ClockPos", 30);
        // At 3:00:05 the hour hand points right and the minute hand up. The centre is 30 px below
        // the frame's middle of (160, 235), so the points sampled below are (200, 265) and (160,
        // 195). Five seconds keeps the second hand off both points.
        setTime(3, 0, 5);

        Bitmap frame = WallpaperSurface.show(engine, WIDTH, HEIGHT).frame;

        // the assets are 200 px square, so at size 200 they are drawn unscaled around (160, 265)
        assertEquals(colourOf("hour.png"), frame.getPixel(160 + 40, 265));
        assertEquals(colourOf("min.png"), frame.getPixel(160, 265 - 70));
    }

    @Test
    public void aTapReloadsTheLayers() throws Exception {
        WallpaperSurface surface = WallpaperSurface.show(engine, WIDTH, HEIGHT);
        PrefUtils.putInt(app, AppConstants.clockIdKey, 2);
        // Without a tap, the engine keeps the layers it loaded at show, so dial 2 is not drawn
        // yet.
        nextFrame();
        assertEquals(0, count(surface.frame, colourOf(AppConstants.dialNames[2])));

        // A single down event at (10, 10) is enough to make the engine reload its layers from
        // preferences.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        nextFrame();

        assertTrue(count(surface.frame, colourOf(AppConstants.dialNames[2])) > 20);
        assertEquals(0, count(surface.frame, colourOf(AppConstants.dialNames[0])));
    }

    @Test
    public void hiddenItStopsDrawing() throws Exception {
        WallpaperSurface surface = WallpaperSurface.show(engine, WIDTH, HEIGHT);

        engine.onVisibilityChanged(false);
        // The frame is cleared and then one frame period passes, so anything drawn after hiding
        // would show at (2, 2).
        surface.frame.eraseColor(Color.TRANSPARENT);
        nextFrame();

        assertEquals(Color.TRANSPARENT, surface.frame.getPixel(2, 2));
    }

    @Test
    public void chimeRingsTwelveTimesAtTwelve() throws Exception {
        final MediaPlayer[] player = new MediaPlayer[1];
        // Each fake media source lasts 400 ms with no preparation delay, so the chime's length can
        // be stepped exactly.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        // Keeps the most recently created player so the test can look at the chime while it plays.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
        setTime(11, 30, 0);
        // Drawing starts at 11:30, when no chime is due.
        WallpaperSurface.show(engine, WIDTH, HEIGHT);

        setTime(12, 0, 0);
        // The frame at 12:00:00 starts the chime, and then the clock moves on so later frames
        // can't start it again.
        nextFrame();
        setTime(12, 30, 0);

        assertTrue(player[0].isPlaying());
        // Twelve 400 ms rings last 4800 ms. At 11 × 400 + 200 = 4600 ms it is still playing, and
        // by 5000 ms it must have stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(11 * 400 + 200));
        assertTrue(player[0].isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(player[0].isPlaying());

        // the next hour's chime releases the finished player
        MediaPlayer twelve = player[0];
        setTime(13, 0, 0);
        nextFrame();
        // END is the shadow's state after release, so starting the 13:00 chime frees the 12:00
        // player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(twelve).getState());
        assertTrue(player[0].isPlaying());
    }

    @Test
    public void repeatCountIsTheHourOnlyAtTheTopOfTheHour() {
        setTime(12, 0, 0);
        assertEquals(0, AppUtils.getRepeatCount());
        setTime(15, 0, 0);
        assertEquals(3, AppUtils.getRepeatCount());
        setTime(15, 0, 1);
        assertEquals(-1, AppUtils.getRepeatCount());
        setTime(15, 1, 0);
        assertEquals(-1, AppUtils.getRepeatCount());
    }

    private void nextFrame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
    }

    /** Makes Calendar's wall time h:m:s.100 from now on, by moving the default zone. */
    private static void setTime(int h, int m, int s) {
        long day = 24 * 3600_000L;
        long now = System.currentTimeMillis();
        // The offset is the wanted time of day minus now's UTC time of day, modulo one day. For
        // example, at 08:00:00.000 UTC, asking for 10:10:30 gives +2 h 10 m 30.1 s. Offsets over
        // 12 hours become negative, which keeps them in the range of real zones. The extra 100 ms
        // leaves Calendar reads a few milliseconds later still inside second s.
        long offset = Math.floorMod(((h * 60L + m) * 60 + s) * 1000 + 100 - now, day);
        if (offset > day / 2) offset -= day;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "T"));
    }

    /** The colour that most of an asset's opaque pixels have. */
    private int colourOf(String asset) {
        Bitmap bitmap = AppUtils.loadBitmap(app, "working", asset);
        java.util.Map<Integer, Integer> counts = new java.util.HashMap<>();
        int best = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                // merge counts this pixel, and best changes only when this colour's count now
                // exceeds best's count, so ties keep the colour seen first. Pixels that are not
                // fully opaque are skipped, because they blend when drawn.
                if (Color.alpha(c) == 255 && counts.merge(c, 1, Integer::sum) > counts.getOrDefault(best, 0)) {
                    best = c;
                }
            }
        }
        return best;
    }

    /**
     * Counts only exact ARGB matches, so any blending or scaling that shifts a colour makes that
     * pixel not count.
     */
    private static int count(Bitmap frame, int colour) {
        int n = 0;
        for (int y = 0; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                if (frame.getPixel(x, y) == colour) n++;
            }
        }
        return n;
    }
}
