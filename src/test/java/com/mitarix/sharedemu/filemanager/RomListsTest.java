package com.mitarix.sharedemu.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mitarix.nesone.TestSupport;
import com.mitarix.sharedemu.R;
import com.mitarix.sharedemu.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three tabs of the main screen: Recent, All games and Browse.
 */
@RunWith(RobolectricTestRunner.class)
public class RomListsTest
{
    static <T extends ListFragment> T showTab(Activity activity, int tab, Class<T> type)
    {
        ((TabLayout) activity.findViewById(R.id.tablayout)).getTabAt(tab).select();
        TestSupport.idle();

        for (Fragment fragment : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments())
        {
            if (type.isInstance(fragment))
                return type.cast(fragment);
        }

        throw new AssertionError("no " + type.getSimpleName());
    }

    static List<String> rows(ListFragment fragment)
    {
        ListAdapter adapter = fragment.getListView().getAdapter();
        List<String> rows = new ArrayList<>();

        for (int i = 0; i < adapter.getCount(); i++)
            rows.add(((TextView) adapter.getView(i, null, fragment.getListView()).findViewById(R.id.file_picker_text)).getText().toString());

        return rows;
    }

    @Test
    public void browseListsFoldersThenRomsOpensFoldersAndGoesBack() throws Exception
    {
        TestSupport.grantStorage();
        TestSupport.storageFile("b_dir/inside.nes");
        TestSupport.storageFile("A_dir/x.txt");
        TestSupport.storageFile("zelda.nes");
        TestSupport.storageFile("Metroid.nes");
        TestSupport.storageFile("notes.txt");
        TestSupport.storageFile("upper.NES");
        BrowseStorageFragment browse = showTab(TestSupport.launch(), 2, BrowseStorageFragment.class);
        TextView path = browse.getView().findViewById(R.id.current_folder);
        File root = Environment.getExternalStorageDirectory();

        assertEquals(Arrays.asList("A_dir", "b_dir", "Metroid.nes", "zelda.nes"), rows(browse));
        assertEquals(root.getAbsolutePath(), path.getText().toString());

        browse.getListView().performItemClick(null, 1, 1);
        assertEquals(Arrays.asList("inside.nes"), rows(browse));
        assertEquals(new File(root, "b_dir").getAbsolutePath(), path.getText().toString());

        browse.getView().findViewById(R.id.back_button).performClick();
        assertEquals(root.getAbsolutePath(), path.getText().toString());
        assertEquals(4, browse.getListView().getAdapter().getCount());
    }

    @Test
    public void withoutReadPermissionBrowseAndScanShowThePermissionDialog() throws Exception
    {
        Activity activity = TestSupport.launch();

        showTab(activity, 2, BrowseStorageFragment.class);
        assertEquals(activity.getString(R.string.no_storage_permission_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ScanPhoneFragment scan = showTab(activity, 1, ScanPhoneFragment.class);
        scan.getView().findViewById(R.id.scan_button).performClick();
        assertEquals(activity.getString(R.string.no_storage_permission_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void scanFindsRomsAndZipEntriesAndKeepsThemForTheNextStart() throws Exception
    {
        TestSupport.grantStorage();
        TestSupport.storageFile("games/mario.nes");
        File zip = TestSupport.storageFile("packs/pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
        {
            out.putNextEntry(new ZipEntry("inner/tetris.nes"));
            out.write(1);
            out.putNextEntry(new ZipEntry("readme.txt"));
        }
        ScanPhoneFragment scan = showTab(TestSupport.launch(), 1, ScanPhoneFragment.class);

        scan.getView().findViewById(R.id.scan_button).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("Cancel", ((Button) progress.findViewById(R.id.button1)).getText().toString());
        for (int i = 0; i < 500 && progress.isShowing(); i++)
        {
            Thread.sleep(10);
            TestSupport.idle();
        }

        assertEquals(Arrays.asList("mario", "tetris"), sorted(rows(scan)));
        assertEquals(Arrays.asList("mario", "tetris"), sorted(rows(showTab(TestSupport.launch(), 1, ScanPhoneFragment.class))));
    }

    static List<String> sorted(List<String> rows)
    {
        rows.sort(null);
        return rows;
    }

    @Test
    public void recentListsLaunchesNewestFirstOnceAndRefreshesWhenShown() throws Exception
    {
        Activity activity = TestSupport.launch();
        Utils.addRomPathToRecentList(activity, "/roms/a.nes");
        Utils.addRomPathToRecentList(activity, "/roms/b.nes");
        RecentGamesFragment recent = showTab(activity, 1, RecentGamesFragment.class);

        Utils.addRomPathToRecentList(activity, "/roms/a.nes");
        showTab(activity, 0, RecentGamesFragment.class);

        assertEquals(Arrays.asList("a", "b"), rows(recent));
    }

    @Test
    public void romAndZipChecksMatchTheirExactEndings()
    {
        RomListFragmentBase fragment = new BrowseStorageFragment();

        assertTrue(fragment.isValidFileExtension("/roms/game.nes"));
        assertFalse(fragment.isValidFileExtension("/roms/game.NES"));
        assertFalse(fragment.isValidFileExtension("/roms/game.nes.txt"));
        assertTrue(fragment.hasZipExtension(new File("/roms/pack.zip")));
        assertFalse(fragment.hasZipExtension(new File("/roms/pack.ZIP")));
    }
}
