/*
 * Searches the device's storage for ROM files, including ROMs stored inside zip archives, and
 * lists what it finds, keeping the results in preferences between visits. The scan button clears
 * the list, shows a progress dialog and runs scanStorage on a background thread, which fills
 * _foundRomPaths; back on the UI thread the finds are copied into _romPaths, the list is refreshed
 * and saved. _abortSearch, set by the dialog's cancel button and read by the scan thread, cuts the
 * walk short. A tap on a plain file launches it, while a tap on a zip entry first extracts it with
 * unzipFile.
 */
package com.mitarix.sharedemu.filemanager;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.mitarix.sharedemu.GameConstants;
import com.mitarix.sharedemu.R;
import com.mitarix.sharedemu.Utils;
import com.google.android.gms.common.util.IOUtils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ScanPhoneFragment extends RomListFragmentBase
{
    private RomSearchResultAdapter _adapter;
    /**
     * volatile so the scan thread sees the cancel button's write without locking.
     */
    private volatile boolean _abortSearch;
    /**
     * Backs the adapter and is what gets saved under ROM_SEARCH_SAVE_KEY; rows are read from it by
     * position on a tap.
     */
    private ArrayList<RomFilePath> _romPaths;
    // Filled by the scan off the UI thread, and handed to _romPaths on it when the scan ends.
    private ArrayList<RomFilePath> _foundRomPaths = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
          View view = inflater.inflate(R.layout.scanphone_fragment_layout, container, false);

        initializeControls(view);

        // Gson needs the full generic type to read the saved list back as RomFilePath objects.
        Type arrayListType = new TypeToken<ArrayList<RomFilePath>>(){}.getType();

        _romPaths = Utils.loadPreference(getContext(), GameConstants.ROM_SEARCH_SAVE_KEY, arrayListType);

        // Nothing saved yet gives null, so an empty list is used in its place.
        if (_romPaths == null)
        {
            _romPaths = new ArrayList<>();
        }

        _adapter = new RomSearchResultAdapter(getActivity(), _romPaths);
        setListAdapter(_adapter);

        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        RomFilePath romFilePath = _romPaths.get(position);

        if (romFilePath.IsZip)
        {
            // The ROM must be pulled out of the archive first; a null path means no entry matched
            // or extraction failed, and nothing launches.
            String path = unzipFile(romFilePath.Path, romFilePath.FileName);

            if (path != null)
            {
                launchGame(path);
            }
        }
        else
        {
            launchGame(romFilePath.Path);
        }
    }

    private String unzipFile(String zipInFile, String fileName)
    {
        InputStream in = null;
        FileOutputStream out = null;

        try (ZipFile zipFile = new ZipFile(zipInFile))
        {
            Enumeration entries = zipFile.entries();

            while(entries.hasMoreElements())
            {
                ZipEntry entry = (ZipEntry) entries.nextElement();

                // Entry names are compared exactly, full path inside the archive included, as
                // searchZipFile recorded them.
                if (entry.getName().equals(fileName))
                {
                    in = zipFile.getInputStream(entry);

                    File tmpdir = new File(getActivity().getFilesDir(), "unzipped_roms");

                    tmpdir.mkdirs();

                    // The file is written under its base name only, so an entry "games/Tetris.gb"
                    // lands at unzipped_roms/Tetris.gb and overwrites any earlier extraction with
                    // that name.
                    String fname = new File(fileName).getName();
                    File unzippedFile = new File(tmpdir, fname);

                    out = new FileOutputStream(unzippedFile);
                    IOUtils.copyStream(in, out);

                    // Returning here still runs the finally block, closing both streams, and the
                    // try-with-resources closes the archive.
                    return unzippedFile.getAbsolutePath();
                }
            }
        }
        catch(Exception e)
        {
            showErrorLaunchErrorModal();
        }
        finally
        {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }

        return null;
    }

    private void initializeControls(View view)
    {
        Button scanButton = view.findViewById(R.id.scan_button);
        scanButton.setOnClickListener(scanButtonClickListener);
    }

    private View.OnClickListener scanButtonClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (!Utils.hasReadPermission(getContext()))
            {
                showPermissionErrorMessage();
                return;
            }

            // The old results are dropped before the scan, and the list shows none until it ends.
            _romPaths.clear();
            _adapter.notifyDataSetChanged();
            // Held for the scan and its end, which can outlast the screen and getActivity().
            final Activity activity = getActivity();

            final Dialog scanProgress = new Dialog(getContext());

            scanProgress.setContentView(R.layout.storage_search_alert_layout);
            // Not cancelable, so the cancel button is the only way to stop the scan from this
            // dialog.
            scanProgress.setCancelable(false);
            scanProgress.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            Button cancelButton = scanProgress.findViewById(R.id.button1);
            cancelButton.setText(android.R.string.cancel);
            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                   // The scan thread checks this flag and stops early; what it found so far is
                   // still listed and saved when it ends.
                   _abortSearch = true;
                   scanProgress.dismiss();
                }
            });

            scanProgress.show();

            // scanStorage walks the file system, so it runs off the UI thread; the list and
            // adapter are touched only in the runOnUiThread part.
            AsyncTask.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    scanStorage(activity);

                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // A closed screen has already taken its dialog's window with it.
                            if (!activity.isDestroyed())
                                scanProgress.dismiss();
                            // This runs after scanStorage has returned, so _foundRomPaths is no
                            // longer being written.
                            _romPaths.addAll(_foundRomPaths);
                            _adapter.notifyDataSetChanged();
                            Utils.savePreference(activity, GameConstants.ROM_SEARCH_SAVE_KEY, _romPaths);
                        }
                    });
                }
            });

        }
    };

    private void scanStorage(Activity activity)
    {
        // The flag and the finds are reset at the start of each scan, so a cancel from an earlier
        // scan does not carry over.
        _abortSearch = false;
        _foundRomPaths.clear();

        // Depth-first walk with an explicit stack; the last root pushed, "/storage/", is searched
        // first.
        Stack<File> filePaths = new Stack();

        filePaths.push(Environment.getExternalStorageDirectory());
        filePaths.push(Environment.getDataDirectory());
        filePaths.push(activity.getFilesDir());
        filePaths.push(Environment.getRootDirectory());
        filePaths.push(new File("/storage/"));

        while (!filePaths.isEmpty())
        {
            File path = filePaths.pop();

            Log.i("storage scan folder", path.getName());

            File[] files = path.listFiles();

            // listFiles returns null for unreadable or non-folder paths, which are skipped.
            if (files == null)
            {
                continue;
            }

            for (File file : files)
            {
                // A cancel stops the loop over this folder; the stack is still popped, but each
                // later folder breaks at its first entry.
                if (_abortSearch)
                {
                    break;
                }

                if (file.isDirectory())
                {
                    filePaths.push(file);
                    continue;
                }

                // Errors on one file are swallowed so the walk goes on.
                try
                {
                    if (isValidFileExtension(file.getAbsolutePath()))
                    {
                        if (_abortSearch)
                        {
                            return;
                        }

                        RomFilePath romFilePath = new RomFilePath();
                        romFilePath.Path = file.getAbsolutePath();
                        romFilePath.FileName = file.getName();

                        _foundRomPaths.add(romFilePath);
                    }
                    else if (hasZipExtension(file))
                    {
                        searchZipFile(file);
                    }
                }
                catch (Exception exception)
                {

                }
            }
        }
    }

    private void searchZipFile(File file)
    {
        try (ZipFile zipFile = new ZipFile(file.getAbsolutePath()))
        {
            Enumeration entries = zipFile.entries();

            while(entries.hasMoreElements())
            {
                ZipEntry entry = (ZipEntry) entries.nextElement();

                // Folder entries are skipped, and files only count when their name ends in a ROM
                // extension.
                if (!entry.isDirectory() && isValidFileExtension(entry.getName()))
                {
                    if (_abortSearch)
                    {
                        return;
                    }

                    RomFilePath romFilePath = new RomFilePath();
                    romFilePath.Path = file.getAbsolutePath();
                    romFilePath.FileName = entry.getName();
                    romFilePath.IsZip = true;

                    _foundRomPaths.add(romFilePath);
                }
            }
        }
        catch(Exception e)
        {
            // Dont do anything if zip file cant read
        }
    }

    /**
     * One search result: Path is the file on disk, which for a zip entry is the archive itself,
     * and FileName is the plain file name or the entry's name inside the archive.
     */
    class RomFilePath
    {
        public String Path;
        public String FileName;
        public boolean IsZip; // if from zip file.

        @Override
        public String toString()
        {
            return FileName;
        }
    }
}
