/*
 * Reuses a single ProgressDialog made at construction: showProgress sets its title and message
 * before showing it, and closeProgress dismisses it.
 */
package cytetec;

import android.app.ProgressDialog;
import android.content.Context;

public class MyProgressDialog {

    private ProgressDialog progressDialog;

    public MyProgressDialog(Context context) {
        progressDialog = new ProgressDialog(context);
    }

    public void showProgress(String title, String message) {
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void closeProgress() {
        progressDialog.dismiss();
    }
}
