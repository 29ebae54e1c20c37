/*
 * Robolectric tests of the settings screen opened from the launcher menu, and of the two screens
 * it opens: the on-screen button layout editor and the controller-mapping screen. Each test
 * changes something there. It then either starts a game with EmulatorActivityTest.startGame to see
 * the change take effect, or reads the change back through EmuSettings. openSettings and
 * openFromSettings start whatever activity the last click launched. drag, buttonTagged, key and
 * mappingCell drive the editor and mapping views.
 */
package com.mitarix.nesone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.mitarix.sharedemu.ControllerButtonCodes;
import com.mitarix.sharedemu.EmuSettings;
import com.mitarix.sharedemu.GameConstants;
import com.mitarix.sharedemu.activities.ButtonPositionSetupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main menu's Settings and the two screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{
    /**
     * Clicks the launcher's Settings menu item and starts the activity it launched.
     */
    static Activity openSettings() throws Exception
    {
        shadowOf(TestSupport.launch()).clickMenuItem(R.id.settings);
        return TestSupport.startNext();
    }

    static Activity openFromSettings(int entry) throws Exception
    {
        openSettings().findViewById(entry).performClick();
        return TestSupport.startNext();
    }

    static void drag(View button, float dx, float dy)
    {
        // Down at (1, 1) in the button's own coordinates, then move and lift at the offset, so the
        // drag covers exactly dx, dy.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1 + dx, 1 + dy, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1 + dx, 1 + dy, 0));
    }

    /**
     * The layout screen's button for key: CustomImageView answers getTag() with its key.
     */
    static View buttonTagged(Activity layout, String key)
    {
        ViewGroup root = layout.findViewById(R.id.root_layout);

        for (int i = 0; i < root.getChildCount(); i++)
        {
            if (key.equals(root.getChildAt(i).getTag()))
                return root.getChildAt(i);
        }

        throw new AssertionError("no button " + key);
    }

    static KeyEvent key(int keyCode, int source)
    {
        // A key-down carrying the given input source; the mapping test shows a keyboard key
        // ignored and a gamepad key taken.
        return new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, 0, 0, 0, 0, source);
    }

    /**
     * The cell beside a button's name, which shows and opens its mapping.
     */
    static TextView mappingCell(Activity mapping, String button)
    {
        ViewGroup grid = mapping.findViewById(R.id.grid);

        for (int i = 0; i < grid.getChildCount(); i++)
        {
            // The mapping cell is taken as the child right after the matching name cell.
            if (grid.getChildAt(i) instanceof TextView && ((TextView) grid.getChildAt(i)).getText().toString().equals(button))
                return (TextView) grid.getChildAt(i + 1);
        }

        throw new AssertionError("no row " + button);
    }

    @Test
    public void settingsSaveEachChangeWithItsTypeForTheNextGameAndOpenTheTwoScreens() throws Exception
    {
        Activity settings = openSettings();
        assertTrue(settings instanceof SettingsActivity);

        // One click flips each check box from its loaded state; sound is expected off afterwards.
        settings.findViewById(R.id.sound_on).performClick();
        settings.findViewById(R.id.enable_ab_button).performClick();
        ((Spinner) settings.findViewById(R.id.sample_rate)).setSelection(1);
        ((Spinner) settings.findViewById(R.id.screen_orientation)).setSelection(2);
        ((Spinner) settings.findViewById(R.id.fast_forward_speed)).setSelection(3);
        // Idling lets the spinners report their new selections, which is when they save.
        TestSupport.idle();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(settings);
        assertFalse(preferences.getBoolean(GameConstants.SOUND_ON_OFF_KEY, true));
        // Sample-rate position 1 stores 44100, orientation position 2 stores Landscape, and speed
        // position 3 stores 4.
        assertEquals(44100, preferences.getInt(GameConstants.SOUND_SAMPLERATE_KEY, 0));
        assertEquals(EmuSettings.ScreenOrientation.Landscape, preferences.getInt(GameConstants.SCREEN_ORIENTATION_KEY, 0));
        assertEquals(4, preferences.getInt(GameConstants.FAST_FORWARD_SPEED_KEY, 0));

        Activity game = EmulatorActivityTest.startGame();
        assertFalse(EmuSettings.SoundOn);
        // Landscape stored as a preference becomes the game's requested orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        // Eight pad buttons and no AB.
        assertEquals(8, TestSupport.buttonLayout(game).getChildCount());

        settings.findViewById(R.id.button_layout).performClick();
        assertTrue(TestSupport.startNext() instanceof ButtonPositionSetupActivity);
        settings.findViewById(R.id.controller_mapping).performClick();
        assertTrue(TestSupport.startNext() instanceof BluetoothConfigActivity);
    }

    @Test
    public void buttonLayoutDragsAndScalesForTheNextGameKeepsButtonsOnScreenAndResets() throws Exception
    {
        Activity layout = openFromSettings(R.id.button_layout);
        View a = buttonTagged(layout, GameConstants.A_BUTTON_KEY);
        // A dragged place is kept in whole pixels.
        PointF moved = new PointF((int) (a.getX() - 20), (int) (a.getY() - 30));

        // Drag by (-20, -30): the saved place is the old one moved by that much and truncated to
        // whole pixels.
        drag(a, -20, -30);
        assertEquals(moved, EmuSettings.loadButtonProperties(layout).get(GameConstants.A_BUTTON_KEY));

        ((Spinner) layout.findViewById(R.id.button_scale_spinner)).setSelection(10);
        TestSupport.idle();
        // Position 10 of the scale spinner saves 1.5.
        assertEquals(1.5f, EmuSettings.loadSavedScale(layout), 0);

        Activity game = EmulatorActivityTest.startGame();
        PointF centre = TestSupport.buttonCentre(game, GameConstants.A_BUTTON_KEY);
        // The game's button centre is its saved x plus half its width, where the width is (int)
        // (100 * DefaultButtonScale * 1.5). With a default scale of 1.0 that is 150, so the centre
        // is x + 75.
        assertEquals(moved.x + (int) (100 * EmuSettings.DefaultButtonScale * 1.5f) / 2f, centre.x, 0);

        drag(a, 1000, 1000);
        // A drag far off screen is clamped so the top-left is 320 - width across and 470 - height
        // down.
        assertEquals(new PointF(320 - a.getWidth(), 470 - a.getHeight()), EmuSettings.loadButtonProperties(layout).get(GameConstants.A_BUTTON_KEY));

        layout.findViewById(R.id.reset_button).performClick();
        // Reset restores the portrait defaults and a scale of 1.0.
        assertEquals(EmuSettings.getButtonPropertyDefaults(Configuration.ORIENTATION_PORTRAIT), EmuSettings.loadButtonProperties(layout));
        assertEquals(1.0f, EmuSettings.loadSavedScale(layout), 0);
    }

    @Test
    public void savedPlacesBelongToTheirOrientationAndAMissingButtonGetsItsDefault()
    {
        Context context = RuntimeEnvironment.getApplication();
        HashMap<String, PointF> portrait = new HashMap<>();
        portrait.put(GameConstants.A_BUTTON_KEY, new PointF(7, 9));

        // Only A is saved; the portrait map has no entry for B.
        EmuSettings.saveButtonProperties(context, Configuration.ORIENTATION_PORTRAIT, portrait);

        HashMap<String, PointF> loaded = EmuSettings.loadButtonProperties(context, Configuration.ORIENTATION_PORTRAIT);
        assertEquals(new PointF(7, 9), loaded.get(GameConstants.A_BUTTON_KEY));
        // The missing B falls back to its portrait default.
        assertEquals(EmuSettings.getButtonPropertyDefaults(Configuration.ORIENTATION_PORTRAIT).get(GameConstants.B_BUTTON_KEY), loaded.get(GameConstants.B_BUTTON_KEY));
        // Nothing was saved for landscape, so every button loads at its landscape default.
        assertEquals(EmuSettings.getButtonPropertyDefaults(Configuration.ORIENTATION_LANDSCAPE), EmuSettings.loadButtonProperties(context, Configuration.ORIENTATION_LANDSCAPE));
    }

    @Test
    public void controllerMappingTakesGamepadKeysConfirmSavesCancelKeepsForTheNextGame() throws Exception
    {
        Activity mapping = openFromSettings(R.id.controller_mapping);
        TextView aCell = mappingCell(mapping, "A");

        aCell.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView selected = dialog.findViewById(R.id.selected_keycode);
        // A keyboard key is ignored and the selected code stays empty.
        dialog.dispatchKeyEvent(key(KeyEvent.KEYCODE_Q, InputDevice.SOURCE_KEYBOARD));
        assertEquals("", selected.getText().toString());
        // A gamepad key is shown by its KeyEvent name.
        dialog.dispatchKeyEvent(key(KeyEvent.KEYCODE_BUTTON_X, InputDevice.SOURCE_GAMEPAD));
        assertEquals(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_BUTTON_X), selected.getText().toString());
        dialog.findViewById(R.id.confirm_button).performClick();
        assertEquals(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_BUTTON_X), aCell.getText().toString());

        mappingCell(mapping, "B").performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.dispatchKeyEvent(key(KeyEvent.KEYCODE_BUTTON_Y, InputDevice.SOURCE_GAMEPAD));
        // Cancel drops the pending Y pick, so the stored table holds only X to A.
        dialog.findViewById(R.id.cancel_button).performClick();
        assertEquals(Collections.singletonMap(KeyEvent.KEYCODE_BUTTON_X, ControllerButtonCodes.A), EmuSettings.loadBluetoothControllerMappings(mapping));

        Activity game = EmulatorActivityTest.startGame();
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X));
        TestSupport.frames(1);
        // The confirmed mapping works in the next game: X presses A's bit.
        assertEquals(ControllerButtonCodes.A, Color.blue(TestSupport.pixel(game)));
    }
}
