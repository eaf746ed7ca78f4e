/*
 * Checks that external storage is mounted and that the data partition has room, then either opens
 * the game screen directly or first copies resources in the background through XmlFile. onCreate
 * runs the checks in order (storage state, free space, existing resources), and each failed check
 * leaves a message in the tip text. The background task reports its result through the shared nRet
 * field. onKeyDown also reads nRet, to block keys while a copy may still be running.
 */
package com.FenraDex.Login;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.FenraDex.R;
import com.FenraDex.Util.Util;
import com.FenraDex.Util.XmlFile;

public class ExtractActivity extends Activity {
	TextView TipText;
	ProgressBar WaitingBar;
	boolean hasSDCard = true;
	private static final boolean InternalSDCard=false;
	/**
	 * Compared against free bytes in hasEnoughStorage; 13631488 is 13 × 1024 × 1024.
	 */
	private long LOW_STORAGE_THRESHOLD = 13631488;
	/**
	 * Result of XmlFile.copyResourceFile. It stays 0 until a copy fails, and onPostExecute calls
	 * toGame only when it is 0.
	 */
	private int nRet = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,                           
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.extract);
		TipText =(TextView)findViewById(R.id.Extract_tip);
		WaitingBar = (ProgressBar)findViewById(R.id.Extract_progressBar);
		// The field hasSDCard is cleared inside hasStorage and hasEnoughStorage, so onKeyDown still
		// sees a failed check.
		boolean hasSDCard = hasStorage();
		// Registered before any check runs, so XmlFile has the path even when the checks below
		// fail.
		String Path = "/sdcard/FenraDex/";
		XmlFile.setSDCardPath(Path);
		if(hasSDCard){
			if(hasEnoughStorage()){
				// When the resources are already present, the copy task is skipped.
				if(XmlFile.hasResource(getBaseContext())){
			    	toGame();
			    }else{
					new InitResource().execute();
			    }
			}else{
				TipText.setText(R.string.Extract_low_storage);
				TipText.setVisibility(View.VISIBLE);
			}
		}else{
			// hasStorage has already set the message text, so only visibility is needed here.
			TipText.setVisibility(View.VISIBLE);
		}
	}
	protected void toGame(){
		TurnToFenraDexActivity();
	}
	protected void TurnToFenraDexActivity(){
		Util.startActivity(this, FenraDex.class, 
				"FullScreen", "LANDSCAPE", R.anim.left_in, R.anim.left_out);
		finish();		
	}
	protected void TurnToLoginSelectorActivity(){
		Util.startActivity(this, LoginSelectorActivity.class,
				"FullScreen" , "LANDSCAPE", R.anim.left_in, R.anim.left_out);
		finish();		
	}
	void toExtractFailed() {
		TipText.setText(R.string.Extract_extract_fail);
	}
    /**
     * A mounted state leaves both flags true, while unmounted and every other state each set their
     * own message. Read-only media count as unavailable, because only MEDIA_MOUNTED passes.
     */
    private boolean hasStorage() {
		boolean mExternalStorageAvailable = true;
		boolean mExternalStorageWriteable = true;
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) 
	    {
	    } 
	    else if (Environment.MEDIA_UNMOUNTED.equals(state)) 
	    {
	    	mExternalStorageAvailable = mExternalStorageWriteable = false;
	    	TipText.setText(getString(R.string.Extract_sacard_unmounted));
	    } 
	    else 
	    {
	        mExternalStorageAvailable = mExternalStorageWriteable = false;
	        TipText.setText(getString(R.string.Extract_no_sacard));
	    }
	    if(!(mExternalStorageAvailable && mExternalStorageWriteable)) {
	    	hasSDCard = false;
	    	return false;
	    }
		return true;
	}
    private boolean hasEnoughStorage() {
		String st_path = Environment.getDataDirectory().toString();
	    StatFs st = new StatFs(st_path);
	    // Both factors are cast to long before multiplying, so large partitions do not overflow
	    // int. For example, 4000 blocks of 4096 bytes gives 16384000, which is above the
	    // threshold.
	    long left = (long)st.getAvailableBlocks()*(long)st.getBlockSize();
	    if(left < LOW_STORAGE_THRESHOLD){
	    	TipText.setText(getString(R.string.Extract_low_storage));
	    	TipText.setVisibility(View.VISIBLE);
	    	hasSDCard = false;
	    	return false;
	    }
	    return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallows every key while the storage checks have passed and no copy has failed,
		// including during the background copy. After a failed check or a failed copy, keys reach
		// the default handler, so Back can leave.
		if(hasSDCard && nRet == 0) return true;
		return super.onKeyDown(keyCode, event);
	}
    private class InitResource extends AsyncTask<Integer, Integer, Integer> {	
		@Override
		protected void onPreExecute() {
			TipText.setVisibility(View.VISIBLE);
			WaitingBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected Integer doInBackground(Integer... params) {
			// The status goes through nRet rather than the task result; onPostExecute never reads
			// the returned 1.
			nRet  = XmlFile.copyResourceFile(ExtractActivity.this);
			return 1;
		}
		@Override
		protected void onPostExecute(Integer result) {
			WaitingBar.setVisibility(View.GONE);
			if(nRet == 0){
				toGame();
			}else{
				toExtractFailed();
			}
		}
	}
}
