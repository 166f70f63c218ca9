package net.renvonia.common.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/** Wi-Fi state and saved networks through WifiManager. */
public class WifiHelper {
    public static final int TYPE_WEP = 2;
    public static final int TYPE_WPA = 3;

    private final WifiManager mWifiManager;

    public WifiHelper(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** True when connected to this network. */
    public boolean checkWifiConnect(String ssid) {
        return mWifiManager.isWifiEnabled() && ssid != null && ssid.equals(getSSIDReal());
    }

    public void openWifi() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    /** The current SSID without quotes, or "". */
    public String getSSIDReal() {
        WifiInfo info = mWifiManager.getConnectionInfo();
        String ssid = info != null ? info.getSSID() : null;
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** Adds the network (type 1 open, 2 WEP, 3 WPA) and connects to it. */
    public boolean connectWifi(String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (type == TYPE_WEP) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (type == TYPE_WPA) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int netId = mWifiManager.addNetwork(config);
        return netId != -1 && mWifiManager.enableNetwork(netId, true);
    }

    /** Forgets the saved configuration of this network. */
    public void removeSsid(String ssid) {
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs == null) {
            return;
        }
        for (WifiConfiguration config : configs) {
            if (("\"" + ssid + "\"").equals(config.SSID)) {
                mWifiManager.removeNetwork(config.networkId);
            }
        }
        mWifiManager.saveConfiguration();
    }
}
