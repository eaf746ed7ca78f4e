/*
 * Drives the message screens, the friend search and the web pages as a logged-in player. It checks
 * their toasts, counters and closing, and what the native stub records for that account. Each test
 * starts from the login done in farmer. send types into a field, clicks the confirm button and
 * returns the toast that follows. The web pages are checked for their starting address and bridge
 * object, and for which links stay in the view and which go out through a viewer intent.
 * assertBridge checks the screen's public methods against the names it is given.
 */
package com.FenraDex.SubViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.FenraDex.AppTesting;
import com.FenraDex.JNIInterface;
import com.FenraDex.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stub.NativeLibrary;

/** The speaker, messages, the GM, friends and the web pages. */
public class MessagesTest extends AppTesting {
	@Before
	public void farmer() {
		loggedIn("farmer", "pass1");
	}

	/**
	 * Returns the latest toast after the click, so one call reports a refusal or a success alike.
	 */
	private static String send(Activity screen, int edit, int confirm, String text) {
		type(screen, edit, text);
		return toastAfter(() -> click(screen, confirm));
	}

	@Test
	public void speakerCountsRefusesEmptyAndSends() {
		SpeakerActivity screen = start(SpeakerActivity.class);
		// Forty characters typed leave 30 in the field, and the counter reads 30/30.
		type(screen, R.id.Speaker_tip_edit, "1234567890123456789012345678901234567890");
		assertEquals("30/30", text(screen, R.id.Speaker_max_char_Text));
		assertEquals(screen.getString(R.string.nickname_empty), send(screen, R.id.Speaker_tip_edit, R.id.Speaker_confirm, ""));
		assertEquals(screen.getString(R.string.Speaker_success_tip), send(screen, R.id.Speaker_tip_edit, R.id.Speaker_confirm, "大家好"));
		// A successful send closes the screen, and the stub records the text under the sender's
		// account.
		assertTrue(screen.isFinishing());
		assertEquals(Arrays.asList("speaker 大家好"), NativeLibrary.records("farmer"));
	}

	@Test
	public void aRefusedMessageKeepsItsText() {
		// Resetting the native stub drops the login. The send is then refused with the stub's own
		// message, and the screen keeps both itself and the typed text.
		NativeLibrary.reset();
		SpeakerActivity screen = start(SpeakerActivity.class);
		assertEquals("请先登录", send(screen, R.id.Speaker_tip_edit, R.id.Speaker_confirm, "大家好"));
		assertFalse(screen.isFinishing());
		assertEquals("大家好", text(screen, R.id.Speaker_tip_edit));
	}

	@Test
	public void leaveMessageTipsCycleAndAppendThenSend() {
		LeaveMessageActivity screen = start(LeaveMessageActivity.class);
		assertEquals(screen.getString(R.string.leavemsg_tips_1), text(screen, R.id.leavemsg_sample_text));
		click(screen, R.id.leavemsg_change_msg);
		assertEquals(screen.getString(R.string.leavemsg_tips_2), text(screen, R.id.leavemsg_sample_text));
		// Ten clicks in all bring the sample back to the first tip.
		for (int i = 0; i < 9; i++) {
			click(screen, R.id.leavemsg_change_msg);
		}
		assertEquals(screen.getString(R.string.leavemsg_tips_1), text(screen, R.id.leavemsg_sample_text));
		assertEquals(screen.getString(R.string.leavemsg_empty), toastAfter(() -> click(screen, R.id.leavemsg_confirm)));
		type(screen, R.id.leavemsg_edit, "你好，");
		// Clicking the sample appends it to what is already typed instead of replacing it.
		click(screen, R.id.leavemsg_sample_text);
		String message = "你好，" + screen.getString(R.string.leavemsg_tips_1);
		assertEquals(message, text(screen, R.id.leavemsg_edit));
		assertEquals(screen.getString(R.string.leavemsg_success), toastAfter(() -> click(screen, R.id.leavemsg_confirm)));
		assertEquals(Arrays.asList("message " + message), NativeLibrary.records("farmer"));
	}

