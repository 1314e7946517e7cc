package dvr.oneed.com.ait_wifi_lib.bean;

/**
 * Date header row; the files of that date follow it in the list.
 */
public class DateItem extends MediaItem {
    public String date;

    /**
     * LocalFileManager passes the day as "yyyy-MM-dd" text.
     */
    public DateItem(String date) {
        this.itemType = TYPE_DATE;
        this.date = date;
    }
}
