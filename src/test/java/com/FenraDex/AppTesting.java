package com.FenraDex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.NativeLibrary;

/** What every screen test shares: the native stand-in loaded and reset, and the user's hands. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTesting {
	public static final File SDCARD = new File("/sdcard/FenraDex/");

	static {
		System.loadLibrary("_FenraDex");
	}

	@Before
	public void resetDevice() {
		NativeLibrary.reset();
		System.clearProperty("fenradex.update.dir");
		System.clearProperty("fenradex.update.optional");
		delete(SDCARD);
	}

	public static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		f.delete();
	}

	/** Runs the main thread until the condition holds, as the answers arrive from other threads. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
	}

	public static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen this one opened next, or null. */
	public static String opened(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getShortClassName();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger down and up on a view, for the buttons that act on touch. */
	public static void tap(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the screen that this one started for a result, and hands its result back. */
	public static <T extends Activity> T openForResult(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static void returnResult(Activity from, Activity screen) {
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits for the toast that an answer brings, and returns its text. */
	public static String toastAfter(Runnable action) {
		ShadowToast.reset();
		action.run();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	public static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Presses a button of the dialog on top, and lets its click run. */
	public static void press(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String dialogMessage() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** A resource server folder of this version listing these files (img/ ones in a folder); only the present ones are written. */
	public static File serverFolder(String version, String[] listed, String... present) throws IOException {
		File dir = java.nio.file.Files.createTempDirectory("server").toFile();
		StringBuilder xml = new StringBuilder("<resource version=\"" + version + "\"><directory path=\".\">");
		for (String name : listed) {
			xml.append(name.startsWith("img/") ? "" : "<file name=\"" + name + "\" type=\"0\"/>");
		}
		xml.append("</directory><directory path=\"img\">");
		for (String name : listed) {
			xml.append(name.startsWith("img/") ? "<file name=\"" + name.substring(4) + "\" type=\"0\"/>" : "");
		}
		write(new File(dir, "file.xml"), xml + "</directory></resource>");
		for (String name : present) {
			write(new File(dir, name), "data of " + name);
		}
		System.setProperty("fenradex.update.dir", dir.getPath());
		return dir;
	}

	public static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	public static void register(String name, String pass) {
		JNIInterface.UserRegister(name, pass, "10000", "");
	}

	/** What the game server answers an official login with. */
	public static int serverLogin(String name, String pass) {
		JNIInterface.setRunPath(SDCARD.getPath() + "/");
		JNIInterface.setSavePath(SDCARD.getPath() + "/");
		JNIInterface.setPlatform(JNIInterface.PLATFORM_OFFICAL);
		JNIInterface.Login(name, pass, "10000");
		return JNIInterface.getCheckInfo().code;
	}

	/** An account on the game server, logged in, as the official login leaves it. */
	public static void loggedIn(String name, String pass) {
		register(name, pass);
		serverLogin(name, pass);
	}
}
