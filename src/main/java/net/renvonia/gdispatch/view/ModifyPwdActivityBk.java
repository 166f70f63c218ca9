/*
 * Changes the account password. The old, new and confirm fields are checked in a fixed order, and
 * each failed check shows a toast and stops. The old password is compared with the one held by the
 * application. Both passwords are hashed with MD5EncryptUtils.encryptBk and sent as a form to the
 * server's change-password action. A result of 0 stores the new password in the shared
 * preferences. When getAllowUpdatePwd() is 1, the fields cannot take focus and the save area gets
 * no click listener, so no request is ever sent.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.config.PropertyConfigurator;

import net.renvonia.common.http.AbstractAsyncResponseListener;
import net.renvonia.common.http.AsyncHttpClient;
import net.renvonia.common.util.MD5EncryptUtils;
import net.renvonia.common.util.StringUtil;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.FormBody;

/**
 * 修改GDispatch密码
 * **/
public class ModifyPwdActivityBk extends AppCompatActivity {

    //日志
    private static final Logger logger = LoggerFactory.getLogger();

    private GDispatchApp gViewerApp;
    private SharedPreferences mPreferences;
    private EditText mEditTextPwdOld;
    private EditText mEditTextPwdNew;
    private EditText mEditTextPwdConfirm;
    private RelativeLayout mLyPwdSave;
    private ImageView mIvReturn;

