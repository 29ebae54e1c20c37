/*
 * Lists four save-state slots for the running ROM and either saves into or loads from the one
 * tapped, depending on the action chosen when the dialog was built. Slot files are named from the
 * ROM hash plus the slot number, and a save also writes a preview image beside the state file.
 * Every successful pick ends in cancel(), and the cancel listener resumes the emulator.
 */
package com.mitarix.sharedemu.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitarix.sharedemu.R;
import com.mitarix.sharedemu.Utils;
import com.mitarix.sharedemu.engine.EmulatorJniWrapper;
import com.mitarix.sharedemu.filemanager.GameStateItemsAdapter;
import com.mitarix.sharedemu.models.SaveStateItem;

import java.io.File;
import java.util.ArrayList;

public class GameStateDialog extends Dialog {
    /**
     * Chooses both the title text and what tapping a slot does.
     */
    enum GameStateAction {LOAD, SAVE }

    private GameStateAction _action;
    private EmulatorJniWrapper _emulatorJNI;
    private Context _context;


    public GameStateDialog(@NonNull Context context, EmulatorJniWrapper emulatorJNI, GameStateAction action) {
        super(context);
        this._action = action;
        this._emulatorJNI = emulatorJNI;
        this._context = context;
    }

    // The save state slots shown in the list.
    private static final int[] slotIndexes = { 1,2,3,4 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_state_select_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView loadSaveText = findViewById(R.id.load_save_text);
        // LOAD shows the load_state string; any other action shows save_state.
        loadSaveText.setText(_action == GameStateAction.LOAD ? _context.getResources().getString(R.string.load_state) : _context.getResources().getString(R.string.save_state));

       setupListView();

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                _emulatorJNI.resume();
            }
        });
    }

    private void setupListView() {
        ArrayList<SaveStateItem> items = new ArrayList<>();
        File saveStateFolder = Utils.getSaveStateFolder(_context);

        // Each slot's existence is checked once here, so the list reflects the folder as it was
        // when the dialog opened.
        for (int id : slotIndexes) {
            SaveStateItem item = new SaveStateItem();
            String key = this._emulatorJNI.getRomHash();

            // For a ROM hash H and slot 3, this yields H3.sav and H3.jpg in the save-state folder.
            String saveFileName = key + id + ".sav";
            String imageFileName = key + id + ".jpg";
            File saveFile = new File(saveStateFolder, saveFileName);
            File imageFile = new File(saveStateFolder, imageFileName);

            item.Index = id;
            item.Exists = saveFile.exists();
            item.Path = saveFile.getAbsolutePath();
            item.ImagePath = imageFile.getAbsolutePath();

            items.add(item);
        }

        GameStateItemsAdapter adapter = new GameStateItemsAdapter(getContext(), 0, items);
        final ListView listView = findViewById(android.R.id.list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read back from the adapter by position, matching the order of
                // slotIndexes.
                SaveStateItem item = (SaveStateItem)listView.getAdapter().getItem(position);

                if(_action == GameStateAction.SAVE) {
                    _emulatorJNI.saveState(item.Path);
                    // The preview is written at scale 1.0, half the 2.0 used for the pause-menu
                    // screenshot.
                    _emulatorJNI.saveScreenShot(_context, item.ImagePath, 1.0f);
                    cancel();
                } else if (item.Exists) {
                    _emulatorJNI.loadState(item.Path);
                    cancel();
                }
            }
        });
    }
}
