/*
 * Holds what the three ROM list tabs share: launchGame checks a path, records it as recent and
 * starts the emulator activity, asking first whether to resume when a save state for that ROM
 * exists. The dialog helpers show launch and permission errors, and the extension checks decide
 * which files count as ROMs or zip archives.
 */
package com.mitarix.sharedemu.filemanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.ListFragment;

import com.mitarix.sharedemu.EmuSettings;
import com.mitarix.sharedemu.R;
import com.mitarix.sharedemu.Utils;

import java.io.File;

public abstract class RomListFragmentBase extends ListFragment
{
    public void launchGame(String filepath)
    {
        // Null, missing or wrongly suffixed paths stop here with the error dialog, before anything
        // is recorded.
        if (filepath == null || !new File(filepath).exists() || !isValidFileExtension(filepath))
        {
            showErrorLaunchErrorModal();
            return;
        }

        // Recorded as soon as the checks pass, before any resume question is asked.
        Utils.addRomPathToRecentList(getContext(), filepath);

        final Intent emulatorActivity = new Intent(getContext(), EmuSettings.EmulatorActivity);
        // The save-state file name joins the value Utils.getFileHash returns for this path with
        // the suffix "9.sav", inside the save-state folder.
        final String saveStateFileName = Utils.getFileHash(filepath) + "9.sav";
        final File saveStateFile = new File(Utils.getSaveStateFolder(getContext()), saveStateFileName);

        emulatorActivity.putExtra("romPath", filepath);
        emulatorActivity.putExtra("saveStateFile", saveStateFile.getAbsolutePath());
        // resume starts false; only the yes button below switches it to true on the same Intent
        // before starting.
        emulatorActivity.putExtra("resume", false);

        // If already a saved state, check user if they want to resume or start over game
        if (saveStateFile.exists())
        {
            AlertDialog.Builder builder = Utils.BuildAlertDialog(getContext(), "", getResources().getString(R.string.resume_game_message), true);

            // Both answers start the emulator; the choice only sets the resume extra.
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    emulatorActivity.putExtra("resume", true);
                    dialog.cancel();
                    getContext().startActivity(emulatorActivity);
                }
            });

            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                    getContext().startActivity(emulatorActivity);
                }
            });

            builder.show();

        }
        else
        {
            getContext().startActivity(emulatorActivity);
        }
    }

    public void showErrorLaunchErrorModal()
    {
        AlertDialog.Builder builder = Utils.BuildAlertDialog(getContext(), "", getResources().getString(R.string.rom_file_load_failed), true);

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });

        builder.show();
    }

    public void showPermissionErrorMessage()
    {
        AlertDialog.Builder builder = Utils.BuildAlertDialog(getContext(), "", getResources().getString(R.string.no_storage_permission_message), true);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Yes asks Utils to request storage permission; no only closes the dialog.
                Utils.requestStoragePermissions(getContext());
            }
        })

        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
               dialog.cancel();
            }
        });

        builder.show();
    }

    public boolean isValidFileExtension(String filepath)
    {
        for(String extension : EmuSettings.FileExtensions)
        {
            // Plain case-sensitive suffix test against each entry of EmuSettings.FileExtensions;
            // the first match returns true, and an empty list makes every path fail.
            if (filepath.endsWith(extension))
            {
                return true;
            }
        }

        return false;
    }

    public boolean hasZipExtension(File file)
    {
        // Only a lowercase ".zip" ending matches.
        return file.getAbsolutePath().endsWith(".zip");
    }
}
