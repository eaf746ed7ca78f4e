/*
 * Declares the Java side of a native game client library as static methods, plus the int constants
 * used with them. Two Java wrappers, userLogin and userRegister, set the proxy from an Activity
 * before each native call; every other method is native and called directly. Most calls return an
 * int status, while CheckThread reads check results by polling getCheckInfo after clearing the
 * code with resetCheckCode. No library is loaded in this class, so a native call made before its
 * library is loaded throws UnsatisfiedLinkError.
 */
package com.FenraDex;

import android.app.Activity;

import com.FenraDex.SubViews.SettingObject;
import com.FenraDex.Update.LoadingInfo;

public class JNIInterface {
	/**
	 * Selector keys share one int space: every value from 0 to 27 is taken, with FETCH_USER_SIGN1
	 * filling 3, and FETCH_EXTRA_INT sits apart at 30, so a new key needs a value not already
	 * used.
	 */
	public static final int FETCH_USER_NAME        = 1;
	public static final int FETCH_CHECK_CODE       = 0;
	public static final int FETCH_CHECK_MSG        = 2;
	public static final int FETCH_FRIEND_SET       = 4;
	public static final int FETCH_MARR_SET         = 5;
	public static final int FETCH_SEX_SET          = 6;
	public static final int FETCH_QQ               = 7;
	public static final int FETCH_TEL              = 8;
	public static final int FETCH_EMAIL            = 9;
	public static final int FETCH_INVITE_TIP       = 10;
	public static final int FETCH_INVITE_TEXT      = 11;
	public static final int FETCH_INVITE_CODE      = 12;
	public static final int FETCH_INVITE_REGISTER_TIP = 13;
	public static final int FETCH_RESOURCE_VERSION    = 14;
	public static final int FETCH_RESOURCE_MUST_UPDATE_TEXT = 15;
	public static final int FETCH_RESOURCE_FINE_TEXT  = 16;
	public static final int FETCH_UPDATE_STEP         = 17;
	public static final int FETCH_PAY                 = 18;
	public static final int FETCH_MUST_UPDATE_LPHONE  = 19;
	public static final int FETCH_MUST_UPDATE_NORMAL  = 20;
	public static final int FETCH_FIND_UPDATE_LPHONE  = 21;
	public static final int FETCH_FIND_UPDATE_NORMAL  = 22;
	public static final int FETCH_USER_ACCOUNT        = 23;
	public static final int FETCH_MATCH_BTN_URL       = 24;
	public static final int FETCH_MATCH_URL_SESSION   = 25;
	public static final int FETCH_BBS_URL      = 26;
	public static final int FETCH_CHAT_URL     = 27;
	
	
	public static final int FETCH_EXTRA_INT    = 30;
	public static final int FETCH_USER_SIGN1   = 3;
	
	public static final int PLATFORM_OFFICAL   = 10001;
	public static final int PLATFORM_ND        = 10002;
	public static final int PLATFORM_SINA      = 10003;
	public static final int PLATFORM_GFAN      = 10004;
	
	/**
	 * Calls FenraDexConfig.setProxy with the activity before every login. Channel becomes Login's
	 * third argument, which is declared as session. Login's code is returned unchanged.
	 */
	public static int userLogin(Activity activity, String name, String pass, String channel) {
		FenraDexConfig.setProxy(activity);
		return Login(name, pass, channel);
	}
	
	/**
	 * Follows the same pattern as userLogin: the proxy is set from the activity first, then name,
	 * pwd, channel and code go to UserRegister in that order, and its int result is returned
	 * unchanged.
	 */
	public static int userRegister(Activity activity, String name, String pwd, String channel, String code) {
		FenraDexConfig.setProxy(activity);
		return UserRegister(name, pwd, channel, code);
	}

	/*
	 * Login
	 * 账号登录
	 * 参数：1. 帐号名称
	 *       2. 登录密码
	 * 返回：0: 正常
	 *       -1: 参数错误
	 *       -2: 网络错误
	 *       -3: 服务器错误,检查返回目标
	 */
	protected native static int Login(String account, String password, String session);
	/**
	 * Protected like Login, so classes outside this package that are not subclasses must go
	 * through userRegister, which sets the proxy first.
	 */
	protected native static int UserRegister(String account, String password, String channel, String code);

