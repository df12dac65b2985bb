/*
 * Walks the user through a chain of up to three dialogs to unlock a paid mode. The first offers
 * the upgrade, the second takes an email and either starts a purchase or moves on to code entry,
 * and the third takes an activation code. Each dialog's Back button closes it and reshows the
 * earlier dialog object, so those objects are held in final locals that the nested listeners
 * capture. Purchase and activation requests run in the two static AsyncTask classes, which post
 * the email (and code) with a fixed appid and branch on the plain-text reply; only a "Done"
 * activation reply writes the mode flags and finishes the activity.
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

import ir.telvovio.besharatnia.Pay15;
import ir.aminb.zangkhor.R;

import java.util.HashMap;
import java.util.Map;

public class CyteTec15 extends Activity {


    /**
     * Name of the private preferences file (mode 0) that receives the LiteMODE flag when
     * activation succeeds.
     */
    public static String file = "settings";

    /**
     * Key set to true in the default shared preferences on a "Done" activation reply.
     */
    public static String ProMODE = "pro15";

    /**
     * Key set to true in the "settings" file on a "Done" activation reply.
     */
    public static String LiteMODE = "lite";
    /**
     * Static so the static doActivationTask can assign them; they are only set on a "Done" reply,
     * after which data refers to the "settings" file and data1 to the default preferences.
     */
    static SharedPreferences data;
    static SharedPreferences data1;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // No content view is set, so the activity shows only these dialogs; dialogOne is the entry
        // point and is shown at the end of onCreate once all its buttons are wired.
        final MyDialogPay dialogOne = new MyDialogPay(this);
        dialogOne.setConfig(R.layout.dialog_zarinpal_one, true, true);
        final Dialog dialogInstanceOne = dialogOne.getInstance();
        Button btnClose = (Button) dialogInstanceOne.findViewById(R.id.btnNowNo);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogOne.closeDialog();
                // Finishing here matters because the activity has no layout of its own; closing
                // the dialog alone would leave it running with nothing on screen.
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
                // A new dialogTwo, with its own listeners, is built on every press of this button
                // rather than reused.
                final MyDialogPay dialogTwo = new MyDialogPay(CyteTec15.this);
                dialogTwo.setConfig(R.layout.dialog_zarinpal_two, true, true);
                final Dialog dialogInstanceTwo = dialogTwo.getInstance();
                Button btnBack = (Button) dialogInstanceTwo.findViewById(R.id.btnBack);
                btnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogTwo.closeDialog();
                        // Back reshows the same dialogOne instance created in onCreate, whose
                        // listeners are still attached.
                        dialogOne.showDialog();
                    }
                });

                Button btnBuyFromBazaar = (Button) dialogInstanceTwo.findViewById(R.id.btnBuyFromBazaar);
                btnBuyFromBazaar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Toast.makeText(getBaseContext(), "پرداخت ازطریق برنامه بازار",
                                Toast.LENGTH_SHORT).show();
                        // Starts Pay15 on top of this activity; this activity and its dialog stay
                        // open underneath.
                        startActivity(new Intent(CyteTec15.this, Pay15.class));
                    }
                });


                final Button btnEnterActivationCode = (Button) dialogInstanceTwo.findViewById(R.id.btnEnterActivationCode);
                btnEnterActivationCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText txtEmail = (EditText) dialogInstanceTwo.findViewById(R.id.txtEmail);
                        // Read once at press time and captured as final, so a later activation
                        // request uses this email even if the field is edited afterwards.
                        final String emailValue = txtEmail.getText().toString().trim();
                        // Both checks must return true; because of &&, the email is not checked at
                        // all when the internet check fails.
                        if (PayFunc.checkInternet(getBaseContext()) && PayFunc.checkEmail(getBaseContext(), emailValue)) {
                            final MyDialogPay dialogThree = new MyDialogPay(CyteTec15.this);
                            dialogThree.setConfig(R.layout.dialog_zarinpal_three, true, true);
                            final Dialog dialogInstanceThree = dialogThree.getInstance();
                            Button btnBack = (Button) dialogInstanceThree.findViewById(R.id.btnBack);
                            btnBack.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogThree.closeDialog();
                                    dialogTwo.showDialog();
                                }
                            });

                            Button help_step_end = (Button) dialogInstanceThree.findViewById(R.id.help_step_end);
                            help_step_end.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://pay.example/ask.php")));
                                }
                            });


                            Button btnActivation = (Button) dialogInstanceThree.findViewById(R.id.btnActivation);
                            btnActivation.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only connectivity is rechecked here; the email was already
                                    // validated in the previous step and is captured above.
                                    if (PayFunc.checkInternet(getBaseContext())) {
                                        EditText txtActivationCode = (EditText) dialogInstanceThree.findViewById(R.id.txtActivationCode);
                                        String activationCodeValue = txtActivationCode.getText().toString().trim();
                                        // The value is trimmed first, so input of only spaces
                                        // counts as empty and no request is sent.
                                        if (activationCodeValue.equals("")) {
                                            Toast.makeText(getBaseContext(), "لطفا کد فعال سازی را وارد کنید.",
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            // The "1" argument is never read by doInBackground;
                                            // the email and code travel through the constructor.
                                            new doActivationTask(CyteTec15.this, emailValue, activationCodeValue).execute("1");
                                        }
                                    }
                                }
                            });
                            // dialogTwo is closed only after dialogThree is fully wired, so its
                            // Back button can reshow dialogTwo.
                            dialogTwo.closeDialog();
                            dialogThree.showDialog();
                        }
                    }
                });


                Button btnBuy = (Button) dialogInstanceTwo.findViewById(R.id.btnBuy);
                btnBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText txtEmail = (EditText) dialogInstanceTwo.findViewById(R.id.txtEmail);
                        String emailValue = txtEmail.getText().toString().trim();
                        if (PayFunc.checkInternet(getBaseContext()) && PayFunc.checkEmail(getBaseContext(), emailValue)) {
                            new buyTask(CyteTec15.this, emailValue).execute("1");
                            // execute returns at once, so the code-entry button is enabled as soon
                            // as the purchase request starts, whatever the server later replies.
                            btnEnterActivationCode.setEnabled(true);
                        }
                    }
                });


                // Swaps the dialogs so only one is visible at a time.
                dialogOne.closeDialog();
                dialogTwo.showDialog();
            }
        });
        dialogOne.showDialog();
    }


    /**
     * Posts the email and appid to the purchase endpoint and maps the reply: "Pay" opens
     * ZarinpalActivity7 with the email in extra "mail", "Activate" shows the resend message,
     * "Fail" shows a toast, the literal "false" shows the server-error string, and any other text
     * is shown as is.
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
            // Created on the UI thread before the request and closed first in onPostExecute, so it
            // is dismissed on every reply branch.
            myProgressDialog = new MyProgressDialog(mActivity);
            myProgressDialog.showProgress("درحال بارگذاری کمی صبرکنید.", mActivity.getBaseContext().getString(R.string.please_wait));
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread; the map is typed Object so the integer appid and the string
            // email can go in one request.
            NetworkUtil networkUtil = new NetworkUtil();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("appid", 115);
            map.put("email", mEmailValue);
            String result = networkUtil.sendPost(map, "http://pay.example/android/buy.php");
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            myProgressDialog.closeProgress();
            // The literal reply "false" is handled as a failed request; every other reply is
            // matched against the known words below.
            if (!result.equals("false")) {
                if (result.equals("Pay")) {
                    Intent i = new Intent(mActivity, ZarinpalActivity7.class);
                    i.putExtra("mail", mEmailValue);
                    mActivity.startActivity(i);

                } else if (result.equals("Activate")) {
                    Toast.makeText(mActivity.getBaseContext(), R.string.resend_activation_code,
                            Toast.LENGTH_SHORT).show();
                } else if (result.equals("Fail")) {
                    Toast.makeText(mActivity.getBaseContext(), "محصول وجود ندارد.",
                            Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(mActivity.getBaseContext(), result,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mActivity.getBaseContext(), R.string.server_error,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts email, code and appid to the activation endpoint: "Pay" and "Invalid" show toasts,
     * "Done" stores the mode flags and closes the activity, "Fail" shows a toast, "false" shows
     * the server-error string, and other text is shown as is.
     */
    public static class doActivationTask extends AsyncTask<String, Integer, String> {
        private MyProgressDialog myProgressDialog;
        private Activity mActivity;
        private String mEmailValue, mActivationCode;

        public doActivationTask(Activity activity, String emailValue, String activationCode) {
            mActivity = activity;
            mEmailValue = emailValue;
            mActivationCode = activationCode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myProgressDialog = new MyProgressDialog(mActivity);
            // The second argument comes from a string resource, while the first is a fixed
            // literal.
            myProgressDialog.showProgress("درحال بررسی اعتبارکدفعالسازی", mActivity.getBaseContext().getString(R.string.please_wait));

        }

        @Override
        protected String doInBackground(String... params) {
            NetworkUtil networkUtil = new NetworkUtil();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("appid", 115);
            map.put("email", mEmailValue);
            map.put("code", mActivationCode);
            String result = networkUtil.sendPost(map, "http://pay.example/android/active.php");
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            myProgressDialog.closeProgress();
            if (!result.equals("false")) {
                if (result.equals("Pay")) {
                    Toast.makeText(mActivity.getBaseContext(), "پرداخت انجام نشده",
                            Toast.LENGTH_SHORT).show();
                } else if (result.equals("Invalid")) {
                    Toast.makeText(mActivity.getBaseContext(), "کد نامعتبر است یاقبلااستفاده شده",
                            Toast.LENGTH_LONG).show();
                } else if (result.equals("Done")) {
                    // data is reassigned to the "settings" file just below, so the two flags end
                    // up in different stores: LiteMODE in "settings" and ProMODE in the default
                    // preferences.
                    data = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
                    data1 = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());

                    data = mActivity.getSharedPreferences(file, 0);
                    SharedPreferences.Editor editor = data.edit();
                    editor.putBoolean(LiteMODE, true);
                    // commit writes synchronously, so the flag is stored before the activity is
                    // finished below.
                    editor.commit();

                    SharedPreferences.Editor editor1 = data1.edit();
                    editor1.putBoolean(ProMODE, true);
                    editor1.commit();

                    // Finishes the activity passed to the constructor; the toast that follows
                    // still appears, since toasts are not tied to the activity staying open.
                    finish();

                    Toast.makeText(mActivity.getBaseContext(), "با موفقیت فعال شد",
                            Toast.LENGTH_LONG).show();

                } else if (result.equals("Fail")) {
                    Toast.makeText(mActivity.getBaseContext(), "محصول وجود ندارد.",
                            Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(mActivity.getBaseContext(), result,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mActivity.getBaseContext(), R.string.server_error,
                        Toast.LENGTH_SHORT).show();
            }
        }

        // Closes the activity that started the activation
        private void finish() {
            mActivity.finish();
        }
    }
}
