/*
 * Keeps the emulator's settings in public static fields and moves them to and from the default
 * SharedPreferences. loadAllSettings fills the sound, video, orientation and button flags and
 * recomputes DefaultButtonScale from the display size, which getButtonPropertyDefaults then uses
 * to place each on-screen button in pixels. loadButtonProperties merges any stored per-orientation
 * position map over those defaults, and saveButtonProperties writes it back under the matching
 * key. getButtonResourcesForStyle picks drawables for a style, and Bluetooth mappings are stored
 * as a single map. Because the fields are static, values stay shared across activities until
 * reloaded.
 */
package com.mitarix.sharedemu;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PointF;
import android.preference.PreferenceManager;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class EmuSettings
{
    public static Class EmulatorActivity;

    public static Class SettingsActivity;

    /**
     * Stays 1.0 until loadAllSettings runs; getButtonPropertyDefaults reads it, so defaults built
     * before that use unscaled offsets.
     */
    public static float DefaultButtonScale = 1.0F;

    public static String Name;

    public static short VideoWidth;

    public static short VideoHeight;

    public static byte Channels = 1;

    public static double FrameRate;

    public static List<String> FileExtensions;

    public static boolean SoundOn;

    /**
     * Same 22050 default that loadAllSettings applies when no rate is stored.
     */
    public static int AudioSampleRate = 22050;

    public static boolean EnableABButton = true;

    public static int ButtonStyle;

    public static boolean EnableFastForwardButton = false;

    public static boolean EnableXAndYButton = false;

    /**
     * -1 both here and as the stored default when no format has been chosen.
     */
    public static int VideoFormat = -1;

    /**
     * Holds one of the ScreenOrientation constants; Auto (0) when nothing is stored.
     */
    public static int Orientation = ScreenOrientation.Auto;

    /**
     * 2 until loadAllSettings runs; after that it is the stored speed, or 1 when none is stored.
     */
    public static int FastForwardSpeed = 2;

    public static boolean AutoHideVirtualButtons;

    /**
     * Only the eight fields read below and DefaultButtonScale change; Name, ButtonStyle,
     * EnableXAndYButton and the other fields keep whatever they were set to elsewhere.
     */
    public static void loadAllSettings(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        SoundOn = prefs.getBoolean(GameConstants.SOUND_ON_OFF_KEY, true);
        AudioSampleRate = prefs.getInt(GameConstants.SOUND_SAMPLERATE_KEY, 22050);
        EnableABButton = prefs.getBoolean(GameConstants.ENABLE_AB_BUTTON_KEY, true);
        VideoFormat = prefs.getInt(GameConstants.VIDEO_FORMAT_KEY, -1);
        Orientation = prefs.getInt(GameConstants.SCREEN_ORIENTATION_KEY, ScreenOrientation.Auto);
        FastForwardSpeed = prefs.getInt(GameConstants.FAST_FORWARD_SPEED_KEY, 1);
        EnableFastForwardButton = prefs.getBoolean(GameConstants.ENABLE_FAST_FORWARD_BUTTON_KEY, false);
        AutoHideVirtualButtons = prefs.getBoolean(GameConstants.AUTOHIDE_ONSCREEN_BUTTONS_KEY, false);

        // Resources.getSystem() gives the whole display's metrics in pixels, independent of the
        // context passed in.
        Resources resource = Resources.getSystem();
        int dispWidth = resource.getDisplayMetrics().widthPixels;
        int dispHeight = resource.getDisplayMetrics().heightPixels;

        // Uses the shorter side so the scale is the same in either rotation; a 1080x1920 display
        // gives 1080 / 600 = 1.8.
        DefaultButtonScale = Math.min(dispWidth, dispHeight) / 600.0F;
    }

    public static HashMap<String, PointF> loadButtonProperties(Context context)
    {
        Configuration config = context.getResources().getConfiguration();
        // Takes the orientation from the context's current configuration.
        return loadButtonProperties(context, config.orientation);
    }

    public static HashMap<String, PointF> loadButtonProperties(Context context, int orientation)
    {
        HashMap<String, PointF> defaults = getButtonPropertyDefaults(orientation);
        // TypeToken captures the full generic type so the loader can rebuild HashMap<String,
        // PointF> despite type erasure.
        Type type = new TypeToken<HashMap<String, PointF>>() {}.getType();
        HashMap<String, PointF> values;

        // Every orientation other than portrait, including undefined, uses the landscape key;
        // saveButtonProperties splits the same way, so a save and a later load use the same key.
        if(orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            values = Utils.loadPreference(context, GameConstants.PORTRAIT_BUTTONS_KEY, type);
        }
        else
        {
            values = Utils.loadPreference(context, GameConstants.LANDSCAPE_BUTTONS_KEY, type);
        }

        if(values == null)
        {
            values = defaults;
        }
        else
        {
            // Fills in any button missing from the stored map, or stored as null, from the
            // defaults, while stored positions win; a map saved before a button key existed still
            // gets every default key.
            for (String key : defaults.keySet())
            {
                if(values.get(key) == null)
                    values.put(key, defaults.get(key));
            }
        }

        return values;
    }

    public static void saveButtonProperties(Context context, int orientation, HashMap<String, PointF> buttons)
    {
        if(orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            Utils.savePreference(context, GameConstants.PORTRAIT_BUTTONS_KEY, buttons);
        }
        else
        {
            Utils.savePreference(context, GameConstants.LANDSCAPE_BUTTONS_KEY, buttons);
        }
    }

    /**
     * Returns the per-orientation scale, or 1 when nothing is stored; any exception, such as a
     * ClassCastException when the key holds a non-float value, also yields 1.
     */
    public static float loadSavedScale(Context context)
    {
        try
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            Configuration config = context.getResources().getConfiguration();
            String savePreferenceKey = config.orientation == Configuration.ORIENTATION_PORTRAIT ? GameConstants.PORTRAIT_BUTTON_SCALE_KEY : GameConstants.LANDSCAPE_BUTTON_SCALE_KEY;
            return prefs.getFloat(savePreferenceKey, 1);
        }
        catch (Exception ex)
        {

        }

        return 1F;
    }

    /**
     * Get the start up position of each button on screen for the given orientation.
     * Positions are scaled using {@link #DefaultButtonScale}.
     *
     * @return The default button positions based on orientation.
     */
    public static HashMap<String, PointF> getButtonPropertyDefaults(int orientation)
    {
        // Width and height come from the system display whatever the orientation argument is; that
        // argument only picks which set of offsets below is applied.
        Resources resource = Resources.getSystem();
        float dispWidth = resource.getDisplayMetrics().widthPixels;
        float dispHeight = resource.getDisplayMetrics().heightPixels;

        float scale = DefaultButtonScale;

        HashMap<String, PointF> properties = new HashMap<String, PointF>();

        // Fast-forward defaults to the top-left corner (0, 0) in both orientations.
        PointF _ffButtonPositionSize = new PointF();
        _ffButtonPositionSize.x = 0;
        _ffButtonPositionSize.y = 0;
        properties.put(GameConstants.FAST_FORWARD_BUTTON_KEY, _ffButtonPositionSize);

        if(orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            PointF _dirButtonPositionSize = new PointF();
            _dirButtonPositionSize.x = 25 * scale;
            // Portrait positions are offsets from the bottom and right edges; with a 1080x1920
            // display and scale 1.8 the pad sits at x = 45, y = 1920 - 720 = 1200.
            _dirButtonPositionSize.y = dispHeight - (200 * 2) * scale;
            properties.put(GameConstants.DIRECTION_BUTTON_KEY, _dirButtonPositionSize);

            PointF _startButtonPositionSize = new PointF();
            // Start and select straddle the centre: at width 1080 and scale 1.8, start x = 540 -
            // 216 = 324 and select x = 540 + 54 = 594, both at y = 1920 - 144 = 1776.
            _startButtonPositionSize.x = dispWidth / 2 - (120 * scale);
            _startButtonPositionSize.y = dispHeight - (80) * scale;
            properties.put(GameConstants.START_BUTTON_KEY, _startButtonPositionSize);

            PointF _selectButtonPositionSize = new PointF();
            _selectButtonPositionSize.x = (dispWidth / 2 + (30 * scale));
            _selectButtonPositionSize.y = dispHeight - (80) * scale;
            properties.put(GameConstants.SELECT_BUTTON_KEY, _selectButtonPositionSize);

            PointF _aButtonPositionSize = new PointF();
            // With the same numbers A lands at x = 1080 - 360 = 720, y = 1920 - 414 = 1506.
            _aButtonPositionSize.x = dispWidth - (100 * 2) * scale;
            _aButtonPositionSize.y = dispHeight - (115 * 2) * scale;
            properties.put(GameConstants.A_BUTTON_KEY, _aButtonPositionSize);

            PointF _bButtonPositionSize = new PointF();
            // B and AB share this x: (100 + 15) * 1.8 = 207 pixels in from the right edge.
            _bButtonPositionSize.x = (dispWidth - ((50 * 2) + (7.5F * 2)) * scale);
            _bButtonPositionSize.y = dispHeight - (160 * 2) * scale;
            properties.put(GameConstants.B_BUTTON_KEY, _bButtonPositionSize);

            PointF _xButtonPositionSize = new PointF();
            _xButtonPositionSize.x = dispWidth - (140 * 2) * scale;
            _xButtonPositionSize.y = dispHeight - (160 * 2) * scale;
            properties.put(GameConstants.X_BUTTON_KEY, _xButtonPositionSize);

            PointF _yButtonPositionSize = new PointF();
            _yButtonPositionSize.x = dispWidth - (100 * 2) * scale;
            _yButtonPositionSize.y = dispHeight - (200 * 2) * scale;
            properties.put(GameConstants.Y_BUTTON_KEY, _yButtonPositionSize);

            PointF _abButtonPositionSize = new PointF();
            _abButtonPositionSize.x = (dispWidth - ((50 * 2) + (7.5F * 2)) * scale);
            _abButtonPositionSize.y = dispHeight - (70 * 2) * scale;
            properties.put(GameConstants.AB_BUTTON_KEY, _abButtonPositionSize);
        }
        else
        {
            // In landscape the pad's y is measured from the top (200 * scale) rather than from the
            // bottom.
            PointF _dirButtonPositionSize = new PointF();
            _dirButtonPositionSize.x = 30 * scale;
            _dirButtonPositionSize.y = (200) * scale;
            properties.put(GameConstants.DIRECTION_BUTTON_KEY, _dirButtonPositionSize);

            PointF _startButtonPositionSize = new PointF();
            // At width 1920 and scale 1.8, start x = 960 - 270 = 690 and select x = 960 + 108 =
            // 1068.
            _startButtonPositionSize.x = dispWidth / 2 - (75 * scale * 2);
            _startButtonPositionSize.y = dispHeight - (80) * scale;
            properties.put(GameConstants.START_BUTTON_KEY, _startButtonPositionSize);

            PointF _selectButtonPositionSize = new PointF();
            _selectButtonPositionSize.x = (dispWidth / 2 + (30 * 2) * scale);
            _selectButtonPositionSize.y = dispHeight - (80) * scale;
            properties.put(GameConstants.SELECT_BUTTON_KEY, _selectButtonPositionSize);

            PointF _aButtonPositionSize = new PointF();
            // With a 1920x1080 display and scale 1.8, A lands at x = 1920 - 360 = 1560, y = 1080 -
            // 396 = 684.
            _aButtonPositionSize.x = dispWidth - (200) * scale;
            _aButtonPositionSize.y = dispHeight - (220) * scale;
            properties.put(GameConstants.A_BUTTON_KEY, _aButtonPositionSize);

            PointF _bButtonPositionSize = new PointF();
            _bButtonPositionSize.x = (dispWidth - ((120)) * scale);
            _bButtonPositionSize.y = dispHeight - (300) * scale;
            properties.put(GameConstants.B_BUTTON_KEY, _bButtonPositionSize);

            PointF _xButtonPositionSize = new PointF();
            _xButtonPositionSize.x = dispWidth - (280) * scale;
            _xButtonPositionSize.y = dispHeight - (300) * scale;
            properties.put(GameConstants.X_BUTTON_KEY, _xButtonPositionSize);

            PointF _yButtonPositionSize = new PointF();
            _yButtonPositionSize.x = dispWidth - (200) * scale;
            _yButtonPositionSize.y = dispHeight - (390) * scale;
            properties.put(GameConstants.Y_BUTTON_KEY, _yButtonPositionSize);

            PointF _abButtonPositionSize = new PointF();
            _abButtonPositionSize.x = (dispWidth - ((120)) * scale);
            _abButtonPositionSize.y = dispHeight - (140) * scale;
            properties.put(GameConstants.AB_BUTTON_KEY, _abButtonPositionSize);
        }

        return properties;
    }

    /**
     * Get the resources for each button
     *
     * @return A list of resources
     */
    public static HashMap<String, Integer> getButtonResourcesForStyle(int style)
    {
        // Holds more keys than the position defaults: the four single-direction drawables have no
        // position entry there.
        HashMap<String, Integer> properties = new HashMap<String, Integer>();

        // Set up ff button
        properties.put(GameConstants.FAST_FORWARD_BUTTON_KEY, R.drawable.ff);

        // Style 1 picks the second drawable set; any other value, including 0 and unknown numbers,
        // gets the first set.
        if (style == 1)
        {
            properties.put(GameConstants.DIRECTION_BUTTON_KEY, R.drawable.button_direction_2);
            properties.put(GameConstants.UP_BUTTON_KEY, R.drawable.button_up_2);
            properties.put(GameConstants.DOWN_BUTTON_KEY, R.drawable.button_down_2);
            properties.put(GameConstants.LEFT_BUTTON_KEY, R.drawable.button_left_2);
            properties.put(GameConstants.RIGHT_BUTTON_KEY, R.drawable.button_right_2);
            properties.put(GameConstants.START_BUTTON_KEY, R.drawable.button_start_2);
            properties.put(GameConstants.SELECT_BUTTON_KEY, R.drawable.button_select_2);
            properties.put(GameConstants.A_BUTTON_KEY, R.drawable.button_a_2);
            properties.put(GameConstants.B_BUTTON_KEY, R.drawable.button_b_2);
            properties.put(GameConstants.X_BUTTON_KEY, R.drawable.button_x_2);
            properties.put(GameConstants.Y_BUTTON_KEY, R.drawable.button_y_2);
            properties.put(GameConstants.AB_BUTTON_KEY, R.drawable.button_ab_2);
        }
        else
        {
            properties.put(GameConstants.DIRECTION_BUTTON_KEY, R.drawable.button_direction_1);
            properties.put(GameConstants.UP_BUTTON_KEY, R.drawable.button_up_1);
            properties.put(GameConstants.DOWN_BUTTON_KEY, R.drawable.button_down_1);
            properties.put(GameConstants.LEFT_BUTTON_KEY, R.drawable.button_left_1);
            properties.put(GameConstants.RIGHT_BUTTON_KEY, R.drawable.button_right_1);
            properties.put(GameConstants.START_BUTTON_KEY, R.drawable.button_start_1);
            properties.put(GameConstants.SELECT_BUTTON_KEY, R.drawable.button_select_1);
            properties.put(GameConstants.A_BUTTON_KEY, R.drawable.button_a_1);
            properties.put(GameConstants.B_BUTTON_KEY, R.drawable.button_b_1);
            properties.put(GameConstants.X_BUTTON_KEY, R.drawable.button_x_1);
            properties.put(GameConstants.Y_BUTTON_KEY, R.drawable.button_y_1);
            properties.put(GameConstants.AB_BUTTON_KEY, R.drawable.button_ab_1);
        }

        return properties;
    }

    public static void saveBluetoothControllerButtons(Context context, HashMap<Integer, Integer> activeButtons)
    {
        // Saved under one key for both orientations, unlike the button positions.
        Utils.savePreference(context, GameConstants.BLUETOOTH_CONTROLLER_MAPPING_KEY, activeButtons);
    }

    public static HashMap<Integer, Integer> loadBluetoothControllerMappings(Context context)
    {
        Type type = new TypeToken<HashMap<Integer, Integer>>(){}.getType();
        // Returns whatever the preference loader yields, with no defaults merged in, unlike
        // loadButtonProperties.
        return Utils.loadPreference(context, GameConstants.BLUETOOTH_CONTROLLER_MAPPING_KEY, type);
    }

    /**
     * Serves only as a namespace for the three Orientation values; its constants are compile-time,
     * so they are reachable without an EmuSettings instance.
     */
    public class ScreenOrientation
    {
        public static final short Auto = 0;

        public static final short Portrait = 1;

        public static final short Landscape = 2;
    }
}
