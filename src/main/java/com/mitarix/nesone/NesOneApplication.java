package com.mitarix.nesone;

import android.app.Application;

import com.mitarix.sharedemu.ControllerButtonCodes;
import com.mitarix.sharedemu.EmuSettings;

import java.util.Collections;

/**
 * Fills the shared library's settings with the NES values before any screen starts.
 */
public class NesOneApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();

        EmuSettings.EmulatorActivity = EmulatorActivity.class;
        EmuSettings.SettingsActivity = SettingsActivity.class;
        EmuSettings.Name = "NES";
        EmuSettings.FileExtensions = Collections.singletonList(".nes");
        EmuSettings.VideoWidth = 256;
        EmuSettings.VideoHeight = 240;
        EmuSettings.FrameRate = 60.0988;

        // The bits of the NES pad's shift register. AB is summed at class load, so it is set
        // again once A and B have their values.
        ControllerButtonCodes.A = 0x01;
        ControllerButtonCodes.B = 0x02;
        ControllerButtonCodes.SELECT = 0x04;
        ControllerButtonCodes.START = 0x08;
        ControllerButtonCodes.UP = 0x10;
        ControllerButtonCodes.DOWN = 0x20;
        ControllerButtonCodes.LEFT = 0x40;
        ControllerButtonCodes.RIGHT = 0x80;
        ControllerButtonCodes.AB = ControllerButtonCodes.A + ControllerButtonCodes.B;

        EmuSettings.loadAllSettings(this);
    }
}
