/*
 * Tests LoginSelectorActivity and the LoginGFan flow with its sign-up, binding and exchange
 * screens. Before each test the phone-state permission and a device id are set and Collector's
 * call log is cleared. After each test the proxy properties and the GFanPay paid flag are reset,
 * so the sign-up test's redirect and the exchange test's payment state do not leak into other
 * tests. Accounts are made through JNIInterface, and results are checked through toasts, dialogs,
 * the next started screen and FenraDexStore.
 */
package com.FenraDex.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;

import com.FenraDex.AppTesting;
import com.FenraDex.CheckingInterface;
import com.FenraDex.JNIInterface;
import com.FenraDex.R;
import com.FenraDex.SubViews.BindActivity;
import com.FenraDex.SubViews.ExchangeActivity;
import com.FenraDex.SubViews.RegisterGFanActivity;
import com.gfan.sdk.pay.GFanPay;
import com.gfan.sdk.statistics.Collector;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stub.GFanSignUpServer;

/** The login selector, GFan's login and sign-up, binding and the exchange. */
public class GFanTest extends AppTesting {
	@Before
	public void device() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		Collector.CALLS.clear();
	}

	@After
	public void noProxyNorPayment() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		GFanPay.setPaid(false);
	}

	/**
	 * Opens LoginGFan, fills both fields and clicks login without waiting for an answer.
	 */
	private static LoginGFan gfanLogin(String name, String pass) {
		LoginGFan screen = start(LoginGFan.class);
		type(screen, R.id.GFan_Login_username, name);
		type(screen, R.id.GFan_Login_password, pass);
		click(screen, R.id.GFan_Login_Button);
		return screen;
	}

	/**
	 * Login answers arrive off the main thread, so this waits until the screen starts another one
	 * and returns its short class name.
	 */
	private static String next(Activity screen) {
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return opened(screen);
	}

	@Test
	public void theSelectorOpensEitherLogin() {
		LoginSelectorActivity screen = start(LoginSelectorActivity.class);
		click(screen, R.id.login_selector_1_btn);
		assertEquals(".Login.FenraDex", opened(screen));
		click(screen, R.id.login_selector_2_btn);
		assertEquals(".Login.LoginGFan", opened(screen));
	}

	@Test
	public void aNewGFanNameIsBoundOnceThenGoesStraightToTheGame() {
		// A name not yet bound to a game account goes to BindActivity, yet it is already saved
		// first in GFAN_USERSCACHE.
		LoginGFan screen = gfanLogin("gfanfarmer", "gpass");
		assertEquals(".SubViews.BindActivity", next(screen));
		assertTrue(screen.getSharedPreferences("FenraDexStore", 0).getString("GFAN_USERSCACHE", "").startsWith("gfanfarmer\ngpass\n"));
		BindActivity bind = start(BindActivity.class);
		// Creating a new game account from BindActivity completes the binding and opens the game.
		click(bind, R.id.Bind_Create_Account_Btn);
		assertEquals(".MainView.MainActivity", next(bind));

		// Once bound, the same login skips binding, and Collector has recorded the screen's resume
		// and the login click.
		LoginGFan again = gfanLogin("gfanfarmer", "gpass");
		assertEquals(".MainView.MainActivity", next(again));
		assertTrue(Collector.CALLS.contains("onResume") && Collector.CALLS.contains("click Login"));
		// The unbound name other becomes the last name, so a fresh screen prefills it and lists
		// gfanfarmer.
		assertEquals(".SubViews.BindActivity", next(gfanLogin("other", "opass")));
		LoginGFan third = start(LoginGFan.class);
		click(third, R.id.Login_more_select);
		assertEquals("other", text(third, R.id.GFan_Login_username));
		assertEquals("gfanfarmer", text(third, R.id.Accounts_name));
		// Deleting gfanfarmer after confirmation leaves other as the only cached account and as
		// the shared name.
		click(third, R.id.Accounts_delete_btn);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("other\nopass\n", third.getSharedPreferences("FenraDexStore", 0).getString("GFAN_USERSCACHE", ""));
		assertEquals("other", third.getSharedPreferences("FenraDexStore", 0).getString("GFanShareName", ""));
	}

	@Test
	public void gfanLoginMistakesAndAccountStates() {
		LoginGFan screen = start(LoginGFan.class);
		assertEquals(screen.getString(R.string.Login_username_empty), toastAfter(() -> gfanLogin("", "p")));
		assertEquals(screen.getString(R.string.Login_password_empty), toastAfter(() -> gfanLogin("n", "")));
		register("farmer", "pass1");
		// Under PLATFORM_ND a wrong password leaves FETCH_EXTRA_INT at 1, and CheckingCallBack
		// with PROGRAM_OK then toasts GFan_Login_error.
		JNIInterface.setPlatform(JNIInterface.PLATFORM_ND);
		JNIInterface.userLogin(screen, "farmer", "wrong", "10000");
		assertEquals(1, JNIInterface.getInt(JNIInterface.FETCH_EXTRA_INT));
		assertEquals(screen.getString(R.string.GFan_Login_error), toastAfter(() -> screen.CheckingCallBack(CheckingInterface.PROGRAM_OK, "")));
		assertEquals(screen.getString(R.string.neterror), toastAfter(() -> screen.CheckingCallBack(CheckingInterface.NETERROR, "")));
		// With no active network the login toasts the network error and hides its progress bar
		// again; the array holds the screen created inside the lambda.
		shadowOf((android.net.ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LoginGFan[] offline = new LoginGFan[1];
		assertEquals(screen.getString(R.string.neterror), toastAfter(() -> offline[0] = gfanLogin("n", "p")));
		assertEquals(View.INVISIBLE, offline[0].findViewById(R.id.GFan_Login_ProgressBar).getVisibility());
	}

	@Test
	public void gfanSignUpPostsTheFormToGFansServer() throws Exception {
		// Pointing http.proxyHost and http.proxyPort at the local GFanSignUpServer sends the
		// sign-up requests to it.
		GFanSignUpServer server = new GFanSignUpServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		LoginGFan login = start(LoginGFan.class);
		click(login, R.id.GFan_Register_Button);
		// The form is built from the intent that LoginGFan started for a result.
		RegisterGFanActivity screen = openForResult(login, RegisterGFanActivity.class);
		String[][] cases = {
			{"", "gnew", "secret1", "secret1", "GFan_register_eamil_tip"},
			{"a@b.cn", "", "secret1", "secret1", "GFan_register_name_tip"},
			{"a@b.cn", "gnew", "", "", "GFan_register_pass_tip"},
			{"a@b.cn", "gnew", "secret1", "secret2", "GFan_register_pass_same_tip"},
			{"a@b.cn", "gnew", "secret1", "secret1", "GFan_register_success"},
			{"c@d.cn", "a", "secret1", "secret1", "GFan_register_name_error"},
			{"c@d.cn", "gnew", "secret1", "secret1", "GFan_register_name_exist"},
			{"c@", "gnew2", "secret1", "secret1", "GFan_register_email_error"},
			{"a@b.cn", "gnew2", "secret1", "secret1", "GFan_register_email_exist"},
			{"c@d.cn", "gnew2", "123", "123", "GFan_register_pass_error"},
		};
		for (String[] c : cases) {
			type(screen, R.id.GFan_Register_email, c[0]);
			type(screen, R.id.GFan_Register_nick, c[1]);
			type(screen, R.id.GFan_Register_pass, c[2]);
			type(screen, R.id.GFan_Register_passcomfirm, c[3]);
			String toast = toastAfter(() -> click(screen, R.id.GFan_register_register_btn));
			assertEquals(c[4], screen.getString(screen.getResources().getIdentifier(c[4], "string", "com.FenraDex")), toast);
			// On success the form finishes and its result fills LoginGFan's fields; the later rows
			// reuse the same form instance.
			if (c[4].equals("GFan_register_success")) {
				assertTrue(screen.isFinishing());
				returnResult(login, screen);
				assertEquals("gnew", text(login, R.id.GFan_Login_username));
				assertEquals("secret1", text(login, R.id.GFan_Login_password));
			}
		}
		server.close();
		// Binding port 0 and then closing it leaves a local port with nothing listening, so the
		// next request fails to connect and the form toasts its network error.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		assertEquals(screen.getString(R.string.GFan_register_net_error), toastAfter(() -> click(screen, R.id.GFan_register_register_btn)));
	}

	@Test
	public void bindingAnExistingAccountAnswersEachMistake() {
		register("farmer", "pass1");
		register("taken", "pass2");
		// Binding taken to another GFan user makes it an already-bound account for the cases
		// below.
		JNIInterface.gfanUserLogin("someone", "x", "10000", "");
		JNIInterface.BindYYAccountForSina("taken", "pass2", true);
		assertEquals(".SubViews.BindActivity", next(gfanLogin("gfanfarmer", "gpass")));
		BindActivity screen = start(BindActivity.class);
		// Rows give username, password and the expected string resource name: empty fields, an
		// unknown name, a wrong password and an account that is already bound.
		String[][] cases = {{"", "", "Login_password_empty"}, {"nobody", "x", "APP_Account_Not_Exist"},
			{"farmer", "wrong", "APP_Password_Error"}, {"taken", "pass2", "APP_Account_Has_Bind"}};
		for (String[] c : cases) {
			type(screen, R.id.Bind_Account_username_edit, c[0]);
			type(screen, R.id.Bind_Account_password_edit, c[1]);
			String toast = toastAfter(() -> click(screen, R.id.Bind_Bind_Account_Btn));
			assertEquals(screen.getString(screen.getResources().getIdentifier(c[2], "string", "com.FenraDex")), toast);
		}
		type(screen, R.id.Bind_Account_username_edit, "farmer");
		type(screen, R.id.Bind_Account_password_edit, "pass1");
		click(screen, R.id.Bind_Bind_Account_Btn);
		assertEquals(".MainView.MainActivity", next(screen));
		// A fresh login as gfanfarmer now reports FETCH_EXTRA_INT 0 and the bound game name
		// farmer.
		JNIInterface.gfanUserLogin("gfanfarmer", "gpass", "10000", "");
		assertEquals(0, JNIInterface.getInt(JNIInterface.FETCH_EXTRA_INT));
		assertEquals("farmer", JNIInterface.getString(JNIInterface.FETCH_USER_NAME));
	}

	@Test
	public void exchangeChecksTheAmountAndHandsThePaymentToBilling() {
		ExchangeActivity screen = start(ExchangeActivity.class);
		// Rows give the input and the expected tip: empty input asks for a number, while
		// non-numeric and negative input are errors.
		String[][] refused = {{"", "GFan_exchange_put_num"}, {"abc", "GFan_exchange_error_tip"}, {"-5", "GFan_exchange_error_tip"}};
		for (String[] c : refused) {
			type(screen, R.id.GFan_exchange_input, c[0]);
			String toast = toastAfter(() -> click(screen, R.id.GFan_pay_btn));
			assertEquals(screen.getString(screen.getResources().getIdentifier(c[1], "string", "com.FenraDex")), toast);
		}
		type(screen, R.id.GFan_exchange_input, "3");
		click(screen, R.id.GFan_pay_btn);
		// The confirmation turns 3 into 30 in its message; while unpaid, GFanPay's refusal is
		// toasted and the progress bar is hidden again.
		assertEquals(screen.getString(R.string.GFan_exchange_buy_tip, "3", "30"), dialogMessage());
		String toast = toastAfter(() -> press(AlertDialog.BUTTON_POSITIVE));
		assertEquals("支付未完成：3机锋券 / 30金豆", toast);
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.GFan_Exchange_ProgressBar).getVisibility());
		// Marking the payment as paid makes the same purchase toast the success string.
		GFanPay.setPaid(true);
		click(screen, R.id.GFan_pay_btn);
		assertEquals(screen.getString(R.string.GFan_exchange_pay_success), toastAfter(() -> press(AlertDialog.BUTTON_POSITIVE)));
	}
}
