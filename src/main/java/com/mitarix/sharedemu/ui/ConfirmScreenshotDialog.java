/*
 * Shows a freshly taken screenshot and, on confirm, copies it from its temporary path into a
 * folder under the public Pictures directory. The confirm and cancel buttons both end in cancel(),
 * and the cancel listener resumes the emulator, so the emulator is expected to be paused while
 * this dialog is up. If the copy throws, the error is logged and the dialog stays open.
 */
package com.mitarix.sharedemu.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.mitarix.sharedemu.EmuSettings;
import com.mitarix.sharedemu.R;
import com.mitarix.sharedemu.engine.EmulatorJniWrapper;
import com.google.android.gms.common.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

public class ConfirmScreenshotDialog extends Dialog {
    String _imagePath;
    EmulatorJniWrapper _emulatorJNI;

    public ConfirmScreenshotDialog(@NonNull Context context, EmulatorJniWrapper emulatorJNI, String imagePath) {
        super(context);
        this._imagePath = imagePath;
        this._emulatorJNI = emulatorJNI;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_screenshot);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        ImageButton confirmButton = findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileOutputStream finalStream = null;
                FileInputStream tempStream = null;

                try {
                    File tempFile = new File(_imagePath);
                    // The folder name is EmuSettings.Name plus "_Photos"; the result of mkdir is
                    // not checked, so an existing folder is simply reused.
                    File photoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), EmuSettings.Name + "_Photos");
                    photoDir.mkdir();

                    // A random UUID name keeps each confirmed screenshot from overwriting an
                    // earlier one, unlike the fixed temporary name it is copied from.
                    File finalFile = new File(photoDir, UUID.randomUUID().toString() + ".jpg");

                    tempStream = new FileInputStream(tempFile);
                    finalStream = new FileOutputStream(finalFile);
                    IOUtils.copyStream(tempStream, finalStream);

                    // Reached only after the copy succeeds, so a failed copy leaves the dialog
                    // open for another try or a cancel.
                    cancel();
                } catch (Exception ex) {
                    Log.e("File copy", "IOException occurred.", ex);
                } finally {
                    IOUtils.closeQuietly(finalStream);
                    IOUtils.closeQuietly(tempStream);
                }
            }
        });

        ImageButton cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        ImageView img = findViewById(R.id.image_preview);
        File file = new File(_imagePath);
        // With no source file the confirm button is disabled, leaving only cancel.
        if(!file.exists()) { confirmButton.setEnabled(false); }
        try {
            // BitmapFactory.decodeFile returns null for a file it cannot decode, which just leaves
            // the preview empty.
            img.setImageBitmap(BitmapFactory.decodeFile(_imagePath));
            img.invalidate();
        } catch(Exception ex) {}

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                _emulatorJNI.resume();
            }
        });
    }
}
