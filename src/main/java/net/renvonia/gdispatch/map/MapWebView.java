/*
 * Drives a map page inside a WebView. It picks a local asset page or a server page from the app's
 * map settings and the locale country, loads it, then polls the page every 300 ms until the page
 * reports it is ready, and then tells the listener. After that, vehicle markers are added,
 * updated, selected and removed by building javascript: URLs whose string arguments pass through
 * escapeJs. Positions come from getGeoPoint, which chooses between the device's map text pair and
 * its scaled integer pair. The load flag is shared with MyJavascriptInterface, which the page can
 * call to set it and to report device clicks.
 */
package net.renvonia.gdispatch.map;

import android.app.Activity;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.renvonia.common.util.JavascriptBuilder;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.bd808.DeviceStatusInfo;
import net.renvonia.gdispatch.util.GpsUtil;

public class MapWebView implements MyJavascriptInterface.DeviceInfoOnClickCallback {
    private static final Logger logger = LoggerFactory.getLogger();
    /**
     * Asset pages used by getMapUrl when the app is not set to load map pages from its server;
     * MAP_URL and MAP_CN_URL get a ?keys= query with the server key appended.
     */
    public static final String MAP_URL = "file:///android_asset/google/gmap.html";
    public static final String MAP_CN_URL = "file:///android_asset/google/gmap_cn.html";
    public static final String MAP_GOOGLETITLES_URL = "file:///android_asset/googleTiles/gmap.html";
    public static final String MAP_GOOGLETITLES_CN_URL = "file:///android_asset/googleTiles/gmap_cn.html";
    public static final String MAP_OPENSTREETTITLES_URL = "file:///android_asset/openStreetTiles/gmap.html";
    public static final String MAP_OPENSTREETTITLES_CN_URL = "file:///android_asset/openStreetTiles/gmap_cn.html";
    public static final String MAP_GAODEMAP_URL = "file:///android_asset/gaodeMap/gaode.html";
    public static final String MAP_BAIDU_URL = "file:///android_asset/baidu/baidu.html";
    public static final String MAP_BIND_URL = "file:///android_asset/bing/bing.html";
    public static final String MAP_BIND_HTTPS_URL = "file:///android_asset/bing/bing-https.html";
    public static final String MAP_GAODE_URL = "file:///android_asset/gaode/gaode.html";
    public static final String MAP_GAODE_HTTPS_URL = "file:///android_asset/gaode/gaode-https.html";

    private Activity mActivity;
    private WebView mWebView;
    private MapViewListener mListener;
    private GDispatchApp mGViewerApp;
    public static final int MSG_TIMER_LOAD = 1;
    public static final int DELAY_TIMER_LOAD = 300;
    private Timer mTimer;
    /**
     * Set true by CommonValueCallback or by the page through MyJavascriptInterface.setLoadMapSuc,
     * and reset by setupWebView; updateVehicle does nothing while it is false.
     */
    public Boolean mIsLoadMapSuc = false;
    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that constructs this object; timer ticks are posted here so WebView calls are made from that
     * thread and not from the Timer thread.
     */
    private Handler mHandler = new StatusHandler();
    private Boolean mIsGpsFix = false;
    private CommonValueCallback mCommonValueCallback;
    private int mType = 0;// 0: WebView 1：streetView
    private int mParkStatusTime = 0;//停车状态时间

    public MapWebView(WebView wv, Activity activity, MapViewListener listener) {
        mCommonValueCallback = new CommonValueCallback();
        mWebView = wv;
        mActivity = activity;
        mListener = listener;
        mGViewerApp = (GDispatchApp) mActivity.getApplication();
    }

    /**
     * Must be called before setupWebView, which reads it to choose between the map page with load
     * polling (0) and the street-view page (any other value).
     */
    public void SetMapWebViewType(int type) {
        mType = type;
    }

    public Context getContext() {
        return mActivity.getBaseContext();
    }

    @Override
    public void MonitorOnclick(String idno) {
        // Reached when the page calls OnClickDevInfo on the bridge; the device id goes straight to
        // the listener.
        mListener.MonitorOnclick(idno);
    }

