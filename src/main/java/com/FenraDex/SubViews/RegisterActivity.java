/*
 * Collects a user name, password, confirmation and code, and checks them locally. If the network
 * is available, it shows a progress overlay, starts a CheckThread and calls
 * JNIInterface.userRegister. In CheckingCallBack, state 0 returns the name and password to the
 * caller with RESULT_OK and other states show a toast. Name and Pass are fields because the click
 * handler sets them and both NameIsValid and finishRegister read them later.
 */
package com.FenraDex.SubViews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.NetUtils.NetUtils;
import com.FenraDex.CheckThread;
import com.FenraDex.CheckingInterface;
import com.FenraDex.JNIInterface;
import com.FenraDex.R;
import com.FenraDex.Util.Util;
import com.FenraDex.FenraDexConfig;

import java.util.regex.Pattern;

public class RegisterActivity extends Activity implements CheckingInterface {

	private EditText nameEdit;
	private EditText passEdit;
	private EditText passConfirmEdit;

	private EditText codeEdit;

	private String Name;
	private String Pass;

	/**
	 * Made visible when a registration starts and hidden again in CheckingCallBack.
	 */
	private View ProgressView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Util.treatScreen(this);
		setContentView(R.layout.register);
		initCtrls();
	}

	protected void initCtrls() {
		nameEdit = (EditText) findViewById(R.id.Register_username_Edit);
		passEdit = (EditText) findViewById(R.id.Register_password_Edit);
		passConfirmEdit = (EditText) findViewById(R.id.Register_password_confirm_Edit);
		codeEdit = (EditText) findViewById(R.id.Register_code_Edit);

		ProgressView = findViewById(R.id.Register_yy_ProgressBar);
		ProgressView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 不让点下面的按钮
			}
		});

		View registerBtn = findViewById(R.id.Register_register_Button);
		registerBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values are trimmed, so spaces around a password are dropped before it is
				// checked and sent.
				Name = nameEdit.getText().toString().trim();
				Pass = passEdit.getText().toString().trim();
				String passConfirm = passConfirmEdit.getText().toString().trim();

				String code = codeEdit.getText().toString().trim();

				// NameIsValid reads Name, so it must run after Name is set above.
				int nNameIsValid = NameIsValid();

				String channel = FenraDexConfig.getChannel(RegisterActivity.this);

				// The checks run in order and only the first failure is shown: a "yy" prefix,
				// characters other than letters and digits, a name under 4 characters, a password
				// under 4, then a mismatch. An empty name fails the pattern, so it gets the
				// invalid-character toast, not the too-short one.
				if (nNameIsValid == 1) {
					Toast.makeText(RegisterActivity.this, getString(R.string.Register_username_yy), Toast.LENGTH_SHORT).show();
				} else if (nNameIsValid == 2) {
					Toast.makeText(RegisterActivity.this, getString(R.string.Register_username_error), Toast.LENGTH_SHORT).show();
				} else if (Name.length() < 4) {
					Toast.makeText(RegisterActivity.this, getString(R.string.Register_noname_tip), Toast.LENGTH_SHORT).show();
				} else if (Pass.equals("") || Pass.length() < 4) {
					Toast.makeText(RegisterActivity.this, getString(R.string.Register_nopass_tip), Toast.LENGTH_SHORT).show();
				} else if (!Pass.equals(passConfirm)) {
					Toast.makeText(RegisterActivity.this, getString(R.string.Register_passnotsame_tip), Toast.LENGTH_SHORT).show();
				} else {
					// 开始注册
					if (NetUtils.isNetworkAvailable(RegisterActivity.this)) {
						ProgressView.setVisibility(View.VISIBLE);
						// The thread is given this activity as its CheckingInterface.
						CheckThread ct = new CheckThread(RegisterActivity.this);
						ct.start();
						// 异步
						JNIInterface.userRegister(RegisterActivity.this, Name, Pass, channel, code);
					} else {
						// 无网络
						Toast.makeText(RegisterActivity.this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/*
	 * 判断用户名是否可用 1表示含YY 2表示非法字符 0表示可用
	 */
	public int NameIsValid() {
		String name = Name;

		// 以yy开头 非法
		char[] chars = name.toCharArray();
		// The prefix test ignores case, so "Yy1234", "yY1234" and "YY1234" all return 1. A
		// one-character name skips this test.
		if (name.length() >= 2 && (chars[0] == 'y' || chars[0] == 'Y') && (chars[1] == 'Y' || chars[1] == 'y')) {
			return 1;
		}
		// matches() needs the whole name to be ASCII letters or digits, so "ab_12" or a name with
		// an accented letter returns 2.
		Pattern pattern = Pattern.compile("[0-9a-zA-Z]+");
		if (pattern.matcher(name).matches()) {
			return 0;
		} else {
			return 2;
		}
	}

	/**
	 * Hands the credentials back in REGISTER_NAMEKEY and REGISTER_PASSKEY, using the trimmed
	 * values stored when the button was pressed.
	 */
	protected void finishRegister() {
		Intent intent = new Intent();
		intent.putExtra("REGISTER_NAMEKEY", Name);
		intent.putExtra("REGISTER_PASSKEY", Pass);
		this.setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void CheckingCallBack(int state, String msg) {
		// The overlay is hidden for every state, so the form is usable again after a failure. -2
		// and -3 map to fixed network and server messages, and any other non-zero state shows msg
		// as given.
		ProgressView.setVisibility(View.INVISIBLE);
		if (state == 0) {
			finishRegister();
		} else {
			if (-2 == state) {
				Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
			} else if (-3 == state) {
				Toast.makeText(this, getString(R.string.servererror), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
