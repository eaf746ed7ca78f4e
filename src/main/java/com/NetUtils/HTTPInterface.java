package com.NetUtils;

import android.os.Handler;

/**
 * One HTTP request: HTTPThread runs doStart, then doParse, off the main thread; doParse hands the
 * result to the handler.
 */
public interface HTTPInterface {
	public void doStart(Handler handler);

	public void doStop(Handler handler);

	public void doParse(Handler handler);
}
