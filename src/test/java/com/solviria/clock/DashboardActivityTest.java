/*
 * Robolectric tests for DashboardActivity. Each test opens it through the package's launch intent,
 * clicks a button or presses back, and checks either the intent it starts or the prompt it shows.
 * click reads started intents from the activity's shadow, and answer presses a button on the
 * latest AlertDialog and reads from the application's shadow. Store links are compared as exact
 * strings, so the package name and the market scheme are part of what is tested.
 */
package com.solviria.clock;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    /**
     * This is the store link PromptDialogs builds for this package. Both the rate prompt and the
     * back prompt must produce it.
     */
    private static final String STORE_PAGE = "market://details?id=com.solviria.clock";

    private DashboardActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start, post-create and resume and makes the window visible, so
        // listeners and the ad area exist before any assertion.
        return Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
    }

    private Intent click(DashboardActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Pops the next recorded intent, or returns null when the click only opened a dialog and
        // started nothing yet.
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Idling the main looper lets the dialog's click handler run before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void opensWithItsButtonsAndAddsTheBannerOnceLoaded() {
        DashboardActivity activity = launch();
        for (int id : new int[]{R.id.wallpaperBtn, R.id.settings_button, R.id.rate_button,
                R.id.share_button, R.id.more_apps_button}) {
            assertTrue(activity.findViewById(id).hasOnClickListeners());
        }
        FrameLayout adArea = activity.findViewById(R.id.adView);
        // With the network left as the shadow provides it, the area's first child must be an
        // AdView.
        assertTrue(adArea.getChildAt(0) instanceof AdView);
    }

    @Test
    public void offlineTheAdAreaShowsTheBannerImage() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes AppUtils.isNetworkAvailable report offline before the
        // activity is created.
        shadowOf(cm).setActiveNetworkInfo(null);

        FrameLayout adArea = launch().findViewById(R.id.adView);

        assertEquals(0, adArea.getChildCount());
        // Offline, no view is added and the area's background must come from the banner drawable,
        // matched by resource id.
        assertEquals(R.drawable.banner, shadowOf(adArea.getBackground()).getCreatedFromResId());
    }

    @Test
    public void setWallpaperOpensThePickerWithTheRegisteredService() {
        Intent intent = click(launch(), R.id.wallpaperBtn);

        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        ComponentName service = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        // The intent's component is compared with the service the manifest registers. The test
        // also checks the bind permission and the wallpaper metadata that the system looks for on
        // a live wallpaper service.
        ServiceInfo registered = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA)
                .get(0).serviceInfo;
        assertEquals(MyWallpaperService.class.getName(), service.getClassName());
        assertEquals(service.getClassName(), registered.name);
        assertEquals("android.permission.BIND_WALLPAPER", registered.permission);
        assertEquals(R.xml.wallpaper, registered.metaData.getInt(WallpaperService.SERVICE_META_DATA));
    }

    @Test
    public void settingsOpensSettingActivity() {
        Intent intent = click(launch(), R.id.settings_button);

        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void rateAsksThenOpensTheStorePage() {
        // A null result shows that the click opened a question instead of leaving for the store.
        assertNull(click(launch(), R.id.rate_button));

        assertEquals(STORE_PAGE, answer(AlertDialog.BUTTON_POSITIVE).getDataString());
    }

    @Test
    public void shareOffersTheStoreLink() {
        Intent chooser = click(launch(), R.id.share_button);

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.solviria.clock"));
    }

    @Test
    public void moreAppsAsksThenOpensTheMakersListing() {
        DashboardActivity activity = launch();
        click(activity, R.id.more_apps_button);

        assertEquals(activity.getString(R.string.more_apps_url), answer(AlertDialog.BUTTON_POSITIVE).getDataString());
    }

    @Test
    public void backAsksToRateAndEitherAnswerLeaves() {
        DashboardActivity declined = launch();
        declined.onBackPressed();
        // Declining starts nothing, yet the activity must still be finishing.
        assertNull(answer(AlertDialog.BUTTON_NEGATIVE));
        assertTrue(declined.isFinishing());

        // A second, fresh activity is used because the first one is already finishing.
        DashboardActivity accepted = launch();
        accepted.onBackPressed();
        assertEquals(STORE_PAGE, answer(AlertDialog.BUTTON_POSITIVE).getDataString());
        assertTrue(accepted.isFinishing());
    }
}
