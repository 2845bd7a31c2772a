/*
 * Drives the app end to end through Robolectric against a live Parse backend. Each test taps menu
 * buttons, list rows and menu items, then pumps the main looper with waitFor until the views or
 * the static lists in Utils show the reply. It checks them against rows fetched straight from the
 * server. Parse is destroyed after each test so the next onCreate initialises it again, and
 * backendDown swaps in an unreachable server to show that failed saves leave the display as it
 * was.
 */
package com.jalvedex.mineskin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvedex.version2.mods.R;
import com.parse.Parse;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The jobs as a user runs them, against the seeded backend (server/start.sh).
 */
@RunWith(RobolectricTestRunner.class)
public class SkinJobsTest {
	/**
	 * Kept so a test can drive lifecycle steps such as pause, stop and recreate on the same
	 * activity.
	 */
	ActivityController<SecondActivity> controller;
	SecondActivity activity;

	@Before
	public void launch() {
		// Android grants these at install; Robolectric leaves it to the test.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
		// setup runs create, start and resume, so the menu is on screen when a test begins.
		controller = Robolectric.buildActivity(SecondActivity.class).setup();
		activity = controller.get();
	}

	/** The activity made again, as on a rotation. */
	void recreate() {
		// recreate gives a new activity instance, so the field is replaced; the old one belongs to
		// a destroyed window.
		activity = controller.recreate().get();
	}

	/** Each test is a new start of the app, which initialises Parse anew. */
	@After
	public void destroyParse() throws Exception {
		// destroy isn't public, so it is reached by reflection; without it, the next test's
		// initialize would keep this test's configuration.
		Method destroy = Parse.class.getDeclaredMethod("destroy");
		destroy.setAccessible(true);
		destroy.invoke(null);
	}

	/** Runs the main looper in small steps until the condition holds, for 20 seconds at most. */
	void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before each step, so one that already holds returns at once.
		// Each round advances looper time by 20 ms and sleeps 5 ms of real time, which lets
		// network threads deliver their callbacks.
		for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(5)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** The backend down: Parse is pointed at a port where nothing listens. */
	void backendDown() throws Exception {
		// Destroying comes first because an initialize while already initialised keeps the old
		// server.
		destroyParse();
		// maxRetries(0) means a failed request is not retried, so its failure comes quickly.
		Parse.initialize(new Parse.Configuration.Builder(activity).applicationId("skins").server("http://localhost:9/parse/")
				.maxRetries(0).build());
	}

	/** Runs the main looper for a second, time for a save to the downed backend to fail. */
	void waitASecond() throws InterruptedException {
		long end = System.currentTimeMillis() + 1000;
		// end is effectively final so the lambda can capture it, and one second is far under
		// waitFor's 20-second limit.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	Fragment shown() {
		// The fragment in the activity's single container, which is the current screen.
		return activity.getFragmentManager().findFragmentById(R.id.fragment);
	}

	String title() {
		// toString throws on a null title, so callers expect some title to be set.
		return activity.getActionBar().getTitle().toString();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	List<String> texts(int parentId, int childId) {
		ViewGroup parent = activity.findViewById(parentId);
		List<String> texts = new ArrayList<String>();
		// A childId of 0 means each child is a TextView itself, as the menu buttons are; any other
		// id looks up that TextView inside each child row.
		for (int i = 0; i < parent.getChildCount(); i++)
			texts.add(childId == 0 ? ((TextView) parent.getChildAt(i)).getText().toString() : text(parent.getChildAt(i), childId));
		return texts;
	}

	void tap(String button) {
		ViewGroup menu = activity.findViewById(R.id.layoutScrollviewMenu);
		// An unknown label gives indexOf -1, and getChildAt(-1) returns null, so a wrong name
		// fails with a NullPointerException.
		menu.getChildAt(texts(R.id.layoutScrollviewMenu, 0).indexOf(button)).performClick();
	}

	/** The list when it is the shown screen, else null. */
	ViewGroup list() {
		// The fragment is checked first, so no other screen's view is taken for the list.
		return shown() instanceof ListViewFragment ? activity.findViewById(R.id.listView) : null;
	}

	void openList(String button) throws InterruptedException {
		tap(button);
		// An empty list counts as not loaded yet, so a category with no rows would time out here.
		waitFor(() -> list() != null && list().getChildCount() > 0);
	}

	/** The shown list row with this name, once the list shows it. */
	View row(String name) throws InterruptedException {
		// Only rows the ListView has laid out are its children, so the name must be among the
		// visible rows.
		waitFor(() -> list() != null && texts(R.id.listView, R.id.txtName).contains(name));
		return list().getChildAt(texts(R.id.listView, R.id.txtName).indexOf(name));
	}

	void openDetail(String name) throws InterruptedException {
		row(name).performClick();
		// The download button turning visible is taken as the sign that the detail screen has
		// filled in its skin.
		waitFor(() -> shown() instanceof DetailFragment && activity.findViewById(R.id.btnDownloadZip).getVisibility() == View.VISIBLE);
	}

	static SkinObject loaded(String name) {
		// Returns the first match or null, so callers that read a field of the result expect that
		// name to be loaded.
		for (SkinObject object : Utils.MyParseObjectList)
			if (object.Name.equals(name))
				return object;
		return null;
	}

	static ParseObject server(String name) throws Exception {
		// A blocking query on the test thread; getFirst throws when no row has that name.
		return ParseQuery.getQuery(Utils.CLASS_NAME_2).whereEqualTo("Name", name).getFirst();
	}

	static String latestDialogTitle() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only an AlertDialog yields a title; a progress dialog or no dialog gives null.
		return dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getTitle().toString() : null;
	}

