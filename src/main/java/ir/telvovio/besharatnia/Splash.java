/*
 * Splash screen that goes full screen without a title bar and starts NotificationServices. It
 * applies default preferences from R.xml.internal and calls
 * AndroidAppRequestManager.GetNewNotification and SetAlarmManager. It then runs NotifyAdds1, which
 * keeps a launch counter in SharedPreferences and posts a rating notification only on the first
 * launch. NotifyAdds1 also posts the delayed switch to MainActivity on the shared handler, and
 * onDestroy clears that handler so the switch does not fire after the activity is gone.
 */
package ir.telvovio.besharatnia;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import ir.aminb.zangkhor.R;

import java.util.Calendar;
import java.util.List;

import notification.AndroidAppRequestManager;

import payam.NotificationServices;

public class Splash extends Activity {

	SharedPreferences data;
	int D=0;
	int newrnd=0;
	TextView anim;
	Typeface typeface;
	TextView tv,tt;
	private List<Contact> list;
	/**
	 * Delay in milliseconds between showing the splash and starting MainActivity.
	 */
	private int _splashTime = 1500; 
	PendingIntent pendingIntent;
	/**
	 * The handler is created while the activity is constructed on the main thread, so it posts to
	 * the main looper, and onDestroy clears it.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; calling it afterwards throws
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);

		
		startService(new Intent(this,NotificationServices.class));

		// With readAgain set to false, the defaults from R.xml.internal are written only if they
		// were never applied before, so values the user has since changed are kept.
		PreferenceManager.setDefaultValues(this, R.xml.internal, false);
		
		AndroidAppRequestManager.GetNewNotification(this);
		AndroidAppRequestManager.SetAlarmManager(this);
		
		NotifyAdds1();


	}




	private void SETalarm() {

		Calendar calendar = Calendar.getInstance();      
		calendar.set(Calendar.HOUR_OF_DAY, 21);
		calendar.set(Calendar.MINUTE, 30);       
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		Intent myIntent = new Intent(getBaseContext(), MyReceiver.class);

		pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 1, myIntent, 0);
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
		alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY,pendingIntent);

	}

	/**
	 * Uses the "nazar" counter in prefs "as" as a launch count. The rating notification is shown
	 * only while it is 0, which is the first launch. Both branches store launchCount+1, so the
	 * counter rises by one each run.
	 */
	private void NotifyAdds1(){

		// "as" is a private preferences file holding the launch counter under the key "nazar".
		data = getSharedPreferences("as", MODE_PRIVATE);
		int launchCount=data.getInt("nazar", 0);


		if(launchCount!=0)
		{
			SharedPreferences.Editor editor = data.edit();
			editor.putInt("nazar", launchCount+1);
			editor.commit();

		}


		else
		{


			Intent nazarint =new Intent(Intent.ACTION_EDIT, Uri.parse("bazaar://details?id=ir.aminb.zangkhor"));
			PendingIntent contentIntent=PendingIntent.getActivity(getApplicationContext(),0,nazarint, PendingIntent.FLAG_CANCEL_CURRENT);

			NotificationManager nmanager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			NotificationCompat.Builder builder=new NotificationCompat.Builder(getApplicationContext());

			builder.setContentIntent(contentIntent)
			.setSmallIcon(R.drawable.sabkzendegii)
			.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.sabkzendegii))
			.setTicker("پنج ستاره")
			.setWhen(System.currentTimeMillis())
			.setAutoCancel(true)
			.setContentTitle("نظر وستاره به برنامه")
			.setContentText("\u0645\u0646\u062a\u0638\u0631\u0646\u0638\u0631\u0627\u062a\u060c \u0627\u0646\u062a\u0642\u0627\u062f\u0627\u062a \u0648\u067e\u06cc\u0634\u0646\u0647\u0627\u062f\u0627\u062a\u062a\u0627\u0646 \u0647\u0633\u062a\u06cc\u0645");

			// The id is 256*10 = 2560, and a later notify with id 2560 replaces this notification
			// instead of adding another. getNotification returns the built Notification.
			nmanager.notify(256*10, builder.getNotification());

			SharedPreferences.Editor editor = data.edit();
			editor.putInt("nazar", launchCount+1);
			editor.commit();

		}
		// run() executes on the main thread after _splashTime (1500 ms).
		handler.postDelayed(new Runnable() {
			@Override 
			public void run() {
				Intent mainMenu = new Intent( Splash.this, MainActivity.class);
				Splash.this.startActivity(mainMenu);
				// finish drops the splash from the back stack, so Back in MainActivity does not
				// return here. overridePendingTransition, called right after, applies the scale-in
				// and scale-out animations to this switch.
				Splash.this.finish();

				overridePendingTransition(R.anim.enter_scalein,R.anim.exit_scaleout);
			}
		}, _splashTime);
	}
	
	
	
	
	
	@Override
	protected void onDestroy() {
		// Leaving, or turning, the splash screen drops the pending start of MainActivity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

private void NotifyAdds0(){
	

	Intent appsIntent =new Intent(this, NotifiApp.class);
	PendingIntent contentIntent=PendingIntent.getActivity(getApplicationContext(),0,appsIntent, PendingIntent.FLAG_CANCEL_CURRENT);

	NotificationManager nmanager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	
	NotificationCompat.Builder builder=new NotificationCompat.Builder(getApplicationContext());

	builder.setContentIntent(contentIntent)
	.setSmallIcon(R.drawable.ic_launcher)
	.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.bobo))
	.setTicker("یک برنامه شگفت انگیز وفوق العاده دیگر")
	.setWhen(System.currentTimeMillis())
	.setAutoCancel(true)
	.setContentTitle("برای نصب ومشاهده کلیک کنید")
	.setContentText("یک برنامه شگفت انگیز وفوق العاده دیگر ");

	
		nmanager.notify(256*10, builder.getNotification());

	


}
	
	

}