    private String mPasswordOld;
    private String mPasswordNew;
    private String mPasswordConfirm;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_pwd_bk);
 
        gViewerApp = (GDispatchApp)getActivity().getApplication();
        // The microlog logger is set up from this activity's configuration before anything is
        // logged.
        PropertyConfigurator.getConfigurator(getActivity()).configure();
        mPreferences = getActivity().getSharedPreferences("net.renvonia.gdispatch_cmsv9",Activity.MODE_PRIVATE);
        mIvReturn = (ImageView)findViewById(R.id.modify_pwd_iv_back);
        mIvReturn.setVisibility(View.VISIBLE);
        mIvReturn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The back button is highlighted while pressed and cleared on release or cancel.
                // Returning false lets the click listener still receive the tap.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundColor(getResources().getColor(R.color.title_btn_select_color));
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.setBackgroundColor(Color.TRANSPARENT);
                }
                return false;
            }
        });
        mEditTextPwdOld = (EditText)findViewById(R.id.modify_edittext_pwd_old);
        mEditTextPwdNew = (EditText)findViewById(R.id.modify_edittext_pwd_new);
        mEditTextPwdConfirm = (EditText)findViewById(R.id.modify_edittext_pwd_confirm);
        mLyPwdSave = (RelativeLayout)findViewById(R.id.lyModifyPwd_lySave);

        mIvReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                setResult(RESULT_CANCELED, null);
            }
        });
        // In forbidden mode the save area has no listener, so tapping it does nothing.
        if (gViewerApp.getAllowUpdatePwd() == 1) {
            mEditTextPwdOld.setFocusable(false);
            mEditTextPwdNew.setFocusable(false);
            mEditTextPwdConfirm.setFocusable(false);
            String strText = getString(R.string.modify_pwd_enter_pwd_forbid);
            Toast.makeText(getActivity().getApplicationContext(), strText, Toast.LENGTH_SHORT).show();
        } else {
            mLyPwdSave.setOnClickListener(new PwdSaveClickListener());
        }
    }

    @Override
    public void onDestroy() {
        // Pending requests tied to this activity are cancelled, the same object passed as the
        // context when sending.
        AsyncHttpClient.cancelRequest(this);
        super.onDestroy();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    final class PwdSaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.equals(mLyPwdSave)) {
                // Each field is trimmed first, so " ab " is checked as "ab" and only inner spaces
                // reach the space test below.
                mPasswordOld = mEditTextPwdOld.getText().toString().trim();
                mPasswordNew = mEditTextPwdNew.getText().toString().trim();
                mPasswordConfirm = mEditTextPwdConfirm.getText().toString().trim();
                if (null == mPasswordNew || null == mPasswordOld || null == mPasswordConfirm) {
                    String strText=getString(R.string.modify_pwd_enter_pwd_no_empty);
                    Toast.makeText(getActivity().getApplicationContext(), strText, Toast.LENGTH_SHORT).show();
                } else if (mPasswordNew.equals("") || mPasswordOld.equals("") || mPasswordConfirm.equals("")) {
                    String strText=getString(R.string.modify_pwd_enter_pwd_no_empty);
                    Toast.makeText(getActivity().getApplicationContext(), strText, Toast.LENGTH_SHORT).show();
                } else {
                    // The typed old password must equal the application's stored password, so
                    // oldPwd sent below is the same value the user typed.
                    String oldPwd = gViewerApp.getPassword();
                    if (!mPasswordOld.equals(oldPwd)) {
                        String strText=getString(R.string.modify_pwd_enter_old_pwd_wrong);
                        Toast.makeText(getActivity().getApplicationContext(), strText, Toast.LENGTH_SHORT).show();
                    } else if (mPasswordOld.equals(mPasswordNew)) {
                        String strText=getString(R.string.modify_pwd_enter_new_old_pwd_unsame);
                        Toast.makeText(getActivity().getApplicationContext(), strText, Toast.LENGTH_SHORT).show();
                    } else if (!mPasswordNew.equals(mPasswordConfirm)) {
                        String strText=getString(R.string.modify_pwd_enter_new_confirm_pwd_unsame);
                        Toast.makeText(getActivity().getApplicationContext(), strText, Toast.LENGTH_SHORT).show();
                    } else {
                        // 是否强密码
                        if (gViewerApp.getEnableStrPwd() == 1) {
                            // Strong mode accepts only 8 to 12 characters; for example "abc123"
                            // has 6 characters and is rejected here.
                            if ((mPasswordNew.length() < 8) || (mPasswordNew.length() > 12)) {
                                String strText=getString(R.string.modify_pwd_strong_pwd_length);
                                Toast.makeText(getActivity().getApplicationContext(), strText, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // A new password accepted by StringUtil.isNumericString or
                            // StringUtil.isABC is rejected in strong mode.
                            if (StringUtil.isNumericString(mPasswordNew) || StringUtil.isABC(mPasswordNew)) {
                                String strText=getString(R.string.modify_pwd_strong_pwd_letter_number);
                                Toast.makeText(getActivity().getApplicationContext(), strText, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {
                            // Normal mode accepts 4 to 16 characters, so "abc123" passes this
                            // check.
                            if ((mPasswordNew.length() < 4) || (mPasswordNew.length() > 16)) {
                                String strText = getString(R.string.modify_pwd_enter_pwd_length);
                                Toast.makeText(getActivity().getApplicationContext(), strText, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Passwords that judgeSpecialCharacter flags, or that contain a space
                            // such as "ab cd", are rejected.
                            if (StringUtil.judgeSpecialCharacter(mPasswordNew) || mPasswordNew.contains(" ")) {
                                String strText = getString(R.string.modify_pwd_enter_pwd_special_character_space);
                                Toast.makeText(getActivity().getApplicationContext(), strText, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // The passwords go in the request body, not in the URL that logs and proxies keep.
                        AsyncHttpClient.sendRequestExOkHttpBody(getActivity(),
                                gViewerApp.getServerAddress() + "LoginAction_changePasswordApp.action",
                                null, new ModifyPwdResponseListener(), new FormBody.Builder()
                                        .add("oldPwd", MD5EncryptUtils.encryptBk(oldPwd, false))
                                        .add("encryptPwd", MD5EncryptUtils.encryptBk(mPasswordNew, false)));
                    }
                }
            }
        }
    }

    final class ModifyPwdResponseListener extends AbstractAsyncResponseListener {
        @Override
        protected void onSuccess(JSONObject jsonObject)throws JSONException {
            // The toast is skipped if the activity is already closing.
            if (!isFinishing()) {
                boolean bRet = false;
                // Only result 0 counts as success; any other value shows the failure toast.
                int nResult = jsonObject.getInt("result");
                if (nResult == 0) {
                    bRet = true;
                    SharedPreferences.Editor editor = mPreferences.edit();
                    // The new password is stored under "password" in the same preferences file
                    // opened in onCreate. commit writes it synchronously before the success toast.
                    editor.putString("password", mPasswordNew);
                    editor.commit();
                }

                if (bRet) {
                    String strText=getString(R.string.modify_pwd_success);
                    Toast.makeText(getActivity().getApplicationContext(), strText, Toast.LENGTH_SHORT).show();
                } else {
                    String strText=getString(R.string.modify_pwd_fail);
                    Toast.makeText(getActivity().getApplicationContext(), strText, Toast.LENGTH_SHORT).show();
                }
            }
        }
        @Override
        protected void onFailure(Throwable error) {
            // Network or parsing failures are logged and shown as the same failure message as a
            // nonzero result.
            logger.log(Level.INFO, "ModifyPwdResponseListener onFailure" + error.toString());
            String strText=getString(R.string.modify_pwd_fail);
            Toast.makeText(getActivity().getApplicationContext(), strText, Toast.LENGTH_SHORT).show();
        }
    }

    public Activity getActivity() {
        return this;
    }
}