	@Test
	public void menuShowsOneButtonPerCategoryPlusNewAndHot() {
		assertEquals(activity.getString(R.string.app_name), title());
		// Five buttons in the order of Utils.TabList: New and Hot have their own buttons, then one
		// button for each Type above 0.
		assertEquals(Arrays.asList("New Skins", "Hot Skins", "Boy Skins", "Girl Skins", "Mob Skins"),
				texts(R.id.layoutScrollviewMenu, 0));
	}

	@Test
	public void categoryListsOnlyItsTypeNewestFirstWithoutHiddenRows() throws Exception {
		// Turned while the first query runs: its result reaches a menu that is gone, then the new
		// menu loads the list.
		tap("Boy Skins");
		recreate();
		openList("Boy Skins");
		// The progress dialog shown during the query must be closed once the list is in.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertEquals("Boy Skins", title());
		// One back-stack entry means the list sits over the menu, and the query from the destroyed
		// menu pushed no second list.
		assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
		// Only rows of the Boy type appear, newest first, and the seeded hidden row is absent.
		assertEquals(Arrays.asList("Pirate", "Knight"), texts(R.id.listView, R.id.txtName));
		ParseObject knight = server("Knight");
		View row = row("Knight");
		// The counts are compared as text against the server row, so the list shows the plain
		// integers.
		assertEquals("" + knight.getInt("Download"), text(row, R.id.txtDownload));
		assertEquals("" + knight.getInt("Vote"), text(row, R.id.txtVote));
		// The icon arrives after the row shows, so it is awaited on its own.
		waitFor(() -> ((ImageView) row.findViewById(R.id.imgView1)).getDrawable() != null);
	}

	@Test
	public void newListsTheNewestAndHotTheMostDownloaded() throws Exception {
		// Left while the query runs: the list is there on coming back.
		tap("New Skins");
		// The activity is stopped with its state saved while the query is still running; the wait
		// below shows the list screen is put in place all the same.
		controller.pause().saveInstanceState(new Bundle()).stop();
		waitFor(() -> list() != null);
		controller.start().resume();
		waitFor(() -> list().getChildCount() > 0);
		assertEquals("New Skins", title());
		// New holds rows of every category, eight in the seed data, with No File the newest.
		assertEquals(8, Utils.MyParseObjectList.size());
		assertEquals("No File", Utils.MyParseObjectList.get(0).Name);
		activity.onBackPressed();
		waitFor(() -> shown() instanceof MenuFragment && activity.findViewById(R.id.btnHot) != null);
		openList("Hot Skins");
		assertEquals(8, Utils.MyParseObjectList.size());
		// Hot is checked by order alone: each row's Download is at most the one before it.
		for (int i = 1; i < Utils.MyParseObjectList.size(); i++)
			assertTrue(Utils.MyParseObjectList.get(i - 1).Download >= Utils.MyParseObjectList.get(i).Download);
	}

