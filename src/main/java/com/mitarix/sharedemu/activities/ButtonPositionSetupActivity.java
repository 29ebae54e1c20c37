/*
 * Lets the user drag the on-screen game buttons and choose their size, with both saved separately
 * per screen orientation. Positions live in _buttonProperties, keyed by button name, and are saved
 * through EmuSettings after each drag. The scale factor is stored as a float preference whose key
 * depends on orientation. Selecting a spinner value runs setButtonProperties, which positions and
 * sizes every enabled button and stores that value as the scale.
 */
package com.mitarix.sharedemu.activities;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.mitarix.sharedemu.EmuSettings;
import com.mitarix.sharedemu.GameConstants;
import com.mitarix.sharedemu.R;
import com.mitarix.sharedemu.Utils;
import com.mitarix.sharedemu.ui.CustomImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ButtonPositionSetupActivity extends AppCompatActivity
{
    private RelativeLayout _layout;
    private CustomImageView _directionButton;
    private CustomImageView _startButton;
    private CustomImageView _selectButton;
    private CustomImageView _aButton;
    private CustomImageView _bButton;
    private CustomImageView _xButton;
    private CustomImageView _yButton;
    private CustomImageView _abButton;
    private CustomImageView _ffButton;

    /**
     * The button being dragged, or null; only one button moves at a time.
     */
    private CustomImageView _selectedButton;
    /**
     * The previous touch point in layout coordinates, used to compute each move's delta.
     */
    private PointF _lastTouchPosition;
    private View.OnTouchListener _onTouchListener;
    private float _defaultScale;
    private float _savedScale;
    private HashMap<String,PointF> _buttonProperties;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Utils.SetGameOrientation(this);

        // The base size factor is the shorter screen side divided by 600, so a 1080 by 1920 screen
        // gives 1.8.
        _defaultScale = Math.min(Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels) / 600.0f;

        setContentView(R.layout.activity_button_position_manager);

        _layout = findViewById(R.id.root_layout);

        // Order matters: the spinner needs its entries before it is searched, and the buttons must
        // exist before properties are applied to them.
        populateSpinner();
        setUpResetButton();
        setDefaultSelectedSpinnerItem();
        loadButtons();
        loadButtonProperties();
    }

    private void updateScale()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        int orientation = getResources().getConfiguration().orientation;

        try
        {
            // Falls back to 1.0 when nothing is saved for this orientation. If the key holds a
            // non-float value, getFloat throws and _savedScale keeps its previous value.
            _savedScale = preferences.getFloat(orientation == Configuration.ORIENTATION_PORTRAIT ? GameConstants.PORTRAIT_BUTTON_SCALE_KEY : GameConstants.LANDSCAPE_BUTTON_SCALE_KEY, 1.0f);
        } catch (Exception ex)
        {
            Log.e("Load preference", "Failed to load preference for scale");
        }
    }

    private void saveScale(float scale)
    {
        int orientation = getResources().getConfiguration().orientation;
        Utils.saveFloatPreference(this, orientation == Configuration.ORIENTATION_PORTRAIT ? GameConstants.PORTRAIT_BUTTON_SCALE_KEY : GameConstants.LANDSCAPE_BUTTON_SCALE_KEY, scale);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Portrait and landscape keep separate scales and positions, so both are reloaded for the
        // orientation now in effect.
        super.onConfigurationChanged(newConfig);
        updateScale();
        setDefaultSelectedSpinnerItem();
        loadButtonProperties();
    }

    private void loadButtonProperties()
    {
        int orientation = getResources().getConfiguration().orientation;

        // If loading or applying the saved positions throws, the defaults are applied and saved
        // instead.
        try
        {
            _buttonProperties = EmuSettings.loadButtonProperties(this, orientation);
            setButtonProperties();
        }
        catch(Exception ex)
        {
            loadButtonDefaults();
        }
    }

    private void loadButtonDefaults()
    {
        Spinner spinner = findViewById(R.id.button_scale_spinner);
        // Index 5 is "1.0" in the list that populateSpinner builds.
        spinner.setSelection(5);
        _buttonProperties = EmuSettings.getButtonPropertyDefaults(getResources().getConfiguration().orientation);
        setButtonProperties();
        EmuSettings.saveButtonProperties(this, getResources().getConfiguration().orientation, _buttonProperties);
    }

    private void setButtonProperties()
    {
        Spinner spinner = findViewById(R.id.button_scale_spinner);
        // The scale comes from the spinner and is saved at once, so the displayed value always
        // becomes this orientation's saved scale.
        float scale = Float.parseFloat(spinner.getSelectedItem().toString());
        saveScale(scale);

        PointF pos = _buttonProperties.get(GameConstants.DIRECTION_BUTTON_KEY);
        _directionButton.setPosition(pos);
        // Size is the base factor times the chosen scale: 1.8 times 1.2 gives 2.16.
        _directionButton.scaleBackground(_defaultScale * scale);

        pos = _buttonProperties.get(GameConstants.START_BUTTON_KEY);
        _startButton.setPosition(pos);
        _startButton.scaleBackground(_defaultScale * scale);

        pos = _buttonProperties.get(GameConstants.SELECT_BUTTON_KEY);
        _selectButton.setPosition(pos);
        _selectButton.scaleBackground(_defaultScale * scale);

        pos = _buttonProperties.get(GameConstants.A_BUTTON_KEY);
        _aButton.setPosition(pos);
        _aButton.scaleBackground(_defaultScale*scale);

        pos = _buttonProperties.get(GameConstants.B_BUTTON_KEY);
        _bButton.setPosition(pos);
        _bButton.scaleBackground(_defaultScale*scale);

        // The optional buttons are placed only when enabled, although loadButtons creates all of
        // their views.
        if (EmuSettings.EnableXAndYButton)
        {
            pos = _buttonProperties.get(GameConstants.X_BUTTON_KEY);
            _xButton.setPosition(pos);
            _xButton.scaleBackground(_defaultScale*scale);

            pos = _buttonProperties.get(GameConstants.Y_BUTTON_KEY);
            _yButton.setPosition(pos);
            _yButton.scaleBackground(_defaultScale*scale);
        }

        if (EmuSettings.EnableABButton)
        {
            pos = _buttonProperties.get(GameConstants.AB_BUTTON_KEY);
            _abButton.setPosition(pos);
            _abButton.scaleBackground(_defaultScale*scale);
        }

        if(EmuSettings.EnableFastForwardButton)
        {
            pos = _buttonProperties.get(GameConstants.FAST_FORWARD_BUTTON_KEY);
            _ffButton.setPosition(pos);
            // The fast-forward button ignores both scale factors.
            _ffButton.scaleBackground(1.0f);
        }
    }

    private void updateButtonPosition(String button, PointF point)
    {
        _buttonProperties.put(button, point);
        // Each finished drag rewrites the whole map for the current orientation.
        EmuSettings.saveButtonProperties(this, getResources().getConfiguration().orientation, _buttonProperties);
    }

    private void populateSpinner()
    {
        List<String> scaleList = new ArrayList<String>();

        DecimalFormat df = new DecimalFormat("#0.0");

        // Produces eleven values from 0.5 to 1.5. Repeated addition leaves the last value slightly
        // above 1.5, so the 1.51 bound keeps it, and the format shows "1.5".
        for (double i = 0.5; i < 1.51; i = i + 0.1)
        {
            scaleList.add(df.format(i));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, scaleList);

        Spinner spinner = findViewById(R.id.button_scale_spinner);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                setButtonProperties();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    private void setUpResetButton()
    {
        Button resetButton = findViewById(R.id.reset_button);
        resetButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                loadButtonDefaults();
            }
        });
    }

    private void setDefaultSelectedSpinnerItem()
    {
        updateScale();

        Spinner spinner = findViewById(R.id.button_scale_spinner);

        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
        {
            // The saved scale was parsed from this same text, so exact float equality matches it.
            // If no entry matches, the selection stays unchanged.
            if (Float.parseFloat(spinner.getAdapter().getItem(i).toString()) == _savedScale)
            {
                spinner.setSelection(i);
            }
        }
    }

    private void loadButtons()
    {
        HashMap<String, Integer> buttonMap = EmuSettings.getButtonResourcesForStyle(EmuSettings.ButtonStyle);

        _onTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Only one button is dragged at a time. The first ACTION_DOWN claims it, and other
                // views' moves are ignored until its ACTION_UP or ACTION_CANCEL.
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        if (_selectedButton == null)
                        {
                            _selectedButton = (CustomImageView) v;
                            // Event coordinates are relative to the view, so adding the view's
                            // position gives a layout point that does not shift as the view moves.
                            _lastTouchPosition = new PointF(_selectedButton.getX() + event.getX(), _selectedButton.getY() + event.getY());
                        }

                        Log.i("Mouse down", " " + event.getX() + " - " + event.getY());
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // Only the view that claimed the drag ends it and saves its final position
                        // under its tag.
                        if (_selectedButton == v)
                        {
                            updateButtonPosition(_selectedButton.getTag(), _selectedButton.getPosition());
                            _selectedButton = null;
                            _lastTouchPosition = null;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (_selectedButton == v)
                        {
                            _selectedButton.measure(0,0);
                            int w = Resources.getSystem().getDisplayMetrics().widthPixels;
                            int h = Resources.getSystem().getDisplayMetrics().heightPixels;

                            PointF currentTouch = new PointF(_selectedButton.getX() + event.getX(), _selectedButton.getY() + event.getY());
                            // Uses the delta from the previous touch: touches at (130, 230) then
                            // (150, 225) move a button at (100, 200) to (120, 195).
                            PointF mov = new PointF(currentTouch.x - _lastTouchPosition.x, currentTouch.y - _lastTouchPosition.y);

                            Point newPoint = new Point((int)(_selectedButton.getX() + mov.x),(int)(_selectedButton.getY()+mov.y));
                            // Subtracting the view's size keeps the whole button on screen.
                            Utils.clampPoint(newPoint,new Rect(0,0,w-v.getWidth(),h-v.getHeight()));

                            _selectedButton.setPosition(newPoint);

                            _lastTouchPosition = currentTouch;

                            Log.i("Mouse move", " " + currentTouch.x + " - " + currentTouch.y);
                        }
                        break;
                }

                // Returning true consumes the event, so this view keeps receiving the rest of the
                // gesture.
                return true;
            }
        };

        // All nine views are created using the images for the current ButtonStyle.
        _directionButton = createButton(GameConstants.DIRECTION_BUTTON_KEY,buttonMap.get(GameConstants.DIRECTION_BUTTON_KEY));
        _startButton = createButton(GameConstants.START_BUTTON_KEY,buttonMap.get(GameConstants.START_BUTTON_KEY));
        _selectButton = createButton(GameConstants.SELECT_BUTTON_KEY,buttonMap.get(GameConstants.SELECT_BUTTON_KEY));
        _aButton = createButton(GameConstants.A_BUTTON_KEY,buttonMap.get(GameConstants.A_BUTTON_KEY));
        _bButton = createButton(GameConstants.B_BUTTON_KEY,buttonMap.get(GameConstants.B_BUTTON_KEY));
        _xButton = createButton(GameConstants.X_BUTTON_KEY,buttonMap.get(GameConstants.X_BUTTON_KEY));
        _yButton = createButton(GameConstants.Y_BUTTON_KEY,buttonMap.get(GameConstants.Y_BUTTON_KEY));
        _abButton = createButton(GameConstants.AB_BUTTON_KEY,buttonMap.get(GameConstants.AB_BUTTON_KEY));
        _ffButton = createButton(GameConstants.FAST_FORWARD_BUTTON_KEY,buttonMap.get(GameConstants.FAST_FORWARD_BUTTON_KEY));

        loadButtonProperties();
    }

    /**
     * Must run after _onTouchListener is set, because every button shares that listener.
     */
    private CustomImageView createButton(String name, int resource)
    {
        CustomImageView button = new CustomImageView(this, resource, name);
        button.setOnTouchListener(_onTouchListener);
        _layout.addView(button);

        return button;
    }
}
