/*
 * Shows details for one entry looked up by the "devIdno" intent extra, choosing one of three
 * scroll layouts. Person entries and devType 2 get the person layout, devType 1 gets the vehicle
 * layout, and anything else gets the DVR layout. The vehicle view fills its fields from
 * DeviceStatusInfo through GpsUtil. When GPS is valid it stores the coordinates and sends a
 * reverse-geocoding request to Google or Baidu, depending on the app's map setting.
 * AddressResponseListener parses the reply and hands the text to updateAddress, which writes it
 * into the vehicle or person address field according to mIsVehicle; requests sent with this
 * activity are cancelled in onDestroy.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.text.NumberFormat;
import java.util.Locale;

import net.renvonia.common.http.AbstractAsyncResponseListener;
import net.renvonia.common.http.AsyncHttpClient;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.app.GDispatchApp;
import net.renvonia.gdispatch.cmsv6.model.bd808.DeviceStatusInfo;
import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;
import net.renvonia.gdispatch.map.GeoPoint;
import net.renvonia.gdispatch.map.MapWebView;
import net.renvonia.gdispatch.util.GpsUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class VehiDetailActivity extends Activity {

	private final static Logger logger = LoggerFactory.getLogger();
	
	private GDispatchApp gDispatchApp;
	
	// 经纬度
	private String mJingDu;
	/**
	 * Together with mJingDu, holds the coordinate strings taken from a GeoPoint; they feed the
	 * geocoding URL and the fallback address text.
	 */
	private String mWeiDu;
	/**
	 * Chooses which address field updateAddress fills; the DVR branch never sets it, so it stays
	 * false there.
	 */
	private boolean mIsVehicle;
	private ScrollView mViewVehicle;
	private ScrollView mViewPerson;
	private ScrollView mViewDvr;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehi_detail);
        
        gDispatchApp = (GDispatchApp) getApplication();
        
        Intent intent = getIntent();
        String path = intent.getStringExtra("devIdno");

        final VehicleInfo vehi = gDispatchApp.findVehicleWithVehiIdno(path);
        
        //设置标题
        TextView tvTitle = (TextView)this.findViewById(R.id.vehi_detail_textview_title);
        if (vehi.isPerson()) {
        	// A person's title prefers pname when it is present and differs from the vehicle name;
        	// otherwise the vehicle name is used.
        	if (vehi.getPname() != null && !vehi.getPname().equals(vehi.getVehiName())) {
            	tvTitle.setText(vehi.getPname());
        	} else {
        		tvTitle.setText(vehi.getVehiName());
        	}
        } else {
        	tvTitle.setText(vehi.getVehiName());
        }
        
		mViewVehicle = (ScrollView) findViewById(R.id.vehi_detail_layout_vehi);
		mViewPerson = (ScrollView) findViewById(R.id.vehi_detail_layout_person);
		mViewDvr = (ScrollView) findViewById(R.id.vehi_detail_layout_dvr);

		// isPerson is tested before devType, so a person entry with devType 1 still gets the
		// person layout.
		if (vehi.isPerson()) {
			mIsVehicle = false;
			showPersonInfo(vehi);
		} else if (vehi.getDevType() == 1) {
			mIsVehicle = true;
			showVehicleInfo(vehi);
		} else if (vehi.getDevType() == 2) {
			mIsVehicle = false;
			showPersonInfo(vehi);
		} else {
			showDvrInfo(vehi);
		}
        
		ImageView btnReturn = (ImageView) findViewById(R.id.vehi_detail_btn_return);
		btnReturn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// The background tints while the button is pressed and clears on release or
					// cancel.
					v.setBackgroundColor(getResources().getColor(R.color.title_btn_select_color));
				}
				else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					v.setBackgroundColor(Color.TRANSPARENT);
				}
                // Returning false leaves the event unconsumed, so the click listener below still
                // fires.
                return false;
			}
		});
		
		btnReturn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishDetail();
			}
		});
	}
	
	@Override
	protected void onDestroy() {		
		// 取消本页面发出但尚未处理完的请求
		AsyncHttpClient.cancelRequest(this);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finishDetail();
			// Marks on the application that back was pressed here, after the activity is closed.
			gDispatchApp.SetIsPopupKeyBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	private void finishDetail() {
		this.finish();
		this.setResult(RESULT_CANCELED, null);
	}
	
	private void setTextViewBold(Integer id) {
		TextView textView = (TextView)this.findViewById(id);
		textView.getPaint().setFakeBoldText(true);		
	}
	
	/**
	 * Uses the coordinates stored by parsePosition, so it must run after they are set. The
	 * provider follows isMapBaidu at the moment the URL is built.
	 */
	private void requestAddress() {
		
		String url;
		if ( !gDispatchApp.isMapBaidu() ) {
	        //google
			url = "http://maps.googleapis.com/maps/api/geocode/json?latlng=" +
					this.mWeiDu + "," + this.mJingDu + "&sensor=true&&region=" +
					Locale.getDefault();

		} else {
	        //baidu
			String serverKey = gDispatchApp.getServerBaiduKey();
			if (serverKey.equals("")) {
				serverKey = "YOUR_BAIDU_MAP_KEY";
			}
			url = "http://api.map.baidu.com/geocoder/v2/?ak=" + serverKey + 
					"&output=json&location=" + this.mWeiDu + "," + this.mJingDu;
		}
		
		// The reply goes to AddressResponseListener, either onSuccess with the parsed JSON or
		// onFailure.
		AsyncHttpClient.sendRequest(this, url, null, new AddressResponseListener());		
	}
	
	void updateAddress(String address){
		// An empty address, from a failed lookup or a reply without a usable result, falls back to
		// the two coordinates joined by a comma.
		if (address.equals("")) {
			address = mJingDu + "," + mWeiDu;
		}
		
		if ( mIsVehicle ) {
			TextView tvAddrValue = (TextView)this.findViewById(R.id.vehi_detail_address_value);
			tvAddrValue.setText(address);
		} else {
			TextView personAddrValue = (TextView)this.findViewById(R.id.person_position_value);
			personAddrValue.setText(address);
		}	
	}
	
	private void showVehicleInfo(VehicleInfo vehi) {
		mViewVehicle.setVisibility(View.VISIBLE);
		
        // 设置各个字段名为黑体
        setTextViewBold(R.id.vehi_detail_idno_label);
        setTextViewBold(R.id.vehi_detail_time_label);
        setTextViewBold(R.id.vehi_detail_licheng_label);
        setTextViewBold(R.id.vehi_detail_speed_label);
        setTextViewBold(R.id.vehi_detail_driver_label);
        setTextViewBold(R.id.vehi_detail_alarm_label);
        setTextViewBold(R.id.vehi_detail_status_label);
        setTextViewBold(R.id.vehi_detail_address_label);
        
		TextView tvIdnoValue = (TextView)this.findViewById(R.id.vehi_detail_idno_value);
		tvIdnoValue.setText(vehi.getDevIdnos());
		
		DeviceStatusInfo status = vehi.getStatus(); 
		if (status != null) {
			if (status.getGpsTime() != null) {
				TextView tvTimeValue = (TextView)this.findViewById(R.id.vehi_detail_time_value);
				tvTimeValue.setText(status.getGpsTime());
			}
			
			if (status.getLiCheng() != null) {
				TextView tvLicheng = (TextView)this.findViewById(R.id.vehi_detail_licheng_value);
				tvLicheng.setText(GpsUtil.getLiChengString(gDispatchApp, status.getLiCheng()));
			}
			
			if (status.getSpeed() != null) {
				TextView tvSpeedValue = (TextView)this.findViewById(R.id.vehi_detail_speed_value);
				// Speed and heading are shown only when status1 marks GPS as valid; otherwise the
				// field keeps its layout default.
				if (GpsUtil.isGpsValid(status.getStatus1())) {
					tvSpeedValue.setText(
							GpsUtil.getSpeedString(gDispatchApp, status.getSpeed(), status.getStatus1()) +
							" ("+GpsUtil.getHuangXiangString(gDispatchApp, status.getHuangXiang())+")");
				}
			}

			// 油量
			if (vehi.hasOilSensor() && status.getYouLiang() != null) {
				TextView tvOilValue = (TextView)this.findViewById(R.id.vehi_detail_oil_value);
				// The raw reading is in hundredths: 300 gives 3.0, printed as "3" plus "." plus
				// the two-digit fraction "00", that is "3.00"; 1250 gives "12.50".
				double oilPercent = status.getYouLiang().doubleValue()/100.0;
				
				NumberFormat nF = NumberFormat.getNumberInstance(Locale.US);
				nF.setGroupingUsed(false);
				String oilString = nF.format( (int)oilPercent );
				oilString += ".";
				nF.setMinimumIntegerDigits(2);
				oilString += nF.format( Math.abs(oilPercent)*100.0%100.0 ).replace(',', '.');
				
				tvOilValue.setText(oilString);
			} else {
				LinearLayout layoutOil = (LinearLayout)this.findViewById(R.id.vehi_detail_oil);
				layoutOil.setVisibility(View.GONE);
			}
			
			// The temperature row appears only when the vehicle reports at least one sensor;
			// otherwise it is hidden.
			if (vehi.getTempCount() != null && vehi.getTempCount().intValue() > 0) {
				TextView tvTempValue = (TextView)this.findViewById(R.id.vehi_detail_temp_value);

				StringBuilder tempString = new StringBuilder();
				Integer[] tempSensors = {status.getTempSensor1(), status.getTempSensor2(),
						status.getTempSensor3(), status.getTempSensor4()};
				boolean isFirst = true;
				
				String tempValue;
				double temp;
				
				// At most four readings are shown, because the loop breaks once i passes the four
				// sensor slots.
				for (int i=0; i<vehi.getTempCount().intValue(); i++) {
					if (i >= tempSensors.length) {
						break;
					}
					
					if (isFirst) {
						isFirst = false;
					} else {
						tempString.append(",");
					}
					
					// Readings are in tenths: 235 gives 23.5, shown as "23.5". For -5, the value
					// is -0.5, and (int) drops the sign, so the "-" prefix restores it to "-0.5".
					temp = tempSensors[i].doubleValue()/10.0;
					
					NumberFormat nF = NumberFormat.getNumberInstance(Locale.US);
					nF.setGroupingUsed(false);
					tempValue = (temp < 0 && (int)temp == 0 ? "-" : "") + nF.format( (int)temp );
					tempValue += ".";
					tempValue += nF.format( Math.abs(temp)*10.0%10.0 ).replace(',', '.');
					
					// Each entry is "name:value", and entries are joined by commas.
					tempString.append(String.format("%s:%s", 
							vehi.getTemperatureName(i), tempValue));
				}	
				
				tvTempValue.setText(tempString.toString());
			} else {
				LinearLayout layoutTemp = (LinearLayout)this.findViewById(R.id.vehi_detail_temp);
				layoutTemp.setVisibility(View.GONE);
			}
			
			// The first element of the returned array fills the alarm field and the second fills
			// the status field.
			String[] info = GpsUtil.parseStatusInfo(getApplication(), 
					status.getStatus1(),
					status.getStatus2(),
					status.getStatus3(),
					status.getStatus4(),
					status.getParkTime(), 
					status.getSpeed(), 
					status.isGpsDevice(), 
					vehi.getChnCount(), false);
			
			TextView tvAlarmValue = (TextView)this.findViewById(R.id.vehi_detail_alarm_value);
			tvAlarmValue.setText(info[0]);
			
			TextView tvStatusValue = (TextView)this.findViewById(R.id.vehi_detail_status_value);
			tvStatusValue.setText(info[1]);
	        
			// Runs last, so the address lookup starts only after every other field is filled.
			parsePosition(status);
		}
	}
	
	private void showPersonInfo(VehicleInfo vehi) {
		mViewPerson.setVisibility(View.VISIBLE);
		
        // 设置各个字段名为黑体
        setTextViewBold(R.id.person_time_label);	
        setTextViewBold(R.id.person_tele_label);	
        setTextViewBold(R.id.person_position_label);	
        
		DeviceStatusInfo status = vehi.getStatus(); 
		// The person view uses the entry's stored address and never sends a geocoding request.
		String address = vehi.getAddress(); 
		
		if (status != null) {
			if (status.getGpsTime() != null) {
				TextView tvTimeValue = (TextView)this.findViewById(R.id.person_time_value);
				tvTimeValue.setText(status.getGpsTime());
			}

			if (vehi.getPhone() != null) {
				TextView tvTeleValue = (TextView)this.findViewById(R.id.person_tele_value);
				tvTeleValue.setText(vehi.getPhone());
			}
			
			//经纬度
			GeoPoint geoPoint = MapWebView.getGeoPoint(status, gDispatchApp.getGpsFix()); 
	       	mJingDu = geoPoint.jingDu;
	       	mWeiDu = geoPoint.weiDu;			
			
			// With no stored address, the coordinates are shown instead.
			if (address == null) {
				address = mJingDu + "," + mWeiDu;
			}	
			
			// Both callers of showPersonInfo set mIsVehicle to false first, so the person field is
			// the one written here.
			if ( mIsVehicle ) {
				TextView tvAddrValue = (TextView)this.findViewById(R.id.vehi_detail_address_value);
				tvAddrValue.setText(address);
			} else {
				TextView personAddrValue = (TextView)this.findViewById(R.id.person_position_value);
				personAddrValue.setText(address);
			}
		}
	}

	/**
	 * Only the labels are styled; no values are filled in for DVR entries.
	 */
	private void showDvrInfo(VehicleInfo vehi) {
		mViewDvr.setVisibility(View.VISIBLE);
		
        // 设置各个字段名为黑体
		setTextViewBold(R.id.dvr_linkman_label);
		setTextViewBold(R.id.dvr_tele_label);
		setTextViewBold(R.id.dvr_sim_label);
		setTextViewBold(R.id.dvr_address_label);
		setTextViewBold(R.id.dvr_remark_label);
	}
	
	/**
	 * Turns an integer in millionths into a decimal string, and returns "" for null. For
	 * -123456789, (int) of -123.456789 is -123, giving "-123." plus formatInt(456789, 6). For
	 * -500000 the integer part is 0, so the "-" prefix is added explicitly.
	 */
	public static String decoderGeo(Integer geo) {
		if (geo != null) {
			NumberFormat nF = NumberFormat.getNumberInstance(Locale.US);
			nF.setGroupingUsed(false);
			String geoString = (geo < 0 && geo > -1000000 ? "-" : "") + nF.format( (int)(geo.doubleValue()/1000000) );
			geoString += ".";
			geoString += GDispatchApp.formatInt(Math.abs(geo%1000000), 6);
			
			return geoString;
		} else {
			return "";
		}
	}
	
	private void parsePosition(DeviceStatusInfo status) {
		// Without a valid GPS fix, neither the coordinates nor the lookup are set, and the address
		// field keeps its default.
		if (!GpsUtil.isGpsValid(status.getStatus1())) {
			return;
		}

		GeoPoint geoPoint = MapWebView.getGeoPoint(status, gDispatchApp.getGpsFix());
       	mJingDu = geoPoint.jingDu;
       	mWeiDu = geoPoint.weiDu;

		requestAddress();
	}
	
	final class AddressResponseListener extends AbstractAsyncResponseListener {

		@Override
		protected void onSuccess(JSONObject jsonObject) {
			// Replies that arrive while the activity is finishing are ignored.
			if (isFinishing() == false) {
				String address = "";						
				try{
					// The parse branch reads isMapBaidu again, so it matches the request only if
					// the setting did not change in between.
					if ( !gDispatchApp.isMapBaidu() ) {
						String status = jsonObject.getString("status");
						if (status.equalsIgnoreCase("OK")) {
							JSONArray results = jsonObject.getJSONArray("results");				    	       
							// Google replies use the first result's formatted_address, and only
							// when status is "OK".
							JSONObject obj = results.getJSONObject(0);
							address = obj.getString("formatted_address");
						}
					} else {
						// Baidu signals success with integer status 0. Its formatted_address and
						// sematic_description are concatenated with no separator.
						int status = jsonObject.getInt("status");
						if (status == 0) {
							JSONObject result = jsonObject.getJSONObject("result");
							address = result.getString("formatted_address");
							address += result.getString("sematic_description");
						}
					}				
				} catch (Exception e) {
					// On a parse error, whatever address was assigned before the exception is
					// kept; if none was, the empty string leads to the coordinate fallback.
					e.printStackTrace();
				}
				updateAddress(address);
			}
		}

		@Override
		protected void onFailure(Throwable error) {
			if (isFinishing() == false) {
				// A failed request shows the coordinates instead of an address.
				updateAddress("");
			}
		}
	}
}
