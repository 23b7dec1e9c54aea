/*
 * Robolectric tests for SettingActivity, reached the way a user reaches it: the dashboard's
 * settings button is clicked and the intent it starts builds the activity. Preferences are written
 * before opening to prove the controls load stored values, and controls are changed afterwards to
 * prove they store at once. The second test covers the size bar's minimum.
 */
package com.solviria.clock;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.solviria.clock.SettingView.BGActivity;
import com.solviria.clock.SettingView.DialActivity;
import com.solviria.clock.SettingView.DialNumberActivity;
import com.solviria.clock.dialog.AppConstants;
import com.solviria.clock.dialog.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private SettingActivity open() {
        // Building from the intent the dashboard actually starts ties the test to that route, not
        // just to the class.
        DashboardActivity home = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        home.findViewById(R.id.settings_button).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    @Test
    public void controlsShowAndStoreTheSettingsAndButtonsOpenThePickers() {
        PrefUtils.putBoolean(app, AppConstants.soundPrefKey, false);
        // Values that differ from the defaults show that the controls read storage rather than
        // their defaults.
        PrefUtils.putInt(app, "AutoChange Clock: PREF_ClockPos", 40);
        SettingActivity settings = open();

        CheckBox sound = settings.findViewById(R.id.sound);
        CheckBox autoChange = settings.findViewById(R.id.auto_change);
        CheckBox smooth = settings.findViewById(R.id.smooth_second_hand);
        SeekBar size = settings.findViewById(R.id.clock_size);
        SeekBar position = settings.findViewById(R.id.clock_position);
        assertFalse(sound.isChecked());
        assertTrue(autoChange.isChecked());
        assertFalse(smooth.isChecked());
        // Nothing is stored for size, so the bar shows the default, dialOffset / 2 = 250.
        assertEquals(AppConstants.dialOffset / 2, size.getProgress());
        assertEquals(40, position.getProgress());

        // performClick toggles a box and fires its listener, and setProgress from code fires
        // onProgressChanged. All three stores are therefore readable straight away.
        autoChange.performClick();
        smooth.performClick();
        position.setProgress(75);
        assertFalse(PrefUtils.getBoolean(app, "AutoChange Clock: PREF_AUTO_CHANGE", true));
        assertTrue(PrefUtils.getBoolean(app, AppConstants.secondAnimPrefKey, false));
        assertEquals(75, PrefUtils.getInt(app, "AutoChange Clock: PREF_ClockPos", 0));

        int[] buttons = {R.id.background_button, R.id.dial_button, R.id.dial_number_button};
        Class<?>[] pickers = {BGActivity.class, DialActivity.class, DialNumberActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // Each click records one started intent, which is popped in the same order here.
            settings.findViewById(buttons[i]).performClick();
            assertEquals(pickers[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theSizeBarNeverStoresASizeThatCantBeDrawn() {
        SeekBar size = open().findViewById(R.id.clock_size);

        // The bar shows 0 here, but the listener stores at least its minimum of 1.
        size.setProgress(0);

        assertEquals(1, PrefUtils.getInt(app, "AutoChange Clock: PREF_TextSize", 0));
    }
}
