/*
 * Runs a chain of three dialogs that lead the user from a warning prompt to buying or activating a
 * full version, then records the result in shared preferences. The first dialog either closes the
 * activity or builds the second, where an email is entered and the user can request a purchase,
 * open Pay7, or move to a third dialog to enter an activation code. Each back button closes the
 * current dialog and reshows the earlier instance captured by the nested listeners. buyTask and
 * doActivationTask send the form values to a server off the main thread, show a progress dialog
 * meanwhile, and turn the plain-text reply into a toast, a payment screen or two stored flags.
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

/**
 * onCreate sets no layout of its own; everything the user sees here is one of the dialogs.
 */
public class CyteTec22 extends Activity {
    /**
     * Preference file name and the two boolean keys written on a "Done" activation reply; LiteMODE
     * goes into the file named by file, ProMODE into the default preferences.
     */
    public static String file = "settings", LiteMODE = "lite", ProMODE = "pro22";
    /**
     * Assigned only inside doActivationTask; they are static because that task is a static nested
     * class with no outer instance to hold them.
     */
    static SharedPreferences data, data1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // دیالوگ حالت هشداری
        final MyDialogPay dialog_one = new MyDialogPay(this);
        dialog_one.setConfig(R.layout.dialog_zarinpal_one, true, true);
        // The Dialog is fetched before showing so its buttons can be looked up and wired while it
        // is still hidden.
        final Dialog instance_one = dialog_one.getInstance();
        // بستن برنامه
        Button btnNowNo = (Button) instance_one.findViewById(R.id.btnNowNo);
        btnNowNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before the activity finishes so its window is not left
                // attached to a finishing activity.
                dialog_one.closeDialog();
                finish();
            }
        });
        Button btnWhatIsGoldVersion = (Button) instance_one.findViewById(R.id.btnWhatIsGoldVersion);
        btnWhatIsGoldVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // خرید نسخه کامل دیالوگ 2
        Button btnGetGoldVersion = (Button) instance_one.findViewById(R.id.btnGetGoldVersion);
        // The second dialog and all its listeners are built anew on every tap, while dialog_one
        // stays the single instance created in onCreate.
        btnGetGoldVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // دیالوگ دوم
                final MyDialogPay dialog_two = new MyDialogPay(CyteTec22.this);
                dialog_two.setConfig(R.layout.dialog_zarinpal_two, true, true);
                final Dialog instance_two = dialog_two.getInstance();
                // بازگشت
                Button btnBack = (Button) instance_two.findViewById(R.id.btnBack);
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog_two.closeDialog();
                        // Back reuses the captured dialog_one rather than building a new one, so
                        // the first dialog's existing listeners stay in effect.
                        dialog_one.showDialog();
                    }
                });
                // خرید از بازار
                Button BtnBuyFromBazaar = (Button) instance_two.findViewById(R.id.btnBuyFromBazaar);
                BtnBuyFromBazaar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // dialog_two is not closed here, so it is still on screen when the user
                        // returns from Pay7.
                        Toast.makeText(getBaseContext(), "پرداخت ازطریق برنامه بازار", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(CyteTec22.this, Pay7.class));
                    }
                });
                // وارد کردن کد فعال سازی
                final Button btnEnterActivationCode = (Button) instance_two.findViewById(R.id.btnEnterActivationCode);
                btnEnterActivationCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText txtEmail = (EditText) instance_two.findViewById(R.id.txtEmail);
                        // emailValue is final and captured, so the activation request later uses
                        // the email present when the third dialog was opened, even if the field
                        // changes afterwards.
                        final String emailValue = txtEmail.getText().toString().trim();
                        // With && the email check runs only after the connection check passes. If
                        // either check fails, nothing happens here.
                        if (PayFunc.checkInternet(getBaseContext()) && PayFunc.checkEmail(getBaseContext(), emailValue)) {
                            // دیالوگ سوم
                            final MyDialogPay dialog_three = new MyDialogPay(CyteTec22.this);
                            dialog_three.setConfig(R.layout.dialog_zarinpal_three, true, true);
                            final Dialog instance_three = dialog_three.getInstance();
                            // بازگشت
                            Button btnBack = (Button) instance_three.findViewById(R.id.btnBack);
                            btnBack.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog_three.closeDialog();
                                    dialog_two.showDialog();
                                }
                            });
                            // راهنمای مرحله اخر پرداخت
                            Button help_step_end = (Button) instance_three.findViewById(R.id.help_step_end);
                            help_step_end.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://pay.example/ask.php")));
                                }
                            });
                            // فعال سازی
                            Button btnActivation = (Button) instance_three.findViewById(R.id.btnActivation);
                            btnActivation.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Connectivity is checked again at activation time. When it
                                    // fails, the code is not read and no request starts.
                                    if (PayFunc.checkInternet(getBaseContext())) {
                                        EditText txtActivationCode = (EditText) instance_three.findViewById(R.id.txtActivationCode);
                                        final String activationCodeValue = txtActivationCode.getText().toString().trim();
                                        // An empty or whitespace-only code, trimmed to "", shows a
                                        // prompt and sends no request.
                                        if (activationCodeValue.equals(""))
                                            Toast.makeText(getBaseContext(), "لطفا کد فعال سازی را وارد کنید.", Toast.LENGTH_SHORT).show();
                                        else {
                                            // The "1" passed to execute is not read by
                                            // doInBackground; only the values given to the
                                            // constructor are sent.
                                            new doActivationTask(CyteTec22.this, emailValue, activationCodeValue).execute("1");
                                        }
                                    }
                                }
                            });
                            // Closing two before showing three keeps a single dialog of the chain
                            // visible.
                            dialog_two.closeDialog();
                            dialog_three.showDialog();
                        }
                    }
                });
                // خرید
                Button btnBuy = (Button) instance_two.findViewById(R.id.btnBuy);
                btnBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText txtEmail = (EditText) instance_two.findViewById(R.id.txtEmail);
                        String emailValue = txtEmail.getText().toString().trim();
                        if (PayFunc.checkInternet(getBaseContext()) && PayFunc.checkEmail(getBaseContext(), emailValue)) {
                            // The activation button is enabled as soon as the request starts,
                            // before any server reply arrives.
                            new buyTask(CyteTec22.this, emailValue).execute("1");
                            btnEnterActivationCode.setEnabled(true);
                        }
                    }
                });
                dialog_one.closeDialog();
                dialog_two.showDialog();
            }
        });
        dialog_one.showDialog();
    }

    /**
     * Being a static nested class, the task keeps only the Activity passed in. AsyncTask runs
     * onPreExecute and onPostExecute on the UI thread and doInBackground on a worker thread.
     */
    public static class buyTask extends AsyncTask<String, Integer, String> {
        private Activity mActivity;
        private String mEmailValue;

        public buyTask(Activity activity, String emailValue) {
            mActivity = activity;
            mEmailValue = emailValue;
        }

        /**
         * Created in onPreExecute and closed in onPostExecute of the same task instance, which is
         * why it is a field.
         */
        private MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = new MyProgressDialog(mActivity);
            myProgressDialog.showProgress("درحال بارگذاری کمی صبرکنید.", mActivity.getBaseContext().getString(R.string.please_wait));
        }

        @Override
        protected String doInBackground(String... strings) {
            NetworkUtil networkUtil = new NetworkUtil();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("appid", 122);
            params.put("email", mEmailValue);
            // The reply string is returned unchanged and compared literally in onPostExecute.
            String response = networkUtil.sendPost(params, "http://pay.example/android/buy.php");
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            myProgressDialog.closeProgress();
            if (!response.equals("false")) {
                if (response.equals("Pay")) {
                    Intent intent = new Intent(mActivity, ZarinpalActivity7.class);
                    intent.putExtra("mail", mEmailValue);
                    mActivity.startActivity(intent);
                } else if (response.equals("Activate"))
                    Toast.makeText(mActivity.getBaseContext(), R.string.resend_activation_code, Toast.LENGTH_SHORT).show();
                else if (response.equals("Fail"))
                    Toast.makeText(mActivity.getBaseContext(), "محصول وجود ندارد.", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(mActivity.getBaseContext(), response, Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(mActivity.getBaseContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same lifecycle as buyTask, with the activation code added to the request; a "Done" reply is
     * what stores the unlock flags.
     */
    public static class doActivationTask extends AsyncTask<String, Integer, String> {
        private Activity mActivity;
        private String mEmailValue, mActivationCode;

        public doActivationTask(Activity activity, String emailValue, String activationCode) {
            mActivity = activity;
            mEmailValue = emailValue;
            mActivationCode = activationCode;
        }

        private MyProgressDialog myProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = new MyProgressDialog(mActivity);
            myProgressDialog.showProgress("درحال بررسی اعتبارکدفعالسازی", mActivity.getBaseContext().getString(R.string.please_wait));
        }

        @Override
        protected String doInBackground(String... strings) {
            NetworkUtil networkUtil = new NetworkUtil();
            Map<String, Object> params = new HashMap<>();
            params.put("appid", 122);
            params.put("email", mEmailValue);
            params.put("code", mActivationCode);
            return networkUtil.sendPost(params, "http://pay.example/android/active.php");
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            myProgressDialog.closeProgress();
            // "Pay" means the server reports no completed payment, and "Invalid" uses a long
            // toast. For other replies the same mapping as in buyTask applies.
            if (!response.equals("false")) {
                if (response.equals("Pay"))
                    Toast.makeText(mActivity.getBaseContext(), "پرداخت انجام نشده", Toast.LENGTH_SHORT).show();
                else if (response.equals("Invalid"))
                    Toast.makeText(mActivity.getBaseContext(), "کد نامعتبر است یاقبلااستفاده شده", Toast.LENGTH_LONG).show();
                else if (response.equals("Done")) {
                    // data is first set to the default preferences, then replaced by the file
                    // named by file in mode 0 (private). LiteMODE therefore lands in that file,
                    // while ProMODE goes to the default preferences through data1.
                    data = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
                    data1 = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
                    data = mActivity.getSharedPreferences(file, 0);
                    SharedPreferences.Editor e = data.edit();
                    e.putBoolean(LiteMODE, true);
                    // commit writes synchronously, so both flags are stored before the activity is
                    // finished below.
                    e.commit();
                    SharedPreferences.Editor e1 = data1.edit();
                    e1.putBoolean(ProMODE, true);
                    e1.commit();
                    // Calls the task's own helper, not an outer activity method, since a static
                    // nested class has no outer instance.
                    finish();
                    Toast.makeText(mActivity.getBaseContext(), "با موفقیت فعال شد", Toast.LENGTH_LONG).show();
                } else if (response.equals("Fail"))
                    Toast.makeText(mActivity.getBaseContext(), "محصول وجود ندارد.", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(mActivity.getBaseContext(), response, Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(mActivity.getBaseContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
        }

        // Closes the hosting activity once activation succeeds
        private void finish() {
            // Finishes the Activity given to the constructor.
            mActivity.finish();
        }
    }
}
