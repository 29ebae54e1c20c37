/*
 * Turns each File in a list into a row showing its name and an icon: a folder icon for
 * directories, a colour-file icon for names ending in ".gbc", and a plain file icon otherwise.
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

public class FileListAdapter extends ArrayAdapter<File>
{
    private Context _context;

    public FileListAdapter(@NonNull Context context, @NonNull ArrayList<File> objects)
    {
        // The resource id is -1 because getView inflates its own row layout and never uses the
        // base class's.
        super(context, -1, objects);
        _context = context;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        File file = getItem(position);
        LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is ignored, so no state from an
        // earlier row carries over.
        View row = inflater.inflate(R.layout.file_list_item, parent, false);

        TextView fileNameTextView = row.findViewById(R.id.file_picker_text);
        ImageView imageView = row.findViewById(R.id.file_picker_image);
        fileNameTextView.setText(file.getName());

        if (file.isDirectory())
        {
            imageView.setImageResource(R.drawable.folder);
        }
        else if (file.getName().endsWith(".gbc"))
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
