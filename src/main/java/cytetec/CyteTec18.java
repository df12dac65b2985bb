/*
 * Runs an in-app upgrade flow as a chain of three dialogs, each built by MyDialogPay from its own
 * layout and swapped in place by closing one and showing the next. The first dialog offers the
 * upgrade. The second collects an email and either starts a purchase request (buyTask) or moves on
 * to code entry. The third sends the email and activation code to the server (doActivationTask).
 * On a "Done" reply it stores two boolean flags in shared preferences and finishes the activity.
 * Both tasks post to a server through NetworkUtil, show a MyProgressDialog while waiting, and turn
 * the reply word into a Toast or a follow-up action.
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

/**
 * Screen-less host activity: its only visible UI is the dialog chain started in onCreate, and it
 * finishes when the first dialog is closed or when activation succeeds.
 */
public class CyteTec18 extends Activity {
    /**
     * Name of the private preferences file that receives the LiteMODE flag on successful
     * activation.
     */
    public static String file = "settings";

    /**
     * Boolean preference keys written as true after a "Done" activation reply; LiteMODE goes to
     * the "settings" file, ProMODE to the default preferences.
     */
    public static String LiteMODE = "lite";
    public static String ProMODE = "pro18";
    /**
     * Static handles assigned only in doActivationTask's "Done" branch; they stay null until an
     * activation succeeds in this process.
     */
    static SharedPreferences data;
    static SharedPreferences data1;

