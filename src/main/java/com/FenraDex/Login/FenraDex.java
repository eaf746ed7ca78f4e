/*
 * Drives a login screen: it keeps up to four remembered accounts in private preferences, lets the
 * user pick or delete one from a drop-down, and hands a non-empty name and password to the native
 * layer through JNIInterface while a CheckThread runs. The outcome comes back through
 * CheckingCallBack, which either opens MainActivity or walks the program-update and
 * resource-update checks, each ending in an update screen, MainActivity or the login form again.
 * Leaving toward MainActivity, UpdateActivity or BindActivity first records the account via
 * SaveLastUser.
 */
package com.FenraDex.Login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.NetUtils.NetUtils;
import com.FenraDex.AccountInfo;
import com.FenraDex.CheckThread;
import com.FenraDex.CheckingInterface;
import com.FenraDex.JNIInterface;
import com.FenraDex.MainView.MainActivity;
import com.FenraDex.R;
import com.FenraDex.SubViews.BindActivity;
import com.FenraDex.SubViews.RegisterActivity;
import com.FenraDex.Update.UpdateActivity;
import com.FenraDex.Update.UpdateWebActivity;
import com.FenraDex.Util.Util;
import com.FenraDex.FenraDexConfig;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FenraDex extends Activity implements CheckingInterface
{
	/**
	 * Set from the config in onCreate and compared with ANDROID_LPHONE to choose update messages
	 * and the update destination.
	 */
	public static String Channelcode;
	public static final String CHANNEL = "channel";
	public static final String ANDROID_OFFICIAL = "10000";
	public static final String ANDROID_JIFENG = "10200";
	public static final String ANDROID_LPHONE = "10300";
	
	static {
		// Runs when the class loads, before onCreate can make any JNIInterface call.
		System.loadLibrary("_FenraDex");
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Util.treatScreen(this);
        setContentView(R.layout.login);
        // Paths and platform are set before any login call, since a login can only be started by a
        // click after onCreate returns.
        JNIInterface.setRunPath("/sdcard/FenraDex/");
        JNIInterface.setSavePath("/sdcard/FenraDex/");
        JNIInterface.setPlatform(JNIInterface.PLATFORM_OFFICAL);
        Channelcode = FenraDexConfig.getChannel(this);
        // Must precede initCtrls: the drop-down listener and SaveLastUser read Userlist without a
        // null check.
        GetStoreUsers();
        initCtrls();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean Ret = true;
    	// Back closes an open drop-down and consumes the key by returning true; only when the
    	// drop-down is hidden does the default key handling run.
    	if (keyCode == KeyEvent.KEYCODE_BACK && AccountsLayout.getVisibility() == View.VISIBLE){
    		AccountsLayout.setVisibility(View.INVISIBLE);
    	}
    	else{
    		Ret = super.onKeyDown(keyCode, event);
    	}
		return Ret;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
		// Reached only for touches no view consumed, so a tap outside the drop-down closes it; the
		// drop-down is made clickable in initCtrls, so taps on it never get here.
		if (AccountsLayout.getVisibility() == View.VISIBLE){
			AccountsLayout.setVisibility(View.INVISIBLE);
		}
    	return super.onTouchEvent(event);
    }
    
    private EditText UserNameEdit;
    private EditText PasswordEdit;
    private String Name;
    private String Pass;
    private LinearLayout AccountsLayout;
    private ArrayList<AccountInfo> Userlist;
    /**
     * Progress overlay shown while a login is pending; its null click listener still marks it
     * clickable, so it swallows taps meant for the controls beneath it.
     */
    private View ProgressBar;
    private RelativeLayout login_layout;
    private Animation ButtonInAnim;
    /**
     * The listeners use UserNameEdit, PasswordEdit and AccountsLayout, which are assigned further
     * down; this works only because no click can arrive before this method returns.
     */
    protected void initCtrls()
    {
    	login_layout = (RelativeLayout)findViewById(R.id.Login_yy_layout);
    	ButtonInAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
           
    	ProgressBar = findViewById(R.id.Login_yy_ProgressBar);
    	ProgressBar.setOnClickListener(null);
    	
    	//注册
        findViewById(R.id.Login_yy_Register_Button).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				TurnToRegisterActivity();
			}
        });
        
        //输入历史用户名下拉列表
        findViewById(R.id.Login_more_select).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Each opening rebuilds the rows from Userlist, so saves and deletions show up.
				// Entry 0 gets no row; it is copied into the fields instead. With [a,b,c,d],
				// opening fills a's name and password and lists b, c and d, hiding the divider
				// under d.
				if (AccountsLayout.getVisibility() != View.VISIBLE){
					LayoutInflater factory = LayoutInflater.from(FenraDex.this);
					AccountsLayout.removeAllViews();
					for (int i=0; i<Userlist.size(); i++){
						if (i == 0){
							UserNameEdit.setText(Userlist.get(i).name);
							PasswordEdit.setText(Userlist.get(i).pass);
						}
						else{
							final View view = factory.inflate(R.layout.account, null);
							// Each row's listeners keep its position i, which matches Userlist
							// only until the list changes.
							view.findViewById(R.id.Account_layout).setOnClickListener(new AccountSelectListener(i));
							view.findViewById(R.id.Accounts_delete_btn).setOnClickListener(new AccountDeleteListener(i));
							TextView text = (TextView)view.findViewById(R.id.Accounts_name);
							text.setText(Userlist.get(i).name);
							if (Userlist.size() == i+1){
								view.findViewById(R.id.Accounts_divider).setVisibility(View.INVISIBLE);
							}
							// The 32 is in raw pixels, since LayoutParams takes pixel sizes.
							LayoutParams param = new LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							32);
							AccountsLayout.addView(view, param);
						}
					}
					AccountsLayout.setVisibility(View.VISIBLE);
				}
				else{
					AccountsLayout.setVisibility(View.INVISIBLE);
				}
			}
        });
        
        //登陆
        findViewById(R.id.Login_yy_Button).setOnClickListener(new OnClickListener(){
        	public void onClick(View v) {
        		Name = UserNameEdit.getText().toString();
        		Pass = PasswordEdit.getText().toString();
        		// Only one toast shows; an empty name is reported in preference to an empty
        		// password.
        		if (Name.equals("") == true || Pass.equals("") == true){
        			if (Name.equals("")){
        				Toast.makeText(FenraDex.this, getString(R.string.Login_username_empty), Toast.LENGTH_SHORT).show();
        			}
        			else if (Pass.equals("")){
        				Toast.makeText(FenraDex.this, getString(R.string.Login_password_empty), Toast.LENGTH_SHORT).show();
        			}
        		}
        		else{
					if (NetUtils.isNetworkAvailable(FenraDex.this)) {
		        		ProgressBar.setVisibility(View.VISIBLE);
		        		// The progress bar shown above is hidden again only in CheckingCallBack.
		        		new CheckThread(FenraDex.this).start();
		        		JNIInterface.userLogin(FenraDex.this, Name, Pass, Channelcode);
					}
					else{
						Toast.makeText(FenraDex.this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
					}
        		}
			}
        });
        
        UserNameEdit = (EditText)findViewById(R.id.Login_yy_username);
        PasswordEdit = (EditText)findViewById(R.id.Login_yy_password);
        // The fields come from the LASTUSERNAME and LASTUSERPASS keys, not from UsersCache.
        ResumeLastUser();
        
        AccountsLayout = (LinearLayout)findViewById(R.id.Login_accounts_layout);
        // A null listener still makes the view clickable, so taps on the list are consumed instead
        // of reaching onTouchEvent, which would close it; bringToFront keeps it drawn above the
        // form.
        AccountsLayout.setOnClickListener(null);
        AccountsLayout.bringToFront();
    }
    
    /**
     * Parses the stored cache, then drops entries from the end until at most four remain.
     */
    protected void GetStoreUsers()
    {
		SharedPreferences Store = getSharedPreferences("FenraDexStore", Context.MODE_PRIVATE);
		String UsersCache = Store.getString("UsersCache", "");
		Userlist = FenraDexConfig.Split(UsersCache);
		while (Userlist.size() > 4){
			Userlist.remove(Userlist.size() - 1);
		}
    }
    
    /**
     * Moves the current account to the front of the history: the first entry with the same name is
     * removed, then the list is cut to three so the insert leaves at most four. For example,
     * [a,b,c,d] logging in as e gives [e,a,b,c]; logging in as c gives [c,a,b,d]. The list and the
     * last-login keys are written in one commit.
     */
    protected void SaveLastUser()
    {
    	for (int i=0; i<Userlist.size(); i++){
    		if (TextUtils.equals(Userlist.get(i).name, Name)){
    			Userlist.remove(i);
    			break;
    		}
    	}
		while (Userlist.size() >= 4){
			Userlist.remove(Userlist.size() - 1);
		}
		AccountInfo info = new AccountInfo(Name, Pass);
		Userlist.add(0, info);
    	SharedPreferences Store = getSharedPreferences("FenraDexStore", Context.MODE_PRIVATE);
    	Editor edit = Store.edit();
    	edit.putString("LASTUSERNAME", Name);
    	edit.putString("LASTUSERPASS", Pass);
    	edit.putString("UsersCache", FenraDexConfig.MakeUpString(Userlist));
    	edit.commit();
    }
    
    protected void ResumeLastUser()
    {
		SharedPreferences Store = getSharedPreferences("FenraDexStore", Context.MODE_PRIVATE);
		String LastUserName = Store.getString("LASTUSERNAME", "");
		String LastUserPass = Store.getString("LASTUSERPASS", "");
		UserNameEdit.setText(LastUserName);
		PasswordEdit.setText(LastUserPass);
    }
    
    /**
     * Saves the account before leaving and passes orientation and status-bar choices as extras
     * under OrientationKey and FullScreenKey.
     */
    protected void TurnToUpdateActivity()
    {
		SaveLastUser();
		Intent intent = new Intent(FenraDex.this, UpdateActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("OrientationKey", "LANDSCAPE");
		bundle.putString("FullScreenKey", "NoStatusBar");
		intent.putExtras(bundle);
    	startActivity(intent);
    }
    
    protected void TurnToBindActivity()
    {
		SaveLastUser();
    	Util.startActivity(this, BindActivity.class, 
    			"LANDSCAPE", 
    			"NoStatusBar", R.anim.left_in, R.anim.left_out);
    }
    
    /**
     * Asks the native layer for the resource state. OK goes straight on, must-update offers only
     * an update button, fine offers update or later; any other value shows nothing and leaves the
     * user on this screen with the progress bar already hidden.
     */
    protected void CheckingResource()
    {
    	int nVersion = JNIInterface.getInt(JNIInterface.FETCH_RESOURCE_VERSION);
    	if (nVersion == RESOURCE_OK){
    		TurnToMainActivity();
    	}
    	else if (nVersion == RESOURCE_MUST_UPDATE){
			AlertDialog.Builder dlg = new AlertDialog.Builder(FenraDex.this);
			dlg.setTitle(R.string.Login_Resource_must_update);
			dlg.setIcon(R.drawable.dialog_alert_icon);
			dlg.setMessage(JNIInterface.getString(JNIInterface.FETCH_RESOURCE_MUST_UPDATE_TEXT));
			dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
	            public void onClick(DialogInterface dialog, int which){
	            	TurnToUpdateActivity();
	            }
	        });
			dlg.show();
    	}
    	else if (nVersion == RESOURCE_FINE){
			AlertDialog.Builder dlg = new AlertDialog.Builder(FenraDex.this);
			dlg.setTitle(R.string.Login_Resource_update_later);
			dlg.setIcon(R.drawable.dialog_default_icon);
			dlg.setMessage(JNIInterface.getString(JNIInterface.FETCH_RESOURCE_FINE_TEXT));
			dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
	            public void onClick(DialogInterface dialog, int which){
	            	TurnToUpdateActivity();
	            }
	        });
			dlg.setNegativeButton(R.string.Login_Resource_update_later, new DialogInterface.OnClickListener(){
	            public void onClick(DialogInterface dialog, int which){
	            	TurnToMainActivity();
	            }
	        });
			dlg.show();
    	}
    }
    
    protected void TurnToRegisterActivity()
    {
    	// Request code 0 is the one onActivityResult checks for a registration result.
    	Util.startActivityForResult(this, RegisterActivity.class, 0, 
    			"NoStatusBar", 
    			"LANDSCAPE", 
    			R.anim.left_in, R.anim.left_out);
    }
    
    protected void TurnToMainActivity()
    {
    	SaveLastUser();
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
    }
    
    protected void TurnToUpdateWebActivity()
    {
    	// For this channel the update goes through an external store intent with a fixed app id
    	// instead of the in-app web screen; unlike the other Turn methods, no account is saved
    	// here.
    	if (Channelcode.equals(ANDROID_LPHONE)){
			Intent intent = new Intent("lenovo.intent.action.appstore");
			intent.putExtra("appid", 49389);
			startActivity(intent);
		}
    	else{
	    	Intent intent = new Intent(FenraDex.this, UpdateWebActivity.class);
			startActivity(intent);
    	}
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// resultCode is not checked; a result counts only when both extras are non-empty, and the
		// new account is then put in the fields but neither logged in nor saved.
		if (requestCode == 0 && data != null){
			String _Name = data.getStringExtra("REGISTER_NAMEKEY");
			String _Pass = data.getStringExtra("REGISTER_PASSKEY");
			if (TextUtils.isEmpty(_Name)==false && TextUtils.isEmpty(_Pass)==false){
				Toast.makeText(this, getString(R.string.Register_success_tip), Toast.LENGTH_SHORT).show();
				UserNameEdit.setText(_Name);
				PasswordEdit.setText(_Pass);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Success or a finished update goes straight to MainActivity. An optional program update can
	 * be deferred to the resource check, while the mandatory one's later button does nothing,
	 * leaving the user on the login screen. Any unrecognised state shows info as a toast.
	 */
	public void CheckingCallBack(int state, String info)
	{
		ProgressBar.setVisibility(View.INVISIBLE);
		if (SUCCESS == state || UPDATEFINISHED == state){
			//登陆成功，转向MainActivity
			TurnToMainActivity();
		}
		else if (NETERROR == state){
			Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
		}
		else if (SERVERERROR == state){
			Toast.makeText(this, getString(R.string.servererror), Toast.LENGTH_SHORT).show();
		}
		else if (PROGRAM_OK == state){
			CheckingResource();
		}
		else if (PROGRAM_FINE == state){
			AlertDialog.Builder dlg = new AlertDialog.Builder(FenraDex.this);
			dlg.setTitle(R.string.Login_Program_update_title);
			dlg.setIcon(R.drawable.dialog_default_icon);
			if (Channelcode.equals(ANDROID_LPHONE)) dlg.setMessage(JNIInterface.getString(JNIInterface.FETCH_FIND_UPDATE_LPHONE));
			else dlg.setMessage(JNIInterface.getString(JNIInterface.FETCH_FIND_UPDATE_NORMAL));
			dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					TurnToUpdateWebActivity();
				}
			});
			dlg.setNegativeButton(R.string.Login_Resource_update_later, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					CheckingResource();
				}
			});
			dlg.show();
		}
		else if (PROGRAM_MUST_UPDATE == state){
			AlertDialog.Builder dlg = new AlertDialog.Builder(FenraDex.this);
			dlg.setTitle(R.string.Login_Program_update_title);
			dlg.setIcon(R.drawable.dialog_default_icon);
			if (Channelcode.equals(ANDROID_LPHONE)) dlg.setMessage(JNIInterface.getString(JNIInterface.FETCH_MUST_UPDATE_LPHONE));
			else dlg.setMessage(JNIInterface.getString(JNIInterface.FETCH_MUST_UPDATE_NORMAL));
			dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					TurnToUpdateWebActivity();
				}
			});
			dlg.setNegativeButton(R.string.Login_Resource_update_later, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlg.show();
		}
		else{
			//登陆错误，输出错误信息
			Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
		}
	}
	
	//历史账户选择
	class AccountSelectListener implements OnClickListener{
		/**
		 * Position in Userlist when the row was built.
		 */
		private int Index;
		public AccountSelectListener(int i){
			Index = i;
		}
		public void onClick(View v) {
			UserNameEdit.setText(Userlist.get(Index).name);
			PasswordEdit.setText(Userlist.get(Index).pass);
			AccountsLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	//历史账户删除
	class AccountDeleteListener implements OnClickListener{
		private int Index;
		public AccountDeleteListener(int i){
			Index = i;
		}
		public void onClick(View v) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(FenraDex.this);
			String content = String.format(getResources().getString(R.string.Login_DeleteUserTipContent), Userlist.get(Index).name);
			dlg.setIcon(R.drawable.dialog_alert_icon);
			dlg.setTitle(R.string.Login_DeleteUserTipTitle);
			dlg.setMessage(content);
			dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
	            public void onClick(DialogInterface dialog, int which){
	            	// Only UsersCache is rewritten; LASTUSERNAME and LASTUSERPASS stay, so a
	            	// deleted account can still be refilled by ResumeLastUser. Hiding the list
	            	// means the next opening rebuilds rows with fresh positions.
	            	Userlist.remove(Index);
	            	AccountsLayout.setVisibility(View.INVISIBLE);
					getSharedPreferences("FenraDexStore", Context.MODE_PRIVATE).edit().putString("UsersCache", FenraDexConfig.MakeUpString(Userlist)).commit();
	            }
	        });
			dlg.setNegativeButton(R.string.cancel, null);
			dlg.show();
		}
	}

	private Timer Timer;
	/**
	 * Created on the main thread with the activity, so messages sent from the timer thread are
	 * handled on the main thread, where views may be changed.
	 */
	private final Handler handler = new Handler(){ 
		public void handleMessage(Message msg){       
			super.handleMessage(msg); 
			login_layout.setVisibility(View.VISIBLE);
			login_layout.startAnimation(ButtonInAnim);
		}
	};
	
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, so the form is hidden and the entry animation replays each time
		// the screen returns to the foreground.
		startAnimation();
	}
	
	protected void startAnimation()
	{
		login_layout.setVisibility(View.INVISIBLE);
		Timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				handler.sendMessage(new Message());
				Timer.cancel();
			}
		};
		// Fires after 400 ms; the 1000 ms period never matters because the task cancels the timer
		// on its first run.
		Timer.schedule(task, 400, 1000);
	}
    
    protected void onDestroy()
    {
    	// Ends the whole app process when this activity is destroyed, not just this screen.
    	Process.killProcess(Process.myPid());
    	super.onDestroy();
    }
}
