/*
 * Edits the user's e-mail address, prefilled from native code, and shows a live character counter.
 * Confirm sends the trimmed text back to the caller as the "EMAIL" extra with RESULT_OK, but only
 * when it differs from the prefilled value. Cancel simply finishes, leaving the result unset.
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

public class EMailActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Only the counter is capped at this value. A 40-character entry shows "32/32" and is not cut
	 * short.
	 */
	private static final int MAX_LENGTH = 32;

	private Button confirm;
	private Button cancel;
	private TextView maxcharView;
	
	private EditText EmailText;
	private String OriEmail = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
		setContentView(R.layout.email);
		maxcharView = (TextView)findViewById(R.id.Email_max_char_Text);
		EmailText = (EditText)findViewById(R.id.Email_tip_edit);
		EmailText.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) 
			{
				int nLength = s.toString().length();
				String text = String.format("%d/%d", (nLength>MAX_LENGTH ? MAX_LENGTH : nLength),MAX_LENGTH);		
				maxcharView.setText(text);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
		});
		
		// setText fires the text watcher, so the counter already shows the prefilled length when
		// the screen opens.
		OriEmail = JNIInterface.getString(JNIInterface.FETCH_EMAIL);
    	if (null != OriEmail)
    	{
    		EmailText.setText(OriEmail);
    	}
		
		confirm = (Button)findViewById(R.id.Email_confirm);
		confirm.setOnClickListener(this);
		
		cancel = (Button)findViewById(R.id.Email_cancel);
		cancel.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (confirm == v)
		{
			String name = EmailText.getText().toString();
			name = name.trim();
			// Unchanged text leaves the screen open with no feedback. When OriEmail is null, any
			// text counts as changed, including an empty one.
			if (!name.equals(OriEmail))
			{
				Bundle bundle = new Bundle();
				bundle.putString("EMAIL", name);
				// The launching intent is reused to carry the result extras.
				Intent intent = getIntent();
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
			
		}
		else if (cancel == v)
		{
			this.finish();
		}
	}
	
	
	
}
