package payam;

/**
 * One message of the message service.
 */
public class StructNotification {

    /**
     * Read with getInt, so one message without a numeric id fails the whole poll. The other fields
     * default to empty.
     */
    public int id;
    public String title;
    public String desc;
    public String imageUrl;
    public String url;
    public String buttonText;
}
