/*
 * Builds the main tabbed screen: a map page is always present, a device list page is added unless
 * the app is in vehicle-plate mode, and a member page is added when the app holds at least one
 * group. The tab strip and the view pager share one page order, so a tab index is also a pager
 * index and an index into mFragments. When a due reminder is pending, a full-screen popup is built
 * in onCreate and shown on the first window focus change. Results from started activities are
 * passed on to the page currently shown.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.util.ArrayList;

import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.adapter.FragmentAdapter;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.bean.TabEntityEx;
import net.renvonia.gdispatch.fragment.DeviceListFragment;
import net.renvonia.gdispatch.fragment.MemberListFragment;
import net.renvonia.gdispatch.fragment.MonitorFragment;
import net.renvonia.gdispatch.widget.NoScrollViewPager;

// 地图、列表、成员的显示和调度的界面
public class MapListActivity extends AppCompatActivity {
    private static final Logger logger = LoggerFactory.getLogger();
    private GDispatchApp gDispatchApp;
    private Context mContext;
    private CommonTabLayout mCommonTabLayout;
    private NoScrollViewPager mViewPager;

    /**
     * These three lists run in parallel: entry i of each describes the same tab, which holds
     * because onCreate fills them under the same conditions and in the same order.
     */
    ArrayList<String> mTitles = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    private int nViewPagerPosition = 0;
    private FragmentAdapter mFragmentAdapter;

    private PopupWindow mPopupMenuWindow = null;
    private Button mBtnDueSure;
    private Button mBtnDueCancel;
    private View mLocalView;
    /**
     * False means the due-reminder popup has been built but not yet shown; onWindowFocusChanged
     * shows it and sets this back to true so it appears only once.
     */
    private boolean nWindowFlag = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maplist_tab);
        gDispatchApp = (GDispatchApp) getApplication();
        gDispatchApp.setMapListActivity(this);
        mCommonTabLayout = (CommonTabLayout) findViewById(R.id.maplist_tab_CommonTabLayout);
        mViewPager = (NoScrollViewPager) findViewById(R.id.maplist_tab_NoScrollViewPager);
        mContext = this.getApplicationContext();
        // The map page always sits at index 0, which switchFragmentMonitor and the initial
        // setCurrentItem(0) rely on.
        mFragments.add(new MonitorFragment());  //第一个是Home
        // Each fragment added here has a title added below under the same test. For example, in
        // vehicle-plate mode with groups present there are two pages, map at 0 and group at 1, and
        // no list page.
        if (!gDispatchApp.getIsVelPlate()) {
            mFragments.add(new DeviceListFragment());  //第二个是List
        }
        if (gDispatchApp.getGroupList() != null && gDispatchApp.getGroupList().size() > 0) {
            mFragments.add(new MemberListFragment());  //第三个是Group
        }
        mTitles.add(getString(R.string.maplist_map));
        if (!gDispatchApp.getIsVelPlate()) {
            mTitles.add(getString(R.string.maplist_list));
        }
        if (gDispatchApp.getGroupList() != null && gDispatchApp.getGroupList().size() > 0) {
            mTitles.add(getString(R.string.maplist_group));
        }
        for (int i = 0; i < mTitles.size(); i++) {
            mTabEntities.add(new TabEntityEx(mTitles.get(i)));
        }
        // The adapter gets the same fragment and title lists, so pager positions match the tab
        // strip.
        mFragmentAdapter=new FragmentAdapter(getSupportFragmentManager());
        mFragmentAdapter.FragmentAdapterSetData(mFragments, mTitles);
        mViewPager.setAdapter(mFragmentAdapter);
        mCommonTabLayout.setTabData(mTabEntities);
        mCommonTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The selected tab index is used directly as the pager position.
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
                // Selecting the current tab again does nothing.
                return;
            }
        });
        mViewPager.setCurrentItem(0);
        // 在若车辆有到期期提醒时弹出相关页面
        if(gDispatchApp.getmVelDueRemind() > 0) {
            // The popup is built here but not shown, because showing it needs the window to be
            // attached; onWindowFocusChanged does the showing. No parent is passed, so its size
            // comes from the PopupWindow's MATCH_PARENT values.
            mLocalView = getLayoutInflater().inflate(R.layout.due_reminder_menu, null, false);
            mPopupMenuWindow = new PopupWindow(mLocalView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Giving the focusable popup a non-null background lets back presses and outside
            // touches reach it.
            mPopupMenuWindow.setBackgroundDrawable(new BitmapDrawable());
            nWindowFlag = false;
        } else {
            nWindowFlag = true;
        }
    }

    /**
     * The device id is stored on the application, where the map page can read it. Both the strip
     * and the pager are moved to index 0 so they stay in step.
     */
    public void switchFragmentMonitor(String devIdno) {
        gDispatchApp.setSelectDevIdno(devIdno);
        mCommonTabLayout.setCurrentTab(0);
        mViewPager.setCurrentItem(0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This fires on the first focus change, whether focus is gained or lost, and the flag
        // limits it to one showing.
        if(nWindowFlag == false) {
            getPopupMenuWindow();
            nWindowFlag = true;
        }
    }

    /**
     * Any earlier window is dismissed before the popup is wired up and shown again, so one
     * reminder is on screen at a time.
     */
    private void getPopupMenuWindow() {
        if (null != mPopupMenuWindow) {
            mPopupMenuWindow.dismiss();
        }
        initPopupMenuWindow();
    }

    /**
     * This relies on mLocalView and mPopupMenuWindow from onCreate. It is reached only when
     * nWindowFlag was false, which happens only after both were built.
     */
    private void initPopupMenuWindow() {
        // 获取到期提醒弹窗中的按钮
        mBtnDueSure = mLocalView.findViewById(R.id.btn_due_reminder_sure);
        mBtnDueCancel = mLocalView.findViewById(R.id.btn_due_reminder_cancel);
        // 确认
        mBtnDueSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupMenuWindow.dismiss();
                Intent intent = new Intent();
                intent.setClass(MapListActivity.this.getActivity(), DueReDevListActivity.class);
                // The result of request 1100 comes back through onActivityResult.
                startActivityForResult(intent, 1100);
            }
        });
        // 取消
        mBtnDueCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupMenuWindow.dismiss();
            }
        });
        mPopupMenuWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /** The page shown started the camera or LiveActivity: it gets the result. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pager position indexes mFragments because the adapter was given this list. A device
        // list page receives no result.
        Fragment page = mFragments.get(mViewPager.getCurrentItem());
        if (page instanceof MemberListFragment) {
            ((MemberListFragment) page).onTabActivityResult(requestCode, resultCode, data);
        } else if (page instanceof MonitorFragment) {
            ((MonitorFragment) page).onTabActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The lists are cleared and the popup is dismissed before super.onDestroy, so no popup
        // window is left attached to a destroyed activity.
        if (null != mFragments) {
            mFragments.clear();
        }
        if (null != mTabEntities) {
            mTabEntities.clear();
        }
        if (null != mTitles) {
            mTitles.clear();
        }
        if (null != mPopupMenuWindow) {
            mPopupMenuWindow.dismiss();
        }
        super.onDestroy();
    }

    /**
     * This lets inner listeners reach the activity without writing MapListActivity.this.
     */
    public Activity getActivity() {
        return this;
    }
}
