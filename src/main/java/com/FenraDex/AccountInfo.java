/*
 * Holds an account name and password as public fields, empty by default.
 */
package com.FenraDex;

public class AccountInfo {
	public String name;
	public String pass;
	
	public AccountInfo() {
		this.name = "";
		this.pass = "";
	}
	
	public AccountInfo(String n, String p) {
		this.name = n;
		this.pass = p;
	}
}
