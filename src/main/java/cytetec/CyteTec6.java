/*
 * Runs a three-step purchase and activation flow in chained dialogs over an activity that sets no
 * layout of its own, then records a successful activation as two preference flags. Dialog one
 * leads to dialog two. There the user enters an email and can send a buy request, open the store
 * payment screen, or move to dialog three to enter an activation code. Back buttons close the
 * current dialog and show the previous one again. The two static AsyncTask classes post the email,
 * and the code when there is one, with this screen's app id off the UI thread. They turn the short
 * text reply into a toast, a payment screen or the stored flags, and PayFunc checks connectivity
 * and the email before any request or step change.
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

import ir.telvovio.besharatnia.Pay6;
import ir.aminb.zangkhor.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Everything the user sees is built from MyDialogPay dialogs in onCreate, so finishing the
 * activity is how the flow ends.
 */
public class CyteTec6 extends Activity {

    /**
     * Name of the preferences file that receives the LiteMODE flag on a successful activation; it
     * is opened with mode 0, private to the app.
     */
    public static String file = "settings";
    public static String LiteMODE = "lite";
    /**
     * Key of the flag written to the default shared preferences, not to the settings file, when
     * activation succeeds; any check for the paid state has to read this key from there.
     */
    public static String ProMODE = "pro6";

    /**
     * Assigned only in doActivationTask on a Done reply, and static so that static task class can
     * reach them; afterwards data refers to the settings file and data1 to the default
     * preferences.
     */
    static SharedPreferences data;
    static SharedPreferences data1;

