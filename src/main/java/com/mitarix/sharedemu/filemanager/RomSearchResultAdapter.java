/*
 * Renders scan results as rows showing the ROM's name without extension and an icon: a zip icon
 * for entries found inside archives, otherwise the colour or plain file icon by the ".gbc" ending.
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

public class RomSearchResultAdapter extends ArrayAdapter<ScanPhoneFragment.RomFilePath>
{
    private Context _context;

    public RomSearchResultAdapter(@NonNull Context context, @NonNull ArrayList<ScanPhoneFragment.RomFilePath> objects)
    {
        super(context, -1, objects);
        _context = context;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ScanPhoneFragment.RomFilePath file = getItem(position);
        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.file_list_item, parent, false);

        TextView fileNameTextView = row.findViewById(R.id.file_picker_text);
        ImageView imageView = row.findViewById(R.id.file_picker_image);

        // For a zip entry FileName can hold folders inside the archive, so only its last part is
        // shown, e.g. "games/Tetris.gbc" shows as "Tetris".
        String fileName = new File(file.FileName).getName();

        fileNameTextView.setText(fileName.substring(0, fileName.lastIndexOf(".")));

        // The zip check comes first, so a ".gbc" entry inside an archive still shows the zip icon.
        if (file.IsZip)
        {
            imageView.setImageResource(R.drawable.zip_file);
        }
        else if (file.FileName.endsWith(".gbc"))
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
