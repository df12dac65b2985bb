/*
 * Polls a URL for a JSON array of messages on a background thread and repeats after each attempt.
 * The setters must supply listener, url, timeOut and interval before connect. Each poll keeps only
 * messages whose "ID"+id key is absent from G.preferences and puts them in place of
 * G.notifications. It then hands the raw body to the listener through G.handler, and any exception
 * goes to OnFailed instead.
 */
package payam;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Polls the message service: its answer is a JSON array of messages; those not shown before go
 * to G.notifications, and the listener gets the answer on the main thread.
 */
public class WebService {

    public interface OnDataReceivedListener {
        void OnFailed(String ErrorCode);

        void OnDataReceived(String data);
    }

    private OnDataReceivedListener listener;
    /**
     * Used as both the connect and the read timeout, in milliseconds; 0 means no limit.
     */
    private int timeOut;
    private String url;
    private int interval;

    public WebService listener(OnDataReceivedListener listener) {
        this.listener = listener;
        return this;
    }

    public WebService timeOut(int timeOut) {
        this.timeOut = timeOut;
        return this;
    }

    public WebService url(String url) {
        this.url = url;
        return this;
    }

    /**
     * The time between polls, in milliseconds.
     */
    public WebService interval(int interval) {
        this.interval = interval;
        return this;
    }

    public void connect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(timeOut);
                    connection.setReadTimeout(timeOut);
                    // The \A delimiter makes next() return the whole body as one token; an empty
                    // body throws and is reported as a failure.
                    final String data = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                    JSONArray messages = new JSONArray(data);
                    final ArrayList<StructNotification> news = new ArrayList<StructNotification>();
                    for (int i = 0; i < messages.length(); i++) {
                        JSONObject message = messages.getJSONObject(i);
                        StructNotification notification = new StructNotification();
                        // getInt throws when id is missing, failing the whole poll; the other
                        // fields fall back to empty strings through optString.
                        notification.id = message.getInt("id");
                        notification.title = message.optString("title");
                        notification.desc = message.optString("desc");
                        notification.imageUrl = message.optString("imageUrl");
                        notification.url = message.optString("url");
                        notification.buttonText = message.optString("buttonText");
                        // A message counts as seen when its key exists, whatever the stored value:
                        // for id 7 the key is "ID7".
                        if (!G.preferences.contains("ID" + notification.id))
                            news.add(notification);
                    }
                    G.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The list is replaced inside the posted runnable, so an answer with
                            // no new messages empties it.
                            G.notifications.clear();
                            G.notifications.addAll(news);
                            listener.OnDataReceived(data);
                        }
                    });
                } catch (final Exception e) {
                    G.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.OnFailed(e.toString());
                        }
                    });
                }
                // This is scheduled after success and after failure alike, so the poll repeats at
                // interval plus request time: an interval of 60000 and a 2 s request give polls
                // about 62 s apart.
                G.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connect();
                    }
                }, interval);
            }
        }).start();
    }
}
