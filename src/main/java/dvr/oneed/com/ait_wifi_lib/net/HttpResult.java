package dvr.oneed.com.ait_wifi_lib.net;

/**
 * Outcome of a blocking request: the HTTP status code (-1 on an I/O failure) and the body text.
 */
public class HttpResult {
    /**
     * 200 is the only code the shown loader accepts.
     */
    public int statusCode;
    public String content;
}
