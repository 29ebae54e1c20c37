/*
 * Supplies the NES parts of the base controller-mapping screen: the nine pad buttons that can be
 * mapped, the saved table to start from, and how edited rows are written back. Each
 * ControllerButton pairs a label, the ControllerButtonCodes value sent to the core and a
 * GameConstants key. save() stores device key code to button code, the same table that
 * loadBluetoothControllerMappings returns and EmulatorActivity reads in onCreate.
 */
package com.mitarix.nesone;

import com.mitarix.sharedemu.ControllerButtonCodes;
import com.mitarix.sharedemu.EmuSettings;
import com.mitarix.sharedemu.GameConstants;
import com.mitarix.sharedemu.activities.BluetoothConfigActivityBase;
import com.mitarix.sharedemu.models.ButtonMapping;

import java.util.HashMap;

/**
 * Maps a game controller's keys to the buttons of the NES pad.
 */
public class BluetoothConfigActivity extends BluetoothConfigActivityBase
{
    @Override
    protected void loadButtonsToMap()
    {
        buttonsToMap.add(new ControllerButton("Up", ControllerButtonCodes.UP, GameConstants.UP_BUTTON_KEY));
        buttonsToMap.add(new ControllerButton("Down", ControllerButtonCodes.DOWN, GameConstants.DOWN_BUTTON_KEY));
        buttonsToMap.add(new ControllerButton("Left", ControllerButtonCodes.LEFT, GameConstants.LEFT_BUTTON_KEY));
        buttonsToMap.add(new ControllerButton("Right", ControllerButtonCodes.RIGHT, GameConstants.RIGHT_BUTTON_KEY));
        buttonsToMap.add(new ControllerButton("Start", ControllerButtonCodes.START, GameConstants.START_BUTTON_KEY));
        buttonsToMap.add(new ControllerButton("Select", ControllerButtonCodes.SELECT, GameConstants.SELECT_BUTTON_KEY));
        buttonsToMap.add(new ControllerButton("A", ControllerButtonCodes.A, GameConstants.A_BUTTON_KEY));
        buttonsToMap.add(new ControllerButton("B", ControllerButtonCodes.B, GameConstants.B_BUTTON_KEY));
        // AB has its own code, which NesOneApplication sets to A plus B (0x01 + 0x02 = 0x03), so
        // one mapped key presses both.
        buttonsToMap.add(new ControllerButton("AB", ControllerButtonCodes.AB, GameConstants.AB_BUTTON_KEY));
    }

    @Override
    protected void loadSavedButtonMapping()
    {
        _controllerMappings = EmuSettings.loadBluetoothControllerMappings(this);

        // Nothing has been mapped yet.
        if (_controllerMappings == null)
            _controllerMappings = new HashMap<Integer, Integer>();
    }

    /**
     * Saves every mapped button as device key code to button code.
     */
    @Override
    public void save()
    {
        HashMap<Integer, Integer> buttons = new HashMap<Integer, Integer>();

        // Rows with no key assigned (KeyCode null) are skipped. If two rows share a key code, put
        // overwrites, so the later row's button wins.
        for (ButtonMapping mapping : mappings)
        {
            if (mapping.KeyCode != null)
                buttons.put(mapping.KeyCode, mapping.VirtualControllerCode);
        }

        // Every mapped row is written each time, not only rows changed on this visit.
        EmuSettings.saveBluetoothControllerButtons(this, buttons);
    }
}
