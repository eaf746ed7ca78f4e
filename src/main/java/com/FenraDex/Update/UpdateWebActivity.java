/*
 * Shows a web page from which the app can be downloaded. JavaScript is enabled, and the page
 * chosen depends on whether the channel code in FenraDex equals its ANDROID_JIFENG value: a store
 * page for that channel, a general download page otherwise.
 */
package com.FenraDex.Update;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.FenraDex.Login.FenraDex;
import com.FenraDex.R;

public class UpdateWebActivity extends Activity {
	private WebView mWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.updateweb);
		
		mWebView = (WebView)findViewById(R.id.Update_webview);
		WebSettings wSet = mWebView.getSettings();
		// Applies to whichever of the two pages gets loaded.
		wSet.setJavaScriptEnabled(true);
		
		// channel 10200 downloads from its store page
		if(FenraDex.Channelcode.equals(FenraDex.ANDROID_JIFENG))
			mWebView.loadUrl("http://apk.gfan.com/Product/app56801.html");
		else
			mWebView.loadUrl("http://download.farmgame.example/");
	}
	
}
