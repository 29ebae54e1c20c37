/*
 * Builds one row per save-state slot: the slot number, then either a grey empty label or the save
 * file's last-modified date with a 60 by 48 thumbnail. getView formats the text from string
 * resources, and loadImage fills the thumbnail when its image file exists and decodes.
 */
package com.mitarix.sharedemu.filemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitarix.sharedemu.R;
import com.mitarix.sharedemu.models.SaveStateItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class GameStateItemsAdapter extends ArrayAdapter<SaveStateItem>
{
    private Context _context;

    public GameStateItemsAdapter(@NonNull Context context, int resource, ArrayList<SaveStateItem> stateItems)
    {
        super(context, resource, stateItems);
        _context = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each row is inflated anew, so the grey text colour set for an empty slot never leaks
        // into a filled one.
        View row = inflater.inflate(R.layout.game_state_item, parent, false);

        SaveStateItem stateItem = getItem(position);

        TextView slotNumberTextView = row.findViewById(R.id.slot_number);
        TextView saveDateTextView = row.findViewById(R.id.saved_date);
        ImageView imageView = row.findViewById(R.id.screen_grab);

        // The slot string resource takes the item's Index as its format argument, so Index 2 fills
        // the placeholder with 2.
        slotNumberTextView.setText(String.format(_context.getResources().getString(R.string.slot), stateItem.Index));

        if (!stateItem.Exists)
        {
            saveDateTextView.setTextColor(Color.GRAY);
            saveDateTextView.setText(_context.getResources().getString(R.string.empty));
        }
        else
        {
            File saveFile = new File(stateItem.Path);
            // The date shown is the save file's modification time, not anything stored in the
            // item; a missing file gives 0, the epoch.
            Date date = new Date(saveFile.lastModified());
            saveDateTextView.setText(String.format(_context.getResources().getString(R.string.date_saved), date.toString()));
            loadImage(imageView, stateItem.ImagePath);
        }

        return row;
    }

    private void loadImage(ImageView imageView, String imagePath)
    {
        // No image file means the layout's own image stays in place.
        if (!new File(imagePath).exists())
        {
            return;
        }

        try
        {
            Bitmap bitmapImage = BitmapFactory.decodeFile(imagePath);
            // Any decode or scale failure, such as decodeFile returning null, lands in the catch
            // below and leaves the image unset.
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmapImage, 60,48, false);
            imageView.setImageBitmap(resizedBitmap);
        }
        catch (Exception m)
        {
            // Leave the image unset if the file can't be decoded
        }
    }
}
