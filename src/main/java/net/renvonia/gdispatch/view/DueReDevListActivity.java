/*
 * Shows the vehicles that have due reminders: they are fetched from the server page by page and
 * shown in the list ten at a time. onCreate posts a search message to DueReHandler, which clears
 * the lists and calls searchPage. Each response is parsed by DueReminderListResponseListener,
 * which posts a show message back so that onShowDueReDevList can request the next page until the
 * search is finished. Parsed items pass two filters. The type bit in the application's reminder
 * mask decides whether an item enters mListDueRe, and the type chosen in setupShowType decides
 * whether it enters mShowListDueReAll. getData copies slices of that list into mShowListDueRe, the
 * list given to the adapter, on the first page and whenever the user scrolls to the bottom.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.config.PropertyConfigurator;

import java.util.ArrayList;
import java.util.List;

import net.renvonia.common.http.AbstractAsyncResponseListener;
import net.renvonia.common.http.AsyncHttpClient;
import net.renvonia.common.util.JsonUtil;
import net.renvonia.common.view.WaitDialog;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.adapter.DueReDevListAdapter;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.model.DeviceLiteDueRe;
import net.renvonia.gdispatch.widget.CancleDividerItemDecoration;
import net.renvonia.gdispatch.widget.SwipeItemLayout;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DueReDevListActivity extends AppCompatActivity  {
    private static final Logger logger = LoggerFactory.getLogger();
    private GDispatchApp gViewerApp;
    private ImageView mIvReturn;
    private ImageView mIvSearch;

    private SharedPreferences mPreferences;
    private TextView mTvTitle;
    private String mTitle;
    private Context mContext;
    private DueReDevListAdapter mAdapter;

    private RecyclerView mDueReRecyclerView;
    private SwipeRefreshLayout mSRefresh;
    private WaitDialog mWaitDialog;
    private AlertDialog mDlgTypeSelect;

    /**
     * Set once the last server page has been parsed, or on any parse or network failure; once set,
     * onShowDueReDevList stops requesting more pages.
     */
    private Boolean mIsSearchFinished = false;
    private Boolean mIsSearchFailed = false;
    private Integer mTotalPage = 1;
    private Integer mCurrentPage = 1;
    /**
     * mListDueReAll gets every parsed item; mListDueRe gets only items whose type passes
     * isValueDueRe; mShowListDueReAll gets those that also match mType; mShowListDueRe holds the
     * part already revealed and is the list passed to the adapter.
     */
    private List<DeviceLiteDueRe> mListDueReAll = new ArrayList<DeviceLiteDueRe>();
    private List<DeviceLiteDueRe> mListDueRe = new ArrayList<DeviceLiteDueRe>();
    private List<DeviceLiteDueRe> mShowListDueReAll = new ArrayList<DeviceLiteDueRe>();
    private List<DeviceLiteDueRe> mShowListDueRe = new ArrayList<DeviceLiteDueRe>();

    private DueReminderListResponseListener mDueReListener = new DueReminderListResponseListener();
    private Handler mHandler = new DueReHandler();

    /**
     * Records requested per server page, sent as pageRecords; mPageCount below is the separate
     * display step.
     */
    private static final int DueRe_PAGE_RECORD = 100;
    private static final int MESSAGE_SHOW_DEVLIST = 1;
    private static final int MESSAGE_SEARCH_DUEREINFO = 2;

    /**
     * Local display page counter, separate from the server page in mCurrentPage; getData starts
     * copying after the items already shown.
     */
    private Integer mPageIndex = 0;
    /**
     * Number of items getData reveals per call.
     */
    private Integer mPageCount = 10;
    private boolean mIsFinished = false;
    /**
     * Guards the delayed getData posted on scroll, so repeated onScrolled calls at the bottom
     * queue only one load.
     */
    private boolean mIsLoading;

    /**
     * Type filter chosen in the dialog; -1 shows every type.
     */
    private int mType = -1;
    /**
     * Bit mask of enabled reminder types read from the application and tested by isValueDueRe.
     */
    private int mDueReValue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.due_reminder_devlist);
        gViewerApp = (GDispatchApp) getActivity().getApplication();
        PropertyConfigurator.getConfigurator(getActivity()).configure();
        mContext = getActivity().getApplicationContext();

        mDueReValue = gViewerApp.getmVelDueRemind();

        mTvTitle = (TextView) findViewById(R.id.dueReList_tv_title);
        mIvReturn = (ImageView) findViewById(R.id.dueReList_info_iv_back);
        mIvSearch = (ImageView) findViewById(R.id.dueReList_iv_search);

        mTitle = mContext.getString(R.string.adapter_status_all);
        mTvTitle.setText(mTitle);

        mIvReturn.setVisibility(View.VISIBLE);
        mIvReturn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Highlights the back icon while it is pressed; returning false lets the click
                // listener still fire.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundColor(getResources().getColor(R.color.title_btn_select_color));
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setBackgroundColor(Color.TRANSPARENT);
                }
                return false;
            }
        });
        mIvReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the list; the caller receives RESULT_CANCELED with no intent.
                finish();
                setResult(RESULT_CANCELED, null);
            }
        });
        mIvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupShowType();
            }
        });
        mDueReRecyclerView = (RecyclerView) findViewById(R.id.dueReList_recyclerView);
        mSRefresh = (SwipeRefreshLayout) findViewById(R.id.dueReList_sRefresh);
        // Pull-to-refresh only hides the spinner and does not start a new search.
        mSRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSRefresh.setRefreshing(false);
            }
        });

        mSRefresh.setColorSchemeResources(R.color.color_blue1);

        // The search goes through a handler message, and the handler was created on the main
        // thread, so it runs after onCreate returns; by then initViewData has built mAdapter,
        // which getData needs.
        Message msg = new Message();
        msg.what = MESSAGE_SEARCH_DUEREINFO;
        mHandler.sendMessage(msg);

        initViewData();
    }

    /**
     * Wires the RecyclerView to the adapter over mShowListDueRe, with swipeable rows, dividers and
     * a scroll listener that loads more items at the bottom.
     */
    private void initViewData() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mDueReRecyclerView.setLayoutManager(layoutManager);
        mDueReRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mAdapter = new DueReDevListAdapter(mContext, mShowListDueRe, gViewerApp);
        mDueReRecyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(mContext));
        mDueReRecyclerView.setAdapter(mAdapter);
        mDueReRecyclerView.addItemDecoration(new CancleDividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
        mDueReRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //判断是否滑动到底部
                if (layoutManager.findLastVisibleItemPosition() + 1 == mAdapter.getItemCount()) {
                    // While the refresh spinner shows, no more items are loaded.
                    if (mSRefresh.isRefreshing()) {
                        mAdapter.notifyItemRemoved(mAdapter.getItemCount());
                        return;
                    }
                    // Loads after a 1000 ms delay; mIsLoading stops further scroll events from
                    // queuing extra loads until this one has run.
                    if (!mIsLoading) {
                        mIsLoading = true;
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                getData();
                                mIsLoading = false;
                            }
                        }, 1000);
                    }
                }
            }
        });

    }

    // Appends the next page of filtered items to the displayed list
    private void getData() {
        int size = mShowListDueReAll.size();
        // When every filtered item is already shown, the adapter is only told that loading is
        // finished.
        if (mShowListDueRe.size() >= size) {
            mAdapter.setLoadFinshedStatus(true);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.setLoadFinshedStatus(false);
            int count = 0;
            // Copies from the first unshown index and stops after mPageCount items or at the end.
            // For example, with 25 filtered and 20 shown it adds items 20 to 24 and marks loading
            // finished, while with 0 shown it adds items 0 to 9 and raises mPageIndex.
            for (int i = mShowListDueRe.size(); i < size; i++) {
                DeviceLiteDueRe data = mShowListDueReAll.get(i);
                mShowListDueRe.add(data);
                count++;
                if (count == mPageCount) {
                    mIsFinished = false;
                    mPageIndex++;
                    break;
                }

                if (mShowListDueRe.size() == size) {
                    mIsFinished = true;
                    break;
                }
            }

            if (mShowListDueRe.size() == size) {
                mIsFinished = true;
                mAdapter.setLoadFinshedStatus(true);
            }

            mAdapter.notifyDataSetChanged();
            mSRefresh.setRefreshing(false);
            mAdapter.notifyItemRemoved(mAdapter.getItemCount());
        }

    }

    /**
     * Resets paging state and every list except mShowListDueReAll, then requests server page 1.
     */
    private void startSearch() {
        mListDueRe.clear();
        mListDueReAll.clear();
        mShowListDueRe.clear();
        mCurrentPage = 1;
        mIsSearchFailed = false;
        mIsSearchFinished = false;

        searchPage();
    }

    /**
     * Runs on the handler after each parsed response. Only the first page reveals items directly;
     * later pages just refresh the adapter. While the search is unfinished it requests the next
     * server page, so pages are fetched one after another.
     */
    protected void onShowDueReDevList() {
        if (mCurrentPage == 1) {
            getData();
        }

        mAdapter.notifyDataSetChanged();

        if((!mIsSearchFinished)) {
            mCurrentPage++;
            searchPage();
        }

        if(mCurrentPage != 2 && mIsSearchFinished) {

        }

    }

    /**
     * Posts the page request with a form field pagin holding JSON with currentPage and pageRecords
     * 100. The URL always asks for type -1 and reminder 2, so filtering by type happens locally,
     * and the response goes to mDueReListener.
     */
    protected void searchPage() {
        String serviurl = gViewerApp.getServerAddress();
        String searchStr = serviurl + "StandardVehicleAction_listvehicleReminder.action?type=-1&reminder=2";

        JSONObject json_obj = new JSONObject();
        try {
            json_obj.put("currentPage", mCurrentPage);
            json_obj.put("pageRecords", DueRe_PAGE_RECORD);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("pagin", json_obj.toString());
        AsyncHttpClient.sendRequestExOkHttpBody(this, searchStr, null, mDueReListener, builder);

    }

    /**
     * Parses one server page on success and posts MESSAGE_SHOW_DEVLIST to continue; on failure it
     * only marks the search finished and posts nothing.
     */
    final class DueReminderListResponseListener extends AbstractAsyncResponseListener {

        @Override
        protected void onSuccess(JSONObject response) {
            // Responses that arrive while the activity is finishing are ignored.
            if (!getActivity().isFinishing()) {
                logger.log(Level.INFO, "SplashActivity DueReminderListResponseListener url:" + response.toString());

                try {
                    int ret = response.getInt("result");
                    // A nonzero result marks the search finished, but the show message is still
                    // posted.
                    if (ret == 0) {
                        try {
                            response.getJSONArray("infos");
                        } catch (Exception e) {
                            mIsSearchFinished = true;
                        }
                        JSONArray infos = response.getJSONArray("infos");
                        if(null != infos && infos.length() > 0) {
                            // Each item is converted into a DeviceLiteDueRe. An item that fails
                            // conversion ends the search after this page, but the remaining items
                            // are still read.
                            for(int i = 0; i < infos.length(); i++) {
                                try {
                                    JSONObject infoItem = infos.getJSONObject(i);
                                    DeviceLiteDueRe DueData = (DeviceLiteDueRe) JsonUtil.fromJsonToJava(getActivity(), infoItem, DeviceLiteDueRe.class);

                                    if (isValueDueRe(DueData.getType())) {
                                        mListDueRe.add(DueData);
                                        if (mType == -1 || mType == DueData.getType()) {
                                            mShowListDueReAll.add(DueData);
                                        }
                                    }

                                    // Every converted item lands in mListDueReAll, whatever its
                                    // type.
                                    mListDueReAll.add(DueData);
                                } catch (Exception e) {
                                    mIsSearchFinished = true;
                                }
                            }
                        }
                        try {
                            JSONObject pagination = response.getJSONObject("pagination");
                            if(null != pagination) {
                                int current = pagination.getInt("currentPage");
                                int total = pagination.getInt("totalPages");
                                // For example, currentPage 3 of totalPages 3 ends the search; a
                                // missing or unreadable pagination object ends it too.
                                if(current >= total) {
                                    mIsSearchFinished = true;
                                }
                            } else {
                                mIsSearchFinished = true;
                            }
                        } catch (Exception e) {
                            mIsSearchFinished = true;
                        }
                    } else {
                        mIsSearchFinished = true;
                    }

                    Message msg = new Message();
                    msg.what = MESSAGE_SHOW_DEVLIST;
                    mHandler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mIsSearchFinished = true;
                }
            }
        }

        @Override
        protected void onFailure(Throwable error) {
            super.onFailure(error);
            logger.log(Level.INFO, "DueReminderListResponseListener onFailure " + error.toString());

            if (!getActivity().isFinishing()) {
                mIsSearchFinished = true;
            }
        }
    };

    /**
     * Routes the two message kinds on the main thread: a search message starts a fresh search, and
     * a show message handles a parsed page.
     */
    class DueReHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_SHOW_DEVLIST) {
                onShowDueReDevList();
            }
            else if (msg.what == MESSAGE_SEARCH_DUEREINFO) {
                startSearch();
            }
            super.handleMessage(msg);
        }

    }

    // Checks whether the bit for the given reminder type is set in the enabled mask
    protected boolean isValueDueRe(int type) {

        int mask = mDueReValue;
        // Shift binds tighter than the bit and. For example, mask 5 (binary 101) enables types 0
        // and 2: type 2 gives 5 >> 2 = 1 and 1 & 1 = 1, so true, while type 1 gives 2 & 1 = 0, so
        // false.
        return ((mask >> type & 1) > 0);
    }

    /**
     * Offers a single-choice dialog of type filters. item_seconds maps the chosen row to a type
     * value, so the two rows shown select -1 (all) and 0.
     */
    private void setupShowType() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.mine_due_reminder_type);
        final int[] item_seconds = new int[] {-1, 0, 1, 2, 3, 4};
        int chooseTypeIndex = 0;
        // Preselects the row whose type equals mType and defaults to the first row.
        for (int i = 0; i < item_seconds.length; i++) {
            if (item_seconds[i] == mType) {
                chooseTypeIndex = i;
                break;
            }
        }

        String[] mItemsType = new String[]{mContext.getString(R.string.adapter_status_all),
                mContext.getString(R.string.mine_due_reminder1),
        };

        builder.setSingleChoiceItems(mItemsType, chooseTypeIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The shown list is rebuilt only when the choice changed; the dialog is dismissed
                // either way.
                if (mType != item_seconds[which]) {
                    mType = item_seconds[which];
                    updateShowData();
                }
                mDlgTypeSelect.dismiss();
            }
        });

        mDlgTypeSelect = builder.create();
        mDlgTypeSelect.show();
    }

    /**
     * Re-filters the already fetched mListDueRe by the new mType without a new request, resets
     * display paging and reveals the first mPageCount items through getData.
     */
    private void updateShowData() {
        mShowListDueRe.clear();
        mShowListDueReAll.clear();
        int size = mListDueRe.size();
        mIsFinished = false;
        mPageIndex = 0;

        for(int i = 0; i < size; i++) {
            DeviceLiteDueRe data = mListDueRe.get(i);
            boolean carrier = mType == -1 || mType == mListDueRe.get(i).getType();
            if(carrier) {
                mShowListDueReAll.add(data);
            }
        }
        getData();

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if(mShowListDueRe != null)
            mShowListDueRe.clear();

        if(mListDueRe != null)
            mListDueRe.clear();

        if(mListDueReAll != null)
            mListDueReAll.clear();

        if(mDlgTypeSelect != null) {
            mDlgTypeSelect.dismiss();
        }

        if(mShowListDueReAll != null) {
            mShowListDueReAll.clear();
        }

        // Cancels requests registered for this activity through AsyncHttpClient.
        AsyncHttpClient.cancelRequest(this);

        super.onDestroy();
    }

    public Activity getActivity() {
        return this;
    }

}
