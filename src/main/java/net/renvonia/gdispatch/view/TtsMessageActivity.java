/*
 * Shows a paged, newest-first history of rows from the tts_log table of the local message.db
 * database in a pull-to-refresh list, and opens a dialog with a row's time and content when it is
 * tapped. Every load goes through MyHandler, which calls loadTtsInfo on the thread that created
 * the activity. Pulling down resets the page index, the finished flag and the shared row list
 * before it posts. Pulling up only posts, so it fetches the next page. loadTtsInfo appends rows to
 * mListTtsMessage, which the adapter displays, and stops further queries once a page comes back
 * short.
 */
package net.renvonia.gdispatch.view;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.renvonia.common.util.ToastUtil;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.adapter.TtsMsgAdapter;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.model.TtsMessage;

public class TtsMessageActivity extends TitleActivity {

	private PullToRefreshListView mListView;
	/**
	 * Zero-based number of the next page to fetch; it advances only after a full page.
	 */
	private Integer mPageIndex = 0;
	/**
	 * Page size, bound as the LIMIT row count; a page that returns exactly this many rows is taken
	 * to mean more rows may follow.
	 */
	private Integer mPageCount = 10;
	/**
	 * Set once a page comes back short, and cleared only by a pull-down.
	 */
	private boolean mIsFinished = false;
	/**
	 * Rows accumulate here across pages; the list is handed to the adapter in onCreate and cleared
	 * on pull-down.
	 */
	private List<TtsMessage> mListTtsMessage = new ArrayList<TtsMessage>();
	private TtsMsgAdapter mAdapter;
	SQLiteDatabase mDb;
    /**
     * SQLite reads "limit ?,?" as offset then count, so page 2 with size 10 binds 20 and 10 and
     * yields the 21st to 30th newest rows.
     */
    public static final String TABLE_HISTORY_QUERY_SQL = "select * from tts_log order by time desc limit ?,?";

    private MyHandler mMyHandle = new MyHandler();
    GDispatchApp mDispatchApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTvTitle(R.string.title_historyMessage);
		setContentView(R.layout.activity_history_message);

        mDispatchApp = (GDispatchApp) getApplication();
        // The handle is kept for the activity's lifetime and closed in onDestroy.
        mDb = openOrCreateDatabase("message.db", 0, null);
        mListView = (PullToRefreshListView)findViewById(R.id.lyHistoryMessage_lvHistoryMessage);
        mListView.getRefreshableView().setDivider(null);
        mListView.getRefreshableView().setSelector(android.R.color.transparent);
        mListView.setOnRefreshListener(new ListViewReflashListener());
        mListView.setOnItemClickListener(new MsgListClickListener());        
	        
        // BOTH lets pull-down reload from the first page and pull-up fetch the next one.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        
        ILoadingLayout beginLabel = mListView.getLoadingLayoutProxy(true, false);
        beginLabel.setPullLabel(getString(R.string.pull_to_refresh_pull_label));
        beginLabel.setRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
        beginLabel.setReleaseLabel(getString(R.string.pull_to_refresh_release_label));
        
        ILoadingLayout bottomLabel = mListView.getLoadingLayoutProxy(false, true);
        bottomLabel.setPullLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label));
        bottomLabel.setRefreshingLabel(getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
        bottomLabel.setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_release_label));
                
        // The indicator stays up until loadTtsInfo calls onRefreshComplete.
        mListView.setRefreshing();
        mAdapter = new TtsMsgAdapter(getApplicationContext());
        mAdapter.setData(mListTtsMessage);
        mListView.setAdapter(mAdapter);
        // Kept hidden until the first load makes it visible.
        mListView.setVisibility(View.GONE);

        // The first page is loaded from a queued handler message, so the query runs after onCreate
        // returns.
        mMyHandle.sendEmptyMessage(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports RESULT_OK to the caller rather than the default cancel.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.setResult(RESULT_OK);
			this.finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	       
	private void loadTtsInfo() {
		
        if (mIsFinished) {
        	ToastUtil.showToast(this, "已经加载所有数据");
        } else {
			// 分页查询：起始行 = 页大小 * 页号
			Integer nRows = mPageCount;
			// Offset is page size times page index; with size 10 and index 3 the query starts at
			// row 30.
			Integer nStartIndx = nRows*mPageIndex;        			
						
			Cursor cursor = mDb.rawQuery(TABLE_HISTORY_QUERY_SQL, 
					new String[] {nStartIndx.toString(), nRows.toString()});
			// Counts only this page's rows, for comparison with the page size.
			int nCount = 0;

			while(cursor.moveToNext()) {
				TtsMessage msg = new TtsMessage();

				String strDispatchCommand = cursor.getString(cursor.getColumnIndex("content")); 
	        	String strDispatchTime =  cursor.getString(cursor.getColumnIndex("time"));
	        	
	        	msg.setMessage(strDispatchCommand);
	        	msg.setTime(strDispatchTime);	        	
				mListTtsMessage.add(msg);
				nCount++;
			}
			cursor.close();

			// With 25 rows, pages 0 and 1 are full and move the index to 2, then page 2 returns 5
			// rows and marks the list finished. With exactly 20 rows, a third pull returns 0 rows
			// before finishing.
			if (nCount == mPageCount) {
	        	mIsFinished = false;
	        	mPageIndex++;    	        	
	        } else {
	        	mIsFinished = true;
	        	ToastUtil.showToast(this, "已经加载所有数据");
	        }
        }
		
		// Runs on both branches, so the refresh indicator is cleared even when no query was made.
		mAdapter.notifyDataSetChanged();
		mListView.setVisibility(View.VISIBLE);
		mListView.onRefreshComplete();
	}
	
	protected void showTtsInfo(int pos) {
		// The clicked position is one above the list index, so position 1 maps to the first
		// message.
		pos--;
		TtsMessage ttsMessage = mListTtsMessage.get(pos);
		
        AlertDialog.Builder ad = new AlertDialog.Builder(this)
        							.setTitle(ttsMessage.getTime())
                                    .setMessage(ttsMessage.getMessage());
        
        ad.setPositiveButton(R.string.ok, null);
        ad.create().show();
	}
	
    final class ListViewReflashListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			
			mPageIndex = 0;
			mIsFinished = false;
			mListTtsMessage.clear();
			// Notifies right after clearing so the emptied list is shown before the reload
			// arrives.
			mAdapter.notifyDataSetChanged();
			
			mMyHandle.sendEmptyMessage(0);
		}
		
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {						
			// No reset here: this loads page mPageIndex, or only shows the toast once finished.
			mMyHandle.sendEmptyMessage(0);
		}
    }
    
    final class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            TtsMessageActivity.this.loadTtsInfo();
        }
    }
    
    final class MsgListClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			
	        showTtsInfo(pos);
		}

    }

}
