/*
 * Exposes methods that the map page's script can call under the name "android": one marks the map
 * as loaded, one shows a toast for a menu click, and one forwards a device-info click to the
 * callback. WebView calls these methods on its own background thread.
 */
package net.renvonia.gdispatch.map;

import android.webkit.JavascriptInterface;

import net.renvonia.common.util.ToastUtil;

public class MyJavascriptInterface {
	private DeviceInfoOnClickCallback mCallback;
	private MapWebView mMapWebView;
	public MyJavascriptInterface(MapWebView mapWebView,DeviceInfoOnClickCallback callback) {
		mMapWebView = mapWebView;
        mCallback = callback;
    }
    @JavascriptInterface
    public void setLoadMapSuc() {
    	mMapWebView.mIsLoadMapSuc = true;
    }
    @JavascriptInterface
    public void OnClickMenu(String JingDu, String WeiDu, String Text) {
    	ToastUtil.showToast(mMapWebView.getContext(), JingDu+" - "+WeiDu+" - "+Text);
    }
     
    @JavascriptInterface
    public void OnClickDevInfo(String dDevIdno) {
    	mCallback.MonitorOnclick(dDevIdno);
    }

    @JavascriptInterface
    public String getInterface(){
        return "android";
    }
 
 
    public interface DeviceInfoOnClickCallback {
        public void MonitorOnclick(String devIdno);
    }
 
}
