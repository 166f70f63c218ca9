/* Stand-in for ActionBarSherlock's MenuItem: the menu item handed to SherlockActivity.onOptionsItemSelected. */
package com.actionbarsherlock.view;

public interface MenuItem {
    int getItemId();
}
