/*
 * Tests the main screen started the way the launcher starts it. They cover its tabs and toolbar
 * menu, the storage request and launch counter, clearing the recent list through its confirm
 * dialog, copying bundled ROMs and which input devices count as game controllers. Every test gets
 * its activity from TestSupport.launch.
 */
package com.mitarix.sharedemu.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.input.InputManager;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.InputDevice;
import android.view.View;

import com.mitarix.nesone.TestSupport;
import com.mitarix.sharedemu.R;
import com.mitarix.sharedemu.Utils;
import com.mitarix.sharedemu.engine.GameControllerController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest
{
    @Test
    public void startOpensMainScreenAsksForStorageAndCountsLaunches() throws Exception
    {
        Activity activity = TestSupport.launch();

        TabLayout tabs = activity.findViewById(R.id.tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Recent", tabs.getTabAt(0).getText());
        assertEquals("All games", tabs.getTabAt(1).getText());
        assertEquals("Browse", tabs.getTabAt(2).getText());

        Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.settings));
        assertNotNull(toolbar.getMenu().findItem(R.id.clear_recent));

        // The launch itself asks for storage, and the request recorded for the activity must
        // include read access.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        // A second launch in the same test raises the counter kept in default shared preferences,
        // so two starts read back as 2.
        TestSupport.launch();
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(activity).getInt("launch_count", 0));

        // The README's start command: the launcher's window as a PNG.
        View root = activity.getWindow().getDecorView();
        // Draws the whole window into an ARGB bitmap of its laid-out size and writes it as a PNG.
        // The target folder must already exist, or FileOutputStream throws FileNotFoundException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", "main-screen.png")))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void menuClearRecentAsksAndYesEmptiesTheList() throws Exception
    {
        Activity activity = TestSupport.launch();
        // Puts one path in the recent list so that clearing has something to remove.
        Utils.addRomPathToRecentList(activity, "/roms/a.nes");

        // The menu item shows a confirm dialog. ShadowAlertDialog returns the dialog shown last,
        // and its message must be the delete_recent_rom string.
        shadowOf(activity).clickMenuItem(R.id.clear_recent);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.delete_recent_rom), shadowOf(dialog).getMessage());
        // Yes runs the clearing. Idling the main looper lets any posted work finish before the
        // list is read back.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();

        // The recent list lives in preferences under recent_list and must now read back empty.
        assertTrue(Utils.loadPreferenceAsList(activity, "recent_list").isEmpty());
    }

    @Test
    public void copyROMsFromAssetsCopiesAndKeepsFilesAlreadyThere() throws Exception
    {
        FileManagerActivity activity = (FileManagerActivity) TestSupport.launch();
        // kept.nes exists with its own bytes before the copy runs, so the test can tell a copy
        // from a skip.
        File kept = new File(activity.getFilesDir(), "kept.nes");
        Files.write(kept.toPath(), "mine".getBytes());

        // bundled.nes comes from the test assets and lands in the files folder byte for byte.
        // kept.nes still holds mine afterwards rather than being overwritten.
        activity.copyROMsFromAssets(Arrays.asList("bundled.nes", "kept.nes"));

        assertEquals("NES\032asset rom", new String(Files.readAllBytes(new File(activity.getFilesDir(), "bundled.nes").toPath())));
        assertEquals("mine", new String(Files.readAllBytes(kept.toPath())));
    }

    @Test
    public void connectedGameControllersAreTheGamepadsAndJoysticks() throws Exception
    {
        // The launched activity serves as the Context that gives the input service.
        Context context = TestSupport.launch();
        InputManager inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
        // Three devices are registered: a gamepad with id 11, a joystick with 12 and a keyboard
        // with 13.
        shadowOf(inputManager).addInputDevice(InputDeviceBuilder.newBuilder().setId(11).setSources(InputDevice.SOURCE_GAMEPAD).build());
        shadowOf(inputManager).addInputDevice(InputDeviceBuilder.newBuilder().setId(12).setSources(InputDevice.SOURCE_JOYSTICK).build());
        shadowOf(inputManager).addInputDevice(InputDeviceBuilder.newBuilder().setId(13).setSources(InputDevice.SOURCE_KEYBOARD).build());

        // containsAll rather than equals, so any other ids the list holds do not break the check.
        // Only the keyboard, 13, must be left out.
        assertTrue(GameControllerController.getConnectedGameControllerIds().containsAll(Arrays.asList(11, 12)));
        assertTrue(!GameControllerController.getConnectedGameControllerIds().contains(13));
    }
}
