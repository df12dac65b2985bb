/*
 * Runs a one-product in-app purchase screen: creation shows a blocking progress dialog, starts the
 * billing helper and, when setup reports back, queries the inventory. The inventory listener
 * either shows an error dialog that closes the activity, or records whether SKU_PREMIUM is owned
 * and calls updateUi. updateUi stores the pro flag for an owner, or else launches the purchase
 * flow, whose result returns through onActivityResult to the helper and then to
 * mPurchaseFinishedListener. mHelper must live from onCreate until onDestroy disposes it, since
 * updateUi and the button handler call it without a null check.
 */
package ir.telvovio.besharatnia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ir.aminb.zangkhor.R;

import util.IabHelper;
import util.IabResult;
import util.Inventory;
import util.Purchase;

public class Pay20 extends Activity {
    /**
     * Preference key set to true in the default shared preferences when the product is found owned
     * or a purchase passes its checks.
     */
    public static String ProMODE = "pro20";
    private static long back_pressed = 0;
    public static final String KEY_PREMIUM_VERSION = "1.0";
    /**
     * When set, all three refer to the default shared preferences, and only data1 is written
     * through.
     */
    SharedPreferences sp, data, data1;
    /**
     * Not cancelable, so the user cannot leave the wait screen; only the inventory listener
     * dismisses or hides it.
     */
    public ProgressDialog dialog;
    Button btn1, btn2;
    int update = 0;
    boolean mIsPremium = false;
    /**
     * Not assigned in this class, so it stays null when passed as the developer payload and when
     * compared in verifyDeveloperPayload.
     */
    private String payload;
    IabHelper mHelper;

    static final String TAG = "tag";
    /**
     * Product id both checked in the inventory and bought by the purchase flow.
     */
    static final String SKU_PREMIUM = "balochi";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setInverseBackgroundForced(false);
        sp = PreferenceManager.getDefaultSharedPreferences(this);

