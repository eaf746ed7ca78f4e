/*
 * Runs a background thread that polls the native layer for one check result, posts it to a
 * CheckingInterface on the main thread, then ends.
 */
package com.FenraDex;

import android.os.Looper;
import android.os.Message;

public class CheckThread extends Thread {
	private volatile boolean mOff = false;
	private CheckHandler mHandler;

	public CheckThread(CheckingInterface inteface) {
		Looper mainLoop = Looper.getMainLooper();
		mHandler = new CheckHandler(mainLoop, inteface);
		// Clears any earlier native result so a stale code is not delivered at once.
		JNIInterface.resetCheckCode(CheckingInterface.INVALIDCODE);
	}

	public void turnoff() {
		mOff = true;
	}

	@Override
	public void run() {
		super.run();
		// poll the native layer until a check result arrives, then post it to the main thread
		while (true) {
			if (mOff) {
				break;
			}

			CheckInfo info = JNIInterface.getCheckInfo();
			if (info.code != CheckingInterface.INVALIDCODE) {
				mHandler.removeMessages(0);
				Message msg = mHandler.obtainMessage(info.code, info.Msg);
				mHandler.sendMessage(msg);
				break;
			} else {
				try {
					// Interruption is ignored and polling goes on; only turnoff or a result ends
					// the loop.
					sleep(200);
				} catch (InterruptedException e) {

				}
			}
		}
	}

	@Override
	public synchronized void start() {
		super.start();
	}

}
