/*
 * Runs a three-step dialog flow for unlocking the paid version, and sends the buy and activation
 * requests off the UI thread. onCreate builds the first dialog, whose buttons either end the
 * activity or open a second dialog. That dialog takes an email and then starts buyTask, opens
 * Pay7, or opens a third dialog where doActivationTask checks an activation code. Each Back button
 * closes the current dialog and reshows the one before it, so the dialog objects captured by the
 * listeners stay alive. On a "Done" reply, the activation task writes two boolean unlock flags to
 * shared preferences and finishes the host activity.
 */
package cytetec;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

public class CyteTec10 extends Activity {
    /**
     * Preference key that is set to true in the default preferences after a successful activation.
     */
    public static String ProMODE = "pro10";
    /**
     * Name of the private preferences file that the lite flag is written to.
     */
    public static String file = "settings";
    /**
     * Key of the flag stored in the settings file.
     */
    public static String LiteMODE = "lite";
    /**
     * Static so that the static doActivationTask can assign it; after activation it points at the
     * settings file.
     */
    static SharedPreferences data;
    /**
     * Also assigned by doActivationTask; it holds the default preferences where the pro flag goes.
     */
    static SharedPreferences data1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first dialog stays a local captured by the listeners, so later steps can reshow it
        // through their Back buttons.
        MyDialogPay myDialogPay1 = new MyDialogPay(CyteTec10.this);
        myDialogPay1.setConfig(R.layout.dialog_zarinpal_one,true,true);
        Dialog step1 = myDialogPay1.getInstance();
        Button btnNowNo = (Button) step1.findViewById(R.id.btnNowNo);
        btnNowNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining closes the dialog and also ends the activity, so nothing is left on
                // screen behind it.
                myDialogPay1.closeDialog();
                finish();
            }
        });

        Button btnWhatIsGoldVersion = (Button) step1.findViewById(R.id.btnWhatIsGoldVersion);
        btnWhatIsGoldVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        Button btnGetGoldVersion = (Button) step1.findViewById(R.id.btnGetGoldVersion);
        btnGetGoldVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new second-step dialog is built on every click, so its fields and listeners
                // start fresh each time the user moves forward.
                MyDialogPay myDialogPay2 = new MyDialogPay(CyteTec10.this);
                myDialogPay2.setConfig(R.layout.dialog_zarinpal_two,true,true);
                Dialog step2 = myDialogPay2.getInstance();
                Button btnBack_2 = (Button) step2.findViewById(R.id.btnBack);
                btnBack_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialogPay2.closeDialog();
                        myDialogPay1.showDialog();
                    }
                });

                Button btnBuyFromBazaar = (Button) step2.findViewById(R.id.btnBuyFromBazaar);
                btnBuyFromBazaar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getBaseContext(), "پرداخت ازطریق برنامه بازار", Toast.LENGTH_SHORT).show();
                        // This hands off to a separate payment screen without closing step two, so
                        // the dialog is still there when the user returns.
                        startActivity(new Intent(CyteTec10.this, Pay7.class));
                    }
                });
                Button btnEnterActivationCode = (Button) step2.findViewById(R.id.btnEnterActivationCode);
                btnEnterActivationCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText txtEmail = (EditText) step2.findViewById(R.id.txtEmail);
                        // The email is read at the moment of this click and captured by the
                        // step-three listeners, so later edits to the field do not change the
                        // address sent with the code.
                        String emailValue = txtEmail.getText().toString().trim();
                        // Both checks must pass before step three opens; if either fails, the user
                        // stays on step two.
                        if (PayFunc.checkInternet(getBaseContext())) {
                            if (PayFunc.checkEmail(getBaseContext(), emailValue)) {
                                MyDialogPay myDialogPay3 = new MyDialogPay(CyteTec10.this);
                                myDialogPay3.setConfig(R.layout.dialog_zarinpal_three,true,true);
                                Dialog step3 = myDialogPay3.getInstance();
                                Button btnBack_3 = (Button) step3.findViewById(R.id.btnBack);
                                btnBack_3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        myDialogPay3.closeDialog();
                                        myDialogPay2.showDialog();
                                    }
                                });
                                Button help_step_end = (Button) step3.findViewById(R.id.help_step_end);
                                help_step_end.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("http://payments.example/ask.php")));
                                    }
                                });
                                Button btnActivation = (Button) step3.findViewById(R.id.btnActivation);
                                btnActivation.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The connection is checked again on every attempt,
                                        // because time may pass between opening step three and
                                        // pressing activate.
                                        if (PayFunc.checkInternet(getBaseContext())) {
                                            EditText txtActivationCode = (EditText) step3.findViewById(R.id.txtActivationCode);
                                            String activationCodeValue = txtActivationCode.getText().toString().trim();
                                            // Since trim runs first, an empty or whitespace-only
                                            // code is rejected here and no request is sent.
                                            if (activationCodeValue.equals("")) {
                                                Toast.makeText(getBaseContext(), "لطفا کد فعال سازی را وارد کنید.", Toast.LENGTH_SHORT).show();
                                            } else {
                                                // doInBackground never reads the "1" argument; the
                                                // task uses the email and code given to its
                                                // constructor.
                                                new doActivationTask(CyteTec10.this, emailValue, activationCodeValue).execute("1");
                                            }
                                        }
                                    }
                                });
                                // Step two is closed before step three is shown, so only one
                                // dialog is visible at a time.
                                myDialogPay2.closeDialog();
                                myDialogPay3.showDialog();
                            }
                        }

                    }
                });
                Button btnBuy = (Button) step2.findViewById(R.id.btnBuy);
                btnBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText txtEmail = (EditText) step2.findViewById(R.id.txtEmail);
                        String emailValue = txtEmail.getText().toString().trim();
                        // These are the same checks as on the activation path.
                        if (PayFunc.checkInternet(getBaseContext())) {
                            if (PayFunc.checkEmail(getBaseContext(), emailValue)) {
                                new buyTask(CyteTec10.this, emailValue).execute("1");
                                // After a purchase request starts, the activation-code button is
                                // enabled so the user can go on to enter the code they receive.
                                btnEnterActivationCode.setEnabled(true);
                            }
                        }
                    }
                });

                // Step one closes before step two shows; Back on step two reverses this.
                myDialogPay1.closeDialog();
                myDialogPay2.showDialog();
            }
        });
        // Only step one is shown at start, and every other step is driven from its buttons.
        myDialogPay1.showDialog();
    }


    /**
     * Sends a purchase request for the entered email and routes the reply to a screen or a
     * message. It keeps the activity so it can show the progress dialog and start the next screen.
     */
    public static class buyTask extends AsyncTask<String, Integer, String> {
        private Activity mActivity;
        private MyProgressDialog myProgressDialog;
        private String mEmailValue;

        public buyTask(Activity activity, String email) {
            mActivity = activity;
            mEmailValue = email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = new MyProgressDialog(mActivity);
            // The progress dialog is created in onPreExecute, so it is on screen before the
            // network call begins.
            myProgressDialog.showProgress("درحال بارگذاری کمی صبرکنید.",mActivity.getBaseContext().getString(R.string.please_wait));

        }

        @Override
        protected String doInBackground(String... params) {
            NetworkUtil networkUtil = new NetworkUtil();
            Map<String, Object> postMap = new HashMap<>();
            postMap.put("appid", 110);
            postMap.put("email", mEmailValue);
            // Posts appid 110 and the email as fields, and passes the returned string unchanged to
            // onPostExecute.
            String resuValue = networkUtil.sendPost(postMap, "http://payments.example/android/buy.php");
            return resuValue;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The progress dialog is closed first, before any branch runs.
            myProgressDialog.closeProgress();
            // The literal reply "false" counts as a server failure and shows server_error.
            if (!result.equals("false")) {
                // A "Pay" reply means payment is still needed, so it opens ZarinpalActivity7 with
                // the email under the extra "mail".
                if (result.equals("Pay")) {
                    Intent i = new Intent(mActivity, ZarinpalActivity7.class);
                    i.putExtra("mail", mEmailValue);
                    mActivity.startActivity(i);
                } else if (result.equals("Activate")) {
                    // An "Activate" reply shows the resend_activation_code message instead of
                    // starting a payment.
                    Toast.makeText(mActivity.getBaseContext(), R.string.resend_activation_code, Toast.LENGTH_SHORT).show();
                } else if (result.equals("Fail")) {
                    Toast.makeText(mActivity.getBaseContext(), "محصول وجود ندارد.", Toast.LENGTH_SHORT).show();
                } else {
                    // Any reply not matched above is shown to the user exactly as the server sent
                    // it.
                    Toast.makeText(mActivity.getBaseContext(), result, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mActivity.getBaseContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks an activation code against the server for the given email. On success it unlocks the
     * app and closes the activity it was given.
     */
    public static class doActivationTask extends AsyncTask<String, Integer, String> {
        private MyProgressDialog myProgressDialog;
        private Activity mActivity;
        private String mEmailValue;
        private String mActivationCode;

        public doActivationTask(Activity activity, String email, String ActivationCode) {
            mActivity = activity;
            mEmailValue = email;
            mActivationCode = ActivationCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = new MyProgressDialog(mActivity);
            myProgressDialog.showProgress("درحال بررسی اعتبارکدفعالسازی", mActivity.getBaseContext().getString(R.string.please_wait));

        }

        @Override
        protected String doInBackground(String... params) {
            NetworkUtil networkUtil = new NetworkUtil();
            Map<String, Object> postMap = new HashMap<>();
            postMap.put("appid", 110);
            postMap.put("email", mEmailValue);
            // Sends the same appid and email as buyTask, plus the trimmed code.
            postMap.put("code", mActivationCode);
            String resuValue = networkUtil.sendPost(postMap, "http://payments.example/android/active.php");
            return resuValue;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            myProgressDialog.closeProgress();
            // Replies map as follows: "false" is a server error, "Pay" means not paid yet,
            // "Invalid" means the code is wrong or already used, "Done" unlocks, "Fail" means no
            // such product, and any other text is shown raw.
            if (!result.equals("false")) {
                if (result.equals("Pay")) {
                    Toast.makeText(mActivity.getBaseContext(), "پرداخت انجام نشده", Toast.LENGTH_SHORT).show();
                } else if (result.equals("Invalid")) {
                    Toast.makeText(mActivity.getBaseContext(), "کد نامعتبر است یاقبلااستفاده شده", Toast.LENGTH_LONG).show();
                } else if (result.equals("Done")) {
                    // Store the unlock flags: lite flag in the "settings" file, pro flag in the default preferences
                    data = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
                    data1 = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
                    // This assignment replaces the default preferences taken just above, so the
                    // lite flag lands in the private "settings" file.
                    data = mActivity.getSharedPreferences(file, Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = data.edit();
                    edit.putBoolean(LiteMODE, true);
                    // commit writes synchronously and returns whether it succeeded; that result is
                    // not checked here.
                    edit.commit();
                    SharedPreferences.Editor edit1 = data1.edit();
                    edit1.putBoolean(ProMODE, true);
                    // After a "Done" reply, the settings file holds lite=true and the default
                    // preferences hold pro10=true, both written before the activity closes.
                    edit1.commit();
                    // This ends the activity the task was built with, and the toast after it still
                    // appears because it uses that activity's base context.
                    finish();
                    Toast.makeText(mActivity.getBaseContext(), "با موفقیت فعال شد", Toast.LENGTH_LONG).show();
                } else if (result.equals("Fail")) {
                    Toast.makeText(mActivity.getBaseContext(), "محصول وجود ندارد.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity.getBaseContext(), result, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mActivity.getBaseContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * The static nested class has no finish of its own, so this forwards the call to the
         * stored activity.
         */
        private void finish() {
            mActivity.finish();
        }
    }

}
