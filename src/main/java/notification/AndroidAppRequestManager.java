/*
 * Turns the website message into a system notification once per message id. GetNewNotification
 * fetches the JSON off the main thread and compares its id with the one stored under LAST_ID. For
 * a new id it posts a notification that opens showMSG with the text and url, then stores the id.
 * SetAlarmManager schedules a repeating broadcast to MyReceiver. The interval, icon, vibration
 * pattern and notification id all come from the inherited config.
 */
package notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import calrinor.config;
import cytetec.NetworkUtil;
import ir.aminb.zangkhor.R;
import ir.telvovio.besharatnia.MyReceiver;
import ir.telvovio.besharatnia.showMSG;

import org.json.JSONObject;

/**
 * The website message: config.websiteurl answers {"id", "txt" (HTML), "url"}; a message whose id
 * was not shown before becomes a notification that opens showMSG.
 */
public class AndroidAppRequestManager extends config {

    // The id of the last message shown; R.xml.internal holds its default.
    public static final String LAST_ID = "notification_id";

    public static void GetNewNotification(final Context context) {
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... voids) {
                return new NetworkUtil().getJsonFromUrl(websiteurl);
            }

            @Override
            protected void onPostExecute(JSONObject message) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                // A null result, or an id equal to the stored one (or to "0" when nothing is
                // stored), ends here, so a message already shown is not notified again.
                if (message == null || message.optString("id").equals(preferences.getString(LAST_ID, "0")))
                    return;

                Intent intent = new Intent(context, showMSG.class);
                intent.putExtra("txt", message.optString("txt"));
                intent.putExtra("url", message.optString("url"));
                // Request code 0 with FLAG_UPDATE_CURRENT makes a newer message replace the extras
                // of the earlier pending intent, and the fixed notification id replaces the
                // earlier notification.
                Notification notification = new NotificationCompat.Builder(context)
                        .setSmallIcon(NewWebsiteNotificationIcon)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(Html.fromHtml(message.optString("txt")))
                        .setVibrate(WebsiteNotificationVibratePattern)
                        .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                        .setAutoCancel(true)
                        .build();
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                        .notify(NOTIFICATIONID_WEBSITENOTIFICATION, notification);

                // The id is saved only after the notification has been posted.
                preferences.edit().putString(LAST_ID, message.optString("id")).commit();
            }
        }.execute();
    }

    /**
     * Fetches the website message every ALARMMANAGER_INTERVAL through MyReceiver.
     */
    public static void SetAlarmManager(Context context) {
        // Request code 0 and the same target give the same PendingIntent on each call, so a new
        // setRepeating replaces the earlier alarm. It first fires one interval from now, then
        // every interval, waking the device.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, MyReceiver.class), 0);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + ALARMMANAGER_INTERVAL, ALARMMANAGER_INTERVAL, pendingIntent);
    }
}
