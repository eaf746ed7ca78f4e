/*
 * Dispatches auto-login messages on the looper it is given: what BEGINLOGIN calls beginLogin,
 * LOGIN calls Login, and any other code is ignored, so AutoLoginThread's waits never block that
 * looper's thread.
 */
package com.FenraDex.Login;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/*
 * 拆解自动登录Handler
 */

public class AutoLoginHandler extends Handler {
    
    private AutoLoginInterface mInterface;
    
    AutoLoginHandler(Looper looper, AutoLoginInterface inteface) {
        super(looper);
        mInterface = inteface;
    }
 
    @Override
    public void handleMessage(Message msg){
        super.handleMessage(msg);
        if (msg.what == AutoLoginInterface.BEGINLOGIN) {
            mInterface.beginLogin();
        } else if (msg.what == AutoLoginInterface.LOGIN) {
            mInterface.Login();
        }
   }
}
