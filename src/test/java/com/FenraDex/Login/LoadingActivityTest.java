/*
 * Drives the loading screen through a login and through direct CheckingCallBack codes, and checks
 * which screen it opens or which toast it shows. Each login starts a fresh LoadingActivity, starts
 * a CheckThread on it, then calls JNIInterface.userLogin, so the check thread is running before
 * the login call. A registered account leads to MainActivity and an unknown one to BindActivity.
 * When file.xml on the card is older than the server folder, a confirmed dialog leads to
 * UpdateActivity instead. Failure codes are checked against their toasts, and program-update codes
 * against the update dialog and its web page.
 */
package com.FenraDex.Login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.FenraDex.AppTesting;
import com.FenraDex.CheckThread;
import com.FenraDex.CheckingInterface;
import com.FenraDex.JNIInterface;
import com.FenraDex.R;

import java.io.File;

import org.junit.Test;

/** The 91 platform's loading screen routes the login's answers. */
public class LoadingActivityTest extends AppTesting {
	/** The 91 platform's login, answered the way CheckThread delivers it. */
	private static Intent login(String name, String pass) {
		LoadingActivity screen = start(LoadingActivity.class);
		new CheckThread(screen).start();
		JNIInterface.userLogin(screen, name, pass, "10000");
		// The wait ends on either a started activity or the screen finishing, so a screen that
		// finishes with nothing started makes this helper return null.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null || screen.isFinishing());
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void boundAccountsPlayUnboundOnesBind() throws Exception {
		register("farmer", "pass1");
		// Points the native side at the card folder, where the second half of the test writes
		// file.xml.
		JNIInterface.setRunPath(SDCARD.getPath() + "/");
		assertEquals(".MainView.MainActivity", login("farmer", "pass1").getComponent().getShortClassName());
		assertEquals(".SubViews.BindActivity", login("stranger", "x").getComponent().getShortClassName());

		// A local version of 1.0 against a server folder of 2.0 holding a.txt makes the same login
		// stop at a dialog instead of opening the game.
		write(new File(SDCARD, "file.xml"), "<resource version=\"1.0\"/>");
		serverFolder("2.0", new String[] {"a.txt"}, "a.txt");
		LoadingActivity screen = start(LoadingActivity.class);
		new CheckThread(screen).start();
		JNIInterface.userLogin(screen, "farmer", "pass1", "10000");
		waitFor(() -> dialog() != null && dialog().isShowing());
		press(AlertDialog.BUTTON_POSITIVE);
		Intent update = shadowOf(screen).getNextStartedActivity();
		assertEquals(".Update.UpdateActivity", update.getComponent().getShortClassName());
		// A bound account reaches the update screen with an ACCOUNTSTATE of 3; the 0 passed here
		// is only the default for a missing extra.
		assertEquals(3, update.getIntExtra("ACCOUNTSTATE", 0));
	}

	@Test
	public void failuresAreToastedAndProgramUpdatesOfferThePage() {
		register("farmer", "pass1");
		LoadingActivity screen = start(LoadingActivity.class);
		new CheckThread(screen).start();
		String toast = toastAfter(() -> JNIInterface.userLogin(screen, "farmer", "wrong", "10000"));
		assertEquals(screen.getString(R.string.Login_yy_error), toast);
		// The two arrays run in step, each code's toast at the same index; only the account-error
		// code shows the message passed in rather than a string resource.
		String[] toasts = {screen.getString(R.string.neterror), screen.getString(R.string.servererror), "帐号被封"};
		int[] codes = {CheckingInterface.NETERROR, CheckingInterface.SERVERERROR, CheckingInterface.SINA_ACCOUNT_ERROR};
		for (int i = 0; i < codes.length; i++) {
			int code = codes[i];
			assertEquals(toasts[i], toastAfter(() -> screen.CheckingCallBack(code, "帐号被封")));
		}
		// Both codes bring up the same update dialog, and confirming it opens the update web page
		// each time.
		for (int code : new int[] {CheckingInterface.PROGRAM_FINE, CheckingInterface.PROGRAM_MUST_UPDATE}) {
			screen.CheckingCallBack(code, "");
			assertEquals(screen.getString(R.string.Login_Program_update_title), shadowOf(dialog()).getTitle().toString());
			press(AlertDialog.BUTTON_POSITIVE);
			assertEquals(".Update.UpdateWebActivity", opened(screen));
		}
	}

	@Test
	public void withNoAccountStateA10000IsANetworkFailureAndA0OrADismissedProgramUpdatePlaysOn() {
		LoadingActivity screen = start(LoadingActivity.class);
		assertEquals(screen.getString(R.string.neterror), toastAfter(() -> screen.CheckingCallBack(CheckingInterface.PROGRAM_OK, "")));
		screen.CheckingCallBack(CheckingInterface.PROGRAM_FINE, "");
		// Cancelling the dialog still plays on into the game; the main looper must idle so the
		// cancel handling runs before the check.
		dialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(".MainView.MainActivity", opened(screen));
		screen.CheckingCallBack(CheckingInterface.SUCCESS, "");
		assertEquals(".MainView.MainActivity", opened(screen));
	}
}
