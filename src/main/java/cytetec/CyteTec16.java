/*
 * Runs a purchase-and-activation flow across three chained dialogs, then unlocks the app by
 * writing flags to shared preferences. onCreate shows the first dialog. Its get button builds the
 * second dialog, whose buy button posts the email in buyTask and whose activation button opens a
 * third dialog that posts the email plus a code in doActivationTask. Each task shows a progress
 * dialog, runs its post off the main thread, and maps the server's reply word to a toast, a new
 * activity, or, on success, the stored flags and finishing the activity. Each back button closes
 * the current dialog and re-shows an earlier instance captured by the enclosing handler.
 */
package cytetec;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ir.telvovio.besharatnia.Pay7;
import ir.aminb.zangkhor.R;

import java.util.HashMap;
import java.util.Map;

public class CyteTec16 extends Activity {

    /**
     * Preference names: file names the private preferences file, and ProMODE and LiteMODE are the
     * boolean keys set on successful activation. Being public static, they are the strings other
     * code needs in order to read the unlocked state.
     */
    public static String file = "settings", ProMODE = "pro16", LiteMODE="lite";
    /**
     * Shared by all instances and assigned only by doActivationTask on a Done reply, so both stay
     * null until an activation succeeds.
     */
    static SharedPreferences data, data1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // show dialog 1
        final MyDialogPay dialogOne = new MyDialogPay(CyteTec16.this);
        dialogOne.setConfig(R.layout.dialog_zarinpal_one, true, true);
        final Dialog dialogInstanceOne = dialogOne.getInstance();

