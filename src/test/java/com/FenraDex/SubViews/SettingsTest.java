/*
 * Drives the settings screens as a logged-in player. The main setting screen opens editor
 * activities for a result, takes the value each returns and commits everything through the native
 * interface on confirm. edit types a value, confirms and reports the returned extra, or null if
 * the editor stayed open, so each rule is checked by its toast and its outcome. The tests also
 * cover the more-settings screen committing only changed choices, and the password change, which
 * is checked by logging in again.
 */
package com.FenraDex.SubViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.RadioGroup;

import com.FenraDex.AppTesting;
import com.FenraDex.JNIInterface;
import com.FenraDex.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Settings, more settings and the password. */
public class SettingsTest extends AppTesting {
	@Before
	public void farmer() {
		loggedIn("farmer", "pass1");
	}

	/** Types into an editor, confirms, and says what it returned (null: it stayed open or sent nothing). */
	private static String edit(Activity editor, int field, int confirm, String value, String key) {
		type(editor, field, value);
		click(editor, confirm);
		// An editor that refuses the value stays open, and null reports that without reading a
		// result.
		if (!editor.isFinishing()) {
			return null;
		}
		return shadowOf(editor).getResultIntent().getStringExtra(key);
	}

	@Test
	public void nicknameAndSignAreCommittedInOneSetting() {
		SettingActivity screen = start(SettingActivity.class);
		assertEquals("farmer", text(screen, R.id.Setting_nickname_nick));
		tap(screen, R.id.Setting_nickname_button);
		// The tap starts the editor for a result; returnResult hands that result back, after which
		// the setting screen shows the new nickname.
		NicknameActivity nick = openForResult(screen, NicknameActivity.class);
		// The editor trims the spaces around the nickname before returning it.
		assertEquals("小农夫", edit(nick, R.id.Nickname_tip_edit, R.id.Nickname_confirm, " 小农夫 ", "NICKNAME"));
		returnResult(screen, nick);
		tap(screen, R.id.Setting_sign_button);
		SignActivity sign = openForResult(screen, SignActivity.class);
		type(sign, R.id.Sign_tip_edit, "种菜");
		assertEquals("2/20", text(sign, R.id.Sign_max_char_Text));
		assertEquals("种菜", edit(sign, R.id.Sign_tip_edit, R.id.Sign_confirm, "种菜", "SIGN"));
		returnResult(screen, sign);
		assertEquals("小农夫", text(screen, R.id.Setting_nickname_nick));

		// Nothing reaches the native side until confirm; afterwards the nickname and sign read
		// back through their fetch codes.
		String toast = toastAfter(() -> click(screen, R.id.Setting_confirm_btn));
		assertEquals(screen.getString(R.string.Setting_success), toast);
		assertTrue(screen.isFinishing());
		assertEquals("小农夫", JNIInterface.getString(JNIInterface.FETCH_USER_NAME));
		assertEquals("种菜", JNIInterface.getString(JNIInterface.FETCH_USER_SIGN1));
	}

	@Test
	public void moreFetchesTheUserThenOpensAndPasswordOpens() {
		SettingActivity screen = start(SettingActivity.class);
		tap(screen, R.id.Setting_more_button);
		// The more-settings screen opens only once the user has been fetched, so the test waits
		// for the started activity.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(".SubViews.MoreSettingActivity", opened(screen));
		tap(screen, R.id.Setting_password_button);
		assertEquals(".SubViews.ModifyPassword", opened(screen));
	}

	@Test
	public void nicknameAndSignRules() {
		NicknameActivity nick = start(NicknameActivity.class);
		// Each pair holds a refused input and the name of the string its toast shows. Trimmed, '
		// ab  ' has two characters and 'abcdefg' has seven; both fail on length, and a double
		// quote is refused as a bad character.
		String[][] refused = {{"", "nickname_empty"}, {"  ab  ", "Nickname_wrong_length"},
			{"abcdefg", "Nickname_wrong_length"}, {"ab\"c", "Setting_Nick_Error"}};
		for (String[] c : refused) {
			String toast = toastAfter(() -> edit(nick, R.id.Nickname_tip_edit, R.id.Nickname_confirm, c[0], "NICKNAME"));
			assertEquals(nick.getString(nick.getResources().getIdentifier(c[1], "string", "com.FenraDex")), toast);
		}
		// The current nickname closes the editor with an empty NICKNAME extra.
		assertEquals("", edit(nick, R.id.Nickname_tip_edit, R.id.Nickname_confirm, "farmer", "NICKNAME"));

		SignActivity sign = start(SignActivity.class);
		// Twenty-five characters leave 20 in the field.
		type(sign, R.id.Sign_tip_edit, "1234567890123456789012345");
		assertEquals("20/20", text(sign, R.id.Sign_max_char_Text));
		String toast = toastAfter(() -> edit(sign, R.id.Sign_tip_edit, R.id.Sign_confirm, "a\"b", "SIGN"));
		assertEquals(sign.getString(R.string.Setting_Nick_Error), toast);
		// An empty sign is accepted and returned as empty, unlike an empty nickname.
		assertEquals("", edit(sign, R.id.Sign_tip_edit, R.id.Sign_confirm, "", "SIGN"));
	}

