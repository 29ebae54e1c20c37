/*
 * Shows each ROM path string as a row with the file name minus its extension and an icon chosen by
 * whether the path ends in ".gbc".
 */
package com.mitarix.sharedemu.filemanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitarix.sharedemu.R;

import java.io.File;
import java.util.ArrayList;

public class RomListAdapter extends ArrayAdapter<String>
{
    private Context _context;

    public RomListAdapter(@NonNull Context context, @NonNull ArrayList<String> objects)
    {
        super(context, -1, objects);
        _context = context;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        String file = getItem(position);
        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated per call; convertView is not reused.
        View row = inflater.inflate(R.layout.file_list_item, parent, false);

        TextView fileNameTextView = row.findViewById(R.id.file_picker_text);
        ImageView imageView = row.findViewById(R.id.file_picker_image);

        String fileName = new File(file).getName();
        // The name is cut at its last dot, so "/roms/Tetris.gb" shows as "Tetris" and "a.b.gbc" as
        // "a.b".
        fileNameTextView.setText(fileName.substring(0, fileName.lastIndexOf(".")));

        // The test is on the whole path and is case-sensitive, so ".GBC" gets the plain icon.
        if (file.endsWith(".gbc"))
        {
            imageView.setImageResource(R.drawable.file_color);
        }
        else
        {
            imageView.setImageResource(R.drawable.file);
        }

        return row;
    }
}
