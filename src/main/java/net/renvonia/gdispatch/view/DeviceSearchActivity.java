/*
 * Runs a local-network device search through NetClient and lists the devices it finds. Picking one
 * stores its direct-connect address on the application object and opens MainActivity. startSearch
 * and stopSearch share the searchId handle, where 0 means no search is open, so each opens or
 * closes at most one search per cycle. onCreate starts the search and shows the searching status.
 * onDestroy and the Stoppable stop() both go through stopSearch. showStatus and showList switch
 * which of the progress, empty, error and list views is visible.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.d_2;

import com.renvonia.gviewer.NetClient;
import com.google.code.microlog4android.config.PropertyConfigurator;

import callback.Stoppable;

import java.util.ArrayList;

import touch.PtzTouchListener;

import net.renvonia.adapter.DeviceSearchAdapter;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.DeviceSearch;

import util.DeviceLongClickListener;

import listener.DeviceItemClickListener;

public class DeviceSearchActivity extends Activity implements DeviceSearchAdapter.SearchItemClick, Stoppable {

    public DeviceSearchAdapter adapter;
    public DeviceSearch selectedDevice;
    public ListView listView;
    public ProgressBar waitingBar;
    public TextView loadTipText;

    public RelativeLayout nullLayout;
    public TextView nullText;

    public RelativeLayout errorLayout;

    public ImageView reflashIcon;
    public TextView reflashText;

    public androidx.appcompat.app.d_2 reflashListener;
    public ImageView flashButton;

    public final Handler handler = new Handler();
    /**
     * Native search handle. 0 marks that no search is open, and both startSearch and stopSearch
     * test for it.
     */
    public long searchId = 0;
    public final d_2 stopSearchTask = new d_2(this, 15);

    public GDispatchApp app;

    /**
     * The devices backing the adapter. showList passes this list to the adapter, and
     * onSearchItemClick indexes into it with the index the adapter reports.
     */
    public final ArrayList<DeviceSearch> devices = new ArrayList<>();

    @Override
    public final void stop() {
        stopSearch();
    }

    /**
     * An empty text hides the tip line, but the progress bar is still shown. The error, empty and
     * list views are hidden whenever a status is displayed.
     */
    public final void showStatus(String text) {

        if (text.isEmpty()) {
            loadTipText.setVisibility(View.GONE);
        }
        else {
            loadTipText.setVisibility(View.VISIBLE);
            loadTipText.setText(text);
        }

        waitingBar.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        nullLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    /**
     * isNull chooses between the empty-state layout and the list. Either way the adapter receives
     * the current devices and is notified.
     */
    public final void showList(boolean isNull) {

        waitingBar.setVisibility(View.GONE);
        loadTipText.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);

        if (!isNull) {
            nullLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

        }
        else {
            nullLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        adapter.setData(devices);
        adapter.notifyDataSetChanged();
    }

    public final void startSearch() {

        // Opens a new search only when none is open, so repeated calls do not open a second
        // handle.
        if (0 == searchId) {
            searchId = NetClient.SDOpenSearch();
            devices.clear();

            NetClient.SDStartSearch(searchId, "", 6688);

            // stopSearchTask is scheduled 200 ms after the search starts. stopSearch cancels it if
            // the search is closed before then.
            handler.postDelayed(stopSearchTask, 200);
        }
    }

    public final void stopSearch() {

        // Stop comes before close on the same handle. searchId is reset afterwards so a later
        // startSearch can open a fresh search.
        if (0 != searchId) {
            NetClient.SDStopSearch(searchId);
            NetClient.SDCloseSearch(searchId);

            handler.removeCallbacks(stopSearchTask);

            searchId = 0;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.devsearch_list);

        app = (GDispatchApp)getApplication();
        
        PropertyConfigurator.getConfigurator(this).configure();

        app = (GDispatchApp)getApplication();

        waitingBar = findViewById(R.id.lyListContent_waitting);
        loadTipText = findViewById(R.id.lyListContent_tvLoadTip);
        listView = findViewById(R.id.lyListContent_listView);
        nullLayout = findViewById(R.id.lyListContent_lyNull);
        ImageView nullIcon = findViewById(R.id.lyListContent_ivNull);
        nullText = findViewById(R.id.lyListContent_tvNull);
        errorLayout = findViewById(R.id.lyListContent_lyError);
        ImageView errorIcon = findViewById(R.id.lyListContent_ivError);
        TextView errorText = findViewById(R.id.lyListContent_tvError);
        reflashIcon = findViewById(R.id.lyListContent_ivReflash);
        reflashText = findViewById(R.id.lyListContent_tvReflash);

        // One listener instance serves the refresh icon, the refresh text and the flash button.
        reflashListener = new androidx.appcompat.app.d_2(this, 12);

        reflashIcon.setOnClickListener(reflashListener);
        reflashText.setOnClickListener(reflashListener);

        adapter = new DeviceSearchAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new DeviceItemClickListener(this, 4));
        listView.setOnItemLongClickListener(new DeviceLongClickListener(this));
        listView.setCacheColorHint(0);
        listView.setAlwaysDrawnWithCacheEnabled(true);

        flashButton = findViewById(R.id.devsearch_flash);

        flashButton.setOnClickListener(reflashListener);

        PtzTouchListener ptzTouchListener = new PtzTouchListener(this, 3);
        flashButton.setOnTouchListener(ptzTouchListener);

        // The search starts before the status is shown. The list stays hidden until showList is
        // called.
        startSearch();
        
        showStatus(getText(R.string.devsearch_ing).toString());
    }

    @Override
    public final void onDestroy() {

        super.onDestroy();

        // Closes any open native search when the screen is destroyed.
        stopSearch();

        if (devices != null) {
            devices.clear();
        }
    }

    @Override
    public final void onSearchItemClick(int index) {

        // index must be valid for devices. An out-of-range index throws IndexOutOfBoundsException.
        selectedDevice = devices.get(index);
        Intent intent = new Intent();

        // Sets the application-wide direct-connect fields before MainActivity is started. They
        // stay set on the application object after this activity ends.
        app.directConnect = true; 
        app.directDevIdno = selectedDevice.getDevIdno();

        String url = "http://" + selectedDevice.getIpAddr() + ":" + selectedDevice.getWebPort() + "/" + selectedDevice.getWebUrl();
        app.directUrl = url;

        intent.setClass(this, MainActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode,
                                          Intent data) {
    }
}
