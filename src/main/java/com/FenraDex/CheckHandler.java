/*
 * Delivers each message to the CheckingInterface on the handler's looper, passing what as the code
 * and obj, cast to String, as the message.
 */
package com.FenraDex;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class CheckHandler extends Handler {
	private CheckingInterface mInterface;
	
	public CheckHandler(Looper loop, CheckingInterface inteface) {
		super(loop);
		mInterface = inteface;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		mInterface.CheckingCallBack(msg.what, (String)msg.obj);
	}
}
