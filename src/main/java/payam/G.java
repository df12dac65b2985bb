/*
 * Sets up shared state when the application starts and posts notifications from a shared list.
 * onCreate fills the static context, preferences and vibrator, applies default preference values,
 * requests notifications once, schedules the repeating alarm, then recreates the app directory.
 * sendNotification, called by InternetReceiver and NotificationServices, reads the static
 * notifications list and these statics, so it relies on onCreate having run.
 */
package payam;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import ir.aminb.zangkhor.R;

import java.io.File;
import java.util.ArrayList;

import notification.AndroidAppRequestManager;

public class G extends Application{

    public static Handler handler = new Handler();

    public static Context context;
    public static Vibrator vibrator;
    public static SharedPreferences preferences;
    /**
     * Read by sendNotification but not cleared by it, so each call reposts every entry, and the
     * same ids replace the notifications already shown.
     */
    public static ArrayList<StructNotification> notifications = new ArrayList<StructNotification>();



    public static final String DIR_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * مسیر ذخیره فایل های اپلیکیشن
     */
    public  static final String DIR_APP = DIR_SDCARD + "/example";


    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // With readAgain false, defaults from the XML are applied only the first time, so values
        // the user has changed are left alone.
        PreferenceManager.setDefaultValues(G.this,R.xml.internal,false);

        AndroidAppRequestManager.GetNewNotification(this);
        AndroidAppRequestManager.SetAlarmManager(this);


        //Make Directory
        File file = new File(DIR_APP);
        // File.delete removes only a file or an empty directory; mkdirs then creates the path and
        // any missing parents.
        if (file.exists()){
            file.delete();
        }
        file.mkdirs();



    }

    public static void sendNotification(int drawableId, Context context){

        for (StructNotification notification : notifications){
            Intent intent = new Intent(context , ShowNotificationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("TITLE", notification.title);
            intent.putExtra("DESC", notification.desc);
            intent.putExtra("IMAGE_URL", notification.imageUrl);
            intent.putExtra("NOTI_URL", notification.url);
            intent.putExtra("BTN_TEXT", notification.buttonText);

            // The notification id doubles as the request code, so each entry gets its own
            // PendingIntent; with flags 0, an existing one for the same id keeps its original
            // extras.
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(context, notification.id, intent, 0);

            // Title and description are parsed as HTML; auto-cancel is off, so tapping the
            // notification does not dismiss it.
            Notification n = new NotificationCompat.Builder(context)
                    .setContentTitle(Html.fromHtml(notification.title))
                    .setContentText(Html.fromHtml(notification.desc))
                    .setSmallIcon(drawableId)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(false)
                    .build();

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(notification.id , n);

            SharedPreferences.Editor editor = preferences.edit();
            // Records each posted id under a key built from it; for example, id 7 is stored as
            // "ID7" with value 7.
            editor.putInt("ID"+notification.id , notification.id);
            editor.commit();
        }

    }

}
