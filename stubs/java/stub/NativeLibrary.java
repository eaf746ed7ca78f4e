/*
 * Unlike the native library, whose calls go to a game server, each method here answers at once
 * from accounts and bindings held in static fields of this JVM, which reset() empties, and the
 * engine natives draw nothing, only appending a line to the list that engineRecord copies.
 */
package stub;

import static com.FenraDex.CheckingInterface.*;

import com.FenraDex.CheckInfo;
import com.FenraDex.JNIInterface;
import com.FenraDex.SubViews.SettingObject;
import com.FenraDex.Update.LoadingInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for lib_FenraDex.so, the game's native engine, renderer and game-server client, which
 * can't be had. stubs/native/lib_FenraDex.c forwards every native that JNIInterface and GLThread
 * call to the method of the same name here. It keeps the game server's state in memory and
 * computes each answer from what it was given; answers reach the screens through getCheckInfo.
 * Settings (Java system properties):
 *   fenradex.update.dir  a server folder holding its own file.xml and the files that it lists;
 *                        when its version differs from the run path's file.xml, a login asks for a
 *                        resource update, which copies those files into the save path.
 *   fenradex.update.optional  true: that update may be put off (RESOURCE_FINE), else it must be made
 *                        (RESOURCE_MUST_UPDATE).
 *   fenradex.web.base    where the match, BBS and chat pages are (default http://localhost:8080/).
 */
public class NativeLibrary {
	static final int REFUSED = 400;

	static class Account {
		String name, pass, nick, sign = "", qq = "", tel = "", email = "", session = "";
		int friendSet = 1, marrSet = 1, sex = 1;
		final List<String> records = new ArrayList<String>();
	}

	private static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private static final Map<String, String> gfanBindings = new HashMap<String, String>();
	private static final List<String> engine = new ArrayList<String>();
	private static Account user, friend;
	private static String gfanName, runPath = "", savePath = "";
	private static int platform, checkCode = INVALIDCODE, extra, resourceState = RESOURCE_OK, updateStep, logins;
	private static String checkMsg = "";
	private static List<String[]> updateFiles;
	private static int updateIndex;
	private static boolean updateFailed;

	/** Forgets every account, binding, answer and engine record (tests start from here). */
	public static synchronized void reset() {
		accounts.clear();
		gfanBindings.clear();
		engine.clear();
		user = friend = null;
		gfanName = null;
		checkCode = INVALIDCODE;
		extra = updateStep = 0;
		resourceState = RESOURCE_OK;
		updateFiles = null;
	}

	/** What the engine natives of GLThread were handed, in order. */
	public static synchronized List<String> engineRecord() {
		return new ArrayList<String>(engine);
	}

	/** The messages, speaker texts, visits, matches and supports the user has sent, in order. */
	public static synchronized List<String> records(String name) {
		return new ArrayList<String>(accounts.get(name).records);
	}

	private static int answer(int code, String msg) {
		checkCode = code;
		checkMsg = msg;
		return 0;
	}

	public static synchronized CheckInfo getCheckInfo() {
		CheckInfo info = new CheckInfo();
		info.code = checkCode;
		info.Msg = checkMsg;
		return info;
	}

	public static synchronized void resetCheckCode(int code) {
		checkCode = code;
		checkMsg = "";
	}

	public static synchronized int setRunPath(String path) {
		runPath = path;
		return 0;
	}

	public static synchronized int setSavePath(String path) {
		savePath = path;
		return 0;
	}

	public static synchronized int setPlatform(int val) {
		platform = val;
		return 0;
	}

	/** The game server here is in memory, so the device's proxy is taken and not needed. */
	public static synchronized int setProxy(String host, int port) {
		return 0;
	}

	public static synchronized int UserRegister(String account, String password, String channel, String code) {
		if (accounts.containsKey(account)) {
			return answer(REFUSED, "帐号" + account + "已被注册");
		}
		Account a = new Account();
		a.name = a.nick = account;
		a.pass = password;
		accounts.put(account, a);
		return answer(0, "");
	}

	public static synchronized int Login(String account, String password, String session) {
		Account a = accounts.get(account);
		checkResources();
		if (platform == JNIInterface.PLATFORM_ND) {
			// the 91 platform: a bound account, one to bind, or a failed sign-in
			extra = a == null ? ACCOUNT_NOT_BIND : a.pass.equals(password) ? ALL_RIGHT : SESSION_CHECK_ERROR;
			if (extra == ALL_RIGHT) {
				logIn(a);
			}
			return answer(PROGRAM_OK, "");
		}
		if (a == null) {
			return answer(REFUSED, "帐号" + account + "不存在");
		}
		if (!a.pass.equals(password)) {
			return answer(REFUSED, "密码错误");
		}
		logIn(a);
		return answer(resourceState == RESOURCE_OK ? SUCCESS : PROGRAM_OK, "");
	}

	public static synchronized int gfanUserLogin(String name, String pass, String channel, String imei) {
		if (name.length() == 0 || pass.length() == 0) {
			return answer(REFUSED, "机锋帐号或密码错误");
		}
		gfanName = name;
		String bound = gfanBindings.get(name);
		extra = bound == null ? ACCOUNT_NOT_BIND : SUCCESS;
		checkResources();
		if (bound != null) {
			logIn(accounts.get(bound));
		}
		return answer(PROGRAM_OK, "");
	}

	public static synchronized String gfanRegisterAccount(String email, String nick, String pass, String extra)
			throws UnsupportedEncodingException {
		return "email=" + URLEncoder.encode(email, "UTF-8") + "&username=" + URLEncoder.encode(nick, "UTF-8")
				+ "&password=" + URLEncoder.encode(pass, "UTF-8");
	}

	public static synchronized int BindYYAccountForSina(String account, String password, boolean bind) {
		if (gfanName == null) {
			return answer(REFUSED, "请先登录");
		}
		Account a;
		if (bind) {
			a = accounts.get(account);
			extra = a == null ? APP_ACCOUNT_NOT_EXIST : !a.pass.equals(password) ? APP_PASSWORD_ERROR
					: gfanBindings.containsValue(account) ? APP_YYACCOUNT_HAS_BIND : APP_ALL_RIGHT;
			if (extra != APP_ALL_RIGHT) {
				return answer(ACCOUNT_NOT_BIND, "");
			}
		} else {
			a = new Account();
			a.name = gfanName;
			for (int i = 2; accounts.containsKey(a.name); i++) {
				a.name = gfanName + i;
			}
			a.nick = gfanName;
			a.pass = "";
			accounts.put(a.name, a);
		}
		gfanBindings.put(gfanName, a.name);
		logIn(a);
		return answer(bind ? SINA_BIND_OK : SINA_CREATEACCOUNT_OK, "");
	}

	private static void logIn(Account a) {
		user = a;
		a.session = Integer.toHexString((a.name + "#" + ++logins).hashCode());
		checkResources();
	}

	/** RESOURCE_MUST_UPDATE (or RESOURCE_FINE) and RESOURCE_STEP when the server folder's file.xml differs from the run path's. */
	private static void checkResources() {
		String dir = System.getProperty("fenradex.update.dir");
		String server = dir == null ? null : version(new File(dir, "file.xml"));
		boolean update = server != null && !server.equals(version(new File(runPath, "file.xml")));
		resourceState = !update ? RESOURCE_OK : Boolean.getBoolean("fenradex.update.optional") ? RESOURCE_FINE : RESOURCE_MUST_UPDATE;
		updateStep = update ? RESOURCE_STEP : 0;
	}

	private static Element root(File xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement();
		} catch (Exception e) {
			return null;
		}
	}

	private static String version(File xml) {
		Element root = root(xml);
		return root == null ? null : root.getAttribute("version");
	}

	private static int loggedIn(int code) {
		return user == null ? answer(REFUSED, "请先登录") : answer(code, "");
	}

	public static synchronized int Setting(SettingObject s) {
		if (user == null) {
			return -1;
		}
		// an empty nickname or sign is the editors' word for unchanged
		if (s.NickName != null && s.NickName.length() > 0) user.nick = s.NickName;
		if (s.Sign1 != null && s.Sign1.length() > 0) user.sign = s.Sign1;
		if (s.QQ != null) user.qq = s.QQ;
		if (s.Tel != null) user.tel = s.Tel;
		if (s.Email != null) user.email = s.Email;
		if (s.nFriednSet != -1) user.friendSet = s.nFriednSet;
		if (s.nMarrSet != -1) user.marrSet = s.nMarrSet;
		if (s.nSex != -1) user.sex = s.nSex;
		return answer(SUCCESS, "");
	}

	public static synchronized int FetchUserInfo() {
		return loggedIn(SUCCESS);
	}

	public static synchronized int ModifyPassword(String oldPassword, String newPassword) {
		if (user != null && !user.pass.equals(oldPassword)) {
			return answer(REFUSED, "原密码错误");
		}
		if (user != null) {
			user.pass = newPassword;
		}
		return loggedIn(SUCCESS);
	}

	private static int record(String what, int code) {
		if (user != null) {
			user.records.add(what);
		}
		return loggedIn(code);
	}

	public static synchronized int UseSpeaker(String msg) {
		return record("speaker " + msg, SUCCESS);
	}

	public static synchronized int LeaveMessage(String msg) {
		return record("message " + msg, SUCCESS);
	}

	public static synchronized int SendMsgGM(String msg) {
		return record("gm " + msg, SUCCESS);
	}

	public static synchronized int ApplyMatch(int matchType) {
		return record("apply " + matchType, APPLY_MATCH);
	}

	public static synchronized int supportFriend(int tag, int supportType, int support, int uid) {
		return record("support " + tag + " " + supportType + " " + support + " " + uid, SUPPORT_FRIEND);
	}

	public static synchronized int AddFriend(String targetName, boolean verify) {
		friend = null;
		for (Account a : accounts.values()) {
			if (verify ? a.name.equals(targetName) : a.nick.equals(targetName)) {
				friend = a;
			}
		}
		if (friend == null) {
			return answer(REFUSED, "找不到玩家" + targetName);
		}
		return loggedIn(SUCCESS);
	}

	public static synchronized int VisitFriend() {
		if (friend != null && user != null) {
			user.records.add("visit " + friend.name);
		}
		return 0;
	}

	public static synchronized String getString(int key) {
		String web = System.getProperty("fenradex.web.base", "http://localhost:8080/");
		switch (key) {
		case JNIInterface.FETCH_USER_NAME: return user == null ? null : user.nick;
		case JNIInterface.FETCH_USER_SIGN1: return user == null ? null : user.sign;
		case JNIInterface.FETCH_QQ: return user == null ? null : user.qq;
		case JNIInterface.FETCH_TEL: return user == null ? null : user.tel;
		case JNIInterface.FETCH_EMAIL: return user == null ? null : user.email;
		case JNIInterface.FETCH_RESOURCE_MUST_UPDATE_TEXT: case JNIInterface.FETCH_RESOURCE_FINE_TEXT:
			String found = "发现新的游戏资源（版本" + version(new File(System.getProperty("fenradex.update.dir"), "file.xml")) + "），";
			return found + (key == JNIInterface.FETCH_RESOURCE_MUST_UPDATE_TEXT ? "更新后才能进入游戏" : "现在更新吗？");
		case JNIInterface.FETCH_MUST_UPDATE_LPHONE: case JNIInterface.FETCH_MUST_UPDATE_NORMAL: return "程序有新版本，必须更新后才能进入游戏";
		case JNIInterface.FETCH_FIND_UPDATE_LPHONE: case JNIInterface.FETCH_FIND_UPDATE_NORMAL: return "程序有新版本，现在更新吗？";
		case JNIInterface.FETCH_MATCH_BTN_URL: return web + "match";
		case JNIInterface.FETCH_MATCH_URL_SESSION: return user == null ? "" : "&session=" + user.session;
		case JNIInterface.FETCH_BBS_URL: return web + "bbs";
		case JNIInterface.FETCH_CHAT_URL: return web + "chat";
		}
		return null;
	}

	public static synchronized int getInt(int key) {
		switch (key) {
		case JNIInterface.FETCH_FRIEND_SET: return user == null ? 0 : user.friendSet;
		case JNIInterface.FETCH_MARR_SET: return user == null ? 0 : user.marrSet;
		case JNIInterface.FETCH_SEX_SET: return user == null ? 0 : user.sex;
		case JNIInterface.FETCH_RESOURCE_VERSION: return resourceState;
		case JNIInterface.FETCH_UPDATE_STEP: return updateStep;
		case JNIInterface.FETCH_EXTRA_INT: return extra;
		}
		return 0;
	}

	/** The resource update: the server folder's files, then its file.xml, into the save path. */
	private static int startUpdate() {
		updateFiles = new ArrayList<String[]>();
		String dir = System.getProperty("fenradex.update.dir");
		Element root = dir == null ? null : root(new File(dir, "file.xml"));
		NodeList dirs = root == null ? null : root.getElementsByTagName("directory");
		for (int i = 0; dirs != null && i < dirs.getLength(); i++) {
			Element d = (Element) dirs.item(i);
			String folder = d.getAttributes().item(0).getNodeValue();
			NodeList files = d.getElementsByTagName("file");
			for (int j = 0; j < files.getLength(); j++) {
				String name = ((Element) files.item(j)).getAttribute("name");
				updateFiles.add(new String[] {dir, folder.equals(".") ? name : folder + "/" + name});
			}
		}
		updateFiles.add(new String[] {dir, "file.xml"});
		updateIndex = 0;
		updateFailed = false;
		return 0;
	}

	public static synchronized int startUpdateRes() {
		return startUpdate();
	}

	public static synchronized int startUpdateCfg() {
		return startUpdate();
	}

	public static synchronized int retryUpdate() {
		updateFailed = false;
		return 0;
	}

	public static synchronized int stopUpdate() {
		updateFiles = null;
		return 0;
	}

	/** Copies the next file: ONEFILELOADING with its name and size, FILELOADINGERROR when it fails, UPDATEFINISHED when all are done. */
	public static synchronized LoadingInfo getUpdateInfo() {
		LoadingInfo info = new LoadingInfo();
		if (updateFiles == null || updateFailed) {
			return info;
		}
		if (updateIndex == updateFiles.size()) {
			updateFiles = null;
			checkResources();
			info.nState = UPDATEFINISHED;
			return info;
		}
		String[] file = updateFiles.get(updateIndex);
		File from = new File(file[0], file[1]);
		File to = new File(savePath, file[1]);
		info.Msg = file[1];
		try {
			to.getParentFile().mkdirs();
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1; ) {
				out.write(buf, 0, n);
				info.nLoadSize += n;
			}
			in.close();
			out.close();
			info.nTotalSize = (int) from.length();
			info.nState = ONEFILELOADING;
			updateIndex++;
		} catch (Exception e) {
			updateFailed = true;
			info.nState = FILELOADINGERROR;
			info.Msg = "文件" + file[1] + "更新失败，请重试";
		}
		return info;
	}

	public static synchronized void nativeInit() {
		engine.add("init");
	}

	public static synchronized void nativeResize(int width, int height) {
		engine.add("resize " + width + "x" + height);
	}

	public static synchronized void nativeRender() {
		engine.add("frame");
	}

	public static synchronized void nativeKey(boolean down, int key) {
		engine.add((down ? "keyDown " : "keyUp ") + key);
	}

	public static synchronized void nativeTouch(int action, int x, int y) {
		engine.add("touch " + action + " " + x + "," + y);
	}
}
