/*
 * Answers remote configuration requests, identified by numeric function codes, by reading or
 * changing settings kept in SharedPreferences and pushing changes to the video encoder, Wi‑Fi and
 * server connection. DoConfig picks a handler set by GDispatchApp.FACTORY_TYPE and routes each
 * code to a get or set method. Getters build JSON strings, and setters parse JSON text into model
 * objects. Setters return an empty string when they finish and "0" when input can't be parsed or
 * applied; "0" is also what DoConfig returns for unknown codes. The static network type is
 * refreshed by DoConfig under factory type 35 and then read by the Wi‑Fi and network-info
 * handlers, so those see current preferences only when reached through DoConfig.
 */
package net.renvonia.gdispatch.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import net.renvonia.common.util.JSONHelper;
import net.renvonia.common.util.WifiHelper;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.avenc.TtxAVEncService;
import net.renvonia.gdispatch.model.NetInfo;
import net.renvonia.gdispatch.model.ServerInfo;
import net.renvonia.gdispatch.model.ShowVideoParam;
import net.renvonia.gdispatch.model.SpeedOverParam;
import net.renvonia.gdispatch.model.VideoParam;
import net.renvonia.gdispatch.model.WifiParam;
import net.renvonia.gdispatch.service.TtxNetService;

import org.json.JSONException;

public class TtxNetConfigZjx extends TtxNetConfigBase {
    private final static Logger logger = LoggerFactory.getLogger();
    
    /**
     * Intent action strings; the Wi‑Fi and 4G actions are broadcast by setWifiParam and
     * setNetInfo.
     */
    private static final String SIGNAL_TYPEA_WIFIAP 	= "concox.control.signal.type.wifiap";
    private static final String SIGNAL_TYPEA_WIFI 	    = "concox.control.signal.type.wifi";
    private static final String SIGNAL_TYPEA_4G         = "concox.control.signal.type.4G";   
    /**
     * Static, so shared by all instances; copied from the "network_type" preference (default 3) on
     * each factory-type-35 DoConfig call. A value of 2 makes the Wi‑Fi handler skip connecting and
     * getNetInfo report no network.
     */
    private static int mNetworkType = 0;
	
	public TtxNetConfigZjx(Context context, SharedPreferences preferences) {
		super(context, preferences);
	}
	
	 /**
	  * Parses the leading integer of a value such as "320K". It splits on any ASCII letter, trims
	  * the first piece and parses it, so "320K" gives 320 and "160K-240K" gives 160. Null input, a
	  * blank first piece or non-numeric text gives 0.
	  */
	 public int getIntValue(String s_rs) {
        if (s_rs == null) {
            return 0;
        }
        
    	String[] ss_rs = s_rs.split("[a-zA-Z]");   
        s_rs = ss_rs[0].trim();
        if (s_rs.length() == 0) {
            return 0;
        }
        
        int value = 0;
        try {
        	value = Integer.parseInt(s_rs);
        }
        catch (Exception ex) {
        }
        
        return value;
    }
	
	/**
	 * Builds the channel 0 video description as JSON: fixed option strings for resolutions,
	 * bitrates and frame rates, plus the current settings read from the encoder service.
	 */
	protected String getVideoParam() {
		int encodeId = 1;
    	VideoParam vp = TtxAVEncService.S_getVideoParam(mContext,0,encodeId);
		
		logger.debug("TtxNetService DoConfig net.renvonia.gdispatch.zjx resolution =" + vp.resolution);    		
		logger.debug("TtxNetService DoConfig net.renvonia.gdispatch.zjx framerate =" + vp.framerate);    		
		logger.debug("TtxNetService DoConfig net.renvonia.gdispatch.zjx bitrate =" + vp.bitrate);
    	
    	StringBuilder sb = new StringBuilder();  
    	String m_resolution = "CIF";
		// Only resolution 0 is reported as CIF; any other index is reported as D1.
		if ( vp.resolution == 0) {
			m_resolution = "CIF";
		}
		else {
			m_resolution = "D1";
		}
		String m_bitrate = String.valueOf(vp.bitrate);
		
		logger.debug("TtxNetService DoConfig net.renvonia.gdispatch.zjx resolution =" + m_resolution);    		
		logger.debug("TtxNetService DoConfig net.renvonia.gdispatch.zjx bitrate =" + m_bitrate);
		        
        // The placeholders a and b are replaced by the resolution name and bitrate. For example,
        // resolution 0 and bitrate 320 give "s_crs":"CIF,320K",. The key itself contains no a or
        // b, so only the placeholders change.
        String s_crs = "\"s_crs\":\"a,bK\",";
    	s_crs = s_crs.replace("a", m_resolution);
    	s_crs = s_crs.replace("b", m_bitrate);

    	sb.append("{\"chns\":[");
        sb.append("{\"chn\":\"0\",");
        sb.append("\"s_rs\":\"CIF,160K-240K-320K-400K|D1,480K-640K-800K-960K\",");
    	sb.append(s_crs);
        sb.append("\"s_fr\":\"1-25\",");
        // m_bitrate is reused here to hold the frame rate; for example, 15 makes the entry
        // "s_cfr":"15"}.
        m_bitrate = String.valueOf(vp.framerate);
        logger.debug("TtxNetService DoConfig net.renvonia.gdispatch.zjx mframerate =" + m_bitrate);
    	String s_cfr = "\"s_cfr\":\"m\"}".replace("m", m_bitrate);
        sb.append(s_cfr);       
        sb.append("]}");
        
        return sb.toString();
	}
	
