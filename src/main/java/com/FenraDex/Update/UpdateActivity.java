/*
 * Runs a configuration or resource update and shows its progress. onCreate asks JNIInterface which
 * step is due, starts that update natively and launches LoadingThread. The thread polls
 * getUpdateInfo, sleeping 250 ms after each non-null report, and posts each report to
 * LoadingHandler on the main looper, which updates the progress bar, error tip and retry button.
 * An error pauses the thread until Retry resumes it. Completion ends the thread and moves to
 * BindActivity or MainActivity, depending on the account state passed in. Cancel, Back and
 * onDestroy all stop the native update, set the thread's quit flag and wake it so it can exit.
 */
package com.FenraDex.Update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.FenraDex.CheckingInterface;
import com.FenraDex.JNIInterface;
import com.FenraDex.MainView.MainActivity;
import com.FenraDex.R;
import com.FenraDex.SubViews.BindActivity;
import com.FenraDex.Util.Util;

public class UpdateActivity extends Activity{
	/**
	 * Message what codes sent from LoadingThread to LoadingHandler, mapped from the
	 * CheckingInterface state constants.
	 */
	private static final int LOADINGERROR = 0;
	private static final int LOADING = 1;
	private static final int UPDATEFINISHED = 2;
	
	private ProgressBar mProgressBar;
	private TextView mFileName;
	private TextView mFileSize;
	private TextView mTip;
	private Button mRetryBtn;
	private Button mCancelBtn;
	private LinearLayout mLoadingInfoView;
	
