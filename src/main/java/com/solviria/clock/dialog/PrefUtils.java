/*
 * Wraps the default SharedPreferences with typed getters and setters. Every read falls back to the
 * caller's default when the key is absent, so callers must agree on defaults.
 */
package com.solviria.clock.dialog;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's settings, all in its default SharedPreferences.
 */
public class PrefUtils {

    public static int getInt(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        // apply updates memory at once and writes to disk later, so a read straight after sees the
        // new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
