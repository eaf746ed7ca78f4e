/*
 * Tests ExtractActivity, which copies the bundled resources to SDCARD before login. Each test
 * fakes the storage state and free space with storage(), starts the screen, and then checks which
 * screen it opened and which files exist.
 */
package com.FenraDex.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.FenraDex.AppTesting;
import com.FenraDex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

public class ExtractActivityTest extends AppTesting {
	/**
	 * Registers data-directory stats of 100000 blocks with freeBlocks free and available; in the
	 * cases below 3000 counts as low storage and 10000 as enough.
	 */
	private static void storage(String state, int freeBlocks) {
		ShadowEnvironment.setExternalStorageState(state);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, freeBlocks, freeBlocks);
	}

	@Test
	public void copiesTheListedResourcesThenOpensLogin() {
		storage(Environment.MEDIA_MOUNTED, 10000);
		ExtractActivity screen = start(ExtractActivity.class);
		// The copy runs off the main thread, so the test waits until a next screen has been
		// started.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(".Login.FenraDex", opened(screen));
		assertTrue(new File(SDCARD, "file.xml").exists());
		assertTrue(new File(SDCARD, "config.txt").exists());
		assertTrue(new File(SDCARD, "img/farm.txt").exists());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void opensLoginAtOnceWhenTheSameVersionIsThere() throws Exception {
		storage(Environment.MEDIA_MOUNTED, 10000);
		SDCARD.mkdirs();
		// Copying the bundled file.xml first makes the stored version match the asset's, so login
		// opens without any wait and nothing else is copied.
		InputStream in = org.robolectric.RuntimeEnvironment.getApplication().getAssets().open("FenraDex/file.xml");
		FileOutputStream out = new FileOutputStream(new File(SDCARD, "file.xml"));
		out.write(in.readAllBytes());
		out.close();
		ExtractActivity screen = start(ExtractActivity.class);
		assertEquals(".Login.FenraDex", opened(screen));
		assertFalse(new File(SDCARD, "config.txt").exists());
	}

	@Test
	public void showsTheStorageTipsAndOpensNothing() {
		String[][] cases = {
			{Environment.MEDIA_UNMOUNTED, "10000", "Extract_sacard_unmounted"},
			{Environment.MEDIA_REMOVED, "10000", "Extract_no_sacard"},
			{Environment.MEDIA_MOUNTED, "3000", "Extract_low_storage"},
		};
		int[] tips = {R.string.Extract_sacard_unmounted, R.string.Extract_no_sacard, R.string.Extract_low_storage};
		for (int i = 0; i < cases.length; i++) {
			storage(cases[i][0], Integer.parseInt(cases[i][1]));
			ExtractActivity screen = start(ExtractActivity.class);
			assertEquals(cases[i][2], screen.getString(tips[i]), text(screen, R.id.Extract_tip));
			assertNull(opened(screen));
		}
		// No case passed the storage checks, so SDCARD was never created.
		assertFalse(SDCARD.exists());
	}
}
