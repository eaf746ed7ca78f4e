/*
 * Lets the user edit the signature, starting from JNIInterface.getString(FETCH_USER_SIGN1), with a
 * live counter against MAX_LENGTH. Confirm refuses text containing a double quote. Otherwise it
 * returns the text in a "SIGN" extra with RESULT_OK, or an empty string when the text equals the
 * signature loaded at start. Unlike the nickname screen, the text is neither trimmed nor
 * length-checked on confirm.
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

public class SignActivity extends Activity implements View.OnClickListener {

	private static final int MAX_LENGTH = 20;

	private EditText signText;
	private TextView maxcharView;
	private Button confirm;
	private Button cancel;

	private String OriSign = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.setContentView(R.layout.sign);

		maxcharView = (TextView) this.findViewById(R.id.Sign_max_char_Text);
		signText = (EditText) this.findViewById(R.id.Sign_tip_edit);
		signText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int nLength = s.toString().length();
				// The counter caps at MAX_LENGTH, so 25 typed characters read "20/20".
				if (nLength > MAX_LENGTH) {
					nLength = MAX_LENGTH;
				}

				String text = String.format("%d/%d", nLength, MAX_LENGTH);

				maxcharView.setText(text);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		OriSign = JNIInterface.getString(JNIInterface.FETCH_USER_SIGN1);
		if (OriSign != null) {
			signText.setText(OriSign);
		}

		confirm = (Button) findViewById(R.id.Sign_confirm);
		confirm.setOnClickListener(this);

		cancel = (Button) findViewById(R.id.Sign_cancel);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (confirm == v) {
			String name = signText.getText().toString();

			// The quote check shows the same error string as the nickname screen.
			if (name.contains("\"")) {
				Toast.makeText(this,
						getString(R.string.Setting_Nick_Error), Toast.LENGTH_SHORT).show();
			} else {
				Bundle bundle = new Bundle();
				// When OriSign is null, any text counts as a change and is returned as typed,
				// including "".
				if (name.equals(OriSign) && OriSign != null) {
					bundle.putString("SIGN", "");// 不修改的话，传回空，不提交
				} else {
					bundle.putString("SIGN", name);
				}

				Intent intent = getIntent();
				intent.putExtras(bundle);
				this.setResult(RESULT_OK, intent);
				finish();
			}
		} else if (cancel == v) {
			// No result is set, so SettingActivity gets null data and keeps its current signature
			// value.
			finish();
		}
	}
}
