/*
 * Base activity that gives subclasses a custom ActionBarSherlock title bar and helpers for
 * switching a list screen between states. onCreate sets title_bar as the action bar's custom view.
 * It sends the left image to onKeyBack and the right image and right button to onBnRight;
 * subclasses override these hooks. The hardware Back key and the home menu item also go through
 * onKeyBack. The list helpers switch among the wait bar, error layout, empty layout and ListView.
 * This class never assigns those views, so a subclass must set them before calling the helpers. A
 * single WaitDialog is created on first use and dismissed on destroy.
 */
package net.renvonia.gdispatch.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.widget.WaitDialog;

public class TitleActivity extends SherlockActivity implements WaitDialog.WaitCancelListener {

    protected GDispatchApp gDispatchApp;

    protected TextView mTvTitle;
    protected ImageView mIvLeft;
    protected ImageView mIvRight;
    protected Button mBnRight;

    protected ProgressBar mWaittingBar;
    protected TextView mListTvLoadTip;
    protected RelativeLayout mListLayoutError;
    protected RelativeLayout mListLayoutNull;
    protected TextView mListTvError;
    protected ImageView mListIvNullData;
    protected TextView mListTvNullData;
    protected ImageView mListIvError;
    protected TextView mListTvReflash;
    protected ImageView mListIvReflash;
    protected ListView mListView;

    protected TitleTouchListener mTitleTouchListener;
    protected TitleClickListener mTitleClickListener;
    protected ReflashClickListener mReflashListener;

    protected WaitDialog mWaitDialog;

    protected final static Logger logger = LoggerFactory.getLogger();

    /**
     * Gives press feedback on the title images: tinted on ACTION_DOWN and cleared on ACTION_UP or
     * ACTION_CANCEL. It returns false so the click listener still fires. It is attached only to
     * the two images, not to mBnRight.
     */
    final class TitleTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundColor(Color.argb(255, 119, 197, 225));
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setBackgroundColor(Color.TRANSPARENT);
            }

            return false;
        }

    }

    final class TitleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Dispatch compares the view itself; the right image and the right button both trigger
            // onBnRight.
            if (v.equals(mIvLeft)) {
                onKeyBack();
            } else if (v.equals(mIvRight)) {
                onBnRight();
            } else if (v.equals(mBnRight)) {
                onBnRight();
            }

        }
    }

    final class ReflashClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Sends the refresh click to the onBnReflash hook, which is empty here.
            onBnReflash();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gDispatchApp = (GDispatchApp) getApplication();

        mTitleClickListener = new TitleClickListener();

        // 设置标题栏
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The custom view must be set before the findViewById lookups below, which search inside
        // it.
        getSupportActionBar().setCustomView(R.layout.title_bar);

        mIvLeft = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.lyTitleBar_ivLeft);
        mIvRight = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.lyTitleBar_ivRight);
        mBnRight = (Button) getSupportActionBar().getCustomView().findViewById(R.id.lyTitleBar_bnRight);
        mTvTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.lyTitleBar_tvTitle);

        mIvLeft.setOnClickListener(mTitleClickListener);
        mIvRight.setOnClickListener(mTitleClickListener);
        mBnRight.setOnClickListener(mTitleClickListener);

        mTitleTouchListener = new TitleTouchListener();
        mIvLeft.setOnTouchListener(mTitleTouchListener);
        mIvRight.setOnTouchListener(mTitleTouchListener);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a wait dialog that is still showing when the activity is destroyed.
        hideWaitDialog();
    }

    /**
     * Only makes the image visible; nothing in this class hides it again.
     */
    protected void showIvRight(int ivResId) {
        mIvRight.setVisibility(View.VISIBLE);
        mIvRight.setImageResource(ivResId);
    }

    protected void showBnRight(int tvResId) {
        mBnRight.setVisibility(View.VISIBLE);
        mBnRight.setText(tvResId);
    }

    protected void setTvTitle(String title) {
        mTvTitle.setText(title);
    }

    protected void setTvTitle(int titleResId) {
        mTvTitle.setText(titleResId);
    }

    protected void onBnRight() {

    }

    protected void onBnReflash() {

    }

    /**
     * Default back behaviour finishes the activity and reports the event as handled; subclasses
     * may override and return false.
     */
    protected boolean onKeyBack() {
        finish();
        return true;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key's handling depends on onKeyBack's return value; other keys go to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return onKeyBack();
        }

        return super.onKeyDown(keyCode, event);
    }

    protected void showWaitDialog() {
        // Created once with this activity as its cancel listener, then reused for later calls.
        if (mWaitDialog == null) {
            mWaitDialog = new WaitDialog(this, this);
        }
        mWaitDialog.show();
    }

    protected void hideWaitDialog() {
        // Does nothing when no dialog exists yet or it is already hidden.
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // 返回
                onKeyBack();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void initListView() {
    }

    protected void onListBeginLoad(String loadTips) {
        // loadTips must not be null, since isEmpty is called on it; an empty string hides the tip
        // text.
        if (loadTips.isEmpty()) {
            mListTvLoadTip.setVisibility(View.GONE);
        } else {
            mListTvLoadTip.setVisibility(View.VISIBLE);
            mListTvLoadTip.setText(loadTips);
        }

        // While loading, only the wait bar and, if given, the tip are visible.
        mWaittingBar.setVisibility(View.VISIBLE);
        mListLayoutError.setVisibility(View.GONE);
        mListLayoutNull.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
    }

    protected void setListNullTip(final int strId) {
        mListTvNullData.setText(strId);
    }

    protected void hideListWaittingBar() {
        mWaittingBar.setVisibility(View.GONE);
    }

    /**
     * Shows the error layout and hides every other list state.
     */
    protected void onListLoadFailed() {
        hideListWaittingBar();
        mListLayoutError.setVisibility(View.VISIBLE);
        mListLayoutNull.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        mListTvLoadTip.setVisibility(View.GONE);
    }

    protected void onListLoadSuccess(boolean isNull) {
        hideListWaittingBar();
        mListTvLoadTip.setVisibility(View.GONE);
        mListLayoutError.setVisibility(View.GONE);

        // isNull chooses between showing the empty-data layout and showing the ListView; the error
        // layout and tip are hidden in both cases.
        if (!isNull) {
            mListLayoutNull.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            mListLayoutNull.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }


    /**
     * Default answer false for the wait dialog's cancel callback; subclasses may override it.
     */
    public boolean onWaitCancel() {
        return false;
    }


}
