/*
 * Sets up the main screen: on creation it goes full screen, asks for storage permissions, bumps a
 * launch counter kept in default shared preferences, then wires a toolbar and a tab strip to a
 * view pager fed by MainPageTabsPagerAdapter. The options menu either opens the settings activity
 * or, after a yes/no dialog, removes the recent-games entry from the same shared preferences and
 * re-attaches the adapter so the pages are rebuilt. copyROMsFromAssets copies bundled asset files
 * into the app's private files directory for callers.
 */
package com.mitarix.sharedemu.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.mitarix.sharedemu.EmuSettings;
import com.mitarix.sharedemu.GameConstants;
import com.mitarix.sharedemu.R;
import com.mitarix.sharedemu.Utils;
import com.mitarix.sharedemu.filemanager.MainPageTabsPagerAdapter;
import com.google.android.gms.common.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Objects;

public class FileManagerActivity extends AppCompatActivity 
{
	protected ViewPager mainViewPager;
	protected MainPageTabsPagerAdapter adapter;

    /**
     * Number of launches including the current one, set by updateAppLaunchCount during onCreate.
     */
    protected int _launchCount;

	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
	    setContentView(R.layout.maintab_layout);

	    this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
	    Utils.requestStoragePermissions(this);
	    updateAppLaunchCount();

	    //toolbar settings
	    Toolbar tb = findViewById(R.id.main_toolbar);
	    this.setSupportActionBar(tb);
	    // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
	    // before; requireNonNull throws otherwise.
	    Objects.requireNonNull(this.getSupportActionBar()).setDisplayShowTitleEnabled(false);

	    //set up pager adapter + tabs
	    mainViewPager = findViewById(R.id.main_pager);
	    adapter = new MainPageTabsPagerAdapter(this.getSupportFragmentManager(), this);
	    mainViewPager.setAdapter(adapter);

	    TabLayout tabLayout = findViewById(R.id.tablayout);
	    tabLayout.setupWithViewPager(mainViewPager);
    }

    private void updateAppLaunchCount()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads the stored count, 0 when the key is missing, and writes it back plus one; e.g. a
        // stored 4 becomes 5 in both the field and preferences, and commit writes synchronously.
        _launchCount = pref.getInt(GameConstants.LAUNCH_COUNT_KEY, 0);

        pref.edit().putInt(GameConstants.LAUNCH_COUNT_KEY, ++_launchCount).commit();
    }

    protected void copyROMsFromAssets(final List<String> ROMsToCopy)
    {
        InputStream is = null;
        FileOutputStream os = null;
        // Each asset name serves both as the asset path and as the file name under getFilesDir; an
        // asset that fails to open or copy is logged and the loop moves on to the next one.
        for(String asset : ROMsToCopy)
        {
            try
            {
                is = this.getAssets().open(asset);
                final File oFile = new File(getFilesDir().getAbsolutePath(), asset);
                // A file that already exists is left untouched and not overwritten; the finally
                // block still runs and closes the asset stream opened above.
                if (oFile.exists())
                    continue;

                os = new FileOutputStream(oFile);
                IOUtils.copyStream(is, os);
            }
            catch(Exception e)
            {
                Log.e("COLOR BOY", "Failed to copy asset: " + e.toString());
            }
            finally
            {
                // closeQuietly swallows close errors, so a failure while closing never stops the
                // remaining assets.
                IOUtils.closeQuietly(is);
                IOUtils.closeQuietly(os);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        this.getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        // Any other item falls through, and the method returns true in every case, marking the
        // click as handled.
        if(item.getItemId() == R.id.settings)
        {
        	try
        	{
        		// If starting the settings activity throws, a short toast is shown instead of
        		// letting the exception escape.
        		this.startActivity(new Intent(FileManagerActivity.this, EmuSettings.SettingsActivity));
        	}
        	catch(Exception e)
        	{
				Toast.makeText(getApplicationContext(), R.string.no_activity_assigned_message, Toast.LENGTH_SHORT).show();
			}
        }
        else if(item.getItemId() == R.id.clear_recent)
        {
        	clearRecent();
        }
        
        return true;
    }

    /**
	 * Clears out the recent games list
	 */
	private void clearRecent() 
	{
		// The key is removed only when the user picks yes; no just cancels the dialog.
		AlertDialog.Builder builder = Utils.BuildAlertDialog(this, "", getResources().getString(R.string.delete_recent_rom), true);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
		{
                   public void onClick(DialogInterface dialog, int id) 
                   {
                       SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(FileManagerActivity.this);
                       pm.edit().remove(GameConstants.RECENT_LIST_SAVE_KEY).commit();
                       // Setting the same adapter again makes the pager drop and recreate its
                       // pages, so the tabs are rebuilt after the list is cleared.
                       mainViewPager.setAdapter(adapter);
                   }
                })
               .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() 
               {
                   public void onClick(DialogInterface dialog, int id) 
                   {
                        dialog.cancel();
                   }
               });
		builder.show();
	}
    
    @Override
    public void onResume()
    {
    	super.onResume();
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
    }
}
