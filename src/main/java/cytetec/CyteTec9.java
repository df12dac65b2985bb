/*
 * Runs a chain of purchase and activation dialogs over an activity that never sets a content view
 * of its own, and talks to a payment server in background tasks. onCreate shows the first dialog.
 * Its buttons either finish the activity or swap in a second dialog, which collects an email and
 * then either starts buyTask or opens a third dialog for an activation code. Each back button
 * closes its dialog and reshows the captured earlier instance instead of rebuilding it. buyTask
 * and doActivationTask post appid 109 with the email (and the code), show a progress dialog during
 * the call, and turn the plain-text reply into a toast, a new activity or, on "Done", two stored
 * preference flags.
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

public class CyteTec9 extends Activity
{
    /**
     * Static handles, so every doActivationTask instance writes through the same fields and they
     * outlive any one activity. They are assigned only in the "Done" branch of doActivationTask.
     */
    static SharedPreferences data;
    static SharedPreferences data1;

    /**
     * ProMODE is the key set true in the default preferences and LiteMODE the key set true in the
     * file named by file, both only after a successful activation.
     */
    public static String ProMODE = "pro9";
    public static String file = "settings";
    public static String LiteMODE = "lite";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // dialogOne is kept as a local so that dialogTwo's back button can reshow this same
        // instance later. The buttons are looked up in the Dialog returned by getInstance.
        MyDialogPay dialogOne = new MyDialogPay(this);
        dialogOne.setConfig(R.layout.dialog_zarinpal_one, true, true);
        Dialog dialogInstanceOne = dialogOne.getInstance();

        Button btnClose = (Button) dialogInstanceOne.findViewById(R.id.btnNowNo);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is finished too, since with no content view it would otherwise stay
                // open showing nothing.
                dialogOne.closeDialog();
                finish();
            }
        });

        Button btnWhatIsGoldVersion = (Button) dialogInstanceOne.findViewById(R.id.btnWhatIsGoldVersion);
        btnWhatIsGoldVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        Button btnGetGoldVersion = (Button) dialogInstanceOne.findViewById(R.id.btnGetGoldVersion);
        btnGetGoldVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialogTwo is built on every press of this button, so each set of listeners
                // below captures its own dialogTwo and dialogInstanceTwo.
                final MyDialogPay dialogTwo = new MyDialogPay(CyteTec9.this);
                dialogTwo.setConfig(R.layout.dialog_zarinpal_two, true, true);
                final Dialog dialogInstanceTwo = dialogTwo.getInstance();

                    Button btnBack = (Button) dialogInstanceTwo.findViewById(R.id.btnBack);
                    btnBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogTwo.closeDialog();
                            // Back hides this dialog and reshows the existing dialogOne, so any
                            // state held by that dialog is kept.
                            dialogOne.showDialog();
                        }
                    });

                    Button btnBuyFromBazaar = (Button) dialogInstanceTwo.findViewById(R.id.btnBuyFromBazaar);
                    btnBuyFromBazaar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(getBaseContext(), "پرداخت ازطریق برنامه بازار", Toast.LENGTH_SHORT).show();
                            // Pay7 is started directly and dialogTwo is not closed, so it is still
                            // there when the user returns.
                            startActivity(new Intent(CyteTec9.this, Pay7.class));

                        }
                    });

                    final Button btnEnterActivationCode = (Button) dialogInstanceTwo.findViewById(R.id.btnEnterActivationCode);
                    btnEnterActivationCode.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The email is read from dialogTwo's field at the moment of the click.
                            // It is final so the activation listener nested below can capture it
                            // for the request.
                            EditText txtEmail = (EditText) dialogInstanceTwo.findViewById(R.id.txtEmail);
                            final String emailValue = txtEmail.getText().toString().trim();

                            // Both checks are done by PayFunc. When either returns false this
                            // listener does nothing more and dialogTwo stays open.
                            if(PayFunc.checkInternet(getBaseContext()) &&
                                    PayFunc.checkEmail(getBaseContext() , emailValue)){

                                // The code dialog is created anew each time the email passes both
                                // checks.
                                final MyDialogPay dialogThree = new MyDialogPay(CyteTec9.this);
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


                                Button help_step_end = (Button)dialogInstanceThree.findViewById(R.id.help_step_end);
                                help_step_end.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://pay.example/ask.php")));
                                    }
                                });



                                Button btnActivation = (Button) dialogInstanceThree.findViewById(R.id.btnActivation);
                                    btnActivation.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The connection is checked again at submit time
                                            // because it may have dropped since the email step. On
                                            // failure this listener returns without a toast of its
                                            // own.
                                            if (!PayFunc.checkInternet(getBaseContext()))return;

                                            EditText txtActivationCode = (EditText) dialogInstanceThree.findViewById(R.id.txtActivationCode);
                                            String activationCodeValue = txtActivationCode.getText().toString().trim();

                                            // A code that is empty after trimming, for example
                                            // three spaces, shows a toast instead of sending a
                                            // request.
                                            if (activationCodeValue.equals("")) {
                                                Toast.makeText(getBaseContext(), "لطفا کد فعال سازی را وارد کنید.", Toast.LENGTH_SHORT).show();
                                            } else {
                                                // doInBackground ignores the "1" argument. The email
                                                // and code reach the task only through its
                                                // constructor.
                                                new doActivationTask(CyteTec9.this, emailValue, activationCodeValue).execute("1");
                                            }
                                        }
                                    });

                                    // dialogTwo is hidden only after dialogThree's listeners are
                                    // wired. dialogThree's back button reshows it.
                                    dialogTwo.closeDialog();
                                    dialogThree.showDialog();


                            }
                        }
                    });

                    Button btnBuy = (Button) dialogInstanceTwo.findViewById(R.id.btnBuy);
                    btnBuy.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // This reads the email field again, separately from the activation
                            // button. If the text is edited between presses, the two requests can
                            // carry different emails.
                            EditText txtEmail = (EditText) dialogInstanceTwo.findViewById(R.id.txtEmail);
                            String emailValue = txtEmail.getText().toString().trim();

                            if( PayFunc.checkInternet(getBaseContext()) &&
                                    PayFunc.checkEmail(getBaseContext() , emailValue ))
                            {

                                    new buyTask(CyteTec9.this, emailValue).execute("1");

                                // The activation button is enabled as soon as the task is started,
                                // not after its reply, so it becomes usable whatever the purchase
                                // request returns.
                                btnEnterActivationCode.setEnabled(true);
                            }
                        }
                    });

                    // dialogOne is only closed, not discarded, so btnBack can bring it back.
                    dialogOne.closeDialog();
                    dialogTwo.showDialog();
                }
        });

        // The first dialog is the only thing shown until one of its buttons is pressed.
        dialogOne.showDialog();
    }


    //----------------------------------------------|
    //                  buy Task                    |
    //----------------------------------------------|
    public static class buyTask extends AsyncTask<String, Integer, String> {

        /**
         * The activity that started the task. It hosts the progress dialog and toasts, and starts
         * the payment screen; the task holds it until onPostExecute.
         */
        private Activity mActivity;
        private MyProgressDialog myProgressDialog;

        private String mEmailValue;

        public buyTask(Activity _activity, String emailValue) {
            this.mActivity = _activity;
            this.mEmailValue = emailValue;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress dialog is created on the UI thread before the request and closed in
            // onPostExecute before the reply is inspected, so it is closed whatever the reply is.
            myProgressDialog = new MyProgressDialog(mActivity);
            myProgressDialog.showProgress("درحال بارگذاری کمی صبرکنید.",
                    mActivity.getBaseContext().getString(R.string.please_wait));

        }


        @Override
        protected String doInBackground(String... params) {

            NetworkUtil networkUtil = new NetworkUtil();

            Map<String, Object> params2 = new HashMap<String, Object>();
            // Only appid 109 and the trimmed email are posted. NetworkUtil.sendPost returns the
            // server's reply as a plain string.
            params2.put("appid", 109);
            params2.put("email", mEmailValue);

            String response = networkUtil.sendPost(params2, "http://pay.example/android/buy.php");
            return response;
        }


        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            myProgressDialog.closeProgress();

            // Reply mapping: "false" gives the server_error toast, "Pay" opens ZarinpalActivity7,
            // "Activate" gives the resend_activation_code toast, and "Fail" gives a fixed toast.
            // Any other text is shown verbatim, so a server-side message reaches the user
            // unchanged.
            if (!response.equals("false")) {
                if (response.equals("Pay")) {
                    Intent i = new Intent(mActivity, ZarinpalActivity7.class);
                    // The email goes under the "mail" key, the same key ZarinpalActivity reads
                    // back from its bundle.
                    i.putExtra("mail", mEmailValue);
                    mActivity.startActivity(i);
                } else if (response.equals("Activate")) {
                    Toast.makeText(mActivity.getBaseContext(), R.string.resend_activation_code, Toast.LENGTH_SHORT).show();
                } else if (response.equals("Fail")) {
                    Toast.makeText(mActivity.getBaseContext(), "محصول وجود ندارد.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity.getBaseContext(), response, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mActivity.getBaseContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        }

    }

    //----------------------------------------------|
    //                  Do active Task              |
    //----------------------------------------------|
    public static class doActivationTask extends AsyncTask<String, Integer, String> {

        private Activity mActivity;
        private MyProgressDialog myProgressDialog;

        private String mEmailValue;
        private String mActivationCode;


        /**
         * The email and code are stored for doInBackground. The execute argument plays no part in
         * the request.
         */
        public doActivationTask(Activity _activity, String mEmailValue, String mActivationCode) {
            this.mActivity = _activity;

            this.mEmailValue = mEmailValue;
            this.mActivationCode = mActivationCode;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // This uses the same progress pattern as buyTask: it is opened before the network call
            // and closed first thing in onPostExecute.
            myProgressDialog = new MyProgressDialog(mActivity);
            myProgressDialog.showProgress("درحال بررسی اعتبارکدفعالسازی",
                    mActivity.getBaseContext().getString(R.string.please_wait));

        }


        @Override
        protected String doInBackground(String... params) {

            NetworkUtil networkUtil = new NetworkUtil();

            Map<String, Object> params2 = new HashMap<String, Object>();
            // The fields are the same as buyTask's, plus the trimmed activation code.
            params2.put("appid", 109);
            params2.put("email", mEmailValue);
            params2.put("code", mActivationCode);

            String response = networkUtil.sendPost(params2, "http://pay.example/android/active.php");
            return response;
        }


        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            myProgressDialog.closeProgress();

            // "false" gives the server_error toast. "Pay", "Invalid" and "Fail" each show a fixed
            // toast, with "Invalid" using the long duration. "Done" stores the two flags and
            // closes the activity, and any other text is shown verbatim.
            if (!response.equals("false")) {
                if (response.equals("Pay")) {
                    Toast.makeText(mActivity.getBaseContext(), "پرداخت انجام نشده", Toast.LENGTH_SHORT).show();
                } else if (response.equals("Invalid")) {
                    Toast.makeText(mActivity.getBaseContext(), "کد نامعتبر است یاقبلااستفاده شده", Toast.LENGTH_LONG).show();
                } else if (response.equals("Done")) {

                    // the lite flag goes to the "settings" file, the pro flag to the default preferences
                    data = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
                    data1 = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
                    data = mActivity.getSharedPreferences(file, 0);

                    // commit writes synchronously, so the lite flag is stored before the pro flag
                    // is written and before the activity is finished.
                    SharedPreferences.Editor ole = data.edit();
                    ole.putBoolean(LiteMODE, true);
                    ole.commit();

                    SharedPreferences.Editor ole1 = data1.edit();
                    ole1.putBoolean(ProMODE, true);
                    ole1.commit();

                    // This calls the private helper below, which finishes the activity passed to
                    // the constructor.
                    finish();
                    Toast.makeText(mActivity.getBaseContext(), "با موفقیت فعال شد", Toast.LENGTH_LONG).show();
                } else if (response.equals("Fail")) {
                    Toast.makeText(mActivity.getBaseContext(), "محصول وجود ندارد.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity.getBaseContext(), response, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mActivity.getBaseContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * The helper lets this static nested class close the activity it was given, because it has
         * no enclosing Activity instance of its own.
         */
        private void finish() {
            mActivity.finish();
        }
    }
}
