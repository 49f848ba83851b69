package com.velnevo.mobilesecurity.securepayment;

/**
 * One scanned network: its name and its secure status label.
 */
public class Pojo_wifi {
    private String wifiName;
    private String secureStatus;

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getSecureStatus() {
        return secureStatus;
    }

    public void setSecureStatus(String secureStatus) {
        this.secureStatus = secureStatus;
    }
}
