/*
 * Edits a phone number. The field is prefilled with the value JNIInterface returns for FETCH_TEL.
 * On confirm, a changed and trimmed value goes back to the caller as the "TEL" extra with
 * RESULT_OK. Cancel closes without setting a result.
 */
package com.FenraDex.SubViews;

import android.app.Activity;
import android.content.Intent;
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

public class TelActivity extends Activity implements View.OnClickListener {

	/**
	 * Caps only the displayed count, so 20 characters show "18/18".
	 */
	private final static int MAX_LENGTH = 18;
	private TextView maxcharView;
	private EditText telText;
	/**
	 * Holds the starting number so confirm can tell whether it changed; stays null when the native
	 * call returns null.
	 */
	private String OriTel = null;
	private Button confirm;
	private Button cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.tel);

		maxcharView = (TextView) findViewById(R.id.Tel_max_char_Text);
		telText = (EditText) findViewById(R.id.Tel_tip_edit);
		telText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				int nLength = s.toString().length();
				String text = String.format("%d/%d",
						nLength > MAX_LENGTH ? MAX_LENGTH : nLength, MAX_LENGTH);
				maxcharView.setText(text);
			}
		});

		OriTel = JNIInterface.getString(JNIInterface.FETCH_TEL);
		// A null value leaves the field empty; setText fires the watcher above, so the counter
		// matches the prefilled text.
		if (OriTel != null) {
			telText.setText(OriTel);
		}

		confirm = (Button) findViewById(R.id.Tel_confirm);
		confirm.setOnClickListener(this);
		cancel = (Button) findViewById(R.id.Tel_cancel);
		cancel.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (confirm == v) {
			String name = telText.getText().toString();
			name = name.trim();
			// The comparison uses the trimmed text, so adding only surrounding spaces counts as
			// unchanged, and then confirm neither returns a result nor closes. With a null OriTel,
			// any input, even empty, counts as changed.
			if (!name.equals(OriTel)) {
				Bundle bundle = new Bundle();
				bundle.putString("TEL", name);
				// The launching intent is reused as the result, so its existing extras travel back
				// alongside "TEL".
				Intent intent = this.getIntent();
				intent.putExtras(bundle);
				TelActivity.this.setResult(RESULT_OK, intent);
				finish();
			}

		} else if (cancel == v) {
			finish();
		}
	}

}
