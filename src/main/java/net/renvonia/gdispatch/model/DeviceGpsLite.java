/*
 * Serializable holder for one device's position report: a time string, a device id, Integer
 * latitude and longitude, a second latitude and longitude pair stored as strings, and an online
 * flag, each with a plain getter and setter.
 */
package net.renvonia.gdispatch.model;

import java.io.Serializable;

public class DeviceGpsLite implements Serializable {
    /**
     * Fixed serial version; changing it makes data serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 48L;
    private String gt;//定位时间
    private String id;//设备唯一标识
    /**
     * Boxed fields stay null until set, and unboxing a null getter result into an int throws
     * NullPointerException.
     */
    private Integer lat;//纬度
    private Integer lng;//经度
    private String mlat;//ware外国坐标，纬度
    private String mlng;//ww外国坐标，经度
    private Integer ol;//0:不在线；1:在线；

    public String getGt() {
        return gt;
    }

    public String getId() {
        return id;
    }

    public Integer getLat() {
        return lat;
    }

    public Integer getLng() {
        return lng;
    }

    public String getMlat() {
        return mlat;
    }

    public String getMlng() {
        return mlng;
    }

    public Integer getOl() {
        return ol;
    }

    public void setGt(String gt) {
        this.gt = gt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLat(Integer lat) {
        this.lat = lat;
    }

    public void setLng(Integer lng) {
        this.lng = lng;
    }

    public void setMlat(String mlat) {
        this.mlat = mlat;
    }

    public void setMlng(String mlng) {
        this.mlng = mlng;
    }

    public void setOl(Integer ol) {
        this.ol = ol;
    }
}
