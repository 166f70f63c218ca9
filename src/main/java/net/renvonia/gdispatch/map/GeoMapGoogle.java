/*
 * Turns a point into an address through the Google geocode JSON API for GeoMapBase.getAddress, and
 * its URLs are HTTPS so getAddress uses SSLClient.
 */
package net.renvonia.gdispatch.map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeoMapGoogle extends GeoMapBase {

	private boolean mIsCn = true;
	private String mLanguage = "zh";
	private String mCountry = "CN";
	private String mGoogleKey;
	
	
	public GeoMapGoogle(){
		super();
		
		clearGeoAk();
	}
	
	public void setCountry(boolean isCn,String language,String strCountry)
	{
		mIsCn =isCn;
		mLanguage = language;
		mCountry = strCountry;
	}
	
	public void setGoogleMapKey(String keys)
	{
		mGoogleKey = keys;
		
		// A null argument becomes the text "null" here and so falls into the placeholder branch.
		if(mGoogleKey == null)
			mGoogleKey = "" + mGoogleKey;
		
		if(mGoogleKey.equals("") || mGoogleKey.equals("null"))
		{
			addGeoAk("YOUR_GOOGLE_API_KEY_01");
			addGeoAk("YOUR_GOOGLE_API_KEY_02");
			addGeoAk("YOUR_GOOGLE_API_KEY_03");
			addGeoAk("YOUR_GOOGLE_API_KEY_04");
		}
		else
		{
			// A comma-separated value gives one key per part, so "a,b" adds two keys.
			String[] keysarray = mGoogleKey.split(",");
			
			for(String key : keysarray)
			{
				addGeoAk(key);
			}
		}
	}
	
	@Override
	public String getGeoUrl(double jingDu, double weiDu,GeoAk ak){
		String url = null;
		
		GPSValueV2 gps = GPSConvertUtilV2.gcj_encrypt(weiDu, jingDu);
		
		// mIsCn picks ditu.google.cn over maps.google.com. The language parameter is mLanguage and
		// mCountry joined by a hyphen, which is "zh-CN" with the defaults.
		if(mIsCn)
			url = "https://ditu.google.cn/maps/api/geocode/json?latlng="
					+ gps.lat
					+ ","+gps.lon+"&sensor=false&language="+mLanguage+"-"+mCountry;
		else
			url = "https://maps.google.com/maps/api/geocode/json?latlng="
					+ gps.lat
					+ ","+gps.lon+"&sensor=false&language="+mLanguage+"-"+mCountry;
		
		return url;
	}
	
	@Override
	public String analyAddress(JSONObject jsobj) throws org.json.JSONException {
		String szAdress = "";
		// Only the first result is read. An empty results array makes getJSONObject(0) throw
		// JSONException, which getAddress treats as a failed key.
		JSONArray localJSONArray = jsobj.getJSONArray("results");
		JSONObject mJSONObject = localJSONArray.getJSONObject(0);
		szAdress = mJSONObject.getString("formatted_address");
		return szAdress;
	}
	
}
