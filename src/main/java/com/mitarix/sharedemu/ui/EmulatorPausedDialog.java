/*
 * Shows the pause menu over a paused emulator, offering reset, save state, load state, screenshot
 * and quit. Closing the menu resumes the emulator unless _resumeOnCancel was cleared first, which
 * happens when the menu hands control to a GameStateDialog or ConfirmScreenshotDialog; those
 * dialogs resume the emulator on their own cancel. Quit saves an automatic state, shuts the
 * emulator down and finishes the hosting activity.
 */
package com.mitarix.sharedemu.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.mitarix.sharedemu.EmuSettings;
import com.mitarix.sharedemu.R;
import com.mitarix.sharedemu.Utils;
import com.mitarix.sharedemu.engine.EmulatorJniWrapper;

import java.io.File;

public class EmulatorPausedDialog extends Dialog {
	protected EmulatorJniWrapper _emulatorJNI;

	/**
	 * An instance of a dialog displayed when an emulator is paused.
	 *
	 * @param context The emulator's context.
	 * @param emulatorJni The emulator's JNI wrapper.
	 */
	public EmulatorPausedDialog(@NonNull Context context, EmulatorJniWrapper emulatorJni) {
		super(context);
		this._emulatorJNI = emulatorJni;
		this._context = context;
		this._resumeOnCancel = true;
	}

	/**
	 * Clears the resume flag before cancel() so the emulator stays paused while the follow-up
	 * dialog is open.
	 */
	private void loadGameStateDialog(GameStateDialog.GameStateAction action) {
		_resumeOnCancel = false;

		cancel();
		GameStateDialog popup = new GameStateDialog(getContext(), _emulatorJNI, action);
		popup.show();
	}

	/**
	 * Must be an Activity, since the quit handler casts it to one.
	 */
	private Context _context;
	/**
	 * True by default; read by the cancel listener to decide whether closing this dialog resumes
	 * the emulator.
	 */
	private boolean _resumeOnCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emulator_popup);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		Button reset = findViewById(R.id.reset);
		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset leaves the resume flag set, so the following cancel resumes the reset
				// emulator.
				_emulatorJNI.reset();
				cancel();
			}
		});

		Button save = findViewById(R.id.save_state);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadGameStateDialog(GameStateDialog.GameStateAction.SAVE);
			}
		});

		Button load = findViewById(R.id.load_state);
		load.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadGameStateDialog(GameStateDialog.GameStateAction.LOAD);
			}
		});

		Button screenshot = findViewById(R.id.screenshot);
		screenshot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File photoDir = new File(_context.getCacheDir(), EmuSettings.Name + "_Photos");
				photoDir.mkdir();
				// The temporary file name is fixed, so each screenshot replaces the previous one
				// in the cache folder.
				File screenshotImage = new File(photoDir, "screenshot.jpg");
				_emulatorJNI.saveScreenShot(_context, screenshotImage.getAbsolutePath(), 2.0f);

				_resumeOnCancel = false;
				cancel();

				ConfirmScreenshotDialog popup = new ConfirmScreenshotDialog(getContext(), _emulatorJNI, screenshotImage.getAbsolutePath());
				popup.show();
			}
		});

		Button quit = findViewById(R.id.quit);
		quit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File saveStateFolder = Utils.getSaveStateFolder(_context);
				String romKey = _emulatorJNI.getRomHash();
				// Slot 9 lies outside the slots 1 to 4 that GameStateDialog lists, so this
				// automatic save never appears in the save/load list.
				File saveStateFile = new File(saveStateFolder, romKey + "9.sav");
				_emulatorJNI.saveState(saveStateFile.getAbsolutePath());

				_emulatorJNI.shutdown();
				((Activity)_context).finish();
				cancel();
			}
		});

		// setup local event handlers
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (_resumeOnCancel) {
					_emulatorJNI.resume();
				}
			}
		});
	}
}