    /**
     * Builds only dialog one here; dialogs two and three are created inside click handlers, so
     * their views exist only once the user reaches that step.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Start one Dialog
        final MyDialogPay dialogOne = new MyDialogPay(CyteTec6.this);
        // The Dialog returned by getInstance is searched for the buttons below, so each id must
        // exist in this layout; otherwise findViewById returns null and setOnClickListener throws.
        dialogOne.setConfig(R.layout.dialog_zarinpal_one,true,true);
        final Dialog dialogInstanceOne = dialogOne.getInstance();

        // close button dialog one
        Button btnClose = (Button) dialogInstanceOne.findViewById(R.id.btnNowNo);
        // Leaving at step one ends the whole screen, because the activity has nothing else to
        // show.
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogOne.closeDialog();

                // close this screen
                finish();
            }
        });

        // "What is Gold Version" button does nothing
        Button btnWhatIsGoldVersion = (Button) dialogInstanceOne.findViewById(R.id.btnWhatIsGoldVersion);
        btnWhatIsGoldVersion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        // click on "Get Gold Version" button
        Button btnGetGoldVersion = (Button) dialogInstanceOne.findViewById(R.id.btnGetGoldVersion);
        // Each press builds a new dialog two with new listeners instead of reusing an earlier one,
        // so text typed into a previous dialog two is not carried over.
        btnGetGoldVersion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // start dialog two
                final MyDialogPay dialogTwo = new MyDialogPay(CyteTec6.this);
                dialogTwo.setConfig(R.layout.dialog_zarinpal_two, true, true);
                final Dialog dialogInstanceTwo = dialogTwo.getInstance();


                // btnBack button
                Button btnBack = (Button) dialogInstanceTwo.findViewById(R.id.btnBack);
                // Shows the same dialog one object built in onCreate, so pressing Get Gold again
                // afterwards creates yet another dialog two.
                btnBack.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        dialogTwo.closeDialog();

                        // back to dialog one
                        dialogOne.showDialog();
                    }
                });

                // Buy From Bazaar button
                Button btnBuyFromBazaar = (Button) dialogInstanceTwo.findViewById(R.id.btnBuyFromBazaar);
                // Hands payment to the Pay6 activity without finishing this one, so the purchase
                // dialogs remain behind it.
                btnBuyFromBazaar.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Toast.makeText(getBaseContext(), "پرداخت ازطریق برنامه بازار", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(CyteTec6.this, Pay6.class));
                    }
                });


                // btnEnterActivationCode button
                final Button btnEnterActivationCode = (Button) dialogInstanceTwo.findViewById(R.id.btnEnterActivationCode);
                // Dialog three opens only when both the connectivity and email checks pass;
                // otherwise nothing here changes and dialog two stays on screen.
                btnEnterActivationCode.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        EditText txtEmail = (EditText) dialogInstanceTwo.findViewById(R.id.txtEmail);
                        // Final so the activation handler below captures the email as it was when
                        // dialog three opened.
                        final String emailValue = txtEmail.getText().toString().trim();

                        if (PayFunc.checkInternet(getBaseContext())) {
                            if (PayFunc.checkEmail(getBaseContext(), emailValue)) {
                                final MyDialogPay dialogThree = new MyDialogPay(CyteTec6.this);
                                dialogThree.setConfig(R.layout.dialog_zarinpal_three, true, true);
                                final Dialog dialogInstanceThree = dialogThree.getInstance();


                                // btnBack button
                                Button btnBack = (Button) dialogInstanceThree.findViewById(R.id.btnBack);
                                // Shows the dialog two that opened this one, rather than building
                                // a new one.
                                btnBack.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        dialogThree.closeDialog();

                                        // back to dialog two
                                        dialogTwo.showDialog();
                                    }
                                });

                                // open the question page
                                Button help_step_end = (Button) dialogInstanceThree.findViewById(R.id.help_step_end);
                                // Opens the help page in whichever app handles a VIEW intent for
                                // that address.
                                help_step_end.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://pay.example/ask.php")));
                                    }
                                });


                                // btnActivation button
                                final Button btnActivation = (Button) dialogInstanceThree.findViewById(R.id.btnActivation);
                                btnActivation.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        // Connectivity is checked again at press time, since it
                                        // may have dropped while the code was being typed.
                                        if (PayFunc.checkInternet(getBaseContext())) {
                                            EditText txtActivationCode = (EditText) dialogInstanceThree.findViewById(R.id.txtActivationCode);
                                            String activationCodeValue = txtActivationCode.getText().toString();
                                            activationCodeValue = activationCodeValue.trim();

                                            // A code of only spaces trims to "" and is rejected
                                            // here with a toast, so no request is sent for it.
                                            if (activationCodeValue.equals("")) {
                                                Toast.makeText(getBaseContext(), "لطفا کد فعال سازی را وارد کنید.", Toast.LENGTH_SHORT).show();
                                            } else {

                                                // Sends the email captured when dialog three opened,
                                                // not the current contents of dialog two's field.
                                                new doActivationTask(CyteTec6.this, emailValue, activationCodeValue).execute("1");
                                            }
                                        }
                                    }
                                });


                                // Dialog two is only closed, not replaced, which is what lets
                                // dialog three's Back show it again.
                                dialogTwo.closeDialog();
                                dialogThree.showDialog();
                            }
                        }
                    }
                });

                Button btnBuy = (Button) dialogInstanceTwo.findViewById(R.id.btnBuy);
                // Buy and Enter Activation Code read the same email field, but each trims and
                // validates it separately on its own press.
                btnBuy.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        EditText txtEmail = (EditText) dialogInstanceTwo.findViewById(R.id.txtEmail);
                        String emailValue = txtEmail.getText().toString();
                        emailValue = emailValue.trim();

                        if(PayFunc.checkInternet(getBaseContext())) {
                            if (PayFunc.checkEmail(getBaseContext(), emailValue)) {
                                // The request runs in the background; its reply is handled in
                                // buyTask.onPostExecute after this handler has already returned.
                                new buyTask(CyteTec6.this, emailValue).execute("1");

                                // Enabled as soon as the buy request starts and before any reply,
                                // so the activation step is reachable whatever the server answers.
                                btnEnterActivationCode.setEnabled(true);
                            }
                        }
                    }
                });

                // Dialogs are swapped only after every listener on dialog two is attached.
                dialogOne.closeDialog();
                dialogTwo.showDialog();
            }
        });

        // show first dialog one
        dialogOne.showDialog();
    }


    /**
     * Sends a buy request for one email and routes the server's reply; it keeps the activity so
     * onPostExecute can show toasts and start the payment screen.
     */
    public static class buyTask extends AsyncTask<String, Integer, String> {
        private Activity mActivity;
        private String mEmailValue;
        /**
         * Created in onPreExecute and closed in onPostExecute, both of which run on the UI thread.
         */
        private MyProgressDialog myProgressDialog;

        public buyTask(Activity activity, String emailValue) {
            mActivity = activity;
            mEmailValue = emailValue;
        }

        /**
         * Runs on the UI thread before doInBackground, so the progress dialog covers the whole
         * request.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // progress dialog
            myProgressDialog = new MyProgressDialog(mActivity);
            myProgressDialog.showProgress("درحال بارگذاری کمی صبرکنید.", mActivity.getBaseContext().getString(R.string.please_wait));
        }

        /**
         * Runs off the UI thread and posts the app id and email as a form; the reply text from
         * sendPost goes unchanged to onPostExecute.
         */
        @Override
        protected String doInBackground(String... strings) {
            NetworkUtil networkUtil = new NetworkUtil();
            Map<String, Object> params = new HashMap<String, Object>();
            // APP_ID6 is the id sent with every request from this screen; doActivationTask sends
            // the same one.
            params.put("appid", PayFunc.APP_ID6);
            params.put("email", mEmailValue);
            String res = networkUtil.sendPost(params, "http://pay.example/android/buy.php");
            return res;
        }

