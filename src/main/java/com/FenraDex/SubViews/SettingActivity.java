/*
 * Main settings screen. It shows the current nickname and signature, opens NicknameActivity and
 * SignActivity for results, and gathers the edited values in one SettingObject. Confirm sends that
 * object with JNIInterface.Setting, and the More button calls JNIInterface.FetchUserInfo. Both
 * show a progress layer and start a CheckThread. The shared nType field records which of the two
 * is pending, so CheckingCallBack either closes with a success toast or opens MoreSettingActivity.
 * The password button opens ModifyPassword without waiting for a result.
 */
package com.FenraDex.SubViews;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.FenraDex.CheckThread;
import com.FenraDex.CheckingInterface;
import com.FenraDex.JNIInterface;
import com.FenraDex.R;

public class SettingActivity extends Activity implements CheckingInterface {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int NICKNAME = 0;
	private static final int SIGN = 1;

	/**
	 * Values of nType. They tell CheckingCallBack which request its state belongs to.
	 */
	private static final int MORE_SETTINGS = 1;
	private static final int COMMIT = 2;
	private int nType = COMMIT;

	private TextView nickText;
	private TextView signText;

	/**
	 * Reference to the activity for use inside the listeners, where this would mean the listener.
	 */
	private SettingActivity thiz;

	/**
	 * Holds only what was edited on this screen. Fields never edited keep their defaults of null
	 * or -1 when sent.
	 */
	private SettingObject SetObject = new SettingObject();

	private LinearLayout ProgressBarView;

	/**
	 * Alpha 88 gives a faint white highlight while a row is pressed, and alpha 0 makes it
	 * transparent again.
	 */
	private int DownColor = Color.argb(88, 255, 255, 255);
	private int UpColor = Color.argb(0, 255, 255, 255);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		thiz = this;
		setContentView(R.layout.setting);

		Button SignButton = (Button) findViewById(R.id.Setting_sign_button);
		SignButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The highlight is set on ACTION_DOWN and cleared on ACTION_UP, which also opens
				// the screen. Returning false lets the button go on handling the touch as usual.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(DownColor);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundColor(UpColor);
					Intent intent = new Intent(thiz, SignActivity.class);
					startActivityForResult(intent, SIGN);
				}
				return false;
			}
		});
		signText = (TextView) findViewById(R.id.Setting_sign_sign);
		// 初始化签名
		signText.setText(JNIInterface.getString(JNIInterface.FETCH_USER_SIGN1));

		Button NickNameButton = (Button) findViewById(R.id.Setting_nickname_button);
		NickNameButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(DownColor);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundColor(UpColor);
					Intent intent = new Intent(thiz, NicknameActivity.class);
					startActivityForResult(intent, NICKNAME);
				}
				return false;
			}
		});
		nickText = (TextView) findViewById(R.id.Setting_nickname_nick);
		// 初始化昵称
		nickText.setText(JNIInterface.getString(JNIInterface.FETCH_USER_NAME));

		Button ConfirmButton = (Button) findViewById(R.id.Setting_confirm_btn);
		Button CancelButton = (Button) findViewById(R.id.Setting_cancel_btn);
		ConfirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ProgressBarView is assigned further down in onCreate. This listener runs only
				// after onCreate returns, so the field is set by then.
				ProgressBarView.setVisibility(View.VISIBLE);

				// 最终提交
				nType = COMMIT;

				CheckThread ct = new CheckThread(thiz);
				ct.start();
				// A non-zero return is treated as an immediate failure: the overlay is hidden and
				// no toast is shown.
				if (JNIInterface.Setting(SetObject) != 0) {
					// 提交失败，停止检查
					ct.turnoff();
					ProgressBarView.setVisibility(View.INVISIBLE);
				}
			}
		});

		CancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ProgressBarView = (LinearLayout) findViewById(R.id.Setting_progressbar_View);

		// 修改密码
		Button passbtn = (Button) findViewById(R.id.Setting_password_button);
		passbtn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(DownColor);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundColor(UpColor);
					Intent intent = new Intent(SettingActivity.this,
							ModifyPassword.class);
					startActivity(intent);
				}
				return false;
			}
		});

		// 更多设置
		Button MoreBtn = (Button) findViewById(R.id.Setting_more_button);
		MoreBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(DownColor);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundColor(UpColor);
					ProgressBarView.setVisibility(View.VISIBLE);
					// nType is set before the thread starts, so a success state opens
					// MoreSettingActivity rather than closing.
					nType = MORE_SETTINGS;
					CheckThread ct = new CheckThread(thiz);
					ct.start();
					JNIInterface.FetchUserInfo();
				}
				return false;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// resultCode is not checked. Each handler goes only by whether data carries extras.
		switch (requestCode) {
			case NICKNAME:
				dealWithNick(data);
				break;
			case SIGN:
				dealWithSign(data);
				break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void dealWithNick(Intent data) {
		if (data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// The value is stored as returned, including the empty string NicknameActivity
				// sends for an unchanged name, which leaves the label showing the current one. A
				// nickname that is never edited stays null.
				SetObject.NickName = bundle.getString(SettingObject.NICKNAMEKEY);
				nickText.setText("".equals(SetObject.NickName) ? JNIInterface.getString(JNIInterface.FETCH_USER_NAME) : SetObject.NickName);
			}
		}
	}

	protected void dealWithSign(Intent data) {
		if (data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				// As with the nickname, "" from SignActivity means unchanged, and the label falls
				// back to the stored signature.
				SetObject.Sign1 = bundle.getString(SettingObject.SIGNKEY);
				signText.setText("".equals(SetObject.Sign1) ? JNIInterface.getString(JNIInterface.FETCH_USER_SIGN1) : SetObject.Sign1);
			}
		}
	}

	@Override
	public void CheckingCallBack(int state, String msg) {
		ProgressBarView.setVisibility(View.INVISIBLE);
		if (state == 0) {
			// After a commit the screen closes on success. After a More request it stays
			// underneath the new screen.
			if (nType == COMMIT) {
				Toast.makeText(this, getString(R.string.Setting_success), Toast.LENGTH_SHORT)
						.show();
				finish();
			} else if (nType == MORE_SETTINGS) {
				Intent intent = new Intent(this, MoreSettingActivity.class);
				startActivity(intent);
			}
		} else {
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
