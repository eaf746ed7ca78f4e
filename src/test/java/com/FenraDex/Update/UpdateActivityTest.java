/*
 * Runs the resource update screen against a card whose file.xml is at version 1.0, a server folder
 * at 2.0 holding some of FILES, and a login as farmer1. update prepares all of this and returns an
 * unstarted controller, so a test can drive the lifecycle itself; startUpdate also sets the screen
 * up. The tests follow a full copy into the game, a missing file followed by a retry, cancel and
 * back, and destroying the screen while it loads. They also check a screen started without that
 * preparation and the size text in bytes, kilobytes and megabytes.
 */
package com.FenraDex.Update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.FenraDex.AppTesting;
import com.FenraDex.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The resource update screen. */
public class UpdateActivityTest extends AppTesting {
	private static final String[] FILES = {"a.txt", "img/b.txt"};

	private UpdateActivity startUpdate(String... present) throws Exception {
		return update(present).setup().get();
	}

	private ActivityController<UpdateActivity> update(String... present) throws Exception {
		write(new File(SDCARD, "file.xml"), "<resource version=\"1.0\"/>");
		// present names which of FILES exist on the server; any left out fail to copy.
		serverFolder("2.0", FILES, present);
		loggedIn("farmer1", "pass1");
		return Robolectric.buildActivity(UpdateActivity.class);
	}

	@Test
	public void copiesTheServerFilesThenOpensTheGame() throws Exception {
		UpdateActivity screen = startUpdate(FILES);
		// The success toast is caught while the test waits for the game to open.
		String toast = toastAfter(() -> waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
		assertEquals(".MainView.MainActivity", opened(screen));
		assertEquals(screen.getString(R.string.UPDATE_update_success_tip), toast);
		// Each copied file's data comes from the server folder, and file.xml is rewritten with the
		// server version.
		assertEquals("data of img/b.txt", new String(java.nio.file.Files.readAllBytes(new File(SDCARD, "img/b.txt").toPath())));
		assertTrue(new String(java.nio.file.Files.readAllBytes(new File(SDCARD, "file.xml").toPath())).contains("2.0"));
		assertEquals("file.xml", text(screen, R.id.UPDATE_file_name));
		assertTrue(screen.isFinishing());
		assertEquals(0, serverLogin("farmer1", "pass1"));
	}

	@Test
	public void aMissingFileShowsTheTipAndRetryGoesOn() throws Exception {
		UpdateActivity screen = startUpdate("a.txt");
		waitFor(() -> screen.findViewById(R.id.UPDATE_retry).getVisibility() == View.VISIBLE);
		assertEquals("文件img/b.txt更新失败，请重试", text(screen, R.id.UPDATE_message));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.UPDATE_LOADING_VIEW).getVisibility());
		// The missing file is written into the server folder named by the fenradex.update.dir
		// property, so the retry finds it there.
		write(new File(System.getProperty("fenradex.update.dir"), "img/b.txt"), "late");
		click(screen, R.id.UPDATE_retry);
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(".MainView.MainActivity", opened(screen));
		assertTrue(new File(SDCARD, "img/b.txt").exists());
	}

	@Test
	public void cancelStopsAndCloses() throws Exception {
		UpdateActivity screen = startUpdate();
		click(screen, R.id.UPDATE_cancel);
		assertTrue(screen.isFinishing());
		assertNull(opened(screen));
	}

	@Test
	public void backAsksFirstThenStopsAndCloses() throws Exception {
		UpdateActivity screen = startUpdate();
		// A full back press opens a confirmation dialog instead of closing; the positive button
		// then closes the screen without opening the game.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(screen.isFinishing());
		assertEquals(screen.getString(R.string.UPDATE_cancel_udpate_tip), dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
		assertNull(opened(screen));
	}

	@Test
	public void aScreenDestroyedWhileLoadingStopsItsThread() throws Exception {
		ActivityController<UpdateActivity> controller = update(FILES).setup();
		// The loading thread is read from its private field so the test can wait for it to end
		// after destroy.
		Thread loading = ReflectionHelpers.getField(controller.get(), "mLoadingThread");
		controller.pause().stop().destroy();
		loading.join(3000);
		assertFalse(loading.isAlive());
	}

	@Test
	public void aStepThatIsNeitherConfigNorResourceShowsTheError() {
		// Started without the server preparation, the screen shows the generic error message.
		UpdateActivity screen = start(UpdateActivity.class);
		assertEquals(screen.getString(R.string.error), text(screen, R.id.UPDATE_message));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.UPDATE_message).getVisibility());
	}

	@Test
	public void sizesReadInBytesKilobytesAndMegabytes() {
		UpdateActivity screen = start(UpdateActivity.class);
		UpdateActivity.LoadingHandler handler = screen.new LoadingHandler(Looper.getMainLooper());
		// 500 of 1023 stay in bytes, while 2048 reads 2.00KB and 3*1024*1024 reads 3.00MB, so each
		// unit steps at 1024 and shows two decimals.
		int[][] sizes = {{500, 1023}, {2048, 3 * 1024 * 1024}};
		String[] shown = {"500B/1023B", "2.00KB/3.00MB"};
		for (int i = 0; i < sizes.length; i++) {
			LoadingInfo info = new LoadingInfo();
			info.nLoadSize = sizes[i][0];
			info.nTotalSize = sizes[i][1];
			handler.dealWithLoading(info);
			assertEquals(shown[i], text(screen, R.id.UPDATE_loading_size));
		}
	}
}