	@Test
	public void failedLoadShowsToastAndKeepsTheMenu() throws Exception {
		backendDown();
		tap("Boy Skins");
		// The toast is the only sign of the failure, so the wait is on its exact text.
		waitFor(() -> "Can not load database! Please check your network!".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog is closed on failure too, and no screen is pushed, so the menu
		// stays.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(shown() instanceof MenuFragment);
	}

	@Test
	public void voteFromTheListSavesOneMoreVote() throws Exception {
		openList("Girl Skins");
		View row = row("Witch");
		// Read from the server before the tap, so the expected count is the stored one plus one.
		int votes = server("Witch").getInt("Vote");
		row.findViewById(R.id.imgButtonVote).performClick();
		// The thank-you dialog shows at once, before the save completes.
		assertEquals("Thank you", latestDialogTitle());
		waitFor(() -> text(row, R.id.txtVote).equals("" + (votes + 1)));
		assertEquals(votes + 1, server("Witch").getInt("Vote"));
		// A second vote with the backend down still shows the first count a second later, so the
		// row changes only after a save succeeds.
		backendDown();
		row.findViewById(R.id.imgButtonVote).performClick();
		waitASecond();
		assertEquals("" + (votes + 1), text(row, R.id.txtVote));
	}

	@Test
	public void skinOpensWithItsDetailsAndBackOrUpReturnsToTheList() throws Exception {
		openList("Boy Skins");
		openDetail("Knight");
		ParseObject knight = server("Knight");
		View screen = activity.getWindow().getDecorView();
		assertEquals("Knight", title());
		assertEquals("Knight", text(screen, R.id.txtName2));
		assertEquals("The Knight skin.", text(screen, R.id.txtDetail2));
		assertEquals("" + knight.getInt("Download"), text(screen, R.id.txtDownload2));
		assertEquals("" + knight.getInt("Vote"), text(screen, R.id.txtVote2));
		// After a rotation the detail screen still shows Knight, both in its title and in its name
		// field.
		recreate();
		waitFor(() -> activity.findViewById(R.id.btnDownloadZip).getVisibility() == View.VISIBLE);
		assertEquals("Knight", title());
		assertEquals("Knight", text(activity.getWindow().getDecorView(), R.id.txtName2));
		// Up and later Back each return to the list with the app name as title.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		row("Knight");
		assertEquals(activity.getString(R.string.app_name), title());
		openDetail("Knight");
		activity.onBackPressed();
		row("Knight");
		assertEquals(activity.getString(R.string.app_name), title());
	}

	@Test
	public void voteFromTheSkinSavesOneMoreVote() throws Exception {
		openList("Mob Skins");
		openDetail("Wolf");
		int votes = server("Wolf").getInt("Vote");
		// The options item with id 0 casts the vote here, as the Thank you dialog that follows
		// shows.
		shadowOf(activity).getOptionsMenu().performIdentifierAction(0, 0);
		assertEquals("Thank you", latestDialogTitle());
		waitFor(() -> text(activity.getWindow().getDecorView(), R.id.txtVote2).equals("" + (votes + 1)));
		assertEquals(votes + 1, server("Wolf").getInt("Vote"));
		backendDown();
		shadowOf(activity).getOptionsMenu().performIdentifierAction(0, 0);
		waitASecond();
		assertEquals("" + (votes + 1), text(activity.getWindow().getDecorView(), R.id.txtVote2));
	}

	@Test
	public void downloadSavesTheSkinAndOpensTheInstalledGame() throws Exception {
		// An activity with a MAIN/LAUNCHER filter makes getLaunchIntentForPackage return an intent
		// for the game, so OpenGameMineCraft starts it instead of opening the store.
		ComponentName game = new ComponentName(Utils.GAME_PACKAGE, Utils.GAME_PACKAGE + ".Main");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(game, launcher);
		openList("Mob Skins");
		openDetail("Fox");
		int downloads = server("Fox").getInt("Download");
		activity.findViewById(R.id.btnDownloadZip).performClick();
		// The file checks wait until both the Open Game dialog and the loaded row's raised
		// Download count are in.
		waitFor(() -> "Open Game".equals(latestDialogTitle()) && loaded("Fox").Download == downloads + 1);
		File file = new File(Environment.getExternalStorageDirectory() + "/MCPE Skins/Fox.png");
		// The saved file must match the seed's skin.png byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("server/skin.png")), Files.readAllBytes(file.toPath()));
		assertEquals("Skin saved in " + file, ShadowToast.getTextOfLatestToast());
		// The shadow records every scanned path, which shows AddImageToGallery got the saved file.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
		assertEquals(downloads + 1, server("Fox").getInt("Download"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog delivers the button's listener through a posted message, so the looper runs
		// before the started activity is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(game, shadowOf(activity).getNextStartedActivity().getComponent());
	}

	@Test
	public void gameNotInstalledOpensItsStorePage() {
		Utils.OpenGameMineCraft(activity);
		// With no game registered the launch intent is null, so the store page opens instead.
		assertEquals("market://details?id=com.mojang.minecraftpe", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void skinWithoutFileOrWithNameLeavingTheFolderIsNotDownloaded() throws Exception {
		openList("Mob Skins");
		openDetail("No File");
		activity.findViewById(R.id.btnDownloadZip).performClick();
		// A skin without a file fails at once with an Error dialog and needs no wait.
		assertEquals("Error", latestDialogTitle());
		activity.onBackPressed();
		// The name is changed only in the loaded row; the file name comes from it, and a name
		// leading out of the folder must end in the failure toast with no file written.
		loaded("Fox").Name = "../Fox";
		openDetail("../Fox");
		activity.findViewById(R.id.btnDownloadZip).performClick();
		waitFor(() -> "Can not download this file!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Fox.png").exists());
	}

	@Test
	public void adRowOpensItsStorePageAndCountsTheClick() throws Exception {
		openList("Girl Skins");
		View row = row("Skins Game");
		int clicks = server("Skins Game").getInt("AdsClick");
		// An ad row shows its click count in both the download and the vote fields.
		assertEquals("" + clicks, text(row, R.id.txtDownload));
		assertEquals("" + clicks, text(row, R.id.txtVote));
		row.performClick();
		// Tapping an ad opens the store page of its package instead of a detail screen.
		assertEquals("market://details?id=com.example.skinsgame", shadowOf(activity).getNextStartedActivity().getDataString());
		// The click count rises in the loaded row and is saved to the server.
		waitFor(() -> loaded("Skins Game").AdsClick == clicks + 1);
		assertEquals(clicks + 1, server("Skins Game").getInt("AdsClick"));
	}
}
