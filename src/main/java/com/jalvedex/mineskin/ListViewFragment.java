/*
 * Shows the loaded skins as a list: it inflates the listview layout, gives its ListView a
 * ListViewAdapter bound to the activity, and sets the action bar title from Utils.TabName, which
 * must be set before this screen is made.
 */
package com.jalvedex.mineskin;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalvedex.version2.mods.R;

/**
 * Lists the skins that LoadDataAsync loaded, under the title of the chosen tab.
 */
public class ListViewFragment extends Fragment {
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listview, container, false);
		((ListView) view.findViewById(R.id.listView)).setAdapter(new ListViewAdapter(getActivity()));
		getActivity().getActionBar().setTitle(Utils.TabName);
		return view;
	}
}
