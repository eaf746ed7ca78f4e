/*
 * Sends a free-text message through JNIInterface.SendMsgGM. As the user types, a label shows the
 * length against MAX_LENGTH. Confirm with non-empty text shows a progress layer, starts a
 * CheckThread with this activity as its CheckingInterface, and sends the message. CheckingCallBack
 * then hides the layer and either reports success, hides the soft keyboard and closes, or shows an
 * error toast and leaves the screen open.
 */
package com.FenraDex.SubViews;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.FenraDex.CheckThread;
import com.FenraDex.CheckingInterface;
import com.FenraDex.JNIInterface;
import com.FenraDex.R;

public class SendMsgActivity extends Activity implements
		android.view.View.OnClickListener, CheckingInterface {

	private static final int MAX_LENGTH = 80;
	private EditText msgText;
	private TextView maxcharView;
	private Button confirm;
	private Button cancel;
	private LinearLayout ProgressBarLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.setContentView(R.layout.leavemsg_gm);
		maxcharView = (TextView) this
				.findViewById(R.id.Leavemsg_GM_max_char_Text);
		msgText = (EditText) this.findViewById(R.id.Leavemsg_GM_tip_edit);
		msgText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The counter caps at MAX_LENGTH, so 95 typed characters still read "80/80".
				int nLength = s.toString().length();
				if (nLength > MAX_LENGTH) {
					nLength = MAX_LENGTH;
				}

				String text = String.format("%d/%d", nLength, MAX_LENGTH);

				maxcharView.setText(text);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		confirm = (Button) findViewById(R.id.Leavemsg_GM_confirm);
		confirm.setOnClickListener(this);
		cancel = (Button) findViewById(R.id.Leavemsg_GM_cancel);
		cancel.setOnClickListener(this);

		// 拦截进度层的点击
		ProgressBarLayout = (LinearLayout) findViewById(R.id.LeaveMsg_GM_progressbar_View);
		// The layer shares onClick with the buttons. Since it matches neither of them, its taps do
		// nothing.
		ProgressBarLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (confirm == v) {
			String msg = msgText.getText().toString();
			// Only the exact empty string is refused. Whitespace-only text is sent as it is,
			// untrimmed.
			if (!msg.equals("")) {
				ProgressBarLayout.setVisibility(View.VISIBLE);
				CheckThread ct = new CheckThread(SendMsgActivity.this);
				ct.start();
				JNIInterface.SendMsgGM(msg);
			}
		} else if (cancel == v) {
			finish();
		}
	}

	@Override
	public void CheckingCallBack(int state, String msg) {
		ProgressBarLayout.setVisibility(View.INVISIBLE);
		if (state == 0) {
			Toast.makeText(this, getString(R.string.LeaveMsg_GM_success), Toast.LENGTH_SHORT)
					.show();
			// 关闭软键盘
			View v = getWindow().peekDecorView();
			InputMethodManager method = (InputMethodManager) getSystemService(
					INPUT_METHOD_SERVICE);
			method.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			finish();
		} else {
			// The screen stays open after any failure, so the user can try again. -2 and -3 get
			// fixed messages, and other states show msg.
			if (-2 == state) {
				Toast.makeText(this, getString(R.string.neterror), Toast.LENGTH_SHORT).show();
			} else if (-3 == state) {
				Toast.makeText(this, getString(R.string.servererror), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
