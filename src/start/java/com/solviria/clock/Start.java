/*
 * Drives the app under Robolectric the way a device would. It reads the launcher activity and the
 * wallpaper service from the merged manifest, starts each one, renders it offscreen and saves it
 * as a PNG. The activity's decor view size also sets the wallpaper surface size, so both pictures
 * have the same dimensions. WallpaperSurface.show drives the engine and exposes the frame it drew.
 */
package com.solviria.clock;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the host's part. It starts the launcher activity and the live wallpaper that
 * the manifest names, and writes what each shows to target/screens. Not a test; run it with
 * mvn -Pstart test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        File screens = new File("target/screens");
        screens.mkdirs();

        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and the run cannot go past this point.
        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launcher activity: " + launch.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Running the queued main-looper work, including layout, gives the decor view a measured
        // size before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View window = home.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        write(picture, new File(screens, "dashboard.png"));

        // Takes the first service that answers the wallpaper interface. GET_META_DATA loads its
        // metadata bundle as well.
        ServiceInfo wallpaper = pm.queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA)
                .get(0).serviceInfo;
        System.out.println("Live wallpaper: " + wallpaper.name);
        WallpaperService service = (WallpaperService) Robolectric.buildService(
                Class.forName(wallpaper.name).asSubclass(Service.class)).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        WallpaperSurface surface = WallpaperSurface.show(engine, window.getWidth(), window.getHeight());
        write(surface.frame, new File(screens, "wallpaper.png"));
        System.out.println("Pictures written to " + screens.getAbsolutePath());
    }

    private static void write(Bitmap bitmap, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
