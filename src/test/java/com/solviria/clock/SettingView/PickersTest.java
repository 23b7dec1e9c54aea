/*
 * Robolectric tests for three picker activities. They open each picker, move its pager with the
 * arrow buttons, save, and then check the page shown, the value saved in preferences and the
 * latest toast. The helpers open, click and page wrap the activity lifecycle, the main looper and
 * the ViewPager. Each test writes preferences through the shared Application before opening a
 * picker, so the picker reads them during setup. The back test also reads and writes the static
 * AppConstants.interstitialCount, which carries over from one picker to the next.
 */
package com.solviria.clock.SettingView;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.solviria.clock.R;
import com.solviria.clock.dialog.AppConstants;
import com.solviria.clock.dialog.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    /**
     * Application used for both PrefUtils reads and writes and the connectivity service, so the
     * pickers and the assertions see the same preferences and network state.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static <T extends Activity> T open(Class<T> picker) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out before a test reads them or measures the decor view.
        return Robolectric.buildActivity(picker).setup().get();
    }

    private static int page(Activity picker, int pagerId) {
        return ((ViewPager) picker.findViewById(pagerId)).getCurrentItem();
    }

    /** Clicks, then plays the system's frames until the pager has settled. */
    private static void click(Activity picker, int id, int times) {
        View window = picker.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the window must already be laid out;
        // Bitmap.createBitmap rejects a width or height of zero.
        Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < times; i++) {
            picker.findViewById(id).performClick();
            // Advancing the main looper's clock by a second runs posted and delayed work, such as
            // toasts and the pager's scroll.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // ViewPager moves its scroll while it is drawn, so two draws per click let it finish
            // settling onto the new page before the next click or assertion.
            window.draw(frame);
            window.draw(frame);
        }
    }

    private void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes connectivity checks in the pickers see the device as
        // offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void backgroundPickerOpensOnTheSavedPageAndSavesTheOneShown() {
        // Written before open, so the picker starts on saved page 2.
        PrefUtils.putInt(app, AppConstants.bgIdKey, 2);
        BGActivity picker = open(BGActivity.class);
        assertEquals(2, page(picker, R.id.imgPager));
        assertNotNull(((ImageView) picker.findViewById(R.id.imgDial)).getDrawable());

        click(picker, R.id.img_next, 1);
        click(picker, R.id.img_save, 1);

        // One next click from page 2 shows page 3, and save stores that page index.
        assertEquals(3, PrefUtils.getInt(app, AppConstants.bgIdKey, 0));
        assertEquals("SAVED SUCCESSFULLY", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freeUsersGetTheUpgradeMessagePastTheFreePages() {
        PrefUtils.putInt(app, AppConstants.bgIdKey, AppConstants.freePageLimit);
        BGActivity picker = open(BGActivity.class);

        // Starting on page freePageLimit, the first click reaches freePageLimit + 1 and the second
        // is refused with the upgrade message.
        click(picker, R.id.img_next, 2);
        assertEquals(AppConstants.freePageLimit + 1, page(picker, R.id.imgPager));
        assertEquals(picker.getString(R.string.upgrade_message), ShadowToast.getTextOfLatestToast());

        // The premium flag is set while this picker stays open, so the next click goes past the
        // limit. The limit check therefore reads the flag on each click.
        PrefUtils.putBoolean(app, "AutoChange Clock: PREF_Premium", true);
        click(picker, R.id.img_next, 1);
        assertEquals(AppConstants.freePageLimit + 2, page(picker, R.id.imgPager));
    }

    @Test
    public void arrowsHideAtTheEnds() {
        // With no saved page the picker opens on the first page, where the previous arrow is
        // hidden.
        BGActivity first = open(BGActivity.class);
        assertEquals(View.GONE, first.findViewById(R.id.img_privious).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.img_next).getVisibility());

        // Index backgroundNames.length - 1 is the last page, where the next arrow is hidden.
        PrefUtils.putInt(app, AppConstants.bgIdKey, AppConstants.backgroundNames.length - 1);
        BGActivity last = open(BGActivity.class);
        assertEquals(View.VISIBLE, last.findViewById(R.id.img_privious).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.img_next).getVisibility());
    }

    @Test
    public void dialPickerNumbersItsPagesAndSavesTheDialShown() {
        DialActivity picker = open(DialActivity.class);
        TextView label = picker.findViewById(R.id.pageCount);
        View firstPage = ((ViewPager) picker.findViewById(R.id.imgPager)).getChildAt(0);
        assertEquals("1", label.getText().toString());
        assertNotNull(((ImageView) firstPage.findViewById(R.id.imgPreview)).getDrawable());
        assertNotNull(((ImageView) firstPage.findViewById(R.id.imgDial)).getDrawable());

        click(picker, R.id.img_next, 1);
        click(picker, R.id.img_save, 1);

        // The label counts from 1 while the saved id counts from 0: the second page shows "2" and
        // saves 1.
        assertEquals("2", label.getText().toString());
        assertEquals(1, PrefUtils.getInt(app, AppConstants.clockIdKey, 0));
        assertEquals("SAVED SUCCESSFULLY", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialNumberPickerStopsOfflinePastDialSizeAndSavesTheFaceShown() {
        goOffline();
        DialNumberActivity picker = open(DialNumberActivity.class);

        // Offline, freePageLimit + 2 clicks from page 0 stop one page short, at freePageLimit + 1.
        // The total label then reads freePageLimit + 2, and the network toast appears.
        click(picker, R.id.nextbtn, AppConstants.freePageLimit + 2);
        assertEquals(AppConstants.freePageLimit + 1, page(picker, R.id.viewpager));
        assertEquals("" + (AppConstants.freePageLimit + 2),
                ((TextView) picker.findViewById(R.id.total_page_number)).getText().toString());
        assertEquals(picker.getString(R.string.netpopstring), ShadowToast.getTextOfLatestToast());

        click(picker, R.id.ivSave, 1);
        assertEquals(AppConstants.freePageLimit + 1, PrefUtils.getInt(app, AppConstants.dialNumberPrefKey, 0));
    }

    @Test
    public void dialNumberPickerOnlineHasNoLimit() {
        DialNumberActivity picker = open(DialNumberActivity.class);

        click(picker, R.id.nextbtn, AppConstants.freePageLimit + 2);

        // Online, the same clicks reach page freePageLimit + 2.
        assertEquals(AppConstants.freePageLimit + 2, page(picker, R.id.viewpager));
    }

    @Test
    public void backLeavesThroughTheInterstitialWhereTheCodeShowsOne() {
        BGActivity free = open(BGActivity.class);
        // Without the premium flag, back finishes the picker at once.
        free.onBackPressed();
        assertTrue(free.isFinishing());

        PrefUtils.putBoolean(app, "AutoChange Clock: PREF_Premium", true);
        BGActivity premium = open(BGActivity.class);
        premium.onBackPressed();
        // Back sets the counter to 6 and keeps the picker open.
        assertEquals(6, AppConstants.interstitialCount);
        assertFalse(premium.isFinishing());
        // After 500 ms on the main looper, the delayed finish has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(premium.isFinishing());

        // Starting from 13, back again resets the counter to 6.
        AppConstants.interstitialCount = 13;
        DialNumberActivity online = open(DialNumberActivity.class);
        online.onBackPressed();
        assertEquals(6, AppConstants.interstitialCount);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(online.isFinishing());

        goOffline();
        DialNumberActivity offline = open(DialNumberActivity.class);
        offline.onBackPressed();
        // Offline, back finishes at once.
        assertTrue(offline.isFinishing());
    }
}
