/*
 * Small HTTP and device helpers. sendPost and getJsonFromUrl both read a whole response body
 * through read, and each turns any exception, including a failed connection, into a fixed result
 * instead of throwing. The static methods check connectivity, match an email pattern and open a
 * link in a browser.
 */
package cytetec;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Patterns;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

public class NetworkUtil {

    /**
     * Posts params form-encoded; returns the answer's body trimmed, or "false" on any failure.
     */
    public String sendPost(Map<String, Object> params, String url) {
        try {
            StringBuilder body = new StringBuilder();
            // Pairs follow the map's iteration order and are joined by '&'. Both sides are
            // URL-encoded, so {a=1, b="x y"} becomes a=1&b=x+y, and a null value is sent as the
            // text null.
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (body.length() > 0)
                    body.append('&');
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Needed so getOutputStream accepts a request body.
            connection.setDoOutput(true);
            OutputStream output = connection.getOutputStream();
            output.write(body.toString().getBytes("UTF-8"));
            output.close();
            return read(connection).trim();
        } catch (Exception e) {
            return "false";
        }
    }

    /**
     * The answer of url as JSON, or null on any failure.
     */
    public JSONObject getJsonFromUrl(String url) {
        try {
            return new JSONObject(read((HttpURLConnection) new URL(url).openConnection()));
        } catch (Exception e) {
            return null;
        }
    }

    private static String read(HttpURLConnection connection) throws Exception {
        // The \A delimiter matches only at the input's start, so next() returns the whole stream
        // as one token; an empty body gives no token, and read returns "".
        Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline
        // here.
        return ni != null && ni.isConnected();
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void openBrowserLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Required for startActivity when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
