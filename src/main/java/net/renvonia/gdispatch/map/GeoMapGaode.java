/*
 * Turns a point into an address through the AMap regeo web service for GeoMapBase.getAddress.
 * getGeoUrl builds the request, and analyAddress turns the regeocodes reply into one address line
 * with street details appended.
 */
package net.renvonia.gdispatch.map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeoMapGaode extends GeoMapBase{

	private String mGaoDeKey;
	
	public GeoMapGaode(){
		super();
		
		clearGeoAk();
	}
	
	public void setGaoDeMapKey(String keys)
	{
		mGaoDeKey = keys;
		
		// An empty string or the text "null" loads four placeholder keys, and any other value is
		// added as a single key.
		if(mGaoDeKey.equals("") || mGaoDeKey.equals("null"))
		{
			addGeoAk("YOUR_AMAP_KEY_01");
			addGeoAk("YOUR_AMAP_KEY_02");
			addGeoAk("YOUR_AMAP_KEY_03");
			addGeoAk("YOUR_AMAP_KEY_04");
		}
		else
		{
			addGeoAk(mGaoDeKey);
		}
	}
	
	@Override
	public String getGeoUrl(double jingDu, double weiDu,GeoAk ak){
		
		GPSValueV2 gps = GPSConvertUtilV2.gcj_encrypt(weiDu, jingDu);
		
		// Here location is given as lon first, then lat.
		String url = "http://restapi.amap.com/v3/geocode/regeo?output=json&poitype=&radius=500&extensions=base&batch=true&roadlevel=0&location="
				+gps.lon+","
				+ gps.lat
				+ "&key=" + ak.getAK();
		
		return url;
	}
	
	@Override
	public String analyAddress(JSONObject jsobj) throws org.json.JSONException {
		String szAdress = "";
		
		JSONArray ja = jsobj.getJSONArray("regeocodes");
		
    	// Each regeocode replaces szAdress, so only the last entry's text is returned, and an
    	// empty array returns an empty string.
    	for (int i = 0; i < ja.length(); i++) {
    		JSONObject jobj = ja.getJSONObject(i);
    		szAdress = jobj.getString("formatted_address");  
    		
    		// Fields whose text is "[]" or "{}" are skipped. A JSONException anywhere in this
    		// block is swallowed and keeps what was appended so far. Example: formatted "A",
    		// street "S", number "N", direction "D" and distance "32.7" give "A SND32米".
    		try{
    			JSONObject jStreetNumber = jobj.getJSONObject("addressComponent").getJSONObject("streetNumber");
    			
    			
    			String streetstr = jStreetNumber.getString("street");
    			
    			if(!streetstr.equals("[]") && !streetstr.equals("{}"))
    				szAdress += " " + streetstr;
    			
    			String numberstr = jStreetNumber.getString("number");
    			
    			if(!numberstr.equals("[]") && !numberstr.equals("{}"))
    				szAdress += numberstr;
    			
    			String directionstr = jStreetNumber.getString("direction");
    			
    			if(!directionstr.equals("[]") && !directionstr.equals("{}"))
    				szAdress += directionstr;
    			
    			String distancestr = jStreetNumber.getString("distance");
    			
    			if(!distancestr.equals("[]") && !distancestr.equals("{}"))
    			{
    				// keep only the integer part of the distance
    				int pos = distancestr.indexOf(".");
    				if(pos != -1)
    					szAdress += distancestr.substring(0,pos);
    				else
    					szAdress += distancestr;
    				
    				szAdress += "米";
    			}
    		}
    		catch(org.json.JSONException e){
    			
    		}
    	}
		
		return szAdress;
	}
}
