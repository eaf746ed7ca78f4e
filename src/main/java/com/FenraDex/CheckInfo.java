/*
 * Holds one native check result; code starts as INVALIDCODE, meaning no result yet.
 */
package com.FenraDex;

public class CheckInfo {
	public int code = CheckingInterface.INVALIDCODE;
	public String Msg = "";
}
