/*
 * Plane geometry on raw coordinate pairs: the Euclidean distance between two points, and a point's
 * perpendicular distance to a segment via Heron's formula, with negative codes when the foot falls
 * outside the segment.
 */
package net.renvonia.gdispatch.util;

public class DistanceUtil {
	/*
	 * 计算两点之间的直线距离
	 */
	public static double getDistance(double lat1, double lng1, double lat2,
			double lng2) {
		double dx = lat1 - lat2;
		double dy = lng1 - lng2;
		return Math.sqrt(dx * dx + dy * dy);
	}

	// lat1, lng1 为点的坐标,( lat2, lng2以及lat3,lng3 ) 为线段的两侧点坐标.
	public static double distancePointToLine(double lat1, double lng1,
			double lat2, double lng2, double lat3, double lng3) {
		double a, b, c, s, area, d;

		a = getDistance(lat2, lng2, lat3, lng3);
		// Lengths within 0.00001 count as coincident points and return 0.
		if (a <= 0.00001) {
			return 0;
		}

		b = getDistance(lat1, lng1, lat3, lng3);
		if (b <= 0.00001) {
			return 0;
		}

		c = getDistance(lat1, lng1, lat2, lng2);
		if (c <= 0.00001) {
			return 0;
		}

		// The angle at the third point is obtuse, so the result is -1; the next check returns -2
		// when the angle at the second point is obtuse.
		if (c * c > a * a + b * b) {
			return -1;
		}

		if (b * b > a * a + c * c) {
			return -2;
		}

		// 海伦公式求三角形面积
		s = (a + b + c) / 2;
		area = Math.sqrt(s * (s - a) * (s - b) * (s - c));
		// Example: point (0,1) with ends (0,0) and (2,0) gives a=2, area 1 and height 1, so the
		// method returns 0.001.
		d = 2 * area / a;

		d = d / 1000.0;

		return d;
	}
}