	/*
	 * ApplyMatch
	 * 匹配请求
	 * 参数：1. 匹配请求
	 * 返回：0: 正常
	 *       -1: 参数错误
	 *       -2: 网络错误
	 *       -3: 服务器错误,检查返回目标
	 */
	public native static int ApplyMatch(int matchType);
	
	/*
	 * 设置代理
	 * 
	 * 返回: 0 - 正常
	 */
	public native static int setProxy(String host, int port);
	public native static int clearProxy();
	
	/*
	 * 资源热更新接口
	 */
	public native static int startUpdateRes();
	public native static int startUpdateCfg();
	public native static int retryUpdate();
	public native static int stopUpdate();
	public native static int setRunPath(String path);
	public native static int setSavePath(String path);
	
	public native static LoadingInfo getUpdateInfo();
	
	/*
	 * 该函数设置运行平台
	 * 取值见 PLATFORM_* 常量
	 */
	public native static int setPlatform(int val);
	
	/*
	 * 该函数为执行获得广告
	 * 
	 * 返回数据串结构:
	 * 参数间用\n进行分隔
	 * 
	 * 图片地址名称\n
	 * Url地址
	 */
	public native static String Advertise();
	
	/**
	 * 新手引导接口
	 * 执行该接口前，必须传入SettingObject对象。
	 */
	public native static int Setting(SettingObject setting);

	/*
	 * 下面函数均为在循环中，收到服务器返回后调用，置于主线程
	 */ 
	public native static int FetchUserInfo();
	/*
	 * AddFriend
	 * 添加好友
	 * 参数；1. 好友名称
	 *       2. 校验身份 true/false
	 */

	public native static int AddFriend(String targetName, boolean verify);
	
	/*
	 * VisitFriend
	 * 拜访好友
	 */
	public native static int VisitFriend();
	
	/**
	 * Both take an int key; the FETCH_* constants above are the int keys this class defines.
	 */
	public native static String getString(int key);
	public native static int getInt(int key);
	

	/**
	 * Has the same parameter list as Login but is public, so it can be called without the proxy
	 * step that userLogin adds.
	 */
	public native static int Login91(String account, String password, String session);
	public native static int CreateAccount91(String account,String password,String email,String channel);
	public native static int BindAccount91(String account,String password,String email,String channel);
	public native static int UseSpeaker(String msg); 
	public native static int LeaveMessage(String msg);
	/*
	 * SendMsgGM
	 * 执行用msg传入的值作为请求参数，向游戏发送请求
	 */
	public native static int SendMsgGM(String msg);
	
	public native static String getConfigUrl();
	

	public native static String getBadResFileUrl(int index);
	public native static int getBadResFileSize();
	public native static int validResFile();
	/**
	 * CheckThread calls this every 200 ms and treats a code of CheckingInterface.INVALIDCODE as no
	 * result yet; any other code ends its polling and is delivered to the main thread.
	 */
	public native static CheckInfo getCheckInfo();
	/**
	 * CheckThread's constructor calls this with INVALIDCODE so that a code left from an earlier
	 * check is not taken as the new result.
	 */
	public native static void resetCheckCode(int code);
	public native static int resumeGame(int flag);
	public native static int ModifyPassword(String oldPassword, String newPassword);
	public native static String pay();
	
	
	public native static int supportFriend(int tag, int supportType, int support, int uid);
	
	
	/*
	 * 新浪打开游戏时调用
	 */
	public native static int sinaUserLogin(String text);

	/*
	 * 新浪用户登录成功后校验
	 */
	public native static int sinaVerify(String text, String fileText);
	
	/*
	 * 绑定姚姚农场账号 参数：帐号，密码，是否绑定
	 */
	public native static int BindYYAccountForSina(String account, String password, boolean bind);

	/*
	 * 使用新浪帐号登录成功后创建账号，新浪帐号初次登陆时调用
	 */
	public native static int CreateAccountForSina(String nickName, boolean bShen);

	/*
	 * 机锋帐号登录 参数：帐号，密码，渠道号，设备号
	 */
	public native static int gfanUserLogin(String name, String pass, String channel, String imei);

	/*
	 * 机锋帐号注册 参数：邮箱，昵称，密码，附加信息 返回：注册请求的内容
	 */
	public native static String gfanRegisterAccount(String email, String nick, String pass, String extra);
}
