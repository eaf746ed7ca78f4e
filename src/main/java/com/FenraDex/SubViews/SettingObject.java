/*
 * Plain holder for the values a settings submission carries. Strings start as null and int choices
 * as -1. The NICKNAME, SIGN and QQ keys match the extra names the edit screens put in their
 * results.
 */
package com.FenraDex.SubViews;

public class SettingObject {
	// 需要设置的KEY值
	public static final String NICKNAMEKEY = "NICKNAME";
	public static final String SIGNKEY = "SIGN";
	public static final String EMAILKEY = "EMAIL";
	public static final String QQKEY = "QQ";
	public static final String TELKEY = "TEL";

	public String NickName = null;
	public String Sign1 = null;

	// 交友设置
	public int nFriednSet = -1;
	// 婚否
	public int nMarrSet = -1;

	public String QQ = null;
	public String Tel = null;

	// 性别
	public int nSex = -1;

	// 私人邮箱
	public String Email = null;
}
