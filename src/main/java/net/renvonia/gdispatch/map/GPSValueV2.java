/*
 * Holds one latitude/longitude pair; the constructor takes latitude first.
 */
package net.renvonia.gdispatch.map;

public class GPSValueV2 {
	
	public double lon;
	public double lat;
	
	public GPSValueV2(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}

}
