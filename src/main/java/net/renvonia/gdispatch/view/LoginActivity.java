/*
 * Runs the login screen. On creation it loads saved credentials and settings from a private
 * SharedPreferences file into the shared GDispatchApp object, fills the account, password and
 * server fields, and builds the saved-account list behind the dropdown. It then either opens the
 * main screen, logs in automatically, or waits for a click. doLogin validates the fields,
 * optionally asks the login server for a web port through WebPortResponseListener, then calls
 * login2Svr, whose LoginResponseListener saves the credentials and opens MainActivity on result 0.
 * doLoginCMSV6 instead stores the credentials and hands off to SplashActivity, finishing when it
 * returns. UserHandler applies selections and deletions from the dropdown adapter to the same list
 * and fields.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.List;

import net.renvonia.common.http.AbstractAsyncResponseListener;
import net.renvonia.common.http.AsyncHttpClient;
import net.renvonia.common.util.PermissionUtils;
import net.renvonia.common.util.ToastUtil;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.adapter.LoginOptionsAdapter;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.model.UserLoginLite;
import net.renvonia.gdispatch.widget.WaitDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements WaitDialog.WaitCancelListener {

    /**
     * One static logger for all instances; it records the login address and account, the port
     * reply and port lookup failures.
     */
    final static private Logger logger = LoggerFactory.getLogger();

    /**
     * Cleared only in showMainActivity, just before switching to the main screen.
     */
    private boolean mIsExitService = true;
    private GDispatchApp mDipatchApp;

    private SharedPreferences mPreferences;

    /*登陆界面控件*/
    private EditText mEditTextPwd;
    private EditText mEditTextAccount;
    private EditText mEditTextServer;
    /**
     * Read from preferences in onCreate; mAccount is left null when PREFERENCES_USED_ANDROID_ID is
     * set, which keeps the fallback entry at onCreate's end from being added.
     */
    private String mAccount;
    private String mPassword;
    private String mServer;

    private RelativeLayout mLyLogin;
    private TextView mTvLogin;

    private WaitDialog mWaitDialog;

    /**
     * Set by cancelLogin and reset by doLogin; the port listener checks it so a cancelled login
     * does not go on to login2Svr when the port reply arrives.
     */
    private boolean mIsCancel = false;

    private Handler mHandler;

    private ImageView mImgLogo;
    private ImageView mImgAccountShow;
    /**
     * Owned by the application object and shared with LoginOptionsAdapter; indexes in
     * UserHandler's messages refer to positions in this list, not to preference slot numbers.
     */
    private List<UserLoginLite> mListAccountMsg;

    private PopupWindow selectPopupWindow = null;
    private LoginOptionsAdapter optionsAdapter = null;
    private ListView mListView;

    /**
     * mShowing mirrors whether the dropdown is open and is kept in step by the click listener and
     * mDismissListener; mInitPopup makes the popup get built once, on the first arrow click.
     */
    private boolean mShowing;
    private boolean mInitPopup;

    /**
     * Runs on every close, including outside touches and selections, so the arrow and flag are
     * reset and the next click opens the popup again.
     */
    private PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener() {
        public void onDismiss() {
            mShowing = false;
            mImgAccountShow.setImageResource(R.drawable.login_arrow_down);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences = getSharedPreferences("net.renvonia.gdispatch_cmsv9", MODE_PRIVATE);
        mDipatchApp = (GDispatchApp)getApplication();
        setContentView(R.layout.login);
        //不是任务栈根且从桌面图标启动时直接finish
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        /*登陆界面控件*/
        mEditTextAccount = (EditText) findViewById(R.id.login_editview_account);
        mEditTextPwd = (EditText) findViewById(R.id.login_edittext_pwd);
        mEditTextServer = (EditText) findViewById(R.id.login_edittext_server);
        mImgAccountShow = (ImageView)findViewById(R.id.login_iv_account_show);
        mTvLogin = (TextView)findViewById(R.id.lyLogin_tvSave);
        //点击登陆
        mLyLogin = (RelativeLayout)findViewById(R.id.lyLogin_lySave);
        mLyLogin.setOnClickListener(new LoginClickListener());
        //点击选择登录
        mImgAccountShow.setOnClickListener(new LoginClickListener());
        //上次登陆的账号密码
        mHandler = new UserHandler();
        mListAccountMsg = mDipatchApp.getmListAccountMsg();
        // The list lives on the application object, so it is emptied before being rebuilt to keep
        // repeated onCreate calls from adding duplicates.
        mListAccountMsg.clear();
        // In this mode the account field is locked and shows whatever account the application
        // object already holds; the stored "account" key is not read.
        if(GDispatchApp.PREFERENCES_USED_ANDROID_ID){
            mEditTextAccount.setEnabled(false);
        }else{
            mAccount = mPreferences.getString("account", GDispatchApp.PREFERENCES_DEFAULT_ACCOUNT);
            mDipatchApp.setAccount(mAccount);
        }
        mEditTextAccount.setText(mDipatchApp.getAccount());
        // Without a saved password the field is prefilled with "000000".
        mPassword = mPreferences.getString("password", "000000");
        mEditTextPwd.setText(mPassword);

        mServer = mPreferences.getString("server", GDispatchApp.PREFERENCES_DEFAULT_SERVER);
        mEditTextServer.setText(mServer);
        mDipatchApp.setServer(mServer);

        mDipatchApp.setGeoAddress(mPreferences.getBoolean("geo_address", true));
        mDipatchApp.setCountry(getResources().getConfiguration().locale.getCountry());
        mDipatchApp.setLanguage(getResources().getConfiguration().locale.getLanguage());
        // True only when the locale country is exactly "CN".
        mDipatchApp.setCn(getResources().getConfiguration().locale.getCountry().equals("CN"));
        mDipatchApp.setGeoAddress(mPreferences.getBoolean("geo_address", true));
        mDipatchApp.setGpsFix(mPreferences.getBoolean("gps_fix", true));
        mDipatchApp.setServerMap(mPreferences.getBoolean("map_server", false));
        mDipatchApp.setSpeedUnit(mPreferences.getInt("speed_unit", 0));
        mDipatchApp.setPushChannelNum(mPreferences.getInt("push_channel_num", 0));
        // The flag only changes the default for a missing "push_alarm" key: false when set, true
        // otherwise; a stored value wins either way.
        if(GDispatchApp.IS_HAVE_NOT_ALARMPUSH) {
            mDipatchApp.setAlarmPush(mPreferences.getBoolean("push_alarm", false));
        }else {
            mDipatchApp.setAlarmPush(mPreferences.getBoolean("push_alarm", true));
        }

        // Each slot i reads three indexed keys, falling back to entry i of the three default
        // arrays, so those arrays must be at least as long as PREFERENCES_DEFAULT_ACCOUNT_MORE. A
        // slot is skipped only when all three values are empty; account "a" with empty password
        // and server is still listed.
        for (int i = 0; i < GDispatchApp.PREFERENCES_DEFAULT_ACCOUNT_MORE.length; i++){
            String account = mPreferences.getString(String.format("account_3des_more%d", i), GDispatchApp.PREFERENCES_DEFAULT_ACCOUNT_MORE[i]);
            String pwd = mPreferences.getString(String.format("password_3des_more%d", i), GDispatchApp.PREFERENCES_DEFAULT_PASSWORD_MORE[i]);
            String strServer = mPreferences.getString(String.format("server_3des_more%d", i), GDispatchApp.PREFERENCES_DEFAULT_SERVER_MORE[i]);
            if (account.equals("") && pwd.equals("") && strServer.equals("")){
                continue;
            }
            UserLoginLite mUserLoginMsg = new UserLoginLite();
            mUserLoginMsg.setAccount(account);
            mUserLoginMsg.setPassword(pwd);
            mUserLoginMsg.setServerip(strServer);
            mListAccountMsg.add(mUserLoginMsg);
        }

        // If no slot produced an entry, the last used account becomes the only dropdown entry,
        // provided it is non-empty.
        if(mListAccountMsg.size() == 0 && mAccount != null && !mAccount.equals("")){
            UserLoginLite mUserLoginMsg = new UserLoginLite();
            mUserLoginMsg.setAccount(mAccount);
            mUserLoginMsg.setPassword(mPassword);
            mUserLoginMsg.setServerip(mServer);
            mListAccountMsg.add(0,mUserLoginMsg);
        }

        // The permission request does not gate login: the code below runs right away, and a
        // refusal only shows a toast.
        String[] permissions = {android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION};
        PermissionUtils.getInstance().chekPermissions(getActivity(), permissions, permissionsResult);


        // Outside client mode, PREFERENCES_NO_LOGIN_PAGE jumps straight to the main screen unless
        // the user came here to change account; otherwise "auto_login", which defaults to true,
        // starts doLogin. The change-account flag is reset after either branch.
        if (!GDispatchApp.PREFERENCES_IS_CLIENT_MODE) {
            if(GDispatchApp.PREFERENCES_NO_LOGIN_PAGE && !mDipatchApp.getChangeAccount()){
                showMainActivity();
            }else if (mPreferences.getBoolean("auto_login", true)) {
                doLogin();
            }
            mDipatchApp.setChangeAccount(false);
        } else {
            if (mPreferences.getBoolean("auto_login", true)) {
                doLoginCMSV6();
            }
        }
    }

    /**
     * Granting needs no action; only a refusal is reported.
     */
    PermissionUtils.IPermissionsResult permissionsResult = new PermissionUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
        }

        @Override
        public void forbitPermissons() {
            Toast.makeText(getActivity(), R.string.toast_permission_no_through, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Gives the inner listener classes this activity as a plain Activity reference.
     */
    public Activity getActivity() {
        return this;
    }
    /**
     * Forwards the grant result to PermissionUtils so it can call permissionsResult.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.getInstance().onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
    }
    /**
     *  CMSV6版本的登录
     */
    protected void doLoginCMSV6() {
        // Account and server are trimmed but the password is not, so " pw " is sent with its
        // spaces.
        String server = mEditTextServer.getText().toString().trim();
        String pwd = mEditTextPwd.getText().toString();
        String account = mEditTextAccount.getText().toString().trim();

        // Checks run in the order account, password, server; the first empty one shows its toast
        // and stops the login.
        if( account.length() == 0){
            Toast.makeText(this, this.getResources().getString(R.string.login_account_empty) ,Toast.LENGTH_SHORT).show();
            return;
        }
        if( pwd.length() == 0){
            Toast.makeText(this, this.getResources().getString(R.string.login_pwd_empty) ,Toast.LENGTH_SHORT).show();
            return;
        }
        if( server.length() == 0){
            Toast.makeText(this, this.getResources().getString(R.string.login_server_empty) ,Toast.LENGTH_SHORT).show();
            return;
        }

        mDipatchApp.setServer(server);
        mDipatchApp.setAccount(account);
        mDipatchApp.setPassword(pwd);

        // The stored "map_type" wins; only its default depends on the locale, 2 for "CN" and 3
        // otherwise.
        int mapTypeDefault = getResources().getConfiguration().locale.getCountry().equals("CN") ? 2 : 3;
        mDipatchApp.setMapType(mPreferences.getInt("map_type", mapTypeDefault));
        mDipatchApp.setMapDevCount(mPreferences.getInt("map_dev_count", 1));
        mDipatchApp.setVideoMode(mPreferences.getInt("video_mode", 1));

        Intent intentSplash = new Intent();
        intentSplash.setClass(LoginActivity.this, SplashActivity.class);
        // The result comes back in onActivityResult, which decides whether this screen closes.
        startActivityForResult(intentSplash, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests sent with this activity and closes the wait dialog so it does not
        // outlive the window.
        cancelLogin();
    }

    @Override
    public boolean onWaitCancel() {
        // Only cancels the outstanding requests; it does not touch mIsCancel.
        AsyncHttpClient.cancelRequest(this);
        return false;
    }

    /**
     * The popup takes the account field's current width, so it has to be built after layout, which
     * is why it is created on the first arrow click. It is focusable, and the background drawable
     * is what lets setOutsideTouchable close it on outside taps.
     */
    private void initPopupWindow() {
        // 获取自定义布局文件login_options.xml的视图
        View mChooseDialogView = getLayoutInflater().inflate(
                R.layout.login_options, null);

        mListView = (ListView) mChooseDialogView.findViewById(R.id.list);

        // 设置一个下拉的列表选择项
        optionsAdapter = new LoginOptionsAdapter(this, mHandler, mListAccountMsg);
        mListView.setAdapter(optionsAdapter);

        // 获得宽度
        int dialogWidth = mEditTextAccount.getWidth();

        // 创建PopupWindow对象，指定宽度和高度
        selectPopupWindow = new PopupWindow(mChooseDialogView, dialogWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // 点击空白外面关闭
        selectPopupWindow.setOutsideTouchable(true);
        // 设置背景图片
        selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        //关闭事件
        selectPopupWindow.setOnDismissListener(mDismissListener);

    }

    /**
     * Drops the list 3 pixels up so it overlaps the bottom edge of the account field.
     */
    protected void PopupWindowShowing() {
        // 在账号输入框下方弹出下拉菜单
        selectPopupWindow.showAsDropDown(mEditTextAccount, 0, -3);
    }

    /**
     * Account and password go as URL-encoded query parameters using the single-argument
     * URLEncoder.encode, so "a b" becomes "a+b". Only the address and account are logged, and the
     * reply goes to LoginResponseListener.
     */
    protected void login2Svr() {
        String requestUrl = mDipatchApp.getServerAddress()
                + "StandardLoginAction_terminalLogin.action?userAccount="
                + URLEncoder.encode(mDipatchApp.getAccount()) + "&password="
                + URLEncoder.encode(mDipatchApp.getPassword());
        logger.log(Level.INFO, "login2Svr: " + mDipatchApp.getServerAddress()
                + " account: " + mDipatchApp.getAccount());
        AsyncHttpClient.sendRequest(this, requestUrl, null,
                new LoginResponseListener());
    }

    /**
     * Preferences are reread per slot because the dropdown list skips empty slots, so list
     * positions differ from slot numbers; with slot 0 empty and slot 1 filled, list index 0 is
     * slot 1. Returns the first slot whose three values all match, or -1, as for the fallback
     * entry built from the "account" key.
     */
    private int findAccountSlot(UserLoginLite user) {
        for (int i = 0; i < GDispatchApp.PREFERENCES_DEFAULT_ACCOUNT_MORE.length; i++) {
            String account = mPreferences.getString(String.format("account_3des_more%d", i), GDispatchApp.PREFERENCES_DEFAULT_ACCOUNT_MORE[i]);
            String pwd = mPreferences.getString(String.format("password_3des_more%d", i), GDispatchApp.PREFERENCES_DEFAULT_PASSWORD_MORE[i]);
            String strServer = mPreferences.getString(String.format("server_3des_more%d", i), GDispatchApp.PREFERENCES_DEFAULT_SERVER_MORE[i]);
            if (account.equals(user.getAccount()) && pwd.equals(user.getPassword()) && strServer.equals(user.getServerip())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Unlike doLoginCMSV6, this path stays on this screen and talks to the server itself.
     */
    protected void doLogin() {
        //获得 用户输入的用户名和口令
        String server = mEditTextServer.getText().toString().trim();
        String pwd = mEditTextPwd.getText().toString();
        String account = mEditTextAccount.getText().toString().trim();

        if( account.length() == 0){
            Toast.makeText(this, this.getResources().getString(R.string.login_account_empty) ,Toast.LENGTH_SHORT).show();
            return;
        }
        if( pwd.length() == 0){
            Toast.makeText(this, this.getResources().getString(R.string.login_pwd_empty) ,Toast.LENGTH_SHORT).show();
            return;
        }
        if( server.length() == 0){
            Toast.makeText(this, this.getResources().getString(R.string.login_server_empty) ,Toast.LENGTH_SHORT).show();
            return;
        }

        GDispatchApp app = (GDispatchApp) getApplication();
        int mapTypeDefault = getResources().getConfiguration().locale.getCountry().equals("CN") ? 2 : 3;
        app.setMapType(mPreferences.getInt("map_type", mapTypeDefault));

        // Reset before the request so a cancel from an earlier attempt cannot stop this one.
        mIsCancel = false;
        showLoading();
        mDipatchApp.setServer(server);
        mDipatchApp.setAccount(account);
        mDipatchApp.setPassword(pwd);
        // If the server string already has a port, login goes straight out; otherwise the login
        // server is first asked for the web port, with two 20*1000 timeouts, and login2Svr follows
        // whatever the outcome.
        if (mDipatchApp.isServerHasPort())
        {
            login2Svr();
        }
        else
        {
            AsyncHttpClient.sendRequestEx(this, mDipatchApp.getLoginSvrAddress()+"3/22", null, new WebPortResponseListener(), 20*1000, 20*1000);
        }
    }

    /**
     * Creates one WaitDialog lazily, with this activity as its cancel listener, and reuses it for
     * later attempts.
     */
    protected void showLogining() {
        if (mWaitDialog == null) {
            mWaitDialog = new WaitDialog(this, this);
        }
        mWaitDialog.show();
    }

    protected void cancelLogin() {
        AsyncHttpClient.cancelRequest(this);
        hideWaitDialog();
        // Set after cancelling so a port reply arriving later does not start login2Svr.
        mIsCancel = true;
    }

    protected void hideWaitDialog() {
        // Safe to call when no dialog exists yet or it is already hidden.
        if ((mWaitDialog != null) && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }

    /**
     * Saves the last successful login to the single-account keys and sets auto_login so the next
     * launch logs in without a click; the indexed dropdown slots are not changed. commit writes
     * synchronously.
     */
    protected void saveUserInfo() {
        String account = mDipatchApp.getAccount();
        String password = mDipatchApp.getPassword();
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("account", account);
        editor.putString("password", password);
        editor.putString("server", mDipatchApp.getServer());
        editor.putBoolean("auto_login", true);
        editor.commit();
    }

    /**
     * A reply without "name" leaves the user name as an empty string rather than keeping an older
     * value.
     */
    private void getUserInfo(JSONObject jo) {
        String userName = "";
        try {
            userName = jo.getString("name");
        } catch (JSONException jsone) {
            logger.log(Level.INFO, "getUserInfo JSONException " + jsone.getMessage());
        }
        mDipatchApp.setUserName(userName);
    }

    /**
     * Receives the dropdown's messages through the handler passed to LoginOptionsAdapter: what 1
     * selects an entry and what 2 deletes one, each carrying a list index; other codes are
     * ignored.
     */
    final class UserHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData(); //获得传递的数据
            //根据key的值获得对应的数据
            switch(msg.what){
                case 1:
                    int selIndex = bundle.getInt("selIndex");
                    // Copies the chosen entry into all three fields and closes the popup;
                    // mDismissListener then resets the arrow.
                    mEditTextAccount.setText(mListAccountMsg.get(selIndex).getAccount());
                    mEditTextPwd.setText(mListAccountMsg.get(selIndex).getPassword());
                    mEditTextServer.setText(mListAccountMsg.get(selIndex).getServerip());
                    selectPopupWindow.dismiss();
                    break;
                case 2:
                    // The entry leaves the list first and its slot is found by matching values.
                    // Blanking both the default arrays and the stored keys makes the slot read as
                    // all-empty, so onCreate skips it next time. An entry matching no slot is
                    // removed from the list only.
                    int delIndex = findAccountSlot(mListAccountMsg.remove(bundle.getInt("delIndex")));
                    if (delIndex >= 0) {
                        GDispatchApp.PREFERENCES_DEFAULT_ACCOUNT_MORE[delIndex] = "";
                        GDispatchApp.PREFERENCES_DEFAULT_PASSWORD_MORE[delIndex] = "";
                        GDispatchApp.PREFERENCES_DEFAULT_SERVER_MORE[delIndex] = "";

                        SharedPreferences.Editor editor = mPreferences.edit();
                        editor.putString(String.format("account_3des_more%d", delIndex), GDispatchApp.PREFERENCES_DEFAULT_ACCOUNT_MORE[delIndex]);
                        editor.putString(String.format("password_3des_more%d", delIndex), GDispatchApp.PREFERENCES_DEFAULT_PASSWORD_MORE[delIndex]);
                        editor.putString(String.format("server_3des_more%d", delIndex), GDispatchApp.PREFERENCES_DEFAULT_SERVER_MORE[delIndex]);
                        editor.commit();
                    }
                    // After a deletion the fields show the first remaining entry, or are cleared
                    // when none is left.
                    if(mListAccountMsg.size()==0){
                        mAccount = "";
                        mPassword = "";
                        mServer = "";
                        mEditTextAccount.setText(mAccount);
                        mEditTextPwd.setText(mPassword);
                        mEditTextServer.setText(mServer);
                    }else
                    {
                        //默认第一条
                        mEditTextAccount.setText(mListAccountMsg.get(0).getAccount());
                        mEditTextPwd.setText(mListAccountMsg.get(0).getPassword());
                        mEditTextServer.setText(mListAccountMsg.get(0).getServerip());
                    }
                    // The list was changed in place, so the adapter must be told to redraw.
                    optionsAdapter.notifyDataSetChanged();
                    break;
            }

            super.handleMessage(msg);
        }
    };

    final class LoginClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Both views get their own instance of this listener, and the clicked view is told
            // apart by comparing it with the two fields.
            if(v.equals(mLyLogin)){
                if (!GDispatchApp.PREFERENCES_IS_CLIENT_MODE) {
                    doLogin();
                } else {
                    doLoginCMSV6();
                }
            }else if(v.equals(mImgAccountShow)){
                // The popup is built only if the list has entries at the first click; with an
                // empty list selectPopupWindow stays null and the arrow does nothing.
                if( mListAccountMsg != null && mListAccountMsg.size() > 0 ){
                    if (!mInitPopup) {
                        mInitPopup = true;
                        initPopupWindow();
                    }
                }

                if (selectPopupWindow != null) {
                    // Toggles the dropdown and keeps mShowing and the arrow image in step with it.
                    if (!mShowing) {
                        PopupWindowShowing();
                        mShowing = true;
                        mImgAccountShow.setImageResource(R.drawable.login_arrow_up);
                    } else {
                        mShowing = false;
                        mImgAccountShow.setImageResource(R.drawable.login_arrow_down);
                        selectPopupWindow.dismiss();
                    }
                }
            }
        }

    }

    /**
     * 获得登入是否成功信息
     *
     */
    final class LoginResponseListener extends AbstractAsyncResponseListener {

        @Override
        protected void onSuccess(JSONObject jo) {
            // Skips all UI work once the activity is finishing. Codes not listed, and a reply
            // without "result", keep login_server_error; for example {"result":2} shows
            // login_pwd_error and the user stays here. Only result 0 goes on.
            if (!isFinishing()) {
                int result = -1;
                int toastMsgId = R.string.login_server_error;
                try {
                    result = jo.getInt("result");
                    switch (result) {
                        case 0:
                            toastMsgId = R.string.login_success;
                            break;
                        case 1:
                            toastMsgId = R.string.login_user_error;
                            break;
                        case 2:
                            toastMsgId = R.string.login_pwd_error;
                            break;
                        case 5:
                            toastMsgId = R.string.login_occur_exception;
                            break;
                        case 6:
                            toastMsgId = R.string.login_server_no_support;
                            break;
                        case 7:
                            toastMsgId = R.string.login_session_no_exist;
                            break;
                        case 8:
                            toastMsgId = R.string.login_storage_error;
                            break;
                        case 55:
                            toastMsgId = R.string.login_lock_error;
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Order matters on success: the user name and credentials are stored before
                // showMainActivity finishes this activity.
                if (result == 0) {
                    hideWaitDialog();
                    ToastUtil.showToast(getActivity(), toastMsgId);
                    getUserInfo(jo);
                    saveUserInfo();
                    showMainActivity();
                } else {
                    hideWaitDialog();
                    ToastUtil.showToast(getActivity(), toastMsgId);
                }
            } else {
                logger.log(Level.INFO, "LoginActivity.LoginResponseListener.onFailure() LoginActivity.this.isFinishing()");
            }
        }

        @Override
        protected void onFailure(Throwable e) {
            // Network or parse failures show the generic server error toast.
            if (!isFinishing()) {
                hideWaitDialog();
                ToastUtil.showToast(getActivity(), R.string.login_server_error);
            }
        }

    }

    final class WebPortResponseListener extends AbstractAsyncResponseListener
    {

        @Override
        protected void onSuccess(JSONObject response) {
            if (!isFinishing()) {
                logger.log(Level.INFO, "WebPortResponseListener " + response.toString());
                int result = -1;
                int port = 80;
                try {
                    result = response.getInt("result");
                    port = response.getInt("port");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (result == 0) {
                    mDipatchApp.setWebPort(port);
                }
                if(!mIsCancel){
                    login2Svr();
                }
            }
        }

        @Override
        protected void onFailure(Throwable e) {
            logger.log(Level.INFO, "WebPortResponseListener onFailure" + e.toString());
            // Even when the port lookup fails, login is tried with the server address as it
            // stands.
            if (!isFinishing() && !mIsCancel) {
                login2Svr();
            }
        }


    }

    /**
     * Creates one WaitDialog lazily and reuses it for later attempts.
     */
    protected void showLoading() {
        if (mWaitDialog == null) {
            mWaitDialog = new WaitDialog(this, this);
        }
        mWaitDialog.show();
    }

    protected void showMainActivity() {
        mIsExitService = false;
        Intent intentMain = new Intent();
        intentMain.setClass(LoginActivity.this, MainActivity.class);
        startActivity(intentMain);
        // Finishing keeps Back on the main screen from returning to this login screen.
        finish();
    }

    /**
     * Runs a command with Runtime.exec and reads its standard output to the end before waitFor, so
     * the child cannot block on a full output pipe. A nonzero exit code or an interrupt is printed
     * to standard error, and the streams are closed in the finally block.
     */
    public void execCommand(String command) throws IOException {
        Process proc = Runtime.getRuntime().exec(command);
        //通过输入流获得命令执行后的输出
        InputStream inputstream = proc.getInputStream();
        InputStreamReader inputstreamreader = new InputStreamReader(inputstream);
        BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
        // 读取命令输出
        String line = "";
        StringBuilder sb = new StringBuilder(line);
        try {
            while((line = bufferedreader.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }
            //exec会立即返回，使用waitFor()等待命令执行完成
            try {
                if (proc.waitFor() != 0) {
                    System.err.println("exit value = " + proc.exitValue());
                }
            } catch (InterruptedException e) {
                System.err.println(e);
            }
        } finally {
            bufferedreader.close();
            proc.getOutputStream().close();
            proc.getErrorStream().close();
        }
    }

    /**
     * Synchronized on the class, so concurrent calls from any instance run one at a time. Nothing
     * runs when workdirectory is null, and an empty string is returned. Standard error is merged
     * into the output, bytes are decoded with the default charset in 1024-byte chunks, and any
     * exception is printed and yields whatever output was read so far.
     */
    public static synchronized String run_cmd(String[] cmd, String workdirectory) throws IOException {
        StringBuffer result = new StringBuffer();
        try {
            ProcessBuilder builder = new ProcessBuilder(cmd);
            InputStream in = null;
            // 设置了路径才执行
            if (workdirectory != null) {
                // 设置工作目录
                builder.directory(new File(workdirectory));
                // 合并标准错误和标准输出
                builder.redirectErrorStream(true);
                // 启动一个新进程
                Process process = builder.start();
                // 读取进程标准输出流
                in = process.getInputStream();
                byte[] re = new byte[1024];
                int len;
                while ((len = in.read(re)) != -1) {
                    result.append(new String(re, 0, len));
                }
            }
            // 关闭输入流
            if (in != null) {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked. Any RESULT_OK, or RESULT_CANCELED with data, closes
        // this screen, while RESULT_CANCELED without data leaves the login form visible.
        if (resultCode == Activity.RESULT_OK) {
            finish();
        }else if (resultCode == Activity.RESULT_CANCELED && data != null) {
            finish();
        }
    }
}
