/*
 * Runs a paid-upgrade flow as a chain of three dialogs built with MyDialogPay. The first dialog
 * offers to close or continue. The second takes an email and can start a purchase request or move
 * on to the third, which takes an activation code. buyTask and doActivationTask post the inputs to
 * the server in the background, then map the reply string to a toast, a new activity or an unlock.
 * On a "Done" activation reply, the upgrade flags are written into the static preference fields
 * and the activity finishes.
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

import ir.telvovio.besharatnia.Pay19;
import ir.aminb.zangkhor.R;

import java.util.HashMap;
import java.util.Map;

public class CyteTec19 extends Activity {

	/**
	 * Assigned only in doActivationTask.onPostExecute. After that runs, this points at the
	 * "settings" file, while data1 points at the default preferences.
	 */
	static SharedPreferences data;
	static SharedPreferences data1;
	/**
	 * On successful activation this key is set true in the default preferences, and LiteMODE is
	 * set true in the "settings" file.
	 */
	public static String ProMODE = "pro19";
	public static String file = "settings";
	public static String LiteMODE = "lite";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// All of dialog one's buttons are wired before it is shown at the end of onCreate.
		final MyDialogPay dialogOne = new MyDialogPay(this);
		dialogOne.setConfig(R.layout.dialog_zarinpal_one , true , true);
		Dialog dialogInstanceOne = dialogOne.getInstance();

		Button btnClose = (Button)dialogInstanceOne.findViewById(R.id.btnNowNo);
		btnClose.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Closing the offer also finishes the activity, so the screen never stays up
				// without a dialog.
				dialogOne.closeDialog();
				finish();
			}
		});

		Button btnWhatIsGoldVersion = (Button)dialogInstanceOne.findViewById(R.id.btnWhatIsGoldVersion);
		btnWhatIsGoldVersion.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{				
			}
		});

		Button btnGetGoldVersion = (Button)dialogInstanceOne.findViewById(R.id.btnGetGoldVersion);
		btnGetGoldVersion.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// A new dialog two, with fresh listeners, is built on every tap of this button.
				final MyDialogPay dialogTwo = new MyDialogPay(CyteTec19.this);
				dialogTwo.setConfig(R.layout.dialog_zarinpal_two , true , true);
				Dialog dialogInstanceTwo = dialogTwo.getInstance();

				Button btnBack = (Button)dialogInstanceTwo.findViewById(R.id.btnBack);
				btnBack.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						// Back hides this dialog and re-shows the same dialogOne instance rather
						// than building a new one.
						dialogTwo.closeDialog();
						dialogOne.showDialog();
					}
				});

				Button btnBuyFromBazaar = (Button)dialogInstanceTwo.findViewById(R.id.btnBuyFromBazaar);
				btnBuyFromBazaar.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						Toast.makeText(getBaseContext(), "پرداخت ازطریق برنامه بازار", Toast.LENGTH_SHORT).show();
						// Starts Pay19 on top and leaves the dialog chain as it is.
						startActivity(new Intent(CyteTec19.this, Pay19.class));
					}
				});

				Button btnEnterActivationCode = (Button)dialogInstanceTwo.findViewById(R.id.btnEnterActivationCode);
				btnEnterActivationCode.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{

						// The email is read when this button is tapped. The inner listeners below
						// capture this value, so the activation request uses the email as it was
						// at this moment.
						final EditText txtEmail = (EditText)dialogInstanceTwo.findViewById(R.id.txtEmail);
						String emailValue = txtEmail.getText().toString().trim();

						// The internet check runs first and short-circuits, so the email check is
						// skipped when it returns false. If either check fails, no dialog three is
						// built.
						if(PayFunc.checkInternet(getBaseContext()) && PayFunc.checkEmail(getBaseContext(), emailValue))
						{
							final MyDialogPay dialogThree = new MyDialogPay(CyteTec19.this);
							dialogThree.setConfig(R.layout.dialog_zarinpal_three , true , true);
							Dialog dialogInstanceThree = dialogThree.getInstance();

							// This id also exists in dialog two's layout. Each lookup is scoped to
							// its own dialog, so the two back buttons do not clash.
							Button btnBackThree = (Button)dialogInstanceThree.findViewById(R.id.btnBack);
							btnBackThree.setOnClickListener(new View.OnClickListener() 
							{
								public void onClick(View v) 
								{
									dialogThree.closeDialog();
									dialogTwo.showDialog();
								}
							});

							Button help_step_end = (Button)dialogInstanceThree.findViewById(R.id.help_step_end);
							help_step_end.setOnClickListener(new View.OnClickListener() 
							{
								public void onClick(View v) 
								{
									startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://pay.example/ask.php")));
								}
							});

							Button btnActivation = (Button)dialogInstanceThree.findViewById(R.id.btnActivation);
							btnActivation.setOnClickListener(new View.OnClickListener() 
							{
								public void onClick(View v) 
								{

									// If the internet check fails, the tap does nothing here.
									if(PayFunc.checkInternet(getBaseContext()))
									{
										final EditText txtActivationCode = (EditText)dialogInstanceThree.findViewById(R.id.txtActivationCode);
										String activationCodeValue = txtActivationCode.getText().toString().trim();

										// Input is trimmed first, so "   " counts as empty and
										// sends no request.
										if(activationCodeValue.equals(""))
										{
											Toast.makeText(getBaseContext(), "لطفا کد فعال سازی را وارد کنید.", Toast.LENGTH_SHORT).show();
										}
										else
										{
											new doActivationTask(CyteTec19.this , emailValue , activationCodeValue).execute("1");
										}

									}

								}
							});

							// Dialog two is closed before dialog three shows, so only one dialog
							// is visible.
							dialogTwo.closeDialog();
							dialogThree.showDialog();
							
						}
					}
				}); 

				Button btnBuy = (Button)dialogInstanceTwo.findViewById(R.id.btnBuy);
				btnBuy.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{

						final EditText txtEmail = (EditText)dialogInstanceTwo.findViewById(R.id.txtEmail);
						String emailValue = txtEmail.getText().toString().trim();

						if(PayFunc.checkInternet(getBaseContext()) && PayFunc.checkEmail(getBaseContext(), emailValue))
						{
							// The activation-code button is enabled as soon as the request is
							// started, whatever the server later replies.
							new buyTask(CyteTec19.this , emailValue).execute("1");
							
							btnEnterActivationCode.setEnabled(true);
						}
					}
				});

				// Swaps the dialogs, leaving dialog one alive so Back can show it again.
				dialogOne.closeDialog();
				dialogTwo.showDialog();
			}
		});
		dialogOne.showDialog();

	}

	/**
	 * A static nested class, so it reaches the activity only through mActivity.
	 */
	public static class doActivationTask extends AsyncTask<String, Integer, String> 
	{

		private MyProgressDialog myProgressDialog;

		private String mEmailValue;
		private String mActivationCode;
		private Activity mActivity;

		public doActivationTask(Activity activity , String emailValue , String activationCode)
		{
			this.mActivity = activity;
			this.mEmailValue = emailValue;
			this.mActivationCode = activationCode;
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();

			// Created on the UI thread before the request. onPostExecute closes it before looking
			// at the reply.
			myProgressDialog = new MyProgressDialog(mActivity);
			myProgressDialog.showProgress("درحال بررسی اعتبارکدفعالسازی", this.mActivity.getBaseContext().getString(R.string.please_wait));

		}

		@Override
		protected String doInBackground(String... arg0) 
		{
			// Posts a fixed appid together with the email and code. The raw reply string is passed
			// to onPostExecute.
			NetworkUtil networkUtil = new NetworkUtil();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("appid", 119);
			params.put("email", mEmailValue);
			params.put("code", mActivationCode);
			String response = networkUtil.sendPost(params , "http://pay.example/android/active.php");
			return response;
		}


		@Override
		protected void onPostExecute(String s)
		{
			super.onPostExecute(s);

			myProgressDialog.closeProgress();

			String result = s;
			// The reply "false" means a server error. Every other reply is matched against fixed
			// keywords.
			if( result.equals("false") )
			{
				Toast.makeText(this.mActivity.getBaseContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
			}
			else
			{
				// "Pay", "Invalid" and "Fail" each show their own fixed message. Only "Done"
				// changes any state.
				if( result.equals("Pay") )
				{
					Toast.makeText(this.mActivity.getBaseContext(),"پرداخت انجام نشده", Toast.LENGTH_SHORT).show();
				}
				else if( result.equals("Invalid") )
				{
					Toast.makeText(this.mActivity.getBaseContext(),"کد نامعتبر است یاقبلااستفاده شده", Toast.LENGTH_LONG).show();
				}
				else if( result.equals("Done") )
				{
					// Unlock the full version in both preference stores
					data = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
					data1 = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());

					// This reassigns data to the private "settings" file. data1 keeps the default
					// preferences obtained just above, so the two flags land in different stores.
					data = mActivity.getSharedPreferences(file, Activity.MODE_PRIVATE);


					// commit writes synchronously, so both flags are stored before the activity
					// finishes.
					SharedPreferences.Editor e = data.edit();
					e.putBoolean(LiteMODE, true);
					e.commit();

					SharedPreferences.Editor e1 = data1.edit();
					e1.putBoolean(ProMODE, true);
					e1.commit();

					// Finishes the hosting activity. The toast after it uses the base context, so
					// it still appears.
					finish();
					Toast.makeText(this.mActivity.getBaseContext(),"با موفقیت فعال شد", Toast.LENGTH_LONG).show();
				}
				else if( result.equals("Fail") )
				{
					Toast.makeText(this.mActivity.getBaseContext(),"محصول وجود ندارد.", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Any reply that matches no keyword is shown to the user as is.
					Toast.makeText(this.mActivity.getBaseContext(), result, Toast.LENGTH_SHORT).show();
				}
			}

		}

		/**
		 * Lets onPostExecute end the activity that started this task.
		 */
		private void finish()
		{
			mActivity.finish();
		}

	}




	/**
	 * Asks the server whether this email still has to pay. Its replies open the payment screen or
	 * show a message.
	 */
	public static class buyTask extends AsyncTask<String, Integer, String> 
	{
		private MyProgressDialog myProgressDialog;
		
		private String mEmailValue;
		private Activity mActivity;

		public buyTask(Activity activity , String emailValue)
		{
			this.mActivity = activity;
			this.mEmailValue = emailValue;
		}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();

			myProgressDialog = new MyProgressDialog(mActivity);
			myProgressDialog.showProgress("درحال بارگذاری کمی صبرکنید.", this.mActivity.getBaseContext().getString(R.string.please_wait));

		}

		@Override
		protected String doInBackground(String... arg0) 
		{
			// Works like the activation request but sends no code.
			NetworkUtil networkUtil = new NetworkUtil();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("appid", 119);
			params.put("email", mEmailValue);
			String response = networkUtil.sendPost(params , "http://pay.example/android/buy.php");
			return response;
		}


		@Override
		protected void onPostExecute(String s)
		{
			super.onPostExecute(s);

			myProgressDialog.closeProgress();

			String result = s;
			if( result.equals("false") )
			{
				Toast.makeText(this.mActivity.getBaseContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
			}
			else
			{
				// "Pay" opens the payment activity, passing the email under the extra "mail".
				if( result.equals("Pay") )
				{
					Intent i = new Intent(this.mActivity, ZarinpalActivity7.class);
					i.putExtra("mail", mEmailValue);
					this.mActivity.startActivity(i);
				}
				else if( result.equals("Activate") )
				{
					// "Activate" shows the resend-activation-code message instead of starting a
					// payment.
					Toast.makeText(this.mActivity.getBaseContext(), R.string.resend_activation_code, Toast.LENGTH_SHORT).show();
				}
				else if( result.equals("Fail") )
				{
					Toast.makeText(this.mActivity.getBaseContext(), "محصول وجود ندارد.", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(this.mActivity.getBaseContext(), result, Toast.LENGTH_SHORT).show();
				}
			}

		}

	}

}
