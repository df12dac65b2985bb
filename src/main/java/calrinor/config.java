/*
 * Holds static settings for website notifications: the notification id, its small icon, a
 * vibration pattern, the hourly polling interval and the endpoint address.
 */
package calrinor;

import android.app.AlarmManager;

import ir.aminb.zangkhor.R;

public class config {

    public static int NOTIFICATIONID_WEBSITENOTIFICATION = 100;
    protected static int NewWebsiteNotificationIcon = R.drawable.notification;
    protected static long[] WebsiteNotificationVibratePattern = {200, 100, 200, 100};

    // The notification API is polled once per hour
    public static long ALARMMANAGER_INTERVAL = AlarmManager.INTERVAL_HOUR;
    public static String websiteurl = "https://alerts.example/api.php";
}
