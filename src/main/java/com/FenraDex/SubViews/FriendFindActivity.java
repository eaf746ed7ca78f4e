/*
 * Searches for a friend by account or by nickname and adds them. A radio group chooses the mode
 * and sets the title text. Confirm with a non-empty name shows the overlay, starts a CheckThread
 * for this activity and calls AddFriend in native code with the chosen mode. CheckingCallBack
 * hides the overlay. On state 0 it closes the screen and calls VisitFriend; otherwise it shows a
 * toast.
 */
package com.FenraDex.SubViews;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.FenraDex.CheckThread;
import com.FenraDex.CheckingInterface;
import com.FenraDex.JNIInterface;
import com.FenraDex.R;

public class FriendFindActivity extends Activity implements View.OnClickListener,CheckingInterface{
	private EditText NameEdit;
	
	private Button confirm;
	private Button cancel;
	
	private RadioGroup FindRadio;
	private RadioButton mRadioAccount;
	private RadioButton mRadioNick;
	
	private TextView mTitleView;

	private LinearLayout ProgressView;
	
	/**
	 * This starts as false, so searches are by nickname until the account radio is chosen.
	 */
	private boolean byAccount = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
		setContentView(R.layout.friendfind);
		
		mTitleView = (TextView)findViewById(R.id.FriendFind_Title);
		
		NameEdit = (EditText)findViewById(R.id.FriendFind_name_edit);
		
		confirm = (Button)findViewById(R.id.FriendFind_confirm);
		confirm.setOnClickListener(this);
		
		cancel = (Button)findViewById(R.id.FriendFind_back);
		cancel.setOnClickListener(this);
		
		FindRadio = (RadioGroup)findViewById(R.id.friendfind_type);
		
		mRadioAccount = (RadioButton)findViewById(R.id.friendfind_account);
		mRadioNick = (RadioButton)findViewById(R.id.friendfind_nick);
		
		//progress bar;
    	ProgressView = (LinearLayout)findViewById(R.id.FriendFind_progressbar_View);

    	// Overlay taps reach onClick but match neither button, so they are swallowed while a
    	// search is pending.
    	ProgressView.setOnClickListener(this);
		
		FindRadio.setOnCheckedChangeListener(mChangeRadio);
	}
	
	private RadioGroup.OnCheckedChangeListener mChangeRadio =
        new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			// The checked id is compared with the two buttons' ids. Any other id leaves the mode
			// and the title as they were.
			if (checkedId == mRadioAccount.getId())
			{
				byAccount = true;
				mTitleView.setText(R.string.FriendFind_label_account);
			}
			else if (checkedId == mRadioNick.getId())
			{
				byAccount = false;
				mTitleView.setText(R.string.FriendFind_label_nick);
			}
		}
	};
	
	public void onClick(View v) {
		if (confirm == v)
		{
			String name = NameEdit.getText().toString();
			// An empty name does nothing at all, with no toast and no request.
			if (!name.equals(""))
			{
				ProgressView.setVisibility(View.VISIBLE);
				new CheckThread(FriendFindActivity.this).start();
				JNIInterface.AddFriend(name, byAccount);
			}
			
		}
		else if (cancel == v)
		{
			this.finish();
		}
	}

	public void CheckingCallBack(int state, String msg) {
		ProgressView.setVisibility(View.INVISIBLE);
		// The states are plain numbers here: 0 means success, -2 shows the network-error text and
		// -3 shows the server-error text. Any other state shows the message that was passed in.
		if (0 == state)
		{
			finish();
			JNIInterface.VisitFriend();
		}
		else if (-2 == state)
		{
			Toast.makeText(this, 
					getString(R.string.neterror),
					Toast.LENGTH_SHORT
					).show();
		}
		else if (-3 == state)
		{
			Toast.makeText(this, 
					getString(R.string.servererror),
					Toast.LENGTH_SHORT
					).show();
		}
		else
		{
			Toast.makeText(this, 
					msg,
					Toast.LENGTH_SHORT
					).show();
		}
	}
	
	
}
