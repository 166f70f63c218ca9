/*
 * Runs the login sequence behind a splash prompt by chaining asynchronous requests through inner
 * listener classes. onCreate either logs in directly or first asks the login server for its web
 * port and HTTPS settings. The login reply is unpacked into GDispatchApp and preferences. The
 * vehicle list, the due reminders and, for dispatch users, the member groups are then fetched in
 * turn before LoginSuccess opens MainActivity. Each step starts the next one from its listener,
 * and failures of the login, vehicle and group requests show a dialog that is stored in
 * alertDialog. The group and map-type lists are handed to GDispatchApp up front and filled in
 * place later.
 */
package net.renvonia.gdispatch.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.renvonia.common.http.AbstractAsyncResponseListener;
import net.renvonia.common.http.AsyncHttpClient;
import net.renvonia.common.util.DateUtil;
import net.renvonia.common.util.DialogUtil;
import net.renvonia.common.util.ElementTypeJudgeUtil;
import net.renvonia.common.util.JsonUtil;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.bean.MapTypeBean;
import net.renvonia.gdispatch.cmsv6.model.DeviceBase;
import net.renvonia.gdispatch.cmsv6.model.DeviceControlParam;
import net.renvonia.gdispatch.cmsv6.model.DeviceGroup;
import net.renvonia.gdispatch.cmsv6.model.DeviceLiteEx;
import net.renvonia.gdispatch.cmsv6.model.DeviceStatusLite;
import net.renvonia.gdispatch.cmsv6.model.MemberInfo;
import net.renvonia.gdispatch.cmsv6.model.MemberLiteEx;
import net.renvonia.gdispatch.cmsv6.model.UserAccountEx;
import net.renvonia.gdispatch.cmsv6.model.VehicleLiteEx;
import net.renvonia.gdispatch.cmsv6.model.bd808.DeviceStatusInfo;
import net.renvonia.gdispatch.cmsv6.model.bd808.MemberGroup;
import net.renvonia.gdispatch.cmsv6.model.bd808.StandardDeviceInfo;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleTeam;
import net.renvonia.gdispatch.cmsv6.push.getui.geTuiPushAlarmApi;
import net.renvonia.gdispatch.cmsv6.push.jiguang.JiGuangPushAlarmApi;
import net.renvonia.gdispatch.model.UserLoginLite;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class SplashActivity extends Activity {
	private final static Logger logger = LoggerFactory.getLogger();

	/**
	 * Holds the failure dialog once one is shown; onKeyDown handles Back itself only while this is
	 * still null.
	 */
	private AlertDialog alertDialog;
	/**
	 * Created along with the activity on the main thread, so the runnables that the download
	 * thread posts in downBegin, downProcess, downFinished and downFailed run there and may touch
	 * the progress dialog.
	 */
	private Handler handler = new Handler();
	/**
	 * Total size in bytes from the download's Content-Length, and the bytes written so far in the
	 * next field; the download thread writes both and the posted runnables read them, cast to int
	 * for the progress bar.
	 */
	private long mUpdateFileLength;
	private long mUpdateDownLength;
	/**
	 * File name taken from the login reply's verFile key; it forms both the download URL and the
	 * local file name under external storage, which getUpdateFile checks.
	 */
	private String mUpdateSaveFile;
	private GDispatchApp gDispatchApp;
	private SharedPreferences mPreferences;
	private Context mContext = null;
	/**
	 * Set from the login reply and forced true for vehicle logins; get808VehicleEx uses it to show
	 * the vehicle whose name equals the account as online.
	 */
	private boolean mIsUserDispatch = false;
	private TextView mTextPrompt;
	/**
	 * Read once in onCreate from GDispatchApp; it gates the registration-ID lookup in
	 * sendLoginRequest and the push resume in WebPortResponseListener.
	 */
	private boolean mIsAlarmPush = false;      //是否开启报警推送
	public ProgressDialog mDownProgressBar;
	/**
	 * The same list instance is given to gDispatchApp in onCreate, so groups appended by
	 * getVehicleGroup are visible through the app without another setter call.
	 */
	private List<MemberGroup> mLstGroup = new ArrayList<MemberGroup>();
	/**
	 * Also handed to gDispatchApp in onCreate; getMapShield appends the selectable map types to it
	 * and may reorder them.
	 */
	private List<MapTypeBean> mLMapType = new ArrayList<MapTypeBean>();
	/**
	 * Fixed threshold rather than a server value: a server webVersion above 2 selects the extended
	 * map handling in JudgeOldAndNewWebVersion and getMapShield.
	 */
	private int mWebVersion = 2;             //新旧版本判断版本号
	/**
	 * Cached identifier persisted under push_alarm_uuid; getImeiNew fills it on first use on newer
	 * Android levels.
	 */
	private String mUUid;
	private boolean mIsHaveCer;              //用户是否导入证书
	/**
	 * Filled in sendLoginRequest before the request goes out and read by JudgeOldAndNewWebVersion
	 * when the reply arrives, so that order must hold.
	 */
	private int mPushType = 0;              //推送类型
	private static final String Algorithm = "DESede";
	private String mEncryptionVal;				// 加密密文Val
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Shows the logging-in prompt and wires the shared lists and static client settings, then
		// starts the chain: it logs in directly when the stored server already has a port, and
		// runs a port query first otherwise.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		mTextPrompt = (TextView) findViewById(R.id.splash_textview_prompt);
		mTextPrompt.setText(R.string.splash_logining);

		// Every preference this class reads or writes goes through this one private file,
		// including saved accounts, map type and control parameters.
		mPreferences = getSharedPreferences("net.renvonia.gdispatch_cmsv9", MODE_PRIVATE);

		gDispatchApp = (GDispatchApp) getApplication();
		mContext = getApplicationContext();
		gDispatchApp.setMapTypeList(mLMapType);
		// Clears the static certificate name, CA file and password so that HTTPS settings from a
		// previous session are not reused; WebPortResponseListener sets them again from HttpsPfx
		// when the server reports one.
		AsyncHttpClient.s_context = getApplicationContext();
		AsyncHttpClient.s_certificalName = null;
		AsyncHttpClient.s_caCertificate = null;
		AsyncHttpClient.s_cerPassword = null;

		//获取是否开启报警推送
		mIsAlarmPush = gDispatchApp.getAlarmPush();
		gDispatchApp.setGroupList(mLstGroup);
		//uuid
		mUUid = mPreferences.getString("push_alarm_uuid", "");

		// When the stored address has no port, the login server is asked at path 3/22 with
		// 20-second timeouts. That listener calls sendLoginRequest on both success and failure
		// unless the activity is finishing, so a failed port query still leads to a login attempt.
		if (gDispatchApp.isServerHasPort()) {
			sendLoginRequest();
		} else {
			String url = gDispatchApp.getLoginSvrAddress() + "3/22"; // 获取端口号
			AsyncHttpClient.sendRequestEx(this, url, null, new WebPortResponseListener(), 20000, 20000);
			logger.log(Level.INFO, "WebPortResponseListener requr: "+url);
		}
	}

	private String getMyUUID() {
		// Random type-4 UUID string; getImeiNew appends it to the time stamp to build the
		// persisted identifier.
		return UUID.randomUUID().toString();
	}

	@Override
	protected void onDestroy() {
		// Passes this activity, the same context object given to every sendRequest call here, to
		// cancelRequest before the base class tears down.
		AsyncHttpClient.cancelRequest(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the splash only while no failure dialog has been shown; once a dialog is
		// stored in alertDialog, Back is left to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && alertDialog == null) {
			finish();
			setResult(RESULT_CANCELED, null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Returns the identifier sent as appId. From API level 29 it is the persisted mUUid, created
	 * once from epoch milliseconds, the text _CMSV7_ and a random UUID; for example, a clock
	 * reading of 1000 ms gives 1000_CMSV7_ followed by the UUID. Below level 29 it is the
	 * telephony device ID, or an empty string without the READ_PHONE_STATE permission, and that
	 * value is not cached.
	 */
	@SuppressLint("HardwareIds")
	private String getImeiNew(){
		String imei = "";
		if (android.os.Build.VERSION.SDK_INT >= 29){
			if (mUUid != null && !mUUid.isEmpty()){
				return mUUid;
			} else {
				//指定格式为：当前系统时间毫秒数 + CMSV7 + uuid
				mUUid = new Date().getTime() + "_CMSV7_" +getMyUUID();
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putString("push_alarm_uuid", mUUid);
				// commit writes synchronously, so the identifier is on disk before it is sent and
				// later launches reuse the same value instead of generating a new one.
				editor.commit();
				return mUUid;
			}

		} else {
			//在SDK小于29时生效
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				//无权限时返回
				return imei;
			}
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
			imei = ElementTypeJudgeUtil.JudgeStringNull(imei);
			return imei;
		}
	}

	/**
	 * Builds the GET login URL from the stored account, password and server, and sends it; the
	 * reply goes to LoginResponseListener. Every variant carries userAccount, a password
	 * parameter, isApp=1, the register ID and type=2, and ends with the same dispatch, appId,
	 * pushType and pushRegisterID tail. With alarm push on, language and enablePush=1 are added;
	 * otherwise enablePush=0 is sent.
	 */
	private void sendLoginRequest() {
		String account = gDispatchApp.getAccount();
		String pwd = gDispatchApp.getPassword();
		String httpServer = gDispatchApp.getServerAddress();

		String requestUrl;
		String imei = "";
		String pushRegisterId = "";
		String pushChannel = "";               //推送渠道

		if (!GDispatchApp.APP_PACKAGE_NAME.equals("net.renvonia.gdispatch"))
		{
			pushChannel = gDispatchApp.APP_PACKAGE_NAME;
		}

		// Stored in the field before sending because JudgeOldAndNewWebVersion reads it when the
		// reply arrives.
		mPushType = gDispatchApp.getPushChannelNum();      //获取推送类型
		imei = getImeiNew();
		// Both push registration IDs are fetched only when alarm push is on. An empty ID is
		// replaced by a fixed digit string, so with push on the register parameter is never empty.
		// The geTuiPushAlarmApi cid stored in the app is what the URL tail sends as
		// pushRegisterID.
		if (mIsAlarmPush) {
			//获取极光RegisterID
			pushRegisterId = JiGuangPushAlarmApi.getRegistrationID(mContext);
			if (pushRegisterId.equals("")) {
				pushRegisterId = "1234567890";
			}
			gDispatchApp.setmPushAlarmRid(pushRegisterId);
			//获取个推RegisterID
			String cid = geTuiPushAlarmApi.getRegistrationID(mContext);
			if (cid.equals("")) {
				cid = "1234567890";
			}
			gDispatchApp.setmPushAlarmCid(cid);
		}
			// HTTPS servers get the same query shape. Inside this branch, the certificate path
			// without push sends the password under encryptPwd rather than password.
			if (gDispatchApp.getHttpsStatus()) {
				String requestUrlEx;
				GDispatchApp.encryptThreeDESECB(pwd);
				if (mIsHaveCer) {
					if (mIsAlarmPush) {
						requestUrlEx = httpServer + "LoginAction_loginMobile.action?" +
								"update=gViewerAndroid" +
								"&server=login" +
								"&userAccount=" + URLEncoder.encode(account)+
								"&password=" + URLEncoder.encode(pwd)+
								"&isApp=1"+
								"&register=" + pushRegisterId+
								"&type=2" +
								"&language="+gDispatchApp.getLanguage() +
								"&enablePush=1";
					} else {
						requestUrlEx = httpServer + "LoginAction_loginMobile.action?" +
								"update=gViewerAndroid" +
								"&server=login" +
								"&userAccount=" + URLEncoder.encode(account)+
								"&encryptPwd=" + URLEncoder.encode(pwd) +
								"&enablePush=0" +
								"&isApp=1"+
								"&register=" + pushRegisterId+
								"&type=2";
					}
				} else {
					if (mIsAlarmPush)
					{
						requestUrlEx = httpServer + "LoginAction_loginMobile.action?" +
								"update=gViewerAndroid" +
								"&server=login" +
								"&userAccount=" + URLEncoder.encode(account)+
								"&password=" + URLEncoder.encode(gDispatchApp.getPassword())+
								"&isApp=1" +
								"&register=" + pushRegisterId+
								"&type=2" +
								"&language="+gDispatchApp.getLanguage() +
								"&enablePush=1";
					}
					else
					{
						requestUrlEx = httpServer + "LoginAction_loginMobile.action?" +
								"update=gViewerAndroid" +
								"&server=login" +
								"&userAccount=" + URLEncoder.encode(account)+
								"&password=" + URLEncoder.encode(pwd)+
								"&enablePush=0"+
								"&isApp=1"+
								"&register=" + pushRegisterId+
								"&type=2";
					}

				}
				// Common tail: appId carries the value from getImeiNew, and pushRegisterID carries
				// the cid currently held by gDispatchApp.
				requestUrl = requestUrlEx + "&dispatch=1&appType=1&appId=" + imei + "&exclueDis=1&allowPoliceLogin=1" +"&pushType="+mPushType+"&pushRegisterID="+gDispatchApp.getmPushAlarmCid();
			} else {
				if (mIsAlarmPush)
				{
					requestUrl = httpServer + "LoginAction_loginMobile.action?" +
							"update=gViewerAndroid" +
							"&server=login" +
							"&userAccount=" + URLEncoder.encode(account)+
							"&password=" + URLEncoder.encode(pwd)+
							"&isApp=1"+
							"&register=" + pushRegisterId+
							"&type=2"+
							"&language="+gDispatchApp.getLanguage()+
							"&enablePush=1";
				}
				else
				{
					requestUrl = httpServer + "LoginAction_loginMobile.action?" +
							"update=gViewerAndroid" +
							"&server=login" +
							"&userAccount=" + URLEncoder.encode(account)+
							"&password=" + URLEncoder.encode(pwd)+
							"&enablePush=0"+
							"&isApp=1"+
							"&register=" + pushRegisterId+
							"&type=2";
				}

				requestUrl += "&dispatch=1&appType=1&appId=" + imei + "&exclueDis=1&allowPoliceLogin=1" +"&pushType="+mPushType+"&pushRegisterID="+gDispatchApp.getmPushAlarmCid();
			}
		// Sent with the client's default timeouts, unlike the 20-second port query; only the
		// server address is logged.
		AsyncHttpClient.sendRequest(this, requestUrl, null, new LoginResponseListener());
		logger.log(Level.INFO, "SplashActivity Send Login Request " + httpServer);
	}

	/**
	 * Reads verCode, verName and verFile in that order. Because getInt throws on the first missing
	 * key, mUpdateSaveFile changes only when all the earlier keys exist. Whatever happens,
	 * loadDeviceList runs next, and the returned flag stays false.
	 */
	private boolean checkUpdate(JSONObject response) {
		boolean ret = false;
		try {
			response.getInt("verCode");
			response.getString("verName");
			mUpdateSaveFile = response.getString("verFile");
			GDispatchApp.getVerCode(this);
		}
		catch (JSONException e) {
			logger.log(Level.INFO, "checkUpdate JSONException " + e.getMessage());
		}
		logger.log(Level.INFO, "checkUpdate loadDeviceList");
		loadDeviceList();
		return ret;
	}

	/**
	 * True only when the reply's vision text equals 808gps, ignoring case; a missing key is logged
	 * and yields false, which selects the non-808 parsing paths.
	 */
	private boolean is808Server(JSONObject response) {
		boolean ret = false;
		try {
			String vision = response.getString("vision");
			ret = (vision.equalsIgnoreCase("808gps"));
		}
		catch (JSONException e) {
			logger.log(Level.INFO, "is808Server JSONException " + e.getMessage());
		}
		return ret;
	}

	/**
	 * A user counts as dispatch when dispatcher is 1; a missing key gives false, though
	 * LoginResponseListener overrides the result for vehicle logins.
	 */
	private boolean isDispatch(JSONObject response) {
		boolean ret = false;
		try {
			int isDispatcher = response.getInt("dispatcher");
			ret = (isDispatcher == 1);
		}
		catch (JSONException e) {
			logger.log(Level.INFO, "is808Server JSONException " + e.getMessage());
		}
		return ret;
	}

	/**
	 * All three values are read before any is stored, so a reply missing any key leaves the admin
	 * flag, account id and company id unchanged.
	 */
	private void get808UserInfo(JSONObject response) {
		try {
			int isAdmin = response.getInt("isAdmin");
			int accountId = response.getInt("accountId");
			int companyId = response.getInt("companyId");
			gDispatchApp.setIsAdmin(isAdmin);
			gDispatchApp.setAccountId(accountId);
			gDispatchApp.setCompanyId(companyId);
		}
		catch (JSONException e) {
			logger.log(Level.INFO, "getUserInfo JSONException " + e.getMessage());
		}
	}

	/**
	 * Non-808 variant: reads isAdmin and url first, then stores them and resets the company id to
	 * 0; a missing key stores nothing.
	 */
	private void getUserInfo(JSONObject response) {
		try {
			int isAdmin = response.getInt("isAdmin");
			String url = response.getString("url");
			gDispatchApp.setIsAdmin(isAdmin);
			gDispatchApp.setUserUrl(url);
			gDispatchApp.setCompanyId(0); // for cmsv6
		}
		catch (JSONException e) {
			logger.log(Level.INFO, "getUserInfo JSONException " + e.getMessage());
		}
	}
	
	/**
	 * Chooses the video address by matching the host part of the stored server, which is the text
	 * before the first colon. For example, server A:8080 with serverIp B and serverLanIp A stores
	 * A as the WAN address; when neither matches, serverIp is used. The LAN address is set to
	 * serverLanIp, and any missing key skips all three setters.
	 */
	private void getServerInfo(JSONObject response) {
		try {
			int serverPort = response.getInt("serverPort");
			String serverIp = response.getString("serverIp");
			String sererLanIp = response.getString("serverLanIp");
			String server = gDispatchApp.getServer();
			String[] serverInfo = server.split(":");
			if (serverInfo[0].equals(serverIp)) {
				gDispatchApp.setVideoWanIp(serverIp);
			}
			else if (sererLanIp.equals(serverInfo[0])) {
				gDispatchApp.setVideoWanIp(sererLanIp);
			}
			else {
				gDispatchApp.setVideoWanIp(serverIp);
			}
			gDispatchApp.setVideoLanIp(sererLanIp);
			gDispatchApp.setVideoPort(serverPort);
		}
		catch (JSONException e) {
			logger.log(Level.INFO, "getServerInfo JSONException " + e.getMessage());
		}
	}
	
	/**
	 * Keeps the JSESSIONID from the reply body separate from the cookie session that
	 * LoginResponseListener stored through setJsession.
	 */
	private void getJsession(JSONObject response) {
		try {
			String jsessionTmp = response.getString("JSESSIONID");
			gDispatchApp.setJsessionTmp(jsessionTmp);
		}
		catch (JSONException e) {
			logger.log(Level.INFO, "getJsession JSONException " + e.getMessage());
		}
	}

	/**
	 * Stores webVersion, or 0 when it is absent. Above the threshold of 2, it picks a default map
	 * type of 11, or 2 under a CN locale, which any saved map_type replaces. It then configures
	 * push from the stored version. Above 3 with mPushType 0, geTuiPushAlarmApi is turned off;
	 * above 3 with another type, JiGuangPushAlarmApi is stopped and geTuiPushAlarmApi is turned
	 * on; otherwise geTuiPushAlarmApi is turned off. This must run before getMapShield, which
	 * reads the stored version and map type.
	 */
	private void JudgeOldAndNewWebVersion(JSONObject response) {
		//获取web版本号，判断新旧版本，获取不到时记为0
		try {
			int webVersion = response.getInt("webVersion");
			gDispatchApp.setmNewOldWebVersion(webVersion);
			if (webVersion > mWebVersion) {
				GDispatchApp app = (GDispatchApp) this.getApplication();
				int mapType = 11;
				String CountryTag = getResources().getConfiguration().locale.getCountry();
				if (CountryTag.equals("CN")) {
					mapType = 2;
				}
				mapType = mPreferences.getInt("map_type", mapType);
				app.setMapType(mapType);
			}
		}
		catch (JSONException e) {
			gDispatchApp.setmNewOldWebVersion(0);
			logger.log(Level.INFO, "judgeOldAndNewVersion JSONException " + e.getMessage());
		}
		//推送报警开关
		if (gDispatchApp.getmNewOldWebVersion() > 3){
			if (mPushType == 0){
				boolean status = geTuiPushAlarmApi.isPushTurnedOn(mContext);
				if (status){
					geTuiPushAlarmApi.turnOffPush(mContext);   //禁用个推推送
				}
			}else {
				JiGuangPushAlarmApi.stopPushAlarm(mContext);    //禁用极光推送
				if (!geTuiPushAlarmApi.isPushTurnedOn(mContext)){
					//开启个推
					geTuiPushAlarmApi.turnOnPush(mContext);
				}
			}
		}else {
			if (geTuiPushAlarmApi.isPushTurnedOn(mContext)){
				geTuiPushAlarmApi.turnOffPush(mContext);   //禁用个推推送
			}
		}
	}

	// 获取角色权限
	private void getUserPrivi(JSONObject response){
		// Uses two separate try blocks, so a missing priviUserType does not stop priviUserVal from
		// being stored, and the reverse.
		try {
			int priviUserType = response.getInt("priviUserType");
			gDispatchApp.setPriviUsrType(priviUserType);
		}
		catch (JSONException e) {
			logger.log(Level.INFO, "getUserPrivi priviUserType JSONException " + e.getMessage());
		}
		try {
			String priviUserVal = response.getString("priviUserVal");
			gDispatchApp.setPriviUserVal(priviUserVal);
		}
		catch (JSONException e) {
			logger.log(Level.INFO, "getUserPrivi priviUserVal JSONException " + e.getMessage());
		}
	}

	// web版本
	private boolean getWebVersion(JSONObject response){
		// Returns true on error: a missing webVersion gives true, which LoginResponseListener
		// turns into the server-too-old message for non-vehicle logins.
		boolean error = false;
		try {
			int webVersion = response.getInt("webVersion");
			gDispatchApp.setWebVersion(webVersion);
		}
		catch (JSONException e) {
			error = true;
			logger.log(Level.INFO, "getWebVersion webVersion JSONException " + e.getMessage());
		}

		return error;
	}

	//判断是否为车辆登录，false=手机登录，true=车辆登录，获取不到时视为车辆登录
	private boolean getIsVelPlate(JSONObject response){
		// Any vehiLogin value other than 1 counts as a phone login.
		boolean isVelPlate = true;
		try {
			int vehiLogin = response.getInt("vehiLogin");
			isVelPlate = vehiLogin == 1;
		}
		catch (JSONException e) {
			logger.log(Level.INFO, "getWebVersion getIsVelPlate JSONException " + e.getMessage());
		}
		return isVelPlate;
	}

	private void getWebPushAndAppPush(JSONObject response){
		//App推送
		try {
			// appPush and webPush.armString are read in separate try blocks, so either can be
			// stored without the other; a missing one leaves that app setting as it was.
			String userppPusAh = response.getString("appPush");
			logger.log(Level.INFO, "getWebPushAndAppPush userppPusAh " + userppPusAh);
			gDispatchApp.setUserAppPushAlarm(userppPusAh);
		}
		catch (JSONException e) {
			logger.log(Level.INFO, "getWebPushAndAppPush JSONException " + e.getMessage());
		}
		//Web推送
		try{
			JSONObject jsonWebPush = response.getJSONObject("webPush");
			String userWebh = jsonWebPush.getString("armString");
			gDispatchApp.setUserWebPushAlarm(userWebh);
		}
		catch (JSONException e)
		{
			logger.log(Level.INFO, "getWebPushAndAppPush JSONException " + e.getMessage());
		}
	}

	private void getUserAlarmShield(JSONObject response) {
		try {
			// Login-time value; DeviceAlarmShieldResponseListener writes the same setting from its
			// own request when that request is made.
			String userAlarmShield = response.getString("userAlarmShield");
			logger.log(Level.INFO, " getUserPrivi getUserAlarmShield userAlarmShield " + userAlarmShield);
			gDispatchApp.setUserAlarmShield(userAlarmShield);
		}
		catch (JSONException e) {
			logger.log(Level.INFO, "getUserPrivi getUserAlarmShield JSONException " + e.getMessage());
		}
	}

	private void getAllowUpdatePwd(JSONObject response) {
		try {
			// getString yields the text null for a JSON null, so "null", an empty string or a
			// missing key all become 0; for example, "1" is stored as 1.
			String allowUpdatePwd = response.getString("allowUpdatePwd");
			int allowUpdatePwdEx = 0;
			if (allowUpdatePwd != null && !allowUpdatePwd.equals("null") && !allowUpdatePwd.isEmpty()){
				allowUpdatePwdEx = Integer.parseInt(allowUpdatePwd);
			}
			gDispatchApp.setAllowUpdatePwd(allowUpdatePwdEx);
		}
		catch (JSONException e) {
			gDispatchApp.setAllowUpdatePwd(0);
			logger.log(Level.INFO, "getAllowUpdatePwd JSONException " + e.getMessage());
		}
	}


	private void JudgeIsVelExpireRemind(JSONObject response) {
		//载客车辆是否到期提醒
		try {
			// Reads aem inside the config object; a missing config or aem stores 0.
			JSONObject jsonConfig = response.getJSONObject("config");
			int vehiVelRemind = jsonConfig.getInt("aem");
			gDispatchApp.setmVelExpireRemind(vehiVelRemind);
		}
		catch (JSONException e) {
			gDispatchApp.setmVelExpireRemind(0);
			logger.log(Level.INFO, "judgeOldAndNewVersion JSONException " + e.getMessage());
		}
	}

	/**
	 * Builds the selectable map list from the mapShield bit mask, where a set bit hides a map. For
	 * web versions up to 2 only bits 0 to 3 are examined; above that, bits 0 to 9 are examined
	 * with 4 to 7 skipped. Each unhidden bit adds a MapTypeBean whose nBit is its list index: bit
	 * 0 gives type 2, bit 1 type 1, bit 2 type 3, bit 3 type 4, bit 8 type 10 and bit 9 type 11.
	 * Without mapShield, every map in range is offered.
	 */
	private void getMapShield(JSONObject response) {
		boolean isGoogleTitle = false;
		try {
			//按位算法 第0位是百度地图 第1位是谷歌地图
			int mapShield = response.getInt("mapShield");
			GDispatchApp app = (GDispatchApp)this.getApplication();
			int mapType = app.getMapType();
			int subNum = 4;
			int nBit = 0;
			boolean isHadMap = false;
			if (app.getmNewOldWebVersion() > mWebVersion){
				subNum = 10;
			}else {
				// On the old-version path, types 11 and 10 are mapped to 1 and 2 and the result is
				// saved to map_type, so the short list below can match it.
				if (mapType >= 10) {
					if (mapType == 11) {
						mapType = 1;
					} else if (mapType == 10) {
						mapType = 2;
					}
				}
				app.setMapType(mapType);
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putInt("map_type", app.getMapType());
				editor.commit();
			}
			for (int i = 0; i < subNum; ++i) {
				int used = (mapShield >> i) & 0x01;
				// A hidden bit that matches the current type sets isHadMap: bit 0 matches type 2,
				// bit 1 type 1, and bits 2 and 3 types 3 and 4. Example: mask 1 with type 2 on an
				// old server hides the map in use. Bits 1 to 3 then add types 1, 3 and 4 with nBit
				// 0 to 2, and the type switches to 1.
				if (used > 0) {
					if (i == 0) {
						if (i == (mapType - 2)) {
							isHadMap = true;
						}
					} else if (i == 1){
						if (i == mapType){
							isHadMap = true;
						}
					} else {
						if (i == (mapType - 1)) {
							isHadMap = true;
						}
					}
				}
				else {
					// Bits 4 to 7 add no entry and do not advance nBit, so nBit stays a dense list
					// index.
					if (i >3 && i< 8){

					}else {
						MapTypeBean bean = new MapTypeBean();
						if (i == 0) {
							bean.setMapType(2);
							bean.setMapStr(getString(R.string.map_baidu));
						} else if (i == 1) {
							bean.setMapType(1);
							// Type 1 gets the map_google label on the four-bit list and
							// map_google_ex on the ten-bit list.
							if (subNum == 4){
								bean.setMapStr(getString(R.string.map_google));
							}else {
								bean.setMapStr(getString(R.string.map_google_ex));
							}
						} else if (i == 2) {
							bean.setMapType(3);
							bean.setMapStr(getString(R.string.map_bing));
						} else if (i == 3) {
							bean.setMapType(4);
							bean.setMapStr(getString(R.string.map_gaoDe));
						}else if (i == 8) {
							bean.setMapType(10);
							bean.setMapStr(getString(R.string.map_OSM));
						}else if (i == 9) {
							bean.setMapType(11);
							bean.setMapStr(getString(R.string.map_GoogleTitles));
							isGoogleTitle = true;
						}
						bean.setnBit(nBit);
						nBit ++;
						mLMapType.add(bean);
					}

				}
			}
			if (mLMapType.size() == 0) {
				MapTypeBean bean = new MapTypeBean();
				bean.setnBit(0);
				bean.setMapType(2);
				bean.setMapStr(getString(R.string.map_baidu));
				mLMapType.add(bean);
				//地图全部被屏蔽时加入默认地图并标记隐藏地图
				app.setIsHideMap(true);
			}else {
				app.setIsHideMap(false);
			}
			// When the map in use was hidden, the first remaining entry becomes the current type.
			if (isHadMap){
				int type = mLMapType.get(0).getMapType();
				app.setMapType(type);
			}
			logger.log(Level.INFO, "getMapShield mapShield " + mapShield);
		} catch (JSONException e) {
			// Without mapShield nothing was added before the throw, so the list is rebuilt with
			// every bit in range. On old servers the map type resets to 1, or 2 under a CN locale,
			// and is saved.
			MapTypeBean bean;
			int subNum = 4;
			int idx =0;
			GDispatchApp app = (GDispatchApp)this.getApplication();
			if (app.getmNewOldWebVersion() > mWebVersion){
				subNum = 10;

			}else {
				int mapType = 1;
				String CountryTag = getResources().getConfiguration().locale.getCountry();
				if (CountryTag.equals("CN")) {
					mapType = 2;
				}
				app.setMapType(mapType);
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putInt("map_type", app.getMapType());
				editor.commit();
			}

			for (int i = 0; i < subNum; ++i) {
				if (i >3 && i< 8){

				}else {
					bean = new MapTypeBean();
					if (i == 0) {
						bean.setMapType(2);
						bean.setMapStr(getString(R.string.map_baidu));
					} else if (i == 1) {
						bean.setMapType(1);
						if (subNum == 4){
							bean.setMapStr(getString(R.string.map_google));
						}else {
							bean.setMapStr(getString(R.string.map_google_ex));
						}
					} else if (i == 2) {
						bean.setMapType(3);
						bean.setMapStr(getString(R.string.map_bing));
					} else if (i == 3) {
						bean.setMapType(4);
						bean.setMapStr(getString(R.string.map_gaoDe));
					}else if (i == 8) {
						bean.setMapType(10);
						bean.setMapStr(getString(R.string.map_OSM));
					}else if (i == 9) {
						bean.setMapType(11);
						bean.setMapStr(getString(R.string.map_GoogleTitles));
						isGoogleTitle = true;
					}
					bean.setnBit(idx);
					idx++;
					mLMapType.add(bean);

				}
			}
			logger.log(Level.INFO, "getMapShield mapShield JSONException " + e.getMessage());
		}
		// Moves the type-11 entry, which is last in the list because bit 9 is visited last, to
		// index 1 when index 0 is type 2 and to index 0 otherwise, then renumbers nBit. Example:
		// types 2,1,3,4,10,11 become 2,11,3,4,10,1 with nBit 0 to 5.
		if (isGoogleTitle){
			int len = mLMapType.size();
			if (len>1){
				if (mLMapType.get(0).getMapType() == 2){
					Collections.swap(mLMapType,len-1,1);
				}else{
					Collections.swap(mLMapType,len-1,0);
				}
				for (int i=0;i<len;++i){
					mLMapType.get(i).setnBit(i);
				}
			}
		}
	}

	/**
	 * Makes three independent reads of the server map keys; each missing key stores an empty
	 * string, so no key from an earlier login stays in the app.
	 */
	private void getGoogleBaiDuKey(JSONObject response) {
		try {
			String serverGoogleKey = response.getString("serverGoogleKey");
			gDispatchApp.setServerGoogleKey(serverGoogleKey);
			logger.log(Level.INFO, " getGoogleBaiDuKey serverGoogleKey " + serverGoogleKey);
		}
		catch (JSONException e) {
			gDispatchApp.setServerGoogleKey("");
			logger.log(Level.INFO, "getGoogleBaiDuKey JSONException " + e.getMessage());
		}
		try {
			String serverBaiduKey= response.getString("serverBaiduKey");
			gDispatchApp.setServerBaiduKey(serverBaiduKey);
			logger.log(Level.INFO, " getGoogleBaiDuKey serverBaiduKey " + serverBaiduKey);
		}
		catch (JSONException e) {
			gDispatchApp.setServerBaiduKey("");
			logger.log(Level.INFO, "getGoogleBaiDuKey JSONException " + e.getMessage());
		}
		try {
			String serverBingKey = response.getString("serverBingKey");
			gDispatchApp.setServerBingKey(serverBingKey);
			logger.log(Level.INFO, " getGoogleBaiDuKey serverBingKey " + serverBingKey);
		}
		catch (JSONException e) {
			gDispatchApp.setServerBingKey("");
			logger.log(Level.INFO, "getGoogleBaiDuKey-serverBingKey JSONException " + e.getMessage());
		}
	}
	
	/**
	 * Parses the non-808 vehicle reply. groups become VehicleTeam entries at level 2, keyed by id.
	 * Each vehicle becomes a VehicleInfo with one StandardDeviceInfo, and its IDNO is the device
	 * idno, so both lookup maps share that key. Results reach gDispatchApp only after both loops
	 * and the team linking finish, so an exception inside leaves the app's previous collections in
	 * place.
	 */
	protected void getCmsv6Vehicle(JSONObject response) {
		try {
			JSONArray lstGroup = response.getJSONArray("groups");
			Map<Integer, VehicleTeam> mapVehiTeam = new HashMap<Integer, VehicleTeam>();
			for (int i = 0; i < lstGroup.length(); ++i) {
				JSONObject jsonObj = lstGroup.getJSONObject(i);
				DeviceGroup deviceGroup = (DeviceGroup) JsonUtil.fromJsonToJava(this,jsonObj, DeviceGroup.class);
				VehicleTeam vehiTeam = new VehicleTeam();
				vehiTeam.setId(deviceGroup.getId());
				vehiTeam.setLevel(2); // for cmsv6
				vehiTeam.setName(deviceGroup.getName());
				vehiTeam.setParentId(deviceGroup.getParentId());
				mapVehiTeam.put(deviceGroup.getId(), vehiTeam);
			}
			
			JSONArray lstDev = response.getJSONArray("vehicles");
			Map<String, VehicleInfo> mapVehiWithVehiIdno = new HashMap<String, VehicleInfo>();
			Map<String, VehicleInfo> mapVehiWithDevIdno = new HashMap<String, VehicleInfo>();
			List<VehicleInfo> vehiList = new ArrayList<VehicleInfo>();
			String[] devIdnos = new String[lstDev.length()];

			logger.log(Level.INFO, "getCmsv6Vehicle  vehicles.length():"+lstDev.length());

			boolean gpsV6 = false;
			for (int i = 0; i < lstDev.length(); ++i) {
				JSONObject jsonObj = lstDev.getJSONObject(i);
				DeviceBase deviceBase = (DeviceBase) JsonUtil.fromJsonToJava(this, jsonObj, DeviceBase.class);
				Integer ichnCount = deviceBase.getChnCount();
				// A null or zero channel count is raised to 1, so every vehicle has at least one
				// channel.
				if(ichnCount == null || ichnCount == 0){             //判断不能为null
					deviceBase.setChnCount(1);
				}

				DeviceStatusInfo deviceStatus = null;
				// status is optional: without it the device status stays null and the vehicle is
				// still added.
				try{
					JSONObject jsonStatus = jsonObj.getJSONObject("status");
					deviceStatus = (DeviceStatusInfo) JsonUtil.fromJsonToJava(this, jsonStatus, DeviceStatusInfo.class);
					deviceStatus.formatGpsTime();
				}catch (JSONException e1){

				}
				// userAccount is required; a vehicle without it throws and ends the whole parse in
				// the outer catch.
				JSONObject jsonUserAcc = jsonObj.getJSONObject("userAccount");
				UserAccountEx userAcc = (UserAccountEx) JsonUtil.fromJsonToJava(this, jsonUserAcc, UserAccountEx.class);
				
				deviceBase.setUserAccount(userAcc);
				
				// hasVehicle is set only when some device has type 1.
				if (deviceBase.getDevType().intValue() == 1) {
					gpsV6 = true;
				}
				
				VehicleInfo vehiInfo = new VehicleInfo();
				vehiInfo.setVehiName(deviceBase.getUserAccount().getName());
				vehiInfo.setVehiIDNO(deviceBase.getIdno());
				vehiInfo.setChnCount(deviceBase.getChnCount());  // for cmsv6
				vehiInfo.setChnName(deviceBase.getChnName());    // for cmsv6
				vehiInfo.setCompanyId(deviceBase.getDevGroupId());
				vehiInfo.setIcon(deviceBase.getIcon());
				vehiInfo.setDevType(deviceBase.getDevType());
				StandardDeviceInfo stdDeviceInfo = new StandardDeviceInfo();
				stdDeviceInfo.setDevIDNO(deviceBase.getIdno());   
				// A present module value is recombined with a fixed base through shifts and masks;
				// a missing one stores the base alone.
				if (deviceBase.getModule() != null) {
					int module = deviceBase.getModule();
					module = ((module & 0x01) >> 7) | 0x61 | ((module >> 1 & 0x07) >> 1);
					stdDeviceInfo.setModule(module);
				}
				else {
					stdDeviceInfo.setModule(0x61);
				}
				stdDeviceInfo.setStatus(deviceStatus);
				
				vehiInfo.addDeviceInfo(stdDeviceInfo); 
				
				mapVehiWithVehiIdno.put(vehiInfo.getVehiIDNO(), vehiInfo);
				mapVehiWithDevIdno.put(vehiInfo.getVehiIDNO(), vehiInfo);
				vehiList.add(vehiInfo);
				
				// devIdnos holds the account names, one slot per vehicle at the same index as in
				// the reply.
				devIdnos[i] = userAcc.getAccount();
				
				// 更新群组车辆数
				if (vehiInfo.getCompanyId() > 0) {
					// Only vehicles with a positive group id whose team exists add to that team's
					// count; unknown ids are ignored.
					VehicleTeam team = mapVehiTeam.get(vehiInfo.getCompanyId());
					if (team != null) {
						team.addVehiCount();
					}
				}
			}

			// Team linking runs after counting, so each team already holds its own direct vehicle
			// count.
			getChildVehiTeam(mapVehiTeam);
			
			gDispatchApp.setMapVehiTeam(mapVehiTeam);
			gDispatchApp.setMapVehiInfoWithVehiIdno(mapVehiWithVehiIdno);
			gDispatchApp.setMapVehiInfoWithDevIdno(mapVehiWithDevIdno);
			gDispatchApp.setVehiList(vehiList);
			gDispatchApp.setHasVehicle(gpsV6);
			gDispatchApp.setDevIdnos(devIdnos);
		}
		catch (JSONException e) {
			logger.log(Level.INFO, "DeviceResponseListener onSuccess getCmsv6Vehicle JSONException " + e.getMessage());
		}
		catch (Exception e) {
			logger.log(Level.INFO, "DeviceResponseListener onSuccess getCmsv6Vehicle Exception " + e.getMessage());
		}
	}

	/**
	 * Parses the 808 reply shape that uses vehiTeam and device arrays. Each device's IDNO goes
	 * into devIdnos and mapVehiWithDevIdno, so a vehicle with two devices has two device keys
	 * pointing at one VehicleInfo. A device that fails to parse is skipped by the inner catch. The
	 * vehicle name is set to its IDNO, and any parsed vehicle sets hasVehicle.
	 */
	protected void get808Vehicle(JSONObject response) {
		try {
			JSONArray vehiTeam = response.getJSONArray("vehiTeam");
			Map<Integer, VehicleTeam> mapVehiTeam = new HashMap<Integer, VehicleTeam>();
			for (int i = 0; i < vehiTeam.length(); ++i) {
				JSONObject jsonObj = vehiTeam.getJSONObject(i);
				VehicleTeam gpsVehiTeam = (VehicleTeam) JsonUtil.fromJsonToJava(this,jsonObj, VehicleTeam.class);
				mapVehiTeam.put(gpsVehiTeam.getId(), gpsVehiTeam);
			}
			
			JSONArray lstDev = response.getJSONArray("vehicles");
			Map<String, VehicleInfo> mapVehiWithVehiIdno = new HashMap<String, VehicleInfo>();
			Map<String, VehicleInfo> mapVehiWithDevIdno = new HashMap<String, VehicleInfo>();
			List<VehicleInfo> vehiList = new ArrayList<VehicleInfo>();
			List<String> devIdnoList = new ArrayList<String>();
			boolean hasVehicle = false;

			for (int i = 0; i < lstDev.length(); ++i) {
				JSONObject jsonObj = lstDev.getJSONObject(i);
				VehicleInfo vehiInfo = (VehicleInfo) JsonUtil.fromJsonToJava(this, jsonObj, VehicleInfo.class);
				vehiInfo.setDevType(1);
				vehiInfo.setVehiName(vehiInfo.getVehiIDNO()); // for v6

				JSONArray lstStdDeviceInfo = jsonObj.getJSONArray("device");
				for (int k = 0; k < lstStdDeviceInfo.length(); ++k) {
					try {
						JSONObject jsonDevice = lstStdDeviceInfo.getJSONObject(k);
						StandardDeviceInfo stdDeviceInfo = (StandardDeviceInfo) JsonUtil.fromJsonToJava(this, jsonDevice, StandardDeviceInfo.class);
						devIdnoList.add(stdDeviceInfo.getDevIDNO());

						try {
							JSONObject jsonDeviceStatus = jsonDevice.getJSONObject("status");
							DeviceStatusInfo deviceStatus = (DeviceStatusInfo) JsonUtil.fromJsonToJava(this, jsonDeviceStatus, DeviceStatusInfo.class);
							stdDeviceInfo.setStatus(deviceStatus);
						}catch (JSONException ei1)
						{
						}
						vehiInfo.addDeviceInfo(stdDeviceInfo);
						
						mapVehiWithDevIdno.put(stdDeviceInfo.getDevIDNO(), vehiInfo);
					}catch (JSONException ei)
					{
					}
				}

				// 更新群组车辆数
				if (vehiInfo.getCompanyId() > 0) {
					mapVehiTeam.get(vehiInfo.getCompanyId()).addVehiCount();
				}
				hasVehicle = true; // for cmsv6
				
				mapVehiWithVehiIdno.put(vehiInfo.getVehiIDNO(), vehiInfo);
				vehiList.add(vehiInfo);
			}
			
			// The list is copied into an array because gDispatchApp takes devIdnos as a String[].
			String[] devIdnos = new String[devIdnoList.size()];
			for (int m = 0; m < devIdnoList.size(); ++m) {
				devIdnos[m] = devIdnoList.get(m);
			}

			getChildVehiTeam(mapVehiTeam);
			
			gDispatchApp.setMapVehiTeam(mapVehiTeam);
			gDispatchApp.setMapVehiInfoWithVehiIdno(mapVehiWithVehiIdno);
			gDispatchApp.setMapVehiInfoWithDevIdno(mapVehiWithDevIdno);
			gDispatchApp.setVehiList(vehiList);
			gDispatchApp.setHasVehicle(hasVehicle);
			gDispatchApp.setDevIdnos(devIdnos);
		}
		catch (JSONException e) {
			logger.log(Level.INFO, "DeviceResponseListener onSuccess get808Vehicle JSONException " + e.getMessage());
		}
		catch (Exception e) {
			logger.log(Level.INFO, "DeviceResponseListener onSuccess get808Vehicle Exception " + e.getMessage());
		}
	}

	/**
	 * Copies a short-keyed status object into a DeviceStatusInfo, passing each field through
	 * JudgeIntegerNull or JudgeStringNull. The GPS time is cut to its first 19 characters, the
	 * length of yyyy-MM-dd HH:mm:ss, so a value with a trailing .0 loses it. A null GPS time
	 * leaves the field unset.
	 */
	public static DeviceStatusInfo copyStatusLite(DeviceStatusLite deviceStatusLite)
	{
		DeviceStatusInfo deviceStatusInfo = new DeviceStatusInfo();
		deviceStatusInfo.setDevIdno(ElementTypeJudgeUtil.JudgeStringNull(deviceStatusLite.getId()));
		deviceStatusInfo.setOnline(ElementTypeJudgeUtil.JudgeIntegerNull(deviceStatusLite.getOl()));
		deviceStatusInfo.setStatus1(ElementTypeJudgeUtil.JudgeIntegerNull(deviceStatusLite.getS1()));
		deviceStatusInfo.setStatus2(ElementTypeJudgeUtil.JudgeIntegerNull(deviceStatusLite.getS2()));
		deviceStatusInfo.setStatus3(ElementTypeJudgeUtil.JudgeIntegerNull(deviceStatusLite.getS3()));
		deviceStatusInfo.setStatus4(ElementTypeJudgeUtil.JudgeIntegerNull(deviceStatusLite.getS4()));
		deviceStatusInfo.setTempSensor1(ElementTypeJudgeUtil.JudgeIntegerNull(deviceStatusLite.getT1()));
		deviceStatusInfo.setTempSensor2(ElementTypeJudgeUtil.JudgeIntegerNull(deviceStatusLite.getT2()));
		deviceStatusInfo.setTempSensor3(ElementTypeJudgeUtil.JudgeIntegerNull(deviceStatusLite.getT3()));
		deviceStatusInfo.setTempSensor4(ElementTypeJudgeUtil.JudgeIntegerNull(deviceStatusLite.getT4()));
		deviceStatusInfo.setSpeed(ElementTypeJudgeUtil.JudgeIntegerNull(deviceStatusLite.getSp()));
		deviceStatusInfo.setHuangXiang(ElementTypeJudgeUtil.JudgeIntegerNull(deviceStatusLite.getHx()));
		deviceStatusInfo.setJingDu(ElementTypeJudgeUtil.JudgeIntegerNull(deviceStatusLite.getLng()));
		deviceStatusInfo.setWeiDu(ElementTypeJudgeUtil.JudgeIntegerNull(deviceStatusLite.getLat()));
		deviceStatusInfo.setParkTime(ElementTypeJudgeUtil.JudgeIntegerNull(deviceStatusLite.getPk()));
		deviceStatusInfo.setLiCheng(ElementTypeJudgeUtil.JudgeIntegerNull(deviceStatusLite.getLc()));
		deviceStatusInfo.setProtocol(ElementTypeJudgeUtil.JudgeIntegerNull(deviceStatusLite.getPt()));
		deviceStatusInfo.setFactoryType(ElementTypeJudgeUtil.JudgeIntegerNull(deviceStatusLite.getFt()));
		deviceStatusInfo.setYouLiang(ElementTypeJudgeUtil.JudgeIntegerNull(deviceStatusLite.getYl()));
		deviceStatusInfo.setLoginType(ElementTypeJudgeUtil.JudgeIntegerNull(deviceStatusLite.getLt()));
		if(deviceStatusLite.getGt() != null){
			if(deviceStatusLite.getGt().length()>19){
				deviceStatusInfo.setGpsTime(deviceStatusLite.getGt().substring(0, 19));
			}else{
				deviceStatusInfo.setGpsTime(ElementTypeJudgeUtil.JudgeStringNull(deviceStatusLite.getGt()));
			}

		}
		//地图坐标
		deviceStatusInfo.setMapJingDu(ElementTypeJudgeUtil.JudgeStringNull(deviceStatusLite.getMlng()));
		deviceStatusInfo.setMapWeiDu(ElementTypeJudgeUtil.JudgeStringNull(deviceStatusLite.getMlat()));
		return deviceStatusInfo;
	}

	/**
	 * Fills mLstGroup from lstGroup and attaches each lstMember entry to its group. A group named
	 * Temporary is flagged and stored as the app's temporary group. All groups are appended before
	 * any member is looked up through FindGroupListEle. A member counts toward its group only when
	 * disId is positive. The member whose name equals the account, ignoring case, becomes the
	 * current member, and if its status is 1 its group name becomes the current one.
	 */
	protected void getVehicleGroup(JSONObject response) {
		String account = gDispatchApp.getAccount();
		try {
			JSONArray arrayGroup = response.getJSONArray("lstGroup");
			for (int i = 0; i < arrayGroup.length(); ++i) {
				JSONObject jsonObj = arrayGroup.getJSONObject(i);
				MemberGroup memberGroup = (MemberGroup) JsonUtil.fromJsonToJava(this,jsonObj, MemberGroup.class);
				if (memberGroup.getName().equals("Temporary")) {
					memberGroup.setTempGroup(true);
					gDispatchApp.setIsCreateTempGroup(true);
					gDispatchApp.setCreateTempgroup(memberGroup);
				}
				mLstGroup.add(memberGroup);
			}

			
			JSONArray arrayMember = response.getJSONArray("lstMember");

			for (int i = 0; i < arrayMember.length(); ++i) {
				JSONObject jsonObj = arrayMember.getJSONObject(i);
				MemberLiteEx memberLite = (MemberLiteEx) JsonUtil.fromJsonToJava(this,jsonObj, MemberLiteEx.class);
				MemberInfo memberInfo = new MemberInfo();
				memberInfo.setId(memberLite.getId());
				memberInfo.setStatus(memberLite.getStatus());
				memberInfo.setDisId(memberLite.getDisId());
				memberInfo.setName(memberLite.getName());
				memberInfo.setParentId(memberLite.getParentId());
				memberInfo.setUserId(memberLite.getUserId());
				memberInfo.setvId(memberLite.getvId());
				memberInfo.setPoliceName(memberLite.getAbbr());
				memberInfo.setMemType(memberLite.getType());
				
				MemberGroup member = gDispatchApp.FindGroupListEle(memberInfo.getDisId());

				if (member.getName().equals("Temporary")) {
					memberInfo.setTempGroup(1);
				} else {
					memberInfo.setTempGroup(0);
				}
				if (memberInfo.getDisId() > 0) {
					member.addVehiCount();
					member.addMemberInfo(memberInfo);
				}

				if (memberInfo.getName().equalsIgnoreCase(account))
				{
					if(memberInfo.getStatus() == 1)
					{
						gDispatchApp.SetCurrentGropuName(member.getName());
					}
					gDispatchApp.setCurrentMemberInfo(memberInfo);
				}
			}
		}
		catch (JSONException e) {
			logger.log(Level.INFO, "DeviceGroupResponseListener onSuccess getVehicleGroup JSONException " + e.getMessage());
			e.printStackTrace();
		}
		catch (Exception e) {
			logger.log(Level.INFO, "DeviceGroupResponseListener onSuccess getVehicleGroup Exception " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Main 808 parser. infos give the teams. Each vehicles entry, in short keys, becomes a
	 * VehicleInfo that uses nm as both IDNO and name, with one StandardDeviceInfo per dl entry.
	 * Cooperative vehicles from coopVehi are built the same way into separate collections.
	 */
	protected void get808VehicleEx(JSONObject response) {
		try {
			JSONArray vehiTeam = response.getJSONArray("infos");
			Map<Integer, VehicleTeam> mapVehiTeam = new HashMap<Integer, VehicleTeam>();
			for (int i = 0; i < vehiTeam.length(); ++i) {
				JSONObject jsonObj = vehiTeam.getJSONObject(i);
				VehicleTeam gpsVehiTeam = (VehicleTeam) JsonUtil.fromJsonToJava(this,jsonObj, VehicleTeam.class);
				mapVehiTeam.put(gpsVehiTeam.getId(), gpsVehiTeam);
			}
			
			JSONArray lstDev = response.getJSONArray("vehicles");
			List<VehicleInfo> vehiList = new ArrayList<VehicleInfo>();
			List<String> devIdnoList = new ArrayList<String>();
			Map<String, VehicleInfo> mapVehiWithVehiIdno = new HashMap<String, VehicleInfo>();
			Map<String, VehicleInfo> mapVehiWithDevIdno = new HashMap<String, VehicleInfo>();
			Map<Integer, VehicleInfo> mapVehiWithTerminalId = new HashMap<Integer, VehicleInfo>();
			List<VehicleInfo> orgVehiList = new ArrayList<VehicleInfo>();   //抄送车辆集合
			boolean hasVehicle = false;

			for (int i = 0; i < lstDev.length(); ++i) {
				JSONObject jsonObj = lstDev.getJSONObject(i);
				VehicleLiteEx vehicle = (VehicleLiteEx) JsonUtil.fromJsonToJava(this, jsonObj, VehicleLiteEx.class);
				VehicleInfo vehiInfo = new VehicleInfo();
				
				vehiInfo.setVehiIDNO(ElementTypeJudgeUtil.JudgeStringNull(vehicle.getNm()));
				vehiInfo.setVehiName(ElementTypeJudgeUtil.JudgeStringNull(vehicle.getNm())); // for v6
				vehiInfo.setCompanyId(ElementTypeJudgeUtil.JudgeIntegerNull(vehicle.getPid()));
				vehiInfo.setIcon(ElementTypeJudgeUtil.JudgeIntegerNull(vehicle.getIc()));
				vehiInfo.setTempCount(0); // for v6
				vehiInfo.setVehiType(ElementTypeJudgeUtil.JudgeStringNull(vehicle.getVtp())); // for v6
				vehiInfo.setPhone(ElementTypeJudgeUtil.JudgeStringNull(vehicle.getPhone()));
				vehiInfo.setPname(ElementTypeJudgeUtil.JudgeStringNull(vehicle.getAbbr()));
				// vtp values 5 and 4 keep their numbers, any other text gives type 2, and a
				// missing vtp gives type 1.
				if (vehicle.getVtp() != null) {
					if(vehicle.getVtp().equalsIgnoreCase("5")){
						vehiInfo.setDevType(5);
					}else if (vehicle.getVtp().equalsIgnoreCase("4")){
						vehiInfo.setDevType(4);
					}else{
						vehiInfo.setDevType(2);
					}
				}
				else {
					vehiInfo.setDevType(1); // for v6
				}
				// adt is divided by 1000 before DateUtil turns it into a date; for example,
				// 86400000 becomes 86400. The vehicle is marked expired when isDateOneBigger finds
				// the current date bigger than that date.
				if (vehicle.getAdt() != null) {
					String strS = String.valueOf(Long.valueOf(vehicle.getAdt()) / 1000);
					String expireTime = DateUtil.getDateFromSeconds(strS);
					String currentTime = DateUtil.getCurrentDate();
					if (DateUtil.isDateOneBigger(currentTime,expireTime)) {
						vehiInfo.setDevAdt(true);
					}
				}

				vehiInfo.setStatusVel(ElementTypeJudgeUtil.JudgeIntegerNull(vehicle.getSt()));

				JSONArray lstStdDeviceInfo = jsonObj.getJSONArray("dl");
				for (int k = 0; k < lstStdDeviceInfo.length(); ++k) {
					try {
						JSONObject jsonDevice = lstStdDeviceInfo.getJSONObject(k);

						StandardDeviceInfo stdDeviceInfo = new StandardDeviceInfo();
						DeviceLiteEx deviceLite = (DeviceLiteEx) JsonUtil.fromJsonToJava(this, jsonDevice, DeviceLiteEx.class);
						stdDeviceInfo.setDevIDNO(ElementTypeJudgeUtil.JudgeStringNull(deviceLite.getId()));
						stdDeviceInfo.setModule(ElementTypeJudgeUtil.JudgeIntegerNull(deviceLite.getMd()));
						stdDeviceInfo.setTempCount(ElementTypeJudgeUtil.JudgeIntegerNull(deviceLite.getTc()));   // for cmsv6
						stdDeviceInfo.setTempName(ElementTypeJudgeUtil.JudgeStringNull(deviceLite.getTn()));    // for cmsv6
						devIdnoList.add(stdDeviceInfo.getDevIDNO());
						// Each device overwrites the terminal id, so with several devices the last
						// one's id is kept; channel and temperature fields change only for devices
						// that carry non-empty names.
						vehiInfo.setTerminalId(ElementTypeJudgeUtil.JudgeIntegerNull(deviceLite.getDId())); // gb
						if (deviceLite.getCn() != null && !deviceLite.getCn().isEmpty()) {
							vehiInfo.setChnName(ElementTypeJudgeUtil.JudgeStringNull(deviceLite.getCn()));// for cmsv6
							vehiInfo.setChnCount(ElementTypeJudgeUtil.JudgeIntegerNull(deviceLite.getCc()));// for cmsv6
						}
						if (deviceLite.getTn() != null && !deviceLite.getTn().isEmpty()) {
							vehiInfo.setTempName(ElementTypeJudgeUtil.JudgeStringNull(deviceLite.getTn())); // for cmsv6
							vehiInfo.setTempCount(ElementTypeJudgeUtil.JudgeIntegerNull(deviceLite.getTc())); // for cmsv6
						}

						DeviceStatusInfo deviceStatus;
                         try{
							 JSONObject jsonDeviceStatus = jsonDevice.getJSONObject("st");
							 deviceStatus = copyStatusLite((DeviceStatusLite) JsonUtil.fromJsonToJava(this, jsonDeviceStatus, DeviceStatusLite.class));

							 //根据经纬度生成位置字符串
							 Integer jingdu = deviceStatus.getJingDu();
							 Integer weidu = deviceStatus.getWeiDu();
							 String addressPos = "";
							 // Each coordinate is divided by 1000000 and the weidu value is
							 // written first; for example, jingdu 1000000 and weidu 2500000 give
							 // the text 2.5,1.0.
							 if (jingdu != null && weidu != null) {
								 double dJingDu = jingdu / 1000000.0;
								 double dWeidu = weidu / 1000000.0;
								 addressPos = String.valueOf(dWeidu) + "," + String.valueOf(dJingDu);
							 }
							 deviceStatus.setAddressPos(addressPos);
							 //如果当前车辆是调度用户，则在线状态显示需要强制设置为在线状态
							 if(mIsUserDispatch){
								 // The comparison with the account text is exact and
								 // case-sensitive, unlike the member match in getVehicleGroup.
								 String currentAccount = gDispatchApp.getAccount();
								 if(vehiInfo.getVehiName().equals(currentAccount))
								 {
									 deviceStatus.setOnline(1);
								 }
							 }
							 stdDeviceInfo.setStatus(deviceStatus);
						 }catch (JSONException ew)
						 {

                         }
						// A device without st is still added, with no status.
						vehiInfo.addDeviceInfo(stdDeviceInfo);
						mapVehiWithDevIdno.put(stdDeviceInfo.getDevIDNO(), vehiInfo);
					}catch (JSONException ei)
					{

					}
				}
				// When no device supplied a channel name, the count and name default to 0 and
				// empty text rather than staying null.
				if (vehiInfo.getChnCount() == null) {
					vehiInfo.setChnCount(0);
					vehiInfo.setChnName("");
				}
				mapVehiWithVehiIdno.put(vehiInfo.getVehiIDNO(), vehiInfo);
				mapVehiWithTerminalId.put(vehiInfo.getTerminalId(), vehiInfo);
				vehiList.add(vehiInfo);

				// 更新群组车辆数
				if (vehiInfo.getCompanyId() > 0) {
					// Each vehicle with a known positive group adds one to that team's count and,
					// when isOnline reports true, one to its online count.
					VehicleTeam team = mapVehiTeam.get(vehiInfo.getCompanyId());
					if (team != null) {
						team.addVehiCount();
						if (vehiInfo.isOnline()) team.addVehiOnlineCount();
					}
				}

				hasVehicle = true; // for cmsv6
			}
			
			String[] devIdnos = new String[devIdnoList.size()];
			for (int m = 0; m < devIdnoList.size(); ++m) {
				devIdnos[m] = devIdnoList.get(m);
			}

			getChildVehiTeam(mapVehiTeam);
			
			gDispatchApp.setMapVehiTeam(mapVehiTeam);
			gDispatchApp.setMapVehiInfoWithVehiIdno(mapVehiWithVehiIdno);
			gDispatchApp.setMapVehiInfoWithDevIdno(mapVehiWithDevIdno);
			gDispatchApp.setMapVehiInfoWithTerminalId(mapVehiWithTerminalId);
			gDispatchApp.setVehiList(vehiList);
			gDispatchApp.setHasVehicle(hasVehicle);
			gDispatchApp.setDevIdnos(devIdnos);

			//解析抄送车辆
			JSONArray coopVehi = response.getJSONArray("coopVehi");
			// getJSONArray throws when coopVehi is absent; the main collections were already
			// stored above, so they are kept, and only the cooperative lists stay unchanged.
			Map<String, VehicleInfo> mapOrgVehiWithVehiIdno = new HashMap<String, VehicleInfo>();
			Map<Integer, VehicleInfo> mapOrgVehiWithTerminalId = new HashMap<Integer, VehicleInfo>();
			Map<String, VehicleInfo> mapOrgVehiWithDevIdno = new HashMap<String, VehicleInfo>();
			for (int i = 0; i < coopVehi.length(); ++i) {
				JSONObject jsonObj = coopVehi.getJSONObject(i);
				VehicleLiteEx vehicle = (VehicleLiteEx) JsonUtil.fromJsonToJava(this, jsonObj, VehicleLiteEx.class);
				VehicleInfo orgVehiInfo = new VehicleInfo();

				// Unlike the main loop, these values are set directly rather than through the
				// ElementTypeJudgeUtil helpers.
				orgVehiInfo.setVehiIDNO(vehicle.getNm());
				orgVehiInfo.setVehiName(vehicle.getNm()); // for v6
				orgVehiInfo.setCompanyId(vehicle.getPid());
				orgVehiInfo.setIcon(vehicle.getIc());
				orgVehiInfo.setTempCount(0); // for v6
				orgVehiInfo.setVehiType(vehicle.getVtp()); // for v6
				orgVehiInfo.setPhone(vehicle.getPhone());
				orgVehiInfo.setPname(vehicle.getAbbr());
				// 设置车辆类型
				if (vehicle.getVtp() != null) {
					if (vehicle.getVtp().equalsIgnoreCase("5")) {
						orgVehiInfo.setDevType(5);
					} else if (vehicle.getVtp().equalsIgnoreCase("4")) {
						orgVehiInfo.setDevType(4);
					} else {
						orgVehiInfo.setDevType(2);
					}
				} else {
					orgVehiInfo.setDevType(1); // for v6
				}

				if (vehicle.getAdt() != null) {
					String strS = String.valueOf(Long.valueOf(vehicle.getAdt()) / 1000);
					String expireTime = DateUtil.getDateFromSeconds(strS);
					String currentTime = DateUtil.getCurrentDate();
					if (DateUtil.isDateOneBiggerEx(currentTime, expireTime)) {
						orgVehiInfo.setDevAdt(true);
					}
				}
				orgVehiInfo.setStatusVel(vehicle.getSt());

				JSONArray lstStdDeviceInfo = jsonObj.getJSONArray("dl");
				for (int k = 0; k < lstStdDeviceInfo.length(); ++k) {
					try {
						JSONObject jsonDevice = lstStdDeviceInfo.getJSONObject(k);

						StandardDeviceInfo stdDeviceInfo = new StandardDeviceInfo();
						DeviceLiteEx deviceLite = (DeviceLiteEx) JsonUtil.fromJsonToJava(this, jsonDevice, DeviceLiteEx.class);
						stdDeviceInfo.setDevIDNO(deviceLite.getId());
						stdDeviceInfo.setModule(deviceLite.getMd());
						stdDeviceInfo.setTempCount(deviceLite.getTc());   // for cmsv6
						stdDeviceInfo.setTempName(deviceLite.getTn());    // for cmsv6

						orgVehiInfo.setTerminalId(deviceLite.getDId()); // gb
						if (deviceLite.getCn() != null && !deviceLite.getCn().isEmpty()) {
							orgVehiInfo.setChnName(deviceLite.getCn());// for cmsv6
							orgVehiInfo.setChnCount(deviceLite.getCc());// for cmsv6
						}
						if (deviceLite.getTn() != null && !deviceLite.getTn().isEmpty()) {
							orgVehiInfo.setTempName(deviceLite.getTn()); // for cmsv6
							orgVehiInfo.setTempCount(deviceLite.getTc()); // for cmsv6
						}
						// A missing ptt gives PTT type 1; the main vehicle loop sets no PTT type.
						if (deviceLite.getPtt() != null) {
							orgVehiInfo.setPttType(deviceLite.getPtt());
						} else {
							orgVehiInfo.setPttType(1);  //默认1
						}

						DeviceStatusInfo deviceStatus;
						try{
							JSONObject jsonDeviceStatus = jsonDevice.getJSONObject("st");
							deviceStatus = copyStatusLite((DeviceStatusLite) JsonUtil.fromJsonToJava(this, jsonDeviceStatus, DeviceStatusLite.class));

							//根据经纬度生成位置字符串
							Integer jingdu = deviceStatus.getJingDu();
							Integer weidu = deviceStatus.getWeiDu();
							String addressPos = "";
							if( jingdu != null && weidu != null){
								double dJingDu = jingdu/1000000.0;
								double dWeidu = weidu/1000000.0;
								addressPos = String.valueOf(dWeidu)+","+String.valueOf(dJingDu);
							}
							deviceStatus.setAddressPos(addressPos);
							//如果当前车辆是调度用户，则在线状态显示需要强制设置为在线状态
							if(mIsUserDispatch){
								String currentAccount = gDispatchApp.getAccount();
								if(orgVehiInfo.getVehiName().equals(currentAccount))
								{
									deviceStatus.setOnline(1);
								}
							}
							stdDeviceInfo.setStatus(deviceStatus);
						}catch (JSONException ew)
						{

						}
						orgVehiInfo.addDeviceInfo(stdDeviceInfo);
						// Cooperative devices go only to the cooperative maps; none are added to
						// devIdnos.
						mapOrgVehiWithDevIdno.put(stdDeviceInfo.getDevIDNO(), orgVehiInfo);
					}catch (JSONException ei)
					{

					}
				}
				if (orgVehiInfo.getChnCount() == null) {
					orgVehiInfo.setChnCount(0);
					orgVehiInfo.setChnName("");
				}
				mapOrgVehiWithVehiIdno.put(orgVehiInfo.getVehiIDNO(), orgVehiInfo);
				mapOrgVehiWithTerminalId.put(orgVehiInfo.getTerminalId(), orgVehiInfo);
				orgVehiList.add(orgVehiInfo);
			}

			//保存抄送车辆
			gDispatchApp.setOrgVehiList(orgVehiList);
			gDispatchApp.setMapOrgVehiInfoWithVehiIdno(mapOrgVehiWithVehiIdno);
			gDispatchApp.setMapOrgVehiInfoWithDevIdno(mapOrgVehiWithDevIdno);
			gDispatchApp.setMapOrgVehiInfoWithTerminalId(mapOrgVehiWithTerminalId);
		}
		catch (JSONException e) {
			logger.log(Level.INFO, "DeviceResponseListener onSuccess get808VehicleEx JSONException " + e.getMessage());
		}
		catch (Exception e) {
			logger.log(Level.INFO, "DeviceResponseListener onSuccess get808VehicleEx Exception " + e.getMessage());
		}
	}
	
	/**
	 * Links each team to its parent by parentId; a null parentId, or an id absent from the map,
	 * leaves the team unattached. Children are added in HashMap key order, not reply order.
	 */
	protected void getChildVehiTeam(Map<Integer, VehicleTeam> mapVehiTeam) {
		for (Integer companyId : mapVehiTeam.keySet()) {
			VehicleTeam vehiTeam = mapVehiTeam.get(companyId);
			
			if (vehiTeam.getParentId() != null) {
				VehicleTeam parentTeam = mapVehiTeam.get(vehiTeam.getParentId());
				
				if (parentTeam != null) {
					parentTeam.addChildTeam(vehiTeam);
				}
			}
		}
	}

	/**
	 * Requests the vehicle list for the current map type. LoginResponseListener calls getMapShield
	 * before checkUpdate reaches here, so toMap carries the final choice. 808 servers use the Ex
	 * action, whose reply get808VehicleEx parses.
	 */
	protected void loadDeviceList() {
		String server = gDispatchApp.getServerAddress();
		int mapType = gDispatchApp.getMapType();

		String requestUrl;

		if(gDispatchApp.is808Server() ){
			// 用ex版本
			requestUrl = server + "StandardLoginAction_getUserVehicleEx.action?toMap=" + mapType;
		}else{
			requestUrl = server +"PriviAction_vehicle.action?toMap=" + mapType;
		}

		requestUrl += "&type=1";
		logger.log(Level.INFO, "loadDeviceList " + requestUrl);
		AsyncHttpClient.sendRequest(this,requestUrl, null, new DeviceResponseListener());
	}

	/**
	 * Reached only for dispatch users, after the due reminders; the member and group reply goes to
	 * DeviceGroupeResponseListener.
	 */
	protected void loadDeviceGroupList() {
		String server = gDispatchApp.getServerAddress();
		String requestUrl = server +"StandardCooperateAction_getUserDispatch.action?excludeCom=1";
		logger.log(Level.INFO, "loadDeviceGroupList " + requestUrl);
		AsyncHttpClient.sendRequest(this,requestUrl, null, new DeviceGroupeResponseListener());
	}

	/**
	 * Asks for the web-side alarm shield; on success DeviceAlarmShieldResponseListener overwrites
	 * the login-time value.
	 */
	protected void loadDeviceAlarmShield() {
		String server = gDispatchApp.getServerAddress();
		String requestUrl = server +"808gps/LocationManagement/StandardPositionAction_findAlarmShield.action";
		logger.log(Level.INFO, "loadDeviceAlarmShield " + requestUrl);
		AsyncHttpClient.sendRequest(this,requestUrl, null, new DeviceAlarmShieldResponseListener());
	}
	/**
	 * Shows the update prompt. The version text is split on spaces: the first part is the version,
	 * and the second, if present, goes on a new line after the date label, so V2 X shows V2 and
	 * then X. Cancel and the later button continue with loadDeviceList. The update button creates
	 * the progress dialog that downFile needs and downloads product/mobile/android/ plus
	 * mUpdateSaveFile from the server.
	 */
	private void doNewVersionUpdate(String version) {
		StringBuffer sb = new StringBuffer();
		String[] vs = version.split(" ");
		sb.append(getString(R.string.update_new_ver));
		sb.append(vs[0]);
		if ( vs.length >= 2 )
		{
			sb.append("\r\n");
			sb.append(getString(R.string.update_date));
			sb.append(vs[1]);
		}
		
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.update_title))
			.setMessage(sb.toString())
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					loadDeviceList();
				}
			})
			.setPositiveButton(getString(R.string.update_update), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					mDownProgressBar = new ProgressDialog(SplashActivity.this);
					mDownProgressBar.setTitle(getString(R.string.update_downing));
					mDownProgressBar.setMessage(getString(R.string.update_wait));
					mDownProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					String url = gDispatchApp.getServerAddress()+"product/mobile/android/" + mUpdateSaveFile;
					downFile(url, mUpdateSaveFile);
				}
			})
			.setNegativeButton(getString(R.string.update_next), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					loadDeviceList(); 
				}
			})
			.create();
		dialog.show();
	}
	
	/**
	 * Needs mDownProgressBar to exist already, and cancelling that dialog continues with
	 * loadDeviceList. The worker thread treats a missing or zero Content-Length as a failure and
	 * calls downFailed; otherwise it streams the body into the file from getUpdateFile and reports
	 * success through downFinished.
	 */
	void downFile(final String url, final String file) {
		mDownProgressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				loadDeviceList();
			}
		});
		mDownProgressBar.show();
		Thread down = new Thread() { 
			public void run() { 
				HttpGet httpGet;
				HttpClient httpClient;
				httpClient = new DefaultHttpClient();
				httpGet = new HttpGet(url);

				boolean success = false;
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);

					HttpEntity entity = httpResponse.getEntity();

					// HttpEntity reports a negative length when it is unknown, so replies without
					// a declared length end in downFailed.
					long size = entity.getContentLength();
					if ( size > 0 ) {
						mUpdateFileLength = size;
						mUpdateDownLength = 0;
						downBegin();
						
						InputStream is = entity.getContent();
						FileOutputStream fileOutputStream = null;
						try {
						if (is != null) {
				
							File file = getUpdateFile();
							fileOutputStream = new FileOutputStream(file);
				
							byte[] buf = new byte[1024];
							int ch = -1;
							int count = 0;
							while ( (ch = is.read(buf)) != -1) {
								fileOutputStream.write(buf, 0, ch);	
								mUpdateDownLength += ch;
								count += ch;
								// Progress is posted once more than 20480 bytes have arrived since
								// the last post; with full 1024-byte reads that is every 21st
								// read, since 20 reads give exactly 20480.
								if ( count > 20*1024 ) { // 20K更新一次
									count = 0;
									downProcess();
								}
							}
				
						}
						fileOutputStream.flush();
						} finally {
							// The streams are closed in finally whether writing succeeded or
							// threw; an exception still reaches the outer catch and downFailed.
							if (fileOutputStream != null) {
								fileOutputStream.close();
							}
							if (is != null) {
								is.close();
							}
						}
						success = true;
					}
				} catch (ClientProtocolException e) {
					logger.debug("downFile ClientProtocolException " + e.getMessage());
					success = false;
				} catch (IllegalArgumentException e) {
					logger.debug("downFile IllegalArgumentException " + e.getMessage());
					success = false;
				} catch (Exception e) {
					// Any other exception, including I/O errors from reading or writing, also ends
					// in downFailed.
					logger.debug("downFile IOException " + e.getMessage());
					success = false;
				}
				if ( success ) {
					downFinished();
				}
				else {
					downFailed();
				}
			} 
		}; 
		down.start(); 
	}
	
	/**
	 * Runs on the main thread through handler: it closes the progress dialog, then starts the
	 * installation through update.
	 */
	void downFinished() {
		handler.post(new Runnable() { 
			public void run() { 
				mDownProgressBar.cancel();
				update();
			} 
		}); 
	}
	
	/**
	 * Sets a cancelled result and shows the failure dialog; storing the dialog in alertDialog
	 * changes how Back is handled.
	 */
	void downFailed() {
		handler.post(new Runnable() { 
			public void run() { 
				setResult(RESULT_CANCELED, null);
				alertDialog = DialogUtil.showDialog(SplashActivity.this,R.string.splash_down_failed, R.string.splash_down_failed_tip, true);
			} 
		}); 
	}
	
	/**
	 * Posts the total size as the progress maximum; both byte counts are cast to int for the bar.
	 */
	void downBegin() {
		handler.post(new Runnable() { 
			public void run() { 
				mDownProgressBar.setMax((int)mUpdateFileLength);
				mDownProgressBar.setProgress((int)mUpdateDownLength);
			} 
		}); 
	}
	
	/**
	 * Called from the worker thread about every 20 KB; posting the update keeps the progress bar
	 * change on the main thread.
	 */
	void downProcess() {
		handler.post(new Runnable() { 
			public void run() { 
				mDownProgressBar.setProgress((int)mUpdateDownLength);
			} 
		}); 
	}
	
	/**
	 * Resolves mUpdateSaveFile under the external storage root and rejects any name whose
	 * canonical path leaves that directory. Example: base /sdcard with name ../x.apk resolves to
	 * /x.apk, which lacks the /sdcard/ prefix, so IOException is thrown. The separator is appended
	 * only when the base does not already end with one, so a root base such as / still matches.
	 */
	private File getUpdateFile() throws IOException {
		File base = Environment.getExternalStorageDirectory();
		File file = new File(base, mUpdateSaveFile);
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (!filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
			throw new IOException("invalid update file name: " + mUpdateSaveFile);
		}
		return file;
	}

	/**
	 * Hands the downloaded package to the system installer through an ACTION_VIEW intent with the
	 * package archive MIME type, then finishes with a cancelled result; a rejected file name
	 * reports a download failure instead.
	 */
	void update() {
		File updateFile;
		try {
			updateFile = getUpdateFile();
		} catch (IOException e) {
			logger.debug("update IOException " + e.getMessage());
			downFailed();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);      
        intent.setDataAndType(Uri.fromFile(updateFile),
                                        "application/vnd.android.package-archive");
 		startActivity(intent);
 		setResult(RESULT_CANCELED, new Intent());
 		finish();
	}
	
	/**
	 * Saves the login and opens MainActivity. The recent-account list drops any entry with the
	 * same account and server, then puts the current login first when there is room, so a repeated
	 * login moves to the top instead of appearing twice. Example with three slots: list B,C and a
	 * login as B gives B,C, stored in slots 0 and 1 with slot 2 blanked.
	 */
	private void LoginSuccess() {
		GDispatchApp app = (GDispatchApp) this.getApplication();
		String server = app.getServer();
		String account = app.getAccount();
		String password = app.getPassword();

		List<UserLoginLite> lstAccountList = gDispatchApp.getmListAccountMsg();
		for (int i = 0; i < lstAccountList.size(); i++) {
			if (lstAccountList.get(i).getAccount().equals(account) && lstAccountList.get(i).getServerip().equals(server)) {
				lstAccountList.remove(i);
				break;
			}
		}
		if (lstAccountList.size() < GDispatchApp.PREFERENCES_DEFAULT_ACCOUNT_MORE.length + 1) {
			UserLoginLite lDefult = new UserLoginLite();
			lDefult.setAccount(account);
			lDefult.setPassword(password);
			lDefult.setServerip(server);
			lstAccountList.add(0, lDefult);
		}else {
			lstAccountList.remove(0);
		}
		// The current login, the auto-login flags and every account slot go out together in the
		// single commit below.
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean("save_pwd", true);
		editor.putBoolean("auto_login", true);
		editor.putString("account", account);
		editor.putString("password", password);
		editor.putString("server", server);

		//多帐号
		for (int i = 0; i < GDispatchApp.PREFERENCES_DEFAULT_ACCOUNT_MORE.length; ++i) {
			// Writes exactly PREFERENCES_DEFAULT_ACCOUNT_MORE.length slots; slots past the end of
			// the list are written as empty strings, so entries from earlier saves do not remain.
			if (i < lstAccountList.size()) {
				String tempAccount = lstAccountList.get(i).getAccount();
				editor.putString(String.format("account_3des_more%d", i), tempAccount);
				String tempPwd = lstAccountList.get(i).getPassword();
				editor.putString(String.format("password_3des_more%d", i), tempPwd);
				String tempServer = lstAccountList.get(i).getServerip();
				editor.putString(String.format("server_3des_more%d", i), tempServer);
			}else {
				editor.putString(String.format("account_3des_more%d", i), "");         //账号
				editor.putString(String.format("password_3des_more%d", i), "");        //密码
				editor.putString(String.format("server_3des_more%d", i), "");          //服务器ip
			}
		}

		editor.commit();

		// The direct mode and logout flags are cleared before MainActivity starts.
		gDispatchApp.setDirectMode(false);
		gDispatchApp.setLogout(false);
		setResult(RESULT_OK, null);
		Intent intent = new Intent();
		intent.setClass(mContext, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	public Activity getActivity() {
		return this;
	}

	/**
	 * Handles the login reply: it maps result codes to messages and, on success, unpacks the reply
	 * into gDispatchApp in a fixed order and then moves on to checkUpdate.
	 */
	final class LoginResponseListener extends AbstractAsyncResponseListener {

		@Override
		protected void onSuccess(JSONObject response) {
			// Replies that arrive after the activity has begun finishing are ignored.
			if (!isFinishing()) {
				int errRet = -1; // 错误码定位
				logger.log(Level.INFO, "LoginResponseListener " + response.toString());
				// The cookie session is taken before result is checked, so it is stored even for a
				// failed login.
				gDispatchApp.setJsession(AsyncHttpClient.getCookieJsession());

				// Default message when result is missing, which leaves errRet at -1, or when the
				// code is not listed in the switch.
				int errId = R.string.splash_login_server_error;
				boolean errJsonBoolean = false;
				boolean isVelPlate = false;
				try {
					errRet = response.getInt("result");
					switch (errRet) {
						case 0:
							// For result 0, vehicle logins skip the webVersion check; other logins
							// that lack webVersion get the server-too-old message.
							isVelPlate = getIsVelPlate(response);
							gDispatchApp.setIsVelPlate(isVelPlate);
							if(isVelPlate){
								errJsonBoolean = false;
							}else {
								errJsonBoolean = getWebVersion(response);
							}
							if (errJsonBoolean) {
								errId = R.string.splash_login_server_old;
							}
							break;
						case 1:
							errId = R.string.splash_login_user_error;
							break;
						case 2:
							errId = R.string.splash_login_pwd_error;
							break;
						case 3:
							errId = R.string.splash_login_user_expired;
							break;
						case 6:
							errId = R.string.splash_login_server_no_support;
							break;
						case 7:
							errId = R.string.splash_login_abnormal_account;
							break;
						case 8:
							errId = R.string.splash_login_disk_full;
							break;
						case 9:
							errId = R.string.splash_login_device_registration_not_match;
							break;
						case 10:
							errId = R.string.splash_loginsingle_click_log_in_elsewhere;
							break;
						case 55:
							errId = R.string.splash_loginsingle_click_log_update_app;
							break;
					}
					
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The success steps run in this order because later ones read what earlier ones
				// store: the web version and map type from JudgeOldAndNewWebVersion feed
				// getMapShield, and loadDeviceList sends the map type that getMapShield settles
				// on.
				if (errRet == 0&&!errJsonBoolean) {
					mTextPrompt.setText(R.string.splash_loading);
					boolean is808Server = is808Server(response);
					gDispatchApp.set808Server(is808Server);
					if (is808Server) {
						get808UserInfo(response);
					}
					else {
						getUserInfo(response);
					}
					
					mIsUserDispatch = isDispatch(response);
					// 车辆登录时按调度用户处理
					if(isVelPlate){
						mIsUserDispatch = true;
					}
					if(mIsUserDispatch){
						gDispatchApp.setUserType(mIsUserDispatch);
					}else{
						//普通用户
						gDispatchApp.setUserType(mIsUserDispatch);
					}
					getJsession(response);
					getServerInfo(response);
					// 获取角色权限
					getUserPrivi(response);

					//获取屏蔽报警类型
					getUserAlarmShield(response);

					//请求推送的推送报警数据
					getWebPushAndAppPush(response);
				    JudgeOldAndNewWebVersion(response);
					getGoogleBaiDuKey(response);
					//获取登录帐号是否可以修改密码
					getAllowUpdatePwd(response);
					//获取地图屏蔽信息
					getMapShield(response);
					//判断载客车辆是否需要到期提醒
					JudgeIsVelExpireRemind(response);
					getControlParam(response);
					checkUpdate(response);
				} else {
					setResult(RESULT_CANCELED, null);
					alertDialog = DialogUtil.showDialog(SplashActivity.this,R.string.splash_login_failed, errId, true);
				}
			}
			else {
				logger.log(Level.INFO, "SplashActivity.LoginResponseListener.onFailure() SplashActivity.this.isFinishing()");
			}
		}
		
		/**
		 * 获取定制参数 lstParm
		 * tp：参数类型，取值1~3
		 * p1：时长/ 单位（秒），按分钟保存
		 * p2：是否启用 [0:不启用 非0:启用]
		 * p3：预警时长
		 */
		//获取Web端的配置参数
		private void getControlParam(JSONObject response) {
			// Saves up to three control parameter sets from lstParm. A tp of 1 to 3 selects slot
			// tp-1; p1 seconds are stored as whole minutes, a non-zero p2 means enabled, and p3 is
			// stored unchanged. Example: tp 2, p1 90, p2 1 and p3 5 store duration1 as 1,
			// approach1 as true and promptduration1 as 5. Entries with other tp values are
			// skipped, and a missing lstParm saves nothing.
			try {
				SharedPreferences.Editor editor = mPreferences.edit();

				JSONArray listParam = response.getJSONArray("lstParm");
				if (listParam == null) return;

				for (int i = 0; i < listParam.length(); i++) {
					JSONObject jsonObject = null;
					try{
						jsonObject = listParam.getJSONObject(i);
					}catch (JSONException eww){
						eww.printStackTrace();
					}
					DeviceControlParam paramObj = null;
					try{
						paramObj = (DeviceControlParam) JsonUtil.fromJsonToJava(SplashActivity.this, jsonObject, DeviceControlParam.class);
					}catch (Exception ep){
						ep.printStackTrace();
					}

					boolean isApproach = (paramObj.getP2() != null && paramObj.getP2().intValue() != 0);
					Integer tp = paramObj.getTp();
					if (tp != null && tp.intValue() > 0 && tp.intValue() < 4) {
						Integer p1 = paramObj.getP1();
						if (p1 != null) {
							editor.putInt(String.format("control_param_duration%d", tp.intValue() - 1), p1.intValue() / 60);
						}
						editor.putBoolean(String.format("control_param_approach%d", tp.intValue() - 1), isApproach);
						if (paramObj.getP3() != null){
							editor.putInt(String.format("control_param_promptduration%d", tp.intValue()-1), paramObj.getP3());
						}
					}
				}
				// A single commit after the loop writes all entries together.
				editor.commit();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onFailure(Throwable paramThrowable) {
			// An IllegalArgumentException means a bad address, and a message containing was not
			// verified maps to the not-supported text; other failures get the generic server
			// error.
			logger.log(Level.INFO, "LoginResponseListener onFailure" + paramThrowable.toString());
			if (!isFinishing()) {
				int errId = R.string.splash_login_server_error;
				if (paramThrowable instanceof IllegalArgumentException) {
					errId = R.string.splash_login_address_error;
				} else {
					if (paramThrowable.getMessage() != null && paramThrowable.getMessage().indexOf("was not verified") != -1) {
						errId = R.string.splash_login_server_no_support;
					}
				}
				alertDialog = DialogUtil.showDialog(SplashActivity.this, R.string.splash_login_failed, errId, true);
			}
		}
	}
	
	final class DeviceResponseListener extends AbstractAsyncResponseListener {

		@Override
		protected void onSuccess(JSONObject response) {
			// bDefault becomes true whenever result is 0, because both parsers catch their own
			// exceptions. Only a missing result, a non-zero result or an exception outside the
			// parsers shows the loading failure.
			if (!isFinishing()) {
				logger.log(Level.INFO, "DeviceResponseListener onSuccess" + response.toString());
				boolean bDefault = false;
				try {
					int errRet = response.getInt("result");
					if (errRet == 0) {
						if (gDispatchApp.is808Server()) {
							get808VehicleEx(response);
						}
						else {
							getCmsv6Vehicle(response);
						}
						bDefault = true;
					}
				}
				catch (JSONException e) {
					logger.log(Level.INFO, "DeviceResponseListener onSuccess @@@ JSONException " + e.getMessage());
				}
				catch (Exception e) {
					logger.log(Level.INFO, "DeviceResponseListener onSuccess @@@ Exception " + e.getMessage());
				}

				// The due-reminder reply decides nothing about success:
				// DueReminderResponseListener continues the login on both success and failure.
				if ( bDefault ) {
					String url = gDispatchApp.getServerAddress()
							+ "StandardVehicleAction_listvehicleReminder.action?type=-1&reminder=1";
					AsyncHttpClient.sendRequest(SplashActivity.this, url,null,new DueReminderResponseListener());
				}

				// With the vehicles loaded, the login goes on once the due reminders are in (DueReminderResponseListener).
				if ( !bDefault ) {
					logger.log(Level.INFO, "DeviceResponseListener Failed");
					setResult(RESULT_CANCELED, null);
					alertDialog = DialogUtil.showDialog(SplashActivity.this,R.string.splash_login_failed, R.string.splash_loading_failed, true);
				}
			}
		}

		@Override
		protected void onFailure(Throwable paramThrowable) {
			logger.log(Level.INFO, "DeviceResponseListener onFailure " + paramThrowable.toString());
			if (!isFinishing()) {
				setResult(RESULT_CANCELED, null);
				alertDialog = DialogUtil.showDialog(SplashActivity.this,R.string.splash_login_failed, R.string.splash_loading_failed, true);
			}
		}
		
	}

	final class DeviceGroupeResponseListener extends AbstractAsyncResponseListener {

		@Override
		protected void onSuccess(JSONObject response) {
			// For result 0, members are attached to their groups, and LoginSuccess saves the login
			// and opens MainActivity; any other outcome shows the loading failure dialog.
			if (!isFinishing()) {
				logger.log(Level.INFO, "MemberInfoResponseListener onSuccess" + response.toString());
				boolean bDefault = false;
				try {
					int errRet = response.getInt("result");
					if (errRet == 0) {
						getVehicleGroup(response);
						bDefault = true;
					}
				}catch (JSONException e) {
					logger.log(Level.INFO, "DeviceGroupeResponseListener onSuccess @@@ JSONException " + e.getMessage());
				}
				catch (Exception e) {
					logger.log(Level.INFO, "DeviceGroupeResponseListener onSuccess @@@ Exception " + e.getMessage());
				}
				if ( bDefault ) {
					gDispatchApp.setLogout(false);
					setResult(RESULT_OK, null);
					finish();
					LoginSuccess();
				}
				else {
					logger.log(Level.INFO, "DeviceGroupeResponseListener Failed");
					setResult(RESULT_CANCELED, null);
					alertDialog = DialogUtil.showDialog(SplashActivity.this,R.string.splash_login_failed, R.string.splash_loading_failed, true);
				}
			}
		}

		@Override
		protected void onFailure(Throwable paramThrowable) {
			logger.log(Level.INFO, "DeviceGroupeResponseListener onFailure " + paramThrowable.toString());
			if (!isFinishing()) {
				setResult(RESULT_CANCELED, null);
				alertDialog = DialogUtil.showDialog(SplashActivity.this,R.string.splash_login_failed, R.string.splash_loading_failed, true);
			}
		}

	}
	//从网页端获取用户设置的报警屏蔽信息
	final class DeviceAlarmShieldResponseListener extends AbstractAsyncResponseListener {
		@Override
		protected void onSuccess(JSONObject response){
			// Overwrites the login-time alarm shield with alarmShield when result is 0; nothing
			// else changes.
			if(!isFinishing()){
				logger.log(Level.INFO, response.toString());
				try {
					int errRet = response.getInt("result");
					if (errRet == 0){
						String alarmShield = response.getString("alarmShield");
						logger.log(Level.INFO, "AlarmShield"+alarmShield);
						gDispatchApp.setUserAlarmShield (alarmShield);
					}
				}
				catch (JSONException e) {
					logger.log(Level.INFO, "DeviceAlarmShieldResponseListener onSuccess @@@ JSONException " + e.getMessage());
				}
				catch (Exception e) {
					logger.log(Level.INFO, "DeviceAlarmShieldResponseListener onSuccess @@@ Exception " + e.getMessage());
				}
			}else{
				logger.log(Level.INFO, "SplashActivity.DeviceAlarmShieldResponseListener.onFailure() SplashActivity.this.isFinishing()");
			}
		}

		@Override
		protected void onFailure(Throwable paramThrowable) {
			// Only sets a cancelled result; no dialog is shown.
			logger.log(Level.INFO, "DeviceResponseListener onFailure " + paramThrowable.toString());
			if (!isFinishing()) {
				setResult(RESULT_CANCELED, null);
			}
		}
	}
	
	final class WebPortResponseListener extends AbstractAsyncResponseListener {

		/**
		 * A new listener is created for each request, so a key missing from the reply leaves these
		 * at null or 0. Because the reads stop at the first missing key, a reply without Https
		 * also leaves HttpsPort and HttpsPfx unread, which means plain HTTP.
		 */
		private String HttpsPfx;
		private int HttpsEnable;
		private int HttpsPort;

		@Override
		protected void onSuccess(JSONObject response) {
			if (!isFinishing()) {
				logger.log(Level.INFO, "WebPortResponseListener " + response.toString());
				int errRet = -1; // 错误码定位
				int port = 80;

				try {
					errRet = response.getInt("result");
					port = response.getInt("port");
					HttpsEnable = response.getInt("Https");
					HttpsPort = response.getInt("HttpsPort");

					HttpsPfx = response.getString("HttpsPfx");
				}
				catch (JSONException e1) {
					e1.printStackTrace();
				}
				//判断是否https访问
				if (HttpsEnable == 1) {
					gDispatchApp.setHttpsStatus(true);
				} else {
					gDispatchApp.setHttpsStatus(false);
				}

				// The HTTPS state above is stored even for a non-zero result, but the port only
				// for result 0. Example: port 6611, Https 1 and HttpsPort 443 store web port 443;
				// with Https 0 the stored port is 6611.
				if (errRet == 0) {
					if (HttpsEnable == 1) {
						gDispatchApp.setWebPort(HttpsPort);
					}
					else {
						gDispatchApp.setWebPort(port);
					}

					//开启极光推送
					if(mIsAlarmPush){
						//判断退出登录时推送是否失效
						if (!gDispatchApp.getInvalidSession()){
							JiGuangPushAlarmApi.resumePushAlarm(mContext);
						}
						//判断是否需要清除报警
						if (gDispatchApp.getIscleanAlarmInfo()){
							JiGuangPushAlarmApi.clearAllNotifications(mContext);     //清理所有notification
						}
					}
					// The invalid-session mark is cleared only on result 0; the onFailure path
					// leaves it set.
					gDispatchApp.setInvalidSession(false);
				}

				// Certificate files are looked up as pfx/<name>.pfx and pfx/<name>.pem, with the
				// name itself as the password; for example, HttpsPfx srv gives pfx/srv.pfx and
				// pfx/srv.pem.
				if(HttpsPfx != null){
					AsyncHttpClient.s_certificalName = "pfx/" + HttpsPfx +".pfx";
					AsyncHttpClient.s_caCertificate = "pfx/" + HttpsPfx +".pem";
					AsyncHttpClient.s_cerPassword = HttpsPfx;
				}

				// Login follows whatever the port reply contained.
				sendLoginRequest();
			}
		}

		@Override
		protected void onFailure(Throwable paramThrowable) {
			// When the port lookup fails, push handling matches onSuccess, but no port or HTTPS
			// state is set and the invalid-session mark stays; login is still attempted.
			logger.log(Level.INFO, "WebPortResponseListener onFailure" + paramThrowable.toString());
			if (!isFinishing()) {
				if(mIsAlarmPush){
					//判断退出登录时推送是否失效
					if (!gDispatchApp.getInvalidSession()){
						JiGuangPushAlarmApi.resumePushAlarm(mContext);
					}
					//判断是否需要清除报警
					if (gDispatchApp.getIscleanAlarmInfo()){
						JiGuangPushAlarmApi.clearAllNotifications(mContext);     //清理所有notification
					}
				}
				sendLoginRequest();
			}
		}
	}
	
	final class DueReminderResponseListener extends AbstractAsyncResponseListener {
		@Override
		protected void onSuccess(JSONObject response) {
			// Bit i of reminderValue is checked only when the user's due_reminder_more<i>
			// preference is on, with its default taken from the app's array. If any such bit is
			// set, the whole mask is stored. Example: mask 5 with preference 2 on stores 5; with
			// only preference 1 on, nothing is stored. loginAfterReminders runs whatever the
			// result.
			if (!isFinishing()) {
				logger.log(Level.INFO, "SplashActivity DueReminderResponseListener " + "url:" + response.toString());
				try {
					int ret = response.getInt("result");
					if (ret == 0) {
						int reminderFlags = response.getInt("reminderValue");
						boolean reminder = false;
						for ( int i = 0; i < GDispatchApp.PREFERENCES_DEFAULT_DUE_REMINDER_MORE.length; ++i ) {
							boolean check = mPreferences.getBoolean(String.format("due_reminder_more%d", i),
									GDispatchApp.PREFERENCES_DEFAULT_DUE_REMINDER_MORE[i]);
							if ( check ) {
								if ( ((reminderFlags >> i) & 0x01) > 0 ) {
									reminder = true;
								}
							}
						}
						if ( reminder ) {
							gDispatchApp.setmVelDueRemind(reminderFlags);
						}
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
				loginAfterReminders();
			}
		}

		@Override
		protected void onFailure(Throwable paramThrowable) {
			super.onFailure(paramThrowable);
			logger.log(Level.INFO, "DueReminderResponseListener onFailure " + paramThrowable.toString());
			// A failed reminder request does not stop the login.
			if (!isFinishing()) {
				loginAfterReminders();
			}
		}

		/**
		 * getUserType holds mIsUserDispatch from the login reply, so dispatch and vehicle logins
		 * fetch member groups first, while other logins finish at once.
		 */
		private void loginAfterReminders() {
			if (gDispatchApp.getUserType()) {
				loadDeviceGroupList();
			} else {
				LoginSuccess();
			}
		}
	}
}
