/*
 * Collects the string keys that EmuSettings and other code use for default SharedPreferences
 * entries and for entries inside the stored button maps, plus two further names, CHEATS_FOLDER and
 * SAVE_STATE_FOLDER.
 */
package com.mitarix.sharedemu;

public class GameConstants
{
    public static final String SOUND_SAMPLERATE_KEY = "sample_rate";

    public static final String SOUND_ON_OFF_KEY = "sound_on_off";

    /**
     * Read by EmuSettings.loadSavedScale with getFloat, so anything stored under these two keys
     * must be a float.
     */
    public static final String LANDSCAPE_BUTTON_SCALE_KEY = "landscape_button_scale";

    public static final String PORTRAIT_BUTTON_SCALE_KEY = "portrait_button_scale";

    public static final String RECENT_LIST_SAVE_KEY = "recent_list";

    public static final String ROM_SEARCH_SAVE_KEY = "rom_search_result";

    /**
     * Each of these holds a whole map of button positions for one orientation, written by
     * EmuSettings.saveButtonProperties.
     */
    public static final String PORTRAIT_BUTTONS_KEY = "portrait_buttons";

    public static final String LANDSCAPE_BUTTONS_KEY = "landscape_buttons";

    /**
     * The button keys through FAST_FORWARD_BUTTON_KEY name entries inside the position and
     * drawable maps, not preferences; changing a value makes previously saved positions for that
     * button fall back to defaults on load.
     */
    public static final String DIRECTION_BUTTON_KEY = "direction_button";

    public static final String UP_BUTTON_KEY = "up_button";

    public static final String DOWN_BUTTON_KEY = "down_button";

    public static final String LEFT_BUTTON_KEY = "left_button";

    public static final String RIGHT_BUTTON_KEY = "right_button";

    public static final String START_BUTTON_KEY = "start_button";

    public static final String SELECT_BUTTON_KEY = "select_button";

    public static final String A_BUTTON_KEY = "a_button";

    public static final String B_BUTTON_KEY = "b_button";

    public static final String X_BUTTON_KEY = "x_button";

    public static final String Y_BUTTON_KEY = "y_button";

    public static final String AB_BUTTON_KEY = "ab_button";

    public static final String FAST_FORWARD_BUTTON_KEY = "ff_button";

    public static final String ENABLE_AB_BUTTON_KEY = "enable_ab_button";

    public static final String ENABLE_FAST_FORWARD_BUTTON_KEY = "enable_fastforward_button";

    public static final String SELECTED_BUTTON_STYLE_KEY = "selected_button_style";

    public static final String VIDEO_FORMAT_KEY = "video_format";

    public static final String SCREEN_ORIENTATION_KEY = "screen_orientation";

    public static final String FAST_FORWARD_SPEED_KEY = "fast_forward_speed";

    public static final String AUTOHIDE_ONSCREEN_BUTTONS_KEY = "autohide_onscreen_buttons";

    public static final String BLUETOOTH_CONTROLLER_MAPPING_KEY = "bluetooth_controller_mapping";

    public static final String LAUNCH_COUNT_KEY = "launch_count";

    public static final String CHEATS_FOLDER = "GameCheats";

    public static final String SAVE_STATE_FOLDER = "SaveStates";
}
