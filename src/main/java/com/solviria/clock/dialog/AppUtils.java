/*
 * Holds stateless static helpers used across the app: decoding and scaling asset bitmaps, checking
 * connectivity, showing a toast, sharing the app's store link, working out the hourly chime and
 * reading the premium flag. Only isPremium touches storage, and it reads through PrefUtils.
 */
package com.solviria.clock.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class AppUtils {

    /** Set by nothing in the app: there is no purchase flow. */
    private static final String premiumKey = "AutoChange Clock: PREF_Premium";

    /** Decodes assets/folder/name; null when it can't be read. */
    public static Bitmap loadBitmap(Context context, String folder, String name) {
        // try-with-resources closes the stream whether decoding succeeds or fails. A missing asset
        // throws IOException and gives null, so callers must check the result.
        try (InputStream in = context.getAssets().open(folder + "/" + name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // Filtering is on, so scaled images are smoothed. Width and height must be positive or
        // createScaledBitmap throws, which is why the size setting never stores 0.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="
                + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * The hourly chime: at minute 0, second 0 the hour on a 12-hour dial (0 at twelve), else -1.
     */
    public static int getRepeatCount() {
        Calendar calendar = Calendar.getInstance();
        if (calendar.get(Calendar.MINUTE) == 0 && calendar.get(Calendar.SECOND) == 0) {
            // Calendar.HOUR runs from 0 to 11, so noon and midnight give 0 and 3 p.m. gives 3. Any
            // time except exactly hh:00:00 gives -1.
            return calendar.get(Calendar.HOUR);
        }
        return -1;
    }

    /** The purchase check. */
    public static boolean isPremium(Context context) {
        return PrefUtils.getBoolean(context, premiumKey, false);
    }
}
