/*
 * Shows one skin entry with its name, detail text, download and vote counts and icon, plus a Vote
 * action bar item and a download button. The entry comes either from the constructor or, after the
 * system recreates the fragment, from Utils.MyParseObjectList at the saved "Position" argument.
 * SetText fills the labels and shows the download button only once the icon load ends or is
 * skipped. Vote, ad-click and download counts are written to the ParseObject in
 * Utils.ParseObjectList at object.Index and saved in the background, and a successful save copies
 * the stored value back into the entry.
 */
package com.jalvedex.mineskin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvedex.version2.mods.R;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

@SuppressLint("SdCardPath")
public class DetailFragment extends Fragment {
	/**
	 * Set by the constructor, or taken from getActivity() in onActivityCreated when the fragment
	 * was recreated.
	 */
	Context context;
	int Count;
	SkinObject object;
	String TextData;
	ProgressBar ProgressDownload;
	Button ButtonDownload, ButtonRunGame;
	TextView txtDetail, txtName, txtDownload, txtVote;

	/**
	 * Used when the system makes the fragment again, as on a rotation. The entry then comes back
	 * from its position in Utils.MyParseObjectList, kept in the arguments.
	 */
	public DetailFragment() {
	}

	/**
	 * Keeps the context and entry directly, and also writes the entry's list position so a
	 * recreated instance can look it up again.
	 */
	public DetailFragment(Context context, SkinObject object) {
		this.context = context;
		this.object = object;
		Bundle arguments = new Bundle();
		arguments.putInt("Position", Utils.MyParseObjectList.indexOf(object));
		setArguments(arguments);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.detail, container, false);
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Item id 0 is removed before it is added, so building the menu more than once still
		// leaves a single Vote item.
		menu.removeItem(0);
		menu.add(0, 0, 0, "Vote").setIcon(R.drawable.vote).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem Item) {
				Utils.ShowOkDialog(context, "Thank you", "Thanks for your vote!");
				// The thank-you dialog shows either way, but the save runs only when object.Index
				// is within the raw list.
				if (Utils.ParseObjectList.size() > object.Index) {
					// Stores the locally held count plus one. Once it is saved, the callback copies
					// the stored value back into the object.
					Utils.ParseObjectList.get(object.Index).put("Vote", object.Vote + 1);
					Utils.ParseObjectList.get(object.Index).saveInBackground(new SaveCallback() {
						@Override
						public void done(ParseException e) {
							if (e == null) {
								object.Vote = Utils.ParseObjectList.get(object.Index).getInt("Vote");
								SetText();
							}
						}
					});
				}
				// Returning false leaves the click unconsumed, so other menu handling can still
				// see it.
				return false;
			}
		}).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public void onDestroy() {
		// Puts back the app title, because onActivityCreated set the title to the entry's name.
		getActivity().getActionBar().setTitle(R.string.app_name);
		super.onDestroy();
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A null entry means the no-argument constructor ran, so the context and entry are
		// restored here.
		if (object == null) {
			context = getActivity();
			object = Utils.MyParseObjectList.get(getArguments().getInt("Position"));
		}
		// Views are looked up through the activity, so the first matching id anywhere in the
		// activity's view tree is used.
		txtDetail = getActivity().findViewById(R.id.txtDetail2);
		txtName = getActivity().findViewById(R.id.txtName2);
		txtDownload = getActivity().findViewById(R.id.txtDownload2);
		txtVote = getActivity().findViewById(R.id.txtVote2);
		ProgressDownload = getActivity().findViewById(R.id.progressBarDownload);

		ButtonDownload = getActivity().findViewById(R.id.btnDownloadZip);
		ButtonDownload.setVisibility(View.INVISIBLE);

		ProgressDownload.setVisibility(View.INVISIBLE);
		txtDetail.setText("");
		txtName.setText("");
		txtDownload.setText("");
		txtVote.setText("");

		Count = 0;
		setHasOptionsMenu(true);
		getActivity().getActionBar().setTitle(object.Name);
		// Only the Picasso callbacks hide this progress bar.
		final ProgressBar progressBar = getActivity().findViewById(R.id.progressBarDetail);
		final ImageView img = getActivity().findViewById(R.id.imgView);

		// If images are hidden or there is no icon, the labels are filled at once.
		if (Utils.HideImage) {
			SetText();
		} else {
			if (object.Icon != null) {
				// The icon is resized to 200x200, and the launcher icon is shown on error. The labels
				// and the download button are filled once the load ends either way.
				Picasso.with(context).load(object.Icon.getUrl()).error(R.drawable.ic_launcher).resize(200, 200).into(img, new Callback() {
					@Override
					public void onSuccess() {
						progressBar.setVisibility(View.INVISIBLE);
						Count++;
						SetText();
					}

					@Override
					public void onError() {
						progressBar.setVisibility(View.INVISIBLE);
						SetText();
					}
				});
			} else {
				SetText();
			}
		}

		final Activity activity = getActivity();
		ButtonDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An ad entry with a store package opens the store, counts one click and stops
				// there, with no download. A package equal to the text "null" in any case falls
				// through to the download path.
				if (object.IsAds) {
					if (!object.AdsPackage.equalsIgnoreCase("null")) {
						Utils.OpenStoreLink(activity, object.AdsPackage);
						Utils.ParseObjectList.get(object.Index).put("AdsClick", object.AdsClick + 1);
						Utils.ParseObjectList.get(object.Index).saveInBackground(new SaveCallback() {
							@Override
							public void done(ParseException e) {
								if (e == null)
									object.AdsClick = Utils.ParseObjectList.get(object.Index).getInt("AdsClick");
							}
						});
						return;
					}
				}

				// An entry with no skin file shows an error dialog and starts nothing.
				if (object.Skin == null) {
					Utils.ShowOkDialog(getActivity(), "Error", "Sorry! Can not download this file at this time!");
					return;
				}

				// Adds 2 to the shared event counter, where a list row click adds 1.
				Utils.CountEvent += 2;
				if (Utils.ParseObjectList.size() > object.Index) {
					// For an entry named "Blue Knight" the target is <external storage>/MCPE
					// Skins/Blue Knight.png. A name such as "../x" fails the folder check in
					// DownloadFileTask and the download reports failure.
					final String FolderPath = Environment.getExternalStorageDirectory() + "/MCPE Skins/";
					final String FileName = object.Name + ".png";
					DownloadFileTask task = new DownloadFileTask(FolderPath, FileName, new DownloadFileTask.DownloadCallback() {
						@Override
						public void OnProgressUpdate(Integer... arg0) {
						}

						@Override
						public void OnPreExecute() {
						}

						@Override
						public void OnPostExecute(Boolean IsSuccess) {
							if (IsSuccess) {

								Utils.ShowToast(activity, "Skin saved in " + FolderPath + FileName, false);
								Utils.AddImageToGallery(FolderPath + FileName, activity);

								Utils.ShowOkCancelDialog(activity, "Open Game", "Skin saved! Would you want to open game?",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0,
													int arg1) {
												Utils.OpenGameMineCraft(activity);
											}
										}, null);
							} else {
								Utils.ShowToast(activity, "Can not download this file!", false);
							}
						}

						@Override
						public void OnDoInBackground(boolean IsSuccess) {}

					});

					// The download runs on its own task, and the Download count below is raised on
					// the click whether or not the file arrives.
					task.execute(object.Skin.getUrl());

					Utils.ParseObjectList.get(object.Index).put("Download", object.Download + 1);
					Utils.ParseObjectList.get(object.Index).saveInBackground(new SaveCallback() {
						@Override
						public void done(ParseException e) {
							if (object != null && e == null) {
								object.Download = Utils.ParseObjectList.get(object.Index).getInt("Download");
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Shows the current field values and makes the download button visible. It is called after the
	 * icon load, when images are skipped, and after a vote is saved.
	 */
	private void SetText() {
		Count = 0;
		txtDetail.setText(object.Detail);
		txtName.setText(object.Name);
		txtDownload.setText("" + object.Download);
		txtVote.setText("" + object.Vote);
		ButtonDownload.setVisibility(View.VISIBLE);
	}
}
