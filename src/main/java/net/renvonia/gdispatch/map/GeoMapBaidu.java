/*
 * Turns a point into an address text through the Baidu geocoder. setBaiduMapKey fills the key list
 * inherited from GeoMapBase. GeoMapBase.getAddress then picks a key, asks getGeoUrl for the
 * request URL and hands the parsed JSON reply to analyAddress.
 */
package net.renvonia.gdispatch.map;

import org.json.JSONObject;

public class GeoMapBaidu extends GeoMapBase{

	private String mBaiduKey;
	public GeoMapBaidu(){
		super();
		
		// Empties the inherited list so that only keys added by setBaiduMapKey are used.
		clearGeoAk();
	}
	
	public void setBaiduMapKey(String keys)
	{
		mBaiduKey = keys;
		
		// An empty string or the literal text "null" loads the placeholder list below, and any
		// other value is added as one key. Nothing clears the list here, so a second call appends
		// to the keys of the first.
		if(mBaiduKey.equals("") || mBaiduKey.equals("null"))
		{
			addGeoAk("YOUR_BAIDU_AK_01");
			addGeoAk("YOUR_BAIDU_AK_02");
			addGeoAk("YOUR_BAIDU_AK_03");
			addGeoAk("YOUR_BAIDU_AK_04");
			addGeoAk("YOUR_BAIDU_AK_05");
			addGeoAk("YOUR_BAIDU_AK_06");
			addGeoAk("YOUR_BAIDU_AK_07");
			addGeoAk("YOUR_BAIDU_AK_08");
			addGeoAk("YOUR_BAIDU_AK_09");
			addGeoAk("YOUR_BAIDU_AK_10");
			addGeoAk("YOUR_BAIDU_AK_11");
			addGeoAk("YOUR_BAIDU_AK_12");
			addGeoAk("YOUR_BAIDU_AK_05");
			addGeoAk("YOUR_BAIDU_AK_13");
			addGeoAk("YOUR_BAIDU_AK_14");
			addGeoAk("YOUR_BAIDU_AK_15");
			addGeoAk("YOUR_BAIDU_AK_16");
			addGeoAk("YOUR_BAIDU_AK_17");
			addGeoAk("YOUR_BAIDU_AK_18");
			addGeoAk("YOUR_BAIDU_AK_19");
			addGeoAk("YOUR_BAIDU_AK_20");
			addGeoAk("YOUR_BAIDU_AK_21");
			addGeoAk("YOUR_BAIDU_AK_22");
			addGeoAk("YOUR_BAIDU_AK_23");
			addGeoAk("YOUR_BAIDU_AK_24");
			addGeoAk("YOUR_BAIDU_AK_25");
			addGeoAk("YOUR_BAIDU_AK_26");
			addGeoAk("YOUR_BAIDU_AK_27");
			addGeoAk("YOUR_BAIDU_AK_28");
			addGeoAk("YOUR_BAIDU_AK_29");
			addGeoAk("YOUR_BAIDU_AK_30");
			addGeoAk("YOUR_BAIDU_AK_31");
			addGeoAk("YOUR_BAIDU_AK_32");
			addGeoAk("YOUR_BAIDU_AK_33");
			addGeoAk("YOUR_BAIDU_AK_34");
			addGeoAk("YOUR_BAIDU_AK_35");
			addGeoAk("YOUR_BAIDU_AK_36");
			addGeoAk("YOUR_BAIDU_AK_37");
			addGeoAk("YOUR_BAIDU_AK_38");
			addGeoAk("YOUR_BAIDU_AK_39");
			addGeoAk("YOUR_BAIDU_AK_40");
			addGeoAk("YOUR_BAIDU_AK_41");
			addGeoAk("YOUR_BAIDU_AK_42");
			addGeoAk("YOUR_BAIDU_AK_43");
			addGeoAk("YOUR_BAIDU_AK_44");
			addGeoAk("YOUR_BAIDU_AK_45");
			addGeoAk("YOUR_BAIDU_AK_46");
			addGeoAk("YOUR_BAIDU_AK_47");
			addGeoAk("YOUR_BAIDU_AK_48");
		}
		else
		{
			addGeoAk(mBaiduKey);
		}
	}
	
	@Override
	public String getGeoUrl(double jingDu, double weiDu,GeoAk ak){		
		// weiDu is passed first, and the URL then carries the converted point's lat followed by
		// its lon.
		GPSValueV2 gps = GPSConvertUtilV2.bd09_encrypt(weiDu, jingDu);
		
		
		String url = "http://api.map.baidu.com/geocoder/v2/?ak=" + ak.getAK() + "&output=json&pois=0&location=" + gps.lat + "," + gps.lon;
		
		
		return url;
	}
	
	@Override
	public String analyAddress(JSONObject jsobj) throws org.json.JSONException {		
		String szAdress = "";		
		
		try{
			// A missing "result", "formatted_address" or "sematic_description" makes org.json
			// throw JSONException, which passes through to getAddress. The two parts are joined
			// with no separator.
			String addressStr = jsobj.getJSONObject("result").getString("formatted_address");		
			String szPosDesc = jsobj.getJSONObject("result").getString("sematic_description");			
			szAdress = addressStr + szPosDesc;
			
		}catch(java.lang.IllegalArgumentException e){
			e.printStackTrace();
		}		
		return szAdress;
	}
}
