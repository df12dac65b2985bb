/*
 * Runs the in-app purchase screen for one premium item. On creation it shows a blocking progress
 * dialog, builds the IabHelper billing helper and starts its setup; the setup callback then
 * queries the owned items. The inventory listener records whether the premium SKU is owned and
 * calls updateUi, which either shows a success screen and stores the ProMODE flag in the default
 * shared preferences, or starts the purchase flow. The purchase flow gets
 * mPurchaseFinishedListener, and onActivityResult hands activity results to the helper. The
 * mHelper field is shared by all these steps until onDestroy disposes it and sets it to null.
 */
package ir.telvovio.besharatnia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ir.aminb.zangkhor.R;

import util.IabHelper;
import util.IabResult;
import util.Inventory;
import util.Purchase;

public class Pay8 extends Activity
{
	static final String TAG = "tag";
	public static final String KEY_PREMIUM_VERSION = "1.0";
	Button btn1, btn2;
	/**
	 * Product id checked against the inventory and the finished purchase, and passed to each
	 * launchPurchaseFlow call.
	 */
	static final String SKU_PREMIUM = "abaseman";
	/**
	 * Request code given to launchPurchaseFlow; handleActivityResult receives the request code
	 * that comes back with the result.
	 */
	static final int RC_REQUEST = 10001;
	SharedPreferences sp, data, data1;
	/**
	 * Preference key set to true once the premium item is confirmed; being public static, it is
	 * reachable from other classes.
	 */
	public static String ProMODE = "pro8";
	int update = 0;

	/**
	 * Created in onCreate and made non-cancelable, so it covers the screen until the inventory
	 * listener dismisses or hides it.
	 */
	public ProgressDialog dialog;

	/**
	 * Set only from the inventory query result, then read by updateUi.
	 */
	boolean mIsPremium = false;
	IabHelper mHelper;
	/**
	 * Never assigned in this class, so it stays null and payloadMatches accepts only a null or
	 * empty developer payload.
	 */
	private String payload;
	private static long back_pressed = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		dialog = new ProgressDialog(Pay8.this);

		dialog.setCancelable(false);
		dialog.setInverseBackgroundForced(false);

		sp = PreferenceManager.getDefaultSharedPreferences(Pay8.this);

		dialog.setMessage("درحال بررسی سبد خرید");
		dialog.show();

		String base64EncodedPublicKey = "MIHNMA0GCSqGSIb3DQEBAQUAA4G7ADCBtwKBrwCgO/3NQ4SD8FfbL1igts8KByaQUJXH2lvNropBEgfIESbkiUlSZl6FAtDoZSkiimNDf5+/Kg+QTLKp0gb/b1t4BJRmIcEI/CbR1Dxwuqtmk/ZQYAtmiHtkrjFJdcPmQgvHuEcBCxae+jvqK0wdNOD3yCA61V85OLBUOXeUl7Z31Mv/CkKCX2z/ab5virXfLi69hY1T698qnBY3AqomahA9/IPDZcQk0Z6cqq1doaECAwEAAQ==";

		// Created before startSetup; every later billing call goes through this field.
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		Log.d(TAG, "Starting setup.");
		// Setup is asynchronous, so the inventory query starts only from this callback and the UI
		// is updated only after both steps.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess())
				{
					Log.d(TAG, "Problem setting up In-app Billing: " + result);
				}

