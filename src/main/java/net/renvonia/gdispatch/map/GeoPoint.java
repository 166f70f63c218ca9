/*
 * Holds jingDu and weiDu as strings plus a time, which the constructor leaves at 0.
 */
package net.renvonia.gdispatch.map;

public class GeoPoint {

	public String jingDu;
	public String weiDu;
	
	public long time;
	
	public GeoPoint(String jinDu,String weiDu)
	{
		this.jingDu = jinDu;
		this.weiDu = weiDu;
	}
}