	@Test
	public void gmMessagesSkipEmptyAndSend() {
		SendMsgActivity screen = start(SendMsgActivity.class);
		type(screen, R.id.Leavemsg_GM_tip_edit, "abc");
		assertEquals("3/80", text(screen, R.id.Leavemsg_GM_max_char_Text));
		// Emptying the field and confirming neither sends nor shows a toast.
		type(screen, R.id.Leavemsg_GM_tip_edit, "");
		click(screen, R.id.Leavemsg_GM_confirm);
		assertNull(ShadowToast.getLatestToast());
		assertEquals(screen.getString(R.string.LeaveMsg_GM_success), send(screen, R.id.Leavemsg_GM_tip_edit, R.id.Leavemsg_GM_confirm, "我的菜丢了"));
		assertTrue(screen.isFinishing());
		assertEquals(Arrays.asList("gm 我的菜丢了"), NativeLibrary.records("farmer"));
	}

	@Test
	public void friendsAreFoundByAccountOrNicknameAndVisited() {
		register("neighbor", "pass2");
		FriendFindActivity screen = start(FriendFindActivity.class);
		// An unknown name yields a toast naming it; switching to account search changes the title.
		assertEquals("找不到玩家nobody", send(screen, R.id.FriendFind_name_edit, R.id.FriendFind_confirm, "nobody"));
		click(screen, R.id.friendfind_account);
		assertEquals(screen.getString(R.string.FriendFind_label_account), text(screen, R.id.FriendFind_Title));
		type(screen, R.id.FriendFind_name_edit, "neighbor");
		click(screen, R.id.FriendFind_confirm);
		// A found player is visited and the screen closes, and waitFor allows the closing to come
		// later.
		waitFor(screen::isFinishing);
		assertEquals(Arrays.asList("visit neighbor"), NativeLibrary.records("farmer"));
		FriendFindActivity byNick = start(FriendFindActivity.class);
		click(byNick, R.id.friendfind_nick);
		assertEquals(byNick.getString(R.string.FriendFind_label_nick), text(byNick, R.id.FriendFind_Title));
		type(byNick, R.id.FriendFind_name_edit, "neighbor");
		click(byNick, R.id.FriendFind_confirm);
		waitFor(byNick::isFinishing);
	}

