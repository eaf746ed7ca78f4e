/*
 * Screen where the user writes a message and sends it through JNIInterface.LeaveMessage. Up to ten
 * sample tips from string resources can be cycled with one button, and tapping the shown tip
 * appends it to the edit box. On confirm a progress overlay is shown and a CheckThread is started
 * with this activity. CheckingCallBack then hides the overlay, reports the state code and closes
 * the screen only on success.
 */
package com.FenraDex.SubViews;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.FenraDex.CheckThread;
import com.FenraDex.CheckingInterface;
import com.FenraDex.JNIInterface;
import com.FenraDex.R;

import java.util.ArrayList;
import java.util.List;

public class LeaveMessageActivity extends Activity implements OnClickListener,CheckingInterface  {
	
	
	private EditText leavemsgText;
	private Button	confirm;
	private Button	cancel;
	
	private TextView SampleText = null;
	private Button ChangeTip = null;
	/**
	 * Position in TipsList of the tip shown in SampleText; it wraps back to 0 after the last tip.
	 */
	private int mIndex = 0;
	
	private LinearLayout ProgressBarView;
	
	List<String> TipsList = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.leavemsg);
        
        SampleText = (TextView)findViewById(R.id.leavemsg_sample_text);
        ChangeTip = (Button)findViewById(R.id.leavemsg_change_msg);
        
        // A tip whose resource string is empty is skipped, so the list holds zero to ten entries
        // and indices count only the non-empty ones.
        TipsList = new ArrayList<String>();
        String msg = getString(R.string.leavemsg_tips_1);
        if (msg.length() > 0)
        {
        	TipsList.add(msg);
        }
        
        msg = getString(R.string.leavemsg_tips_2);
        if (msg.length() > 0)
        {
        	TipsList.add(msg);
        }
        
        msg = getString(R.string.leavemsg_tips_3);
        if (msg.length() > 0)
        {
        	TipsList.add(msg);
        }
        
        msg = getString(R.string.leavemsg_tips_4);
        if (msg.length() > 0)
        {
        	TipsList.add(msg);
        }
        
        msg = getString(R.string.leavemsg_tips_5);
        if (msg.length() > 0)
        {
        	TipsList.add(msg);
        }
        
        msg = getString(R.string.leavemsg_tips_6);
        if (msg.length() > 0)
        {
        	TipsList.add(msg);
        }
        
        msg = getString(R.string.leavemsg_tips_7);
        if (msg.length() > 0)
        {
        	TipsList.add(msg);
        }
        
        msg = getString(R.string.leavemsg_tips_8);
        if (msg.length() > 0)
        {
        	TipsList.add(msg);
        }
        
        msg = getString(R.string.leavemsg_tips_9);
        if (msg.length() > 0)
        {
        	TipsList.add(msg);
        }
        
        msg = getString(R.string.leavemsg_tips_10);
        if (msg.length() > 0)
        {
        	TipsList.add(msg);
        }
        
        
        // Guards the empty list, in which case SampleText keeps its layout text.
        if (mIndex < TipsList.size())
        {
        	SampleText.setText(TipsList.get(mIndex));
        }
        
        SampleText.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// leavemsgText is assigned later in onCreate, but this only runs on a tap after
				// onCreate has finished, so it is set by then. Appending keeps what the user
				// already typed.
				leavemsgText.append(SampleText.getText().toString());
			}
        });
        
        ChangeTip.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Cycles forward: with three tips, index 2 becomes 3, which wraps to 0.
				mIndex ++;
				if (mIndex >= TipsList.size())
				{
					mIndex = 0;
				}
				
				// With no tips mIndex stays 0 and get would throw, so the text is left alone.
				if (TipsList.size() > 0)
				{
					SampleText.setText(TipsList.get(mIndex));
				}
			}
        });
        
        leavemsgText = (EditText) this.findViewById(R.id.leavemsg_edit);
        
        confirm = (Button) this.findViewById(R.id.leavemsg_confirm);
        confirm.setOnClickListener(this);
        cancel = (Button) this.findViewById(R.id.leavemsg_cancel);
        cancel.setOnClickListener(this);
        
        ProgressBarView = (LinearLayout)findViewById(R.id.LeaveMsg_progressbar_View);
        // Registering a listener makes the overlay clickable, but onClick matches neither button
        // for it, so taps on it do nothing.
        ProgressBarView.setOnClickListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	};
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	};
	
	

	@Override
	public void onClick(View v) {
		if(confirm == v)
		{
			// An empty box only shows a toast; nothing is sent and no thread is started.
			if (!leavemsgText.getText().toString().equals(""))
			{
				ProgressBarView.setVisibility(View.VISIBLE);
				CheckThread ct = new CheckThread(this);
		    	ct.start();
		    	JNIInterface.LeaveMessage(leavemsgText.getText().toString());
			}
			else
			{
				Toast.makeText(this, getString(R.string.leavemsg_empty), Toast.LENGTH_SHORT).show();
			}
		}
		else if(cancel == v)
		{
			finish();
		}
	}
	
	
	@Override
	public void CheckingCallBack(int state,String msg) 
	{
		// The overlay is hidden for every state so the user can retry. State 0 shows success and
		// closes, -2 and -3 map to fixed network and server error texts, and any other state shows
		// msg as received.
		ProgressBarView.setVisibility(View.INVISIBLE);
		if(state == 0)
		{
			Toast.makeText(this, getString(R.string.leavemsg_success), Toast.LENGTH_SHORT).show();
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
