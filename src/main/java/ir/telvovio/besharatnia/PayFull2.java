/*
 * Runs the premium purchase through the in-app billing helper. onCreate shows a progress dialog
 * and starts IabHelper setup, and the setup callback queries the inventory. On failure, the
 * inventory listener shows an alert that finishes the activity. On success it records whether the
 * premium SKU is owned and calls updateUi, which writes the ProMODE flag for owners and launches
 * the purchase flow for everyone else. The purchase result comes back through onActivityResult to
 * the helper and on to mPurchaseFinishedListener, and mHelper is disposed in onDestroy.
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

import cytetec.CyteTec;

import util.IabHelper;
import util.IabResult;
import util.Inventory;
import util.Purchase;

public class PayFull2 extends Activity {

	// Debug tag, for logging
	static final String TAG = "tag";

	public static final String KEY_PREMIUM_VERSION = "1.0";

	// SKUs for our products: the premium upgrade (non-consumable)
	static final String SKU_PREMIUM = "full";

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	/**
	 * Preference key that both success paths set to true in the default shared preferences; it is
	 * copied from CyteTec.ProMODE once, when this class is initialised.
	 */
	public static String ProMODE = CyteTec.ProMODE;
	/**
	 * Shown, not cancelable, from onCreate until the inventory query ends: hidden on success,
	 * dismissed on failure.
	 */
	public ProgressDialog dialog;
	SharedPreferences sp;
	SharedPreferences data, data1;

	// The helper object
	IabHelper mHelper;

	int update = 0;
	boolean mIsPremium = false;
	Button btn1, btn2;
	private static long back_pressed = 0;
	/**
	 * Developer payload passed to every purchase launch and compared by verifyDeveloperPayload;
	 * nothing in this class assigns it, so it stays null.
	 */
	private String payload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dialog = new ProgressDialog(this);
		dialog.setCancelable(false);
		dialog.setInverseBackgroundForced(false);

		sp = PreferenceManager.getDefaultSharedPreferences(PayFull2.this);
		dialog.setMessage("درحال بررسی سبد خرید");

		dialog.show();

		// compute your public key and store it in base64EncodedPublicKey
		String base64EncodedPublicKey = "YOUR_BAZAAR_PUBLIC_KEY_BASE64";

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		Log.d(TAG, "Starting setup.");
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// Setup runs asynchronously, and the inventory query is started from its callback so that
		// it runs only after setup has reported back.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.d(TAG, "Problem setting up In-app Billing: " + result);
				}

				// Now, let's get an inventory of stuff we own.
				mHelper.queryInventoryAsync(mGotInventoryListener);
				Log.d(TAG, "In-app Billing is set up OK");

			}
		});
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				Log.d(TAG, "Failed to query inventory: " + result);
				// The progress dialog is dismissed before the toast and alert appear.
				dialog.dismiss();
				TOASTMSG TMG = new TOASTMSG();
				TMG.SHOW(getApplicationContext(),
						"خطا در ارتباط با سرور.\nآیامطمئنیدواردحساب کاربری خوددرمارکت مربوطه شده اید؟\nیا اتصال به اینترنت را بررسی کنید.");

				// The message is reshaped by PersianReshape.fa so that its letters show joined;
				// the only button closes the dialog and finishes the activity, so a failed query
				// ends this screen.
				AlertDialog.Builder alert = new AlertDialog.Builder(PayFull2.this)
						.setMessage(PersianReshape.fa(
								getResources().getString(R.string.dialog_pay_khata),
								getApplicationContext()))
						.setPositiveButton(PersianReshape.fa("خب", getApplicationContext()),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dg, int i) {

										dg.dismiss();

										finish();

									}
								});

				alert.show();
				// Returning here keeps mIsPremium false and skips updateUi, so no purchase flow
				// starts after a failed query.
				return;
			}

			Log.d(TAG, "Query inventory was successful.");
			// Do we have the premium upgrade?
			mIsPremium = (inventory.hasPurchase(SKU_PREMIUM));
			Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));
			dialog.hide();
			updateUi();
			Log.d(TAG, "Initial inventory query finished; enabling main UI.");
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		@SuppressLint("NewApi")
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// Every outcome replaces the layout with pay1; the Naskh font from assets is loaded
			// for each call and applied to the result text.
			setContentView(R.layout.pay1);
			TextView resultTEXT = (TextView) findViewById(R.id.wait);
			ImageView iw = (ImageView) findViewById(R.id.imageView1);
			Typeface face = Typeface.createFromAsset(getAssets(),
					"font/DroidNaskh-Regular.ttf");
			resultTEXT.setTypeface(face);

			// A failed purchase leaves pay1 with its layout's own text and image.
			if (result.isFailure()) {
				// nothing to show; only the async flag is released below
			} else if (!(purchase.getOrderId().equals(purchase.getToken()))) {
				Toast.makeText(getApplicationContext(), "لطفا برنامه را هک نکنید", Toast.LENGTH_LONG).show();
				iw.setBackgroundResource(R.drawable.errorr);

				resultTEXT.setText(" زشته داداش نکن این کارو \n"
						+ "اگرمیخوای این برنامه روداشته باشی سعی نکن هکش کنی، پس برو برنامه هک رو حذف کن، مرسی");

			} else if (!(purchase.getSku().equals(SKU_PREMIUM)
					&& verifyDeveloperPayload(purchase))) {
				iw.setBackgroundResource(R.drawable.error);

				resultTEXT.setText(" شماعملیات پرداخت رامتوقف کرده اید!!");

			} else {
				TOASTMSG TMG = new TOASTMSG();
				TMG.SHOW(getApplicationContext(), "خرید موفق آمیز بود");
				iw.setBackgroundResource(R.drawable.complate);

				resultTEXT.setText(" موفقیت در انجام عملیات پرداخت \n"
						+ "لطفا برای اعمال تغییرات یکبار از برنامه خارج شده و مجددا وارد شوید");
				data = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

				data1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = data1.edit();
				editor.putBoolean(ProMODE, true);

				// commit writes synchronously, so the flag is stored before the listener returns.
				editor.commit();

			}

			// This runs on every outcome and clears the helper's async flag; after onDestroy has
			// nulled mHelper it is skipped.
			if (mHelper != null)
				mHelper.flagEndAsync();

		}
	};

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	public void onDestroy() {
		super.onDestroy();

		// very important:
		Log.d(TAG, "Destroying helper.");
		if (mHelper != null) {
			mHelper.dispose();
		}
		// Nulling the field makes the null check in the purchase callback skip the helper once it
		// is disposed.
		mHelper = null;
	}

	// updates UI to reflect model
	public void updateUi() {
		// premium users get the success screen and the pro flag; others are
		// sent to the purchase flow
		if (mIsPremium) {
			// Same screen and flag write as the purchase success branch, so an owner who reopens
			// this activity gets pro mode again without paying.
			setContentView(R.layout.pay1);
			TextView resultTEXT = (TextView) findViewById(R.id.wait);
			ImageView iw = (ImageView) findViewById(R.id.imageView1);
			Typeface face = Typeface.createFromAsset(getAssets(),
					"font/DroidNaskh-Regular.ttf");
			resultTEXT.setTypeface(face);

			TOASTMSG TMG = new TOASTMSG();
			TMG.SHOW(getApplicationContext(), "پرداخت باموفقیت انجام شد.");
			iw.setBackgroundResource(R.drawable.complate);

			resultTEXT.setText(" موفقیت در انجام عملیات پرداخت \n"
					+ "لطفا برای اعمال تغییرات یکبار از برنامه خارج شده و مجددا وارد شوید");
			data = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

			data1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor editor1 = data1.edit();
			editor1.putBoolean(ProMODE, true);

			editor1.commit();

		} else {
			TOASTMSG TMG = new TOASTMSG();
			TMG.SHOW(getApplicationContext(), "شماهنوزاین برنامه راارتقاء نداده اید.");

			// Non-owners go straight into the purchase flow with request code RC_REQUEST; its
			// result arrives through onActivityResult.
			mHelper.launchPurchaseFlow(this, SKU_PREMIUM, RC_REQUEST,
					mPurchaseFinishedListener, payload);
		}

	}

	void complain(String message) {
		Log.e(TAG, "**** testbilling Error: " + message);
	}

	private boolean verifyDeveloperPayload(Purchase p) {
		// A null on either side counts as an empty string. With payload null and a purchase
		// carrying no payload, "" equals "" and the check passes; any non-empty purchase payload
		// fails it.
		String expected = (payload == null) ? "" : payload;
		String actual = p.getDeveloperPayload();
		return expected.equals(actual == null ? "" : actual);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}

	}

	private boolean isNetworkConnected() {

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Any active network counts as connected; with none, this shows a toast itself and returns
		// false.
		if (ni == null) {

			TOASTMSG TMG = new TOASTMSG();
			TMG.SHOW(getApplicationContext(), "لطفا ابتدا به اینترنت متصل شوید");

			return false;
		}
		return true;
	}

	public static boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			// Only NameNotFoundException yields false; any package that resolves counts as
			// installed.
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Called when the update app button is clicked. */
	public void onOnlineUpgradeAppButtonClicked(View arg0) {

		// The market package must be installed and a network present before the flow launches;
		// each failed check shows its own toast.
		if (!isPackageInstalled("com.farsitel.bazaar", this)) {
			TOASTMSG TMG = new TOASTMSG();
			TMG.SHOW(getApplicationContext(), "لطفا ابتدا بازار را نصب کنید");

		} else if (isNetworkConnected()) {

			Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
			mHelper.launchPurchaseFlow(this, SKU_PREMIUM, RC_REQUEST,
					mPurchaseFinishedListener, payload);
		}

	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
