/*
 * Login screen that reads a user name and password, starts a native login through JNIInterface
 * alongside a CheckThread, and routes on the state reported back through CheckingCallBack. A
 * result can lead to update prompts, a resource-version check, the binding screen or the main
 * screen, with nAccountState carrying the account status from the callback into
 * TurnToMainActivity. Up to four recent accounts are kept as one cache string in the
 * "FenraDexStore" preferences: GetStoreUsers loads them in onCreate, SaveLastUser moves the
 * current pair to the front before moving on, and the drop-down rows and delete dialog work on the
 * same Userlist.
 */
package com.FenraDex.Login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.FenraDex.SubViews.ExchangeActivity;
import com.FenraDex.SubViews.RegisterGFanActivity;
import com.FenraDex.Update.UpdateActivity;
import com.FenraDex.Update.UpdateWebActivity;
import com.FenraDex.FenraDexConfig;
import com.gfan.sdk.statistics.Collector;

import java.util.ArrayList;

public class LoginGFan extends Activity implements CheckingInterface {

    private EditText UserNameEdit;
    private EditText PasswordEdit;
    /**
     * Name and Pass are captured when the login button is pressed; SaveLastUser stores these
     * values, not the current edit contents, so typing after pressing does not change what is
     * saved.
     */
    private String Name;
    private String Pass;
    /**
     * Device id read once in onCreate and passed to each gfanUserLogin call.
     */
    private String Imei;

    /**
     * Progress overlay shown while a login runs; CheckingCallBack hides it before looking at the
     * result.
     */
    private LinearLayout ProgressBarLayout;
    /**
     * Drop-down of remembered accounts; it is closed by Back, by any touch the activity itself
     * receives, and after a row is selected or deleted.
     */
    private LinearLayout AccountsLayout;

    /**
     * Recent accounts, newest first, at most four; index 0 is the last saved account and is loaded
     * into the edits rather than listed as a row.
     */
    private ArrayList<AccountInfo> Userlist;

    /**
     * This key and the next hold the last used pair on their own, apart from the GFAN_USERSCACHE
     * list, and ResumeLastUser reads them at startup.
     */
    private static final String GFanShareNameKey = "GFanShareName";
    private static final String GFanSharePassKey = "GFanSharePass";

    /**
     * Account status fetched via FETCH_EXTRA_INT when the check reports PROGRAM_OK or
     * PROGRAM_FINE; it stays 0 until then, and TurnToMainActivity and the update screen extras
     * read it.
     */
    private int nAccountState = 0;

    static {
        // Loads the _FenraDex native library once, when this class is initialized, ahead of the
        // JNIInterface calls made from this activity.
        System.loadLibrary("_FenraDex");
    }

    @Override
    protected void onDestroy() {
        // 强制结束进程
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
    }

