/*
 * Runs a purchase and activation flow as a chain of dialogs built with MyDialogPay, with no
 * content view of its own. The first dialog can close the activity or open the second, which takes
 * an email and can start a purchase, open Pay7, or move to a third dialog that takes an activation
 * code. Buying and activating each run as an AsyncTask that posts the email (and the code) with a
 * fixed app id to a server, then turns the plain-text reply into a new screen or a toast. A "Done"
 * reply from activation writes boolean flags through the static preference fields and finishes the
 * activity. Each dialog object stays referenced by the listeners, so a Back button can close the
 * current dialog and show the earlier one again.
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

public class CyteTec12 extends Activity {
	/**
	 * Key set to true in the "settings" file once activation succeeds.
	 */
	public static String LiteMODE = "lite";
	/**
	 * Key set to true in the default shared preferences once activation succeeds.
	 */
	public static String ProMODE = "pro12";
	/**
	 * Name of the private SharedPreferences file that receives the LiteMODE flag.
	 */
	public static String file = "settings";

	/**
	 * Both static fields are assigned only in doActivationTask.onPostExecute; data1 ends up as the
	 * default preferences and data as the "settings" file.
	 */
	static SharedPreferences data1;
	static SharedPreferences data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final MyDialogPay	dialogOne  =	new MyDialogPay(this);
		dialogOne.setConfig(R.layout.dialog_zarinpal_one,true,true);
		 Dialog dialogInstanceOne =	dialogOne.getInstance();
		final	Button btnClose	=	(Button) dialogInstanceOne.findViewById(R.id.	btnNowNo	);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogOne.closeDialog();
				// onCreate sets no content view, so closing the first dialog also finishes the
				// activity rather than leaving it on an empty screen.
				finish();
			}
		});
		
		final	Button	btnWhatIsGoldVersion =	(Button) dialogInstanceOne.findViewById(R.id.	btnWhatIsGoldVersion	);
		btnWhatIsGoldVersion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		final	Button	btnGetGoldVersion =	(Button) dialogInstanceOne.findViewById(R.id.	btnGetGoldVersion	);
		btnGetGoldVersion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// A new second dialog is built, and its listeners wired, on every tap of this
				// button.
				final	MyDialogPay	dialogTwo  =	new MyDialogPay(CyteTec12.this);
				dialogTwo.setConfig(R.layout.dialog_zarinpal_two,true,true);
				 Dialog dialogInstanceTwo =	dialogTwo.getInstance();
				 
				 final	Button	btnBack =	(Button) dialogInstanceTwo.findViewById(R.id.	btnBack	);
				 btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogTwo.closeDialog();
						// dialogOne was only closed at the end of this handler, not discarded, so
						// it can be shown again here.
						dialogOne.showDialog();
						
					}
				});

				final	Button	btnBuyFromBazaar =	(Button) dialogInstanceTwo.findViewById(R.id.	btnBuyFromBazaar	);
				btnBuyFromBazaar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							Toast.makeText(getBaseContext()	, "پرداخت ازطریق برنامه بازار",Toast.LENGTH_SHORT).show();
							startActivity(new Intent(CyteTec12.this,	Pay7.class));
							
					}
				});
				 
				 final	Button	btnEnterActivationCode =	(Button) dialogInstanceTwo.findViewById(R.id.	btnEnterActivationCode	);
					btnEnterActivationCode.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The email is read and trimmed at click time from the second dialog's
						// field.
						final EditText txt_Email = (EditText) dialogInstanceTwo.findViewById(R.id.txtEmail);
						final String str_Email = txt_Email.getText().toString().trim();

						// && short-circuits, so the email is checked only when checkInternet
						// passes; the third dialog opens only when both pass.
						if (PayFunc.checkInternet(getBaseContext())
								&& PayFunc.checkEmail(getBaseContext(), str_Email)) {
						final	MyDialogPay	dialogThree  =	new MyDialogPay(CyteTec12.this);
						dialogThree.setConfig(R.layout.dialog_zarinpal_three,true,true);
						 Dialog dialogInstanceThree =	dialogThree.getInstance();

							final	Button	btnBack =	(Button) dialogInstanceThree.findViewById(R.id.	btnBack	);
							btnBack.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogThree.closeDialog();
								dialogTwo.showDialog();
								
							}
							});
							
							Button help_step_end	=	(Button) dialogInstanceThree.findViewById(R.id.	help_step_end	);
							help_step_end.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://pay.payhost.example/ask.php")));

								}
							});

							final	Button	btnActivation =	(Button) dialogInstanceThree.findViewById(R.id.	btnActivation	);
							btnActivation.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									if (PayFunc.checkInternet(getBaseContext())) {

										// The code is read at click time; if it is empty after
										// trimming, only a toast is shown and no request is sent.
										final EditText txt_ActiveCode = (EditText) dialogInstanceThree.findViewById(R.id.txtActivationCode);
										final String str_txt_ActiveCode = txt_ActiveCode.getText().toString().trim();
										if (str_txt_ActiveCode.equals("")) {
											Toast.makeText(getBaseContext(), "لطفا کد فعال سازی را وارد کنید.", Toast.LENGTH_SHORT).show();
										} else {
											// str_Email is the value captured when the third
											// dialog was opened, so later edits to the email field
											// do not reach this request.
											new doActivationTask(CyteTec12.this, str_Email, str_txt_ActiveCode).execute("1");
										}

									}
								}
							});

							 // The second dialog is closed before the third is shown; the third's
							 // Back button reverses this.
							 dialogTwo.closeDialog();
							 dialogThree.showDialog();
						}
					}
				});
				 
				 final	Button	btnBuy =	(Button) dialogInstanceTwo.findViewById(R.id.	btnBuy	);
					btnBuy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final EditText txt_Email = (EditText) dialogInstanceTwo.findViewById(R.id.txtEmail);
						final String str_Email = txt_Email.getText().toString().trim();

						if (PayFunc.checkInternet(getBaseContext())
								&& PayFunc.checkEmail(getBaseContext(), str_Email)) {

							 // execute returns at once and the request runs in the background, so
							 // the next line runs before any reply arrives.
							 new buyTask(CyteTec12.this, str_Email).execute("1");
								// The activation button is enabled as soon as the task starts,
								// whatever the server later replies.
								btnEnterActivationCode.setEnabled(true);
						
						}
						
					}
				});
				 
				 dialogOne.closeDialog();
				 dialogTwo.showDialog();

			}
		});
		// Only the first dialog is shown at creation; every later dialog is created from a button
		// handler.
		dialogOne.showDialog();
	}
	
	/**
	 * Static nested class that keeps the Activity passed in and uses it to show dialogs, toasts
	 * and start activities.
	 */
	public static	class buyTask	extends	AsyncTask<String, Integer, String>	{
		private	MyProgressDialog	myProgressDialog;
		private Activity mActivity;
		private String mEmailValue;

		public buyTask(Activity activity, String emailValue)	{
			this.mActivity =	activity;
			this.mEmailValue =	emailValue;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = new MyProgressDialog(mActivity);
			// The progress dialog is opened on the UI thread before doInBackground starts and
			// closed first thing in onPostExecute.
			myProgressDialog.showProgress("درحال بارگذاری کمی صبرکنید.", mActivity.getBaseContext().getString(R.string.please_wait));
		}

		@Override
		protected String doInBackground(String... strings) {
			NetworkUtil networkUtil = new NetworkUtil();
			Map<String, Object> params = new HashMap<>();
			// The fixed appid and the email go as the POST parameters.
			params.put("appid", 112);
			params.put("email", this.mEmailValue);

			// Whatever string sendPost returns becomes the argument of onPostExecute.
			String response = networkUtil.sendPost(params, "http://pay.payhost.example/android/buy.php");

			return response;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			myProgressDialog.closeProgress();
			// "false" means a server error; "Pay" opens ZarinpalActivity7 with the email under the
			// extra "mail"; "Activate" and "Fail" show fixed toasts; any other reply is shown as
			// is.
			if (!s.equals("false")) {
				if (s.equals("Pay")) {

					Intent i = new Intent(mActivity, ZarinpalActivity7.class);
					i.putExtra("mail", mEmailValue);
					mActivity.startActivity(i);
				} else if (s.equals("Activate")) {
					Toast.makeText(mActivity.getBaseContext(), R.string.resend_activation_code, Toast.LENGTH_SHORT).show();
				} else if (s.equals("Fail")) {
					Toast.makeText(mActivity.getBaseContext(), "محصول وجود ندارد.", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mActivity.getBaseContext(), s, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mActivity.getBaseContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sends the email and activation code and, on success, stores the unlock flags and finishes
	 * the activity.
	 */
	public static	class doActivationTask	extends	AsyncTask<String, Integer, String>	{
		private	MyProgressDialog	myProgressDialog;
		private	String	mEmailValue;
		private	String	mActivationCode;
		private Activity mActivity;

		public	doActivationTask(Activity activity,	String	emailValue,	String	activationCode)	{
			this.mActivity =	activity;
			this.mEmailValue =	emailValue;
			this.mActivationCode =	activationCode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = new MyProgressDialog(mActivity);
			myProgressDialog.showProgress("درحال بررسی اعتبارکدفعالسازی", mActivity.getBaseContext().getString(R.string.please_wait));
		}

		@Override
		protected String doInBackground(String... strings) {
			NetworkUtil networkUtil = new NetworkUtil();
			Map<String, Object> params =	new	HashMap<>();
			params.put("appid", 112);
			params.put("email", this.mEmailValue);
			// Same request shape as buyTask with the activation code added under "code".
			params.put("code", this.mActivationCode);

			String response = networkUtil.sendPost(params, "http://pay.payhost.example/android/active.php");

			return response;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			myProgressDialog.closeProgress();

			// Replies are matched exactly: "false" is a server error, "Pay", "Invalid" and "Fail"
			// show fixed messages, "Done" unlocks, and any other text is shown as is.
			if (!s.equals("false")) {
				if (s.equals("Pay")) {
					Toast.makeText(mActivity.getBaseContext(), "پرداخت انجام نشده", Toast.LENGTH_SHORT).show();
				} else if (s.equals("Invalid")) {
					Toast.makeText(mActivity.getBaseContext(), "کد نامعتبر است یاقبلااستفاده شده", Toast.LENGTH_LONG).show();
				} else if (s.equals("Done")) {

					// Unlock the lite flag in the settings file and the pro flag in the default preferences
					data = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
					// data1 keeps the default preferences, while data is reassigned on the next
					// line to the private "settings" file (mode 0), so the two flags go to
					// different stores.
					data1 = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
					data = mActivity.getSharedPreferences(file, 0);
					SharedPreferences.Editor editor = data.edit();
					editor.putBoolean(LiteMODE, true);
					// commit writes synchronously, so each flag is saved before the activity is
					// finished below.
					editor.commit();
					SharedPreferences.Editor editor1 = data1.edit();
					editor1.putBoolean(CyteTec12.ProMODE, true);
					editor1.commit();
					// Calls the task's own helper, which finishes the hosting activity; the toast
					// after it still shows because it uses the base context.
					this.finish();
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
		 * Lets the task close the activity it was created with.
		 */
		private void finish() {
			mActivity.finish();
		}
	}
}
