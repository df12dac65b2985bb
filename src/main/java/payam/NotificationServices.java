/*
 * Started service that, each time it is started, sets up the same WebService request as
 * InternetReceiver and posts G's notifications with a 66 ms vibration once a non-null reply
 * arrives.
 */
package payam;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import ir.aminb.zangkhor.R;

public class NotificationServices extends Service {
    /**
     * Returning null means clients cannot bind; the service is used only through startService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * This deprecated callback is still reached, because the default onStartCommand calls onStart.
     */
    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {

        WebService.OnDataReceivedListener listener = new WebService.OnDataReceivedListener() {

            @Override
            public void OnFailed(String ErrorCode) {

                Log.e("LOG", "Receiving Data is Broken Because : " + ErrorCode);
            }

            @Override
            public void OnDataReceived(String data) {
                // A null reply is ignored, so it triggers no notification or vibration.
                if (data != null){

                    Log.i("LOG", "Data is Received");

                    G.sendNotification(R.drawable.pen, G.context);
                    G.vibrator.vibrate(66);

                }

            }

        };


        new WebService()
                .listener(listener)
                .timeOut(2 * 60 * 1000) // 2 Min
                .url("https://messages.example/index.php/")
                .interval(8 * 60 * 60 * 1000) // 8 Hour
                .connect();

        // super.onStart runs after the request is set up; every start builds another WebService.
        super.onStart(intent, startId);
    }
}
