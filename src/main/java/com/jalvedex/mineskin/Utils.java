/*
 * Holds the state the screens share in static fields, so it outlives an activity recreate: the
 * loaded rows in two lists, the tab list and the chosen tab. It also has helpers for debug
 * logging, toasts, dialogs, store and game intents, and the media scanner. Each SkinObject reaches
 * its raw row through its Index, so both lists must come from the same load.
 */
package com.jalvedex.mineskin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.widget.Toast;

import com.jalvedex.version2.mods.BuildConfig;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The state the screens share and the small helpers they call.
 */
public class Utils {
	/** The Parse class that holds the skins. */
	public static final String CLASS_NAME_2 = "Skins";
	public static final String GAME_PACKAGE = "com.mojang.minecraftpe";

	public static List<ParseObject> ParseObjectList = new ArrayList<ParseObject>();
	/**
	 * The rows as the list shows them; each entry's Index points into ParseObjectList, so
	 * replacing one list without the other breaks that link.
	 */
	public static ArrayList<SkinObject> MyParseObjectList = new ArrayList<SkinObject>();
	/** Hot (0) and New (-1) have buttons of their own; each Type above 0 gets a menu button. */
	public static ArrayList<TabObject> TabList = new ArrayList<TabObject>(Arrays.asList(new TabObject("New", -1),
			new TabObject("Hot", 0), new TabObject("Boy", 1), new TabObject("Girl", 2), new TabObject("Mob", 3)));
	/**
	 * Title of the chosen tab, read by ListViewFragment when its view is made; because it is
	 * static it survives a recreate of the activity.
	 */
	public static String TabName;
	public static int TabSelected;
	public static boolean HideImage = false;
	public static int CountEvent = 0;

	/**
	 * Logs only in debug builds, under the MineSkin tag; release builds drop every message.
	 */
	public static void Log(String Message) {
		if (BuildConfig.DEBUG)
			android.util.Log.d("MineSkin", Message);
	}

	public static void ShowToast(Context context, String Text, boolean IsLong) {
		Toast.makeText(context, Text, IsLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void ShowOkDialog(Context context, String Title, String Message) {
		new AlertDialog.Builder(context).setTitle(Title).setMessage(Message).setPositiveButton("OK", null).show();
	}

	public static void ShowOkCancelDialog(Context context, String Title, String Message, DialogInterface.OnClickListener OkListener,
			DialogInterface.OnClickListener CancelListener) {
		new AlertDialog.Builder(context).setTitle(Title).setMessage(Message).setPositiveButton("OK", OkListener)
				.setNegativeButton("Cancel", CancelListener).show();
	}

	/** Opens the store page of the package. */
	public static void OpenStoreLink(Context context, String Package) {
		// Uses the market scheme, so some app must handle it; with none, startActivity throws
		// ActivityNotFoundException.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Package)));
	}

	/** Starts the game, or opens its store page when it is not installed. */
	public static void OpenGameMineCraft(Context context) {
		// Null when the package isn't installed or has no launcher activity; the tests make it
		// non-null by registering a MAIN/LAUNCHER filter for the game.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(GAME_PACKAGE);
		if (intent == null)
			OpenStoreLink(context, GAME_PACKAGE);
		else
			context.startActivity(intent);
	}

	/** Has the media scanner add the saved image to the system's image store, so the gallery shows it. */
	public static void AddImageToGallery(String FilePath, Context context) {
		// The null callback means no code learns when the scan ends, and the MIME type is fixed to
		// PNG, so callers pass PNG files.
		MediaScannerConnection.scanFile(context, new String[] { FilePath }, new String[] { "image/png" }, null);
	}
}
