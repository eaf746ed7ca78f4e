/*
 * Drives the FenraDex login screen end to end against the native library. Accounts are registered
 * through JNIInterface, credentials are typed and buttons clicked, and the test then checks
 * toasts, dialogs, the next started screen and the FenraDexStore preferences. One helper returns
 * the toast a login raises, and the other waits for MainActivity to open.
 */
package com.FenraDex.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.webkit.WebView;

import com.FenraDex.AppTesting;
import com.FenraDex.CheckingInterface;
import com.FenraDex.R;
import com.FenraDex.SubViews.RegisterActivity;
import com.FenraDex.Update.UpdateWebActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Official login, saved accounts, registration and the update page. */
public class FenraDexTest extends AppTesting {
	/**
	 * Returns the toast the attempt raises; toastAfter waits because the answer arrives from
	 * another thread.
	 */
	private static String login(FenraDex screen, String name, String pass) {
		type(screen, R.id.Login_yy_username, name);
		type(screen, R.id.Login_yy_password, pass);
		return toastAfter(() -> click(screen, R.id.Login_yy_Button));
	}

	/**
	 * The success path: waits for MainActivity to be started asynchronously and fails if any other
	 * screen opens.
	 */
	private static FenraDex loginToGame(String name, String pass) {
		FenraDex screen = start(FenraDex.class);
		type(screen, R.id.Login_yy_username, name);
		type(screen, R.id.Login_yy_password, pass);
		click(screen, R.id.Login_yy_Button);
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(".MainView.MainActivity", opened(screen));
		return screen;
	}

