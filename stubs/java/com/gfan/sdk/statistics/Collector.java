package com.gfan.sdk.statistics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for GFan's statistics SDK: it sends nothing and only keeps the calls it was given, in
 * order, in CALLS.
 */
public class Collector {
	public static final List<String> CALLS = new ArrayList<String>();

	public static void onResume(Context context) {
		CALLS.add("onResume");
	}

	public static void onPause(Context context) {
		CALLS.add("onPause");
	}

	public static void setAppClickCount(String name) {
		CALLS.add("click " + name);
	}
}
