package com.solviria.clock;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.solviria.clock.dialog.DebugLog;
import com.google.android.gms.ads.AdRequest;

/**
 * Base of every screen: the activity itself for helpers that want one, event logging and the ad
 * request that the banners and interstitials load.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * For helpers that take an Activity rather than a FragmentActivity.
     */
    public Activity getActivity() {
        return this;
    }

    public void logMessage(String event) {
        DebugLog.log("Event", event);
    }

    /**
     * The context isn't read; every call builds the same plain request with no extras.
     */
    public AdRequest buildAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }
}
