package com.mitarix.nesone.cheats;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mitarix.nesone.R;

import java.util.List;

/**
 * Shows one row per cheat, with the code text and a toggle for its enabled state.
 */
public class CheatEntryAdapter extends ArrayAdapter<CheatItemModel>
{
    CheatManager _cheatManager = new CheatManager();

    public CheatEntryAdapter(@NonNull Context context, @NonNull List<CheatItemModel> objects) {
        // Layout id 0 is never used, since getView inflates cheat_item_layout itself.
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Get the data item for this position
        final CheatItemModel cheat = getItem(position);

        // Always inflate a new view for this entry
        View listEntry = LayoutInflater.from(getContext()).inflate(R.layout.cheat_item_layout, parent, false);

        // Lookup view for data population
        TextView cheatCode = listEntry.findViewById(R.id.cheat_item_code);
        ToggleButton toggleButton = listEntry.findViewById(R.id.toggle_cheat_status);

        // Populate the data into the template view using the data object
        cheatCode.setText(cheat.Code);
        toggleButton.setChecked(cheat.IsEnabled);
        // The row's model rides on the toggle as its tag, so the listener and the dialog's delete
        // step can find it.
        toggleButton.setTag(cheat);

        // The listener is attached after setChecked, so filling in the row does not itself toggle
        // the cheat.
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                CheatItemModel tag = (CheatItemModel)buttonView.getTag();
                // Flips the state by rewriting the stored code text, then redraws so every row
                // reflects its model.
                _cheatManager.toggleCheat(tag);
                notifyDataSetChanged();
            }
        });

        // Return the completed view to render on screen
        return listEntry;
    }
}
