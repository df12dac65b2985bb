/*
 * Runs a chain of up to three dialogs through which the user buys or activates the app's paid
 * mode, then records a successful activation in shared preferences. The first dialog either closes
 * the activity or opens the second. The second takes an email and can start a purchase request
 * through buyTask, open the Pay20 activity, or, after internet and email checks, open the third
 * dialog for an activation code. Back buttons close the current dialog and re-show the previous
 * one, which the listeners keep referenced. doActivationTask posts the email and code and, on a
 * "Done" reply, sets two boolean flags and finishes the host activity.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ir.telvovio.besharatnia.Pay20;
import ir.aminb.zangkhor.R;

import java.util.HashMap;
import java.util.Map;

public class CyteTec20 extends Activity {
    /**
     * Preference key set to true on activation; it ends up in the "settings" preferences file, not
     * the default preferences.
     */
    public static String LiteMODE = "lite";
    public static String file = "settings";

    /**
     * Preference key set to true on activation in the app's default shared preferences.
     */
    public static String ProMODE = "pro20";
    /**
     * Static so the static doActivationTask can assign them; after a "Done" reply data points at
     * the "settings" file and data1 at the default preferences.
     */
    static SharedPreferences data;
    static SharedPreferences data1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final MyDialogPay dialogOne = new MyDialogPay(this);
        dialogOne.setConfig(R.layout.dialog_zarinpal_one, true, true);
        Dialog dialogInstanceOne = dialogOne.getInstance();

        // Closing the first dialog also finishes the activity, so leaving here exits the whole
        // flow.
        Button btnClose = (Button) dialogInstanceOne.findViewById(R.id.btnNowNo);
        btnClose.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                dialogOne.closeDialog();
                finish();
            }
        });

        Button btnWhatIsGoldVersion = (Button) dialogInstanceOne.findViewById(R.id.btnWhatIsGoldVersion);
        btnWhatIsGoldVersion.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
            }
        });
        Button btnGetGoldVersion = (Button) dialogInstanceOne.findViewById(R.id.btnGetGoldVersion);
        btnGetGoldVersion.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // The second dialog and all its listeners are rebuilt on every tap of this button.
                final MyDialogPay dialogTwo = new MyDialogPay(CyteTec20.this);
                dialogTwo.setConfig(R.layout.dialog_zarinpal_two, true, true);
                final Dialog dialogInstanceTwo = dialogTwo.getInstance();

                Button btnBack = (Button) dialogInstanceTwo.findViewById(R.id.btnBack);
                btnBack.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        dialogTwo.closeDialog();
                        // dialogOne was only closed, not discarded, so it can be shown again here.
                        dialogOne.showDialog();
                    }
                });

                Button btnBuyFromBazaar = (Button) dialogInstanceTwo.findViewById(R.id.btnBuyFromBazaar);
                btnBuyFromBazaar.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        Toast.makeText(getBaseContext(), "پرداخت ازطریق برنامه بازار", Toast.LENGTH_SHORT).show();
                        // The second dialog stays open underneath the started activity.
                        startActivity(new Intent(CyteTec20.this, Pay20.class));
                    }
                });

                Button btnEnterActivationCode = (Button) dialogInstanceTwo.findViewById(R.id.btnEnterActivationCode);
                btnEnterActivationCode.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        EditText txtEmail = (EditText) dialogInstanceTwo.findViewById(R.id.txtEmail);
                        // Captured as final at tap time, so the activation request later sends
                        // this value even if the field is edited afterwards.
                        final String emailValue = txtEmail.getText().toString().trim();
                        // The && short-circuits, so the email is not checked when the internet
                        // check fails.
                        if ((PayFunc.checkInternet(getBaseContext()))
                                && (PayFunc.checkEmail(getBaseContext(), emailValue))) {
                            final MyDialogPay dialogThree = new MyDialogPay(CyteTec20.this);
                            dialogThree.setConfig(R.layout.dialog_zarinpal_three, true, true);
                            Dialog dialogInstanceThree = dialogThree.getInstance();

                            Button btnBack = (Button) dialogInstanceThree.findViewById(R.id.btnBack);
                            btnBack.setOnClickListener(new OnClickListener() {
                                public void onClick(View view) {
                                    dialogThree.closeDialog();
                                    dialogTwo.showDialog();
                                }
                            });

                            Button help_step_end = (Button) dialogInstanceThree.findViewById(R.id.help_step_end);
                            help_step_end.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    Intent ask = new Intent(Intent.ACTION_VIEW, Uri.parse("http://pay.vendor.example/ask.php"));
                                    startActivity(ask);
                                }
                            });

                            Button btnActivation = (Button) dialogInstanceThree.findViewById(R.id.btnActivation);
                            btnActivation.setOnClickListener(new OnClickListener() {
                                public void onClick(View view) {
                                    // Without a connection the tap does nothing here; the task is
                                    // started only when the check passes.
                                    if (PayFunc.checkInternet(getBaseContext())) {
                                        EditText txtActivationCode = (EditText) dialogInstanceThree.findViewById(R.id.txtActivationCode);
                                        String activationCodeValue = txtActivationCode.getText().toString().trim();
                                        // The value is trimmed first, so whitespace-only input
                                        // also counts as empty.
                                        if (activationCodeValue.equals("")) {
                                            Toast.makeText(getBaseContext(), "لطفا کد فعال سازی را وارد کنید.", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // A new task is created per tap because an AsyncTask
                                            // instance can be executed only once; the "1" argument
                                            // is not read by doInBackground.
                                            final doActivationTask doAct = new doActivationTask(CyteTec20.this, emailValue, activationCodeValue);
                                            doAct.execute("1");
                                        }
                                    }
                                }
                            });

                            // The second dialog is closed before the third is shown, so only one
                            // dialog is visible at a time.
                            dialogTwo.closeDialog();
                            dialogThree.showDialog();
                        }
                    }
                });

                Button btnBuy = (Button) dialogInstanceTwo.findViewById(R.id.btnBuy);
                btnBuy.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        EditText txtEmail = (EditText) dialogInstanceTwo.findViewById(R.id.txtEmail);
                        String emailValue = txtEmail.getText().toString().trim();
                        if ((PayFunc.checkInternet(getBaseContext()))
                                && (PayFunc.checkEmail(getBaseContext(), emailValue))) {
                            new buyTask(CyteTec20.this, emailValue).execute("1");
                            // Enabled as soon as the request is started; it does not wait for the
                            // server reply.
                            btnEnterActivationCode.setEnabled(true);
                        }
                    }
                });

                dialogOne.closeDialog();
                dialogTwo.showDialog();
            }
        });

        dialogOne.showDialog();
    }


    /**
     * Static task that posts the email as a purchase request and routes the UI according to the
     * reply text.
     */
    public static class buyTask extends AsyncTask<String, Integer, String> {
        private MyProgressDialog myProgressDialog;
        private Activity mActivity;
        private String mEmailValue;

        public buyTask(Activity activity, String emailValue) {
            mActivity = activity;
            mEmailValue = emailValue;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = new MyProgressDialog(mActivity);
            // Runs on the UI thread before doInBackground, so the progress dialog is visible for
            // the whole request.
            myProgressDialog.showProgress("درحال بارگذاری کمی صبرکنید.", mActivity.getBaseContext().getString(R.string.please_wait));
        }

        @Override
        protected String doInBackground(String... param) {
            // Runs off the UI thread; the raw response body is returned unchanged to
            // onPostExecute.
            NetworkUtil networkUtil = new NetworkUtil();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("appid", 120);
            params.put("email", mEmailValue);
            String response = networkUtil.sendPost(params, "http://pay.vendor.example/android/buy.php");
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            myProgressDialog.closeProgress();
            // The literal "false" is treated as a network or server failure; any other text is
            // matched as a reply keyword.
            if (!s.equals("false")) {
                if (s.equals("Pay")) {
                    // A "Pay" reply opens the payment activity and passes the email under the
                    // "mail" extra.
                    final Intent i = new Intent(mActivity, ZarinpalActivity7.class);
                    i.putExtra("mail", mEmailValue);
                    mActivity.startActivity(i);
                } else if (s.equals("Activate")) {
                    Toast.makeText(mActivity.getBaseContext(), R.string.resend_activation_code, Toast.LENGTH_SHORT).show();
                } else if (s.equals("Fail")) {
                    Toast.makeText(mActivity.getBaseContext(), "محصول وجود ندارد.", Toast.LENGTH_SHORT).show();
                } else {
                    // Unrecognised replies are shown to the user verbatim as a toast.
                    Toast.makeText(mActivity.getBaseContext(), s, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mActivity.getBaseContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Static task that posts email and activation code and, on success, stores the activated state
     * and closes the host activity.
     */
    public static class doActivationTask extends AsyncTask<String, Integer, String> {
        private MyProgressDialog myProgressDialog;
        private Activity mActivity;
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
            myProgressDialog.showProgress("درحال بررسی اعتبارکدفعالسازی", mActivity.getBaseContext().getString(R.string.please_wait));
        }

        @Override
        protected String doInBackground(String... param) {
            NetworkUtil networkUtil = new NetworkUtil();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("appid", 120);
            params.put("email", mEmailValue);
            params.put("code", mActivationCode);
            // The same appid value is sent as in buyTask, so both requests refer to one product.
            String response = networkUtil.sendPost(params, "http://pay.vendor.example/android/active.php");
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            myProgressDialog.closeProgress();
            // Replies are matched the same way as in buyTask; "Pay" here means the code exists but
            // the payment is not complete.
            if (!s.equals("false")) {
                if (s.equals("Pay")) {
                    Toast.makeText(mActivity.getBaseContext(), "پرداخت انجام نشده", Toast.LENGTH_SHORT).show();
                } else if (s.equals("Invalid")) {
                    Toast.makeText(mActivity.getBaseContext(), "کد نامعتبر است یاقبلااستفاده شده", Toast.LENGTH_LONG).show();
                } else if (s.equals("Done")) {
                    // Both fields start as default preferences, but data is reassigned on the next
                    // step to the "settings" file with mode 0 (private). So LiteMODE is written
                    // there and ProMODE to the default preferences, and readers must use the
                    // matching store for each flag.
                    data = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
                    data1 = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());

                    data = mActivity.getSharedPreferences(file, 0);
                    SharedPreferences.Editor edit = data.edit();
                    edit.putBoolean(LiteMODE, true);
                    // commit writes synchronously, so the flag is stored before the activity is
                    // finished.
                    edit.commit();
                    SharedPreferences.Editor edit1 = data1.edit();
                    edit1.putBoolean(ProMODE, true);
                    edit1.commit();
                    // The host activity is finished before the toast is shown; the toast still
                    // appears because it uses the application's base context.
                    finish();
                    Toast.makeText(mActivity.getBaseContext(), "با موفقیت فعال شد", Toast.LENGTH_LONG).show();
                } else if (s.equals("Fail")) {
                    Toast.makeText(mActivity.getBaseContext(), "محصول وجود ندارد.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity.getBaseContext(), s, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mActivity.getBaseContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Lets onPostExecute close the host activity through the stored reference, since this
         * static class has no activity of its own.
         */
        private void finish() {
            mActivity.finish();
        }
    }
}