	@Test
	public void moreSettingsCommitOnlyWhatChanged() {
		// The QQ value is set on the native side before the screen starts, so the screen shows it
		// on load.
		SettingObject qq = new SettingObject();
		qq.QQ = "12345";
		JNIInterface.Setting(qq);
		MoreSettingActivity screen = start(MoreSettingActivity.class);
		assertEquals("12345", text(screen, R.id.Setting_QQ_QQ));
		tap(screen, R.id.Setting_Tel_button);
		TelActivity tel = openForResult(screen, TelActivity.class);
		assertEquals("13800138000", edit(tel, R.id.Tel_tip_edit, R.id.Tel_confirm, " 13800138000 ", "TEL"));
		returnResult(screen, tel);
		tap(screen, R.id.Setting_friend_button);
		// Item 1 in each choice dialog, confirmed with the positive button, is committed as 2, as
		// is the girl radio button.
		shadowOf(dialog()).clickOnItem(1);
		press(AlertDialog.BUTTON_POSITIVE);
		tap(screen, R.id.Setting_MchSet_button);
		shadowOf(dialog()).clickOnItem(1);
		press(AlertDialog.BUTTON_POSITIVE);
		((RadioGroup) screen.findViewById(R.id.Setting_sex_radiogroup)).check(R.id.Setting_sex_radiobtn_girl);

		String toast = toastAfter(() -> click(screen, R.id.Setting_more_confirm));
		assertEquals(screen.getString(R.string.Setting_success), toast);
		assertTrue(screen.isFinishing());
		assertEquals("12345", JNIInterface.getString(JNIInterface.FETCH_QQ));
		assertEquals("13800138000", JNIInterface.getString(JNIInterface.FETCH_TEL));
		assertEquals(2, JNIInterface.getInt(JNIInterface.FETCH_FRIEND_SET));
		assertEquals(2, JNIInterface.getInt(JNIInterface.FETCH_MARR_SET));
		assertEquals(2, JNIInterface.getInt(JNIInterface.FETCH_SEX_SET));

		// A second screen picks item 0 and leaves each dialog with the neutral button. With
		// nothing changed, confirm closes the screen without a commit, and the check code reset to
		// -1 stays -1.
		MoreSettingActivity unchanged = start(MoreSettingActivity.class);
		for (int button : new int[] {R.id.Setting_friend_button, R.id.Setting_MchSet_button}) {
			tap(unchanged, button);
			shadowOf(dialog()).clickOnItem(0);
			press(AlertDialog.BUTTON_NEUTRAL);
		}
		ShadowToast.reset();
		JNIInterface.resetCheckCode(-1);
		click(unchanged, R.id.Setting_more_confirm);
		assertTrue(unchanged.isFinishing());
		assertEquals(-1, JNIInterface.getCheckInfo().code);
	}

	@Test
	public void editorsCountTrimAndStayOpenWhenUnchanged() {
		Activity[] editors = {start(QQActivity.class), start(TelActivity.class), start(EMailActivity.class)};
		int[][] ids = {{R.id.QQ_tip_edit, R.id.QQ_max_char_Text, R.id.QQ_confirm},
			{R.id.Tel_tip_edit, R.id.Tel_max_char_Text, R.id.Tel_confirm},
			{R.id.Email_tip_edit, R.id.Email_max_char_Text, R.id.Email_confirm}};
		String[] counters = {"10/10", "18/18", "32/32"};
		String[] keys = {"QQ", "TEL", "EMAIL"};
		for (int i = 0; i < editors.length; i++) {
			// Forty characters are cut to each editor's limit of 10, 18 and 32. A blank value
			// keeps the editor open, and ' a1 ' is trimmed to a1.
			type(editors[i], ids[i][0], "1234567890123456789012345678901234567890");
			assertEquals(counters[i], text(editors[i], ids[i][1]));
			assertNull(edit(editors[i], ids[i][0], ids[i][2], "  ", keys[i]));
			assertEquals("a1", edit(editors[i], ids[i][0], ids[i][2], " a1 ", keys[i]));
		}
	}

	@Test
	public void passwordRulesThenTheChange() {
		ModifyPassword screen = start(ModifyPassword.class);
		// The cases run in order on one screen. A blank old password and a three-character new one
		// share the empty toast, a mismatched confirmation and an underscore have their own
		// toasts, and a wrong old password gets the server's message.
		String[][] cases = {
			{"", "newpass", "newpass", screen.getString(R.string.Setting_password_pass_empty)},
			{"pass1", "abc", "abc", screen.getString(R.string.Setting_password_pass_empty)},
			{"pass1", "newpass", "newpasx", screen.getString(R.string.Setting_password_pass_not_same)},
			{"pass1", "new_pass", "new_pass", screen.getString(R.string.Setting_password_pass_error)},
			{"wrong", "newpass", "newpass", "原密码错误"},
			{"pass1", "newpass", "newpass", screen.getString(R.string.Setting_password_success)},
		};
		for (String[] c : cases) {
			type(screen, R.id.Password_old_pass_edit, c[0]);
			type(screen, R.id.Password_new_pass_edit, c[1]);
			type(screen, R.id.Password_new_pass_confirm, c[2]);
			// Focus sits on the confirmation field when confirm is clicked, as it would after
			// typing there.
			shadowOf(screen).setCurrentFocus(screen.findViewById(R.id.Password_new_pass_confirm));
			// The failure message names the case by its old and new passwords.
			assertEquals(c[0] + "/" + c[1], c[3], toastAfter(() -> click(screen, R.id.Password_confrim)));
		}
		assertTrue(screen.isFinishing());
		// After the last, successful case, the server accepts only the new password.
		assertEquals(0, serverLogin("farmer", "newpass"));
		assertFalse(serverLogin("farmer", "pass1") == 0);
	}
}
