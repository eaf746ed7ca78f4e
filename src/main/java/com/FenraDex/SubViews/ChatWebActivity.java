/*
 * Shows a chat page, whose URL comes from native code, in a full-screen WebView with JavaScript
 * on. Links on the start URL's host load inside the view, and other links go to the system as a
 * VIEW intent. Page script reaches this activity through the object named "yyChat": yyReturn
 * closes the screen, while yyGetSession and yyGetNick return a session string and the user name
 * from native code. Unlike the BBS page, this view keeps the WebView's default cache mode.
 */
package com.FenraDex.SubViews;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.FenraDex.JNIInterface;
import com.FenraDex.R;

public class ChatWebActivity extends Activity {

	private WebView mWebView;
	private String mWebUrl = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.chat);
		
		mWebView = (WebView)findViewById(R.id.chat_webview);
		
		WebSettings wSet = mWebView.getSettings();
		wSet.setJavaScriptEnabled(true);
		
	     WebViewClient webViewClient = new WebViewClient() {
	            // Returning true on both paths stops the WebView from navigating by itself, so
	            // only same-site links load, through loadUrl.
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {
	                if (isSiteUrl(url)) {
	                    view.loadUrl(url);
	                } else {
	                    try {
	                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	                    } catch (ActivityNotFoundException e) {
	                        Log.e("chatWebView", "no activity for " + url);
	                    }
	                }
	                return true;
	            }        
	        };
	     WebChromeClient webChromeClient = new WebChromeClient();
	     WebView.enablePlatformNotifications();
	     mWebView.addJavascriptInterface(this, "yyChat");
	     mWebView.setWebViewClient(webViewClient);
	     mWebView.setWebChromeClient(webChromeClient); 
	 
	     
	     // The start URL is stored in a field because isSiteUrl uses it as the base for every link
	     // check. While it is null, every link is sent out as an intent.
	     mWebUrl = JNIInterface.getString(JNIInterface.FETCH_CHAT_URL);
	     Log.e("chatWebView",mWebUrl);
	     mWebView.loadUrl(mWebUrl);
	}
	
	private boolean isSiteUrl(String url)
	{
		if (url == null || mWebUrl == null)
			return false;
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(mWebUrl);
		String scheme = target.getScheme();
		String host = target.getHost();
		// && binds tighter than ||, so https links pass for any base scheme, while http links pass
		// only when the base is also http. The host must equal the base host, ignoring case.
		return ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme) && "http".equalsIgnoreCase(base.getScheme()))
				&& host != null && host.equalsIgnoreCase(base.getHost());
	}
	
	/**
	 * Page script calls these methods on a WebView background thread.
	 */
	@JavascriptInterface
	public void yyReturn()
	{
		Log.e("XXXX","cccc");
		finish();
	}
	
	@JavascriptInterface
	public String yyGetSession()
	{
		Log.e("yyGetSession","getSession");
		return JNIInterface.getString(JNIInterface.FETCH_MATCH_URL_SESSION);
	}
	
	@JavascriptInterface
	public String yyGetNick()
	{
		Log.e("yyGetNick","getNick");
		return JNIInterface.getString(JNIInterface.FETCH_USER_NAME);
	}
}