        // Closing from the first dialog also finishes the activity, since onCreate sets no content
        // view and the dialogs are the only UI.
        Button btnClose = (Button) dialogInstanceOne.findViewById(R.id.btnNowNo);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogOne.closeDialog();
                finish();
            }
        });

        // Left as a no-op handler, so tapping it keeps dialog one open and changes nothing.
        Button btnWhatIsGoldVersion = (Button) dialogInstanceOne.findViewById(R.id.btnWhatIsGoldVersion);
        btnWhatIsGoldVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });

        Button btnGetGoldVersion = (Button) dialogInstanceOne.findViewById(R.id.btnGetGoldVersion);
        btnGetGoldVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show dialog 2
                final MyDialogPay dialogTwo = new MyDialogPay(CyteTec16.this);
                dialogTwo.setConfig(R.layout.dialog_zarinpal_two, true, true);
                final Dialog dialogInstanceTwo = dialogTwo.getInstance();

                Button btnBack = (Button) dialogInstanceTwo.findViewById(R.id.btnBack);
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogTwo.closeDialog();
                        dialogOne.showDialog();
                    }
                });


                Button btnBuyFromBazaar = (Button) dialogInstanceTwo.findViewById(R.id.btnBuyFromBazaar);
                btnBuyFromBazaar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getBaseContext(), "پرداخت ازطریق برنامه بازار", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(CyteTec16.this, Pay7.class));
                    }
                });

                // Final so the buy handler below can enable it once a buy request is queued; its
                // starting enabled state comes from the layout.
                final Button btnEnterActivationCode = (Button) dialogInstanceTwo.findViewById(R.id.btnEnterActivationCode);
                btnEnterActivationCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText txtEmail = (EditText) dialogInstanceTwo.findViewById(R.id.txtEmail);
                        // Final because the third dialog's activation handler sends this same
                        // email later, so editing the field after this tap does not change that
                        // request.
                        final String emailValue = txtEmail.getText().toString().trim();
                        // Both checks must pass; with && the email is checked only when a
                        // connection is present, and on failure the user simply stays on dialog
                        // two.
                        if (PayFunc.checkInternet(getBaseContext()) &&
                                PayFunc.checkEmail(getBaseContext(), emailValue)) {
                            final MyDialogPay dialogThree = new MyDialogPay(CyteTec16.this);
                            dialogThree.setConfig(R.layout.dialog_zarinpal_three, true, true);
                            final Dialog dialogInstanceThree = dialogThree.getInstance();

                            Button btnBackThree = (Button) dialogInstanceThree.findViewById(R.id.btnBack);
                            btnBackThree.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogThree.closeDialog();
                                    dialogTwo.showDialog();
                                }
                            });

                            Button help_step_end = (Button) dialogInstanceThree.findViewById(R.id.help_step_end);
                            help_step_end.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the help page in whichever app handles web links.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://pay.vendor.example/ask.php"));
                                    startActivity(intent);
                                }
                            });

                            Button btnActivation = (Button) dialogInstanceThree.findViewById(R.id.btnActivation);
                            btnActivation.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The connection is checked again here because time may pass
                                    // between opening dialog three and tapping activate; if it
                                    // fails, no request is sent.
                                    if (PayFunc.checkInternet(getBaseContext())) {
                                        EditText txtActivationCode = (EditText) dialogInstanceThree.findViewById(R.id.txtActivationCode);
                                        String activationCodeValue = txtActivationCode.getText().toString().trim();
                                        // A code of only spaces trims to "" and gets the same
                                        // prompt toast with no request.
                                        if (activationCodeValue.equals(""))
                                            Toast.makeText(getBaseContext(), "لطفا کد فعال سازی را وارد کنید.", Toast.LENGTH_SHORT).show();
                                        else {
                                            // The "1" argument is never read by doInBackground;
                                            // the task uses the email and code given to its
                                            // constructor.
                                            new doActivationTask(CyteTec16.this, emailValue, activationCodeValue).execute("1");
                                        }
                                    }
                                }
                            });

                            // Dialog two is closed only after dialog three is fully wired, so a
                            // failed check above leaves the user on dialog two.
                            dialogTwo.closeDialog();
                            dialogThree.showDialog();
                        }

                    }
                });

                final Button btnBuy = (Button) dialogInstanceTwo.findViewById(R.id.btnBuy);
                btnBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        EditText txtEmail = (EditText) dialogInstanceTwo.findViewById(R.id.txtEmail);
                        String emailValue = txtEmail.getText().toString().trim();
                        if (PayFunc.checkInternet(getBaseContext()) &&
                                PayFunc.checkEmail(getBaseContext(), emailValue)) {
                            // The activation button is enabled as soon as the request is queued,
                            // not when it succeeds, so code entry stays reachable even if the
                            // server later reports an error.
                            new buyTask(CyteTec16.this, emailValue).execute("1");
                            btnEnterActivationCode.setEnabled(true);
                        }
                    }
                });

                dialogOne.closeDialog();
                dialogTwo.showDialog();
            }
        });

        // This first dialog is the whole entry screen; everything else opens from its buttons.
        dialogOne.showDialog();
    }

    /**
     * Posts the email to the buy endpoint and routes on the reply. Being static, it reaches the
     * activity only through mActivity, which it uses for the progress dialog, toasts and starting
     * the payment screen.
     */
    public static class buyTask extends AsyncTask<String, Integer, String> {
        private Activity mActivity;
        private MyProgressDialog myProgressDialog;
        private String mEmailValue;

        public buyTask(Activity activity, String emailValue) {
            mActivity = activity;
            mEmailValue = emailValue;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = new MyProgressDialog(mActivity);
            myProgressDialog.showProgress(
                    "درحال بارگذاری کمی صبرکنید.",
                    mActivity.getBaseContext().getString(R.string.please_wait));
        }

        @Override
        protected String doInBackground(String... params) {

            NetworkUtil networkUtil = new NetworkUtil();
            Map<String, Object> params2 = new HashMap<>();
            // Both tasks send the same appid value, so changing it in one task without the other
            // makes the buy and activation requests name different ids.
            params2.put("appid", 116);
            params2.put("email", mEmailValue);
            String result = networkUtil.sendPost(params2, "http://pay.vendor.example/android/buy.php");
            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress dialog is closed before any branch, so it is dismissed whatever the
            // reply is.
            myProgressDialog.closeProgress();
            // The reply "false" is handled as a failed request and shows the server-error toast.
            // Otherwise Pay starts the payment activity with the email under the extra key mail,
            // Activate and Fail show fixed messages, and any other reply text is shown to the user
            // as is.
            if (!result.equals("false")) {
                if (result.equals("Pay")) {
                    Intent i = new Intent(mActivity, ZarinpalActivity7.class);
                    i.putExtra("mail", mEmailValue);
                    mActivity.startActivity(i);
                } else if (result.equals("Activate"))
                    Toast.makeText(mActivity.getBaseContext(), R.string.resend_activation_code, Toast.LENGTH_SHORT).show();
                else if (result.equals("Fail"))
                    Toast.makeText(mActivity.getBaseContext(), "محصول وجود ندارد.", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(mActivity.getBaseContext(), result, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mActivity.getBaseContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts email and code to the activation endpoint. On Done it stores the unlock flags and
     * finishes the hosting activity; every other reply only shows a toast.
     */
    public static class doActivationTask extends AsyncTask<String, Integer, String> {
        private Activity mActivity;
        private MyProgressDialog myProgressDialog;
        private String mEmailValue;
        private String mActivationCode;

        public doActivationTask(Activity activity, String emailValue, String activationCode) {
            mActivity = activity;
            mEmailValue = emailValue;
            mActivationCode = activationCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = new MyProgressDialog(mActivity);
            myProgressDialog.showProgress(
                    "درحال بررسی اعتبارکدفعالسازی",
                    mActivity.getBaseContext().getString(R.string.please_wait));
        }

        @Override
        protected String doInBackground(String... params) {

            NetworkUtil networkUtil = new NetworkUtil();
            Map<String, Object> params2 = new HashMap<String, Object>();
            params2.put("appid", 116);
            params2.put("email", mEmailValue);
            params2.put("code", mActivationCode);
            String result = networkUtil.sendPost(params2, "http://pay.vendor.example/android/active.php");
            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            myProgressDialog.closeProgress();
            // As in buyTask, "false" maps to the server-error toast; Pay means payment is not yet
            // made, Invalid means the code is rejected or already used, and unknown replies are
            // shown verbatim.
            if (!result.equals("false")) {
                if (result.equals("Pay"))
                    Toast.makeText(mActivity.getBaseContext(), "پرداخت انجام نشده", Toast.LENGTH_SHORT).show();
                else if (result.equals("Invalid"))
                    Toast.makeText(mActivity.getBaseContext(), "کد نامعتبر است یاقبلااستفاده شده", Toast.LENGTH_LONG).show();
                else if (result.equals("Done")) {
                    // data and data1 both start as the default preferences, then data is replaced
                    // by the private file named by file. As a result LiteMODE is stored in that
                    // named file and ProMODE in the default preferences, and a reader of each flag
                    // must look in that place.
                    data = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
                    data1 = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
                    data = mActivity.getSharedPreferences(file, MODE_PRIVATE);
                    SharedPreferences.Editor edit = data.edit();
                    edit.putBoolean(LiteMODE, true);
                    // commit writes synchronously, so both flags are saved before finish runs
                    // below.
                    edit.commit();
                    SharedPreferences.Editor edit1 = data1.edit();
                    edit1.putBoolean(ProMODE, true);
                    edit1.commit();
                    // Finishes mActivity rather than the task; the toast after it still shows
                    // because it is built from the base context.
                    finish();
                    Toast.makeText(mActivity.getBaseContext(), "با موفقیت فعال شد", Toast.LENGTH_LONG).show();
                } else if (result.equals("Fail"))
                    Toast.makeText(mActivity.getBaseContext(), "محصول وجود ندارد.", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(mActivity.getBaseContext(), result, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mActivity.getBaseContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Forwards to mActivity, since this static task has no finish of its own.
         */
        private void finish() {
            mActivity.finish();
        }
    }
}
