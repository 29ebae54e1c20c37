/*
 * Lets the user bind one virtual controller button to a physical gamepad key. The target TextView
 * carries a ButtonMapping in its tag; the dialog shows its current key, records the last gamepad
 * or joystick key pressed, and on confirm writes that key into the mapping, updates the view's
 * text and asks the hosting BluetoothConfigActivityBase to save.
 */
package com.mitarix.sharedemu.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mitarix.sharedemu.R;
import com.mitarix.sharedemu.activities.BluetoothConfigActivityBase;
import com.mitarix.sharedemu.models.ButtonMapping;

public class SelectBluetoothControllerDialog extends Dialog implements DialogInterface.OnKeyListener {

	private Context _context;
	private String _buttonName;
	/**
	 * Null until the view's tag supplies a key or a gamepad key is pressed.
	 */
	private Integer _selectedKeyCode;
	private TextView _selectedTextView;
	private TextView _textView;
	private TextView _nameTextView;

	public SelectBluetoothControllerDialog(@NonNull Context context, String button, TextView view) {
		super(context);
		this._context = context;
		this._textView = view;
		this._buttonName = button;

		if (view.getTag() != null) {
			ButtonMapping selected = (ButtonMapping) view.getTag();
			this._selectedKeyCode = selected.KeyCode;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_bluetooth_button);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		this._nameTextView = findViewById(R.id.button_name);
		this._nameTextView.setText(this._buttonName);

		this._selectedTextView = findViewById(R.id.selected_keycode);
		if (this._selectedKeyCode != null) {
			this._selectedTextView.setText(KeyEvent.keyCodeToString(this._selectedKeyCode));
		}


		this.setOnKeyListener(this);

		ImageButton confirmButton = findViewById(R.id.confirm_button);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag object is changed in place, so any other holder of the same
				// ButtonMapping sees the new key.
				ButtonMapping buttonMap = (ButtonMapping)_textView.getTag();
				buttonMap.KeyCode = _selectedKeyCode;
				_textView.setTag(buttonMap);
				_textView.setText(KeyEvent.keyCodeToString(_selectedKeyCode));

				((BluetoothConfigActivityBase)_context).save();
				// Cancel runs after save() on the BluetoothConfigActivityBase, which the context
				// must be for the cast before this line to work.
				cancel();
			}
		});

		ImageButton cancelButton = findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only keys coming from a gamepad or joystick are accepted
		int source = event.getSource();
		// Both the key-down and key-up events pass this test, each storing the same code. The mask
		// check demands every bit of the source constant, not just an overlap.
		if (((source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) ||
		    ((source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)) {
			_selectedKeyCode = event.getKeyCode();
			_selectedTextView.setText(KeyEvent.keyCodeToString(_selectedKeyCode));
		}
		// Returning true consumes every key, including Back, so Back does not close the dialog;
		// its buttons do.
		return true;
	}
}
