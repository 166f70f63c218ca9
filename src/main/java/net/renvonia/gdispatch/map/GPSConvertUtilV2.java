package net.renvonia.gdispatch.map;

/**
 * Coordinate conversion between WGS-84 (devices), GCJ-02 (China map offset) and BD-09 (Baidu),
 * with the public GCJ-02 formula. Points outside China are left as they are. Arguments are
 * latitude then longitude.
 */
public class GPSConvertUtilV2 {
	private static final double PI = Math.PI;
	private static final double X_PI = Math.PI * 3000.0 / 180.0;
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	/** WGS-84 to GCJ-02. */
	public static GPSValueV2 gcj_encrypt(double wgsLat, double wgsLon) {
		if (outOfChina(wgsLat, wgsLon)) {
			return new GPSValueV2(wgsLat, wgsLon);
		}
		double[] d = delta(wgsLat, wgsLon);
		return new GPSValueV2(wgsLat + d[0], wgsLon + d[1]);
	}

	/** GCJ-02 to WGS-84, refined until the error is below 1e-9 degrees. */
	public static GPSValueV2 gcj_decrypt_exact(double gcjLat, double gcjLon) {
		if (outOfChina(gcjLat, gcjLon)) {
			return new GPSValueV2(gcjLat, gcjLon);
		}
		double initDelta = 0.01;
		double threshold = 0.000000001;
		double dLat = initDelta, dLon = initDelta;
		double mLat = gcjLat - dLat, mLon = gcjLon - dLon;
		double pLat = gcjLat + dLat, pLon = gcjLon + dLon;
		double wgsLat = gcjLat, wgsLon = gcjLon;
		for (int i = 0; i < 10000; i++) {
			wgsLat = (mLat + pLat) / 2;
			wgsLon = (mLon + pLon) / 2;
			GPSValueV2 tmp = gcj_encrypt(wgsLat, wgsLon);
			dLat = tmp.lat - gcjLat;
			dLon = tmp.lon - gcjLon;
			if (Math.abs(dLat) < threshold && Math.abs(dLon) < threshold) {
				break;
			}
			if (dLat > 0) {
				pLat = wgsLat;
			} else {
				mLat = wgsLat;
			}
			if (dLon > 0) {
				pLon = wgsLon;
			} else {
				mLon = wgsLon;
			}
		}
		return new GPSValueV2(wgsLat, wgsLon);
	}

	/** WGS-84 to BD-09 (through GCJ-02). */
	public static GPSValueV2 bd09_encrypt(double wgsLat, double wgsLon) {
		GPSValueV2 gcj = gcj_encrypt(wgsLat, wgsLon);
		double x = gcj.lon, y = gcj.lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
		return new GPSValueV2(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}

	private static boolean outOfChina(double lat, double lon) {
		return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	private static double[] delta(double lat, double lon) {
		double dLat = transformLat(lon - 105.0, lat - 35.0);
		double dLon = transformLon(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
		dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
		return new double[] { dLat, dLon };
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
		return ret;
	}
}
