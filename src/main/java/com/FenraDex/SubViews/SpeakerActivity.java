/*
 * Lets the user type a short message and send it through JNIInterface.UseSpeaker, with a progress
 * overlay shown while a CheckThread runs. The thread is given this activity as its
 * CheckingInterface. The result arrives in CheckingCallBack, which hides the overlay and then
 * either closes the screen on success or reports the failure in a toast. A counter beside the edit
 * box shows the typed length against MAX_LENGTH.
 */
package com.FenraDex.SubViews;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.FenraDex.CheckThread;
import com.FenraDex.CheckingInterface;
import com.FenraDex.JNIInterface;
import com.FenraDex.R;

public class SpeakerActivity extends Activity implements View.OnClickListener,CheckingInterface{
	/**
	 * Used only as the counter's cap and denominator; the code here does not cut the text to this
	 * length.
	 */
	private final static int	MAX_LENGTH = 30;
	
	private TextView			maxcharView;
	private EditText			Text;
	private Button 				confirm;
	private Button 				cancel;
	
	/**
	 * Overlay made visible while a sent message waits for its result.
	 */
	LinearLayout				ProgressView;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.speaker);
		
		maxcharView = (TextView)findViewById(R.id.Speaker_max_char_Text);
		Text = (EditText)findViewById(R.id.Speaker_tip_edit);
		Text.addTextChangedListener(new TextWatcher(){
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
                // The count is clamped for display: 12 characters show "12/30", and 35 characters
                // also show "30/30".
                int nLength = s.toString().length();
                String text = String.format("%d/%d", nLength>MAX_LENGTH? MAX_LENGTH:nLength,MAX_LENGTH);
                maxcharView.setText(text);
			}
		});	
		
		confirm = (Button)findViewById(R.id.Speaker_confirm);
		confirm.setOnClickListener(this);
		cancel = (Button)findViewById(R.id.Speaker_cancel);
		cancel.setOnClickListener(this);
		
		ProgressView = (LinearLayout)findViewById(R.id.Speaker_progressbar_View);
		// The overlay's clicks reach onClick but match neither button, so they do nothing.
		ProgressView.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		if(confirm == v)
		{
			String msg = Text.getText().toString();
			// An empty message is refused with a toast and nothing is sent; the text is not
			// trimmed, so whitespace-only input passes.
			if(!msg.equals("")){
				ProgressView.setVisibility(View.VISIBLE);
				CheckThread checkthread = new CheckThread(this);
				checkthread.start();
				JNIInterface.UseSpeaker(msg);
			}else
			{
				Toast.makeText(this, getString(R.string.nickname_empty), Toast.LENGTH_SHORT).show();
			}
		}else if(cancel == v)
		{
			finish();
		}
	}
	
	/**
	 * Maps the result code: 0 is success, -2 and -3 show fixed network and server error texts, and
	 * any other code shows msg as given. The overlay is hidden first in every case, so after a
	 * failure the screen stays open for another attempt.
	 */
	public void CheckingCallBack(int state,String msg)
	{
		ProgressView.setVisibility(View.INVISIBLE);
		if(state==0)
		{
			Toast.makeText(this, getString(R.string.Speaker_success_tip), Toast.LENGTH_SHORT).show();
			// On success the soft keyboard is hidden through the decor view's window token before
			// the activity closes.
			View v = getWindow().peekDecorView(); 
			InputMethodManager method = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			method.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
		}else if(-2==state){
			Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
		else if(-3==state)
		{
			Toast.makeText(this, getString(R.string.servererror), Toast.LENGTH_SHORT).show();
		}else
		{
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}	
	}
}
