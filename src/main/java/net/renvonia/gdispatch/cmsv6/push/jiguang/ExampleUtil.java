package net.renvonia.gdispatch.cmsv6.push.jiguang;

/**
 * Small helpers of the JPush receiver.
 */
public class ExampleUtil {
	/** True for null or blank text. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
