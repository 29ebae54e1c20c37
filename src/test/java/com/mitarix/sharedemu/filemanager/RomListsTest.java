/*
 * Drives the main screen's tabs with files written under external storage and with taps on rows.
 * Browse lists folders before ROMs, opens folders and goes back. Without read access, Browse and
 * the scan button show the permission dialog. The scan finds ROMs inside zips, survives a turn and
 * a destroyed activity, and saves its result for the next start. Recent keeps launched ROMs newest
 * first, once each. The extension checks are exact about case.
 */
package com.mitarix.sharedemu.filemanager;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import com.mitarix.nesone.TestSupport;
import com.mitarix.sharedemu.R;
import com.mitarix.sharedemu.activities.FileManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three tabs of the main screen: Recent, All games and Browse.
 */
@RunWith(RobolectricTestRunner.class)
public class RomListsTest
{
    @Test
    public void browseListsFoldersThenRomsOpensFoldersAndGoesBack() throws Exception
    {
        // Storage access is granted before Browse is shown, since the test without it gets the
        // permission dialog instead of a listing.
        TestSupport.grantStorage();
        // Six entries go under the storage root: two folders, ROMs with mixed-case names, a .txt
        // and a .NES in capitals. The last two must not show.
        TestSupport.storageFile("b_dir/inside.nes");
        TestSupport.storageFile("A_dir/x.txt");
        TestSupport.storageFile("zelda.nes");
        TestSupport.storageFile("Metroid.nes");
        TestSupport.storageFile("notes.txt");
        TestSupport.storageFile("upper.NES");
        BrowseStorageFragment browse = TestSupport.showTab(TestSupport.launch(), 2, BrowseStorageFragment.class);
        TextView path = browse.getView().findViewById(R.id.current_folder);
        File root = Environment.getExternalStorageDirectory();

        // Folders come first, then ROMs. A_dir shows even though it holds only a .txt, while
        // notes.txt and upper.NES are left out.
        assertEquals(Arrays.asList("A_dir", "b_dir", "Metroid.nes", "zelda.nes"), TestSupport.rows(browse));
        assertEquals(root.getAbsolutePath(), path.getText().toString());

        // Position 1 is b_dir. The check comes right after the click with no idle, so the list and
        // the path label must change at once.
        browse.getListView().performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("inside.nes"), TestSupport.rows(browse));
        assertEquals(new File(root, "b_dir").getAbsolutePath(), path.getText().toString());

