/*
 * Shows a two-button screen that opens one of two login screens, FenraDex or LoginGFan, through
 * Util.startActivity with full-screen, landscape and slide animations, then closes itself.
 */
package com.FenraDex.Login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.FenraDex.R;
import com.FenraDex.Util.Util;

/**
 * Chooses the official login (FenraDex) or GFan's (LoginGFan).
 */
public class LoginSelectorActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.treatScreen(this);
		setContentView(R.layout.loginselector);
		findViewById(R.id.login_selector_1_btn).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				TurnToLoginActivity(FenraDex.class);
			}
		});
		findViewById(R.id.login_selector_2_btn).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				TurnToLoginActivity(LoginGFan.class);
			}
		});
	}

	/**
	 * Both buttons route here; calling finish() right after the start takes the selector off the
	 * back stack, so Back from a login screen does not return to it.
	 */
	protected void TurnToLoginActivity(Class<?> login) {
		Util.startActivity(this, login, "FullScreen", "LANDSCAPE", R.anim.left_in, R.anim.left_out);
		finish();
	}
}
