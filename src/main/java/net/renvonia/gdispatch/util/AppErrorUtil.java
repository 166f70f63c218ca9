/*
 * Translates numeric result codes returned by the server into user-facing message strings from the
 * app's resources. The constants give each code a name. getErrorTip switches over a subset of them
 * and returns a generic unknown-error text for every other value, including RET_SUCCESS and any
 * number outside the defined set.
 */
package net.renvonia.gdispatch.util;

import android.content.Context;

import net.renvonia.gdispatch.R;

public class AppErrorUtil {

	/**
	 * Zero means the request succeeded; AppUpdate checks a response's result field against this
	 * value.
	 */
	public static final int RET_SUCCESS = 0;
	public static final int RET_EXCEPTION_ERROR = 1;
	public static final int RET_SESSION_UNVALID = 2;
	public static final int RET_REQUIRE_TIMEOUT = 3;
	public static final int RET_EXCEPTION_REQUEST = 4;
	public static final int RET_EXCEPTION_NETWORK = 5;
	public static final int RET_TIME_FROMAT_ERR = 6;
	public static final int RET_TIME_RANGE_ERR = 7;
	public static final int RET_REQUIRE_PARAM = 8;
	
	/**
	 * Values are not declared in numeric order. Each number from 0 through 40 is used exactly
	 * once, so a new code must take a number above 40.
	 */
	public static final int RET_SERVER_NO_EXIST = 9;
	public static final int RET_SERVER_TYPE_ERR = 10;
	public static final int RET_DEVICE_NO_EXIST = 12;
	
	public static final int RET_ACCOUNT_EXIST = 15;
	public static final int RET_CLIENT_NO_EXIST = 16;
	public static final int RET_CLIENT_HAS_DEVICE = 17;
	public static final int RET_CLIENT_HAS_USER = 18;
	
	public static final int RET_OLD_PWD_ERROR = 19;
	
	public static final int RET_DEVICE_LIMIT_ERR = 13;
	public static final int RET_DEVICE_BATCH_IDNO_ERR = 14;
	public static final int RET_IDNO_EXIST = 11;
	
	public static final int RET_GROUP_NO_EXIST = 26;
	
	public static final int RET_VEHICLE_NO_EXIST = 25;
	
	public static final int RET_NO_PRIVILIGE = 24;
	
	public static final int RET_ROLE_HAS_USER = 23;
	public static final int RET_ROLE_NAME_EXIST = 22;
	public static final int RET_ROLE_NO_EXIST = 21;
	
	public static final int RET_DB_CONN_ERR = 28;
	public static final int RET_GROUP_HAS_USED = 27;
	public static final int RET_USER_NO_EXIST = 20;
	public static final int RET_NAME_EXIST = 29;
	public static final int RET_NO_EXIST = 30;
	public static final int RET_DEVICE_HAS_REGISTER = 35;
	public static final int RET_DOWN_STATION_SSID_EXIST = 31;
	public static final int RET_DOWN_STATION_USED = 32;
	public static final int RET_DOWN_STATION_NO_EXIST = 33;
	public static final int RET_GROUP_NAME_USED = 34;
	
	public static final int RET_DEVICE_IDNO_USED = 39;
	public static final int RET_USER_VERIFY_CODE = 38;
	public static final int RET_USER_PWD_ERROR = 37;
	
	public static final int RET_SERVER_NO_SUPPORT = 36;
	public static final int RET_NOT_CLIENT_ACCOUNT =40;
	
	/**
	 * context must be non-null, since every branch resolves its text through it. The result is
	 * never null because the default branch covers unmatched codes. For example, 37
	 * (RET_USER_PWD_ERROR) has no case of its own and yields the unknown-error text.
	 */
	public static String getErrorTip(Context context, int retonCode) {
		String errorTip = null;
		switch(retonCode) {
		case RET_EXCEPTION_ERROR:
			errorTip = context.getString(R.string.err_exception);
			break;
		case RET_REQUIRE_TIMEOUT:
			errorTip = context.getString(R.string.err_timeout);
			break; 
		case RET_EXCEPTION_REQUEST:
			errorTip = context.getString(R.string.err_request_exception);
			break;
		case RET_EXCEPTION_NETWORK:
			errorTip = context.getString(R.string.err_network_exception);
			break;
		case RET_REQUIRE_PARAM:
			errorTip = context.getString(R.string.err_param);
			break;
		case RET_NO_PRIVILIGE:
			errorTip = context.getString(R.string.err_no_privi);
			break;
		case RET_DEVICE_IDNO_USED:
			errorTip = context.getString(R.string.err_idno_used);
			break;
		// Both codes fall through to the same device message.
		case RET_DEVICE_NO_EXIST:
		case RET_ACCOUNT_EXIST:
			errorTip = context.getString(R.string.err_device_no_exist);
			break;
			// 用户
		case RET_USER_NO_EXIST:
			errorTip = context.getString(R.string.err_user_no_exist);
			break;
		case RET_OLD_PWD_ERROR:
			errorTip = context.getString(R.string.err_old_pwd_wrong);
			break;
		case RET_NOT_CLIENT_ACCOUNT:
			errorTip = context.getString(R.string.err_no_client_account);
			break;
		case RET_USER_VERIFY_CODE:
			errorTip = context.getString(R.string.err_verify_code);
			break;	
			// Reached for every code without its own case, such as RET_SESSION_UNVALID (2) or
			// RET_USER_PWD_ERROR (37).
			default:
			errorTip = context.getString(R.string.err_unkown);
			break;
		}
		return errorTip;
	}
}
