/* Stand-in for ActionBarSherlock's SherlockActivity: an Activity on the framework action bar. */
package com.actionbarsherlock.app;

import android.app.Activity;

import com.actionbarsherlock.view.MenuItem;

public class SherlockActivity extends Activity {
    private ActionBar actionBar;

    public ActionBar getSupportActionBar() {
        if (actionBar == null && getActionBar() != null) {
            actionBar = new ActionBar(getActionBar());
        }
        return actionBar;
    }

    @Override
    public final boolean onOptionsItemSelected(final android.view.MenuItem item) {
        return onOptionsItemSelected(new MenuItem() {
            @Override
            public int getItemId() {
                return item.getItemId();
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
}
