/*
 * Settings screen for friend visibility, the match setting, sex, and QQ, phone and email contacts.
 * Initial values come from JNIInterface, and the three choice settings are kept both as a starting
 * copy and as a current value. Contacts are edited in QQActivity, TelActivity and EMailActivity,
 * whose results arrive in onActivityResult. On confirm, only changed choices and returned contacts
 * go into a SettingObject sent by JNIInterface.Setting. A progress overlay and a CheckThread run
 * until CheckingCallBack reports the state or the call returns non-zero.
 */
package com.FenraDex.SubViews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.FenraDex.CheckThread;
import com.FenraDex.CheckingInterface;
import com.FenraDex.JNIInterface;
import com.FenraDex.R;

public class MoreSettingActivity extends Activity implements OnClickListener, CheckingInterface {
	

	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult.
	 */
	private static final int QQ = 1;
	private static final int TEL = 2;
	private static final int EMAIL = 3;
	/**
	 * Pressed highlight is white at alpha 88 of 255; UpColor is fully transparent and restores the
	 * row.
	 */
	private int DownColor = Color.argb(88,255,255,255);
	private int UpColor = Color.argb(0,255,255,255);
	
	/**
	 * Refers to the activity inside the anonymous listeners, where this names the listener.
	 */
	private MoreSettingActivity thiz;
	private TextView QQText;
	private TextView TelText;
	private TextView EmailText;
	private Button cancel;
	private Button confirm;
	
	/**
	 * Values read from native code in onCreate; confirm compares the current values against them
	 * to find changes.
	 */
	private int nSexOri;
	private int nFriendOri;
	private int nMarrSetOri;

	private int nSex;
	private int nFriednSet;
	private int nMarrSet;
	
	/**
	 * These stay null until a contact screen returns a value, so null means not edited and the
	 * field is left out of the request.
	 */
	private String QQStr = null;
	private String TELStr = null;
	private String EmailStr = null;
	
	private LinearLayout ProgressBarView;
	
