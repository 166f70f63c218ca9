/*
 * Shows a Baidu street-level panorama at the last reported position of the vehicle named by the
 * "velIdno" extra. onCreate reads the two coordinate integers from the vehicle's status, scales
 * them by 1E06 and either centers the panorama there or shows a loading-failed tip. The panorama
 * view is forwarded the activity's resume, pause and destroy calls.
 */
package net.renvonia.gdispatch.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.d_2;
import androidx.recyclerview.widget.r0_2;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import util.MessageUtil;

import touch.PtzTouchListener;

import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.bd808.DeviceStatusInfo;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;

public class StreetViewBDActivity extends AppCompatActivity
{
	public static final Logger LOG = LoggerFactory.getLogger();
    public ImageView backButton;
    public PanoramaView panoramaView;
    
    public GDispatchApp app;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.street_view_bd);
        this.app = (GDispatchApp)this.getApplication();
        this.backButton = (ImageView)findViewById(R.id.street_view_iv_back);
        this.backButton.setVisibility(View.VISIBLE);       
        // The back button gets both a touch listener and a click listener.
        this.backButton.setOnTouchListener(new PtzTouchListener(this, 13));
        this.backButton.setOnClickListener(new d_2(this, 22));
        
        Intent intent = getIntent();
        String velIdno = intent.getStringExtra("velIdno");
        VehicleInfo vehiInfo = this.app.getVehicle(velIdno);
        DeviceStatusInfo status = vehiInfo.getStatus();
        // Missing coordinates become 0, which later leads to the loading-failed tip.
        Integer jingDu = status.getJingDu();
        Integer weiDu = status.getWeiDu();
        
        if(jingDu == null)
        {
        	jingDu = Integer.valueOf(0);
        }
        
        if(weiDu == null)
        {
        	weiDu = Integer.valueOf(0);
        }

        this.panoramaView = (PanoramaView) this.findViewById(R.id.panorama);
        this.panoramaView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionMiddle);        
                
        // Dividing by 1E06 moves six decimal places, so 116397128 becomes 116.397128.
        double dLon = (double)jingDu / 1E06;
        double dLat = (double)weiDu / 1E06;        
                
        // A zero on either axis counts as no position, so the panorama is not centered, but the
        // view listener below is still set.
        if(dLon == 0 || dLat == 0)
        {
        	MessageUtil.showTip(this, this.getString(R.string.street_view_bd_loading_failed));
        }
        else
        {   
        	// 设置全景图的中心点位置
            this.panoramaView.setPanorama(dLon, dLat, 0);    	        	
        }
        
        // 开始进行全景图浏览监听
 		this.panoramaView.setPanoramaViewListener(new r0_2(this, 15));
    }
   
    @Override
    public final void onDestroy()
    {
        // The panorama view is destroyed before super.onDestroy runs.
        this.panoramaView.destroy();
        
        super.onDestroy();
    }
       
    
    @Override
	public final void onResume()
	{
		// 页面恢复时
    	this.panoramaView.onResume();
		super.onResume();
	}

    @Override
	public final void onPause()
	{
		// 页面暂停时
    	this.panoramaView.onPause();
		super.onPause();
	}
    
}
