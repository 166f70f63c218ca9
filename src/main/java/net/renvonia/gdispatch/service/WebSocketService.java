/*
 * Keeps a single WebSocket session to the app's server alive from a background service. A worker
 * thread wakes every 8 seconds to reconnect when the socket is closed, to send a login message
 * once it opens, and to send heartbeats once the server accepts the login. The connection
 * callbacks and the thread coordinate only through the static flags isClosed, isSendUser and
 * isSendHeart, so every instance and every static caller shares one connection. Server pushes with
 * certain codes become a sign-out broadcast, and network changes trigger a reconnect.
 */
package net.renvonia.gdispatch.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;
import de.tavendo.autobahn.WebSocketOptions;

import net.renvonia.gdispatch.app.GDispatchApp;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketService extends Service {
	
	private static final Logger logger = LoggerFactory.getLogger();
	/**
	 * Starts true so the worker's first pass connects. onOpen sets it false; onClose or a rejected
	 * server reply sets it true again.
	 */
	private static boolean isClosed = true;
	private static WebSocketConnection webSocketConnection = null;
	private static WebSocketOptions options = new WebSocketOptions();
	private static SharedPreferences mPreferences;
	private static Context mContext;
	private static String websocketHost;
	private static boolean isExitApp = false;
	public static final int HEAT = -1;
	public static final int LOGIN = 1;
	private static int MSG_HEART = 1;
	private WebSocketThread mWebSocketThread = null;
	/**
	 * Set by onOpen and cleared after the worker sends the login message, so login goes out once
	 * per opened socket.
	 */
	private static boolean isSendUser = false;
	/**
	 * Enabled only by an accepted login or heartbeat reply. It gates both heartbeat sending and
	 * the forwarding of other pushed codes.
	 */
	private static boolean isSendHeart = false;
	private GDispatchApp mDipatchApp;
	//msg send action
	public static final int UPDATEROLE = 2;
	public static final int UPDATEINSTRUMENT = 3;
	public static final int ADDVEHICLE = 4;
	public static final int UPDATEUSERINFO = 5;
	public static final int STOPUSERINFO = 6;
	public static final int UPDATEFUNCTION = 7;
	public static final int UPDATEOPERATE = 8;
	public static final int UPDATEVEHICLE = 9;
	public static final int DELVEHICLE = 10;
	public static final int ADDDISPATHERER = 11;
	public static final int UPDATEALLOWALARMTYPE = 12;
	public static final int UPDATEALARMPUSH = 13;
	public static final int UPDATESTYLE = 14;
	public static final int UPDATEENABLEPARAM = 15;
	public static final int UPDATEACCOUNT = 16;
	public static final int UPDATEUSERADDDELVEHI = 17;
	public static final int UPDATENOTICE = 18;
	public static final int UPDATEMAPSHIELD = 19;
	//msg send action
	
	public static final int DISPATCHER_USER_UNONLINE = 22;
	public static final String WEBSOCKET_ACTION = "WEBSOCKET_ACTION";
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			int heart = MSG_HEART;
		}
	};
	
	@Override
	public void onCreate() {
		// Stored statically because the connection handler, created in a static method, broadcasts
		// through it.
		mContext = getApplicationContext();
		
		
		
		mDipatchApp = (GDispatchApp) getApplication();
		// Without a server address the host stays null, and webSocketConnect then never opens a
		// socket.
		if(mDipatchApp.getWsServer() != null) {
			websocketHost = mDipatchApp.getWsServer() + "ws/webSocket";
		}
		// register BroadcastReceiver
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(connectionReceiver, filter);
		
		if(mWebSocketThread == null) {
			mWebSocketThread = new WebSocketThread();
			mWebSocketThread.start();
		}
		
		super.onCreate();
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Records the logout flag, but disconnects only when currently connected; otherwise the
	 * connection object and isClosed are left as they are.
	 */
	public static void closeWebsocket(boolean isLogOut) {
		isExitApp = isLogOut;
		if(webSocketConnection != null && webSocketConnection.isConnected()) {
			webSocketConnection.disconnect();
			webSocketConnection = null;
			isClosed = true;
		}
	}
	
	/**
	 * Messages are dropped silently when empty, when no connection exists, or before onOpen has
	 * cleared isClosed.
	 */
	public static void sendWebSocketMsg(String message) {
		if(!TextUtils.isEmpty(message) 
				&& webSocketConnection != null 
				&& !isClosed) {
			webSocketConnection.sendTextMessage(message);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(connectionReceiver != null) {
			unregisterReceiver(connectionReceiver);
		}
		
		WebSocketThread thread = mWebSocketThread;
		if(thread != null) {
			// The exit flag is set before interrupting, so the thread, woken from its sleep, sees
			// it at the next loop check and ends.
			thread.setExit(true);
			mWebSocketThread = null;
			thread.interrupt();
		}
		
		logger.debug("WebSocketService onDestroy stop WebSocketThread");
	}
	
	private class WebSocketThread extends Thread {
		
		private boolean isExit = false;
		
		public void setExit(boolean isExit) {
			this.isExit = isExit;
		}
		
		@Override
		public void run() {
			logger.debug("WebSocketService WebSocketThread begin");
			// Each pass sleeps first, so the first connect attempt happens about 8 seconds after
			// the service starts.
			while(!isExit) {
				try {
					Thread.sleep(8000);
					// Reconnects only when closed with no login pending; continue skips the
					// heartbeat for this pass.
					if(isClosed && !isSendUser) {
						isSendHeart = false;
						webSocketConnect();
						continue;
					} else if(isSendUser && !isClosed) {
						// Builds the login text with code 1, the account id and the session id
						// taken from the application object.
						String msg = "{\"code\":\"1\","
								+"\"userId\":\"m\""
								.replace("m", String.valueOf(mDipatchApp.getAccountId()))
								+"\"session\":\"z\","
								.replace("z",mDipatchApp.getJsession());
						WebSocketService.sendWebSocketMsg(msg);
						isSendUser = false;
					}
					
					if(isSendHeart) {
						String heartMsg = "{\"code\":\"-1\"}";
						WebSocketService.sendWebSocketMsg(heartMsg);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			logger.debug("WebSocketService WebServerThread end");
		}
	}
	
	private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			// With no usable network it still tries to connect, but only when no connection object
			// exists.
			if (info == null || !info.isAvailable())
			{
				Toast.makeText(getApplicationContext(), "网络已断开，请重新连接", Toast.LENGTH_SHORT).show();
				logger.debug("WebSocketService BroadcastReceiver CONNECTIVITY_SERVICE:");
				if(isClosed && webSocketConnection == null) {
					webSocketConnect();
				}
			} 
			else
			{
				// On a usable network any existing connection is dropped; reconnecting here
				// depends on isClosed already being true at this point.
				if(webSocketConnection != null) {
					webSocketConnection.disconnect();
				} 
				if(isClosed) {
					webSocketConnect();
				}
			}
		}
	};
	
	private static void webSocketConnect() {
		// With no host, the connection is marked as not closed, so the worker's reconnect branch
		// stops firing.
		if(websocketHost == null) {
			isClosed = false;
			return;
		}
		
		// The connection object is reused across attempts and created only when it is null, as at
		// startup or after closeWebsocket.
		if(webSocketConnection == null) {
			webSocketConnection = new WebSocketConnection();
		}
		
		try {
			webSocketConnection.connect(websocketHost, new WebSocketHandler() {
				
				@Override
				public void onOpen() {
					isClosed = false;
					isSendUser = true;
				}
				
				@Override
				public void onTextMessage(String payload) {
					if(payload == null) return;
					JSONObject data;
					try {
						data = new JSONObject(payload);
						int code = data.getInt("code");
						String string = data.getString("data");
						// Code 1 is the login reply. The expected text turns heartbeats on; any
						// other text marks the session closed with login still pending.
						if(code == LOGIN) {
							
							if(string.equals("连接成功")) {
								isSendHeart = true;
							}  else {
								isClosed = true;
								isSendUser = true;
							}
						} else if(code == HEAT) {
							// Code -1 is the heartbeat reply. An unexpected text marks the session
							// closed and clears the pending login, so the worker reconnects.
							if(string.equals("心跳链接")) {
								isSendHeart = true;
							} else {
								isClosed = true;
								isSendUser = false;
							}
						} else if(isSendHeart) {
							
							// Other codes are acted on only after login was accepted. User info
							// updates, stops, role and vehicle updates and offline notices all
							// send the same sign-out broadcast.
							if(code == UPDATEUSERINFO
									|| code == STOPUSERINFO
									|| code == UPDATEROLE
									|| code == UPDATEVEHICLE
									|| code ==  DISPATCHER_USER_UNONLINE
									) {
								
								logger.log(Level.INFO ,"WebSocketService WebSocketThread code: " + code);
								Intent mIntent = new Intent("net.renvonia.MESSAGE_RECEIVEDSIGNOUT");
								mContext.sendBroadcast(mIntent);
							}
						}
					} catch (JSONException e) {
						// Malformed payloads, or ones missing the code or data fields, are printed
						// and ignored.
						e.printStackTrace();
					}
				}
				
				@Override
				public void onClose(int code, String reason) {
					// Closing also clears any pending login, so the worker's next pass reconnects.
					isClosed = true;
					isSendUser = false;
				}
			}, options);
		} catch (WebSocketException e) {
			e.printStackTrace();
		}
	}
}
