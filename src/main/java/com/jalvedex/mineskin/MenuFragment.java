package com.jalvedex.mineskin;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalvedex.version2.mods.R;

/**
 * Shows one button per tab with Type above 0, plus the fixed New and Hot buttons. Each button
 * loads its skins and opens the list.
 */
@SuppressLint("SdCardPath")
public class MenuFragment extends Fragment {
	Context context;
	ProgressDialog DialogLoading = null;
	LinearLayout LayoutScrollView;

	public MenuFragment() {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu2, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Utils.TabName = getResources().getString(R.string.app_name);
		DialogLoading = new ProgressDialog(getActivity());
		DialogLoading.setTitle("Please Wait!");
		DialogLoading.setMessage("Downloading...");

		LayoutScrollView = getActivity().findViewById(R.id.layoutScrollviewMenu);
		for (int i = 0; i < Utils.TabList.size(); i++) {
			final int index = i;
			// Types 0 and -1 are left to the Hot and New buttons, which set those values
			// themselves.
			if (Utils.TabList.get(i).Type <= 0)
				continue;

			Button bt = new Button(getActivity());
			bt.setText(Utils.TabList.get(i).Name + " Skins");

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(10, 10, 10, 10);
			bt.setLayoutParams(layoutParams);
			bt.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.custom_button));

			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.TabName = Utils.TabList.get(index).Name + " Skins";
					// LoadDataAsync reads TabSelected when it runs, so it must be set before
					// LoadData.
					Utils.TabSelected = Utils.TabList.get(index).Type;
					LoadData();

				}
			});
			LayoutScrollView.addView(bt);
		}
		Button btnNew = getActivity().findViewById(R.id.btnNew);
		btnNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.TabName = "New Skins";
				Utils.TabSelected = -1;
				LoadData();
			}
		});

		Button btnHot = getActivity().findViewById(R.id.btnHot);
		btnHot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.TabName = "Hot Skins";
				Utils.TabSelected = 0;
				LoadData();
			}
		});
	}

	@Override
	public void onDestroyView() {
		// onActivityCreated makes a new dialog for each new view, so the old one is released here.
		DialogLoading.dismiss();
		super.onDestroyView();
	}

	public boolean isFragmentUIActive() {

		return isAdded() && !isDetached() && !isRemoving();
	}

	/**
	 * Shows the dialog and runs the query. On success it replaces this menu with the list on the
	 * back stack. On error it shows a toast. A menu no longer shown does neither.
	 */
	private void LoadData() {
		DialogLoading.show();
		new LoadDataAsync(new LoadDataAsync.AsyncCallBack() {
			@Override
			public void OnSuccess() {
				Utils.Log("Success");
				// The dialog is hidden, not dismissed, so the same instance is shown again on the
				// next load.
				DialogLoading.hide();
				// A menu that was left while the query ran, e.g. on a rotation, drops the result.
				if (!isFragmentUIActive())
					return;
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_right);
				transaction.replace(R.id.fragment, new ListViewFragment());
				transaction.addToBackStack(null);
				// Allowing state loss lets the list open while the app is in the background.
				transaction.commitAllowingStateLoss();

				getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
			}

			@Override
			public void OnError() {
				Utils.Log("Error");
				DialogLoading.hide();
				if (!isFragmentUIActive())
					return;
				Utils.ShowToast(getActivity(), "Can not load database! Please check your network!", true);
			}
		}).execute();
	}
}
