/*
 * Robolectric tests of the cheat list opened from the pause menu. Each test writes a cheat file
 * named for the ROM (mario.nes plus .cht) into the app's cheat folder. It then starts a game with
 * EmulatorActivityTest.startGame and opens Cheats through pauseMenuItem. From there it presses the
 * dialog's buttons and checks both the listed codes and the file written on save.
 */
package com.mitarix.nesone;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mitarix.nesone.ui.CheatDialog;
import com.mitarix.sharedemu.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pause menu's Cheats.
 */
@RunWith(RobolectricTestRunner.class)
public class CheatDialogTest
{
    /**
     * Reads only the rows the list has laid out as child views; getChildCount counts visible rows,
     * not every adapter item.
     */
    static List<String> codes(ListView list)
    {
        List<String> codes = new ArrayList<>();

        for (int i = 0; i < list.getChildCount(); i++)
            codes.add(((TextView) list.getChildAt(i).findViewById(R.id.cheat_item_code)).getText().toString());

        return codes;
    }

    @Test
    public void cheatsListAddToggleDeleteAndSaveTheGamesFile() throws Exception
    {
        File file = new File(Utils.getCheatFolder(RuntimeEnvironment.getApplication()), "mario.nes.cht");
        // The blank middle line is not listed: only two codes are expected.
        Files.write(file.toPath(), Arrays.asList("SC:0011", "", "AAPZ"));
        Activity game = EmulatorActivityTest.startGame();

        Dialog cheats = EmulatorActivityTest.pauseMenuItem(game, R.id.use_cheats);
        assertTrue(cheats instanceof CheatDialog);
        ListView list = cheats.findViewById(R.id.cheats_list_view);
        assertEquals(Arrays.asList("SC:0011", "AAPZ"), codes(list));

        // Add with an empty code field shows the enter-a-cheat-code alert instead of adding a row.
        cheats.findViewById(R.id.add_cheat).performClick();
        assertEquals(game.getString(R.string.enter_a_cheat_code), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        ((EditText) cheats.findViewById(R.id.cheat_code)).setText("7");
        // Adding 7 appends a third row, which is shown and later saved as :7.
        cheats.findViewById(R.id.add_cheat).performClick();
        TestSupport.idle();
        // Toggles the new row at index 2; the asserts show its code text is unchanged.
        list.getChildAt(2).findViewById(R.id.toggle_cheat_status).performClick();
        TestSupport.idle();
        // Checks the first row, SC:0011, so delete removes only that one.
        list.getChildAt(0).findViewById(R.id.select_cheat).performClick();
        cheats.findViewById(R.id.delete_cheats).performClick();
        TestSupport.idle();
        assertEquals(Arrays.asList("AAPZ", ":7"), codes(list));

        // Save rewrites the whole file with the listed codes, one per line, and reports it with a
        // toast.
        cheats.findViewById(R.id.save_cheats).performClick();
        assertEquals(Arrays.asList("AAPZ", ":7"), Files.readAllLines(file.toPath()));
        assertEquals(game.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAmongMoreCheatsThanFitOnScreenRemovesTheCheckedOne() throws Exception
    {
        // Fourteen codes, SC:0010 to SC:0023, so the checked row must map to the right item even
        // when not every item is a laid-out child.
        List<String> lines = new ArrayList<>();
        for (int i = 10; i < 24; i++)
            lines.add("SC:00" + i);
        File file = new File(Utils.getCheatFolder(RuntimeEnvironment.getApplication()), "mario.nes.cht");
        Files.write(file.toPath(), lines);
        Dialog cheats = EmulatorActivityTest.pauseMenuItem(EmulatorActivityTest.startGame(), R.id.use_cheats);
        ListView list = cheats.findViewById(R.id.cheats_list_view);

        // Child 0 is the first visible row, SC:0010.
        list.getChildAt(0).findViewById(R.id.select_cheat).performClick();
        cheats.findViewById(R.id.delete_cheats).performClick();
        cheats.findViewById(R.id.save_cheats).performClick();
        // subList(1, 14) is every line but the first: the 13 codes after SC:0010.
        assertEquals(lines.subList(1, 14), Files.readAllLines(file.toPath()));
    }
}
