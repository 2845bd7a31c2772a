/*
 * Renders the first screen without a device. setupActivity runs the whole start-up lifecycle, and
 * the main looper is idled until the Hot button exists. Native graphics mode makes drawing the
 * decor view yield real pixels, which are written to a PNG.
 */
package com.jalvedex.mineskin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.jalvedex.version2.mods.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the phone would, with Robolectric as the host: creates the launcher activity,
 * runs its looper until the menu shows, saves the window as target/menu.png and prints its path.
 * Surefire's default includes skip it; run it by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.setupActivity(SecondActivity.class);
		// At most 100 idle passes; if the menu never appears the loop still ends, and the picture
		// shows whatever was drawn, with no failure.
		for (int i = 0; i < 100 && activity.findViewById(R.id.btnHot) == null; i++)
			shadowOf(Looper.getMainLooper()).idle();
		View window = activity.getWindow().getDecorView();
		// The decor view was laid out during setup, so it has the simulated screen's size; a zero
		// width or height would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// Relative to the working directory, and the target folder must already exist or
		// FileOutputStream throws.
		File file = new File("target/menu.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The menu is saved as " + file);
	}
}
