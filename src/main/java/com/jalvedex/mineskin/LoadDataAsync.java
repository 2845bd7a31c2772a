/*
 * Queries the Parse class Utils.CLASS_NAME_2 on a worker thread, using the filter and order chosen
 * by Utils.TabSelected, and rebuilds two shared lists. Utils.ParseObjectList holds the raw
 * records, and Utils.MyParseObjectList holds a SkinObject built from each record. Each
 * SkinObject's Index is the position it took in MyParseObjectList, and other code uses it to reach
 * the raw record again. The outcome goes to the AsyncCallBack on the main thread.
 */
package com.jalvedex.mineskin;

import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;

class LoadDataAsync extends AsyncTask<Void, Void, Boolean> {
	AsyncCallBack Callback;

	public LoadDataAsync(AsyncCallBack Callback) {
		this.Callback = Callback;
	}

	public interface AsyncCallBack {
		public void OnSuccess();

		public void OnError();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		// A new empty list replaces the old one, and entries are added one at a time as records
		// are parsed.
		Utils.MyParseObjectList = new ArrayList<SkinObject>();

		try {
			if (Utils.ParseObjectList != null) {
				// Emptying the old list also empties it for any code still holding a reference to
				// it.
				Utils.ParseObjectList.clear();
			}

			Utils.ParseObjectList = new ArrayList<ParseObject>();

			ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(Utils.CLASS_NAME_2);
			// A positive tab returns up to 1000 records of that Type, newest first. Tab 0 returns
			// the 30 with the most downloads, and -1 returns the 30 newest. Any other negative
			// value sets no order and no limit here.
			if (Utils.TabSelected > 0) {
				query.setLimit(1000);
				query.whereEqualTo("Type", Utils.TabSelected);

				query.orderByDescending("createdAt");
			} else if (Utils.TabSelected == 0) {
				query.addDescendingOrder("Download");
				query.setLimit(30);
			} else if (Utils.TabSelected == -1) {
				query.orderByDescending("createdAt");

				query.setLimit(30);
			}
			// Records whose Review equals -1 are left out whatever the tab.
			query.whereNotEqualTo("Review", -1);

			// find() blocks this worker thread, and a ParseException from it makes the task report
			// an error.
			Utils.ParseObjectList = query.find();
			for (ParseObject parseObject : Utils.ParseObjectList) {
				try {
					ParseFile Icon = (ParseFile) parseObject.get("Icon");
					ParseFile Skin = (ParseFile) parseObject.get("Skin");
					int VoteUp = parseObject.getInt("Vote");
					int Download = parseObject.getInt("Download");
					int Type = parseObject.getInt("Type");
					int Ads = parseObject.getInt("Ads");
					int AdsClick = parseObject.getInt("AdsClick");
					Date Date = parseObject.getCreatedAt();
					String Name = parseObject.getString("Name");
					String Detail = parseObject.getString("Detail");
					String AdsPackage = parseObject.getString("AdsPackage");
					String Id = parseObject.getObjectId();

					SkinObject ImageObject = new SkinObject();

					// Index is the list size before the add, so the first stored entry gets 0.
					ImageObject.Index = Utils.MyParseObjectList.size();
					ImageObject.Id = Id;
					ImageObject.Icon = Icon;
					ImageObject.Skin = Skin;
					ImageObject.Vote = VoteUp;
					ImageObject.Download = Download;
					ImageObject.Date = DateFormat.format("yyyy-MM-dd", Date).toString();
					ImageObject.Type = Type;
					// IsAds is true only when Ads equals exactly 1, so a value of 2 counts as a
					// normal entry.
					ImageObject.IsAds = Ads == 1;
					ImageObject.AdsClick = AdsClick;
					ImageObject.AdsPackage = AdsPackage;
					ImageObject.Name = Name;
					ImageObject.Detail = Detail;

					Utils.MyParseObjectList.add(ImageObject);
				} catch (Exception ex) {
					Log.e("#Error ParseObjectList", "Exception " + ex.getMessage());
				}
			}
			return true;
		} catch (ParseException e) {
			Log.e("#Error", e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean IsSuccess) {
		// With no callback the result is simply dropped.
		if (Callback != null) {
			if (IsSuccess) {
				Callback.OnSuccess();
			} else {
				Callback.OnError();
			}
		}
	}
}
