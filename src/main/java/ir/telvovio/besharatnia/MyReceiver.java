package ir.telvovio.besharatnia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import notification.AndroidAppRequestManager;

/**
 * Target of the alarms: each broadcast fetches the website message.
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Runs for every broadcast delivered here, whatever its action. The intent is not read.
		AndroidAppRequestManager.GetNewNotification(context);
	}
}
