/*
 * Base activity that adds each created instance to the shared AppManager activity list, and on
 * destroy unregisters its receiver field and takes itself back out of that list. Because onCreate
 * and onDestroy are final, subclasses cannot skip or override this bookkeeping.
 */
package net.renvonia.gdispatch.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.k0_2;

import com.google.code.microlog4android.LoggerFactory;

import java.util.ArrayList;

import net.renvonia.gdispatch.app.GDispatchApp;

import util.AppManager;

public class AppBaseActivity extends AppCompatActivity {

    public final k0_2 receiver = new k0_2(this, 6);

    static {
        LoggerFactory.getLogger();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GDispatchApp app = (GDispatchApp)getApplication();
    
        AppManager.getInstance().activities.add(this);
    }

    @Override
    public final void onDestroy() {

        super.onDestroy();
        
        try {
            // Catching the exception lets onDestroy carry on, so the list removal below still
            // runs.
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // receiver was not registered for this activity
        }

        ArrayList lsActivity = AppManager.getInstance().activities;
        // The contains check means removal and finish() happen at most once per instance.
        if (lsActivity.contains(this)) {
            lsActivity.remove(this);
            finish();
        }
    }
}
