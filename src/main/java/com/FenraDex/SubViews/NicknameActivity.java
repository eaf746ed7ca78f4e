/*
 * Lets the user edit their nickname, starting from the value
 * JNIInterface.getString(FETCH_USER_NAME) gives, and returns it to the caller in a "NICKNAME"
 * extra with RESULT_OK. Confirm trims the text, then shows a toast and keeps the screen open if
 * the name is outside 3 to 6 characters or contains a double quote. A name equal to the one loaded
 * at start is returned as an empty string, so the caller can tell nothing changed.
 */
package com.FenraDex.SubViews;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.FenraDex.JNIInterface;
import com.FenraDex.R;

public class NicknameActivity extends Activity implements View.OnClickListener {

	private static final int MAX_LENGTH = 6;

	private EditText nicknameText;
	private TextView maxcharView;
	private Button confirm;
	private Button cancel;

	/**
	 * Nickname loaded in onCreate. When it is null the field stays empty and any valid entry
	 * counts as a change.
	 */
	private String OriNickName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.setContentView(R.layout.nickname);

		maxcharView = (TextView) this
				.findViewById(R.id.NickName_max_char_Text);
		nicknameText = (EditText) this.findViewById(R.id.Nickname_tip_edit);
		nicknameText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		OriNickName = JNIInterface.getString(JNIInterface.FETCH_USER_NAME);
		if (OriNickName != null) {
			nicknameText.setText(OriNickName);
		}

		confirm = (Button) findViewById(R.id.Nickname_confirm);
		confirm.setOnClickListener(this);

		cancel = (Button) findViewById(R.id.Nickname_cancel);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (confirm == v) {
			String name = nicknameText.getText().toString();

			// Trimming comes before the length check, so "  ab  " counts as 2 characters and is
			// rejected.
			name = name.trim();

			// The bounds are written out here. A 6-letter name passes and a 7-letter one gets the
			// wrong-length toast.
			if (name.length() < 3 || name.length() > 6) {
				// Whitespace-only input trims to "" and gets the empty-name message rather than
				// the length message.
				if (name.equals("")) {
					Toast.makeText(this, getString(R.string.nickname_empty), Toast.LENGTH_SHORT)
							.show();
				} else {
					// 无效昵称
					Toast.makeText(this,
							getString(R.string.Nickname_wrong_length), Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				if (name.contains("\"")) {
					Toast.makeText(this,
							getString(R.string.Setting_Nick_Error), Toast.LENGTH_SHORT).show();
				} else {
					Bundle bundle = new Bundle();
					if (name.equals(OriNickName) && OriNickName != null) {
						bundle.putString("NICKNAME", "");// 昵称不变的时候传回空，不提交
					} else {
						bundle.putString("NICKNAME", name);
					}

					// The result reuses the starting intent, so any extras it came with travel
					// back alongside NICKNAME.
					Intent intent = getIntent();
					intent.putExtras(bundle);
					this.setResult(RESULT_OK, intent);
					finish();
				}
			}
		} else if (cancel == v) {
			// No result is set, so the caller gets null data and dealWithNick leaves SetObject as
			// it was.
			finish();
		}
	}
}
