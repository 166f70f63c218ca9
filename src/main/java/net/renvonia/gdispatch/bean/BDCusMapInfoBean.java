/*
 * Pairs one custom map area record (CusMapInfoBean) with the overlays drawn for it: polygon,
 * polyline, circle, marker and text. Callers can reach the area data and its on-screen shapes
 * through one object.
 */
package net.renvonia.gdispatch.bean;

import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.Text;

public class BDCusMapInfoBean {
	Polygon polygon;
	Polyline polyline;
	Circle circle;
	Marker marker;
	Text text;
	/**
	 * Source record for the overlays above; every field starts null, and only the setters assign
	 * them.
	 */
	CusMapInfoBean cusMapInfoBean;
	
	
	public Circle getCircle() {
		return circle;
	}
	public CusMapInfoBean getCusMapInfoBean() {
		return cusMapInfoBean;
	}
	public Marker getMarker() {
		return marker;
	}
	public Polygon getPolygon() {
		return polygon;
	}
	public Polyline getPolyline() {
		return polyline;
	}
	public Text getText() {
		return text;
	}
	public void setCircle(Circle circle) {
		this.circle = circle;
	}
	public void setCusMapInfoBean(CusMapInfoBean cusMapInfoBean) {
		this.cusMapInfoBean = cusMapInfoBean;
	}
	public void setMarker(Marker marker) {
		this.marker = marker;
	}
	public void setPolygon(Polygon polygon) {
		this.polygon = polygon;
	}
	public void setPolyline(Polyline polyline) {
		this.polyline = polyline;
	}
	public void setText(Text text) {
		this.text = text;
	}
	
}
