package dvr.oneed.com.ait_wifi_lib.bean;

import java.io.Serializable;

/**
 * One row of a media list: a date header (itemType 1) or a file (itemType 2).
 */
public class MediaItem implements Serializable {
    public static final int TYPE_DATE = 1;
    public static final int TYPE_FILE = 2;

    /**
     * Set by each subclass constructor to TYPE_DATE or TYPE_FILE.
     */
    public int itemType;
}