    /**
     * Builds only the first dialog here; the later dialogs are created lazily inside click
     * handlers, so each tap on their opening buttons makes a fresh instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final MyDialogPay dialogOne = new MyDialogPay(CyteTec18.this);
        // The layout id decides which buttons exist, so every findViewById below must name an id
        // present in that layout.
        dialogOne.setConfig(R.layout.dialog_zarinpal_one, true, true);

        Dialog dialogInstanceOne = dialogOne.getInstance();


        // Buttons For DialogOne
        Button btnClose = (Button) dialogInstanceOne
                .findViewById(R.id.btnNowNo);

        // Closing the first dialog also finishes the activity, because the activity has nothing
        // else to show.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogOne.closeDialog();
                finish();
            }
        });

        Button btnWhatIsGoldVersion = (Button) dialogInstanceOne
                .findViewById(R.id.btnWhatIsGoldVersion);

        // Has no action; a tap does nothing.
        btnWhatIsGoldVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        Button btnGetGoldVersion = (Button) dialogInstanceOne
                .findViewById(R.id.btnGetGoldVersion);

        // Replaces the first dialog with the second; the first instance is kept so the Back button
        // can show it again.
        btnGetGoldVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get instance of Activation Dialog
                final MyDialogPay dialogTwo = new MyDialogPay(CyteTec18.this);
                dialogTwo.setConfig(R.layout.dialog_zarinpal_two, true, true);

                final Dialog dialogInstanceTwo = dialogTwo.getInstance();


                // Buttons For DialogTwo
                // ----------------------------------------------------
                // Button Back
                Button btnBack = (Button) dialogInstanceTwo
                        .findViewById(R.id.btnBack);

                // Back swaps the second dialog out and re-shows the same first-dialog instance,
                // not a new one.
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogTwo.closeDialog();
                        dialogOne.showDialog();
                    }
                });

                // Button BuyFromBazaar
                Button btnBuyFromBazaar = (Button) dialogInstanceTwo
                        .findViewById(R.id.btnBuyFromBazaar);

                // Shows a fixed message, then opens Pay7 on top of this activity without closing
                // any dialog.
                btnBuyFromBazaar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(getBaseContext(), "پرداخت ازطریق برنامه بازار", Toast
                                .LENGTH_SHORT).show();
                        startActivity(new Intent(CyteTec18.this, Pay7.class));
                    }
                });

                // Button EnterActivationCode
                final Button btnEnterActivationCode = (Button) dialogInstanceTwo
                        .findViewById(R.id.btnEnterActivationCode);

                // Reads the email field at tap time, so the value captured for the third dialog
                // and its activation task is whatever was typed at this moment.
                btnEnterActivationCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText txtEmail = (EditText) dialogInstanceTwo
                                .findViewById(R.id.txtEmail);
                        String emailValue = txtEmail.getText().toString()
                                .trim();

                        // The && short-circuits, so checkEmail runs only when checkInternet
                        // returned true; the third dialog opens only if both return true.
                        if (PayFunc.checkInternet(getBaseContext()) &&
                                PayFunc.checkEmail(getBaseContext(),
                                        emailValue)) {
                            // Get instance of Activation Dialog
                            final MyDialogPay dialogThree = new MyDialogPay(
                                    CyteTec18.this);
                            dialogThree.setConfig(
                                    R.layout.dialog_zarinpal_three, true, true);

                            final Dialog dialogInstanceThree = dialogThree
                                    .getInstance();

                            // DialogThree Buttons

                            // Button Back
                            Button btnBackThree = (Button) dialogInstanceThree
                                    .findViewById(R.id.btnBack);

                            // Back re-shows the same second-dialog instance, so the email typed
                            // there is still in its field.
                            btnBackThree.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogThree.closeDialog();
                                    dialogTwo.showDialog();
                                }
                            });

                            // Button Help Step End
                            Button help_step_end = (Button) dialogInstanceThree
                                    .findViewById(R.id.help_step_end);

                            // Opens a fixed help page through an ACTION_VIEW intent, leaving it to
                            // the system to pick the app that handles the link.
                            help_step_end.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("http://pay.shop.example/ask" +
                                                    ".php")));
                                }
                            });

                            // Button Activation
                            Button btnActivation = (Button) dialogInstanceThree
                                    .findViewById(R.id.btnActivation);
                            // Rechecks connectivity on every tap, since time may have passed since
                            // the third dialog opened; with no connection the tap does nothing
                            // here.
                            btnActivation.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (PayFunc.checkInternet(getBaseContext())) {
                                        EditText txtActivationCode = (EditText)
                                                dialogInstanceThree
                                                        .findViewById(R.id.txtActivationCode);

                                        String activationCodeValue = txtActivationCode
                                                .getText().toString().trim();

                                        // An empty or whitespace-only code (after trim) only shows
                                        // a Toast and never reaches the server.
                                        if (activationCodeValue.equals("")) {
                                            Toast.makeText(
                                                    getBaseContext(),
                                                    "لطفا کد فعال سازی را وارد کنید.",
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            // A new task per tap, because an AsyncTask instance
                                            // can be executed only once; its "1" argument is not
                                            // read by doInBackground.
                                            doActivationTask activationTask = new
                                                    doActivationTask(
                                                    CyteTec18.this,
                                                    emailValue,
                                                    activationCodeValue
                                            );

                                            // For Activation

                                            activationTask.execute("1");
                                        }
                                    }
                                }
                            });

                            // End DialogThree Buttons

                            dialogTwo.closeDialog();
                            // The second dialog is closed before the third is shown, so only one
                            // dialog of the chain is visible at a time.
                            dialogThree.showDialog();

                        }
                    }
                });

                Button btnBuy = (Button) dialogInstanceTwo
                        .findViewById(R.id.btnBuy);

                // Same email read and checks as the activation button, but leads to a purchase
                // request instead of the third dialog.
                btnBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText txtEmail = (EditText) dialogInstanceTwo
                                .findViewById(R.id.txtEmail);
                        String emailValue = txtEmail.getText().toString()
                                .trim();

                        // Nested checks: checkEmail is called only when checkInternet returned
                        // true.
                        if (PayFunc.checkInternet(getBaseContext())) {
                            if (PayFunc.checkEmail(getBaseContext(),
                                    emailValue)) {
                                buyTask Task = new buyTask(CyteTec18.this,
                                        emailValue);

                                Task.execute("1");

                                // Enabled as soon as the request is started, before any reply
                                // arrives, so it becomes tappable whatever the server answers.
                                btnEnterActivationCode.setEnabled(true);

                            }
                        }
                    }
                });


                // Entering the second dialog hides the first; nothing here finishes the activity.
                dialogOne.closeDialog();
                dialogTwo.showDialog();
            }
        });

        // Shows the first dialog once per onCreate, so a recreated activity starts the chain again
        // from the first dialog.
        dialogOne.showDialog();
    }

    /**
     * Static nested class, so it reaches the screen only through the Activity passed in, not
     * through an implicit outer reference.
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

            // Created on the UI thread in onPreExecute so the progress dialog is visible before
            // the network call starts; onPostExecute closes this same instance.
            myProgressDialog = new MyProgressDialog(mActivity);
            myProgressDialog.showProgress("درحال بارگذاری کمی صبرکنید.",
                    mActivity.getBaseContext().getString(R.string.please_wait));
        }

        @Override
        protected String doInBackground(String... strings) {

            NetworkUtil networkUtil = new NetworkUtil();
            // Form fields for the purchase request: a fixed numeric appid and the email; the
            // String arguments passed to execute are ignored.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("appid", 118);
            params.put("email", mEmailValue);

            String response;
            // Runs on the background thread; whatever sendPost returns goes unchanged to
            // onPostExecute.
            response = networkUtil.sendPost(params, "http://pay.shop.example/android/buy.php");
            return response;
        }

        /**
         * The progress dialog is closed first, so it is gone whatever the reply. The reply is
         * matched exactly (case-sensitive): "false" gives the server_error Toast, "Pay" opens the
         * payment activity with the email as extra "mail", "Activate" and "Fail" give fixed
         * Toasts, and any other text is shown as-is.
         */
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            myProgressDialog.closeProgress();
            if (!s.equals("false")) {
                if (s.equals("Pay")) {
                    Intent i = new Intent(mActivity, ZarinpalActivity7.class);
                    i.putExtra("mail", mEmailValue);
                    mActivity.startActivity(i);
                } else if (s.equals("Activate")) {
                    Toast.makeText(mActivity.getBaseContext(), R.string
                                    .resend_activation_code,
                            Toast.LENGTH_SHORT).show();
                } else if (s.equals("Fail")) {
                    Toast.makeText(mActivity.getBaseContext(),
                            "محصول وجود ندارد.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity.getBaseContext(), s,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mActivity.getBaseContext(), R.string
                        .server_error, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Sends the email and activation code for checking. Like buyTask it keeps the activity in a
     * field and shows a progress dialog across the request.
     */
    public static class doActivationTask extends AsyncTask<String, Integer, String> {

        private MyProgressDialog myProgressDialog;
        private Activity mActivity;

        private String mEmailValue;
        private String mActivationCode;

        public doActivationTask(Activity activity, String emailValue,
                                String activationCode) {
            mActivity = activity;
            mEmailValue = emailValue;
            mActivationCode = activationCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            myProgressDialog = new MyProgressDialog(mActivity);
            myProgressDialog.showProgress("درحال بررسی اعتبارکدفعالسازی",
                    mActivity.getBaseContext().getString(R.string.please_wait));
        }

        /**
         * Same request form as buyTask plus the trimmed code under "code", posted to a different
         * endpoint.
         */
        protected String doInBackground(String... params) {

            NetworkUtil networkUtil = new NetworkUtil();
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("appid", 118);
            param.put("email", mEmailValue);
            param.put("code", mActivationCode);

            String response;
            response = networkUtil.sendPost(param, "http://pay.shop.example/android/active.php");
            return response;

        }

        protected void onPostExecute(String s) {

            super.onPostExecute(s);
            myProgressDialog.closeProgress();

            // Same exact-match dispatch as buyTask. "Pay" and "Invalid" are shown as fixed
            // messages; only "Done" changes stored state; "false" and unknown replies are handled
            // as in buyTask.
            if (!s.equals("false")) {
                if (s.equals("Pay")) {
                    Toast.makeText(mActivity.getBaseContext(),
                            "پرداخت انجام نشده", Toast.LENGTH_SHORT).show();
                } else if (s.equals("Invalid")) {
                    // A duration of 1 is the value of Toast.LENGTH_LONG, so this message stays up
                    // longer than the LENGTH_SHORT ones.
                    Toast.makeText(
                            mActivity.getBaseContext(),
                            "کد نامعتبر است یاقبلااستفاده شده",
                            1).show();
                } else if (s.equals("Done")) {

                    // Both handles first point at the default preferences; data is then
                    // reassigned, so only data1 keeps the default file.
                    CyteTec18.data = PreferenceManager
                            .getDefaultSharedPreferences(mActivity.getApplicationContext());
                    CyteTec18.data1 = PreferenceManager
                            .getDefaultSharedPreferences(mActivity.getApplicationContext());

                    // After this line data points at the private "settings" file, so the two flags
                    // land in different preference files.
                    CyteTec18.data = mActivity.getSharedPreferences(file,
                            Context.MODE_PRIVATE);
                    // commit() writes synchronously and returns before the next editor is opened,
                    // so each flag is on disk before finish() runs.
                    SharedPreferences.Editor edit = CyteTec18.data.edit();
                    edit.putBoolean(LiteMODE, true);
                    edit.commit();

                    // data1 still refers to the default preferences assigned above, so ProMODE is
                    // written there.
                    SharedPreferences.Editor edit1 = CyteTec18.data1
                            .edit();
                    edit1.putBoolean(ProMODE, true);
                    edit1.commit();

                    // Finishes the host activity (see the private finish below); the Toast after
                    // it still shows because it uses the base context.
                    finish();
                    Toast.makeText(mActivity.getBaseContext(),
                            "با موفقیت فعال شد",
                            1).show();

                } else if (s.equals("Fail")) {
                    Toast.makeText(mActivity.getBaseContext(),
                            "محصول وجود ندارد.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity.getBaseContext(), s,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mActivity.getBaseContext(), R.string
                        .server_error, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Delegates to the stored activity; defined here because a static nested class cannot call
         * the outer activity's finish() directly.
         */
        private void finish() {
            mActivity.finish();
        }
    }
}
