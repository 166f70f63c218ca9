/*
 * Turns a point into an address through the Bing Maps Locations REST service, plugging into
 * GeoMapBase.getAddress through getGeoUrl and analyAddress. setBingMapKey fills the key list, and
 * setCountry picks the culture code placed in the URL's c parameter.
 */
package net.renvonia.gdispatch.map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeoMapBing extends GeoMapBase {

	private boolean mIsCn = true;
	private String mLanguage = "ch";
	private String mCountry = "zh";
	private String mBingLa;
	private String mBingKey;
	
	public GeoMapBing(){
		super();
		
		clearGeoAk();
	}

	public void setCountry(boolean isCn,String language,String strCountry)
	{
		mIsCn =isCn;
		mLanguage = language;
		mCountry = strCountry;
		
		// CN maps to zh-Hans, TW to zh-Hant and any other country to an empty c value.
		if(mCountry.equals("CN"))
			mBingLa = "zh-Hans";
		else if(mCountry.equals("TW"))
			mBingLa = "zh-Hant";
		else mBingLa = "";
	}
	
	public void setBingMapKey(String keys)
	{
		mBingKey = keys;
		
		// An empty string or the text "null" loads the placeholder list, and anything else is
		// added as one key. Keys are appended to any already present.
		if(mBingKey.equals("") || mBingKey.equals("null"))
		{
			addGeoAk("YOUR_BING_KEY_01");
			addGeoAk("YOUR_BING_KEY_02");
			addGeoAk("YOUR_BING_KEY_03");
			addGeoAk("YOUR_BING_KEY_04");
			addGeoAk("YOUR_BING_KEY_05");
			addGeoAk("YOUR_BING_KEY_06");
			addGeoAk("YOUR_BING_KEY_07");
			addGeoAk("YOUR_BING_KEY_08");
			addGeoAk("YOUR_BING_KEY_09");
			addGeoAk("YOUR_BING_KEY_10");
			addGeoAk("YOUR_BING_KEY_11");
			addGeoAk("YOUR_BING_KEY_12");
			addGeoAk("YOUR_BING_KEY_13");
			addGeoAk("YOUR_BING_KEY_14");
			addGeoAk("YOUR_BING_KEY_15");
			addGeoAk("YOUR_BING_KEY_16");
			addGeoAk("YOUR_BING_KEY_17");
			addGeoAk("YOUR_BING_KEY_18");
			addGeoAk("YOUR_BING_KEY_17");
			addGeoAk("YOUR_BING_KEY_18");
			addGeoAk("YOUR_BING_KEY_19");
			addGeoAk("YOUR_BING_KEY_20");
		}
		else
		{
			addGeoAk(mBingKey);
		}
	}
	
	@Override
	public String getGeoUrl(double jingDu, double weiDu,GeoAk ak){
		
		// weiDu is passed first, and the path then carries lat before lon.
		GPSValueV2 gps = GPSConvertUtilV2.gcj_encrypt(weiDu, jingDu);
		
		return "http://dev.virtualearth.net/REST/v1/Locations/"
				+ gps.lat
				+ ","
				+ gps.lon
				+ "?c="
				+ mBingLa
				+ "&key="+ak.getAK();
	}
	
	@Override
	public String analyAddress(JSONObject jsobj) throws org.json.JSONException {
		String szAdress = "";
		
		// Every resource of every resource set overwrites szAdress, so the last formattedAddress
		// wins: with two sets of one resource each, the second set's address is returned. No
		// resources gives an empty string, while a resource without "address" throws JSONException
		// to getAddress.
		JSONArray ja = jsobj.getJSONArray("resourceSets");
		
    	for (int i = 0; i < ja.length(); i++) {
    		JSONArray jResource = ja.getJSONObject(i).getJSONArray("resources");
    		
    		for (int j = 0; j < jResource.length(); j++) {
    			szAdress = jResource.getJSONObject(j).getJSONObject("address").getString("formattedAddress");
    		}
    	}
		
		return szAdress;
	}
}
