/*
 * Shows the recently launched ROM paths stored in preferences under RECENT_LIST_SAVE_KEY and
 * launches the one tapped. The list is read when the view is created and read again each time the
 * tab becomes visible, so games added by launchGame from other tabs appear.
 */
package com.mitarix.sharedemu.filemanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mitarix.sharedemu.GameConstants;
import com.mitarix.sharedemu.R;
import com.mitarix.sharedemu.Utils;

import java.util.ArrayList;

public class RecentGamesFragment extends RomListFragmentBase
{
    private RomListAdapter _adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ArrayList<String> recentRomList = Utils.loadPreferenceAsList(getContext(), GameConstants.RECENT_LIST_SAVE_KEY);
        View view = inflater.inflate(R.layout.recentgameslist_fragment_layout, container, false);

        _adapter = new RomListAdapter(getActivity(), recentRomList);
        setListAdapter(_adapter);

        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        String filePath = _adapter.getItem(position);
        launchGame(filePath);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // The pager may call this before onCreateView has made the adapter, so a null adapter
        // skips the reload.
        if (isVisibleToUser && _adapter != null)
        {
            ArrayList<String> recentRomList = Utils.loadPreferenceAsList(getContext(), GameConstants.RECENT_LIST_SAVE_KEY);
            String[] recentRoms = recentRomList.toArray(new String[0]);

            // Clearing and refilling keeps the same adapter bound to the list view.
            _adapter.clear();
            _adapter.addAll(recentRoms);
        }
    }
}
