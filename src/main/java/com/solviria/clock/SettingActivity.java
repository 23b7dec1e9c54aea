/*
 * Builds the settings screen by wiring each control to one preference through PrefUtils: three
 * buttons open the background, dial and dial-number pickers, seven check boxes hold on/off
 * settings, and two seek bars hold the clock's size and position. Each bind helper puts the stored
 * value, or the given default, into the control before it attaches the listener. Because of that
 * order, opening the screen writes nothing, and only a later change reaches storage.
 */
package com.solviria.clock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.solviria.clock.SettingView.BGActivity;
import com.solviria.clock.SettingView.DialActivity;
import com.solviria.clock.SettingView.DialNumberActivity;
import com.solviria.clock.dialog.AppConstants;
import com.solviria.clock.dialog.PrefUtils;

/**
 * Opens the three pickers and holds the wallpaper's other settings. Each control shows the stored
 * value, with the default its readers use, and stores a change at once.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        bindPicker(R.id.background_button, BGActivity.class);
        bindPicker(R.id.dial_button, DialActivity.class);
        bindPicker(R.id.dial_number_button, DialNumberActivity.class);

        bindCheckBox(R.id.auto_change, "AutoChange Clock: PREF_AUTO_CHANGE", true);
        bindCheckBox(R.id.sound, AppConstants.soundPrefKey, true);
        bindCheckBox(R.id.weekday, AppConstants.dayPrefKey, true);
        bindCheckBox(R.id.date, AppConstants.datePrefKey, true);
        bindCheckBox(R.id.month, AppConstants.monthPrefKey, true);
        bindCheckBox(R.id.second_hand, AppConstants.secondHandPrefKey, true);
        bindCheckBox(R.id.smooth_second_hand, AppConstants.secondAnimPrefKey, false);

        // A size of 0 can't be scaled, so the smallest size stored is 1.
        bindSeekBar(R.id.clock_size, "AutoChange Clock: PREF_TextSize", AppConstants.dialOffset / 2, 1);
        // Position defaults to 0 and has a minimum of 0, so every progress value is stored
        // unchanged.
        bindSeekBar(R.id.clock_position, "AutoChange Clock: PREF_ClockPos", 0, 0);
    }

    private void bindPicker(int id, final Class<?> picker) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, picker));
            }
        });
    }

    /**
     * setChecked runs before the listener is attached, so showing the stored value does not store
     * it again.
     */
    private void bindCheckBox(int id, final String key, boolean defaultValue) {
        CheckBox checkBox = findViewById(id);
        checkBox.setChecked(PrefUtils.getBoolean(this, key, defaultValue));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtils.putBoolean(SettingActivity.this, key, isChecked);
            }
        });
    }

    /**
     * The bar's range is 0 to dialOffset, which is 0 to 500. The min argument only limits what is
     * stored: with min 1 the bar can still sit at 0 while 1 is saved.
     */
    private void bindSeekBar(int id, final String key, int defaultValue, final int min) {
        SeekBar seekBar = findViewById(id);
        // setMax must come before setProgress. ProgressBar clamps progress to its current maximum,
        // which defaults to 100, so a stored size of 250 would otherwise show as 100.
        seekBar.setMax(AppConstants.dialOffset);
        seekBar.setProgress(PrefUtils.getInt(this, key, defaultValue));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This fires for setProgress calls from code as well as for drags, because
                // fromUser is not checked. For example, progress 0 on the size bar stores max(1,
                // 0) = 1.
                PrefUtils.putInt(SettingActivity.this, key, Math.max(min, progress));
            }

            // No work is needed at the start or end of a touch, because every progress step is
            // already stored.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
