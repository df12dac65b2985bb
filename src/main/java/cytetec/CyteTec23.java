/*
 * Puts the upgrade to a paid mode behind a chain of three dialogs and two background network
 * calls. onCreate shows dialog one. Its upgrade button builds dialog two, where an email can be
 * sent to a buy endpoint. Dialog two can also open dialog three, where an activation code is
 * checked against an activation endpoint. The two AsyncTask classes post form parameters off the
 * main thread and turn the reply string into a payment screen, a toast, or, on "Done", boolean
 * flags saved to shared preferences before the activity closes. Each back button closes the
 * current dialog and shows the previous one.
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

public class CyteTec23 extends Activity {

    /**
     * Written only by doActivationTask on a "Done" reply; they are static so that the static
     * nested task can reach them without an instance of the activity.
     */
    static SharedPreferences data;
    static SharedPreferences data1;
    /**
     * Name of the preferences file that data is switched to before the LiteMODE flag is written.
     */
    public static String file = "settings" ;

    /**
     * Preference keys that the activation task sets to true: LiteMODE in the settings file and
     * ProMODE in the default preferences.
     */
    public static String  LiteMODE = "lite" ;
    public static String  ProMODE = "pro23" ;


    /**
     * Builds and wires only dialog one here; dialogs two and three are built inside click
     * handlers, so each press of the upgrade button creates a fresh dialog two.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        /** Create one dialog */
        final MyDialogPay dialogOne = new MyDialogPay(CyteTec23.this);
        dialogOne.setConfig(R.layout.dialog_zarinpal_one, true, true);
        final Dialog dialogInstanceOne = dialogOne.getInstance();

        /** Set on click listener for close */
        final Button btnClose = (Button) dialogInstanceOne.findViewById(R.id.btnNowNo);

        // Closing dialog one also finishes the activity, since no content view is set and the
        // dialogs are all it shows.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogOne.closeDialog();
                finish();
            }
        });

        /** Get gold version! **/

        final Button btnWhatIsGoldVersion = (Button) dialogInstanceOne.findViewById(R.id.btnWhatIsGoldVersion);
        btnWhatIsGoldVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        final Button btnGetGoldVersion = (Button) dialogInstanceOne.findViewById(R.id.btnGetGoldVersion);
        btnGetGoldVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Final so that the nested listeners below can show this same dialog again when
                // dialog three's back button is pressed.
                final MyDialogPay dialogTwo = new MyDialogPay(CyteTec23.this);
                dialogTwo.setConfig(R.layout.dialog_zarinpal_two, true, true);
                final Dialog dialogInstanceTwo = dialogTwo.getInstance();

                final Button btnBack = (Button) dialogInstanceTwo.findViewById(R.id.btnBack);
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogTwo.closeDialog();;
                        dialogOne.showDialog();
                    }
                });


                final  Button btnBuyFromBazaar = (Button) dialogInstanceTwo.findViewById(R.id.btnBuyFromBazaar);
                btnBuyFromBazaar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getBaseContext(), "پرداخت ازطریق برنامه بازار", Toast.LENGTH_SHORT).show();
                        // Opens Pay7 as a separate activity without closing dialog two, so
                        // returning from it lands back on this dialog.
                        startActivity(new Intent(CyteTec23.this, Pay7.class));
                    }
                });

                final Button btnEnterActivationCode = (Button) dialogInstanceTwo.findViewById(R.id.btnEnterActivationCode);
                btnEnterActivationCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The email is read and trimmed when this button is pressed and captured
                        // as final, so the activation request later sends this address even if the
                        // field is edited afterwards.
                        final EditText txtEmail = (EditText)dialogInstanceTwo.findViewById(R.id.txtEmail);
                        final String emailValue=txtEmail.getText().toString().trim();
                        // Dialog three is built only when both the connectivity and email checks
                        // pass; otherwise the handler returns and dialog two stays shown.
                        if(PayFunc.checkInternet(getBaseContext())){

                            if(PayFunc.checkEmail(getBaseContext(), emailValue)){
                                MyDialogPay dialogThree = new MyDialogPay(CyteTec23.this);
                                dialogThree.setConfig(R.layout.dialog_zarinpal_three, true, true);
                                final Dialog dialogInstanceThree = dialogThree.getInstance();

                                final Button btnBack = (Button) dialogInstanceThree.findViewById(R.id.btnBack);
                                btnBack.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialogThree.closeDialog();
                                        dialogTwo.showDialog();
                                    }
                                });


                                final Button help_step_end = (Button) dialogInstanceThree.findViewById(R.id.help_step_end);
                                help_step_end.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://store.example/ask.php")));
                                    }
                                });


                                final Button btnActivation = (Button) dialogInstanceThree.findViewById(R.id.btnActivation);
                                btnActivation.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Connectivity is checked again when the code is
                                        // submitted, not only when dialog three opened; if the
                                        // check fails, this handler does nothing.
                                        if(PayFunc.checkInternet(getBaseContext())){
                                            EditText txtActivationCode = (EditText)dialogInstanceThree.findViewById(R.id.txtActivationCode);
                                            final String activationCodeValue=txtActivationCode.getText().toString().trim();

                                            // An empty code never reaches the server, and a code
                                            // of only spaces counts as empty because it was
                                            // trimmed.
                                            if(activationCodeValue.equals("")){
                                                Toast.makeText(getBaseContext(), "لطفا کد فعال سازی را وارد کنید.", Toast.LENGTH_SHORT).show();
                                            }else {
                                                // The "1" argument is not read by doInBackground;
                                                // the task takes its data from the constructor.
                                                new doActivationTask(CyteTec23.this, emailValue, activationCodeValue).execute("1");
                                            }
                                        }

                                    }
                                });

                                // The dialogTwo object stays referenced, so dialog three's back
                                // button can show the same instance again.
                                dialogTwo.closeDialog();;
                                dialogThree.showDialog();
                            }else{
                                return;
                            }
                        }else{
                            return;
                        }
                    }
                });


                final Button btnBuy = (Button) dialogInstanceTwo.findViewById(R.id.btnBuy);
                btnBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final EditText txtEmail = (EditText)dialogInstanceTwo.findViewById(R.id.txtEmail);
                        String emailValue=txtEmail.getText().toString().trim();

                        if(PayFunc.checkInternet(getBaseContext())){

                            if(PayFunc.checkEmail(getBaseContext(), emailValue)){
                                // The activation button is enabled as soon as the request starts,
                                // not after the reply arrives, so it becomes usable whatever the
                                // buy call returns.
                                new buyTask(CyteTec23.this, emailValue).execute("1");
                                btnEnterActivationCode.setEnabled(true);
                            }
                        }



                    }
                });

                // Dialog one is swapped for dialog two only after all of dialog two's listeners
                // are wired.
                dialogOne.closeDialog();;
                dialogTwo.showDialog();
            }
        });
        dialogOne.showDialog();
    }



    /**
     * Posts the app id and email to the buy endpoint in the background and turns the reply into
     * the next step. As a static nested class, it reaches the activity only through mActivity.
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
            // Created and shown on the UI thread before the request, and closed in onPostExecute
            // whatever the reply.
            myProgressDialog=new MyProgressDialog(mActivity);
            myProgressDialog.showProgress("درحال بارگذاری کمی صبرکنید.", mActivity.getBaseContext().getString(R.string.please_wait));
        }

        @Override
        protected String doInBackground(String... strings) {
            NetworkUtil networkUtil = new NetworkUtil();
            Map<String, Object> params = new HashMap<String, Object>();
            // App id 123 is boxed as an Integer; the activation task sends the same value.
            params.put("appid", 123);
            params.put("email", mEmailValue);
            String response= networkUtil.sendPost(params, "http://store.example/android/buy.php");
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            myProgressDialog.closeProgress();

            // The reply "false" shows the server error string. "Pay" opens ZarinpalActivity7 with
            // the email as extra "mail", "Activate" shows the resend-code message, "Fail" says the
            // product does not exist, and any other text is shown as a toast as is.
            if(!s.equals("false")){
                if(s.equals("Pay")){
                    Intent i = new Intent(mActivity, ZarinpalActivity7.class);
                    i.putExtra("mail", mEmailValue);
                    mActivity.startActivity(i);
                }else if(s.equals("Activate")){
                    Toast.makeText(mActivity.getBaseContext(), R.string.resend_activation_code, Toast.LENGTH_SHORT).show();
                }else if(s.equals("Fail")){
                    Toast.makeText(mActivity.getBaseContext(), "محصول وجود ندارد.", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(mActivity.getBaseContext(), s, Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(mActivity.getBaseContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the email and activation code to the activation endpoint and, on success, records the
     * paid mode in preferences and closes the activity.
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
            myProgressDialog=new MyProgressDialog(mActivity);
            myProgressDialog.showProgress("درحال بررسی اعتبارکدفعالسازی", mActivity.getBaseContext().getString(R.string.please_wait));
        }

        @Override
        protected String doInBackground(String... strings) {
            NetworkUtil networkUtil = new NetworkUtil();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("appid", 123);
            params.put("email", mEmailValue);
            params.put("code", mActivationCode);
            // Blocks this background thread until the reply string returns; onPostExecute then
            // runs on the UI thread with it.
            String response= networkUtil.sendPost(params, "http://store.example/android/active.php");
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            myProgressDialog.closeProgress();
            // The reply "Pay" means payment is not done, and "Invalid" means the code is invalid
            // or already used, shown as a long toast. "Done" unlocks the mode, "Fail" says the
            // product does not exist, anything else is shown verbatim, and "false" shows the
            // server error string.
            if(!s.equals("false")){
                if(s.equals("Pay")){
                    Toast.makeText(mActivity.getBaseContext(), "پرداخت انجام نشده", Toast.LENGTH_SHORT).show();
                }else if(s.equals("Invalid")){
                    Toast.makeText(mActivity.getBaseContext(), "کد نامعتبر است یاقبلااستفاده شده", Toast.LENGTH_LONG).show();
                }else if(s.equals("Done")){
                    // Both fields first point at the default preferences; data is then replaced by
                    // the "settings" file, so the two flags land in different stores.
                    data = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
                    data1 = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
                    data = mActivity.getSharedPreferences(file, 0);
                    SharedPreferences.Editor  edit = data.edit();
                    edit.putBoolean(LiteMODE, true);
                    // commit writes synchronously, so each flag is stored before the activity is
                    // finished below.
                    edit.commit();

                    SharedPreferences.Editor  edit1 = data1.edit();
                    edit1.putBoolean(ProMODE, true);
                    edit1.commit();

                    // Closes the activity passed to the constructor through the private helper
                    // below; the toast after it still appears because finish only schedules the
                    // close.
                    finish();
                    Toast.makeText(mActivity.getBaseContext(), "با موفقیت فعال شد", Toast.LENGTH_LONG).show();
                }else if(s.equals("Fail")){
                    Toast.makeText(mActivity.getBaseContext(), "محصول وجود ندارد.", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(mActivity.getBaseContext(), s, Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(mActivity.getBaseContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Needed because a static nested class cannot call the outer activity's finish directly.
         */
        private void finish() {
            mActivity.finish();
        }

    }
}