				// Query the owned items, even if setup reported a problem.
				mHelper.queryInventoryAsync(mGotInventoryListener);
				Log.d(TAG, "In-app Billing is set up OK");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data))
		{
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
		else
		{
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	// We're being destroyed. It's important to dispose of the helper here!
	public void onDestroy()
	{
		super.onDestroy();
		Log.d(TAG, "Destroying helper.");
		// After dispose the field is cleared, so the null check in the purchase listener skips
		// flagEndAsync once the activity is gone.
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}

	// updates UI to reflect model
	public void updateUi()
	{

		// mIsPremium comes from the inventory listener, which calls this method only after a
		// successful query.
		if (mIsPremium)
		{
			setContentView(R.layout.pay1);
			TextView resultTEXT = (TextView) findViewById(R.id.wait);
			ImageView iw = (ImageView) findViewById(R.id.imageView1);
			Typeface face = Typeface.createFromAsset(getAssets(), "font/DroidNaskh-Regular.ttf");
			resultTEXT.setTypeface(face);

			TOASTMSG TMG = new TOASTMSG();
			TMG.SHOW(getApplicationContext(), "پرداخت باموفقیت انجام شد.");

			iw.setBackgroundResource(R.drawable.complate);

			resultTEXT.setText(" موفقیت در انجام عملیات پرداخت \nلطفا برای اعمال تغییرات یکبار از برنامه خارج شده و مجددا وارد شوید");

			// Both fields point to the default preferences; only data1 is edited, and commit
			// writes the flag synchronously before returning.
			data = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			data1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

			SharedPreferences.Editor edit1 = data1.edit();
			edit1.putBoolean(ProMODE, true);
			edit1.commit();

		}
		else
		{
			TOASTMSG TMG = new TOASTMSG();
			TMG.SHOW(getApplicationContext(), "شماهنوزاین برنامه راارتقاء نداده اید.");

			// launch purchase flow for the premium upgrade.
			mHelper.launchPurchaseFlow(this, SKU_PREMIUM, RC_REQUEST, mPurchaseFinishedListener, payload);

		}

	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			Log.d(TAG, "Query inventory finished.");

			// On failure the dialog is dismissed and an alert whose button finishes the activity
			// is shown; the return keeps the code from reading inventory after a failed query.
			if (result.isFailure())
			{
				Log.d(TAG, "Failed to query inventory: " + result);

				dialog.dismiss();

				TOASTMSG TMG = new TOASTMSG();
				TMG.SHOW(getApplicationContext(), "خطا در ارتباط با سرور."
						+ "\nآیامطمئنیدواردحساب کاربری خوددرمارکت مربوطه شده اید؟"
						+ "\nیا اتصال به اینترنت را بررسی کنید.");

				AlertDialog.Builder alert = new AlertDialog.Builder(Pay8.this)
						.setMessage(PersianReshape.fa(getResources().getString(R.string.dialog_pay_khata), getApplicationContext()))
						.setPositiveButton(PersianReshape.fa("خب", getApplicationContext()), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.dismiss();
								finish();
							}
						});

				alert.show();
				return;
			}
			else
			{
				Log.d(TAG, "Query inventory was successful.");
			}

			// does the user have the premium upgrade?
			mIsPremium = inventory.hasPurchase(SKU_PREMIUM);

			// update UI accordingly
			Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

			// Hidden here rather than dismissed as in the failure branch, just before updateUi
			// switches the layout or starts the purchase.
			dialog.hide();
			updateUi();
			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		@SuppressLint("NewApi")
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			// Every outcome first swaps in the pay1 layout and sets its font, so the branches
			// below only fill in the image and text.
			setContentView(R.layout.pay1);
			final TextView resultTEXT = (TextView) findViewById(R.id.wait);
			ImageView iw = (ImageView) findViewById(R.id.imageView1);
			Typeface face = Typeface.createFromAsset(getAssets(), "font/DroidNaskh-Regular.ttf");
			resultTEXT.setTypeface(face);

			if (result.isFailure())
			{
				// a failed purchase leaves the screen without a message
			}
			else if (purchase.getOrderId().equals(purchase.getToken()) == true)
			{
				// Reached only when the order id equals the token; the SKU must be the premium one
				// and the payload must match. With payload null, an empty developer payload passes
				// and stores the flag, while a value like "abc" leads to the stopped-payment
				// message.
				if (SKU_PREMIUM.equals(purchase.getSku())
						&& payloadMatches(purchase.getDeveloperPayload()))
				{
					TOASTMSG TMG = new TOASTMSG();
					TMG.SHOW(getApplicationContext(), "خرید موفق آمیز بود");
					iw.setBackgroundResource(R.drawable.complate);
					resultTEXT
							.setText(" موفقیت در انجام عملیات پرداخت \nلطفا برای اعمال تغییرات یکبار از برنامه خارج شده و مجددا وارد شوید");

					data = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					data1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

					SharedPreferences.Editor edit1 = data1.edit();
					edit1.putBoolean(ProMODE, true);
					edit1.commit();
				}
				else

				{
					iw.setBackgroundResource(R.drawable.error);
					resultTEXT.setText(" شماعملیات پرداخت رامتوقف کرده اید!!");
				}

			}
			else
			{
				// A successful result whose order id differs from its token gets a long toast, an
				// error image and warning text, and the flag is not stored.
				Toast.makeText(getApplicationContext(), "لطفا برنامه را هک نکنید", Toast.LENGTH_LONG).show();

				iw.setBackgroundResource(R.drawable.errorr);

				resultTEXT.setText(" زشته داداش نکن این کارو \nاگرمیخوای این برنامه روداشته باشی سعی نکن هکش کنی، پس برو برنامه هک رو حذف کن، مرسی");
			}
			// Called on every outcome to mark the helper's async operation as finished.
			if (mHelper != null)
				mHelper.flagEndAsync();
		}
	};

	/**
	 * Compares the expected payload with the one on the purchase: null expected matches null or
	 * "", otherwise equals decides, so "x" matches only "x".
	 */
	private boolean payloadMatches(String developerPayload)
	{
		if (payload == null)
			return developerPayload == null || developerPayload.length() == 0;
		return payload.equals(developerPayload);
	}

	/**
	 * Only logs the message at error level with a fixed prefix.
	 */
	void complain(String message)
	{
		Log.e(TAG, "**** testbilling Error: " + message);
	}

	@Override
	public void onBackPressed()
	{
		// Back closes the screen at once, whatever step the billing flow is in.
		finish();
	}

	private boolean isNetworkConnected()
	{
		// Starts true and turns false only when there is no active network, showing a toast in
		// that case.
		boolean netok = true;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null)
		{
			TOASTMSG TMG = new TOASTMSG();
			TMG.SHOW(getApplicationContext(), "لطفا ابتدا به اینترنت متصل شوید");
			netok = false;
		}
		return netok;
	}

	public static boolean isPackageInstalled(String packagename, Context context)
	{
		PackageManager pm = context.getPackageManager();
		try
		{
			// getPackageInfo throws NameNotFoundException for an absent package, which becomes
			// false.
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	/**
	 * Starts the purchase only if a specific store package is installed and isNetworkConnected
	 * returns true; each failed check ends with its own toast and nothing else.
	 */
	public void onOnlineUpgradeAppButtonClicked(View arg0)
	{
		// launch the purchase UI flow.
		// We will be notified of completion via mPurchaseFinishedListener

		if (!isPackageInstalled("com.farsitel.bazaar", this))
		{
			TOASTMSG TMG = new TOASTMSG();
			TMG.SHOW(getApplicationContext(), "لطفا ابتدا بازار را نصب کنید");
		}

		else
		{
			if (isNetworkConnected() == true)
			{
				Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
				// The result later reaches mPurchaseFinishedListener, which the helper was given
				// with RC_REQUEST.
				mHelper.launchPurchaseFlow(this, SKU_PREMIUM, RC_REQUEST, mPurchaseFinishedListener, payload);
			}
		}

	}

}
