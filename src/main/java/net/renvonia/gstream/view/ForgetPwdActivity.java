/*
 * Shows the server's password-recovery web page in an embedded WebView, choosing the page language
 * from the device locale. Links stay inside the same WebView, and the Back key steps through its
 * history before leaving the screen.
 */
package net.renvonia.gstream.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.view.TitleActivity;

public class ForgetPwdActivity extends TitleActivity {
	
	private WebView mWebView;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.forget_pwd);
		this.setTvTitle(R.string.login_forget_password);
		
		mWebView = (WebView)this.findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);//启用支持javascript
		mWebView.getSettings().setLoadsImagesAutomatically(true);// 加载图片支持
		
		// Defaults to English; only the CN and TW country codes switch the page to Chinese.
		String lan = "en";
		if(this.getResources().getConfiguration().locale.getCountry().equals("CN")) {
			lan = "zh";
		} else if(this.getResources().getConfiguration().locale.getCountry().equals("TW")) {
			lan = "zh";
		} else if(this.getResources().getConfiguration().locale.getCountry().equals("UK")) {
			lan = "en";
		}
		
		String path = gDispatchApp.getServerAddress() + "ipcam/findpwd.html?lang=" + lan;
        mWebView.loadUrl(path);
        // Returning true after loading the URL here keeps every followed link inside this WebView
        // instead of handing it to another app.
        mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only while the WebView has history; otherwise the activity handles it
		// normally and closes.
		if(keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
        	mWebView.goBack();   //goBack()表示返回webView的上一页面
            return true;
        }
		return super.onKeyDown(keyCode, event);
	}
}
