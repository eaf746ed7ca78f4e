/*
 * Shows the loading screen, loads the native library, sets the platform through JNIInterface, and
 * then routes the user by the check results delivered to CheckingCallBack. For program-version
 * results, the callback reads the account state from native code. It then goes on to
 * CheckingResource, offers a program update, or falls back to TurnToLogin91Activity with a
 * message. CheckingResource asks native code for the resource version and, through dialogs, leads
 * to the update screen or to TurnToMainActivity, which branches again on the stored account state.
 */
package com.FenraDex.Login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.FenraDex.CheckThread;
import com.FenraDex.CheckingInterface;
import com.FenraDex.JNIInterface;
import com.FenraDex.MainView.MainActivity;
import com.FenraDex.R;
import com.FenraDex.SubViews.BindActivity;
import com.FenraDex.Update.UpdateActivity;
import com.FenraDex.Update.UpdateWebActivity;
import com.FenraDex.Util.Util;

public class LoadingActivity extends Activity implements CheckingInterface {
    private CheckThread mCheckThread = null;
    /**
     * Filled from native code only in CheckingCallBack, for PROGRAM_FINE and PROGRAM_OK;
     * TurnToMainActivity and TurnToUpdateActivity read it.
     */
    private int nAccountState = 0;

    static {
	/*加载native库*/
	System.loadLibrary("_FenraDex");
    }
    
    protected void onCreate(Bundle savedInstanceState) {
	Util.treatScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        JNIInterface.setPlatform(JNIInterface.PLATFORM_ND);
        startLogin();
    }
    protected void startLogin() {
    }

    protected void TurnToUpdateActivity() {
	Intent intent = new Intent(this, UpdateActivity.class);
	Bundle bundle = new Bundle();
	bundle.putString("OrientationKey", "LANDSCAPE");
	bundle.putString("FullScreenKey", "NoStatusBar");
	// Hands the current account state to the update screen under the ACCOUNTSTATE key.
	bundle.putInt("ACCOUNTSTATE", nAccountState);
	intent.putExtras(bundle);
	startActivity(intent);
	finish();
    }
    protected void TurnToBindActivity(){
    	Util.startActivity(this, BindActivity.class, 
    			"NoStatusBar", "LANDSCAPE", R.anim.left_in, R.anim.left_out);
		finish();
    }
    protected void TurnToLogin91Activity(){ }
    protected void TurnToMainActivity() {
    	// Only ALL_RIGHT and SUCCESS open the main screen. A state that matches none of the three
    	// branches leaves this activity showing, with no navigation.
    	if(nAccountState == ALL_RIGHT
				|| nAccountState == SUCCESS) {
    		Intent intent = new Intent(this, MainActivity.class);
    		startActivity(intent);
    		finish();
    	}else if(SESSION_CHECK_ERROR == nAccountState){	
    		Toast.makeText(this, getString(R.string.Login_yy_error), Toast.LENGTH_SHORT).show();
    		TurnToLogin91Activity();
       	}else if(ACCOUNT_NOT_BIND == nAccountState){
    		TurnToBindActivity();
       	}
    }
    protected void TurnToUpdateWebActivity(){
    	Intent intent = new Intent(this, UpdateWebActivity.class);
		startActivity(intent);
		finish();
    }
    
    protected void CheckingResource(){
		int nVersion = JNIInterface.getInt(JNIInterface.FETCH_RESOURCE_VERSION);
		// Four outcomes. OK goes straight on; MUST_UPDATE offers only the update, and cancelling
		// goes to TurnToLogin91Activity; FINE lets the user update or continue; any other value
		// goes to TurnToLogin91Activity.
		if(nVersion == RESOURCE_OK){
			TurnToMainActivity();
		}else if(nVersion == RESOURCE_MUST_UPDATE){
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle(R.string.Login_Resource_must_update);
			dlg.setIcon(R.drawable.dialog_alert_icon);
			dlg.setMessage(JNIInterface.getString(JNIInterface.FETCH_RESOURCE_MUST_UPDATE_TEXT));
			dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					TurnToUpdateActivity();
				}
			});
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface dialog) {
					TurnToLogin91Activity();
				}
			});
			dlg.show();
		}else if(nVersion == RESOURCE_FINE){
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle(R.string.Login_Resource_update_later);
			dlg.setIcon(R.drawable.dialog_default_icon);
			dlg.setMessage(JNIInterface.getString(JNIInterface.FETCH_RESOURCE_FINE_TEXT));
			dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					TurnToUpdateActivity();
				}
			});
			dlg.setNegativeButton(R.string.Login_Resource_update_later, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					TurnToMainActivity();
				}
			});
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface dialog) {
					TurnToMainActivity();
				}
			});
			dlg.show();
		}else{
			TurnToLogin91Activity();
		}
	}
    public void CheckingCallBack(int nValue, String szError) {
    	// The account state is refreshed only for these two program results. For any other value,
    	// the later comparisons against nAccountState use whatever was stored before, which starts
    	// at 0.
    	if(PROGRAM_FINE == nValue 
    			|| PROGRAM_OK == nValue){
    		nAccountState = JNIInterface.getInt(JNIInterface.FETCH_EXTRA_INT);    	
    	}
    	if(nValue == SUCCESS 
				|| UPDATEFINISHED == nValue){
    		TurnToMainActivity();
    	}else if(NETERROR == nValue
				|| (PROGRAM_OK == nValue && SUCCESS == nAccountState)){
			Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
			TurnToLogin91Activity();
		}else if(SERVERERROR == nValue){
			Toast.makeText(this, getString(R.string.servererror), Toast.LENGTH_SHORT).show();
			TurnToLogin91Activity();
		}else if(PROGRAM_OK == nValue){
			CheckingResource();
		}else if(PROGRAM_FINE == nValue){
			// Optional program update: confirming opens the web update, while declining or
			// cancelling continues with the resource check.
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle(R.string.Login_Program_update_title);
			dlg.setIcon(R.drawable.dialog_default_icon);
			dlg.setMessage(JNIInterface.getString(JNIInterface.FETCH_FIND_UPDATE_NORMAL));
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
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					CheckingResource();
				}
			});
			dlg.show();
		}else if(PROGRAM_MUST_UPDATE == nValue){
			// Mandatory program update: declining or cancelling does not continue, but goes to
			// TurnToLogin91Activity.
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle(R.string.Login_Program_update_title);
			dlg.setIcon(R.drawable.dialog_default_icon);
			dlg.setMessage(JNIInterface.getString(JNIInterface.FETCH_MUST_UPDATE_NORMAL));
			dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					TurnToUpdateWebActivity();
				}
			});
			dlg.setNegativeButton(R.string.Login_Resource_update_later, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					TurnToLogin91Activity();
				}
			});
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					TurnToLogin91Activity();
				}
			});
			dlg.show();
		}else{
			Toast.makeText(this, szError, Toast.LENGTH_SHORT).show();
			TurnToLogin91Activity();
		}
	}	
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back stops a running check thread before the default handling runs. When no thread is
	// stored, Back is handled normally.
	if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && mCheckThread != null) {
	    mCheckThread.turnoff();
	}
	return super.onKeyDown(keyCode, event);
    }
}
