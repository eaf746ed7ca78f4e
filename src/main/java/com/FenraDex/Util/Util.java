/*
 * Passes a screen style and an orientation from one Android activity to the next and applies them
 * in the started one. The start helpers put two string tags into the intent extras under
 * FullScreenKey and OrientationKey. The one-argument treatScreen reads them back through
 * getIntent() and sets the window flags, the title feature and the requested orientation. The
 * three-argument treatScreen applies tags given directly. Android accepts requestWindowFeature
 * only before content is set, so treatScreen must run early in onCreate, before setContentView.
 */
package com.FenraDex.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;

public class Util {
	public static final String FullScreenKey = "FullScreenKey";
	public static final String FullScreen = "FullScreen";
	public static final String NoTitle = "NoTitle";
	public static final String NormalScreen = "NormalScreen";
	public static final String NoStatusBar = "NoStatusBar";

	public final static String OrientationKey = "OrientationKey";
	public final static String OrientationPORTRAIT = "PORTRAIT";
	public final static String OrientationLANDSCAPE = "LANDSCAPE";
	public final static String OrientationNOSENSER = "NOSENSER";

	/**
	 * Tags are stored as given, nulls included; treatScreen treats a null or unknown tag as the
	 * default.
	 */
	public static final void startActivity(Context _act, Class<?> activity, String screenType, String OrientationType) {
		Intent intent = new Intent(_act, activity);
		Bundle bundle = new Bundle();
		bundle.putString(FullScreenKey, screenType);
		bundle.putString(OrientationKey, OrientationType);
		intent.putExtras(bundle);
		_act.startActivity(intent);
	}

	/**
	 * Hands the activity and both tags to the Context overload, which builds the same bundle.
	 */
	public static final void startActivity(Activity _act, Class<?> activity, String screenType, String OrientationType,
			int inAnim, int outAnim) {
		startActivity(_act, activity, screenType, OrientationType);
	}

	/**
	 * The bundle matches startActivity's, so treatScreen reads it the same way; the result comes
	 * back to the caller's onActivityResult under requestCode.
	 */
	public static final void startActivityForResult(Activity _act, Class<?> activity, int requestCode,
			String screenType, String OrientationType, int inAnim, int outAnim) {
		Intent intent = new Intent(_act, activity);
		Bundle bundle = new Bundle();
		bundle.putString(FullScreenKey, screenType);
		bundle.putString(OrientationKey, OrientationType);
		intent.putExtras(bundle);
		// 启动Activity并在返回时执行回调
		_act.startActivityForResult(intent, requestCode);
	}

	public static void treatScreen(Activity act) {

		// Portrait is the fallback when there are no extras or no known tag. For example,
		// "LANDSCAPE" gives SCREEN_ORIENTATION_LANDSCAPE, while "landscape" stays portrait because
		// equals is case-sensitive.
		int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		Intent intent = act.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			String Orientation = bundle.getString(OrientationKey);
			if ((Orientation != null) && Orientation.equals(OrientationLANDSCAPE)) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			} else if ((Orientation != null) && Orientation.equals(OrientationNOSENSER)) {
				orientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
			}
			String fullScreen = bundle.getString(FullScreenKey);
			// FullScreen hides both the status bar and the title; NoStatusBar hides only the bar;
			// NoTitle hides only the title; NormalScreen or any other value changes nothing.
			if ((fullScreen != null) && fullScreen.equals(FullScreen)) {
				act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				act.requestWindowFeature(Window.FEATURE_NO_TITLE);
			} else if ((fullScreen != null) && fullScreen.equals(NoStatusBar)) {
				act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			} else if ((fullScreen != null) && fullScreen.equals(NoTitle)) {
				act.requestWindowFeature(Window.FEATURE_NO_TITLE);
			}
		}
		// Runs even when there are no extras, so an activity started without the tags is still set
		// to portrait.
		act.setRequestedOrientation(orientation);
	}

	/**
	 * Unlike the intent-based version, this leaves the orientation untouched unless the tag is
	 * LANDSCAPE or NOSENSER, so PORTRAIT or null keeps the current setting.
	 */
	public static void treatScreen(Activity act, String fullscreen, String orientation) {
		if ((fullscreen != null) && fullscreen.equals(FullScreen)) {
			act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			act.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else if ((fullscreen != null) && fullscreen.equals(NoStatusBar)) {
			act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if ((fullscreen != null) && fullscreen.equals(NoTitle)) {
			act.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		if ((orientation != null) && orientation.equals(OrientationLANDSCAPE)) {
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if ((orientation != null) && orientation.equals(OrientationNOSENSER)) {
			act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		}
		return;
	}

	public static boolean hasStorage() {
		// True only when the state is exactly MEDIA_MOUNTED; a read-only mount gives false.
		return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}
}
