/*
 * Runs the settings screen. onCreate binds the layout, shows the account, server and app version,
 * and points every setting row at click listeners. Each toggle flips a boolean in one private
 * preferences file and then re-reads it to set its button. Each dialog writes a choice into
 * GDispatchApp and the same file, then refreshes the matching label. Control parameters are stored
 * once per control type, keyed by the type index, and are also sent to the server. Sign-out clears
 * auto login, sends a logout request, opens the login screen and finishes. All handlers rely on
 * fields assigned in onCreate, so they can only run after it.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import net.renvonia.common.http.AbstractAsyncResponseListener;
import net.renvonia.common.http.AsyncHttpClient;
import net.renvonia.common.http.AsyncResponseListener;
import net.renvonia.common.util.ToastUtil;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.push.jiguang.JiGuangPushAlarmApi;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingExActivity extends Activity {
	/**
	 * Shared logger, used here only by onDestroy and the logout response listener.
	 */
	private final static Logger logger = LoggerFactory.getLogger();

	/**
	 * Opened once in onCreate and read by every update and change method. signOut opens the same
	 * file by name on its own.
	 */
	private SharedPreferences mPreferences;
	private GDispatchApp mDispatchApp; 
	
	private TextView mTvAccount;
	private TextView mTvServer;
	private LinearLayout mLyLogout;
	private LinearLayout mLyChnCount;
	private LinearLayout mLyMapType;	
	private TextView mTvMapType;
	private ToggleButton mBtnPushAlarm;	
	private ToggleButton mBtnAudioSamples16K;
	private ToggleButton mBtnEcho;
	private ToggleButton mBtnMapServer;
	private LinearLayout mLyModifyPwd;
	private LinearLayout mLyDueRemind;	
	private TextView mTvVersion;
	private LinearLayout mLyControlParamType;
	private LinearLayout mLyDuration;	
	private TextView mTvControlParamType;
	private TextView mTvControlParamDuration;
	private LinearLayout mLyApproach;	
	private TextView mTvControlParamApproach;
	private LinearLayout mLyPromptDuration;	
	private TextView mTvControlParamPromptDuration;	
	private TextView mTvMapDevCount;
	private LinearLayout mLyPrivacy;	
	
	/**
	 * One shared instance serves almost every row and toggle. It works out which view was clicked
	 * by comparing it against the fields above.
	 */
	private SettingClickListener mSettingClickListener;	
	/**
	 * Each dialog is kept in a field so its item or button handler can dismiss it. Each field is
	 * replaced every time its dialog is shown again.
	 */
	private AlertDialog mDlgMapType;	
	private AlertDialog mDlgMapDevCount;
	private AlertDialog mDlgControlParamType;
	private AlertDialog mDlgControlParam;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_ex);
		
		mDispatchApp = (GDispatchApp)getApplication();
		// The file name must match the one used in signOut, or the auto_login flag would be
		// cleared in a different file.
		mPreferences = getSharedPreferences("net.renvonia.gdispatch_cmsv9", Context.MODE_PRIVATE);
		
		mTvAccount = (TextView)findViewById(R.id.lySetting_tvAccount);
		mTvAccount.setText(mDispatchApp.getAccount());
		mTvServer = (TextView)findViewById(R.id.lySetting_tvServer);
		mTvServer.setText(mDispatchApp.getServer());
		mLyLogout = (LinearLayout)findViewById(R.id.lySetting_lyLogout);
		mLyChnCount = (LinearLayout)findViewById(R.id.lySetting_lyChnCount);
		mLyMapType = (LinearLayout)findViewById(R.id.lySetting_lySetMapType);
		mTvMapType = (TextView)findViewById(R.id.lySetting_tvMapType);
		mBtnPushAlarm = (ToggleButton)findViewById(R.id.lySetting_btnPushAlarm);	
		mBtnAudioSamples16K = (ToggleButton)findViewById(R.id.lySetting_btnAudioSamples16K);
		mBtnEcho = (ToggleButton)findViewById(R.id.lySetting_btnEcho);
		mLyControlParamType = (LinearLayout)findViewById(R.id.lySetting_lyControlParamType);
		mLyDuration = (LinearLayout)findViewById(R.id.lySetting_ly_Duration);
		mTvControlParamType = (TextView)findViewById(R.id.lySetting_tvControlParamType);	
		mTvControlParamDuration  = (TextView)findViewById(R.id.lySetting_tvDuration);			
		mLyApproach = (LinearLayout)findViewById(R.id.lySetting_ly_Approach);
		mTvControlParamApproach  = (TextView)findViewById(R.id.lySetting_tvApproach);
		mLyPromptDuration = (LinearLayout)findViewById(R.id.lySetting_ly_PromptDuration);
		mTvControlParamPromptDuration  = (TextView)findViewById(R.id.lySetting_tvPromptDuration);
		mLyModifyPwd = (LinearLayout)findViewById(R.id.lySetting_lyModifyPwd);
		mLyDueRemind = (LinearLayout)findViewById(R.id.lySetting_lyDueRemind);
		mBtnMapServer = (ToggleButton)findViewById(R.id.lySetting_btnMapServer);
		mTvVersion = (TextView)findViewById(R.id.lySetting_tvVersion);
		// If the package lookup throws NameNotFoundException, the empty string stays and the
		// version label is shown blank.
		String sVer = "";
		try{
			sVer = getPackageManager().getPackageInfo(GDispatchApp.APP_PACKAGE_NAME, 0).versionName;
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		mTvVersion.setText(sVer);
		mTvMapDevCount = (TextView)findViewById(R.id.setting_dev_value);
        LinearLayout layoutMapDevCount = (LinearLayout)findViewById(R.id.setting_layout_devcount);
        // The device-count row gets its own listener rather than the shared one.
        layoutMapDevCount.setOnClickListener(new MapDevCountClickListenerEx());
        
        mLyPrivacy = (LinearLayout)findViewById(R.id.lySetting_ly_Privacy);

        mSettingClickListener = new SettingClickListener();
		mLyLogout.setOnClickListener(mSettingClickListener);
		mLyChnCount.setOnClickListener(mSettingClickListener);
		mBtnPushAlarm.setOnClickListener(mSettingClickListener);
		mBtnAudioSamples16K.setOnClickListener(mSettingClickListener);
		mBtnEcho.setOnClickListener(mSettingClickListener);
		mLyMapType.setOnClickListener(mSettingClickListener);
		mBtnMapServer.setOnClickListener(mSettingClickListener);
		mLyControlParamType.setOnClickListener(mSettingClickListener);
		mLyDuration.setOnClickListener(mSettingClickListener);
		mLyPromptDuration.setOnClickListener(mSettingClickListener);
		mLyApproach.setOnClickListener(mSettingClickListener);
		mLyModifyPwd.setOnClickListener(mSettingClickListener);
		mLyDueRemind.setOnClickListener(mSettingClickListener);
		mLyPrivacy.setOnClickListener(mSettingClickListener);
		
		// Brings every label and toggle in line with the stored values before the user can act.
		// updateControlParamType already calls updateControlParam, so the next-but-one call
		// repeats that refresh.
		updateMapType();
		updateMapDevCount();	
		updatePushAlarm();
		updateServerMap();
		updateControlParamType();
		updateControlParam(mDispatchApp.getControlParamType());
		updateEcho();
		updateAudioSamples16K();
	}
	
    /**
     * Builds and shows the device-count picker. The stored count is formatted as a string and
     * matched against the list to preselect an entry. For example, a count of 16 matches "16" at
     * index 3. A count that is not in the list leaves index 0 ("1") preselected.
     */
    private void setupMapDevCount(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.map_dev_count);
        final String[] items = new String[]{"1","4", "8","16", "32", "48", "64"};
        String curDevCount = String.format("%d", mDispatchApp.getMapDevCount());
        int nCheckedItem = 0;
        for (int i = 0; i < items.length; i += 1) {
            if (items[i].equals(curDevCount)) {
                nCheckedItem = i;
                break;
            }
        }
        builder.setSingleChoiceItems(items, nCheckedItem,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped entry is parsed back to an int, so items must hold plain
                        // decimal numbers.
                        int nDevCount = Integer.parseInt(items[which]);
                        // Picking the value already in use skips the write and the refresh, and
                        // only closes the dialog.
                        if (nDevCount != mDispatchApp.getMapDevCount()) {
                        	mDispatchApp.setMapDevCount(nDevCount);
                            SharedPreferences.Editor editor = mPreferences.edit();
                            // Stores the value read back from the app after the set, not the
                            // parsed one, so the file holds whatever the app accepted.
                            editor.putInt("map_dev_count", mDispatchApp.getMapDevCount());
                            editor.commit();
                            updateMapDevCount();
                        }
                        // A single-choice list with no buttons does not close by itself, so every
                        // tap closes it here, including a tap on the current value.
                        mDlgMapDevCount.dismiss();
                    }
                });
        mDlgMapDevCount = builder.create();
        mDlgMapDevCount.show();
    }
    
    /**
     * Reads the count from the app object, not from preferences, so the label shows the value in
     * memory.
     */
    protected void updateMapDevCount(){
    	mTvMapDevCount.setText(String.format("%d", mDispatchApp.getMapDevCount()));
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		logger.debug("SettingActivity onDestroy");
	}

    /**
     * Handles the setParamInfo request sent from showControlParam. Its handler body is empty, so
     * the server's answer has no effect on the screen or on the stored values.
     */
    private final class ControlParamResponseListener extends AbstractAsyncResponseListener implements AsyncResponseListener {
        @Override
        public void onResponseReceived(final Throwable error) {
        }
    }
    
	/**
	 * Handles the reply to the logout request that signOut sends.
	 */
	final class LogoutResponseListener extends AbstractAsyncResponseListener implements AsyncResponseListener {
		@Override
		protected void onSuccess(JSONObject json){
			// Logs the reply only while the activity is not finishing.
			if (!isFinishing()){
				logger.log(Level.INFO, "LogoutResponseListener " + json.toString());
			}
			try{
				// getInt throws JSONException when "result" is missing or not numeric, and that
				// exception is logged below. The value itself is not used.
				json.getInt("result");
			}catch(JSONException e){
				e.printStackTrace();
				logger.log(Level.INFO, "LogoutResponseListener faile @@@ JSONException " + e.getMessage());
			}
		}
        @Override
        protected void onFailure(Throwable error){
        	logger.log(Level.INFO, "DeviceResponseListener onFailure " + error.toString());
        	// On failure the error is always logged first. The finishing check only returns early,
        	// because nothing follows it.
        	if (isFinishing()){
        		return;
        	}
        }
	}
	
	/**
	 * Logs the user out and hands control to the login screen. Order matters: auto_login is
	 * cleared first, the logout request is sent next, the app is flagged as logged out and
	 * switching account, LoginActivity starts, the main activity exits, vehicles are cleared, and
	 * this screen finishes with RESULT_OK.
	 */
	protected void signOut() {		
		SharedPreferences preferences = getSharedPreferences("net.renvonia.gdispatch_cmsv9", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("auto_login", false);
		editor.commit();
		
		String strURL;
		// With alarm push enabled in the app, the logout URL also carries the push registration id
		// and type=2, and push is stopped on the device. Otherwise the URL is the bare logout
		// action.
		if(mDispatchApp.getAlarmPush()){
			strURL = mDispatchApp.getServerAddress() + "LoginAction_logout.action?isApp=1&register="
					+ mDispatchApp.getmPushAlarmRid() + "&type=2";
			JiGuangPushAlarmApi.stopPushAlarm(getApplicationContext());
		}else{
			strURL = mDispatchApp.getServerAddress() + "LoginAction_logout.action";
		}
        // The server address is read here, before any app state is reset below.
        AsyncHttpClient.sendRequest(this, strURL, null, new LogoutResponseListener());
        
		mDispatchApp.setLogout(true);
		mDispatchApp.setChangeAccount(true);	
        Intent intent = new Intent();
        intent.putExtra("auto_login", false);
        intent.setClass(this, LoginActivity.class);
        startActivity(intent);
        	
        // getMainActivity's result is dereferenced directly, so a null main activity would throw
        // here and stop the remaining steps.
        mDispatchApp.getMainActivity().exit();
    	mDispatchApp.clearAllVehicle();

        setResult(RESULT_OK);
        finish();
	}
	
	/**
	 * Routes clicks by testing the clicked view against each stored field in turn. The first match
	 * wins, and a view that matches none does nothing.
	 */
	final class SettingClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if(view.equals(mLyLogout)){
				signOut();
			}
			else if(view.equals(mLyMapType)){
				showMapType();
			}
			else if(view.equals(mBtnPushAlarm)){
				doChangePushAlarm();
			}
			else if(view.equals(mBtnAudioSamples16K)){
				doChangeAudioSamples16K();
			}
			else if(view.equals(mBtnMapServer)){
				doChangeServerMap();
			}else if(view.equals(mLyDuration)
					|| view.equals(mLyPromptDuration)
					|| view.equals(mLyApproach)){
				// The three control-parameter rows open their dialog only when getUserType returns
				// true. Otherwise the click is ignored.
				if(mDispatchApp.getUserType()){
					showControlParam();
				}
			}
			else if(view.equals(mLyControlParamType)){
				if(mDispatchApp.getUserType()){
					showControlParamType();
				}
			}
			else if(view.equals(mBtnEcho)){
				doChangeEcho();
			}
			else if(view.equals(mLyModifyPwd)){
				Intent intent = new Intent();
				intent.setClass(getActivity(), ModifyPwdActivityBk.class);
				// Each screen is started with its own request code from the constants declared
				// below.
				startActivityForResult(intent, ACTIVITY_MODIFI_PWD);
			}else if(view.equals(mLyDueRemind)){
				Intent intent = new Intent();
				intent.setClass(getActivity(), DueReminderActivity.class);
				startActivityForResult(intent, ACTIVITY_DUE_REMIND);
			}else if(view.equals(mLyPrivacy)){
				Intent intent = new Intent();
				intent.setClass(getActivity(), PriStatementActivity.class);
				startActivityForResult(intent, ACTIVITY_PRI_STATEMENT);
			}
		}
		
	}
	
	/**
	 * Shows the map picker. The preselection starts at index 1 when isMapBaidu is true and index 2
	 * otherwise. isMapGoogle then overrides it to 0, so the Google check takes priority if both
	 * hold.
	 */
	protected void showMapType(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.set_map_type);
        int nCheckedItem = 0;
        if(mDispatchApp.isMapBaidu()){
        	nCheckedItem = 1;
        }
        else{
        	nCheckedItem = 2;
        }
        if(mDispatchApp.isMapGoogle()){
        	nCheckedItem = 0;
        }
        builder.setSingleChoiceItems(new String[]{getString(R.string.map_google), 
        	getString(R.string.map_baidu), getString(R.string.map_bing)}, nCheckedItem,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 1 = Google, 2 = Baidu, 3 = Bing
                        if(0 == which){
                        	mDispatchApp.setMapType(1);
                        }
                        else if(1 == which){
                        	mDispatchApp.setMapType(2);
                        }else{
                        	mDispatchApp.setMapType(3);
                        }
                        // Persists the new code and refreshes the label before the toast is shown
                        // and the dialog is closed.
                        doChangeMapType();
                        ToastUtil.showToast(SettingExActivity.this, R.string.map_change_tip);
                        mDlgMapType.dismiss();
                    }
                });
        mDlgMapType = builder.create();
        mDlgMapType.show();
	}
	
	/**
	 * Writes the app's current map code under "map_type" with a synchronous commit, then refreshes
	 * the label.
	 */
	protected void doChangeMapType(){	
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("map_type", mDispatchApp.getMapType());
        editor.commit();
        updateMapType();
	}
	
	/**
	 * Shows the control-type picker. The list index equals the stored type, 0 to 2, and a stored
	 * value above 3 falls back to the first entry.
	 */
	protected void showControlParamType(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.setting_control_param_type);
        int nCheckedItem = 0;
        nCheckedItem = mDispatchApp.getControlParamType();
        if(nCheckedItem>3){
        	nCheckedItem = 0;
        }
        builder.setSingleChoiceItems(new String[]{getString(R.string.setting_control_param_type_close_video), 
        		getString(R.string.setting_control_param_type_close_video_no_operation),
        		getString(R.string.setting_control_param_type_close_talkback_monitor)}, nCheckedItem,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(0 == which){
                        	mDispatchApp.setControlParamType(0);
                        }
                        else if(1 == which){
                        	mDispatchApp.setControlParamType(1);
                        }else{
                        	mDispatchApp.setControlParamType(2);
                        }
                        doChangeControlParamType();
                        mDlgControlParamType.dismiss();
                    }
                });
        mDlgControlParamType = builder.create();
        mDlgControlParamType.show();
	}
	
	/**
	 * Persisting the type also triggers a refresh of the duration and approach rows through
	 * updateControlParamType.
	 */
	protected void doChangeControlParamType(){	
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt("control_param_type", mDispatchApp.getControlParamType());
        editor.commit();
        updateControlParamType();
	}
	
	/**
	 * Type 1 and type 2 get their own labels, and any other value shows the type 0 label. It then
	 * reloads the parameter rows for the current type, so switching type swaps in that type's
	 * stored values.
	 */
	protected void updateControlParamType(){
		String sControlParamType = getString(R.string.setting_control_param_type_close_video);
        if(mDispatchApp.getControlParamType() == 1){
        	sControlParamType = getString(R.string.setting_control_param_type_close_video_no_operation);
        }else if(mDispatchApp.getControlParamType() == 2){
        	sControlParamType = getString(R.string.setting_control_param_type_close_talkback_monitor);
        }
        updateControlParam(mDispatchApp.getControlParamType());
        mTvControlParamType.setText(sControlParamType);
	}
	
	/**
	 * Reads the three values stored for one control type. The type number is appended to each key,
	 * so type 1 uses "control_param_duration1" and so on. When a key is absent, the default comes
	 * from the GDispatchApp array at index paramType, so paramType must be a valid index of those
	 * arrays.
	 */
	protected void updateControlParam(int paramType){
        int nDuration = mPreferences.getInt(String.format("control_param_duration%d", paramType), GDispatchApp.PREFERENCES_DEFAULT_CONTROL_PARAM_DURATION[paramType]);
        boolean bApproach = mPreferences.getBoolean(String.format("control_param_approach%d", paramType), GDispatchApp.PREFERENCES_DEFAULT_CONTROL_PARAM_APPROACH[paramType]);
        int nPromptDuration = mPreferences.getInt(String.format("control_param_promptduration%d", paramType), GDispatchApp.PREFERENCES_DEFAULT_CONTROL_PARAM_PROMPTDURATION[paramType]);
        mTvControlParamDuration.setText(String.valueOf(nDuration));
        // With approach on, the prompt-duration row is shown and filled. With it off, the row is
        // hidden and its old text is left as it was.
        if(bApproach){
        	mLyPromptDuration.setVisibility(View.VISIBLE);
        	mTvControlParamApproach.setText(getString(R.string.setting_control_param_remind_close));
        	mTvControlParamPromptDuration.setText(String.valueOf(nPromptDuration));
        }
        else{
        	mLyPromptDuration.setVisibility(View.GONE);
        	mTvControlParamApproach.setText(getString(R.string.setting_control_param_auto_close));
        }
	}
	
	/**
	 * Opens the edit dialog for the current control type, prefilled from preferences or from the
	 * defaults. The type is captured once in nTmpParamType, so the OK handler writes to the type
	 * that was active when the dialog opened.
	 */
	protected void showControlParam(){
        LayoutInflater factory = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        View textInputView = factory.inflate(R.layout.edit_text_control_param, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(textInputView);
        int nParamType = mDispatchApp.getControlParamType();
        int nDuration = mPreferences.getInt(String.format("control_param_duration%d", nParamType), GDispatchApp.PREFERENCES_DEFAULT_CONTROL_PARAM_DURATION[nParamType]);
        boolean bApproach = mPreferences.getBoolean(String.format("control_param_approach%d", nParamType), GDispatchApp.PREFERENCES_DEFAULT_CONTROL_PARAM_APPROACH[nParamType]);
        final int nPromptDuration = mPreferences.getInt(String.format("control_param_promptduration%d", nParamType), GDispatchApp.PREFERENCES_DEFAULT_CONTROL_PARAM_PROMPTDURATION[nParamType]);
        final int nTmpParamType = nParamType;
        
        final EditText editTextDuration = (EditText)textInputView.findViewById(R.id.editTextDuration);
        final ToggleButton toggleButtonApproach = (ToggleButton)textInputView.findViewById(R.id.toggleButtonApproach);
        final EditText editTextPromptDuration = (EditText)textInputView.findViewById(R.id.editTextPromptDuration);
        final TableRow tableRowPromptDuration = (TableRow)textInputView.findViewById(R.id.tableRowPromptDuration);
        editTextDuration.setText(String.valueOf(nDuration));
        toggleButtonApproach.setChecked(bApproach);
        // Turning approach on shows the prompt row and resets its text to the stored value, which
        // discards anything typed before it was turned off.
        toggleButtonApproach.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View arg0) {
				if(toggleButtonApproach.isChecked()){
					tableRowPromptDuration.setVisibility(View.VISIBLE);
					editTextPromptDuration.setText(String.valueOf(nPromptDuration));
				}
				else{
					tableRowPromptDuration.setVisibility(View.GONE);
				}
			}
		});
        if(bApproach){
        	tableRowPromptDuration.setVisibility(View.VISIBLE);
        	editTextPromptDuration.setText(String.valueOf(nPromptDuration));
        }
        else{
        	tableRowPromptDuration.setVisibility(View.GONE);
        }
        
        
        builder.setTitle(R.string.setting_control_param_title);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// The positive button validates the input, saves it under the captured type, sends
            	// it to the server, and then refreshes the labels.
            	boolean bApproach = toggleButtonApproach.isChecked();
            	int nPromptDurationTmp = 0;
                
                String sTmp = editTextPromptDuration.getText().toString();
                // An empty prompt field leaves nPromptDurationTmp at 0. Text that is not a number
                // would make Integer.valueOf throw NumberFormatException.
                if(sTmp!=null && (sTmp.equals(""))==false){
                	nPromptDurationTmp = Integer.valueOf(sTmp);
                	// With approach on, a prompt duration above 30 shows a warning and returns
                	// before anything is saved or sent. For example, 45 is rejected and 30 is
                	// accepted.
                	if(bApproach && nPromptDurationTmp > 30){
    					Toast.makeText(getActivity().getApplicationContext(), 
    						getString(R.string.setting_control_param_remind), 
								Toast.LENGTH_LONG).show();
    					return;
    				}
                }
                
            	// The server numbers types from 1, so stored type 0 is sent as "1".
            	String sParamType = String.valueOf(nTmpParamType + 1);
                // An empty duration field returns without saving or sending anything.
                if(editTextDuration.getText().toString().equals("")){
                	return;
                }
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putInt(String.format("control_param_duration%d", nTmpParamType), 
                		Integer.valueOf(editTextDuration.getText().toString()));
                editor.putBoolean(String.format("control_param_approach%d", nTmpParamType), 
                		toggleButtonApproach.isChecked());
                // The prompt duration is saved only when approach is on. With it off, the
                // previously stored value is kept.
                if(bApproach){
                	editor.putInt(String.format("control_param_promptduration%d", nTmpParamType),
                		nPromptDurationTmp);
                }
                editor.commit();
                
                String strURL;
                // p2 sends the approach flag as 1 or 0. p1 and p3 are the raw field texts, and p3
                // is sent even when its row is hidden. For example, type 0 with duration 60,
                // approach on and prompt 10 gives "type=1&p1=60&p2=1&p3=10".
                if(bApproach){
					strURL = mDispatchApp.getServerAddress() + "StandardUserAction_setParamInfo.action?" +
						"type=" + sParamType + "&" +
						"p1=" + editTextDuration.getText().toString() + "&" +
						"p2=1&" +
						"p3=" + editTextPromptDuration.getText().toString();
				}
				else{
					strURL = mDispatchApp.getServerAddress() + "StandardUserAction_setParamInfo.action?" +
						"type=" + sParamType + "&" +
						"p1=" + editTextDuration.getText().toString() + "&" +
						"p2=0&" +
						"p3=" + editTextPromptDuration.getText().toString();
				}
                AsyncHttpClient.sendRequest(SettingExActivity.this, strURL, null, new ControlParamResponseListener());
                // commit has already written synchronously, so this refresh reads the values just
                // saved.
                updateControlParam(nTmpParamType);
                mDlgControlParam.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	 mDlgControlParam.dismiss();
            }
        });
        mDlgControlParam = builder.create();
        mDlgControlParam.show();
	}

	/**
	 * Code 1 and code 3 get their own names. Any other code, including 2, shows the default name
	 * set first.
	 */
	protected void updateMapType(){	
		String sMapType = getString(R.string.map_baidu);
        if(mDispatchApp.getMapType() == 1){
        	sMapType = getString(R.string.map_google);
        }else if(mDispatchApp.getMapType() == 3){
        	sMapType = getString(R.string.map_bing);
        }
        mTvMapType.setText(sMapType);
	}
	
	/**
	 * Flips the stored push flag, which defaults to true when absent, rather than reading the
	 * button state. updatePushAlarm then makes the button match the file.
	 */
	protected void doChangePushAlarm(){	
		boolean bIsPushAlarm = mPreferences.getBoolean("push_alarm", true);
        bIsPushAlarm = !bIsPushAlarm;
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("push_alarm", bIsPushAlarm);
        editor.commit();
        ToastUtil.showToast(this, R.string.alarmpush_change_tip);
        updatePushAlarm();
	}
	
	protected void updatePushAlarm(){
		boolean bIsPushAlarm = mPreferences.getBoolean("push_alarm", true);
		mBtnPushAlarm.setChecked(bIsPushAlarm);
		// Only turning push off acts on the push service here. Turning it on only changes the
		// stored flag and the button.
		if(bIsPushAlarm == false){
			JiGuangPushAlarmApi.stopPushAlarm(getApplicationContext());
		}
	}
	
	/**
	 * Same flip-store-refresh pattern as push alarm, but the key defaults to false and no service
	 * is touched.
	 */
	protected void doChangeAudioSamples16K(){	
        boolean audioSamples16K = mPreferences.getBoolean("audio_samples_16k", false);
        audioSamples16K = !audioSamples16K;
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("audio_samples_16k", audioSamples16K);
        editor.commit();
        ToastUtil.showToast(this, R.string.audioSamples16K_change_tip);
        updateAudioSamples16K();
	}
	
	protected void updateAudioSamples16K(){
		boolean audioSamples16K = mPreferences.getBoolean("audio_samples_16k", false);
		mBtnAudioSamples16K.setChecked(audioSamples16K);
	}
	
	protected void doChangeEcho(){	
        // The default for a missing key comes from GDispatchApp.PREFERENCES_IS_USER_ECHO, and
        // updateEcho uses the same default so both always agree.
        boolean bIsUserEcho = mPreferences.getBoolean("used_echo", GDispatchApp.PREFERENCES_IS_USER_ECHO);
        bIsUserEcho = !bIsUserEcho;
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("used_echo", bIsUserEcho);
        editor.commit();
        ToastUtil.showToast(this, R.string.echo_change_tip);
        updateEcho();
	}
	
	protected void updateEcho(){
		boolean bIsUserEcho = mPreferences.getBoolean("used_echo", GDispatchApp.PREFERENCES_IS_USER_ECHO);
		mBtnEcho.setChecked(bIsUserEcho);
	}
	
	/**
	 * Unlike the other toggles, this one also pushes the new value into the app object before
	 * persisting it.
	 */
	protected void doChangeServerMap(){	
        boolean bIsServerMap = mPreferences.getBoolean("map_server", false);
        bIsServerMap = !bIsServerMap;
        mDispatchApp.setServerMap(bIsServerMap);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("map_server", bIsServerMap);
        editor.commit();
        ToastUtil.showToast(this, R.string.map_change_tip);
        updateServerMap();
	}
	
	protected void updateServerMap(){
		boolean bIsServerMap = mPreferences.getBoolean("map_server", false);
		mBtnMapServer.setChecked(bIsServerMap);
	}
	
	/**
	 * Returns this activity for code in inner classes and anonymous listeners, where this would
	 * refer to the listener.
	 */
	public Activity getActivity(){
		return this;	
	}
	
    /**
     * Request codes passed to startActivityForResult by SettingClickListener, one for each screen
     * it launches.
     */
    private final static int ACTIVITY_MODIFI_PWD = 3005;
    private final static int ACTIVITY_DUE_REMIND = 3006;
    private final static int ACTIVITY_PRI_STATEMENT = 3007;

	/**
	 * Builds and shows a new device-count dialog on every click of its row.
	 */
	final class MapDevCountClickListenerEx implements View.OnClickListener {
	    @Override
	    public void onClick(View view) {
	        setupMapDevCount();
	    }
	}

}