        dialog.setMessage("درحال بررسی سبد خرید");
        dialog.show();
        String base64EncodedPublicKey = "YOUR_BAZAAR_PUBLIC_KEY";
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        Log.d(TAG, "Starting setup.");
        // Setup runs asynchronously; the inventory query is started whatever the setup result, so
        // a setup failure is only logged here.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                if (!result.isSuccess()) {
                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
                }
                mHelper.queryInventoryAsync(mGotInventoryListener);
                Log.d(TAG, "In-app Billing is set up OK");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
                + data);
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the billing helper, so pass it to the default handling
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "Destroying helper.");
        // The null check tolerates a helper that was never built or already cleared; nulling it
        // lets the purchase listener's own null check skip a late callback.
        if (mHelper != null)
            mHelper.dispose();
        mHelper = null;
    }

    /**
     * Runs once the inventory query ends and picks between the error path and updateUi.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

            Log.d(TAG, "Query inventory finished.");
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                // The blocking dialog is dismissed, then a toast and an alert are shown; the
                // activity closes only when the alert's button is pressed.
                dialog.dismiss();
                TOASTMSG TMG = new TOASTMSG();
                TMG.SHOW(getApplicationContext(), "خطا در ارتباط با سرور.\nآیامطمئنیدواردحساب کاربری خوددرمارکت مربوطه شده اید؟\nیا اتصال به اینترنت را بررسی کنید.");
                AlertDialog.Builder alert = new AlertDialog.Builder(Pay20.this)
                        .setMessage(PersianReshape.fa(getResources().getString(R.string.dialog_pay_khata), getApplicationContext()))
                        .setPositiveButton(PersianReshape.fa("خب", getApplicationContext()), new DialogInterface.OnClickListener() {
                            // Here dialog is the alert's own interface, which shadows the progress
                            // dialog field.
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();

                            }
                        });
                alert.show();

                return;
            } else {

                Log.d(TAG, "Query inventory was successful.");
                // Ownership depends only on whether the inventory holds a purchase for
                // SKU_PREMIUM.
                mIsPremium = inventory.hasPurchase(SKU_PREMIUM);
                Log.d(TAG,
                        "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));
                // hide keeps the dialog object, unlike the failure path, which dismisses it.
                dialog.hide();
                updateUi();


                Log.d(TAG, "Initial inventory query finished; enabling main UI.");
            }
        }
    };

    /**
     * Request code given to both launchPurchaseFlow calls.
     */
    static final int RC_REQUEST = 10001;

     IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @SuppressLint("NewApi")
        public void onIabPurchaseFinished(IabResult result,
                                          Purchase purchase) {
            // The result layout replaces the screen for every outcome, including a failed
            // purchase, where the text and image are left as the layout defines them.
            setContentView(R.layout.pay1);
            TextView resultTEXT = (TextView) findViewById(R.id.wait);
            ImageView iw = (ImageView) findViewById(R.id.imageView1);
            Typeface face = Typeface.createFromAsset(getAssets(), "font/DroidNaskh-Regular.ttf");
            resultTEXT.setTypeface(face);
            if (result.isFailure()) {

            } else {

                // order id and token are compared to detect a tampered purchase
                if (purchase.getOrderId().equals(purchase.getToken())) {
                    // A purchase counts only if it is for SKU_PREMIUM and its developer payload
                    // matches the field payload as verifyDeveloperPayload compares them.
                    if (SKU_PREMIUM.equals(purchase.getSku()) && verifyDeveloperPayload(purchase)) {
                        TOASTMSG TMG = new TOASTMSG();
                        TMG.SHOW(getApplicationContext(), "خرید موفق آمیز بود");
                        iw.setBackgroundResource(R.drawable.complate);
                        resultTEXT.setText(" موفقیت در انجام عملیات پرداخت \nلطفا برای اعمال تغییرات یکبار از برنامه خارج شده و مجددا وارد شوید");
                        data = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        data1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor edit1 = data1.edit();
                        // commit writes synchronously, so the flag is stored before the text asks
                        // the user to restart the app.
                        edit1.putBoolean(ProMODE, true);
                        edit1.commit();
                    } else {
                        // A different SKU or a payload mismatch shows the stopped-payment message
                        // and the error image, and nothing is stored.
                        iw.setBackgroundResource(R.drawable.error);
                        resultTEXT.setText(" شماعملیات پرداخت رامتوقف کرده اید!!");
                    }
                } else {
                    // Reached when order id and token differ; the pro flag is not written.
                    Toast.makeText(getApplicationContext(), "لطفا برنامه را هک نکنید", Toast.LENGTH_LONG).show();
                    iw.setBackgroundResource(R.drawable.errorr);
                    resultTEXT.setText(" زشته داداش نکن این کارو \n" +
                            "اگرمیخوای این برنامه روداشته باشی سعی نکن هکش کنی، پس برو برنامه هک رو حذف کن، مرسی");
                }
            }
            // flagEndAsync runs after every outcome so the helper can begin another asynchronous
            // operation.
            if (mHelper != null)
                mHelper.flagEndAsync();
        }

    };

    /**
     * Called after a successful inventory query. An owner gets the result layout and the stored
     * ProMODE flag, as in the purchase listener; otherwise the purchase starts at once, without
     * the store and network checks the upgrade button makes.
     */
    public void updateUi() {

        if (mIsPremium) {
            setContentView(R.layout.pay1);
            TextView resultTEXT = (TextView) findViewById(R.id.wait);
            ImageView iw = (ImageView) findViewById(R.id.imageView1);
            Typeface face = Typeface.createFromAsset(getAssets(), "font/DroidNaskh-Regular.ttf");
            resultTEXT.setTypeface(face);
            TOASTMSG TMG = new TOASTMSG();
            TMG.SHOW(getApplicationContext(), "پرداخت باموفقیت انجام شد.");
            iw.setBackgroundResource(R.drawable.complate);
            resultTEXT.setText(" موفقیت در انجام عملیات پرداخت \nلطفا برای اعمال تغییرات یکبار از برنامه خارج شده و مجددا وارد شوید");

            data = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            data1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor edit1 = data1.edit();
            edit1.putBoolean(ProMODE, true);
            edit1.commit();

        } else {
            TOASTMSG TMG = new TOASTMSG();
            TMG.SHOW(getApplicationContext(), "شماهنوزاین برنامه راارتقاء نداده اید.");
            mHelper.launchPurchaseFlow(this, SKU_PREMIUM, RC_REQUEST,
                    mPurchaseFinishedListener, payload);

        }

    }

    /**
     * Logs the message at error level under TAG.
     */
    void complain(String message) {
        Log.e(TAG, "**** testbilling Error: " + message);

    }

    /**
     * Null on either side becomes an empty string before the comparison, so a null field payload
     * equals a null purchase payload.
     */
    private boolean verifyDeveloperPayload(Purchase purchase) {
        String expected = payload == null ? "" : payload;
        String actual = purchase.getDeveloperPayload() == null ? "" : purchase.getDeveloperPayload();
        return expected.equals(actual);
    }

    /**
     * Any non-null active network info counts as connected; only a null result shows the
     * connect-first toast and returns false.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            TOASTMSG TMG = new TOASTMSG();
            TMG.SHOW(getApplicationContext(), "لطفا ابتدا به اینترنت متصل شوید");
            return false;
        } else
            return true;
    }

    /**
     * True when the package manager finds the package; NameNotFoundException becomes false instead
     * of propagating.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        boolean status;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            status = true;
        } catch (PackageManager.NameNotFoundException e) {

            status = false;
        }
        return status;
    }

    /**
     * Needs the named store package installed and a network present, then starts the same purchase
     * flow as updateUi with the same listener.
     */
    public void onOnlineUpgradeAppButtonClicked(View arg0) {
        boolean isInstalled = isPackageInstalled("com.farsitel.bazaar", this);
        if (!isInstalled) {
            TOASTMSG TMG = new TOASTMSG();
            TMG.SHOW(getApplicationContext(), "لطفا ابتدا بازار را نصب کنید");
        } else {
            if (isNetworkConnected()) {
                Log.d(TAG,
                        "Upgrade button clicked; launching purchase flow for upgrade.");

                mHelper.launchPurchaseFlow(this, SKU_PREMIUM, RC_REQUEST,
                        mPurchaseFinishedListener, payload);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen directly through finish.
        finish();
    }
}
