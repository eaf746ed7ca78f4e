/*
 * Times a two-step auto-login on a worker thread. After 200 ms it posts BEGINLOGIN, and after 2000
 * ms more it posts LOGIN, each to a handler bound to the main looper, so both callbacks run on the
 * UI thread. Before each post it asks Interrupt, which runs on this worker thread, and skips that
 * step when it returns true. An interrupt during either sleep ends the run with nothing further
 * posted.
 */
package com.FenraDex.Login;

import android.os.Looper;

/*
 * 拆解自动登录线程
 */

public class AutoLoginThread extends Thread {
    private AutoLoginHandler mHandler;
    private AutoLoginInterface mInterface;
    
    AutoLoginThread(AutoLoginInterface inteface) {
        Looper looper = Looper.getMainLooper();
        mHandler = new AutoLoginHandler(looper, inteface);
        mInterface = inteface;
    }
    
    @Override
    public void run () {
        super.run();
        try {
            sleep(200);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            return;
        }
        
        // 首先通知界面开始自动登录
        if (!mInterface.Interrupt()) {
            // Dropping a still-queued BEGINLOGIN keeps at most one of them pending.
            mHandler.removeMessages(AutoLoginInterface.BEGINLOGIN);
            mHandler.sendMessage(mHandler.obtainMessage(AutoLoginInterface.BEGINLOGIN));
        }
        
        try {
            sleep(2000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            return;
        }
        
        //然后延迟一段时间，开始请求登录
        if (!mInterface.Interrupt()) {
            mHandler.removeMessages(AutoLoginInterface.BEGINLOGIN);
            mHandler.sendMessage(mHandler.obtainMessage(AutoLoginInterface.LOGIN));
        }

    }

    @Override
    public synchronized void start () {
        super.start();
    }
}
