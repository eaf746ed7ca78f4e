/*
 * Links a Sina login to a YY account, either by creating a new account or by binding an existing
 * one with a name and password. Each request shows a progress overlay, starts a CheckThread for
 * this activity and then calls into native code. The outcome comes back through CheckingCallBack,
 * which hides the overlay. It then either moves on to MainActivity or shows a toast picked from
 * the state and, for three of the states, from an extra code read from native code.
 */
package com.FenraDex.SubViews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.FenraDex.CheckThread;
import com.FenraDex.CheckingInterface;
import com.FenraDex.JNIInterface;
import com.FenraDex.MainView.MainActivity;
import com.FenraDex.R;
import com.FenraDex.Util.Util;

public class BindActivity extends Activity implements CheckingInterface{

	private Button CreateYYAccountBtn;
	private Button BindAccountBtn;
	private LinearLayout ProgressBarView;
	
	EditText UserNameEdit;
	EditText PasswordEdit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.treatScreen(this);
		setContentView(R.layout.bind);
		
		ProgressBarView = (LinearLayout)findViewById(R.id.Bind_progressbar_View);
    	// The empty listener swallows taps on the visible overlay, so the controls beneath it
    	// cannot be pressed while a request is pending.
    	ProgressBarView.setOnClickListener(new OnClickListener(){
    		public void onClick(View v)
    		{
    			
    		}
    	});
		
		CreateYYAccountBtn = (Button)findViewById(R.id.Bind_Create_Account_Btn);
		CreateYYAccountBtn.setOnClickListener(new OnClickListener()
		{public void onClick(View v)
		{
			//CreatYYAccount
			ProgressBarView.setVisibility(View.VISIBLE);
			// The CheckThread starts before the native call. Account creation sends an empty name
			// and password with the flag set to false.
			new CheckThread(BindActivity.this).start();
			JNIInterface.BindYYAccountForSina("", "", false);
		}
		});
		
		
		UserNameEdit = (EditText)findViewById(R.id.Bind_Account_username_edit);
		PasswordEdit = (EditText)findViewById(R.id.Bind_Account_password_edit);
		
		BindAccountBtn = (Button)findViewById(R.id.Bind_Bind_Account_Btn);
		BindAccountBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				String name = UserNameEdit.getText().toString();
				String pass = PasswordEdit.getText().toString();
				// Both fields are required. If both are empty, two toasts are queued, one for each
				// field.
				if (!name.equals("") && !pass.equals(""))
				{
					ProgressBarView.setVisibility(View.VISIBLE);
					new CheckThread(BindActivity.this).start();
					JNIInterface.BindYYAccountForSina(name, pass, true);
				}
				else
				{
					if (name.equals(""))
					{
						Toast.makeText(BindActivity.this, getString(R.string.Login_username_empty), Toast.LENGTH_SHORT).show();
					}
					if (pass.equals(""))
					{
						Toast.makeText(BindActivity.this, getString(R.string.Login_password_empty), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	protected void TurnToMainActivity()
	{
		Intent intent = new Intent(BindActivity.this, MainActivity.class);
		startActivity(intent);
		// Finishing here removes this screen from the back stack, so Back from MainActivity does
		// not return to it.
		finish();
	}

	public void CheckingCallBack(int state, String msg) {
		Log.e("CheckingCallBack",""+state);
		ProgressBarView.setVisibility(View.INVISIBLE);
		if (SINA_BIND_OK == state ||
				SINA_CREATEACCOUNT_OK == state)
		{
			TurnToMainActivity();
		}
		else if (NETERROR == state)
		{
			Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
		else if (SERVERERROR == state)
		{
			Toast.makeText(this, getString(R.string.servererror), Toast.LENGTH_SHORT).show();
		}
		else if (ALL_RIGHT == state ||
				ACCOUNT_NOT_BIND == state ||
				SESSION_CHECK_ERROR == state)
		{
			// The extra code is read only for these three states. Only ALL_RIGHT together with
			// APP_ALL_RIGHT continues to MainActivity. ACCOUNT_NOT_BIND and SESSION_CHECK_ERROR
			// always end in one of the toasts below.
			int nExtra = JNIInterface.getInt(JNIInterface.FETCH_EXTRA_INT);

			if (ALL_RIGHT == state && nExtra == APP_ALL_RIGHT)
			{
				TurnToMainActivity();
			}
			else
			{
				if (nExtra == APP_ACCOUNT_NOT_EXIST)
				{
					//账号不存在
					Toast.makeText(this, getString(R.string.APP_Account_Not_Exist), Toast.LENGTH_SHORT).show();
				}
				else if (nExtra == APP_PASSWORD_ERROR)
				{
					Toast.makeText(this, getString(R.string.APP_Password_Error), Toast.LENGTH_SHORT).show();
					//密码错误
				}
				else if (nExtra == APP_YYACCOUNT_HAS_BIND)
				{
					//账号已经绑定
					Toast.makeText(this, getString(R.string.APP_Account_Has_Bind), Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(this, getString(R.string.APP_Server_Error), Toast.LENGTH_SHORT).show();
				}
			}
		}
		else
		{
			// For any state not handled above, the message passed in by the caller is shown as is.
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