	@Override
	public void onClick(View v) {
		if (v == confirm)
		{
			boolean bRes = false;
			// Fields not set here keep SettingObject's defaults. A returned contact is sent even
			// if it equals the old value.
			SettingObject obj = new SettingObject();
			if (nFriednSet != nFriendOri)
			{
				bRes = true;
				obj.nFriednSet = nFriednSet;
			}
			if (nMarrSet != nMarrSetOri)
			{
				bRes = true;
				obj.nMarrSet = nMarrSet;
			}
			if (nSex != nSexOri)
			{
				bRes = true;
				obj.nSex = nSex;
			}
			if (QQStr != null)
			{
				bRes = true;
				obj.QQ = QQStr;
			}
			if (TELStr != null)
			{
				bRes = true;
				obj.Tel = TELStr;
			}
			if (EmailStr != null)
			{
				bRes = true;
				obj.Email = EmailStr;
			}
			
			if (bRes)
			{
				ProgressBarView.setVisibility(View.VISIBLE);
				CheckThread ct = new CheckThread(this);
		    	ct.start();
		    	// A non-zero return stops the thread and hides the overlay at once; otherwise the
		    	// overlay stays until CheckingCallBack.
		    	if(JNIInterface.Setting(obj) != 0)
		    	{
		    		ct.turnoff();
		    		ProgressBarView.setVisibility(View.INVISIBLE);
		    	}
			}
			else
			{
				// Nothing changed, so the screen closes without a request.
				finish();
			}
		}
		else if (v == cancel)
		{
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		thiz = this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.more);
		
		ProgressBarView = (LinearLayout) findViewById(R.id.Setting_more_progressbar_View);
		
		Button	qqBtn = (Button) findViewById(R.id.Setting_QQ_button);
		// Highlights on press, restores on release and then opens the QQ editor; returning false
		// lets the button's own touch handling go on.
		qqBtn.setOnTouchListener(new Button.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					v.setBackgroundColor(DownColor);
			       }else if(event.getAction() == MotionEvent.ACTION_UP){
			    	   v.setBackgroundColor(UpColor);
			    	   	
			    	   Intent intent = new Intent(thiz,QQActivity.class);
			    	   startActivityForResult(intent, QQ);
			       }
				return false;
			}
		});
		
		Button	telBtn = (Button) findViewById(R.id.Setting_Tel_button);
		telBtn.setOnTouchListener(new Button.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					v.setBackgroundColor(DownColor);
			       }else if(event.getAction() == MotionEvent.ACTION_UP){
			    	   v.setBackgroundColor(UpColor);
			    	   
			    	   Intent intent = new Intent(thiz,TelActivity.class);
			    	   startActivityForResult(intent, TEL);
			       }
				return false;
			}
		});
		
		Button	emailBtn = (Button) findViewById(R.id.Setting_Email_button);
		emailBtn.setOnTouchListener(new Button.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					v.setBackgroundColor(DownColor);
			       }else if(event.getAction() == MotionEvent.ACTION_UP){
			    	   v.setBackgroundColor(UpColor);
			    	   
			    	   Intent intent = new Intent(thiz,EMailActivity.class);
			    	   startActivityForResult(intent, EMAIL);
			       }
				return false;
			}
		});
		
		nFriednSet = nFriendOri = JNIInterface.getInt(JNIInterface.FETCH_FRIEND_SET);
		Button	FriendSetBtn = (Button) findViewById(R.id.Setting_friend_button);
		FriendSetBtn.setOnTouchListener(new Button.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					v.setBackgroundColor(DownColor);
			       }else if(event.getAction() == MotionEvent.ACTION_UP){
			    	   v.setBackgroundColor(UpColor);
			    	   Builder dlg = new AlertDialog.Builder(thiz);
			    	   dlg.setTitle(getString(R.string.Setting_friend_caption));
			    	   // A one-element array lets the anonymous item listener change the pending
			    	   // choice. It is copied to nFriednSet only on OK, so Cancel or dismissing
			    	   // keeps the old value.
			    	   final int[] nChoice = {nFriednSet};
			    	   String[] items = {getString(R.string.Setting_friend_open), getString(R.string.Setting_friend_private)};
			    	   // The stored value is 1 or 2 and the list index is the value minus one, so
			    	   // 1 checks the first item and 2 the second; a stored 0 gives -1, which
			    	   // leaves no item checked.
			    	   dlg.setSingleChoiceItems(items, nFriednSet-1, new DialogInterface.OnClickListener() {
					    	public void onClick(DialogInterface dialog, int which) {
					    		if(which == 0)
					    		{
					    			nChoice[0] = 1;
					    		}
					    		else if(which == 1)
					    		{
					    			nChoice[0] = 2;
					    		}
					    	}
					    });
					    dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					    	public void onClick(DialogInterface dialog, int which) {
					    		nFriednSet = nChoice[0];
					    	}
					    });
					    dlg.setNeutralButton(R.string.cancel, null);
					    dlg.setIcon(R.drawable.dialog_default_icon);
					    dlg.show();
			       }
				return false;
			}
		});
		
		nMarrSet = nMarrSetOri = JNIInterface.getInt(JNIInterface.FETCH_MARR_SET);
		Button	MchSetBtn = (Button) findViewById(R.id.Setting_MchSet_button);
		MchSetBtn.setOnTouchListener(new Button.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					v.setBackgroundColor(DownColor);
			       }else if(event.getAction() == MotionEvent.ACTION_UP){
			    	   v.setBackgroundColor(UpColor);
			    	   Builder dlg = new AlertDialog.Builder(thiz);
			    	   dlg.setTitle(getString(R.string.Setting_MchSet_tip));
			    	   final int[] nChoice = {nMarrSet};
			    	   String[] items = {getString(R.string.Setting_MchSet_close), getString(R.string.Setting_MchSet_open)};
			    	   // Same mapping as the friend dialog: 1 is the first item and 2 the second,
			    	   // and the choice is committed only on OK.
			    	   dlg.setSingleChoiceItems(items, nMarrSet-1, new DialogInterface.OnClickListener() {
					    	public void onClick(DialogInterface dialog, int which) {
					    		if(which == 0)
					    		{
					    			nChoice[0] = 1;
					    		}
					    		else if(which == 1)
					    		{
					    			nChoice[0] = 2;
					    		}
					    	}
					    });
					    dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					    	public void onClick(DialogInterface dialog, int which) {
					    		nMarrSet = nChoice[0];
					    	}
					    });
					    dlg.setNeutralButton(R.string.cancel, null);
					    dlg.setIcon(R.drawable.dialog_default_icon);
					    dlg.show();
			       }
				return false;
			}
		});
		
		QQText = (TextView)findViewById(R.id.Setting_QQ_QQ);
		String QQ = JNIInterface.getString(JNIInterface.FETCH_QQ);
		// A null string from native code keeps the layout's text.
		if(QQ != null)
		{
			QQText.setText(QQ);
		}
		
		TelText = (TextView)findViewById(R.id.Setting_TEL_tel);
		String Tel = JNIInterface.getString(JNIInterface.FETCH_TEL);
		if(Tel != null)
		{
			TelText.setText(Tel);
		}
		
		EmailText = (TextView)findViewById(R.id.Setting_Email_text);
		String Email = JNIInterface.getString(JNIInterface.FETCH_EMAIL);
		if(Email != null)
		{
			EmailText.setText(Email);
		}
		
		confirm = (Button) this.findViewById(R.id.Setting_more_confirm);
		confirm.setOnClickListener(this);
        cancel = (Button) this.findViewById(R.id.Setting_more_cancel);
        cancel.setOnClickListener(this);
        
        RadioGroup group = (RadioGroup) findViewById(R.id.Setting_sex_radiogroup);
        nSex = nSexOri = JNIInterface.getInt(JNIInterface.FETCH_SEX_SET);
        // Only 1 checks the boy button; any other value, 0 included, checks girl.
        if(nSex != 1)
        {
        	group.check(R.id.Setting_sex_radiobtn_girl);
        }
        else
        {
        	group.check(R.id.Setting_sex_radiobtn_boy);
        }
        
        // The listener is attached after the initial check, so that preset does not change nSex.
        // Boy maps to 1 and any other id to 2.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
					if(R.id.Setting_sex_radiobtn_boy == checkedId)
					{
						nSex = 1;
					}
					else if(R.id.Setting_sex_radiobtn_girl == checkedId)
					{
						nSex = 2;
					}
					else
					{
						nSex = 2;
					}
			}
        });
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// resultCode is not checked. Each handler needs non-null data and extras, so a contact
		// screen closed without them leaves its field as it was.
		switch(requestCode)
		{
		case QQ:
			dealWithQQ(data);
			break;
			
		case TEL:
			dealWithTel(data);
			break;
			
		case EMAIL:
			dealWithEmail(data);
			break;
			
		default:
			break;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected void dealWithQQ(Intent data)
	{
		if(data != null)
		{
			Bundle bundle = data.getExtras();
			if(bundle != null)
			{
				// If the key is missing, getString gives null, QQStr returns to null and the QQ
				// field is left out of the request.
				QQStr = bundle.getString("QQ");
				QQText.setText(QQStr);
			}
		}
	}
	
	protected void dealWithTel(Intent data)
	{
		if(data != null)
		{
			Bundle bundle = data.getExtras();
			if(bundle != null)
			{
				TELStr = bundle.getString("TEL");
				TelText.setText(TELStr);
			}
		}
	}
	
	protected void dealWithEmail(Intent data)
	{
		if(data != null)
		{
			Bundle bundle = data.getExtras();
			if(bundle != null)
			{
				EmailStr = bundle.getString("EMAIL");
				EmailText.setText(EmailStr);
			}
		}
	}
	
	@Override
	public void CheckingCallBack(int state,String msg) 
	{
		// Same state mapping as the other screens: 0 shows success and closes, -2 is a network
		// error, -3 is a server error, and otherwise msg is shown.
		ProgressBarView.setVisibility(View.INVISIBLE);
		if(state == 0)
		{
			Toast.makeText(this, getString(R.string.Setting_success), Toast.LENGTH_SHORT).show();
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
