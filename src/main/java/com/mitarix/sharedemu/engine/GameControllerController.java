package com.mitarix.sharedemu.engine;

import android.view.InputDevice;

import java.util.ArrayList;
import java.util.Map;

public class GameControllerController 
{
    /**
     * Has no body; buttonMap is not used.
     */
    public void initialize(Map<String, String> buttonMap)
    {

    }

    public static ArrayList<Integer> getConnectedGameControllerIds()
	{
		int[] deviceIds = InputDevice.getDeviceIds();
		ArrayList<Integer> gameControllerDeviceIds = new ArrayList<>();

		for (int deviceId : deviceIds)
		{
			InputDevice dev = InputDevice.getDevice(deviceId);
			int sources = dev.getSources();

			// Verify that the device has gamepad buttons, control sticks, or both.
			if (((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
					|| ((sources & InputDevice.SOURCE_JOYSTICK)
					== InputDevice.SOURCE_JOYSTICK))
			{
				// This device is a game controller. Store its device ID.
				if (!gameControllerDeviceIds.contains(deviceId))
				{
					gameControllerDeviceIds.add(deviceId);
				}
			}
		}
		return gameControllerDeviceIds;
	}
}
