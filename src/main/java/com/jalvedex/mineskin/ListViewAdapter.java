/*
 * Binds each SkinObject in Utils.MyParseObjectList to a recycled list row with its icon, counts
 * and click handlers. Row views are cached in a ViewHolder kept as the row's tag, and holder.Entry
 * records which entry the row shows right now. A row click either opens an ad entry's store page
 * and counts the click, or opens a DetailFragment for the entry on the back stack. The vote button
 * saves vote + 1 to the matching ParseObject in Utils.ParseObjectList and refreshes the row only
 * if it still shows the same entry.
 */
package com.jalvedex.mineskin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvedex.version2.mods.R;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

@SuppressLint("SdCardPath")
public class ListViewAdapter extends BaseAdapter {
	Activity activity;

	public ListViewAdapter(Activity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity.getApplicationContext());

	}

	/**
	 * Holds the row's views so findViewById runs only when a row is first inflated. Entry is
	 * reassigned on every bind.
	 */
	public class ViewHolder {
		TextView TextTitle, TextDownload, TextVote;
		ImageView ImageIcon;
		ProgressBar Progress;
		ImageButton ButtonVote;
		boolean Favorite;
		SkinObject Entry;
	}

	@Override
	public int getCount() {
		return Utils.MyParseObjectList.size();
	}

	@Override
	public Object getItem(int position) {
		return Utils.MyParseObjectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes whenever the shared list is rebuilt.
		return position;
	}

	/**
	 * Set in the constructor from the application context.
	 */
	LayoutInflater inflater;

	@SuppressLint({ "NewApi", "InflateParams" })
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.list_item, null);
			holder.TextTitle = view.findViewById(R.id.txtName);
			holder.TextDownload = view.findViewById(R.id.txtDownload);
			holder.TextVote = view.findViewById(R.id.txtVote);
			holder.ImageIcon = view.findViewById(R.id.imgView1);
			holder.ButtonVote = view.findViewById(R.id.imgButtonVote);
			holder.Progress = view.findViewById(R.id.progressBar1);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final SkinObject object = Utils.MyParseObjectList.get(position);
		holder.Entry = object;

		// Layout params are in pixels, so the icon and its progress bar are forced to 86 by 86
		// pixels.
		final int ImageIconSize = 86;
		{
			holder.ImageIcon.getLayoutParams().width = ImageIconSize;
			holder.ImageIcon.getLayoutParams().height = ImageIconSize;
			holder.Progress.getLayoutParams().width = ImageIconSize;
			holder.Progress.getLayoutParams().height = ImageIconSize;
		}

		// A recycled row drops the previous entry's icon and shows the progress until this one loads.
		Picasso.with(activity).cancelRequest(holder.ImageIcon);
		holder.ImageIcon.setImageDrawable(null);
		holder.Progress.setVisibility(View.VISIBLE);
		if (!Utils.HideImage) {
			if (object.Icon != null) {
				// The icon is resized to the row size and center-cropped, and the launcher icon is
				// shown on error.
				Picasso.with(activity).load(object.Icon.getUrl()).resize(ImageIconSize, ImageIconSize).error(R.drawable.ic_launcher).centerCrop()
						.into(holder.ImageIcon, new Callback() {
							@Override
							public void onSuccess() {
								holder.Progress.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onError() {

							}
						});
			}
		}

		// The listener is set again on every bind so a recycled row acts on its current entry.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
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

				FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_out_right, R.anim.slide_in_right);
				// The detail fragment replaces R.id.fragment under the tag "ImageViewFragment",
				// and Back returns to the list.
				transaction.replace(R.id.fragment, new DetailFragment(activity, object), "ImageViewFragment");
				transaction.addToBackStack(null);
				transaction.commit();
				Utils.CountEvent++;
				activity.getActionBar().setNavigationMode(android.app.ActionBar.NAVIGATION_MODE_STANDARD);
			}
		});

		holder.TextTitle.setText(object.Name);

		holder.TextDownload.setText("" + object.Download);
		holder.TextVote.setText("" + object.Vote);
		// Ad entries show their click count in both the vote and the download label.
		if (object.IsAds) {
			holder.TextVote.setText("" + object.AdsClick);
			holder.TextDownload.setText("" + object.AdsClick);
		}
		// For an entry whose Id is "abc123" the key is "Fav_abc123", which reads false when it was
		// never stored.
		String FavKey = "Fav_" + object.Id;
		holder.Favorite = SecondActivity.sharedPreferences.getBoolean(FavKey, false);
		holder.ButtonVote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Utils.ShowOkDialog(activity, "Thank you", "Thanks for your vote!");
				// As in DetailFragment, the save runs only when object.Index is within the raw
				// list.
				if (Utils.ParseObjectList.size() > object.Index) {
					Utils.ParseObjectList.get(object.Index).put("Vote", object.Vote + 1);
					Utils.ParseObjectList.get(object.Index).saveInBackground(new SaveCallback() {
						@Override
						public void done(ParseException e) {
							// A failed save leaves the count as it was.
							if (e != null)
								return;
							object.Vote = Utils.ParseObjectList.get(object.Index).getInt("Vote");
							// A row now bound to another entry keeps that entry's labels.
							if (holder.Entry != object)
								return;
							holder.TextVote.setText("" + object.Vote);
							if (object.IsAds) {
								holder.TextVote.setText("" + object.AdsClick);
								holder.TextDownload.setText("" + object.AdsClick);
							}
						}
					});

				}
			}
		});

		return view;
	}
}
