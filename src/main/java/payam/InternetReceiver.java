/*
 * Reacts to every broadcast it receives by starting a WebService request to the messages endpoint.
 * On a reply it posts G's pending notifications and vibrates for 66 ms; failures are only logged.
 * It uses G.context and G.vibrator, which G.onCreate sets.
 */
package payam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ir.aminb.zangkhor.R;

public class InternetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        WebService.OnDataReceivedListener listener = new WebService.OnDataReceivedListener() {

            @Override
            public void OnFailed(String ErrorCode) {

                Log.e("LOG", "Receiving Data is Broken Because : " + ErrorCode);
            }

            // Unlike NotificationServices, this callback does not check the reply for null before
            // notifying.
            @Override
            public void OnDataReceived(String data) {


                G.sendNotification(R.drawable.pen, G.context);
                G.vibrator.vibrate(66);

            }

        };


        // The timeout is 120000 ms and the interval 28800000 ms; a new WebService is built on
        // every broadcast.
        new WebService()
                .listener(listener)
                .timeOut(2 * 60 * 1000) // 2 Min
                .url("https://messages.example/index.php/")
                .interval(8 * 60 * 60 * 1000) // 8 Hour
                .connect();

    }
}
