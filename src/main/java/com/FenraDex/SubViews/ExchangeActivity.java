/*
 * Buys an entered amount through GFanPay. The amount, which defaults to 100, is parsed and
 * checked, then confirmed in a dialog that shows both the amount and ten times that number.
 * Accepting shows the overlay and calls GFanPay.pay. Its listener passes the outcome to
 * CheckingCallBack, which hides the overlay and shows either a success toast or the message
 * returned by the payment library.
 */
package com.FenraDex.SubViews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.FenraDex.CheckingInterface;
import com.FenraDex.R;
import com.gfan.sdk.pay.GFanPay;

public class ExchangeActivity extends Activity implements CheckingInterface{
	
	private EditText mInputEdit;
	private TextView mTip;
	private String Msg;
	private LinearLayout mProgressBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.exchange);
		
		mInputEdit = (EditText)findViewById(R.id.GFan_exchange_input);
		mInputEdit.setText("100");
		mTip = (TextView)findViewById(R.id.GFan_Exchange_Error_tip);
		mProgressBar = (LinearLayout)findViewById(R.id.GFan_Exchange_ProgressBar);
		
		// The empty listener makes the visible overlay absorb taps, so the pay button cannot be
		// pressed again while a payment is pending.
		mProgressBar.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v)
    		{
    		}
    	});
		
		findViewById(R.id.GFan_pay_btn).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mTip.setVisibility(View.INVISIBLE);
				String msg = mInputEdit.getText().toString().trim();
				if (!msg.equals(""))
				{
					try {
						// Text that is not a number, such as "abc", throws here and ends in the
						// error toast. Negative numbers get the same toast, and 0 is accepted.
						int num = Integer.parseInt(msg);
						if (num >= 0)
						{
							// The text is kept in a field because the dialog's OK handler reads it
							// later, after this click handler has returned.
							Msg = msg;
							AlertDialog.Builder dlg = new AlertDialog.Builder(ExchangeActivity.this);   
							dlg.setTitle(R.string.GFan_exchange_title);
							dlg.setIcon(R.drawable.dialog_default_icon);
							
							String buyTip = String.format(getString(R.string.GFan_exchange_buy_tip),
									Msg,
									String.valueOf(getNum(Msg)));
							
							dlg.setMessage(buyTip);
							
							dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog, int which) {
									mProgressBar.setVisibility(View.VISIBLE);
									// The entered text goes in as the first argument and the
									// product name second. The third argument is getNum's result,
									// so an entry of 100 passes 1000.
									TurnToPaymentsActivity(Msg, getString(R.string.GFan_product_name), getNum(Msg));
								}
							});
							dlg.setNegativeButton(R.string.cancel, null);
							dlg.show();
						}
						else
						{
							Toast.makeText(ExchangeActivity.this, 
									getString(R.string.GFan_exchange_error_tip),
									Toast.LENGTH_SHORT
									).show();
						}
					} catch (Exception e) {
						Toast.makeText(ExchangeActivity.this, 
								getString(R.string.GFan_exchange_error_tip),
								Toast.LENGTH_SHORT
								).show();
					}
					

				}
				else
				{
					Toast.makeText(ExchangeActivity.this, 
							getString(R.string.GFan_exchange_put_num),
							Toast.LENGTH_SHORT
							).show();
				}
			}
			
		});
		
	}
	
	protected void TurnToPaymentsActivity(String point, String s, int num)
	{
		GFanPay.pay(point, s, num, new GFanPay.PayListener() {
			public void onPayResult(boolean paid, String msg) {
				// The boolean outcome is mapped to the two pay states that CheckingCallBack tells
				// apart.
				CheckingCallBack(paid ? GFAN_PAY_SUCCESS : GFAN_PAY_ERROR, msg);
			}
		});
	}
	
	protected int getNum(String Msg)
	{
		// This multiplies the parsed amount by 10. The same value is shown in the dialog and sent
		// to the payment call.
		return Integer.valueOf(Msg)*10;
	}
	public void CheckingCallBack(int state, String msg) {
		mProgressBar.setVisibility(View.INVISIBLE);
		if (state == GFAN_PAY_SUCCESS)
			Toast.makeText(this, getString(R.string.GFan_exchange_pay_success), Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
}
