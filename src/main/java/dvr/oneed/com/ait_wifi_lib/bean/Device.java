package dvr.oneed.com.ait_wifi_lib.bean;

/**
 * A recorder Wi-Fi network (a row of the dvr_wifi table, or a scan result).
 */
public class Device {
    /**
     * The network name, compared as text.
     */
    private String ssid;
    private int selectStatus;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setSelectStatus(int selectStatus) {
        this.selectStatus = selectStatus;
    }
}
