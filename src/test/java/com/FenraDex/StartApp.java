/*
 * Runs the app from its launcher activity on a device with a mounted card and free space, then
 * follows the first activity that activity starts and waits for the login layout to show. Each
 * screen reached is printed with its visible texts and saved as a PNG. show draws the window's
 * decor view into a bitmap, and collect walks the view tree depth first to gather the texts. The
 * test makes no assertions; its output is the printed texts and the pictures.
 */
package com.FenraDex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.FenraDex.Login.ExtractActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The app as a user opens it (README): the launcher on a device with its card mounted and room
 * free, then each screen it reaches, printed with its visible texts and saved as target/screens/*.png.
 */
public class StartApp extends AppTesting {
	@Test
	public void start() throws Exception {
		RuntimeEnvironment.setQualifiers("w800dp-h480dp-land");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The arguments follow registerStats(path, blockCount, freeBlocks, availableBlocks), so
		// any space check at launch sees room free on the data directory.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
		Activity screen = start(ExtractActivity.class);
		show(screen);
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent next = shadowOf(screen).getNextStartedActivity();
		// The started intent is turned back into its activity class and built with that same
		// intent, so the login screen receives any extras the launcher put on it.
		Activity login = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		waitFor(() -> login.findViewById(R.id.Login_yy_layout).getVisibility() == View.VISIBLE);
		show(login);
	}

	private static void show(Activity screen) throws Exception {
		String name = screen.getClass().getSimpleName();
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("== " + name + texts);
		View root = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a view with zero width or height would
		// make createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		File file = new File("target/screens/" + name + ".png");
		// mkdirs creates target/screens on first use and does nothing when it already exists.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   picture: " + file);
	}

	private static void collect(View view, StringBuilder texts) {
		// An invisible or gone view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An EditText with no text shows its hint instead. Any other TextView contributes its
			// text even when empty, and the length check below then drops it.
			CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				texts.append("\n   [").append(shown).append("]");
			}
		}
		// The loop condition doubles as the type check, so a view that is not a ViewGroup gets no
		// iterations.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}
