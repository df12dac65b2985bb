/*
 * Holds one titleless Dialog built by setConfig; getInstance, showDialog and closeDialog all act
 * on that dialog, so setConfig must run before any of them.
 */
package cytetec;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * A titleless dialog of one layout, ready for findViewById before it shows.
 */
public class MyDialogPay {

    private Context mContext;
    private Dialog dialog;

    public MyDialogPay(Context context) {
        mContext = context;
    }

    public void setConfig(int layout, boolean cancelable, boolean canceledOnTouchOutside) {
        // Each call replaces any earlier dialog with a fresh one.
        dialog = new Dialog(mContext);
        // The title feature is requested before setContentView, as the window requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    public Dialog getInstance() {
        return dialog;
    }

    public void showDialog() {
        dialog.show();
    }

    public void closeDialog() {
        dialog.dismiss();
    }
}
