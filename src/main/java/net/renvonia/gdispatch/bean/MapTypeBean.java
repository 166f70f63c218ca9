package net.renvonia.gdispatch.bean;

/**
 * Holds one map choice: a label string, a numeric map type and nBit, each read and written through
 * plain getters and setters without validation.
 */
public class MapTypeBean {

    private String mapStr;
    private int mapType;
    private int nBit;//每个像素所占的bit位


    public String getMapStr() {
        return mapStr;
    }

    public int getnBit() {
        return nBit;
    }

    public void setnBit(int nBit) {
        this.nBit = nBit;
    }

    public void setMapStr(String mapStr) {
        this.mapStr = mapStr;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }
}
