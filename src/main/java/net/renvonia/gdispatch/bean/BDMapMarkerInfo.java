/*
 * Holds one vehicle's marker state as a cluster item: position, icon, title text and colours,
 * z-order, and the Marker once the map has created one. Setters only store values.
 * updateMarkerStatus copies the title options, position, icon and z-index onto the attached
 * Marker, so callers change fields first and then call it. Until setMarker supplies a Marker,
 * setMarkerToTop and updateMarkerStatus do nothing.
 */
package net.renvonia.gdispatch.bean;

import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.TitleOptions;
import com.baidu.mapapi.model.LatLng;

import net.renvonia.gdispatch.cmsv6.model.bd808.VehicleInfo;

public class BDMapMarkerInfo implements ClusterItem {

	
	private LatLng mPosition;
	private VehicleInfo mVelInfo;
	private BitmapDescriptor mBitmap;
	private int mIndex;
	private int mMapIndex;// 对应地图索引
	private Marker mCurMarker;// 对应的bd Marker
	private boolean mIsSelect = false;
	/**
	 * Z-order starts at 9 and reaches the Marker only when updateMarkerStatus runs.
	 */
	private int mZIndex = 9;
	private String title;
	private int titleBgColor;
	private int titleFontColor;
	
	/**
	 * The Marker is not created here; mCurMarker stays null until setMarker attaches one.
	 */
	public BDMapMarkerInfo(LatLng lat,VehicleInfo velInfo,BitmapDescriptor bitmap,int index,int mapIndex,String title,int titleBgColor,int titleFontColor){
		mPosition = lat;
		mVelInfo = velInfo;
		mBitmap = bitmap;
		mIndex = index;
		mMapIndex = mapIndex;
		this.title = title;
		this.titleBgColor = titleBgColor;
		this.titleFontColor = titleFontColor;
	}
	
	@Override
	public int getBgColor() {
		return titleBgColor;
	}

	@Override
	public BitmapDescriptor getBitmapDescriptor() {
		return mBitmap;
	}

	@Override
	public int getFontColor() {
		return titleFontColor;
	}

	@Override
	public int getMapIndex() {
		return mMapIndex;
	}
	
	@Override
	public Marker getMarker(){
		return mCurMarker;
	}

	@Override
	public LatLng getPosition() {
		return mPosition;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public int getmIndex() {
		return mIndex;
	}

	@Override
	public int getmZIndex() {
		return mZIndex;
	}
	@Override
	public void setBitmapDescriptor(BitmapDescriptor bitmapDescriptor) {
		mBitmap = bitmapDescriptor;
	}

	@Override
	public void setMarker(Marker marker){
		mCurMarker = marker;
	}
	
	@Override
	public void setMarkerToTop(){
		if(mCurMarker != null)
			mCurMarker.setToTop();
	}
	
	@Override
	public void setPosition(LatLng laLng){
		mPosition = laLng;
	}
	
	public void setTitle(String title){
		this.title = title;
	}

	public void setTitleBgColor(int titleBgColor) {
		this.titleBgColor = titleBgColor;
	}

	public void setTitleFontColor(int titleFontColor) {
		this.titleFontColor = titleFontColor;
	}

	@Override
	public void setVelInfo(VehicleInfo velInfo){
		mVelInfo = velInfo;
	}

	public void setmZIndex(int mZIndex) {
		this.mZIndex = mZIndex;
	}
	
	public void updateMarkerStatus(){
		if(mCurMarker != null){
			// Takes the marker's current TitleOptions, changes their colours and text, then sets
			// them back so the new values take effect.
			TitleOptions titleOption = mCurMarker.getTitleOptions();
			// 标题背景色
			titleOption.titleBgColor(titleBgColor);
			// 设置标题字体颜色
			titleOption.titleFontColor(titleFontColor);
			// 设置标题
			titleOption.text(title);
			mCurMarker.setTitleOptions(titleOption);
			// Position, icon and z-index are pushed after the title, so a single call brings every
			// stored value onto the map marker.
			mCurMarker.setPosition(mPosition);
			mCurMarker.setIcon(mBitmap);
			mCurMarker.setZIndex(mZIndex);
		}
	}
}