	/**
	 * This is the preferences file where the login screen keeps LASTUSERNAME and UsersCache.
	 */
	private static SharedPreferences store() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("FenraDexStore", Context.MODE_PRIVATE);
	}

	@Test
	public void aRegisteredUserLogsInToTheGameAndIsSaved() {
		register("farmer1", "pass1");
		loginToGame("farmer1", "pass1");
		assertEquals("farmer1", store().getString("LASTUSERNAME", ""));
		// UsersCache uses FenraDexConfig's format, with one name line and then one password line
		// per account.
		assertEquals("farmer1\npass1\n", store().getString("UsersCache", ""));
		// A fresh screen fills both fields from the last saved account.
		FenraDex again = start(FenraDex.class);
		assertEquals("farmer1", text(again, R.id.Login_yy_username));
		assertEquals("pass1", text(again, R.id.Login_yy_password));
	}

	@Test
	public void mistakesAreToasted() {
		register("farmer1", "pass1");
		FenraDex screen = start(FenraDex.class);
		// A wrong password or an unknown name brings back the server's own message text, while
		// empty fields and a missing network use local string resources.
		assertEquals("密码错误", login(screen, "farmer1", "wrong"));
		assertEquals("帐号nobody不存在", login(screen, "nobody", "pass1"));
		assertEquals(screen.getString(R.string.Login_username_empty), login(screen, "", "pass1"));
		assertEquals(screen.getString(R.string.Login_password_empty), login(screen, "farmer1", ""));
		// Clearing the active network makes the screen report the network error and open nothing.
		ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(screen.getString(R.string.neterror), login(screen, "farmer1", "pass1"));
		assertNull(opened(screen));
	}

	@Test
	public void aNewerServerResourceMustBeUpdated() throws Exception {
		// The local file.xml says version 1.0, and serverFolder publishes 2.0 with a.txt present,
		// so the check during login finds a newer resource.
		write(new File(SDCARD, "file.xml"), "<resource version=\"1.0\"/>");
		serverFolder("2.0", new String[] {"a.txt"}, "a.txt");
		register("farmer1", "pass1");
		FenraDex screen = start(FenraDex.class);
		type(screen, R.id.Login_yy_username, "farmer1");
		type(screen, R.id.Login_yy_password, "pass1");
		click(screen, R.id.Login_yy_Button);
		// The version check answers off the main thread; the positive button of the mandatory
		// dialog opens UpdateActivity.
		waitFor(() -> dialog() != null && dialog().isShowing());
		assertEquals("发现新的游戏资源（版本2.0），更新后才能进入游戏", dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(".Update.UpdateActivity", opened(screen));

		// With fenradex.update.optional set, the same newer version brings up an optional dialog,
		// and its negative button skips the update and goes on to MainActivity.
		System.setProperty("fenradex.update.optional", "true");
		click(screen, R.id.Login_yy_Button);
		waitFor(() -> dialog().isShowing() && dialogMessage().equals("发现新的游戏资源（版本2.0），现在更新吗？"));
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(".MainView.MainActivity", opened(screen));
	}

	@Test
	public void programUpdatesOpenTheChannelsDownloadPage() {
		FenraDex screen = start(FenraDex.class);
		// PROGRAM_FINE and PROGRAM_MUST_UPDATE both show the program-update dialog with different
		// messages; the positive button starts UpdateWebActivity, which loads the channel's
		// download page in its web view.
		for (int code : new int[] {CheckingInterface.PROGRAM_FINE, CheckingInterface.PROGRAM_MUST_UPDATE}) {
			screen.CheckingCallBack(code, "");
			assertEquals(screen.getString(R.string.Login_Program_update_title), shadowOf(dialog()).getTitle().toString());
			assertEquals(code == CheckingInterface.PROGRAM_MUST_UPDATE ? "程序有新版本，必须更新后才能进入游戏" : "程序有新版本，现在更新吗？", dialogMessage());
			press(AlertDialog.BUTTON_POSITIVE);
			Intent page = shadowOf(screen).getNextStartedActivity();
			WebView web = (WebView) start(UpdateWebActivity.class, page).findViewById(R.id.Update_webview);
			assertEquals("http://download.farmgame.example/", shadowOf(web).getLastLoadedUrl());
		}
	}

	@Test
	public void savedAccountsFillPickAndDelete() {
		register("farmer1", "pass1");
		register("farmer2", "pass2");
		// Two logins save both accounts with farmer2 last, so farmer2 becomes the prefilled name.
		loginToGame("farmer1", "pass1");
		loginToGame("farmer2", "pass2");
		FenraDex screen = start(FenraDex.class);
		// Clearing the name field first shows that opening the list fills it again with the last
		// account.
		type(screen, R.id.Login_yy_username, "");
		click(screen, R.id.Login_more_select);
		LinearLayout list = (LinearLayout) screen.findViewById(R.id.Login_accounts_layout);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("farmer2", text(screen, R.id.Login_yy_username));
		// The list has one entry, farmer1, and not the farmer2 shown in the field.
		assertEquals(1, list.getChildCount());
		assertEquals("farmer1", text(screen, R.id.Accounts_name));

		// Picking an entry copies its name and password into the fields.
		list.getChildAt(0).findViewById(R.id.Account_layout).performClick();
		assertEquals("farmer1", text(screen, R.id.Login_yy_username));
		assertEquals("pass1", text(screen, R.id.Login_yy_password));

		click(screen, R.id.Login_more_select);
		// Deleting asks for confirmation; once confirmed, UsersCache and LASTUSERNAME hold just
		// farmer2.
		list.getChildAt(0).findViewById(R.id.Accounts_delete_btn).performClick();
		assertEquals(screen.getString(R.string.Login_DeleteUserTipContent, "farmer1"), dialogMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("farmer2\npass2\n", store().getString("UsersCache", ""));
		assertEquals("farmer2", store().getString("LASTUSERNAME", ""));
	}

	@Test
	public void registrationChecksItsRulesThenReturnsTheAccountToLogin() {
		FenraDex login = start(FenraDex.class);
		// The register button starts RegisterActivity, and the test builds that screen from the
		// started intent.
		click(login, R.id.Login_yy_Register_Button);
		Intent form = shadowOf(login).getNextStartedActivity();
		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, form).setup().get();
		register("taken1", "pass1");
		// Each row gives a username, a password, a confirmation and the expected toast. A
		// three-character name (abc) gets Register_noname_tip while four (abcd) passes, and a
		// three-character password gets Register_nopass_tip. The taken name gets the server's own
		// message.
		String[][] cases = {
			{"yYab", "pass1", "pass1", screen.getString(R.string.Register_username_yy)},
			{"ab_c", "pass1", "pass1", screen.getString(R.string.Register_username_error)},
			{"", "pass1", "pass1", screen.getString(R.string.Register_username_error)},
			{"abc", "pass1", "pass1", screen.getString(R.string.Register_noname_tip)},
			{"abcd", "abc", "abc", screen.getString(R.string.Register_nopass_tip)},
			{"abcd", "abcd", "abce", screen.getString(R.string.Register_passnotsame_tip)},
			{"taken1", "pass2", "pass2", "帐号taken1已被注册"},
		};
		for (String[] c : cases) {
			type(screen, R.id.Register_username_Edit, c[0]);
			type(screen, R.id.Register_password_Edit, c[1]);
			type(screen, R.id.Register_password_confirm_Edit, c[2]);
			// c[0] labels the failing row in the assertion message.
			assertEquals(c[0], c[3], toastAfter(() -> click(screen, R.id.Register_register_Button)));
		}
		type(screen, R.id.Register_username_Edit, "newfarmer");
		type(screen, R.id.Register_password_Edit, "secret");
		type(screen, R.id.Register_password_confirm_Edit, "secret");
		click(screen, R.id.Register_register_Button);
		// The form finishes asynchronously; its result is handed to the login screen by hand,
		// which then toasts success and fills in the new credentials.
		waitFor(screen::isFinishing);
		Intent result = shadowOf(screen).getResultIntent();
		String toast = toastAfter(() -> shadowOf(login).receiveResult(form, Activity.RESULT_OK, result));
		assertEquals(login.getString(R.string.Register_success_tip), toast);
		assertEquals("newfarmer", text(login, R.id.Login_yy_username));
		assertEquals("secret", text(login, R.id.Login_yy_password));
		// A code of 0 from serverLogin shows that the account really exists on the game server.
		assertEquals(0, serverLogin("newfarmer", "secret"));
	}
}
