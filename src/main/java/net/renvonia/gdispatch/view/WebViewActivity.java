/*
 * Shows the page named by the "url" intent extra in an in-app WebView, with an optional title from
 * "title" and a top bar that "hideTitle" can hide. JavaScript, DOM storage and databases are
 * enabled, and a push-alarm JavaScript interface is registered under the name it reports. Links
 * containing ".mp4" or ".MP4" are handed to an external VIEW intent instead of loading in place,
 * and SSL errors cancel the load. The back key steps through the WebView's history before it
 * leaves the activity.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.push.jiguang.MyPushAlarmJavascriptInterface;

public class WebViewActivity extends Activity {

	private WebView mWebView;
	private ImageView mIvReturn;
	
    private TextView mTvTitle;
    private LinearLayout mLayoutWebView;
    private GDispatchApp gDispatchApp;
    
	/**
	 * Returns the base context rather than the activity itself.
	 */
	public Context getContext() {
		return getBaseContext();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.webview);
		
		gDispatchApp = (GDispatchApp) getApplication();
		
		mWebView = (WebView) findViewById(R.id.webview);
		mTvTitle = (TextView)this.findViewById(R.id.webview_title);
		mLayoutWebView = (LinearLayout)this.findViewById(R.id.webview_layout_web);
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(true); 
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		
		// Overrides the cache mode and zoom setting chosen above, because the last call wins: the
		// page loads with LOAD_NO_CACHE and without built-in zoom controls.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setBuiltInZoomControls(false); 
		
		mWebView.setWebChromeClient(new WebChromeClient());

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		if (title != null) {
			mTvTitle.setText(title);
		}
		String url = intent.getStringExtra("url");
		mWebView.loadUrl(url);

		mWebView.setWebViewClient(new WebViewClient() { 
			@Override   
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                // mp4视频交给外部播放器打开
				if(url.indexOf(".mp4") != -1 || url.indexOf(".MP4") != -1) {
					//创建一个意图  
				    Intent intent = new Intent();    
				     //设置动作  
				    intent.setAction("android.intent.action.VIEW");
				     //设置数据  
				    intent.setData(Uri.parse(url + (url.indexOf('?') != -1 ? "&" : "?") + "androidplay=1"));
				     //启动意图  
				    startActivity(intent);
					// Returning true stops the WebView from loading the video itself.
					return true; 
				} else {
	                // Returning false lets the WebView load every other URL in place.
	                return false;   
				}
            }   
			
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// 证书校验失败时取消加载
				handler.cancel();
			}			
		});

		mIvReturn = (ImageView)findViewById(R.id.webview_back);
		mIvReturn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					v.setBackgroundColor(getResources().getColor(R.color.title_btn_select_color));
				}
				else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					v.setBackgroundColor(Color.TRANSPARENT);
				}
                // Returning false lets the click listener below still fire after the press
                // highlight.
                return false;
			}
		});
		
		mIvReturn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				WebViewActivity.this.finish();
				WebViewActivity.this.setResult(RESULT_CANCELED, null);
			}
		});
		
		// When hideTitle is set, the whole top bar, including the return button, is hidden.
		boolean hideTitle = intent.getBooleanExtra("hideTitle", false);
		if( hideTitle ) {
			RelativeLayout layoutTop = (RelativeLayout)this.findViewById(R.id.webview_layout_top);
			layoutTop.setVisibility(View.GONE);
		}
		
		// When the app flag is set and the display is under 1280 pixels tall, the WebView height
		// is fixed at 1280 pixels; taller displays keep the layout height.
		if (GDispatchApp.VER_LAN_YAN) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			if (dm.heightPixels < 1280) {
				LinearLayout.LayoutParams layoutParams = 
						(LinearLayout.LayoutParams) mWebView.getLayoutParams();
				layoutParams.height = 1280;
				mWebView.setLayoutParams(layoutParams);
			}
		}
		
		//在webview中添加处理推送报警的js接口
		MyPushAlarmJavascriptInterface alarmInterface = 
				new MyPushAlarmJavascriptInterface(this);
		// Page scripts reach the alarm interface through the name that getInterface returns.
		mWebView.addJavascriptInterface(alarmInterface, alarmInterface.getInterface());
	}
	
	@Override	
	protected void onDestroy() {		
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if ( mWebView != null ) {
				// While history remains, back goes to the previous page and sets the app's popup
				// flag. Once history is empty, the default handling closes the activity.
				if ( mWebView.canGoBack() ) {
					mWebView.goBack();
					gDispatchApp.SetIsPopupKeyBack(true);
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
