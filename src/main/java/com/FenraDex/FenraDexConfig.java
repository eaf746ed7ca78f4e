/*
 * Holds app-wide constants for local storage keys and device paths, plus helpers that read a
 * channel string from the bundled "channel" asset and pass the system proxy to native code. Split
 * and MakeUpString convert an account list to and from one string in which each account is a name
 * line followed by a password line, so the two round-trip when no field contains a newline.
 */
package com.FenraDex;

import android.app.Activity;
import android.content.res.AssetManager;

import com.NetUtils.NetUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class FenraDexConfig {	
	
	//硬件配置
	public static final boolean IsVersionForPad = false;		//平板
	public static final boolean IsVersionForZQ = false;//真趣C8301

	public static final String SDCardPathNormal = "/sdcard/FenraDex/";
	public static final String SDCardPathZQ = "/mnt/flash/FenraDex/";
	
    public static final String SHAREDFILE = "FenraDexStore";										//本地配置文件
    public static final String LASTUSERNAME = "LASTUSERNAME";									//最后一个用户
    public static final String LASTUSERPASS = "LASTUSERPASS";									//最后一个用户的密码
    public static final String ACCOUNTSTATE = "ACCOUNTSTATE";									//账号同步状态
    public static final String USERSCACHE = "UsersCache";										//用户缓存
    public static final String REGISTER_NAMEKEY = "REGISTER_NAMEKEY";									//注册用户名缓存
    public static final String REGISTER_PASSKEY = "REGISTER_PASSKEY";								//注册用密码缓存
    public static String getChannel(Activity activity)
    {
		String ret ="";
    	try {
    		AssetManager am = activity.getAssets();
    		InputStream is = am.open("channel");
    		BufferedReader br = new BufferedReader(new InputStreamReader(is));

    		ret = br.readLine();
    		br.close();

    	} catch (IOException e) {
    	} 
    	// Gives an empty string when the asset can't be opened or read, and null for an empty
    	// asset, since readLine returns null at end of stream.
    	return ret;    
    }
    public static void setProxy(Activity callActivity)
    {
		String ProxyHost	= NetUtils.getProxyHost(callActivity);
		int    ProxyPort = NetUtils.getProxyPort(callActivity);
		// The proxy is forwarded only when a host is found; the port is passed as returned.
		if (ProxyHost != null)
		{
			JNIInterface.setProxy(ProxyHost, ProxyPort);
		}
    }
    public static ArrayList<AccountInfo> Split(String s){
    	ArrayList<AccountInfo> nameList = new ArrayList<AccountInfo>() ; 
    	final char key = '\n';
    	int nStart = 0;
    	int nSize = s.length();
    	int nEnd = 0;
    	// Each pass consumes two newline-terminated lines. Worked through, "a\n1\nb\n2\n" yields
    	// a/1 and b/2, while "a\n1\nb" yields only a/1 because no newline follows "b".
    	while ( nStart < nSize && nEnd != -1) {
    		AccountInfo account = new AccountInfo();
    		nEnd = s.indexOf(key, nStart);
    		if ((nEnd != -1)) {
   				account.name = s.substring(nStart, nEnd);
   				nStart = nEnd + 1;
   			}
    		else {
    			break;
    		}
    		if (nStart < nSize && nEnd != -1){
    			nEnd = s.indexOf(key, nStart);
    			if ((nEnd != -1)) {
    				account.pass = s.substring(nStart, nEnd);
    				nStart = nEnd + 1;
    			}
        		else {
        			break;
        		}
    		}
    		else {
    			break;
    		}
    		// An account is added only after both its name and password were read, so a half pair
    		// is dropped.
    		nameList.add(account);
    	}
    	return nameList;
    }
    public static String MakeUpString(ArrayList<AccountInfo> nameList){
    	// Every field gets a trailing newline, matching what Split expects.
    	String all = "" ;
    	for (int i = 0 ;i < nameList.size(); i ++ ){
    		all += nameList.get(i).name;
    		all += '\n';
    		all += nameList.get(i).pass;
    		all += '\n';
    	}
    	return all;
    }
}
