/*
 * Abstract screen for binding controller key codes to emulator buttons. onCreate has the subclass
 * fill _controllerMappings and buttonsToMap and then builds one grid row per button, showing its
 * name and its currently bound controller key. Tapping the key cell opens
 * SelectBluetoothControllerDialog with that cell, whose tag is a ButtonMapping that is also
 * collected in mappings.
 */
package com.mitarix.sharedemu.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mitarix.sharedemu.R;
import com.mitarix.sharedemu.Utils;
import com.mitarix.sharedemu.models.ButtonMapping;
import com.mitarix.sharedemu.ui.SelectBluetoothControllerDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BluetoothConfigActivityBase extends AppCompatActivity
{
    /**
     * Maps controller key codes to emulator key codes. It must be non-null before initializeView
     * runs, because its entries are iterated there.
     */
    protected HashMap<Integer, Integer> _controllerMappings;
    protected List<ControllerButton> buttonsToMap = new ArrayList<ControllerButton>();
    protected List<ButtonMapping> mappings = new ArrayList<ButtonMapping>();

    protected abstract void loadButtonsToMap();

    protected abstract void loadSavedButtonMapping();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.bluetooth_controller_config_layout);

        // Both loaders must run before initializeView, which reads _controllerMappings and
        // buttonsToMap.
        loadSavedButtonMapping();
        loadButtonsToMap();

        initializeView();
    }

    protected void initializeView()
    {
        GridLayout grid = findViewById(R.id.grid);

        for (final ControllerButton ctrlBtn:buttonsToMap)
        {
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.setMargins(10, 12, 50, 12);

            final TextView tv = new TextView(this);
            tv.setTextSize(16);
            tv.setText(ctrlBtn.toString());
            tv.setTag(ctrlBtn.getEmulatorKeyCode());
            grid.addView(tv);
            tv.setLayoutParams(params);

            final TextView tv2 = new TextView(this);
            tv2.setGravity(Gravity.CENTER_VERTICAL);
            tv2.setTextSize(12);
            grid.addView(tv2);
            GridLayout.LayoutParams params2 = new GridLayout.LayoutParams();
            params2.setMargins(10, 10, 20, 6);
            params2.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            params2.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            tv2.setLayoutParams(params2);

            // Looks up the controller key bound to this emulator key. When none is bound, the
            // result is null, the cell stays blank and the mapping holds null.
            Integer keyCode = Utils.getKeyByValue(_controllerMappings, ctrlBtn.getEmulatorKeyCode());

            ButtonMapping mapping = new ButtonMapping(ctrlBtn.getEmulatorKeyCode(), keyCode);
            mappings.add(mapping);
            tv2.setTag(mapping);

            if (keyCode != null)
            {
                tv2.setText(KeyEvent.keyCodeToString(keyCode));
            }

            tv2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The dialog receives the cell itself, together with its ButtonMapping tag.
                    SelectBluetoothControllerDialog dialog = new SelectBluetoothControllerDialog(BluetoothConfigActivityBase.this, ctrlBtn.toString(), tv2);
                    dialog.show();
                }
            });

            View line = new View(this);
            line.setBackgroundColor(getResources().getColor(R.color.white));
            grid.addView(line);

            GridLayout.LayoutParams params3 = new GridLayout.LayoutParams();
            params3.height = 1;
            // The divider spans columns 0 and 1, so it takes a full row below each name and key
            // pair.
            params3.columnSpec = GridLayout.spec(0, 2);
            line.setLayoutParams(params3);
        }
    }

    /**
     * This is an inner class, so each instance needs an enclosing activity. toString supplies the
     * name used for both the label and the dialog title.
     */
    public class ControllerButton
    {
        private int _keyCode;
        private String _name;
        private String _key;

        public ControllerButton(String name, int keyCode, String key)
        {
            _keyCode = keyCode;
            _name = name;
            _key = key;
        }

        public int getEmulatorKeyCode()
        {
            return _keyCode;
        }

        @Override
        public String toString()
        {
            return _name;
        }
    }

    public abstract void save();

}
