/*
 * Robolectric tests that launch a game from the file browser and check play through one screen
 * pixel. The assertions read its green channel as a frame counter, its blue channel as the held
 * button bits and its red channel as a ROM byte. startGame, pauseMenuItem and tapSlot are shared
 * helpers that CheatDialogTest and SettingsActivityTest also call. Some settings are stored before
 * a game starts, because EmulatorActivity reads them only in onCreate.
 */
package com.mitarix.nesone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitarix.nesone.ui.NesOneEmulatorPausedDialog;
import com.mitarix.sharedemu.ControllerButtonCodes;
import com.mitarix.sharedemu.EmuSettings;
import com.mitarix.sharedemu.GameConstants;
import com.mitarix.sharedemu.Utils;
import com.mitarix.sharedemu.filemanager.RecentGamesFragment;
import com.mitarix.sharedemu.ui.ConfirmScreenshotDialog;
import com.mitarix.sharedemu.ui.GameStateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playing a game launched from the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EmulatorActivityTest
{
    /**
     * An eight-byte ROM file; the launch test expects ROM[1], 'E' or 69, in the red channel.
     */
    static final byte[] ROM = { 'N', 'E', 'S', 0x1A, 1, 1, 0, 0 };

    /**
     * Grants storage, writes mario.nes, taps it in the browser and starts the activity that tap
     * launched.
     */
    static Activity startGame() throws Exception
    {
        TestSupport.grantStorage();
        TestSupport.storageFile("mario.nes", ROM);
        return TestSupport.start(TestSupport.tapRomInBrowse("mario.nes"));
    }

    /**
     * Back opens the pause dialog. The item is clicked, and idling lets whatever dialog it opens
     * show; that dialog is returned.
     */
    static Dialog pauseMenuItem(Activity game, int item)
    {
        game.onBackPressed();
        TestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        TestSupport.idle();

        return ShadowDialog.getLatestDialog();
    }

    /**
     * Slots are 1-based here and 0-based in the list, so slot 1 is position 0.
     */
    static void tapSlot(Dialog slots, int slot)
    {
        ((ListView) slots.findViewById(android.R.id.list)).performItemClick(null, slot - 1, slot - 1);
        TestSupport.idle();
    }

    @Test
    public void launchStartsTheEmulatorWithItsExtrasAndAMissingRomShowsTheError() throws Exception
    {
        TestSupport.grantStorage();
        File rom = TestSupport.storageFile("mario.nes", ROM);
        Intent intent = TestSupport.tapRomInBrowse("mario.nes");

        assertEquals(EmulatorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(rom.getAbsolutePath(), intent.getStringExtra("romPath"));
        // The saveStateFile extra names slot 9 of this ROM: the ROM's file hash followed by 9.sav,
        // in the save-state folder.
        assertEquals(new File(Utils.getSaveStateFolder(RuntimeEnvironment.getApplication()), Utils.getFileHash(rom.getAbsolutePath()) + "9.sav").getAbsolutePath(), intent.getStringExtra("saveStateFile"));
        // The getter's fallback is true, so the check passes only if the extra is present and
        // false.
        assertFalse(intent.getBooleanExtra("resume", true));
        assertEquals(ROM[1] & 0xFF, Color.red(TestSupport.pixel(TestSupport.start(intent))));

        // With the ROM deleted, picking it from the Recent tab shows the load-failed alert instead
        // of starting a game.
        rom.delete();
        Activity launcher = TestSupport.launch();
        TestSupport.tapRow(TestSupport.showTab(launcher, 0, RecentGamesFragment.class), "mario");
        assertEquals(launcher.getString(R.string.rom_file_load_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void playRunsFramesAndButtonsAndMappedKeysPressWhileHeld() throws Exception
    {
        // X is mapped to START before the game starts, since EmulatorActivity loads the mapping
        // table only in onCreate.
        HashMap<Integer, Integer> mapping = new HashMap<>();
        mapping.put(KeyEvent.KEYCODE_BUTTON_X, ControllerButtonCodes.START);
        EmuSettings.saveBluetoothControllerButtons(RuntimeEnvironment.getApplication(), mapping);
        Activity game = startGame();

        int frame = Color.green(TestSupport.pixel(game));
        TestSupport.frames(3);
        // Three frames move the green counter by exactly 3.
        assertEquals(frame + 3, Color.green(TestSupport.pixel(game)));

        PointF a = TestSupport.buttonCentre(game, GameConstants.A_BUTTON_KEY);
        TestSupport.touch(game, MotionEvent.ACTION_DOWN, a);
        TestSupport.frames(1);
        assertEquals(ControllerButtonCodes.A, Color.blue(TestSupport.pixel(game)));
        TestSupport.touch(game, MotionEvent.ACTION_UP, a);
        TestSupport.frames(1);
        assertEquals(0, Color.blue(TestSupport.pixel(game)));

        PointF ab = TestSupport.buttonCentre(game, GameConstants.AB_BUTTON_KEY);
        TestSupport.touch(game, MotionEvent.ACTION_DOWN, ab);
        TestSupport.frames(1);
        // The AB button holds both bits: 0x01 | 0x02 = 0x03.
        assertEquals(ControllerButtonCodes.A | ControllerButtonCodes.B, Color.blue(TestSupport.pixel(game)));
        TestSupport.touch(game, MotionEvent.ACTION_UP, ab);

        // The mapped key presses START only while held; key-up clears the bits again.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X));
        TestSupport.frames(1);
        assertEquals(ControllerButtonCodes.START, Color.blue(TestSupport.pixel(game)));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_X));
        TestSupport.frames(1);
        assertEquals(0, Color.blue(TestSupport.pixel(game)));
    }

    @Test
    public void afterLeavingAndComingBackPlayGoesOnAnOpenPauseMenuStaysPausedAndClosingEndsControllerCallbacks() throws Exception
    {
        TestSupport.grantStorage();
        TestSupport.storageFile("mario.nes", ROM);
        // Built with an ActivityController so the test can step the lifecycle by hand.
        ActivityController<EmulatorActivity> controller = Robolectric.buildActivity(EmulatorActivity.class, TestSupport.tapRomInBrowse("mario.nes")).setup();
        Activity game = controller.get();

        // A full leave and return. onPause removes the frame runner and onResume posts it once, so
        // frames(2) moves the counter by exactly 2, not 4.
        controller.pause().stop().restart().start().resume();
        TestSupport.idle();
        int frame = Color.green(TestSupport.pixel(game));
        TestSupport.frames(2);
        assertEquals(frame + 2, Color.green(TestSupport.pixel(game)));

        // With the pause dialog open, the core stays paused through the same cycle, so the counter
        // does not move.
        game.onBackPressed();
        controller.pause().stop().restart().start().resume();
        TestSupport.idle();
        frame = Color.green(TestSupport.pixel(game));
        TestSupport.frames(2);
        assertEquals(frame, Color.green(TestSupport.pixel(game)));

        // After destroy, the activity must no longer be a registered input-device listener; the
        // lookup gives -1 when it finds none.
        controller.pause().stop().destroy();
        assertEquals(-1, (int) ReflectionHelpers.callInstanceMethod(InputManagerGlobal.getInstance(), "findInputDeviceListenerLocked", ReflectionHelpers.ClassParameter.from(InputManager.InputDeviceListener.class, game)));
    }

    @Test
    public void fastForwardButtonWhenEnabledDoublesTheFrames() throws Exception
    {
        // Fast-forward on at speed 2, stored before startGame so onCreate's settings load picks it
        // up.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(GameConstants.ENABLE_FAST_FORWARD_BUTTON_KEY, true).putInt(GameConstants.FAST_FORWARD_SPEED_KEY, 2).commit();
        Activity game = startGame();
        // The fast-forward button is the last child of the button layout.
        View ff = TestSupport.buttonLayout(game).getChildAt(TestSupport.buttonLayout(game).getChildCount() - 1);

        ff.performClick();
        int frame = Color.green(TestSupport.pixel(game));
        TestSupport.frames(4);
        // Normal speed would add 4 over four frames; the check needs at least 7 of the 8 that
        // double speed gives.
        assertTrue(Color.green(TestSupport.pixel(game)) - frame >= 7);
    }

    @Test
    public void withAutoHideAControllerHidesTheOnScreenButtonsUntilTheLastIsRemoved() throws Exception
    {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(GameConstants.AUTOHIDE_ONSCREEN_BUTTONS_KEY, true).commit();
        EmulatorActivity game = (EmulatorActivity) startGame();
        View button = TestSupport.buttonLayout(game).getChildAt(0);
        // Registers gamepad 21 with the shadow InputManager so the activity's device count
        // includes it.
        shadowOf((InputManager) game.getSystemService(InputManager.class)).addInputDevice(InputDeviceBuilder.newBuilder().setId(21).setSources(InputDevice.SOURCE_GAMEPAD).build());

        // The device callbacks are called directly, and the activity's response shows up as the
        // button's visibility.
        game.onInputDeviceAdded(21);
        assertEquals(View.INVISIBLE, button.getVisibility());

        game.onInputDeviceRemoved(21);
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void aButtonHeldByOnePointerIsReleasedOnlyWhenThatPointerSlidesOff() throws Exception
    {
        Activity game = startGame();
        PointF a = TestSupport.buttonCentre(game, GameConstants.A_BUTTON_KEY);
        PointF away = new PointF(1, 1);

        TestSupport.touch(game, MotionEvent.ACTION_DOWN, a);
        // 1 << ACTION_POINTER_INDEX_SHIFT marks pointer index 1. A second pointer goes down and up
        // on A while pointer 0 stays, and A must remain held.
        TestSupport.touch(game, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, a, a);
        TestSupport.touch(game, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, a, a);
        TestSupport.frames(1);
        assertEquals(ControllerButtonCodes.A, Color.blue(TestSupport.pixel(game)));

        // The remaining pointer moves to (1, 1), off the button, which releases A.
        TestSupport.touch(game, MotionEvent.ACTION_MOVE, away);
        TestSupport.frames(1);
        assertEquals(0, Color.blue(TestSupport.pixel(game)));
    }

    @Test
    public void pauseMenuStopsPlayAndSavesLoadsResetsAndTakesScreenshots() throws Exception
    {
        Activity game = startGame();
        // Save files are named by the ROM's file hash plus the slot number, e.g. hash1.sav with a
        // hash1.jpg preview.
        String hash = Utils.getFileHash(new File(Environment.getExternalStorageDirectory(), "mario.nes").getAbsolutePath());
        File saves = Utils.getSaveStateFolder(game);

        game.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NesOneEmulatorPausedDialog);
        int saved = Color.green(TestSupport.pixel(game));
        // With the pause menu open, frames leave the counter where it was.
        TestSupport.frames(3);
        assertEquals(saved, Color.green(TestSupport.pixel(game)));
        ShadowDialog.getLatestDialog().cancel();

        tapSlot(pauseMenuItem(game, R.id.save_state), 1);
        assertTrue(new File(saves, hash + "1.sav").exists());
        assertTrue(new File(saves, hash + "1.jpg").exists());
        saved = Color.green(TestSupport.pixel(game));
        // Five more frames move past the saved point, so the load below has a difference to undo.
        TestSupport.frames(5);

        Dialog slots = pauseMenuItem(game, R.id.load_state);
        assertTrue(slots instanceof GameStateDialog);
        ListView list = slots.findViewById(android.R.id.list);
        // Slot 2 (position 1) was never saved and reads empty; slot 1 has a screen grab.
        assertEquals("empty", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.saved_date)).getText().toString());
        assertNotNull(((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.screen_grab)).getDrawable());
        // Tapping an empty slot loads nothing and leaves the dialog open.
        tapSlot(slots, 2);
        assertTrue(slots.isShowing());
        tapSlot(slots, 1);
        TestSupport.frames(1);
        // Loading slot 1 puts the counter back to the saved frame, and one more frame adds 1.
        assertEquals(saved + 1, Color.green(TestSupport.pixel(game)));

        // Creates the public Pictures folder before the screenshot is confirmed.
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).mkdirs();
        Dialog preview = pauseMenuItem(game, R.id.screenshot);
        assertTrue(preview instanceof ConfirmScreenshotDialog);
        preview.findViewById(R.id.confirm_button).performClick();
        // Confirming writes exactly one file into Pictures/NES_Photos.
        assertEquals(1, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "NES_Photos").list().length);

        int beforeReset = Color.green(TestSupport.pixel(game));
        pauseMenuItem(game, R.id.reset);
        TestSupport.frames(1);
        // After reset the counter starts again from near 0: below both the value before reset and
        // 3.
        assertTrue(Color.green(TestSupport.pixel(game)) < Math.min(beforeReset, 3));
    }

    @Test
    public void quitAutosavesAndTheNextLaunchResumesFromThere() throws Exception
    {
        Activity game = startGame();
        TestSupport.frames(4);
        int frame = Color.green(TestSupport.pixel(game));

        // Quit finishes the activity; the next tap on the ROM must offer to resume.
        pauseMenuItem(game, R.id.quit);
        assertTrue(game.isFinishing());

        Intent intent = TestSupport.tapRomInBrowse("mario.nes");
        // The tap starts nothing itself and instead asks whether to resume.
        assertEquals(null, intent);
        AlertDialog resume = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.resume_game_message), shadowOf(resume).getMessage());
        resume.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("resume", false));
        // The resumed game continues from the frame reached before quit, and the first frame adds
        // 1.
        assertEquals(frame + 1, Color.green(TestSupport.pixel(TestSupport.start(intent))));
    }
}
