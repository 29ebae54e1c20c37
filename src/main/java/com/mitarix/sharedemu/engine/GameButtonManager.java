/*
 * Builds the on-screen controller: the constructor adds a full-screen RelativeLayout over the
 * activity's content, creates one EmulatorButton per control from the current style's drawables,
 * places and sizes them from saved settings, then attaches one touch listener to that layout. The
 * listener forwards each masked action to every button in _buttons, and each button decides from
 * its bounds whether it was pressed or released, sending its code to the shared
 * EmulatorJniWrapper. The AB, X/Y and fast-forward controls exist only when their EmuSettings
 * flags are on; fast-forward is a plain click button kept outside _buttons.
 */
package com.mitarix.sharedemu.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatImageButton;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.mitarix.sharedemu.ControllerButtonCodes;
import com.mitarix.sharedemu.EmuSettings;
import com.mitarix.sharedemu.GameConstants;
import com.mitarix.sharedemu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The layout's touch listener never calls performClick, which this annotation keeps lint from
 * flagging.
 */
@SuppressLint("ClickableViewAccessibility")
public class GameButtonManager
{
	//--Fields
	private Activity _activity;
	private EmulatorJniWrapper _emulatorJNI;
	private RelativeLayout _layout;
	/**
	 * Buttons that receive forwarded touch events and visibility changes; the fast-forward button
	 * is not among them.
	 */
	private List<EmulatorButton> _buttons;
	/**
	 * Drawable id per button key for the chosen style.
	 */
	private HashMap<String, Integer> _buttonResources;
	/**
	 * Saved position per button key; the direction entry is the single origin of the whole d-pad.
	 */
	private HashMap<String, PointF> _buttonProperties;
	private float _buttonScale;

	private EmulatorButton _upButton;
	private EmulatorButton _downButton;
	private EmulatorButton _leftButton;
	private EmulatorButton _rightButton;
	private EmulatorButton _startButton;
	private EmulatorButton _selectButton;
	private EmulatorButton _aButton;
	private EmulatorButton _bButton;
	private EmulatorButton _abButton;
	private EmulatorButton _xButton;
	private EmulatorButton _yButton;
	private AppCompatImageButton _fastForwardButton;

