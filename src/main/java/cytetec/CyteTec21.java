/*
 * Runs a three-step dialog flow in which the user requests an upgrade for an email address and
 * then activates it with a code. onCreate shows the first dialog, and its buttons build the second
 * and third dialogs when pressed; each step closes the previous dialog and each back button
 * reopens it. The buy and activation buttons start buyTask and doActivationTask. These post the
 * app id, the email and, for activation, the code to a server on a background thread, then branch
 * on the plain-text reply in onPostExecute. A Done reply to activation writes the unlock flags to
 * shared preferences and finishes the activity.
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

public class CyteTec21 extends Activity {

	/**
	 * Preference key under which a successful activation stores true in the default shared
	 * preferences.
	 */
	public static String ProMODE = "pro21";
	/**
	 * Name of the private preferences file that receives the LiteMODE flag on activation.
	 */
	public static String file = "settings";
	public static String LiteMODE = "lite";

	/**
	 * Static, so the static nested task classes can assign them; doActivationTask fills them only
	 * on a Done reply.
	 */
	static SharedPreferences data, data1;

	/**
	 * Asks the server what the given email needs next; the reply decides whether the payment
	 * screen opens or a message is shown. The Activity is held for the whole request so the
	 * progress dialog, toasts and the started intent can use it.
	 */
	public static class buyTask extends AsyncTask<String, Integer, String> {
		private Activity mActivity;
		private String mEmailValue;
		private MyProgressDialog myProgressDialog;

		public buyTask(Activity activity, String emailValue) {
			this.mActivity = activity;
			this.mEmailValue = emailValue;

		}

		/**
		 * Shows a progress dialog before the background request starts.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created here on the UI thread before doInBackground runs, and kept in a field so
			// onPostExecute can close the same instance.
			myProgressDialog = new MyProgressDialog(this.mActivity);
			myProgressDialog.showProgress("درحال بارگذاری کمی صبرکنید.", mActivity.getBaseContext().getString(R.string.please_wait));
		}

		@Override
		protected String doInBackground(String... args) {
			NetworkUtil networkUtil = new NetworkUtil();
			Map<String, Object> params = new HashMap<String, Object>();
			// The map holds Object values, so the numeric app id and the string email travel in
			// one parameter set.
			params.put("appid", 121);
			params.put("email", mEmailValue);
			String jsonResult = networkUtil.sendPost(params,
					"http://pay.example/android/buy.php");
			return jsonResult;
		}

		/**
		 * This method is called once doInBackground completes. String result,
		 * returned from doInBackground is a parameter in onPostExecute.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			myProgressDialog.closeProgress();
			// Replies are compared as exact strings: false gives the server error message, Pay
			// opens the payment activity, Activate and Fail show fixed messages, and any other
			// text is shown to the user exactly as received.
			if (!result.equals("false")) {
				if (result.equals("Pay")) {
					Intent zarinpal = new Intent(mActivity,
							ZarinpalActivity7.class);
					zarinpal.putExtra("mail", this.mEmailValue);
					this.mActivity.startActivity(zarinpal);
				} else {
					if (result.equals("Activate")) {
						Toast.makeText(mActivity.getBaseContext(),
								R.string.resend_activation_code, Toast.LENGTH_SHORT)
								.show();
					} else {
						if (result.equals("Fail")) {
							Toast.makeText(
									mActivity.getBaseContext(),
									"محصول وجود ندارد.",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mActivity.getBaseContext(),
									result, Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else {
				Toast.makeText(mActivity.getBaseContext(),
						R.string.server_error, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Sends the email and code for checking; only a Done reply stores the unlock and closes the
	 * host activity, while every other reply just shows a message.
	 */
	public static class doActivationTask extends AsyncTask<String, Integer, String> {
		private Activity mActivity;
		private String mEmailValue;
		private String mActivationCode;
		private MyProgressDialog myProgressDialog;

		public doActivationTask(Activity activity, String emailValue, String activationCode) {
			this.mActivity = activity;
			this.mEmailValue = emailValue;
			this.mActivationCode = activationCode;

		}

		/**
		 * Shows a progress dialog before the background request starts.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgressDialog = new MyProgressDialog(this.mActivity);
			myProgressDialog.showProgress("درحال بررسی اعتبارکدفعالسازی", mActivity.getBaseContext().getString(R.string.please_wait));
		}

		/**
		 * Sends the email and activation code to the server and returns its
		 * response.
		 */
		@Override
		protected String doInBackground(String... args) {
			// The args passed to execute are never read; all request data comes from the fields
			// set in the constructor.
			NetworkUtil networkUtil = new NetworkUtil();

			/*
			 * Parameters packed for the POST request.
			 */
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("appid", 121);
			params.put("email", mEmailValue);
			params.put("code", mActivationCode);

			String jsonResult = networkUtil.sendPost(params,
					"http://pay.example/android/active.php");
			return jsonResult;
		}

		/**
		 * This method is called once doInBackground completes. String result,
		 * returned from doInBackground is a parameter in onPostExecute.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Closed first, so the progress dialog is gone before any toast appears or the
			// activity finishes.
			myProgressDialog.closeProgress();
			/*
			 * A result of "false" means the request failed on the server side;
			 * otherwise the result is handled by its value.
			 */
			if (!result.equals("false")) {
				if (result.equals("Pay")) {
					Toast.makeText(mActivity.getBaseContext(),
							"پرداخت انجام نشده", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (result.equals("Invalid")) {
						Toast.makeText(
								mActivity.getBaseContext(),
								"کد نامعتبر است یاقبلااستفاده شده",
								Toast.LENGTH_LONG).show();
					} else {
						if (result.equals("Done")) {
							// Both fields first point at the default preferences, then data is
							// replaced by the settings file. As a result LiteMODE is stored in
							// settings while ProMODE is stored in the default preferences.
							data = PreferenceManager
									.getDefaultSharedPreferences(mActivity.getApplicationContext());
							data1 = PreferenceManager
									.getDefaultSharedPreferences(mActivity.getApplicationContext());

							data = mActivity.getSharedPreferences(
									file, 0);
							SharedPreferences.Editor edr = data.edit();
							edr.putBoolean(LiteMODE, true);
							// commit writes synchronously, so both flags are stored before finish
							// runs below.
							edr.commit();
							
							SharedPreferences.Editor edr1 = data1.edit();
							edr1.putBoolean(ProMODE, true);
							edr1.commit();
							// Ends the Activity passed to the constructor, through the helper
							// below, rather than anything in the task itself.
							finish();
							Toast.makeText(
									mActivity.getBaseContext(),
									"با موفقیت فعال شد", Toast.LENGTH_LONG)
									.show();

						} else {
							if (result.equals("Fail")) {
								Toast.makeText(
										mActivity.getBaseContext(),
										"محصول وجود ندارد.",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mActivity.getBaseContext(),
										result, Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			} else {
				Toast.makeText(mActivity.getBaseContext(),
						R.string.server_error, Toast.LENGTH_SHORT)
						.show();
			}
		}

		/**
		 * Gives onPostExecute a short way to close the host Activity, since the static task has no
		 * finish of its own.
		 */
		private void finish() {
			mActivity.finish();

		}
	}

	/**
	 * Only the first dialog is built up front. Each press of the get button builds a new second
	 * dialog, and each valid press of the enter-code button builds a new third one, wiring
	 * listeners that capture the earlier dialogs.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final MyDialogPay dialogOne = new MyDialogPay(CyteTec21.this);
		dialogOne.setConfig(R.layout.dialog_zarinpal_one, true, true);
		Dialog dialogInstanceOne = dialogOne.getInstance();

		/*
		 * Closes the dialog and the activity.
		 */
		Button btnClose = (Button) dialogInstanceOne
				.findViewById(R.id.btnNowNo);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogOne.closeDialog();
				// onCreate sets no content view, so closing this dialog also ends the activity.
				finish();
			}
		});

		Button btnWhatIsGoldVersion = (Button) dialogInstanceOne
				.findViewById(R.id.btnWhatIsGoldVersion);

		btnWhatIsGoldVersion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}

		});

		/*
		 * Opens the second dialog with the purchase options.
		 */
		Button btnGetGoldVersion = (Button) dialogInstanceOne
				.findViewById(R.id.btnGetGoldVersion);
		btnGetGoldVersion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dialogTwo is final so that the back button of the third dialog, built later, can
				// reopen this same instance.
				final MyDialogPay dialogTwo = new MyDialogPay(CyteTec21.this);
				dialogTwo.setConfig(R.layout.dialog_zarinpal_two, true, true);
				final Dialog dialogInstanceTwo = dialogTwo.getInstance();
				Button btnBack = (Button) dialogInstanceTwo
						.findViewById(R.id.btnBack);
				btnBack.setOnClickListener(new View.OnClickListener() {
					/*
					 * Show the previous dialog.
					 */
					@Override
					public void onClick(View v) {
						dialogTwo.closeDialog();
						dialogOne.showDialog();
					}
				});

				/*
				 * Pay through the Bazaar app.
				 */
				Button btnBuyFromBazaar = (Button) dialogInstanceTwo
						.findViewById(R.id.btnBuyFromBazaar);
				btnBuyFromBazaar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(getBaseContext(),
								"پرداخت ازطریق برنامه بازار", Toast.LENGTH_SHORT)
								.show();

						// Starts the Pay7 activity while the second dialog is left open behind it.
						Intent Pay7 = new Intent(CyteTec21.this, Pay7.class);
						startActivity(Pay7);

					}
				});

				/*
				 * Third step: enter the activation code.
				 */
				Button btnEnterActivationCode = (Button) dialogInstanceTwo
						.findViewById(R.id.btnEnterActivationCode);
				btnEnterActivationCode
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								EditText txtEmail = (EditText) dialogInstanceTwo
										.findViewById(R.id.txtEmail);
								// Read when this button is pressed and captured as final, so the
								// activation later sent from dialog three uses this value even if
								// the field changes afterwards.
								final String emailValue = txtEmail.getText()
										.toString().trim();
								// The && short-circuits: the email is only checked when the
								// connection check passes, and dialog three opens only when both
								// checks return true.
								if (PayFunc.checkInternet(getBaseContext())
										&& PayFunc.checkEmail(getBaseContext(),
												emailValue)) {

									final MyDialogPay dialogThree = new MyDialogPay(
											CyteTec21.this);
									dialogThree.setConfig(
											R.layout.dialog_zarinpal_three,
											true, true);
									Dialog dialogInstanceThree = dialogThree
											.getInstance();
									/*
									 * Previous Page
									 */
									Button btnBackThree = (Button) dialogInstanceThree
											.findViewById(R.id.btnBack);
									btnBackThree
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													dialogThree.closeDialog();
													dialogTwo.showDialog();
												}
											});

									/*
									 * Opens the help page
									 */
									Button help_step_end = (Button) dialogInstanceThree
											.findViewById(R.id.help_step_end);

									help_step_end
											.setOnClickListener(new View.OnClickListener() {
												public void onClick(View v) {
													CyteTec21.this
															.startActivity(
																	new Intent(
																			Intent.ACTION_VIEW,
																			Uri.parse("http://pay.example/ask.php")));
												}
											});

									/*
									 * Activation then open gold version
									 */
									Button btnActivation = (Button) dialogInstanceThree
											.findViewById(R.id.btnActivation);
									btnActivation
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													// If there is no connection, nothing further happens
													// here; any message would have to come from
													// checkInternet.
													if (PayFunc
															.checkInternet(getBaseContext())) {
														EditText txtActivationCode = (EditText) dialogInstanceThree
																.findViewById(R.id.txtActivationCode);
														String activationCodeValue = txtActivationCode
																.getText()
																.toString()
																.trim();
														// Trimming comes first, so a code made only of
														// spaces counts as empty; for example "   " becomes
														// "" and gets the prompt instead of a request.
														if (activationCodeValue
																.equals("")) {
															Toast.makeText(
																	getBaseContext(),
																	"لطفا کد فعال سازی را وارد کنید.",
																	Toast.LENGTH_SHORT)
																	.show();
														} else {
															// The "1" argument is ignored; the email captured
															// when dialog three opened and this code are what
															// get sent.
															new doActivationTask(
																	CyteTec21.this,
																	emailValue,
																	activationCodeValue)
																	.execute("1");
														}
													}
												}
											});

									// Dialog two is hidden rather than rebuilt, so the back button
									// in dialog three can reshow it with its email field as it
									// was.
									dialogTwo.closeDialog();
									dialogThree.showDialog();
								}
							}
						});

				Button btnBuy = (Button) dialogInstanceTwo
						.findViewById(R.id.btnBuy);
				btnBuy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EditText txtEmail = (EditText) dialogInstanceTwo
								.findViewById(R.id.txtEmail);
						final String emailValue = txtEmail.getText().toString()
								.trim();
						if (PayFunc.checkInternet(getBaseContext())
								&& PayFunc.checkEmail(getBaseContext(),
										emailValue)) {

							// Uses the same connection and email checks as the enter-code button,
							// so both actions accept the same addresses.
							new buyTask(CyteTec21.this, emailValue)
									.execute("1");
							// Runs as soon as the request starts, before the server replies, so
							// the button is enabled whatever buyTask later receives.
							btnEnterActivationCode.setEnabled(true);
						}
					}
				});
				// Same ordering as the later steps: the current dialog closes before the next one
				// shows, and btnBack reverses it by reopening dialogOne.
				dialogOne.closeDialog();
				dialogTwo.showDialog();
			}
		});
		// The only dialog shown directly from onCreate; every later dialog is reached through its
		// buttons.
		dialogOne.showDialog();
	}
}