	@Test
	public void matchPageAppliesAndSupportsThroughItsBridge() {
		MatchWebActivity screen = start(MatchWebActivity.class);
		ShadowWebView web = shadowOf((WebView) screen.findViewById(R.id.Match_webview));
		assertEquals("http://localhost:8080/match", web.getLastLoadedUrl());
		assertSame(screen, web.getJavascriptInterface("yyMatch"));
		// A third argument below the second is refused for level, and a fifth below the fourth is
		// refused for gold, so 9 against 10 and 99 against 100 fail while equal values pass.
		// yySupport applies the same checks to its fifth to eighth arguments.
		assertEquals(screen.getString(R.string.Match_Apply_LessLever), toastAfter(() -> screen.yyApply(7, 10, 9, 100, 200)));
		assertEquals(screen.getString(R.string.Match_Apply_LessGold), toastAfter(() -> screen.yyApply(7, 10, 10, 100, 99)));
		assertEquals(screen.getString(R.string.Match_Support_LessLever), toastAfter(() -> screen.yySupport(1, 2, 3, 4, 10, 9, 100, 200)));
		assertEquals(screen.getString(R.string.Match_Support_LessGold), toastAfter(() -> screen.yySupport(1, 2, 3, 4, 10, 10, 100, 99)));
		assertEquals(screen.getString(R.string.Match_Apply_sucess), toastAfter(() -> screen.yyApply(7, 10, 10, 100, 100)));
		assertEquals(screen.getString(R.string.Match_Support_sucess), toastAfter(() -> screen.yySupport(1, 2, 3, 4, 10, 10, 100, 100)));
		// Only the two accepted calls reach the stub, each recorded with its leading ids.
		assertEquals(Arrays.asList("apply 7", "support 1 2 3 4"), NativeLibrary.records("farmer"));
		// A link within the match site is loaded in the view with the session suffix appended.
		web.getWebViewClient().shouldOverrideUrlLoading((WebView) screen.findViewById(R.id.Match_webview), "http://localhost:8080/match?id=7");
		assertEquals("http://localhost:8080/match?id=7" + JNIInterface.getString(JNIInterface.FETCH_MATCH_URL_SESSION), web.getLastLoadedUrl());
		assertTrue(JNIInterface.getString(JNIInterface.FETCH_MATCH_URL_SESSION).startsWith("&session="));
		// A link to another site goes out as a viewer intent, and the view stays on its last page.
		web.getWebViewClient().shouldOverrideUrlLoading((WebView) screen.findViewById(R.id.Match_webview), "http://other.example/?id=7");
		assertEquals("http://other.example/?id=7", shadowOf(screen).getNextStartedActivity().getDataString());
		assertEquals("http://localhost:8080/match?id=7" + JNIInterface.getString(JNIInterface.FETCH_MATCH_URL_SESSION), web.getLastLoadedUrl());
		assertBridge(screen, "yyApply", "yySupport", "yyReturn");
		screen.yyReturn();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void chatAndBbsPagesKeepTheirSiteAndAnswerTheirBridges() {
		ChatWebActivity chat = start(ChatWebActivity.class);
		WebView view = (WebView) chat.findViewById(R.id.chat_webview);
		assertEquals("http://localhost:8080/chat", shadowOf(view).getLastLoadedUrl());
		assertSame(chat, shadowOf(view).getJavascriptInterface("yyChat"));
		assertEquals(JNIInterface.getString(JNIInterface.FETCH_MATCH_URL_SESSION), chat.yyGetSession());
		assertEquals("farmer", chat.yyGetNick());
		String[] stay = {"http://localhost:8080/chat/room", "HTTPS://LOCALHOST/chat"};
		String[] leave = {"http://other.example/chat", "ftp://localhost/chat", "mailto:farmer@localhost"};
		for (String url : stay) {
			shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
			assertEquals(url, shadowOf(view).getLastLoadedUrl());
			// opened returning null confirms that a kept link started no activity.
			assertNull(opened(chat));
		}
		for (String url : leave) {
			shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
			Intent viewer = shadowOf(chat).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, viewer.getAction());
			assertEquals(url, viewer.getDataString());
		}
		chat.yyReturn();
		assertTrue(chat.isFinishing());

		BBSWebActivity bbs = start(BBSWebActivity.class);
		WebView bbsView = (WebView) bbs.findViewById(R.id.bbs_webview);
		assertEquals("http://localhost:8080/bbs", shadowOf(bbsView).getLastLoadedUrl());
		assertSame(bbs, shadowOf(bbsView).getJavascriptInterface("yyBBS"));
		shadowOf(bbsView).getWebViewClient().shouldOverrideUrlLoading(bbsView, "http://other.example/");
		assertEquals(Intent.ACTION_VIEW, shadowOf(bbs).getNextStartedActivity().getAction());
		// The chat page exposes one bridge method more than the board page: yyGetNick.
		assertBridge(chat, "yyReturn", "yyGetSession", "yyGetNick");
		assertBridge(bbs, "yyReturn", "yyGetSession");
	}

	@Test
	public void anHttpsSiteKeepsItsPlainHttpPagesOutOfTheBridgedView() {
		// The site base comes from a system property, which the finally block clears so it cannot
		// carry into other tests.
		System.setProperty("fenradex.web.base", "https://localhost/");
		try {
			ChatWebActivity chat = start(ChatWebActivity.class);
			WebView view = (WebView) chat.findViewById(R.id.chat_webview);
			// On an https site, a plain http link to the same host goes out through a viewer, and
			// the view stays on the https page.
			shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://localhost/chat");
			assertEquals("http://localhost/chat", shadowOf(chat).getNextStartedActivity().getDataString());
			assertEquals("https://localhost/chat", shadowOf(view).getLastLoadedUrl());
		} finally {
			System.clearProperty("fenradex.web.base");
		}
	}

	/** A page reaches only the bridge methods that the screen marks for it. */
	private static void assertBridge(Activity screen, String... names) {
		// getMethods includes inherited public methods. Each one must carry JavascriptInterface
		// exactly when its name is listed, and the method name serves as the failure message.
		for (java.lang.reflect.Method method : screen.getClass().getMethods()) {
			boolean bridged = method.isAnnotationPresent(JavascriptInterface.class);
			assertEquals(method.getName(), Arrays.asList(names).contains(method.getName()), bridged);
		}
	}
}
