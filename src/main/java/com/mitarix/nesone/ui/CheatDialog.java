/*
 * Shows a full-screen cheat editor for the running game, backed by a .cht file named after the
 * emulator's current file name. onCreate builds a CheatManager, loads every non-empty line of that
 * file into CheatItemModel objects, and hands that same list to a CheatEntryAdapter. Adds through
 * the adapter and code changes from its toggle buttons therefore land in the list that saveCheats
 * later writes back line by line. Deleting reads the checkbox and tagged model of each row view,
 * then removes those models from the shared list.
 */
package com.mitarix.nesone.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.mitarix.nesone.EmulatorJNI;
import com.mitarix.nesone.R;
import com.mitarix.nesone.cheats.CheatEntryAdapter;
import com.mitarix.nesone.cheats.CheatItemModel;
import com.mitarix.nesone.cheats.CheatManager;
import com.mitarix.sharedemu.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CheatDialog extends Dialog
{
    /**
     * Same list instance the adapter wraps, so both ArrayAdapter.add and the removeAll in
     * deleteCheat change what saveCheats writes.
     */
    private List<CheatItemModel> _cheats;
    private Button _addCheat;
    private Button _deleteCheat;
    private Button _saveCheat;
    private EditText _cheatName;
    private EditText _cheatCode;
    private ListView _cheatListView;
    /**
     * Only used for getFileName(), which fixes which cheat file is read and written.
     */
    private EmulatorJNI _emulatorJNI;
    private CheatManager _cheatManager;
    private CheatEntryAdapter _adapter;

    public CheatDialog(@NonNull Context context, EmulatorJNI emulatorJNI)
    {
        super(context);

        _emulatorJNI = emulatorJNI;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must exist before loadCheatsForFile runs, because that method parses each line through
        // it.
        _cheatManager = new CheatManager();

        setContentView(R.layout.cheat_screen_layout);
        // Stretches the dialog to fill the screen; the transparent background then lets the layout
        // draw its own backdrop.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Cache the gui views
        _addCheat = findViewById(R.id.add_cheat);
        _deleteCheat = findViewById(R.id.delete_cheats);
        _saveCheat = findViewById(R.id.save_cheats);
        _cheatName = findViewById(R.id.cheat_name);
        _cheatCode = findViewById(R.id.cheat_code);
        _cheatListView = findViewById(R.id.cheats_list_view);

        // An absent file is created empty by getCheatFile, so a game without cheats starts with an
        // empty list rather than an error.
        _cheats = loadCheatsForFile();
        _adapter = new CheatEntryAdapter(getContext(), _cheats);

        _cheatListView.setAdapter(_adapter);

        setupButtons();

    }

    private void setupButtons()
    {
        _addCheat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                CheatItemModel cheat = _cheatManager.cheatTextToModel(_cheatCode.getText().toString());

                // cheatTextToModel returns null for empty input, so an empty code field lands here
                // and shows the alert instead of adding a row.
                if(cheat == null || cheat.Code == null || cheat.Code.isEmpty())
                {
                    String error = getContext().getResources().getString(R.string.enter_a_cheat_code);

                    Utils.BuildAlertDialog(getContext(), "", error, true).show();
                    return;
                }

                // Appends to _cheats and refreshes the list; nothing reaches disk until Save is
                // pressed.
                _adapter.add(cheat);
            }
        });

        _saveCheat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                saveCheats();
            }
        });

        _deleteCheat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                deleteCheat();
            }
        });
    }

    private List<CheatItemModel> loadCheatsForFile()
    {
        File file = null;

        try
        {
            List<CheatItemModel> cheats = new ArrayList<CheatItemModel>();
            file = getCheatFile();

            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;

            while((line = reader.readLine()) != null)
            {
                // Blank lines give null and are skipped; a line starting with ':', 'S:', 'C:' or
                // 'SC:' loads as a disabled cheat.
                CheatItemModel cheat = _cheatManager.cheatTextToModel(line);

                if(cheat != null)
                    cheats.add(cheat);
            }

            reader.close();
            return cheats;
        }
        catch (IOException e)
        {
            // On a read failure the cheat file is deleted and an empty list is returned, so the
            // next open starts from a fresh file.
            if(file != null)
                file.delete();

            Log.e("NES ONE", "File load cheat file: " + e.toString());
        }

        return new ArrayList<CheatItemModel>();
    }

    private void saveCheats()
    {
        File file = null;

        try
        {
            file = getCheatFile();
            // FileWriter without the append flag truncates the file, so after a save it mirrors
            // the current list, including the ':' disabled marker kept inside each Code.
            BufferedWriter writer = new BufferedWriter(new FileWriter(file.getAbsoluteFile()));

            for (int i = 0; i < _cheats.size(); i++)
            {
                writer.write(_cheats.get(i).Code);
                writer.newLine();
            }

            writer.flush();
            writer.close();

            Toast.makeText(getContext(), R.string.saved, Toast.LENGTH_SHORT).show();
        }
        catch (IOException e)
        {
            // On a write failure the file is deleted and only a log entry records it; no toast is
            // shown.
            if(file != null)
                file.delete();

            Log.e("NES ONE", "File save cheat file: " + e.toString());
        }
    }

    private File getCheatFile() throws IOException
    {
        File dir = Utils.getCheatFolder(getContext());
        // Example: a getFileName() of "mario" gives "mario.cht" inside the cheat folder.
        File file = new File(dir, _emulatorJNI.getFileName() + ".cht");

        // mkdirs runs before createNewFile, which throws IOException when the parent folder is
        // missing.
        dir.mkdirs();

        if(!file.exists())
            file.createNewFile();

        return file;
    }

    private void deleteCheat()
    {
        List<CheatItemModel> cheatsToRemove = new ArrayList<CheatItemModel>();

        // Walks the row views the ListView currently holds as children, reading each row's
        // checkbox and the model CheatEntryAdapter tagged on its toggle.
        for (int i = 0; i < _cheatListView.getChildCount(); i++)
        {
            CheckBox selected = _cheatListView.getChildAt(i).findViewById(R.id.select_cheat);
            ToggleButton enabled = _cheatListView.getChildAt(i).findViewById(R.id.toggle_cheat_status);

            if(selected.isChecked())
            {
                CheatItemModel removeCheat = (CheatItemModel)enabled.getTag();

                cheatsToRemove.add(removeCheat);
            }
        }

        // CheatItemModel does not override equals, so removeAll matches by reference and drops
        // only the exact tagged objects.
        _cheats.removeAll(cheatsToRemove);
        _adapter.notifyDataSetChanged();
    }
}
