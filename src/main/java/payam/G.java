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
    public static ArrayList<StructNotification> notifications = new ArrayList<StructNotification>();



    public static final String DIR_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * مسیر ذخیره فایل های اپلیکیشن
     */
    public  static final String DIR_APP = DIR_SDCARD + "/example";


    @Override
    public void onCreate() {
        super.onCreate();

        this.context = getApplicationContext();

        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        PreferenceManager.setDefaultValues(G.this,R.xml.internal,false);

        AndroidAppRequestManager.GetNewNotification(this);
        AndroidAppRequestManager.SetAlarmManager(this);


        //Make Directory
        File file = new File(DIR_APP);
        if (file.exists()){
            file.delete();
        }
        file.mkdirs();



    }

    public static void sendNotification(int drawableId, Context context){

        for (StructNotification notificate : notifications){
            Intent intent = new Intent(context , ShowNotificationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("TITLE", notificate.title);
            intent.putExtra("DESC", notificate.desc);
            intent.putExtra("IMAGE_URL", notificate.imageUrl);
            intent.putExtra("NOTI_URL", notificate.url);
            intent.putExtra("BTN_TEXT", notificate.buttonText);

            PendingIntent pendingIntent =
                    PendingIntent.getActivity(context, notificate.id, intent, 0);

            Notification n = new NotificationCompat.Builder(context)
                    .setContentTitle(Html.fromHtml(notificate.title))
                    .setContentText(Html.fromHtml(notificate.desc))
                    .setSmallIcon(drawableId)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(false)
                    .build();

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(notificate.id , n);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("ID"+notificate.id , notificate.id);
            editor.commit();
        }

    }

}
