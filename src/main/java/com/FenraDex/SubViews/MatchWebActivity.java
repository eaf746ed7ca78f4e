/*
 * Shows the match web page in a full-screen WebView and bridges it to native code. The start
 * address comes from JNIInterface. Links on the same site are reloaded in place, and other links
 * go to an outside app. The page calls yyApply, yySupport and yyReturn through the script object
 * yyMatch; the first two check level and money before calling native code, and CheckingCallBack
 * reloads the page and shows a toast for the reported state.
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
import android.widget.Toast;

import com.FenraDex.CheckThread;
import com.FenraDex.CheckingInterface;
import com.FenraDex.JNIInterface;
import com.FenraDex.R;

public class MatchWebActivity extends Activity implements CheckingInterface {
	private WebView mWebView;
	/**
	 * Start address from native code, also used by isSiteUrl as the base that links are compared
	 * against; null until onCreate sets it.
	 */
	private String MatchUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.match);
		mWebView=(WebView)findViewById(R.id.Match_webview);
		WebSettings wSet=mWebView.getSettings();
		WebChromeClient mWebChromeClient=new WebChromeClient();
		WebViewClient mWebViewClient=new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// a followed link on the match site gets the key from native code appended; others open outside
				if (!isSiteUrl(url)) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						Log.e("MatchWebView", "no activity for " + url);
					}
					// Returning true stops the WebView from loading the link itself, also when no
					// app can open it.
					return true;
				}
				String UrlKey=JNIInterface.getString(JNIInterface.FETCH_MATCH_URL_SESSION);
				
				view.loadUrl(url+UrlKey);
				Log.e("xxx",url);
				return true;
			}
		};
		wSet.setJavaScriptEnabled(true);
		
		MatchUrl = JNIInterface.getString(JNIInterface.FETCH_MATCH_BTN_URL);
		WebView.enablePlatformNotifications();
		// Exposes this activity to page scripts as yyMatch; only methods marked
		// @JavascriptInterface can be called from the page.
		mWebView.addJavascriptInterface(this, "yyMatch");
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.loadUrl(MatchUrl);
	}

	/**
	 * Because && binds tighter than ||, a link counts as on the site when its host equals the
	 * start host ignoring case and either it uses https, or both it and the start address use
	 * http. Example: with an http start address, an https link to the same host passes; with an
	 * https start address, an http link fails.
	 */
	private boolean isSiteUrl(String url)
	{
		if (url == null || MatchUrl == null)
			return false;
		Uri target = Uri.parse(url);
		Uri base = Uri.parse(MatchUrl);
		String scheme = target.getScheme();
		String host = target.getHost();
		return ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme) && "http".equalsIgnoreCase(base.getScheme()))
				&& host != null && host.equalsIgnoreCase(base.getHost());
	}



    @Override
	public void CheckingCallBack(final int state,final String msg) 
	{
    	Log.e("aaaaa",String.valueOf(state));
		// Both success states reload the page so it reflects the change; any other state shows
		// msg.
		if(APPLY_MATCH==state)
		{
			Log.e("asdf","asd");
			mWebView.reload();
			Toast.makeText(this, getString(R.string.Match_Apply_sucess),Toast.LENGTH_SHORT ).show();
		
		}
		else if(SUPPORT_FRIEND==state)
		{
			mWebView.reload();
			Toast.makeText(this, getString(R.string.Match_Support_sucess),Toast.LENGTH_SHORT ).show();
		}
		else
		{
		  Toast.makeText(this, msg,Toast.LENGTH_SHORT ).show();
		}
	}
    
    /**
     * Called from page script. A CheckThread is started first, and the apply is sent only when
     * level and money reach the needed values; otherwise a toast names the shortfall, with level
     * checked before money.
     */
    @JavascriptInterface
    public void yyApply(int nMatchId,int nNeedLevel,int nLevel,int nNeedMoney,int nMoney)
    {	
    	CheckThread ct = new CheckThread(this);
		ct.start();
		
    	if(nLevel<nNeedLevel)
    	{
    		Toast.makeText(this,getString(R.string.Match_Apply_LessLever),Toast.LENGTH_SHORT ).show();
    		return;
    	}
    	if(nMoney<nNeedMoney)
    	{
    		Toast.makeText(this, getString(R.string.Match_Apply_LessGold), Toast.LENGTH_SHORT).show();
    		return;
    	}
    	Log.e("tttt",String.valueOf(nMatchId));
		JNIInterface.ApplyMatch(nMatchId);
		
    }
    
    /**
     * Same checks as yyApply, in the same order, before JNIInterface.supportFriend is called with
     * the first four arguments.
     */
    @JavascriptInterface
    public void yySupport(int nRid,int nfid,int nNum,int nType,int nNeedLevel,int nLevel,int nNeedMoney,int nMoney)
    {
    	Log.e("xxxx", "aaa");
    	CheckThread ct = new CheckThread(this);
		ct.start();
		if(nLevel<nNeedLevel)
		{
			
		   Log.e("llll",nNeedLevel+"aa"+nLevel);
		   Toast.makeText(this, getString(R.string.Match_Support_LessLever), Toast.LENGTH_SHORT).show();	
		    return;
		}
		if(nMoney<nNeedMoney)
		{
			Log.e("gggg",nNeedMoney+"aa"+nMoney);
		    Toast.makeText(this, getString(R.string.Match_Support_LessGold), Toast.LENGTH_SHORT).show();
		    return;
		}
		JNIInterface.supportFriend(nRid, nfid, nNum, nType);
		
    }
  
    @JavascriptInterface
    public void yyReturn()
    {
    	Log.e("XXXX", "cccc");
    	finish();
    }

}
