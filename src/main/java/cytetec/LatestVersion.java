/*
 * Checks in the background for a newer build and shows an update dialog when one exists. The
 * constructor records the installed versionCode. doInBackground fetches a JSON object from the URL
 * passed as the first execute argument, but only while the network is up. onPostExecute compares
 * its app_id and last_version with this app, then builds a dialog from the server's title, message
 * and download link; a missing field ends the check silently.
 */
package cytetec;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ir.aminb.zangkhor.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LatestVersion extends AsyncTask<String, Integer, JSONObject> {

    private Context mContext;
    /**
     * Stays 0 if the package lookup fails, in which case any last_version above 0 counts as newer.
     */
    private int currentVersionCode = 0 ;
    /**
     * A reply whose app_id differs from this value never shows a dialog.
     */
    private static final int APP_ID = 100; //App ID For Update

    public LatestVersion(Context mContext) {

        this.mContext = mContext;

        PackageManager manager = mContext.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(mContext.getPackageName(), 0);
            currentVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        // Stays null when offline, and onPostExecute then does nothing.
        JSONObject jsonObject = null;

        if (NetworkUtil.isNetworkConnected(mContext)){
            jsonObject = new NetworkUtil().getJsonFromUrl(strings[0]);
        }

        return jsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);

        if (jsonObject != null){

            String app_id = ""  ,last_version = "" ,
                    download_link = "" , message_text = ""  ,  dialog_title  = ""  ;

            try{
                app_id = jsonObject.getString("app_id");
                last_version = jsonObject.getString("last_version");
                download_link = jsonObject.getString("download_link");
                message_text = jsonObject.getString("message_text");
                dialog_title = jsonObject.getString("dialog_title");
            }
            catch (JSONException e) {  e.printStackTrace(); return;}

            Log.e("XXX app_id", app_id);
            Log.e("XXX last_version", last_version);
            Log.e("XXX download_link", download_link);
            Log.e("XXX message_text", message_text);
            Log.e("XXX dialog_title", dialog_title);

            // Example: with installed versionCode 12, a reply with app_id "100" and last_version
            // "13" shows the dialog; last_version "12" or app_id "101" shows nothing.
            if (Integer.valueOf(app_id) == APP_ID && currentVersionCode < Integer.valueOf(last_version) ){


                MyDialogPay myDialog = new MyDialogPay(mContext);

                myDialog.setConfig(R.layout.dialog_last_version,true,true);
                Dialog dialogInstance = myDialog.getInstance();

                //set Dialog Texts
                TextView txtTitle = (TextView) dialogInstance.findViewById(R.id.last_dialog_title);
                txtTitle.setText(dialog_title);

                TextView txtMessage = (TextView) dialogInstance.findViewById(R.id.last_message_text);
                txtMessage.setText(message_text);

                //Download Button
                Button btnDownload = (Button) dialogInstance.findViewById(R.id.last_btn_download);
                // A final copy is needed because download_link is reassigned in the try block, and
                // the anonymous listener can only capture a final local.
                final String finalDownload_link = download_link;
                btnDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NetworkUtil.openBrowserLink(mContext , finalDownload_link);
                    }
                });



                myDialog.showDialog();

            }

        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