    // 强制实现主页对Back按键的响应
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open drop-down and consumes the key; only when the drop-down is not
        // showing does the key go to the default handling.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (AccountsLayout.getVisibility() == View.VISIBLE) {
                AccountsLayout.setVisibility(View.INVISIBLE);
                ret = true;
            }
        }

        if (!ret) {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are both reported to the statistics Collector so it can pair them.
        Collector.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Collector.onResume(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches no view consumed reach here, so tapping empty screen area closes the
        // drop-down.
        if (AccountsLayout.getVisibility() == View.VISIBLE) {
            AccountsLayout.setVisibility(View.INVISIBLE);
        }
        return super.onTouchEvent(event);
    }

    public static void setPlatform() {
        // Sets the native platform code; it is called before each login and before opening
        // registration.
        JNIInterface.setPlatform(JNIInterface.PLATFORM_GFAN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window flags and the no-title feature are set before setContentView, which
        // requestWindowFeature requires.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.logingfan);
        // Native code gets the same external storage folder as both run path and save path.
        JNIInterface.setRunPath("/sdcard/FenraDex/");
        JNIInterface.setSavePath("/sdcard/FenraDex/");

        TelephonyManager tm = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);

        Imei = tm.getDeviceId();

        // Userlist must be loaded before InitCtrls wires the drop-down, which reads it.
        GetStoreUsers();

        InitCtrls();
    }

    /**
     * Binds the views, fills the edits from the last saved pair, and attaches every listener; it
     * must run after setContentView and GetStoreUsers.
     */
    protected void InitCtrls() {
        UserNameEdit = (EditText) findViewById(R.id.GFan_Login_username);
        PasswordEdit = (EditText) findViewById(R.id.GFan_Login_password);
        ProgressBarLayout = (LinearLayout) findViewById(R.id.GFan_Login_ProgressBar);
        AccountsLayout = (LinearLayout) findViewById(R.id.Login_accounts_layout);
        // A null listener still marks the layout clickable, so taps on the drop-down are consumed
        // instead of falling through to the form or to onTouchEvent.
        AccountsLayout.setOnClickListener(null);
        // Raises the drop-down above its siblings so it overlays the form.
        AccountsLayout.bringToFront();

        ResumeLastUser();

        findViewById(R.id.GFan_Register_Button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 转入注册界面
                        TurnToRegisterActivity();
                    }
                });
        findViewById(R.id.GFan_Login_Button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Inputs are snapshotted into fields here; later screen changes persist
                        // these values.
                        Name = UserNameEdit.getText().toString();
                        Pass = PasswordEdit.getText().toString();
                        // 测试账号密码
                        if (!Name.equals("") && !Pass.equals("")) {
                            // 开始登录

                            ProgressBarLayout.setVisibility(View.VISIBLE);

                            String channel = FenraDexConfig.getChannel(LoginGFan.this);

                            // Without a network, the overlay shown just above is hidden again and
                            // only a toast appears, so no thread or native call is started.
                            if (NetUtils.isNetworkAvailable(LoginGFan.this)) {

                                ProgressBarLayout.setVisibility(View.VISIBLE);
                                // Order matters: the platform is set, CheckThread starts with this
                                // activity as its CheckingInterface so results return through
                                // CheckingCallBack, the proxy is configured, and only then is the
                                // native login issued with name, password, channel and device id.
                                LoginGFan.setPlatform();
                                new CheckThread(LoginGFan.this).start();
                                FenraDexConfig.setProxy(LoginGFan.this);

                                JNIInterface.gfanUserLogin(Name, Pass, channel,
                                        Imei);

                            } else {
                                ProgressBarLayout.setVisibility(View.INVISIBLE);
                                Toast.makeText(
                                        LoginGFan.this,
                                        LoginGFan.this.getString(R.string.neterror),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // 提示账号或密码为空
                            if (Name.equals("")) {
                                // Name is checked first, so with both fields empty only the
                                // user-name message shows.
                                Toast.makeText(
                                        LoginGFan.this,
                                        LoginGFan.this
                                                .getString(R.string.Login_username_empty),
                                        Toast.LENGTH_SHORT).show();
                            } else if (Pass.equals("")) {
                                Toast.makeText(
                                        LoginGFan.this,
                                        LoginGFan.this
                                                .getString(R.string.Login_password_empty),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                });

        // An empty listener makes the overlay clickable, so taps during a login do not reach the
        // buttons beneath it.
        findViewById(R.id.GFan_Login_ProgressBar).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

        findViewById(R.id.Login_more_select).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Each opening rebuilds the rows from Userlist; pressing again while it is
                        // visible just hides it.
                        if (AccountsLayout.getVisibility() != View.VISIBLE) {
                            LayoutInflater factory = LayoutInflater
                                    .from(LoginGFan.this);
                            // Rows from the previous opening are cleared so they are not
                            // duplicated.
                            AccountsLayout.removeAllViews();
                            for (int i = 0; i < Userlist.size(); i++) {
                                // Entry 0 gets no row; opening the list instead loads it into the
                                // edits, overwriting whatever was typed.
                                if (i == 0) {
                                    UserNameEdit.setText(Userlist.get(i).name);
                                    PasswordEdit.setText(Userlist.get(i).pass);
                                    continue;
                                }

                                // Each row's listeners capture index i, which stays correct only
                                // while Userlist is unchanged; a delete hides the drop-down, so
                                // the next opening rebuilds rows with fresh indices.
                                View view = factory.inflate(R.layout.account,
                                        null);
                                view.findViewById(R.id.Account_layout)
                                        .setOnClickListener(
                                                new AccountSelectListener(i));
                                view.findViewById(R.id.Accounts_delete_btn)
                                        .setOnClickListener(
                                                new AccountDeleteListener(i));
                                ((TextView) view.findViewById(R.id.Accounts_name))
                                        .setText(Userlist.get(i).name);

                                // The last row hides its divider; for example with three accounts,
                                // rows for indices 1 and 2 appear and only row 2 loses its
                                // divider.
                                if (Userlist.size() == i + 1)
                                    view.findViewById(R.id.Accounts_divider)
                                            .setVisibility(View.INVISIBLE);

                                // Each row takes full width and a fixed height of 32 pixels.
                                AccountsLayout.addView(view,
                                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 32));
                            }
                            AccountsLayout.setVisibility(View.VISIBLE);
                        } else {
                            AccountsLayout.setVisibility(View.INVISIBLE);
                        }

                    }
                });
    }

    protected void TurnToRegisterActivity() {
        setPlatform();
        Intent intent = new Intent(LoginGFan.this, RegisterGFanActivity.class);
        // Request code 0 is the one onActivityResult checks to copy the newly registered account
        // into the edits.
        startActivityForResult(intent, 0);
    }

    // 转入兑换界面
    protected void TurnToExchangeActivity() {
        Intent intent = new Intent(LoginGFan.this, ExchangeActivity.class);
        startActivity(intent);
    }

    // 转入更新界面
    protected void TurnToUpdateActivity() {
        // 存储账号密码
        SaveLastUser();

        Intent intent = new Intent(LoginGFan.this, UpdateActivity.class);
        Bundle bundle = new Bundle();
        // The update screen receives orientation and full-screen settings as string values, plus
        // nAccountState under ACCOUNTSTATE.
        bundle.putString("OrientationKey", "LANDSCAPE");
        bundle.putString("FullScreenKey", "NoStatusBar");
        bundle.putInt("ACCOUNTSTATE", nAccountState);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    // 转入绑定界面
    protected void TurnToBindActivity() {

        // 存储账号密码
        SaveLastUser();

        // Same orientation and full-screen extras as the update screen, without the account state.
        Bundle bundle = new Bundle();
        bundle.putString("OrientationKey", "LANDSCAPE");
        bundle.putString("FullScreenKey", "NoStatusBar");

        Intent intent = new Intent(LoginGFan.this, BindActivity.class);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    // 转入主界面
    protected void TurnToMainActivity() {
        // Only ALL_RIGHT or SUCCESS saves the account and opens the main screen;
        // SESSION_CHECK_ERROR shows a toast, ACCOUNT_NOT_BIND goes to binding, and any other value
        // does nothing, leaving the login form in place.
        if (nAccountState == ALL_RIGHT
                || nAccountState == SUCCESS) {
            // 存储账号密码
            SaveLastUser();

            // The login is counted in the statistics Collector before the screen changes.
            Collector.setAppClickCount("Login");

            Log.e("toMain", "start");

            Intent intent = new Intent(LoginGFan.this, MainActivity.class);
            startActivity(intent);
        } else {
            if (SESSION_CHECK_ERROR == nAccountState) {
                // 提示登录错误
                Toast.makeText(LoginGFan.this,
                        getString(R.string.GFan_Login_error), Toast.LENGTH_SHORT)
                        .show();
            } else if (ACCOUNT_NOT_BIND == nAccountState) {
                // 跳入绑定界面
                TurnToBindActivity();
            }
        }
    }

    // 转入网页更新界面
    protected void TurnToUpdateWebActivity() {
        Intent intent = new Intent(LoginGFan.this, UpdateWebActivity.class);
        startActivity(intent);
    }

    // 获取存储的登录账号
    protected void GetStoreUsers() {
        // Reads the serialized list that SaveLastUser and the delete dialog write under
        // GFAN_USERSCACHE, defaulting to an empty string.
        SharedPreferences store = this.getSharedPreferences(
                "FenraDexStore", MODE_PRIVATE);
        String string = store.getString("GFAN_USERSCACHE", "");
        Userlist = FenraDexConfig.Split(string);
        // 弹出逻辑
        while (Userlist.size() > 4) {
            // Trimming from the end keeps the four newest entries.
            Userlist.remove(Userlist.size() - 1);
        }
    }

    // 存储当前登录账号信息
    protected void SaveLastUser() {
        // Removes the first entry whose name matches, so re-logging into a remembered account
        // moves it to the front instead of listing it twice.
        for (int i = 0; i < Userlist.size(); i++) {
            if (TextUtils.equals(Userlist.get(i).name, Name)) {
                Userlist.remove(i);
                break;
            }
        }
        // 弹出逻辑
        while (Userlist.size() >= 4) {
            // Trims to three before inserting, so the list ends at most four long; for example
            // four stored entries with no name match become three, then four again after the
            // insert.
            Userlist.remove(Userlist.size() - 1);
        }

        AccountInfo info = new AccountInfo(Name, Pass);
        // The newest entry goes to index 0, which the drop-down loads into the edits rather than
        // listing.
        Userlist.add(0, info);

        SharedPreferences store = this.getSharedPreferences(
                "FenraDexStore", MODE_PRIVATE);
        SharedPreferences.Editor editor = store.edit();
        // The last pair is also stored under its own keys so ResumeLastUser can restore it without
        // parsing the list.
        editor.putString(GFanShareNameKey, Name);
        editor.putString(GFanSharePassKey, Pass);
        editor.putString("GFAN_USERSCACHE",
                FenraDexConfig.MakeUpString(Userlist));
        // commit writes synchronously, so the data is stored before the next activity starts.
        editor.commit();
    }

    // 获取上一个登录账号信息
    protected void ResumeLastUser() {
        SharedPreferences store = this.getSharedPreferences(
                "FenraDexStore", MODE_PRIVATE);
        // Empty strings come back when nothing was saved, leaving both edits blank.
        String name = store.getString(GFanShareNameKey, "");
        String pass = store.getString(GFanSharePassKey, "");

        UserNameEdit.setText(name);
        PasswordEdit.setText(pass);
    }

    // 检查资源是否最新
    protected void CheckingResource() {
        // The native resource version picks the path: RESOURCE_OK goes straight to the main
        // screen, RESOURCE_MUST_UPDATE offers only the update screen, RESOURCE_FINE offers
        // updating or continuing, and any other value shows nothing.
        int nVersion = JNIInterface.getInt(JNIInterface.FETCH_RESOURCE_VERSION);
        if (nVersion == RESOURCE_OK) {
            TurnToMainActivity();
        } else if (nVersion == RESOURCE_MUST_UPDATE) {
            // 显示资源有更新，需要更新，才能进入主界面
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle(R.string.Login_Resource_must_update);
            dlg.setIcon(R.drawable.dialog_alert_icon);

            // Dialog text is fetched from native code.
            dlg.setMessage(JNIInterface
                    .getString(JNIInterface.FETCH_RESOURCE_MUST_UPDATE_TEXT));
            // No negative button is set, so this dialog offers no button that continues to the
            // main screen.
            dlg.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 弹出子界面更新资源
                            TurnToUpdateActivity();
                        }
                    });
            dlg.show();
        } else if (nVersion == RESOURCE_FINE) {
            // 显示资源有更新，是否更新
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            dlg.setTitle(R.string.Login_Resource_update_later);
            dlg.setIcon(R.drawable.dialog_default_icon);

            dlg.setMessage(JNIInterface
                    .getString(JNIInterface.FETCH_RESOURCE_FINE_TEXT));
            dlg.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 弹出子界面更新资源
                            TurnToUpdateActivity();
                        }
                    });
            // Deferring the update still goes through TurnToMainActivity, which filters on
            // nAccountState.
            dlg.setNegativeButton(R.string.Login_Resource_update_later,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 弹出主界面
                            TurnToMainActivity();
                        }
                    });
            dlg.show();
        }

    }

    /**
     * Receives the check result state and a message; the progress overlay is hidden first for
     * every state.
     */
    @Override
    public void CheckingCallBack(int state, String msg) {

        ProgressBarLayout.setVisibility(View.INVISIBLE);

        // Account state is refreshed only for PROGRAM_FINE and PROGRAM_OK, before branching, so
        // the branches below and any later dialog button see the new value.
        if (PROGRAM_FINE == state
                || PROGRAM_OK == state) // 获取帐号状态
        {
            nAccountState = JNIInterface.getInt(JNIInterface.FETCH_EXTRA_INT);
            Log.e("JJJJ", "nAccountState:" + nAccountState);
        }
        // SUCCESS and UPDATEFINISHED both go to TurnToMainActivity, which still decides by
        // nAccountState.
        if (SUCCESS == state || UPDATEFINISHED == state) // 登陆成功
        {
            TurnToMainActivity();
        } else if (NETERROR == state || state == PROGRAM_FINE
                && nAccountState == SUCCESS) {
            // Because && binds tighter than ||, this runs for NETERROR, or for PROGRAM_FINE when
            // the fetched account state equals SUCCESS; in that second case the program update
            // dialog below is not shown.
            Toast.makeText(LoginGFan.this,
                    getString(R.string.neterror), Toast.LENGTH_SHORT).show();
        } else if (SERVERERROR == state)
            Toast.makeText(LoginGFan.this, getString(R.string.servererror),
            Toast.LENGTH_SHORT).show();
        else if (PROGRAM_OK == state) {
            // 检查资源
            CheckingResource();
        } else if (state == PROGRAM_FINE) {
            // 显示程序有更新，是否更新
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            // Optional program update: OK opens the web update screen, while later continues to
            // the resource check.
            dlg.setTitle(R.string.Login_Program_update_title);
            dlg.setIcon(R.drawable.dialog_default_icon);
            dlg.setMessage(JNIInterface
                    .getString(JNIInterface.FETCH_FIND_UPDATE_NORMAL));
            dlg.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 进入网页更新
                            TurnToUpdateWebActivity();
                        }
                    });
            dlg.setNegativeButton(R.string.Login_Resource_update_later,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 不进行更新，继续检查资源版本号

                            CheckingResource();
                        }
                    });
            dlg.show();
        } else if (PROGRAM_MUST_UPDATE == state) {
            // 显示程序有更新，是否更新
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);
            // Required program update: OK opens the web update screen, and later only closes the
            // dialog, so the resource check and main screen are not reached.
            dlg.setTitle(R.string.Login_Program_update_title);
            dlg.setIcon(R.drawable.dialog_default_icon);
            dlg.setMessage(JNIInterface
                    .getString(JNIInterface.FETCH_MUST_UPDATE_NORMAL));
            dlg.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 进入网页更新
                            TurnToUpdateWebActivity();
                        }
                    });
            dlg.setNegativeButton(R.string.Login_Resource_update_later,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 不进行更新

                        }
                    });
            dlg.show();
        } else {
            // Any state not matched above shows the message passed in by the caller.
            Toast.makeText(LoginGFan.this, msg, Toast.LENGTH_SHORT).show();
        }

    }

    // 捕获Register回传的账号密码，并加载到Edit中
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 0 from TurnToRegisterActivity is handled, and both extras must be
        // non-empty; otherwise the edits keep their contents.
        if (requestCode == 0 && null != data) {
            String name = data.getStringExtra("Namekey");
            String pass = data.getStringExtra("PassKey");

            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pass)) {
                UserNameEdit.setText(name);
                PasswordEdit.setText(pass);
            }
        }
    }

    /**
     * Loads the account at the index captured when its row was built into the edits, then closes
     * the drop-down.
     */
    class AccountSelectListener implements View.OnClickListener {

        private int Index = 0;

        public AccountSelectListener(int i) {
            Index = i;
        }

        @Override
        public void onClick(View v) {
            UserNameEdit.setText(Userlist.get(Index).name);
            PasswordEdit.setText(Userlist.get(Index).pass);
            AccountsLayout.setVisibility(View.INVISIBLE);
        }

    };

    /**
     * Asks for confirmation, then removes the entry at its captured index and stores the shortened
     * list.
     */
    class AccountDeleteListener implements View.OnClickListener {

        private int Index = 0;

        public AccountDeleteListener(int i) {
            Index = i;
        }

        @Override
        public void onClick(View v) {
            AlertDialog.Builder dlg = new AlertDialog.Builder(LoginGFan.this);

            // The format string gets the account name at that index as its argument.
            String content = String.format(LoginGFan.this.getResources()
                    .getString(R.string.Login_DeleteUserTipContent),
                    Userlist.get(Index).name);

            dlg.setIcon(R.drawable.dialog_alert_icon);
            dlg.setTitle(R.string.Login_DeleteUserTipTitle);
            dlg.setMessage(content);

            dlg.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Hiding the drop-down afterwards means rows holding indices shifted
                            // by this removal are never clicked; the next opening rebuilds them.
                            Userlist.remove(Index);
                            AccountsLayout.setVisibility(View.INVISIBLE);

                            // Only the list cache is rewritten; the separately stored last-user
                            // pair is left as it was.
                            getSharedPreferences("FenraDexStore", MODE_PRIVATE).edit()
                                    .putString("GFAN_USERSCACHE", FenraDexConfig.MakeUpString(Userlist)).commit();
                        }
                    });
            // With a null listener, cancel just closes the dialog.
            dlg.setNegativeButton(R.string.cancel, null);
            dlg.show();
        }

    };
}
