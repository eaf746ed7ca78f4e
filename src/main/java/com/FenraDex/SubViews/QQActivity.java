/*
 * Lets the user edit a QQ number, starting from the value JNIInterface.getString(FETCH_QQ) gives,
 * and returns the trimmed text in a "QQ" extra with RESULT_OK. A label shows the typed length
 * against MAX_LENGTH as the user types. If the trimmed text equals the value loaded at start,
 * confirm does nothing and the screen stays open; cancel closes it with no result set.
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

import com.FenraDex.JNIInterface;
import com.FenraDex.R;

public class QQActivity extends Activity implements View.OnClickListener {

	private static final int MAX_LENGTH = 10;

	private EditText qqText;
	private TextView maxcharView;
	private Button confirm;
	private Button cancel;

	private String OriQQ = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.setContentView(R.layout.qq);

		maxcharView = (TextView) this.findViewById(R.id.QQ_max_char_Text);
		qqText = (EditText) this.findViewById(R.id.QQ_tip_edit);
		qqText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The shown count is capped at MAX_LENGTH, so 12 typed characters still read
				// "10/10".
				int nLength = s.toString().length();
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

		OriQQ = JNIInterface.getString(JNIInterface.FETCH_QQ);
		if (OriQQ != null) {
			// setText fires the watcher added above, so the counter shows the loaded length at
			// once.
			qqText.setText(OriQQ);
		}

		confirm = (Button) findViewById(R.id.QQ_confirm);
		confirm.setOnClickListener(this);

		cancel = (Button) findViewById(R.id.QQ_cancel);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (confirm == v) {
			String name = qqText.getText().toString();

			name = name.trim();
			// No length or format check is done here. An empty entry is returned as "" unless the
			// loaded value was also empty.
			if (name.equals(OriQQ)) {
				// 不变，不处理
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("QQ", name);

				Intent intent = getIntent();
				intent.putExtras(bundle);
				this.setResult(RESULT_OK, intent);
				finish();
			}
		} else if (cancel == v) {
			finish();
		}
	}
}