	/**
	 * Applies a requested channel, resolution/bitrate pair and frame rate. The resolution name is
	 * matched against GDispatchApp.RESOLUTION_NAME, and the bitrate against that resolution's row
	 * of PREFERENCES_quality_items, to get a quality index. Values with no match fall back to
	 * index 0. Returns "0" when the JSON, the numbers or the s_crs pair can't be read, and an
	 * empty string otherwise.
	 */
	protected String setVideoParam(String text) {
		ShowVideoParam showVideoParam = null;

        try {
            showVideoParam = JSONHelper.parseObject(text, ShowVideoParam.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // s_crs is required; without it nothing is changed.
        if (showVideoParam == null || showVideoParam.getS_crs() == null) {
            return "0";
        }

        Integer nChn;
        Integer mframerate;
        try {
            nChn = Integer.parseInt(showVideoParam.getChn());
            //"s_cfr":"10"
            mframerate = Integer.parseInt(showVideoParam.getS_cfr());
        } catch (NumberFormatException e) {
            return "0";
        }
      
        //"s_crs":"CIF,160K-240K-320K-400K"
        String s_crs = showVideoParam.getS_crs();
        // For example, "D1,640K" splits into the name "D1" and the bitrate 640, which getIntValue
        // extracts.
        String[] ms_crs = s_crs.split(",");
        if (ms_crs.length < 2) {
            return "0";
        }
        Integer bitrate = getIntValue(ms_crs[1]);

        int resolution = 0;
        for (int i=0; i<GDispatchApp.RESOLUTION_NAME.length; i++) {
            if (GDispatchApp.RESOLUTION_NAME[i].equals(ms_crs[0])) {
                resolution = i;
                break;
            }
        }        
        
        int nQuality = 0;
        // Guards the row lookup, so a resolution index beyond the quality table leaves quality at
        // 0.
        if (resolution < GDispatchApp.PREFERENCES_quality_items.length) {
            for (int i=0; i<GDispatchApp.PREFERENCES_quality_items[resolution].length; i++) {
                if (GDispatchApp.PREFERENCES_quality_items[resolution][i] == bitrate) {
                    nQuality = i;
                    break;
                }
            }
        }        
        
        logger.debug("TtxNetService DoConfig net.renvonia.gdispatch.zjx video chn=" + nChn);        
        logger.debug("TtxNetService DoConfig net.renvonia.gdispatch.zjx video s_crs=" + s_crs);
        logger.debug("TtxNetService DoConfig net.renvonia.gdispatch.zjx video ms_cfr=" + mframerate);

        logger.debug("TtxNetService DoConfig net.renvonia.gdispatch.zjx video ms_crs[0]=" + ms_crs[0]);
        logger.debug("TtxNetService DoConfig net.renvonia.gdispatch.zjx video ms_crs[1]=" + ms_crs[1]);
        logger.debug("TtxNetService DoConfig net.renvonia.gdispatch.zjx video resolution =" + resolution);
        logger.debug("TtxNetService DoConfig net.renvonia.gdispatch.zjx video bitrate =" + bitrate);
        logger.debug("TtxNetService DoConfig net.renvonia.gdispatch.zjx video nQuality =" + nQuality);
        

		int nStream = 1;

		// The current stream 1 settings decide whether anything must change. A request identical
		// to them writes nothing and leaves the encoder alone.
		VideoParam vp = TtxAVEncService.S_getVideoParam(mContext,0,nStream);
				
		if (vp.quality != nQuality || vp.framerate != mframerate || vp.resolution != resolution) {
			// Preference keys embed channel and stream; for example, channel 0 and stream 1 give
			// "video_resolution_chn0_stream1".
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putInt(String.format("video_resolution_chn%d_stream%d", nChn, nStream), resolution );
			editor.putInt( String.format("video_quality_chn%d_stream%d", nChn, nStream), nQuality );
			editor.putInt( String.format("video_framerate_chn%d_stream%d", nChn, nStream), mframerate );
			editor.commit();
            
			// A resolution change and a quality or frame-rate change go through separate encoder
			// calls. Both can run for one request, with the resolution change first.
			if (vp.resolution != resolution) {
				TtxAVEncService.getInstance().doChangeResolution(nChn,nStream,resolution);
				logger.debug("TtxNetConfigZjx setVideoParam resolution:%d" + resolution);             
			}			
			
			if (vp.quality != nQuality || vp.framerate != mframerate) {
				// The encoder gets the parsed bitrate itself, not the quality index that was
				// stored.
				TtxAVEncService.getInstance().updateMediaEncoder(nChn,nStream,mframerate,bitrate);
				logger.debug("TtxNetConfigZjx updateMediaEncoder ms_cfr:%d" + mframerate + ",bitrate:%d" + bitrate);
			}
		}

		String  result = "";
		return result;
	}
	
	/**
	 * Returns the stored SSID and password as JSON, with empty strings when none are stored.
	 */
	protected String getWifiParam() {
        WifiParam param = new WifiParam();
        param.setSsid(mPreferences.getString("ssid", ""));
        param.setPwd(mPreferences.getString("wifipwd", ""));
        return  JSONHelper.toJSON(param);
	}
    /**
     * Polls the helper repeatedly, without sleeping, until it reports a connection to ssid, so the
     * calling thread is blocked for up to the timeout below.
     */
    protected boolean checkWifiConnect(WifiHelper wifiHelper, String ssid)
    {
    	long lStart = System.currentTimeMillis();
    	while (!wifiHelper.checkWifiConnect(ssid)) {
    		long lEnd = System.currentTimeMillis();
    		long timeSpace = lEnd - lStart;

    		// 超过12秒设为false
    		if (timeSpace >= 12000) {
    			return false;
    		}
    	}
        return true;
    }	
	/**
	 * Joins the Wi‑Fi network given as JSON unless already connected to that SSID. If it is
	 * already connected, it returns an empty string and changes nothing. Unparseable text returns
	 * "0".
	 */
	protected String setWifiParam(String text) {
        String  result = "";
        WifiParam param = null;
        try {
            param = JSONHelper.parseObject(text, WifiParam.class);
        } catch (JSONException e) {
            result = "0";
            e.printStackTrace();
        }

        if (param != null) {
        	WifiHelper wifiHelper = new WifiHelper(mContext);  
        	if (!wifiHelper.checkWifiConnect(param.getSsid())) {
        		wifiHelper.openWifi();  	
	            
	            // Read before connecting, so the old network's profile can be removed once the new
	            // one is stored.
	            String preSSID = wifiHelper.getSSIDReal();
	            // network type 2: 4G only
	            if (mNetworkType != 2) {
		            // cipher types tried in order
		            int setType[] = {3, 2, 1};
		            
		            // 如果没有密码只用无加密
		            int TypeCount = setType.length;
		            // For example, an empty password sets TypeCount to 1 and setType[0] to 1, so
		            // the loop runs once with type 1.
		            if (param.getPwd().isEmpty()) {
		            	setType[0] = 1;
		            	TypeCount = 1;
		            }
		            
		            boolean WifiSetResult = false;
		            for (int i=0; i<TypeCount; i++) {
		            	logger.debug("setWifiParam connectWifi ssid:" + param.getSsid() + ",type=" + setType[i]);	            	
		            	if (wifiHelper.connectWifi(param.getSsid(), param.getPwd(), setType[i]) && mNetworkType != 2) {
		            		if (checkWifiConnect(wifiHelper, param.getSsid())) {
			            		logger.debug("setWifiParam connectWifi WifiSetSuccess");		            			
		            			WifiSetResult = true;
		            			break;
		            		}
		            	}
		            }
		            
		            // Only a confirmed connection is persisted. The previous SSID's profile is
		            // then removed and the Wi‑Fi action broadcast.
		            if (WifiSetResult) {
		                SharedPreferences.Editor editor = mPreferences.edit();
		                editor.putString("ssid", param.getSsid());
		                editor.putString("wifipwd", param.getPwd());
		                editor.commit();
	
		                if (!preSSID.isEmpty()) {
		                	wifiHelper.removeSsid(preSSID); 
		                }
		                
		            	Intent intent = new Intent(SIGNAL_TYPEA_WIFI);
		            	mContext.sendBroadcast(intent);		            	
		            }
		            else {
		            	// On failure, the profile for the requested SSID is removed and "0" is
		            	// returned, leaving the stored credentials unchanged.
		            	wifiHelper.removeSsid(param.getSsid()); 
		            	result = "0";
		            }
	            }
	            else {
	                // With network type 2 no connection is attempted; the credentials are stored
	                // and the current SSID's profile is removed.
	                preSSID = wifiHelper.getSSIDReal();
	                SharedPreferences.Editor editor = mPreferences.edit();
	                editor.putString("ssid", param.getSsid());
	                editor.putString("wifipwd", param.getPwd());
	                editor.commit();
	
	                if (!preSSID.isEmpty()) {
	                	wifiHelper.removeSsid(preSSID); 
	                }
	            }
        	}
        }

		return result;
	}
	
	/**
	 * Reports the active network as JSON: net 1 with the current SSID for Wi‑Fi, 3 for mobile, and
	 * 0 with no SSID otherwise. Network type 2 always reports 0 without querying the system.
	 */
	protected String getNetInfo() {
        NetInfo nt = new NetInfo();    
        
        if (mNetworkType == 2) {
        	nt.setNet(0);
        	nt.setSsid(null);
        }
        else {
        	ConnectivityManager manager = (ConnectivityManager)mContext.getSystemService( Context.CONNECTIVITY_SERVICE );
        	NetworkInfo networkinfo = manager.getActiveNetworkInfo(); 
        	// -1 stands for no active network and falls through to net 0.
        	int nType = networkinfo != null ? networkinfo.getType() : -1;

        	if (nType == ConnectivityManager.TYPE_WIFI) {
        		nt.setNet(1);
        		
        		WifiHelper wifiHelper = new WifiHelper(mContext);  
        		String ssid = wifiHelper.getSSIDReal();
        		nt.setSsid(ssid);
        	}
        	else if (nType == ConnectivityManager.TYPE_MOBILE) {
        		nt.setNet(3);
        		nt.setSsid(null);
        	}
        	else {
        		nt.setNet(0);
        		nt.setSsid(null);
        	}
    	}

         return JSONHelper.toJSON(nt);
	}
	
	/**
	 * Broadcasts the Wi‑Fi action for net 1 or the 4G action for net 3. Other values do nothing
	 * and still return an empty string; only unparseable text returns "0".
	 */
	protected String setNetInfo(String text) {
	    String  result = "";       
	    NetInfo netInfo = null;
        try {
            netInfo = JSONHelper.parseObject(text, NetInfo.class);
        } catch (JSONException e) {
            result = "0";
            e.printStackTrace();
        }

        if (netInfo != null) {
        	Integer nNet = netInfo.getNet();
        	if (nNet.intValue() == 1) {
        		Intent intent = new Intent(SIGNAL_TYPEA_WIFI);
            	mContext.sendBroadcast(intent);
            	logger.debug("TtxNetConfigZjx setNetInfo SIGNAL_TYPEA_WIFI");

        	}
        	else if (nNet.intValue() == 3) {
        		Intent intent = new Intent(SIGNAL_TYPEA_4G);
            	mContext.sendBroadcast(intent);
            	logger.debug("TtxNetConfigZjx setNetInfo SIGNAL_TYPEA_4G");
        	}        	
        }
        return result;
	}
	
	
    /**
     * Stores device id, server address and port, then calls sendServerChange on the static service
     * instance, which must be set. The values are committed before that call, so they are in place
     * when it runs.
     */
    protected String setServerInfo(String text) {
        String  result = "";
        ServerInfo serverInfo = null;
        try {
            serverInfo = JSONHelper.parseObject(text, ServerInfo.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (serverInfo != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString("account", serverInfo.getDevid());
            editor.putString("server", serverInfo.getIpaddress());
            editor.putInt("port", serverInfo.getPort());
            editor.commit();
            
            TtxNetService.gTtxNetService.sendServerChange();
        }	
    	else {
    		result = "0";
    	}
    	
    	return result;   	
    }
    
    /**
     * text is ignored; each field falls back to its GDispatchApp default when not stored.
     */
    protected String getServerInfo(String text) {
        ServerInfo serverInfo = new ServerInfo();
        serverInfo.setDevid(mPreferences.getString("account", GDispatchApp.PREFERENCES_DEFAULT_ACCOUNT));
        serverInfo.setIpaddress(mPreferences.getString("server", GDispatchApp.PREFERENCES_DEFAULT_SERVER));
        serverInfo.setPort(mPreferences.getInt("port", GDispatchApp.PREFERENCES_DEFAULT_PORT));
        
        String msginfo = JSONHelper.toJSON(serverInfo);
        
        return msginfo;
    }
    
    /**
     * text is ignored; the defaults are 80 for the limit and 10 for the duration.
     */
    protected String getSpeedOver(String text) {
        SpeedOverParam param = new SpeedOverParam();
        param.setSpeedover(mPreferences.getInt("speed_over", 80));
        param.setDuration(mPreferences.getInt("speed_over_duration", 10));
        return JSONHelper.toJSON(param);
    }
    
    /**
     * Persists both values from the JSON; unparseable text returns "0".
     */
    protected String setSpeedOver(String text) {
        String  result = "";
        SpeedOverParam param = null;
        try {
            param = JSONHelper.parseObject(text, SpeedOverParam.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (param != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt("speed_over", param.getSpeedover());
            editor.putInt("speed_over_duration", param.getDuration());
            editor.commit();
        }else{
        	  result = "0";
        }
       
        return result;
    }
    
	
	/**
	 * Dispatches on GDispatchApp.FACTORY_TYPE first, then on the function code. Any factory type
	 * or code not listed returns "0".
	 */
	@Override
	public String DoConfig(int function, String text) { 
		String result = "0";
		if (GDispatchApp.FACTORY_TYPE == 35) {	
	        // Both preferences are read on every call under factory type 35, so changes take
	        // effect without recreating this object.
	        boolean isUsedCameraNew = mPreferences.getBoolean("used_camera", GDispatchApp.PREFERENCES_DEFAULT_USED_CAMERA);
			mNetworkType = mPreferences.getInt("network_type", 3);
			// When the camera is not in use, the stored "doconfig_text" (default "0") is returned
			// for every function code and no handler runs.
			if (isUsedCameraNew == false) {
				String mResult = mPreferences.getString("doconfig_text", "0");
								
				logger.debug("TtxNetConfigZjx DoConfig mIsUsedCamera type=" + function + ",text=" + mResult);
				
				return mResult;
			}				
			
			logger.debug("TtxNetConfigZjx DoConfig type=" + function + ",text=" + text + ",mNetworkType=" + mNetworkType);
					
			// 700001 to 700006 are get/set pairs for video, Wi‑Fi and network info; 700007 only
			// sets the server.
			if(function == 700001) {
				result = getVideoParam();
			} else if(function == 700002) {
				result = setVideoParam(text);
			} else if(function == 700003) {
				result = getWifiParam();
			} else if(function == 700004) {
				result = setWifiParam(text);
			} else if(function == 700005) {    				
				result = getNetInfo();
			} else if(function == 700006) {
				result = setNetInfo(text);
			} else if(function == 700007) { 
				result = setServerInfo(text);
			}
		}
		else if (GDispatchApp.FACTORY_TYPE == 43) {
		    // Under factory type 43, codes 800001 to 800004 are get/set pairs for the speed-over
		    // and server settings.
		    if (function == 800001) {  
		        result = getSpeedOver(text);
		    } 
		    else if(function == 800002) { 
		        result = setSpeedOver(text);
		    } 
			else if(function == 800003) {  
			    result = getServerInfo(text);
			} 
			else if(function == 800004) { 
			    result = setServerInfo(text);
			}
		}

		logger.debug("TtxNetConfigZjx DoConfig ret=" + result);
		return result;
	}
	
}