        // Back returns to the parent: the label shows the root again, and the four root rows come
        // back.
        browse.getView().findViewById(R.id.back_button).performClick();
        assertEquals(root.getAbsolutePath(), path.getText().toString());
        assertEquals(4, browse.getListView().getAdapter().getCount());
    }

    @Test
    public void withoutReadPermissionBrowseAndScanShowThePermissionDialog() throws Exception
    {
        // No grantStorage here, so read access is missing.
        Activity activity = TestSupport.launch();

        // Opening Browse alone raises the dialog, which is dismissed before moving on.
        TestSupport.showTab(activity, 2, BrowseStorageFragment.class);
        assertEquals(activity.getString(R.string.no_storage_permission_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Tapping scan on All games, tab 1, shows the same message.
        ScanPhoneFragment scan = TestSupport.showTab(activity, 1, ScanPhoneFragment.class);
        scan.getView().findViewById(R.id.scan_button).performClick();
        assertEquals(activity.getString(R.string.no_storage_permission_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void scanFindsRomsAndZipEntriesThroughATurnOrAClosedScreenAndKeepsThemForTheNextStart() throws Exception
    {
        TestSupport.grantStorage();
        TestSupport.storageFile("games/mario.nes");
        // storageFile makes the packs folder and an empty file, which the ZipOutputStream then
        // overwrites with the archive. It holds one .nes under a folder and an empty readme.txt.
        File zip = TestSupport.storageFile("packs/pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
        {
            out.putNextEntry(new ZipEntry("inner/tetris.nes"));
            out.write(1);
            out.putNextEntry(new ZipEntry("readme.txt"));
        }
        // An ActivityController rather than launch, so the test can turn and later destroy this
        // same activity.
        ActivityController<FileManagerActivity> controller = Robolectric.buildActivity(FileManagerActivity.class).setup();
        ScanPhoneFragment scan = TestSupport.showTab(controller.get(), 1, ScanPhoneFragment.class);

        // A landscape change during the scan recreates the activity, and the progress dialog must
        // still show its Cancel button. The loop then polls for about five seconds at most, 500
        // rounds of 10 ms, idling the looper each round, until the dialog closes.
        scan.getView().findViewById(R.id.scan_button).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals("Cancel", ((Button) progress.findViewById(R.id.button1)).getText().toString());
        for (int i = 0; i < 500 && progress.isShowing(); i++)
        {
            Thread.sleep(10);
            TestSupport.idle();
        }

        // After the turn the fragment belongs to the controller's current activity. Rows are
        // sorted so the check does not depend on the order found, and the zip entry shows as
        // tetris, without folder or extension.
        assertEquals(controller.get(), scan.getActivity());
        assertEquals(Arrays.asList("mario", "tetris"), sorted(TestSupport.rows(scan)));
        // No open descriptor of this process may point at the zip, so the scan must have closed
        // it. listFiles returns null where /proc/self/fd does not exist, and the loop then throws.
        for (File fd : new File("/proc/self/fd").listFiles())
            assertNotEquals(zip.getCanonicalPath(), fd.getCanonicalPath());

        // A new ROM, then a second scan left running while the activity is paused, stopped and
        // destroyed. Its result must still reach rom_search_result in preferences, polled the same
        // way.
        TestSupport.storageFile("games/zelda.nes");
        scan.getView().findViewById(R.id.scan_button).performClick();
        controller.pause().stop().destroy();
        for (int i = 0; i < 500 && !PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("rom_search_result", "").contains("zelda"); i++)
        {
            Thread.sleep(10);
            TestSupport.idle();
        }

        // A fresh launch reads the saved result, so all three names show without scanning again.
        ScanPhoneFragment restarted = TestSupport.showTab(TestSupport.launch(), 1, ScanPhoneFragment.class);
        assertEquals(Arrays.asList("mario", "tetris", "zelda"), sorted(TestSupport.rows(restarted)));

        // Tapping a ROM found inside a zip extracts it to unzipped_roms in the files folder. The
        // game intent then carries that extracted path in romPath.
        TestSupport.tapRow(restarted, "tetris");
        File unzipped = new File(restarted.getActivity().getFilesDir(), "unzipped_roms/tetris.nes");
        assertTrue(unzipped.exists());
        assertEquals(unzipped.getAbsolutePath(), shadowOf(restarted.getActivity()).getNextStartedActivity().getStringExtra("romPath"));
    }

    /**
     * Sorts the list in place in natural order, as a null comparator means, and returns the same
     * list. The list must be mutable, as the ArrayList from TestSupport.rows is.
     */
    static List<String> sorted(List<String> rows)
    {
        rows.sort(null);
        return rows;
    }

    @Test
    public void recentListsLaunchedRomsNewestFirstOnceAndLaunchesATappedOne() throws Exception
    {
        TestSupport.grantStorage();
        // Keeps b.nes's absolute path to compare with the intent later.
        String b = TestSupport.storageFile("b.nes").getAbsolutePath();
        TestSupport.storageFile("a.nes");
        Activity activity = TestSupport.launch();
        BrowseStorageFragment browse = TestSupport.showTab(activity, 2, BrowseStorageFragment.class);
        // The taps go a, b, a, so a, launched twice, must show once and first.
        TestSupport.tapRow(browse, "a.nes");
        TestSupport.tapRow(browse, "b.nes");
        TestSupport.tapRow(browse, "a.nes");

        TestSupport.showTab(activity, 1, ScanPhoneFragment.class);
        RecentGamesFragment recent = TestSupport.showTab(activity, 0, RecentGamesFragment.class);
        // Recent shows names without .nes.
        assertEquals(Arrays.asList("a", "b"), TestSupport.rows(recent));

        // The Browse taps queued their own start intents. Clearing them makes the next one the
        // intent from tapping b.
        shadowOf(activity).clearNextStartedActivities();
        TestSupport.tapRow(recent, "b");
        assertEquals(b, shadowOf(activity).getNextStartedActivity().getStringExtra("romPath"));
    }

    @Test
    public void romAndZipChecksMatchTheirExactEndings()
    {
        // A plain new BrowseStorageFragment with no activity serves through its
        // RomListFragmentBase type.
        RomListFragmentBase fragment = new BrowseStorageFragment();

        // The path must end in .nes in lower case, so .NES and .nes.txt both fail. .zip is matched
        // the same way, so .ZIP fails.
        assertTrue(fragment.isValidFileExtension("/roms/game.nes"));
        assertFalse(fragment.isValidFileExtension("/roms/game.NES"));
        assertFalse(fragment.isValidFileExtension("/roms/game.nes.txt"));
        assertTrue(fragment.hasZipExtension(new File("/roms/pack.zip")));
        assertFalse(fragment.hasZipExtension(new File("/roms/pack.ZIP")));
    }
}
