/*
 * Extends the shared paused-game dialog with a button that opens the cheat editor for the current
 * game.
 */
package com.mitarix.nesone.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.mitarix.nesone.EmulatorJNI;
import com.mitarix.nesone.R;
import com.mitarix.sharedemu.engine.EmulatorJniWrapper;
import com.mitarix.sharedemu.ui.EmulatorPausedDialog;

public class NesOneEmulatorPausedDialog extends EmulatorPausedDialog
{
    public NesOneEmulatorPausedDialog(@NonNull Context context, EmulatorJniWrapper emulatorJNI)
    {
        super(context, emulatorJNI);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Button useCheats = findViewById(R.id.use_cheats);
        useCheats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The inherited wrapper is cast to EmulatorJNI because CheatDialog takes that
                // type; a dialog built with any other wrapper throws ClassCastException on this
                // click.
                new CheatDialog(getContext(), (EmulatorJNI) _emulatorJNI).show();
            }
        });
    }
}
