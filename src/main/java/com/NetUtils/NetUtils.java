package com.NetUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

public class NetUtils {
	/**
	 * True when the device has an active network that is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The device's proxy host, or null when there is none.
	 */
	public static String getProxyHost(Context context) {
		return Proxy.getDefaultHost();
	}

	public static int getProxyPort(Context context) {
		return Proxy.getDefaultPort();
	}
}
