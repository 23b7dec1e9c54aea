/*
 * Runs the app's home screen. Five buttons share one click listener that opens the system
 * live-wallpaper picker with MyWallpaperService preselected, opens SettingActivity, or logs and
 * shows the rate, share and more-apps actions. onCreate binds the buttons and then builds a banner
 * ad whose view is put into its container only once an ad loads; with no network the container
 * shows a static banner drawable instead. The ad view's pause, resume and destroy follow the
 * activity's own lifecycle, and back presses show a rating confirmation.
 */
package com.solviria.clock;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solviria.clock.dialog.AppUtils;
import com.solviria.clock.dialog.ConfirmDialog;
import com.solviria.clock.dialog.PromptDialogs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class DashboardActivity extends BaseActivity {


    /**
     * Built in setupAds and stays null if that code fails before construction; the lifecycle
     * methods below check for null so they can run either way.
     */
    private AdView adView;

    private LinearLayout wallpaperButton, settingsButton, shareButton;
    private TextView rateButton, moreAppsButton;
    private ConfirmDialog rateDialog = new ConfirmDialog();
    /**
     * Shared by all five buttons; it compares the clicked view by identity with the fields
     * bindViews fills, so clicks only map to actions after bindViews has run.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // For Live Wallpaper
            if (v == wallpaperButton) {
                // If no activity handles the live-wallpaper change action, startActivity throws
                // ActivityNotFoundException, which is caught and printed here, so the tap then
                // does nothing visible.
                try {
                    Intent intent = new Intent(
                            WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            new ComponentName(DashboardActivity.this, MyWallpaperService.class));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // For Settings Button
            if (v == settingsButton) {
                Intent intent = new Intent(DashboardActivity.this, SettingActivity.class);
                startActivity(intent);
            }

            // For Rating button
            if (v == rateButton) {

                logMessage("AutoChange Clock: Rate");
                PromptDialogs promptDialogs = new PromptDialogs();
                promptDialogs.showRatePrompt(DashboardActivity.this, getPackageName());
            }


            // For Share Button
            if (v == shareButton) {
                logMessage("AutoChange Clock: Share");
                AppUtils.shareApp(DashboardActivity.this);
            }

            // For More Apps Button
            if (v == moreAppsButton) {
                logMessage("AutoChange Clock: MoreApp");
                PromptDialogs promptDialogs = new PromptDialogs();
                promptDialogs.showMoreAppsPrompt(DashboardActivity.this);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so a back press does not itself finish the activity;
        // any exit is left to what the dialog does.
        rateDialog.showConfirmDialog(this,
                "Rate",
                "Would you like to give rate this app before exit?",true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashbaord);

        bindViews();
        setupAds();
        logMessage("AutoChange Clock: ImageSelection");

    }


    @Override
    public void onDestroy() {
        try {
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            if (adView != null) {
                adView.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (adView != null) {
                adView.resume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        // Each id must exist in the layout with the type of the field it is assigned to, or the
        // assignment throws ClassCastException or a setOnClickListener call below throws
        // NullPointerException.
        settingsButton = findViewById(R.id.settings_button);
        wallpaperButton = findViewById(R.id.wallpaperBtn);
        shareButton = findViewById(R.id.share_button);
        rateButton = findViewById(R.id.rate_button);
        moreAppsButton = findViewById(R.id.more_apps_button);

        settingsButton.setOnClickListener(clickListener);
        wallpaperButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        rateButton.setOnClickListener(clickListener);
        moreAppsButton.setOnClickListener(clickListener);

    }

    private void setupAds() {

        try {
            MobileAds.initialize(DashboardActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            final FrameLayout adContainer = findViewById(R.id.adView);
            adView = new AdView(this);
            adView.setAdUnitId(getResources().getString(R.string.admob_banner_id));
            // MATCH_PARENT is -1, the value AdSize uses for full width, so the banner spans its
            // container and is 250 dp high.
            adView.setAdSize(new AdSize(ViewGroup.LayoutParams.MATCH_PARENT, 250));
            // Without a network no request is made, so onAdLoaded never fires and the container
            // keeps the static banner drawable instead of the ad view.
            if (AppUtils.isNetworkAvailable(DashboardActivity.this)) {
                adView.loadAd(buildAdRequest(DashboardActivity.this));
            } else {
                adContainer.setBackgroundResource(R.drawable.banner);
            }
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdLoaded() {
                    try {
                        // The container is cleared first so the fallback is removed, and so that a
                        // later onAdLoaded, such as after an ad refresh, does not add adView while
                        // it already has this parent, which would throw IllegalStateException.
                        adContainer.removeAllViews();
                    } catch (Exception e) {
                    }
                    try {
                        adContainer.addView(adView);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onAdOpened() {
                }
            });
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
}
