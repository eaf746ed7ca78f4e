/*
 * Method-free holder of public font settings, an Android Typeface, and integer length values.
 */
package com.sq;

import android.graphics.Typeface;

public class JTextDrawInfo {
	/**
	 * Starts as an empty string, not null.
	 */
	public String szFontName = "";
	public int iTextHeight;
	public int iFontStyle = 0;
	public int ttfRGB;

	public Typeface hFont;

	public int iCharsLen;

	public int iSubStrLen;
	public int iSubStrIndex;
}
