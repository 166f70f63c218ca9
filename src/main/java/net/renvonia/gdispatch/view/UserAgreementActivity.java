/*
 * Shows the user agreement text from a string resource on a full screen. A back icon is
 * highlighted while pressed and closes the screen when clicked.
 */
package net.renvonia.gdispatch.view;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.config.PropertyConfigurator;

import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;

public class UserAgreementActivity extends AppCompatActivity {

    public ImageView backIcon;
    public TextView contentText;

    static {
        LoggerFactory.getLogger();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.user_agreement);
        GDispatchApp app = (GDispatchApp) getApplication();
        PropertyConfigurator.getConfigurator(this).configure();
        getSharedPreferences("net.renvonia.gdispatch", 0);

        backIcon = findViewById(R.id.user_agreement_iv_back);
        contentText = (TextView) findViewById(R.id.user_agreement_tv);

        // Returns false so the click listener still receives the events; the highlight is set on
        // press and cleared on release or cancel.
        backIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundColor(getResources().getColor(R.color.title_btn_select_color));
                } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Color value 0 is fully transparent, which removes the pressed highlight.
                    v.setBackgroundColor(0);
                }
                return false;
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity returns to whichever screen opened it.
                finish();
            }
        });

        String text = getString(R.string.user_agreement_content);

        contentText.setText(text);

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

}
