/*
 * Password change form: reads the old password and the new one twice, checks them locally, then
 * sends them through JNIInterface.ModifyPassword. While the request runs, a progress overlay is
 * visible and a CheckThread is running. CheckingCallBack hides the overlay, reports the state and
 * closes the screen on success.
 */
package com.FenraDex.SubViews;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.FenraDex.CheckThread;
import com.FenraDex.CheckingInterface;
import com.FenraDex.JNIInterface;
import com.FenraDex.R;

import java.util.regex.Pattern;

public class ModifyPassword extends Activity implements OnClickListener,CheckingInterface {
	
	private EditText oldsEdit;
	private EditText newsEdit;
	private EditText newsConfirm;
	private Button	confirm;
	private Button	cancel;
	
	LinearLayout ProgressView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mypass);
        
        confirm = (Button) this.findViewById(R.id.Password_confrim);
        confirm.setOnClickListener(this);
        cancel = (Button) this.findViewById(R.id.Password_cancel);
        cancel.setOnClickListener(this);
        ProgressView = (LinearLayout) findViewById(R.id.Password_progressbar_View);
        // Registering a listener makes the overlay clickable, but onClick does nothing for it.
        ProgressView.setOnClickListener(this);
        oldsEdit = (EditText) findViewById(R.id.Password_old_pass_edit);
        newsEdit = (EditText) findViewById(R.id.Password_new_pass_edit);
        newsConfirm = (EditText) findViewById(R.id.Password_new_pass_confirm);
	}

	@Override
	public void onClick(View v) {
		
		if(confirm == v)
		{
			String olds = oldsEdit.getText().toString();
			String news = newsEdit.getText().toString();
			String newsConfrim = newsConfirm.getText().toString();
			
			// Checks run in this order and only the first failure is shown: empty old password or
			// new one shorter than four characters, then a mismatch with the confirmation, then
			// the character check.
			if(olds.equals("") || news.length() < 4)
			{
				Toast.makeText(this, getString(R.string.Setting_password_pass_empty), Toast.LENGTH_SHORT).show();
			}
			else if(!news.equals(newsConfrim))
			{
				Toast.makeText(this, getString(R.string.Setting_password_pass_not_same), Toast.LENGTH_SHORT).show();
			}
			else if(!NewPwdIsValid(news))
			{
				Toast.makeText(this, getString(R.string.Setting_password_pass_error), Toast.LENGTH_SHORT).show();
			}
			else
			{
				ProgressView.setVisibility(View.VISIBLE);
				CheckThread ct = new CheckThread(this);
		    	ct.start();
		        	
		    	JNIInterface.ModifyPassword(olds, news);
			}
		}
		else if(cancel == v)
		{
			finish();
		}
	}
	
	/**
	 * Accepts only a whole string of one or more ASCII letters and digits: "ab12" passes, while
	 * "ab-12" and "" fail.
	 */
	public boolean NewPwdIsValid(String Pwd)
	{
		Pattern pattern = Pattern.compile("[0-9a-zA-Z]+"); 
		return pattern.matcher(Pwd).matches(); 
	}

	@Override
	public void CheckingCallBack(int state,String msg) 
	{
		// State 0 is success; -2 and -3 select the network and server error texts, and any other
		// state shows msg.
		ProgressView.setVisibility(View.INVISIBLE);
		if(state == 0)
		{
			Toast.makeText(this, getString(R.string.Setting_password_success), Toast.LENGTH_SHORT).show();	
			// On success the soft keyboard is hidden using the focused view's window token before
			// the screen closes.
			InputMethodManager method = (InputMethodManager)   getSystemService(INPUT_METHOD_SERVICE);  
			method.hideSoftInputFromWindow(ModifyPassword.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
		}	
		else if(-2 == state)
		{
			Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
		else if(-3 == state)
		{
			Toast.makeText(this, getString(R.string.servererror), Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