    @JavascriptInterface
    public void setupWebView() {
        // Clearing the flag before loading makes the polling below wait for the new page instead
        // of trusting an earlier load.
        mIsLoadMapSuc = false;
        mWebView.setWebChromeClient(new MyWebViewClient());
        mCommonValueCallback = new CommonValueCallback();
        //允许javascript
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //设置字符编码
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        // SSL errors are cancelled, so a page or resource with a certificate error does not load.
        mWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                handler.cancel();
                super.onReceivedSslError(view, handler, error);
            }
        });
        if (mType == 0) {
            // The bridge is added under the name from getInterface, "android", before loadUrl,
            // because WebView exposes injected objects only to pages loaded after the call.
            MyJavascriptInterface _javascriptInterface = new MyJavascriptInterface(this, this);// module为JavaScript对象,与网页实现交互
            mWebView.addJavascriptInterface(_javascriptInterface,
                    _javascriptInterface.getInterface());
            // Only the country code is used; "CN" selects the _cn page variants.
            String country = mActivity.getResources().getConfiguration().locale
                    .getCountry();
            mWebView.loadUrl(getMapUrl(country));
            runTimerLoad();
        } else {
            // No polling is started for this page, so onLoadMapSuc is not reported from this path.
            mWebView.loadUrl("file:///android_asset/baidu/baidu_streetview.html");
        }
    }

    /**
     * Every branch assigns mapUrl, and the last else covers any setting not matched above. With
     * isServerMap the page path is appended to getServerAddress with no separator added. Example:
     * map set to isMapGoogle, country "CN", not a server map, gives MAP_CN_URL + "?keys=" + the
     * server key.
     */
    protected String getMapUrl(String country) {
        String mapUrl = MAP_GAODE_URL;
        if (mGViewerApp.isMapBaidu()) {
            mIsGpsFix = true;
            if (mGViewerApp.isServerMap()) {
                mapUrl = mGViewerApp.getServerAddress() + "mobile/map/baidu/baidu.html";
            } else {
                mapUrl = MAP_BAIDU_URL;
            }
        } else if (mGViewerApp.isMapGoogle()) {
            if (country.equals("CN")) {
                mIsGpsFix = true;
                if (mGViewerApp.isServerMap()) {
                    mapUrl = mGViewerApp.getServerAddress() + "mobile/map/google/gmap_cn.html";
                } else {
                    mapUrl = MAP_CN_URL + "?keys=" + mGViewerApp.getServerGoogleKey();
                }
            } else {
                if (mGViewerApp.isServerMap()) {
                    mapUrl = mGViewerApp.getServerAddress() + "mobile/map/google/gmap.html";
                } else {
                    mapUrl = MAP_URL + "?keys=" + mGViewerApp.getServerGoogleKey();
                }
            }
        } else if (mGViewerApp.isMapGoogleTiles()) {
            if (country.equals("CN")) {
                mIsGpsFix = true;
                if (mGViewerApp.isServerMap()) {
                    mapUrl = mGViewerApp.getServerAddress() + "mobile/map/googleTiles/gmap_cn.html";
                } else {
                    mapUrl = MAP_GOOGLETITLES_CN_URL;
                }
            } else {
                if (mGViewerApp.isServerMap()) {
                    mapUrl = mGViewerApp.getServerAddress() + "mobile/map/googleTiles/gmap.html";
                } else {
                    mapUrl = MAP_GOOGLETITLES_URL;
                }
            }
        } else if (mGViewerApp.isMapOpenStreetTiles()) {
            if (country.equals("CN")) {
                mIsGpsFix = true;
                if (mGViewerApp.isServerMap()) {
                    mapUrl = mGViewerApp.getServerAddress() + "mobile/map/openStreetTiles/gmap_cn.html";
                } else {
                    mapUrl = MAP_OPENSTREETTITLES_CN_URL;
                }
            } else {
                if (mGViewerApp.isServerMap()) {
                    mapUrl = mGViewerApp.getServerAddress() + "mobile/map/openStreetTiles/gmap.html";
                } else {
                    mapUrl = MAP_OPENSTREETTITLES_URL;
                }
            }
        } else if (mGViewerApp.isMapGaoDe()) {
            if (country.equals("CN")) {
                mIsGpsFix = true;
                if (mGViewerApp.isServerMap()) {
                    mapUrl = mGViewerApp.getServerAddress() + "mobile/map/gaodeMap/gaode.html";
                } else {
                    mapUrl = MAP_GAODE_URL;
                }
            } else {
                if (mGViewerApp.isServerMap()) {
                    mapUrl = mGViewerApp.getServerAddress() + "mobile/map/gaodeMap/gaode.html";
                } else {
                    mapUrl = MAP_GAODE_URL;
                }
            }
        } else {
            if (country.equals("CN")) {
                mIsGpsFix = true;
                if (mGViewerApp.isServerMap()) {
                    mapUrl = mGViewerApp.getServerAddress() + "mobile/map/bingMap/bing.html";
                } else {
                    mapUrl = MAP_BIND_URL;
                }
            } else {
                if (mGViewerApp.isServerMap()) {
                    mapUrl = mGViewerApp.getServerAddress() + "mobile/map/bingMap/bing.html";
                } else {
                    mapUrl = MAP_BIND_URL;
                }
            }
        }
        return mapUrl;
    }

    public void freeMapView() {
        cancelTimerLoad();
        logger.log(Level.INFO, "freeMapView");
    }

    /**
     * Cancelling first keeps at most one timer; the first tick comes after 300 ms and then repeats
     * every 300 ms.
     */
    public void runTimerLoad() {
        cancelTimerLoad();
        mTimer = new Timer();
        StatusTask task = new StatusTask();
        mTimer.schedule(task,
                DELAY_TIMER_LOAD, DELAY_TIMER_LOAD);
    }

    /**
     * Works when no timer exists; the field is nulled because a cancelled Timer cannot schedule
     * again, so runTimerLoad always builds a new one.
     */
    public void cancelTimerLoad() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;
    }

    final class StatusTask extends TimerTask {
        @Override
        public void run() {
            Message message = new Message();
            message.what = MSG_TIMER_LOAD;
            mHandler.sendMessage(message);
        }
    }

    final class StatusHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIMER_LOAD) {
                // Below API 19 evaluateJavascript is not available and loadUrl returns no value,
                // so there the flag can only be set by the page calling setLoadMapSuc on the
                // bridge.
                if (!mIsLoadMapSuc) {
                    int apiLevel = Build.VERSION.SDK_INT;
                    if (apiLevel >= 19) {
                        mWebView.evaluateJavascript("isLoadMapSuc()", mCommonValueCallback);
                    } else {
                        mWebView.loadUrl("javascript:isLoadMapSuc()");
                    }
                } else {
                    // Once the flag is set, the next tick stops polling and reports the load.
                    cancelTimerLoad();
                    if (mListener != null)
                        mListener.onLoadMapSuc();
                }
            }
            super.handleMessage(msg);
        }
    }

    final class CommonValueCallback implements ValueCallback<String> {
        @Override
        public void onReceiveValue(String value) {
            // evaluateJavascript hands back the JSON form of the result, so a boolean true arrives
            // as the text true, while a string "true" would arrive quoted and would not match.
            if (value.equalsIgnoreCase("true")) {
                mIsLoadMapSuc = true;
            }
        }

    }

    final class MyWebViewClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

    }

    private static String escapeJs(String value) {
        String str = String.valueOf(value);
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '%' || c == '<'
                    || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public void insertVehicle(String vehiIdno, String vehiNo, Integer image) {
        // Three calls run in this order; image is concatenated unescaped, so a null Integer shows
        // up as null in the script.
        mWebView.loadUrl("javascript:insertVehicle('" + escapeJs(vehiIdno) + "')");
        mWebView.loadUrl("javascript:setVehiName('" + escapeJs(vehiIdno) + "','" + escapeJs(vehiNo) + "')");
        mWebView.loadUrl("javascript:setVehiIcon('" + escapeJs(vehiIdno) + "', " + image + ")");
    }


    public void insertVehicleDriver(String vehiIdno, String vehiNo, Integer image) {
        mWebView.loadUrl("javascript:setVehiName('" + escapeJs(vehiIdno) + "','" + escapeJs(vehiNo) + "')");
    }

    public void enterStreetView(Integer jingDu, Integer weiDu) {
        // Both numbers reach the page as quoted strings.
        mWebView.loadUrl("javascript:StreetView('" + jingDu + "','" + weiDu + "')");
    }

    public void setVehiMenu(String vehiIdno, Integer image, String vehiNo, Boolean isOnLine) {
        mWebView.loadUrl("javascript:setVehiMenu('" + escapeJs(vehiIdno) + "'," + image + ",'" + escapeJs(vehiNo) + "',0)");
    }

    public void updateVehicle(String vehiIdno, int alarmCount, DeviceStatusInfo ds, boolean enterDeviceInfo, boolean bDeviceInfoView, int vehiStatus) {
        // Updates are dropped until the page has reported it is loaded, and whenever the status
        // has no valid GPS fix.
        if (!mIsLoadMapSuc)
            return;
        if (ds == null || !ds.isGpsValid()) {
            return;
        }
        String text = "";
        Boolean isHideInfo = false;
        // Arguments in order: id, two position strings from getGeoPoint, heading step, alarm
        // count, status text, GPS time and, in some cases, an eighth text ending in </br>.
        JavascriptBuilder script = new JavascriptBuilder("javascript:updateVehicle(");
        script.appendString(vehiIdno);
        script.appendSperator();
        GeoPoint point = getGeoPoint(ds);
        script.appendString(point.jingDu);
        script.appendSperator();
        script.appendString(point.weiDu);
        script.appendSperator();
        // direction in 45-degree steps, rounded to the nearest one
        int rudder = ds.getHuangXiang() / 45;
        // Example: 100 gives 2 (remainder 10), 113 gives 3 (remainder 23), and 359 gives 8 (7,
        // remainder 44), so headings below 360 map to steps 0 to 8.
        if (ds.getHuangXiang() % 45 > 22) {
            rudder += 1;
        }
        script.appendInteger(rudder);
        script.appendSperator();
        script.appendInteger(alarmCount);
        script.appendSperator();
        if (bDeviceInfoView) {//精简版显示
            text = "";
        } else {
            if (ds.getSpeed() != 0) {
                text = GpsUtil.getSpeedString(mGViewerApp, ds.getSpeed(), ds.getStatus1());
            }
            text = GpsUtil.getSpeedString(mGViewerApp, ds.getSpeed(), ds.getStatus1());
            // The parked label is built every time but used only when speed is 0 and park time is
            // positive; a park time of 3725 s then gives "(" + label + "01:02:05)", which is also
            // sent again with </br> as an extra argument.
            String textpark = "(" + mActivity.getString(R.string.veh_park_time) + getStringTime(ds.getParkTime()) + ")";
            if (ds.getSpeed() == 0 && ds.getParkTime() > 0) {//停车
                isHideInfo = true;
                text = textpark;
            }
        }
        script.appendString(text);
        script.appendSperator();
        script.appendString(ds.getGpsTime());
        // In full mode the extra argument appears only for parked vehicles; in compact mode it is
        // always the GPS time with </br>, sent after an empty status text.
        if (!bDeviceInfoView) {
            if (isHideInfo) {
                script.appendSperator();
                script.appendString(text + "</br>");
            }
        } else {
            script.appendSperator();
            script.appendString(ds.getGpsTime() + "</br>");
        }
        script.appendEnd();

        mWebView.loadUrl(script.toString());

        // Runs after the update call, so the page gets the new position before the marker is
        // selected.
        if (enterDeviceInfo) {
            mWebView.loadUrl("javascript:selectVehicleEx('" + escapeJs(vehiIdno) + "');");
        }
    }


    /**
     * Counts consecutive calls with a non-zero status; a status of 0 resets the count to 0.
     */
    public void setParkStatusTime(int status) {
        if (status == 0) {
            mParkStatusTime = 0;
        } else {
            mParkStatusTime++;
        }
    }

    public int getParkStatusTime() {
        return mParkStatusTime;
    }

    /**
     * Converts seconds to HH:MM:SS; hours do not wrap, so 90000 gives 25:00:00 and 3725 gives
     * 01:02:05.
     */
    private String getStringTime(int iTime) {
        int h = iTime / 3600;
        int m = iTime % 3600 / 60;
        int s = iTime % 60;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", h, m, s);
    }


    public void selectVehicle(final String vehiIdno) {
        // Posts to the activity's UI thread, so this can be called from any thread; the other
        // marker methods call loadUrl on the caller's thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:selectVehicleEx('" + escapeJs(vehiIdno) + "');");
            }
        });

    }

    public void deleteVehicle(String vehiIdno) {
        mWebView.loadUrl("javascript:deleteVehicle('" + escapeJs(vehiIdno) + "');");
    }


    public interface MapViewListener {
        void MonitorOnclick(String devIdno);

        void onLoadMapSuc();
    }

    public GeoPoint getGeoPoint(DeviceStatusInfo ds) {
        // Uses the app's getGpsFix setting to choose between the map text pair and the integer
        // pair.
        return getGeoPoint(mGViewerApp.getGpsFix(), ds.getJingDu(), ds.getWeiDu(), ds.getMapJingDu(), ds.getMapWeiDu());
    }

    public static GeoPoint getGeoPoint(DeviceStatusInfo ds, boolean gpsFix) {
        return getGeoPoint(gpsFix, ds.getJingDu(), ds.getWeiDu(), ds.getMapJingDu(), ds.getMapWeiDu());
    }

    /**
     * Treats the integer as degrees times 1,000,000. Example: 113123456 gives 113.123456, and 5000
     * gives 0.005000.
     */
    public static String formatGeoPoint(Integer latlng) {
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        nf.setGroupingUsed(false);
        // The fraction is padded to six digits: 500 becomes 000500.
        String latlngStr = nf.format(Math.abs(latlng % 1000000));
        if (latlngStr.length() < 6) {
            int zero = 6 - latlngStr.length();
            for (int i = 0; i < zero; i++) {
                latlngStr = "0" + latlngStr;
            }
        }
        // Integer division drops the sign for values between -1 and 0 degrees, so it is added
        // here: -500 gives -0.000500, while -2500000 already has it from -2 and gives -2.500000.
        latlngStr = (latlng < 0 && latlng > -1000000 ? "-" : "") + nf.format(latlng / 1000000) + "." + latlngStr;
        latlngStr = latlngStr.replace(',', '.');
        return latlngStr;
    }

    public static GeoPoint getGeoPoint(boolean gpsFix, Integer jingDu, Integer weiDu, String mapJingDu, String mapWeiDu) {
        // The map pair is used only when gpsFix is set, both strings are non-empty and neither is
        // a zero written with a dot or a comma.
        if (gpsFix && mapJingDu != null && mapWeiDu != null && !mapJingDu.isEmpty() && !mapWeiDu.isEmpty()
                && !mapJingDu.equals("0.0") && !mapJingDu.equals("0,0") &&
                !mapWeiDu.equals("0.0") && !mapWeiDu.equals("0,0")) {
            String lat, lng;
            // Commas become dots so text written with a decimal comma is accepted.
            lat = mapWeiDu.replace(',', '.');
            lng = mapJingDu.replace(',', '.');
            return new GeoPoint(lng, lat);
        } else if (jingDu != null && weiDu != null) {
            return new GeoPoint(formatGeoPoint(jingDu), formatGeoPoint(weiDu));
        }
        // Null when the map pair is rejected and either integer is null.
        return null;
    }
}
