/*
 * Ties the settings screen's check boxes and spinners to preference keys. Each control starts at
 * the value EmuSettings currently holds. Each change is committed, then EmuSettings is reloaded so
 * its static fields match the store before the next game reads them. Two further entries start the
 * button-layout editor and the controller-mapping screen.
 */
package com.mitarix.nesone;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.mitarix.sharedemu.EmuSettings;
import com.mitarix.sharedemu.GameConstants;
import com.mitarix.sharedemu.activities.ButtonPositionSetupActivity;

/**
 * Shows the options that EmuSettings.loadAllSettings reads and saves each change at once, under its
 * key and with the type loadAllSettings reads it as.
 */
public class SettingsActivity extends AppCompatActivity
{
    /**
     * The default shared preferences, the same store the tests write to before starting a game.
     */
    private SharedPreferences _preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);

        // The controls start from the values loadAllSettings gives, fallbacks included.
        _preferences = PreferenceManager.getDefaultSharedPreferences(this);
        EmuSettings.loadAllSettings(this);

        // The checked state is set before the listener is attached, so this first value is not
        // written back.
        bindCheckBox(R.id.sound_on, GameConstants.SOUND_ON_OFF_KEY, EmuSettings.SoundOn);
        bindCheckBox(R.id.enable_ab_button, GameConstants.ENABLE_AB_BUTTON_KEY, EmuSettings.EnableABButton);
        bindCheckBox(R.id.enable_fast_forward_button, GameConstants.ENABLE_FAST_FORWARD_BUTTON_KEY, EmuSettings.EnableFastForwardButton);
        bindCheckBox(R.id.autohide_buttons, GameConstants.AUTOHIDE_ONSCREEN_BUTTONS_KEY, EmuSettings.AutoHideVirtualButtons);

        // Each values array is in the order of its spinner's entries.
        bindSpinner(R.id.sample_rate, GameConstants.SOUND_SAMPLERATE_KEY, new int[] { 22050, 44100 }, EmuSettings.AudioSampleRate);
        // Orientation is stored as the ScreenOrientation constant, not the spinner position;
        // position 2 stores Landscape.
        bindSpinner(R.id.screen_orientation, GameConstants.SCREEN_ORIENTATION_KEY, new int[] { EmuSettings.ScreenOrientation.Auto, EmuSettings.ScreenOrientation.Portrait, EmuSettings.ScreenOrientation.Landscape }, EmuSettings.Orientation);
        // Position 3 stores a speed of 4.
        bindSpinner(R.id.fast_forward_speed, GameConstants.FAST_FORWARD_SPEED_KEY, new int[] { 1, 2, 3, 4 }, EmuSettings.FastForwardSpeed);

        findViewById(R.id.button_layout).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the shared on-screen button layout editor.
                startActivity(new Intent(SettingsActivity.this, ButtonPositionSetupActivity.class));
            }
        });

        findViewById(R.id.controller_mapping).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens this app's controller-mapping screen.
                startActivity(new Intent(SettingsActivity.this, BluetoothConfigActivity.class));
            }
        });
    }

    private void bindCheckBox(int id, final String key, boolean value)
    {
        CheckBox checkBox = findViewById(id);
        checkBox.setChecked(value);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                save(_preferences.edit().putBoolean(key, isChecked));
            }
        });
    }

    private void bindSpinner(int id, final String key, final int[] values, int value)
    {
        Spinner spinner = findViewById(id);

        // If no entry equals the loaded value, setSelection is never called and the spinner keeps
        // its own starting position.
        for (int i = 0; i < values.length; i++)
        {
            if (values[i] == value)
                spinner.setSelection(i);
        }

        // The position indexes values directly, so each values array needs an entry for every row
        // its spinner shows; a shorter array throws ArrayIndexOutOfBoundsException on the extra
        // rows.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // For example, choosing the second sample-rate row (position 1) stores 44100.
                save(_preferences.edit().putInt(key, values[position]));
            }

            // Clearing the selection leaves the stored value unchanged.
            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    /**
     * The other screens read EmuSettings' fields, so they are loaded again after every change.
     */
    private void save(SharedPreferences.Editor editor)
    {
        // commit() writes before it returns, so the reload that follows reads the value just
        // stored.
        editor.commit();
        EmuSettings.loadAllSettings(this);
    }
}
