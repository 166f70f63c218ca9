/*
 * Base for network configuration handlers: holds the Android context and preferences store for
 * subclasses, and its DoConfig default answers every function code with an empty string.
 */
package net.renvonia.gdispatch.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

public class TtxNetConfigBase {
    protected Context mContext;
    protected SharedPreferences mPreferences;   
    private final static Logger logger = LoggerFactory.getLogger();    
	
	public TtxNetConfigBase(Context context, SharedPreferences preferences) {
		mContext = context;
		mPreferences = preferences;
	}

	public String DoConfig(int function, String text) {
		return "";
	}
	
}
