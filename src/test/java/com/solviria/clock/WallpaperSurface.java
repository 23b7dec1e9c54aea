/*
 * Holds a Bitmap as the surface of a wallpaper engine, so a test can read what the engine draws.
 * show puts this holder into the engine's private mSurfaceHolder field by reflection. It then
 * reports the size before making the engine visible, so the engine draws with that size. Each
 * lockCanvas wraps the same bitmap, so every frame draws over the previous one.
 * unlockCanvasAndPost has nothing to do.
 */
package com.solviria.clock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;

import com.android.internal.view.BaseSurfaceHolder;

import java.lang.reflect.Field;

/**
 * Plays the system's part for a wallpaper engine: a surface whose frames land in a Bitmap.
 */
public class WallpaperSurface extends BaseSurfaceHolder {
    public final Bitmap frame;

    private WallpaperSurface(int width, int height) {
        frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /** Gives the engine this surface, reports its size and makes the engine visible. */
    public static WallpaperSurface show(WallpaperService.Engine engine, int width, int height) throws Exception {
        WallpaperSurface surface = new WallpaperSurface(width, height);
        // getDeclaredField throws NoSuchFieldException if the engine class lacks this field, which
        // is why show declares Exception.
        Field field = WallpaperService.Engine.class.getDeclaredField("mSurfaceHolder");
        field.setAccessible(true);
        field.set(engine, surface);
        engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, width, height);
        engine.onVisibilityChanged(true);
        return surface;
    }

    @Override
    public Canvas lockCanvas() {
        return new Canvas(frame);
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
    }

    @Override
    public boolean isCreating() {
        return false;
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }

    @Override
    public void onUpdateSurface() {
    }

    @Override
    public void onRelayoutContainer() {
    }

    @Override
    public boolean onAllowLockCanvas() {
        // Returning true lets the engine lock a canvas at any time.
        return true;
    }
}
