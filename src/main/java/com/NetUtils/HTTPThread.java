/*
 * Runs one HTTPInterface request on its own thread, calling doStart and then doParse with the
 * handler given at construction.
 */
package com.NetUtils;

import android.os.Handler;

public class HTTPThread extends Thread {
	private Handler mHandler;
	private HTTPInterface mRequest;

	public HTTPThread(Handler handler) {
		mHandler = handler;
	}

	public void doStart(HTTPInterface request) {
		mRequest = request;
		start();
	}

	@Override
	public void run() {
		mRequest.doStart(mHandler);
		mRequest.doParse(mHandler);
	}
}
