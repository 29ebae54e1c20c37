/*
 * Keeps _connectedControllers, the ids of attached gamepads and joysticks, in step with the input
 * service. After each addition or removal it reports the new count through
 * controllerConnectedStatusChange. The listener only reports later changes, so subclasses call
 * initInputDevices to pick up devices already attached.
 */
package com.mitarix.sharedemu.activities;

import android.annotation.SuppressLint;
import android.hardware.input.InputManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.InputDevice;

import java.util.ArrayList;

@SuppressLint("MissingPermission")
public abstract class EmulatorActivityBase extends AppCompatActivity implements InputManager.InputDeviceListener
{
    InputManager _inputManager;
    protected ArrayList<Integer> _connectedControllers = new ArrayList<Integer>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        _inputManager = (InputManager)getSystemService(INPUT_SERVICE);
        // With a null handler, callbacks run on the calling thread's looper.
        _inputManager.registerInputDeviceListener(this, null);
    }

    @Override
    protected void onDestroy()
    {
        // The input service holds the listener, so it is dropped with the activity.
        _inputManager.unregisterInputDeviceListener(this);
        super.onDestroy();
    }

    @Override
    public void onInputDeviceAdded(int deviceId)
    {
        Log.i("EMU-LIB", "New Input Device!");
        updateInputDeviceList(deviceId);
    }

    @Override
    public void onInputDeviceRemoved(int deviceId)
    {
        // Untracked devices, such as non-gamepads, are ignored, so no count change is reported for
        // them.
        if(_connectedControllers.contains(deviceId))
        {
            // Integer.valueOf makes this remove the id itself, not the element at that index.
            _connectedControllers.remove(Integer.valueOf(deviceId));
            controllerConnectedStatusChange(_connectedControllers.size());
        }
    }

    @Override
    public void onInputDeviceChanged(int deviceId)
    {
    }

    private void updateInputDeviceList(int deviceId)
    {
        int sources = InputDevice.getDevice(deviceId).getSources();

        // A device counts if its sources include every bit of SOURCE_GAMEPAD or of
        // SOURCE_JOYSTICK. The contains check keeps ids unique, so rescanning reports nothing for
        // known devices.
        if (((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD || (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) && !_connectedControllers.contains(deviceId))
        {
            _connectedControllers.add(deviceId);
            controllerConnectedStatusChange(_connectedControllers.size());
        }
    }

    public void initInputDevices()
    {
        int[] deviceIds = InputDevice.getDeviceIds();

        for (int deviceId : deviceIds)
        {
            updateInputDeviceList(deviceId);
        }
    }

    public abstract void controllerConnectedStatusChange(int totalControllers);
}
