/*
 * Holds one update progress report: state code, byte sizes, message.
 */
package com.FenraDex.Update;

public class LoadingInfo {
	public int nState;
	public int nTotalSize;
	public int nLoadSize;
	public String Msg;
}
