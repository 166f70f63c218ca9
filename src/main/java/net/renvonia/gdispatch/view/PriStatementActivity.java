/*
 * Shows a privacy statement screen whose text comes entirely from string resources. onCreate fills
 * a heading, four titled sections (user rights, protection principles, disclaimer and contact) and
 * a closing contact line. A back image gets a pressed highlight while touched and closes the
 * screen when tapped. onDestroy asks the HTTP client to cancel requests tied to this activity.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.config.PropertyConfigurator;

import net.renvonia.common.http.AsyncHttpClient;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;

/**
 * 隐私权连接
 */
public class PriStatementActivity extends AppCompatActivity {

    private static final Logger logger = LoggerFactory.getLogger();
    private GDispatchApp gDispatchApp;
    private SharedPreferences mPreferences;

    private ImageView mIvReturn;

    private TextView mPriStateMentTv;//隐私历史记录

    private TextView mPriStateMentTv1;//用户权利
    private TextView mPriStateMentTv1Content;
    private TextView mPriStateMentTv2;//保护原则
    private TextView mPriStateMentTv2Content;
    private TextView mPriStateMentTv3;//免责声明
    private TextView mPriStateMentTv3Content;
    private TextView mPriStateMentTv4;//联系我们
    private TextView mPriStateMentTv4Content;
    private TextView mPriStateMentTv5;//邮箱
    private TextView mPriStateMentTv6;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pri_statement);
        // getActivity returns this, so these calls act on the activity itself.
        gDispatchApp = (GDispatchApp) getActivity().getApplication();
        // Loads the microlog4android logger configuration using this activity as the context.
        PropertyConfigurator.getConfigurator(getActivity()).configure();

        // Opens the app's private preferences file under a fixed name.
        mPreferences = getActivity().getSharedPreferences("net.renvonia.gdispatch_cmsv9",Activity.MODE_PRIVATE);

        mIvReturn = (ImageView) findViewById(R.id.pri_statement_iv_back);

        mPriStateMentTv1 = (TextView) findViewById(R.id.pri_statement_tv1);
        mPriStateMentTv1Content = (TextView) findViewById(R.id.pri_statement_tv1_content);
        mPriStateMentTv2 = (TextView) findViewById(R.id.pri_statement_tv2);
        mPriStateMentTv2Content = (TextView) findViewById(R.id.pri_statement_tv2_content);
        mPriStateMentTv3 = (TextView) findViewById(R.id.pri_statement_tv3);
        mPriStateMentTv3Content = (TextView) findViewById(R.id.pri_statement_tv3_content);
        mPriStateMentTv4 = (TextView) findViewById(R.id.pri_statement_tv4);
        mPriStateMentTv4Content = (TextView) findViewById(R.id.pri_statement_tv4_content);
        mPriStateMentTv = (TextView) findViewById(R.id.pri_statement_tv);
        mPriStateMentTv5 = (TextView) findViewById(R.id.pri_statement_tv5);
        mPriStateMentTv6 = (TextView) findViewById(R.id.pri_statement_tv6);

        mIvReturn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The highlight colour is set on press and cleared to 0 (transparent) on release
                // or cancel; returning false lets the click listener still receive the tap.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    v.setBackgroundColor(getResources().getColor(R.color.title_btn_select_color));
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    v.setBackgroundColor(0);
                }
                return false;
            }
        });
        mIvReturn.setOnClickListener(new View.OnClickListener() {
            // 点击事件
            @Override
            public void onClick(View view) {
                // A tap on the back image closes the screen and sets a cancelled result with no
                // data.
                finish();
                setResult(RESULT_CANCELED, null);
            }
        });


        String privacy_user_rights = getString(R.string.privacy_user_rights);
        String privacy_right_content = getString(R.string.privacy_right_content);
        String privacy_protect_principle = getString(R.string.privacy_protect_principle);
        String privacy_principle_content = getString(R.string.privacy_principle_content);
        String privacy_disclaimer = getString(R.string.privacy_disclaimer);
        // The disclaimer body joins three resources with no separator, so any spacing between them
        // must be inside the strings.
        String privacy_disclaimer_content = getString(R.string.privacy_disclaimer_content1)+
                getString(R.string.privacy_disclaimer_content2)+
                getString(R.string.privacy_disclaimer_content3);

        String privacy_contact_us = getString(R.string.privacy_contact_us);
        String privacy_contact_content = getString(R.string.privacy_contact_content);
        String privacy_tv = getString(R.string.privacy_tv);
        // The closing line repeats the heading text, then a space, then the contact_us6 string.
        String privacy_contact_us6 = getString(R.string.privacy_tv)+" "+getString(R.string.privacy_contact_us6);

        mPriStateMentTv.setText(privacy_tv);

        mPriStateMentTv1.setText(privacy_user_rights);
        mPriStateMentTv1Content.setText(privacy_right_content);

        mPriStateMentTv2.setText(privacy_protect_principle);
        mPriStateMentTv2Content.setText(privacy_principle_content);

        mPriStateMentTv3.setText(privacy_disclaimer);
        mPriStateMentTv3Content.setText(privacy_disclaimer_content);

        mPriStateMentTv4.setText(privacy_contact_us);
        mPriStateMentTv4Content.setText(privacy_contact_content);

        mPriStateMentTv6.setText(privacy_contact_us6);


    }

    @Override
    public void onDestroy() {
        // Asks AsyncHttpClient to cancel requests associated with this activity before the base
        // teardown runs.
        AsyncHttpClient.cancelRequest(PriStatementActivity.this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Returns this activity, which onCreate uses for the application object, the logger
     * configuration and the preferences file.
     */
    public Activity getActivity() {
        return this;
    }
}