        /**
         * The progress dialog is closed before any branch, so it goes away whatever the reply is.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            myProgressDialog.closeProgress();

            // A reply equal to "false" gets the generic server_error message instead of being
            // shown as text.
            if(!s.equals("false")) {
                    if(s.equals("Pay")) {
                        final Intent i = new Intent(mActivity, ZarinpalActivity7.class);
                        // The email travels under the extra key "mail"; anything reading this
                        // intent has to use that exact key.
                        i.putExtra("mail", mEmailValue);
                        mActivity.startActivity(i);
                    }
                    else if(s.equals("Activate")) {
                        Toast.makeText(mActivity.getBaseContext(), R.string.resend_activation_code, Toast.LENGTH_SHORT).show();
                    }
                    else if(s.equals("Fail")) {
                        Toast.makeText(mActivity.getBaseContext(), "محصول وجود ندارد.", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // Any reply not matched above, such as a server message, is shown to the
                        // user word for word.
                        Toast.makeText(mActivity.getBaseContext(), s, Toast.LENGTH_SHORT).show();
                    }
            }
            else {
                Toast.makeText(mActivity.getBaseContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the email and activation code and, on a Done reply, stores the paid flags and finishes
     * the hosting activity.
     */
    public static class doActivationTask extends AsyncTask<String, Integer, String> {
        private Activity mActivity;
        private String mEmailValue;
        private String mActivationCode;
        private MyProgressDialog myProgressDialog;

        public doActivationTask(Activity activity, String emailValue, String activationCode) {
            mActivity = activity;
            mEmailValue = emailValue;
            mActivationCode = activationCode;
        }

        /**
         * Shows the progress dialog on the UI thread before the request starts, so it is up until
         * onPostExecute closes it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // progress dialog
            myProgressDialog = new MyProgressDialog(mActivity);
            myProgressDialog.showProgress("درحال بررسی اعتبارکدفعالسازی", mActivity.getBaseContext().getString(R.string.please_wait));
        }

        /**
         * Runs off the UI thread and posts the same form as the buy request plus the code; the raw
         * reply goes to onPostExecute.
         */
        @Override
        protected String doInBackground(String... strings) {
            NetworkUtil networkUtil = new NetworkUtil();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("appid", PayFunc.APP_ID6);
            params.put("email", mEmailValue);
            // The code arrives already trimmed and non-empty, because the activation button
            // handler checks it before starting this task.
            params.put("code", mActivationCode);
            String res = networkUtil.sendPost(params, "http://pay.example/android/active.php");
            return res;
        }

        /**
         * Closes the progress dialog, then dispatches on the reply: "false" shows server_error,
         * "Pay" and "Invalid" show fixed messages (the latter as a long toast), "Done" activates,
         * "Fail" shows a fixed message, and anything else is shown as-is.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            myProgressDialog.closeProgress();

            if(!s.equals("false")) {
                    if(s.equals("Pay")) {
                        Toast.makeText(mActivity.getBaseContext(), "پرداخت انجام نشده", Toast.LENGTH_SHORT).show();
                    }
                    else if(s.equals("Invalid")) {
                        Toast.makeText(mActivity.getBaseContext(), "کد نامعتبر است یاقبلااستفاده شده", Toast.LENGTH_LONG).show();
                    }
                    else if(s.equals("Done")) {

                        // Both start on the default preferences; data is then pointed at the
                        // settings file in mode 0 below, while data1 stays on the default
                        // preferences.
                        data = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
                        data1 = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());

                        data = mActivity.getSharedPreferences(file, 0);
                        SharedPreferences.Editor edit = data.edit();
                        edit.putBoolean(LiteMODE, true);
                        // commit writes synchronously, so this flag is stored before the next one
                        // is written and before the activity finishes.
                        edit.commit();

                        SharedPreferences.Editor SP1 = data1.edit();
                        // ProMODE, here pro6, goes to the default preferences, unlike LiteMODE.
                        SP1.putBoolean(ProMODE, true);
                        SP1.commit();

                        // A successful activation ends the whole purchase screen; the toast is
                        // built from the base context.
                        finish();
                        Toast.makeText(mActivity.getBaseContext(), "با موفقیت فعال شد", Toast.LENGTH_LONG).show();

                    }
                    else if(s.equals("Fail")) {
                        Toast.makeText(mActivity.getBaseContext(), "محصول وجود ندارد.", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(mActivity.getBaseContext(), s, Toast.LENGTH_SHORT).show();
                    }
            }
            else {
                Toast.makeText(mActivity.getBaseContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Lets onPostExecute close the hosting activity; the task itself is not an Activity and
         * has no finish of its own.
         */
        private void finish() {
            mActivity.finish();
        }
    }
}
