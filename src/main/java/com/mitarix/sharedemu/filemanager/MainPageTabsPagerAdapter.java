/*
 * Supplies the three tabs of the main page: recent games at position 0, the storage scan list at 1
 * and the folder browser at 2, each with its title from string resources.
 */
package com.mitarix.sharedemu.filemanager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mitarix.sharedemu.R;

public class MainPageTabsPagerAdapter extends FragmentPagerAdapter
{
    final Context _context;

    public MainPageTabsPagerAdapter(FragmentManager fm, Context context)
    {
        super(fm);
        _context = context;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        switch (position)
        {
            case 0:
                return _context.getString(R.string.recent_games);
            case 1:
                return _context.getString(R.string.all_games);
            case 2:
                return _context.getString(R.string.browse);
        }
        return null;
    }

    @Override
    public Fragment getItem(int pos)
    {
        // A new fragment is built each time this is called.
        switch (pos)
        {
            case 0:
                return new RecentGamesFragment();
            case 1:
                return new ScanPhoneFragment();
            case 2:
                return new BrowseStorageFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount()
    {
        // Must match the cases above: a count over 3 would reach the null title and the null
        // fragment.
        return 3;
    }
}
