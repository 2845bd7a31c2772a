/*
 * Hosts every screen in one container. A fresh start adds MenuFragment after Parse is initialised
 * from string resources, and later screens stack on the fragment back stack, which both Back and
 * Up pop.
 */
package com.jalvedex.mineskin;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import com.jalvedex.version2.mods.R;
import com.parse.Parse;

/**
 * The launcher: connects Parse to the backend named in the string settings and shows the menu.
 */
public class SecondActivity extends Activity {
	/**
	 * Set on each onCreate, so it holds the preferences of the latest activity; it is static so
	 * other classes can reach it without holding the activity.
	 */
	public static SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second);
		sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// A second call, when the activity is made again, only logs that Parse is initialized.
		Parse.initialize(new Parse.Configuration.Builder(getApplicationContext()).applicationId(getString(R.string.parse_application_id))
				.server(getString(R.string.parse_server_url)).build());
		// On a recreate the fragment manager restores the shown fragments itself, so adding the
		// menu again would put a second one in the container.
		if (savedInstanceState == null)
			getFragmentManager().beginTransaction().add(R.id.fragment, new MenuFragment()).commit();
	}

	@Override
	public void onBackPressed() {
		// Back leaves the shown screen for the one before it; on the menu it leaves the app.
		if (!getFragmentManager().popBackStackImmediate())
			super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up, which MenuFragment turns on, goes back as Back does.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