	private LoadingThread mLoadingThread;
	/**
	 * Taken from the ACCOUNTSTATE extra and 0 when no extras or no such key are supplied; it
	 * decides where the screen goes after a finished update.
	 */
	private int nAccountState = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null)
		{
			nAccountState=bundle.getInt("ACCOUNTSTATE");
		}
		
		Util.treatScreen(this);
		setContentView(R.layout.update);
	
		mLoadingInfoView = (LinearLayout)this.findViewById(R.id.UPDATE_LOADING_VIEW);
		mProgressBar = (ProgressBar)this.findViewById(R.id.UPDATE_progressbar);
		mFileName = (TextView)this.findViewById(R.id.UPDATE_file_name);
		mFileSize = (TextView)this.findViewById(R.id.UPDATE_loading_size);
		mTip = (TextView)this.findViewById(R.id.UPDATE_message);
		mRetryBtn = (Button)this.findViewById(R.id.UPDATE_retry);	
		mCancelBtn = (Button)this.findViewById(R.id.UPDATE_cancel);
		
		mRetryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restores the progress view, asks native code to retry, then wakes the thread,
				// which paused itself after posting the error.
				mLoadingInfoView.setVisibility(View.VISIBLE);
				mTip.setVisibility(View.INVISIBLE);
				mRetryBtn.setVisibility(View.INVISIBLE);
				JNIInterface.retryUpdate();
				mLoadingThread.setResume();
			}
		});
		
		mCancelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Quit is set before resume, so the woken thread sees mQuit and leaves its loop
				// instead of polling again. join then waits for it to end, and clearing the field
				// keeps onDestroy from signalling it a second time.
				JNIInterface.stopUpdate();
				if(mLoadingThread != null)
				{
					mLoadingThread.turnOff();
					mLoadingThread.setResume();
					try {
						mLoadingThread.join();
					} catch (InterruptedException e) {
					}
					mLoadingThread = null;	
				}
				finish();
			}
		});
		
		mLoadingThread = new LoadingThread();
		// 1: configuration update, 2: resource update
		int nState = JNIInterface.getInt(JNIInterface.FETCH_UPDATE_STEP);
		// Any step other than config or resource shows a generic error, and the thread is never
		// started.
		if(nState==CheckingInterface.CONFIG_STEP)
		{
			JNIInterface.startUpdateCfg();
			mLoadingThread.start();
		}
		else if(nState==CheckingInterface.RESOURCE_STEP)
		{
			JNIInterface.startUpdateRes();
			mLoadingThread.start();
		}else
		{
			mLoadingInfoView.setVisibility(View.INVISIBLE);
			mTip.setText(this.getText(R.string.error));
			mTip.setVisibility(View.VISIBLE);
		}	
	}
	
	@Override
	protected void onDestroy() {
		// Same stop-and-wake sequence as Cancel but without joining; the thread is only told to
		// quit and woken.
		JNIInterface.stopUpdate();
		if(mLoadingThread != null)
		{
			mLoadingThread.turnOff();
			mLoadingThread.setResume();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		// Back asks for confirmation instead of leaving; OK runs the same stop, wake and join
		// steps as Cancel, and the negative button only dismisses the dialog.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			AlertDialog.Builder dlg = new AlertDialog.Builder(UpdateActivity.this);
			dlg.setTitle(R.string.UPDATE_cancel_update);
			dlg.setIcon(R.drawable.dialog_alert_icon);
			dlg.setMessage(UpdateActivity.this.getString(R.string.UPDATE_cancel_udpate_tip));
			dlg.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					JNIInterface.stopUpdate();
					mLoadingThread.turnOff();
					mLoadingThread.setResume();
					try {
						mLoadingThread.join();
					} catch (InterruptedException e) {
					}
					
					UpdateActivity.this.finish();
				}
				
			});
			dlg.setNegativeButton(R.string.cancel,null);
			dlg.show();
		}
	    // Returning true for Back consumes the key, so the default handling does not close the
	    // activity behind the dialog; other keys go to the superclass.
	    return (KeyEvent.KEYCODE_BACK == keyCode) ? true : super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Bound to the main looper, so these methods run on the UI thread and may touch views; msg.obj
	 * carries the LoadingInfo posted by LoadingThread.
	 */
	protected class LoadingHandler extends Handler{

		public LoadingHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			LoadingInfo info = (LoadingInfo)msg.obj;
			switch(msg.what)
			{
			case LOADING:
				dealWithLoading(info);
				break;
			case LOADINGERROR:
				dealWithLoadingError(info);
				break;			
			case UPDATEFINISHED:
				dealWithUpdatedFinished(info);
				break;
			default:
				break;	
			}
		}
		
		protected void dealWithLoading(LoadingInfo info)
		{
			// Sizes are in bytes, and the bar is re-ranged on every report from that report's own
			// total.
			mProgressBar.setMax(info.nTotalSize);
			mProgressBar.setProgress(info.nLoadSize);
			mFileName.setText(info.Msg);
			
			String fileSize;
			// Each size takes the largest unit whose value is at least 1. For example, nLoadSize
			// 1536 is 0.0015 MB, then 1.5 KB, giving "1.50KB/"; nTotalSize 3145728 gives "3.00MB",
			// so the label reads "1.50KB/3.00MB", while 500 bytes stay "500B".
			float temp = info.nLoadSize/(1024.0f*1024.0f);
			if(temp>=1)
			{
				fileSize = String.format("%.2fMB/", temp);
			}else 
			{
				temp = info.nLoadSize/1024.0f;
				if(temp>=1)
				{
					fileSize = String.format("%.2fKB/", temp);
				}else
				{
					fileSize = String.format("%dB/", info.nLoadSize);
				}
			}
			
			temp = info.nTotalSize/(1024.0f*1024.0f);
			if(temp>=1)
			{
				fileSize += String.format("%.2fMB", temp);
			}else 
			{
				temp = info.nTotalSize/1024.0f;
				if(temp>=1)
				{
					fileSize += String.format("%.2fKB", temp);
				}else
				{
					fileSize += String.format("%dB", info.nTotalSize);
				}
			}
			mFileSize.setText(fileSize);
		}
		
		protected void dealWithLoadingError(LoadingInfo info)
		{
			// Swaps the progress view for the error text and shows Retry; the thread has already
			// paused itself after posting this.
			mLoadingInfoView.setVisibility(View.INVISIBLE);
			mTip.setText(info.Msg);
			mTip.setVisibility(View.VISIBLE);
			mRetryBtn.setVisibility(View.VISIBLE);
		}
		
		protected void TurnToBindActivity()
		{
			Intent intent = new Intent(UpdateActivity.this,BindActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("OrientationKey","LANDSCAPE");
			bundle.putString("FullScreenKey","NoStatusBar");
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
		protected void dealWithUpdatedFinished(LoadingInfo info)
		{
			try {
				// The thread called turnOff right after posting this message, so join returns once
				// its current 250 ms sleep ends and the loop exits.
				mLoadingThread.join();
			} catch (InterruptedException e) {
			}
			JNIInterface.stopUpdate();
			// Either not-bound account state leads to binding; every other state gets a success
			// toast and MainActivity, and the update screen closes in both cases.
			if(nAccountState==CheckingInterface.SINA_NOT_BIND||nAccountState==CheckingInterface.ACCOUNT_NOT_BIND)
			{
				TurnToBindActivity();
			}else
			{
				Toast.makeText(UpdateActivity.this, getString(R.string.UPDATE_update_success_tip), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(UpdateActivity.this,MainActivity.class);
				startActivity(intent);
			}	
			UpdateActivity.this.finish();
		}		
	}
	
	protected class LoadingThread extends Thread
	{
		/**
		 * Volatile because both flags are written from the UI thread and from this thread, and
		 * read in run.
		 */
		private volatile boolean mQuit;
		private volatile boolean mPause;
		private LoadingHandler mLoadingHandler;
		
		public LoadingThread() {
			mQuit = false;
			mPause = false;
			// Created on the main looper, so handler callbacks run on the UI thread even though
			// messages are sent from run.
			mLoadingHandler = new LoadingHandler(getMainLooper());
		}
		
		public void turnOff()
		{
			mQuit = true;
		}
		
		public void setPause()
		{
			mPause = true;
		}
		
		public void setResume()
		{
			// Holding the lock makes notify legal and pairs with the wait loop in run, so a resume
			// cannot be lost between the pause check and the wait.
			synchronized(this)
			{
				mPause = false;
				this.notify();
			}
		}
		
		@Override
		public void run() {	
			super.run();
			
			LoadingInfo info = null;
			while(!mQuit)
			{
				// Waits while paused; an interrupt during the wait is treated as a request to
				// quit.
				if(mPause){
					try {
						synchronized(this)
						{
							while(mPause)
								this.wait();
						}
					} catch (InterruptedException e) {
						mQuit = true;
					}
				}
				// Checked again after waking, so Cancel, Back or onDestroy, which set quit before
				// resuming, end the loop without another poll.
				if(mQuit)
				{
					break;
				}
				
                info = JNIInterface.getUpdateInfo();  
                try {
					dealWithInfo(info);
				} catch (InterruptedException e) {
					e.printStackTrace();
					mQuit = true;
				}      
			}
		}
			
		/**
		 * Only a non-null report is dispatched and followed by a 250 ms sleep; a null report
		 * returns at once and the loop polls again immediately. States other than the three
		 * handled ones are ignored but still sleep.
		 */
		protected void dealWithInfo(LoadingInfo info) throws InterruptedException{
			if(info!=null)
			{
				switch(info.nState)
				{
				case CheckingInterface.ONEFILELOADING:
					dealWithOneFileLoading(info);
					break;
				case CheckingInterface.UPDATEFINISHED:
					Log.e("dealWithInfo", "UPDATEFINISHED");
					dealWithUpdateFinished(info);
					break;
				case CheckingInterface.FILELOADINGERROR:
					dealWithFileLoadingError(info);
					break;
				}
				sleep(250);
			}
		}
		
		protected void dealWithNoFileLoading(LoadingInfo info){
		}
		
		protected void dealWithFileLoadingError(LoadingInfo info){
			
			// Drops any error still queued so only the newest is shown, then pauses; the pause
			// takes effect at the top of the next loop, after this report's sleep.
			mLoadingHandler.removeMessages(LOADINGERROR);
			Message message = mLoadingHandler.obtainMessage(LOADINGERROR,info);
			mLoadingHandler.sendMessage(message);
			setPause();
		}
			
		protected void dealWithUpdateFinished(LoadingInfo info){
	
			mLoadingHandler.removeMessages(LOADINGERROR);
			// Quitting right after posting ends the loop once this iteration's sleep finishes,
			// which the handler's join depends on.
			Message message = mLoadingHandler.obtainMessage(UPDATEFINISHED,info);
			mLoadingHandler.sendMessage(message);
			turnOff();
		}
		
		protected void dealWithOneFileLoading(LoadingInfo info){
		    
			// Removing a queued error keeps it from being shown after progress has resumed; queued
			// LOADING messages are kept and handled in order.
			mLoadingHandler.removeMessages(LOADINGERROR);
			Message message = mLoadingHandler.obtainMessage(LOADING,info);
			mLoadingHandler.sendMessage(message);
		}	
	}
}
