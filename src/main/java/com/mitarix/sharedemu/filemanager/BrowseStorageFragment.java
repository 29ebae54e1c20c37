/*
 * Lets the user walk the device's folders and pick a ROM file to start. onCreateView opens the
 * external storage root, or the data directory when that is null, and loadFolderToAdapter fills
 * the list for one folder and records it in _currentFolder. Tapping a folder row loads that
 * folder, tapping a file row hands its path to launchGame, and the back button loads the parent of
 * _currentFolder.
 */
package com.mitarix.sharedemu.filemanager;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mitarix.sharedemu.R;
import com.mitarix.sharedemu.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BrowseStorageFragment extends RomListFragmentBase
{
    TextView _currentFolderView;
    ImageButton _backButton;
    /**
     * Folder now shown; the back button reads its parent, so it is set before any step of a
     * listing that could throw.
     */
    File _currentFolder;
    private FileListAdapter _adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        File rootFolder = Environment.getExternalStorageDirectory();

        View view = inflater.inflate(R.layout.browse_storage_fragment_layout, container, false);

        _currentFolderView = view.findViewById(R.id.current_folder);
        _backButton = view.findViewById(R.id.back_button);
        _backButton.setOnClickListener(backButtonClickListener);

        // Without read permission the dialog is shown but the listing still runs; listFiles may
        // then return null and the list comes up empty.
        if (!Utils.hasReadPermission(getContext()))
        {
            showPermissionErrorMessage();
        }

        loadFolderToAdapter(rootFolder == null ? Environment.getDataDirectory() : rootFolder);

        return view;
    }

    private void loadFolderToAdapter(File folder)
    {
        try
        {
            // Recorded before the listing so that back still works from a folder whose listing
            // threw.
            _currentFolder = folder;

            File[] folderFiles = folder.listFiles();
            ArrayList<File> romFiles = new ArrayList<>();
            ArrayList<File> subFolders = new ArrayList<>();

            if (folderFiles != null)
            {
                for(File file : folderFiles)
                {
                    // Every subfolder is kept, but a file only when its path ends in one of the
                    // ROM extensions; other files are hidden.
                    if (file.isDirectory())
                    {
                        subFolders.add(file);
                    }
                    else if (isValidFileExtension(file.getAbsolutePath()))
                    {
                        romFiles.add(file);
                    }
                }
            }

            // Names compare with String.compareTo, so the order is case-sensitive: "Zelda" sorts
            // before "alpha".
            Collections.sort(romFiles, new SortFileByName());
            Collections.sort(subFolders, new SortFileByName());

            // Folders come first, then ROMs, so one list feeds the adapter.
            subFolders.addAll(romFiles);

            _adapter = new FileListAdapter(getActivity(), subFolders);
            setListAdapter(_adapter);

            _currentFolderView.setText(folder.getAbsolutePath());
        }
        catch(Exception e)
        {
            Log.e("Storage Browser", e.getMessage());
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        File file = _adapter.getItem(position);

        if (file.isDirectory())
        {
            loadFolderToAdapter(file);
        }
        else
        {
            launchGame(file.getAbsolutePath());
        }
    }

    private View.OnClickListener backButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            File parent = _currentFolder.getParentFile();

            if (parent != null)
            {
                loadFolderToAdapter(parent);
            }
        }
    };

    public class SortFileByName implements Comparator<File>
    {
        @Override
        public int compare(File o1, File o2)
        {
            return o1.getName().compareTo(o2.getName());
        }
    }
}
