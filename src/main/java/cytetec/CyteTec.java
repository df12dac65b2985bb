/*
 * Runs a paid-upgrade flow as a chain of three dialogs shown over this activity. Step one offers
 * to close, which also finishes the activity, or to continue. Step two reads an email and then
 * opens PayFull2, runs buyTask against PRE_BUY_URL, or moves to step three. Step three reads an
 * activation code and runs doActivationTask against ACTIVE_URL. Both tasks show a progress dialog
 * while posting, then turn the server's text reply into a toast, a payment screen or, on "Done",
 * two preference flags and the end of the activity.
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

import ir.telvovio.besharatnia.PayFull2;
import ir.aminb.zangkhor.R;

import java.util.HashMap;
import java.util.Map;

public class CyteTec extends Activity {

    /**
     * Preference handles set only when doActivationTask gets "Done"; by then data points at the
     * "settings" file and data1 at the default preferences.
     */
    static SharedPreferences data;
    static SharedPreferences data1;
	/**
	 * Preference keys: ProMODE is written true to the default preferences and LiteMODE true to the
	 * "settings" file, both on successful activation.
	 */
	public static String ProMODE = "profesional";
	public static String LiteMODE = "lite";
	/**
	 * Name of the private preferences file that doActivationTask opens with mode 0.
	 */
	public static String file = "settings";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Declared final so the nested click listeners can close it and, from step two's back
        // button, show it again.
        final MyDialogPay dialogOne;
        //STEP1
        dialogOne = new MyDialogPay(this);
        dialogOne.setConfig(R.layout.dialog_zarinpal_one,true,true);
        Dialog dialogInstanceOne = dialogOne.getInstance();

        // Closing here also finishes the activity, so declining the upgrade leaves this screen
        // entirely.
        Button btnClose = (Button) dialogInstanceOne.findViewById(R.id.btnNowNo);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogOne.closeDialog();
                finish();
            }
        });

        Button btnWhatIsGoldVersion = (Button) dialogInstanceOne.findViewById(R.id.btnWhatIsGoldVersion);
        btnWhatIsGoldVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        Button btnGetGoldVersion = (Button) dialogInstanceOne.findViewById(R.id.btnGetGoldVersion);
        btnGetGoldVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                //STEP2
                final MyDialogPay dialogTwo = new MyDialogPay(CyteTec.this);
                // A new step-two dialog is built on each press of the upgrade button; step one is
                // then closed and this one shown.
                dialogTwo.setConfig(R.layout.dialog_zarinpal_two,true,true);
                Dialog dialogInstanceTwo = dialogTwo.getInstance();

                // Returns to the step-one instance created in onCreate instead of building a new
                // one.
                Button btnBack = (Button) dialogInstanceTwo.findViewById(R.id.btnBack);
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogTwo.closeDialog();
                        dialogOne.showDialog();
                    }
                });


                Button btnBuyFromBazaar = (Button) dialogInstanceTwo.findViewById(R.id.btnBuyFromBazaar);
                btnBuyFromBazaar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                                    //Bazaar Code
						Toast.makeText(getBaseContext(), "پرداخت ازطریق برنامه بازار", Toast.LENGTH_SHORT).show();
						// Starts PayFull2 on top while dialog two stays as it is; this path runs
						// no email or network check.
						startActivity(new Intent(CyteTec.this, PayFull2.class));
                    }
                });




                final Button btnEnterActivationCode = (Button) dialogInstanceTwo.findViewById(R.id.btnEnterActivationCode);
                btnEnterActivationCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The email is read at press time and captured as final, so step three and
                        // its activation request use this value even if the field is edited later.
                        final EditText txtEmail = (EditText) dialogInstanceTwo.findViewById(R.id.txtEmail);
                        final String emailValue = txtEmail.getText().toString().trim();

                        // If the device is offline or the email is empty or malformed, nothing
                        // further happens and dialog two stays open with no message from this
                        // code.
                        if (PayFunc.checkInternet(getBaseContext())){

                            if (PayFunc.checkEmail(getBaseContext() ,emailValue)){

                                //STEP3

                                final MyDialogPay dialogThree = new MyDialogPay(CyteTec.this);
                                dialogThree.setConfig(R.layout.dialog_zarinpal_three,true,true);
                                final Dialog dialogInstanceThree = dialogThree.getInstance();

                                // Looked up on dialog three's own instance, so the shared btnBack
                                // id resolves to this layout's button, not step two's.
                                Button btnBackThree = (Button) dialogInstanceThree.findViewById(R.id.btnBack);
                                btnBackThree.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialogThree.closeDialog();
                                        dialogTwo.showDialog();
                                    }
                                });

                                Button help_step_end = (Button) dialogInstanceThree.findViewById(R.id.help_step_end);
                                help_step_end.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://billing.example/ask.php")));
                                    }
                                });

                                final Button btnActivation = (Button) dialogInstanceThree.findViewById(R.id.btnActivation);
                                btnActivation.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {


                                        // Connectivity is checked again at press time; when
                                        // offline the press is silently ignored.
                                        if (PayFunc.checkInternet(getBaseContext())){
                                            EditText txtActivationCode = (EditText) dialogInstanceThree.findViewById(R.id.txtActivationCode);
                                            final String activationCodeValue = txtActivationCode.getText().toString().trim();

                                            // Because of the trim, a code made only of spaces also
                                            // counts as empty and shows the prompt instead of
                                            // sending a request; the "1" passed to execute below
                                            // is not read by doInBackground.
                                            if (activationCodeValue.equals("")){
                                               Toast.makeText(getBaseContext(), "لطفا کد فعال سازی را وارد کنید.", Toast.LENGTH_SHORT).show();
                                            }
                                            else {
                                                //do active Code
                                                new doActivationTask(CyteTec.this,emailValue,activationCodeValue).execute("1");
                                            }


                                        }

                                    }
                                });

                                //Show STEP3
                                dialogTwo.closeDialog();
                                // Dialog two is closed first so only step three is visible; step
                                // three's back button reverses this.
                                dialogThree.showDialog();

                            }

                        }

                    }
                });


                Button btnBuy = (Button) dialogInstanceTwo.findViewById(R.id.btnBuy);
                btnBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Reads the email again, separately from the activation path, and applies
                        // the same connectivity and email checks.
                        final EditText txtEmail = (EditText) dialogInstanceTwo.findViewById(R.id.txtEmail);
                        String emailValue = txtEmail.getText().toString().trim();

                        if (PayFunc.checkInternet(getBaseContext())){
                            if (PayFunc.checkEmail(getBaseContext() ,emailValue)){

                                //do Buy Code
                                new buyTask(CyteTec.this,emailValue).execute("1");
                                // Enabled as soon as the request starts, without waiting for
                                // buyTask's reply, so the user can go on to step three whatever
                                // the server answers.
                                btnEnterActivationCode.setEnabled(true);

                            }
                        }

                    }
                });

                dialogOne.closeDialog();
                dialogTwo.showDialog();
            }
        });


        // Step one is the only dialog shown on creation; every other dialog is reached from its
        // buttons.
        dialogOne.showDialog();

    }

    /**
     * Posts appid and email to PRE_BUY_URL and turns the plain-text reply into the next step. The
     * class is static, so it reaches the activity only through mActivity.
     */
    public static class buyTask extends AsyncTask<String, Integer, String> {

        private Activity mActivity;
        private String mEmailValue;

        /**
         * Created in onPreExecute and closed in onPostExecute, both on the main thread, so it
         * covers the network call.
         */
        private MyProgressDialog myProgressDialog;

        public buyTask(Activity activity,String emailValue) {
            mActivity = activity;
            mEmailValue = emailValue;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //CreateDialog
            myProgressDialog = new MyProgressDialog(mActivity);
            myProgressDialog.showProgress("درحال بارگذاری کمی صبرکنید.", mActivity.getBaseContext().getString(R.string.please_wait));

        }

        @Override
        protected String doInBackground(String... strings) {

            NetworkUtil networkUtil = new NetworkUtil();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("appid" , PayFunc.APP_ID);
            params.put("email", mEmailValue);

            // The reply goes to onPostExecute unchanged; the expected values are the literal
            // strings false, Pay, Activate and Fail.
            String response = networkUtil.sendPost(params, PayFunc.PRE_BUY_URL);

            //return false or Pay or Activate or Fail;
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            myProgressDialog.closeProgress();

            // Mapping: "false" gives the server-error toast, "Pay" opens ZarinpalActivity with the
            // email under the "mail" extra, "Activate" shows the resend-activation-code message,
            // "Fail" says the product does not exist, and any other text is shown as it is.
            if (!s.equals("false")){
                if (s.equals("Pay")){

                    Intent i = new Intent(mActivity, ZarinpalActivity.class);
                    i.putExtra("mail", mEmailValue);
                    mActivity.startActivity(i);

                }

                else if (s.equals("Activate")){
                    Toast.makeText(mActivity.getBaseContext(), R.string.resend_activation_code, Toast.LENGTH_SHORT).show();


                }
                else if (s.equals("Fail")){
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
    }

    /**
     * Posts appid, email and activation code to ACTIVE_URL; a "Done" reply stores the unlock flags
     * and finishes the activity that was passed in.
     */
    public static class doActivationTask extends AsyncTask<String, Integer, String> {

        private Activity mActivity;
        private String mEmailValue;
        private String mActivationCode;

        private MyProgressDialog myProgressDialog;

        public doActivationTask(Activity activity, String emailValue, String mActivationCode) {
            mActivity = activity;
            mEmailValue = emailValue;
            this.mActivationCode = mActivationCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //CreateDialog
            myProgressDialog = new MyProgressDialog(mActivity);
            myProgressDialog.showProgress("درحال بررسی اعتبارکدفعالسازی", mActivity.getBaseContext().getString(R.string.please_wait));

        }

        @Override
        protected String doInBackground(String... strings) {

            NetworkUtil networkUtil = new NetworkUtil();

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("appid" , PayFunc.APP_ID);
            params.put("email", mEmailValue);
            params.put("code", mActivationCode);

            String response = networkUtil.sendPost(params, PayFunc.ACTIVE_URL);

            //Invalid or Done or Pay or Fail;
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            myProgressDialog.closeProgress();

            // Mapping: "Pay" says payment was not made, "Invalid" says the code is invalid or
            // already used (long toast), "Done" unlocks, "Fail" says the product does not exist,
            // any other text is shown verbatim, and "false" gives the server-error toast.
            if (!s.equals("false")){
                if (s.equals("Pay")){
                    Toast.makeText(mActivity.getBaseContext(), "پرداخت انجام نشده", Toast.LENGTH_SHORT).show();
                }

                else if (s.equals("Invalid")){
                    Toast.makeText(mActivity.getBaseContext(), "کد نامعتبر است یاقبلااستفاده شده", Toast.LENGTH_LONG).show();
                }
                else if (s.equals("Done")){       
                	        // Both fields first point at the default preferences, then data is
                	        // reassigned to the "settings" file, so LiteMODE lands in that file
                	        // and ProMODE in the default preferences; commit writes each one
                	        // synchronously before the activity is finished.
                	        data = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
                			data1 = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
                			data = mActivity.getSharedPreferences(file, 0);
                	        SharedPreferences.Editor edit = data.edit();
                	        edit.putBoolean(LiteMODE, true);
                	        edit.commit();
                	        SharedPreferences.Editor edit1 = data1.edit();
                	        edit1.putBoolean(ProMODE, true);
                	        edit1.commit();
                	        // Closes the activity before the success toast, which is built from
                	        // the activity's base context.
                	        finish();
                            Toast.makeText(mActivity.getBaseContext(), "با موفقیت فعال شد", Toast.LENGTH_LONG).show();

                }

                else if (s.equals("Fail")){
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
         * Gives the unqualified finish() call in onPostExecute a target, since this static class
         * has no outer activity; it ends whichever activity the constructor received.
         */
        private void finish() {
            mActivity.finish();
        }


    }

}