	public GameButtonManager(final Activity activity, final EmulatorJniWrapper emulator)
	{
		_activity = activity;

		//set up the list
		_emulatorJNI = emulator;
		_buttons = new ArrayList<>();

		//set up our layout
		_layout = new RelativeLayout(_activity);
		// Added on top of the existing content and matching the parent on both axes, so touches
		// anywhere on screen reach the listener.
		_activity.addContentView(_layout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		//get the button graphics resources to use
		_buttonResources = EmuSettings.getButtonResourcesForStyle(EmuSettings.ButtonStyle);

		//create and position the buttons
		createButtons();
		initListener();
	}

	public void initListener()
	{
		_layout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// getActionMasked strips the pointer index from the action, so extra fingers
				// arrive as ACTION_POINTER_DOWN or ACTION_POINTER_UP and still reach the right
				// case.
				final int action = event.getActionMasked();
				Log.w("MotionEvent", String.format("Parent move x:%02f, y:%02f action:%02d", event.getX(), event.getY(), action));
				switch(action)
				{
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:
						for (EmulatorButton b : _buttons)
							b.ActionDown(event);

						break;
					case MotionEvent.ACTION_MOVE:
						for(EmulatorButton b : _buttons)
							b.ActionMove(event);

						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:
					// Cancel is handled like a lift, so each button runs ActionUp with the event's
					// action index.
					case MotionEvent.ACTION_CANCEL:
						for (EmulatorButton b : _buttons)
							b.ActionUp(event);
					break;
				}

				// Returning true keeps the layout receiving the rest of the gesture; without it no
				// moves or lifts would follow ACTION_DOWN.
				return true;
			}
		});
	}

	//--
	private void createButtons()
	{
		// Each key must be present in the style map; a missing key would unbox null to int and
		// throw.
		_leftButton = loadButton(_buttonResources.get(GameConstants.LEFT_BUTTON_KEY), ControllerButtonCodes.LEFT);
		_rightButton = loadButton(_buttonResources.get(GameConstants.RIGHT_BUTTON_KEY), ControllerButtonCodes.RIGHT);
		_upButton = loadButton(_buttonResources.get(GameConstants.UP_BUTTON_KEY), ControllerButtonCodes.UP);
		_downButton = loadButton(_buttonResources.get(GameConstants.DOWN_BUTTON_KEY), ControllerButtonCodes.DOWN);
		_startButton = loadButton(_buttonResources.get(GameConstants.START_BUTTON_KEY), ControllerButtonCodes.START);
		_selectButton = loadButton(_buttonResources.get(GameConstants.SELECT_BUTTON_KEY), ControllerButtonCodes.SELECT);
		_aButton = loadButton(_buttonResources.get(GameConstants.A_BUTTON_KEY), ControllerButtonCodes.A);
		_bButton = loadButton(_buttonResources.get(GameConstants.B_BUTTON_KEY), ControllerButtonCodes.B);

		if(EmuSettings.EnableABButton)
		{
			_abButton = loadButton(_buttonResources.get(GameConstants.AB_BUTTON_KEY), ControllerButtonCodes.AB);
		}

		//fast forward button
		if (EmuSettings.EnableFastForwardButton)
		{
			_fastForwardButton = createFastForwardButton();
			// A plain click, not press tracking, so each tap toggles the play speed once.
			_fastForwardButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					_emulatorJNI.togglePlaySpeed();
				}
			});
		}

        //free standing buttons
		if (EmuSettings.EnableXAndYButton)
		{
			_xButton = loadButton(_buttonResources.get(GameConstants.X_BUTTON_KEY), ControllerButtonCodes.X);
			_yButton = loadButton(_buttonResources.get(GameConstants.Y_BUTTON_KEY), ControllerButtonCodes.Y);
		}

		//position the buttons
		updateButtons();
	}

	//--
	public void updateButtons()
	{
		//update button properties
		updateButtonProperties();

		//left/right button
		PointF directionButtonProperties = _buttonProperties.get(GameConstants.DIRECTION_BUTTON_KEY);
		// Offset used for the right and down buttons: 160 times both scales, e.g. a default scale
		// of 1 and a saved scale of 1.5 give 240, placing right 240 px to the right of the origin.
		float diff = EmuSettings.DefaultButtonScale * _buttonScale* 160;

		// Left and up both take the direction origin itself; right is shifted from it along x and
		// down along y by diff.
		_leftButton.setPosition(directionButtonProperties);
		_leftButton.scaleBackground(_buttonScale * EmuSettings.DefaultButtonScale);

		_rightButton.setPosition(new PointF(directionButtonProperties.x + diff, directionButtonProperties.y));
		_rightButton.scaleBackground(_buttonScale * EmuSettings.DefaultButtonScale);

		//up/down button
		_upButton.setPosition(directionButtonProperties);
		_upButton.scaleBackground(_buttonScale * EmuSettings.DefaultButtonScale);

		_downButton.setPosition(new PointF(directionButtonProperties.x, directionButtonProperties.y + diff));
		_downButton.scaleBackground(_buttonScale * EmuSettings.DefaultButtonScale);

        //start button
        PointF startButtonProperties = _buttonProperties.get(GameConstants.START_BUTTON_KEY);
        _startButton.setPosition(startButtonProperties);
		_startButton.scaleBackground(_buttonScale * EmuSettings.DefaultButtonScale);

		//select button
        PointF selectButtonProperties = _buttonProperties.get(GameConstants.SELECT_BUTTON_KEY);
        _selectButton.setPosition(selectButtonProperties);
		_selectButton.scaleBackground(_buttonScale * EmuSettings.DefaultButtonScale);

        //A button
        PointF aButtonProperties = _buttonProperties.get(GameConstants.A_BUTTON_KEY);
        _aButton.setPosition(aButtonProperties);
		_aButton.scaleBackground(_buttonScale * EmuSettings.DefaultButtonScale);

        //B button
        PointF bButtonProperties = _buttonProperties.get(GameConstants.B_BUTTON_KEY);
        _bButton.setPosition(bButtonProperties);
		_bButton.scaleBackground(_buttonScale * EmuSettings.DefaultButtonScale);

        if(EmuSettings.EnableABButton)
        {
			//AB button
			PointF abButtonProperties = _buttonProperties.get(GameConstants.AB_BUTTON_KEY);
			_abButton.setPosition(abButtonProperties);
			_abButton.scaleBackground(_buttonScale * EmuSettings.DefaultButtonScale);
		}

		//fast forward button
		if (EmuSettings.EnableFastForwardButton)
		{
			PointF fastForwardButtonProperties = _buttonProperties.get(GameConstants.FAST_FORWARD_BUTTON_KEY);
			// Unlike the other buttons, this one is placed with setX/setY, which move the view
			// from its layout position at the layout's top-left rather than through margins, and
			// its background is never rescaled.
			_fastForwardButton.setX(fastForwardButtonProperties.x);
			_fastForwardButton.setY(fastForwardButtonProperties.y);
		}

		//free standing buttons
		if (EmuSettings.EnableXAndYButton)
		{
			PointF xButtonProperties = _buttonProperties.get(GameConstants.X_BUTTON_KEY);
			_xButton.setPosition(xButtonProperties);
			_xButton.scaleBackground(_buttonScale * EmuSettings.DefaultButtonScale);

			PointF yButtonProperties = _buttonProperties.get(GameConstants.Y_BUTTON_KEY);
			_yButton.setPosition(yButtonProperties);
			_yButton.scaleBackground(_buttonScale * EmuSettings.DefaultButtonScale);
		}
	}

    //--
	private void updateButtonProperties()
	{
		// Reloaded from saved settings on every call, so calling updateButtons again after
		// positions or scale change applies the new values.
		_buttonProperties = EmuSettings.loadButtonProperties(_activity);
		_buttonScale = EmuSettings.loadSavedScale(_activity);
	}

	//--
	private AppCompatImageButton createFastForwardButton()
	{
		AppCompatImageButton buttonRef = new AppCompatImageButton(_activity);
		Bitmap bitmap = BitmapFactory.decodeResource(_activity.getResources(), R.drawable.ff);
		buttonRef.setBackground(new BitmapDrawable(_activity.getResources(), bitmap));
		buttonRef.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		_layout.addView(buttonRef);

		return buttonRef;
	}
	
	//--
	private EmulatorButton loadButton(final int drawableResourceId, final int buttonCode)
	{
		//instantiate button
		EmulatorButton buttonRef = new EmulatorButton(_activity, _emulatorJNI, drawableResourceId, buttonCode);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// alignWithParent off and zero margins start the button at the layout's top-left until
		// setPosition moves it.
		params.alignWithParent = false;
		params.setMargins(0, 0, 0, 0);

		buttonRef.setLayoutParams(params);
		_layout.addView(buttonRef);
		// Registering here is what makes the button receive touches and respond to hideButtons and
		// showButtons.
		_buttons.add(buttonRef);

		return buttonRef;
	}

	public void hideButtons()
	{
		// Only views in _buttons change, so the fast-forward button keeps its visibility.
		for(EmulatorButton b : _buttons)
			b.setVisibility(View.INVISIBLE);
	}

	public void showButtons()
	{
		for(EmulatorButton b : _buttons)
			b.setVisibility(View.VISIBLE);
	}
}
