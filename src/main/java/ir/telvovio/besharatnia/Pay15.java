/*
 * Runs a one-item in-app purchase check and purchase flow through IabHelper, and writes a true pro
 * flag to the default shared preferences once the item is owned or bought. onCreate shows a
 * non-cancelable progress dialog, creates the helper and starts its asynchronous setup, whose
 * callback queries the inventory. The inventory listener either shows an error alert and finishes,
 * or records ownership in mIsPremium and calls updateUi, which marks pro mode or launches the
 * purchase flow. The purchase result comes back through onActivityResult to the helper, which
 * calls mPurchaseFinishedListener, and onDestroy disposes the helper.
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

public class Pay15 extends Activity {
	Button btn1, btn2;
	SharedPreferences sp;
	SharedPreferences data;
	SharedPreferences data1;
	/**
	 * Preference key under which true is written when the item is owned or bought; it is public
	 * static, so other code can read the same key.
	 */
	public static String ProMODE = "pro15";
	/**
	 * Shown from onCreate until the inventory listener reports back, which dismisses it on failure
	 * or hides it on success.
	 */
	public ProgressDialog dialog;
	int update = 0;

	public static final String KEY_PREMIUM_VERSION = "1.0";

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		dialog = new ProgressDialog(Pay15.this);
		// Being non-cancelable, the dialog keeps the user waiting until the inventory listener
		// closes it.
		dialog.setCancelable(false);
		dialog.setInverseBackgroundForced(false);

		sp = PreferenceManager.getDefaultSharedPreferences(this);

		dialog.setMessage("درحال بررسی سبد خرید");
		dialog.show();

		// App-specific public key used to verify purchase signatures
		String base64EncodedPublicKey = "BASE64_ENCODED_PUBLIC_KEY_PLACEHOLDER";

		// Create the helper, passing it our context and the public key to verify
		// signatures with
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		Log.d(TAG, "Starting setup.");

		// Start setup. This is asynchronous and the specified listener will be
		// called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.d(TAG, "Problem setting up In-app Billing: " + result);

				}

				// The inventory query runs whether or not setup succeeded, and its listener is the
				// only place the progress dialog field is closed.
				mHelper.queryInventoryAsync(mGotInventoryListener);

				Log.d(TAG, "In-app Billing is set up OK");

			}
		});

	}

	private static long back_pressed = 0;

	@Override
	public void onBackPressed() {
		// Back only finishes the activity; nothing is saved here, and onDestroy then disposes the
		// helper.
		finish();

	}

	// The helper object
	IabHelper mHelper;

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	// Does the user have the premium upgrade?
	boolean mIsPremium = false;

	/**
	 * Receives the asynchronous inventory result; ownership depends only on whether the inventory
	 * holds a purchase for SKU_PREMIUM.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			if (result.isFailure()) {

				Log.d(TAG, "Failed to query inventory: " + result);
				dialog.dismiss();
				new TOASTMSG().SHOW(getApplicationContext(), "خطا در ارتباط با سرور." + "\n" + "آیامطمئنیدواردحساب کاربری" + " " + "خوددرمارکت مربوطه شده اید؟" + "\n" + "یا اتصال به اینترنت را بررسی کنید.");
				// On failure the user gets a toast and a modal alert; its button closes the alert
				// and finishes the activity, so no purchase is attempted after a failed query.
				AlertDialog.Builder alert = new AlertDialog.Builder(Pay15.this).setMessage(PersianReshape.fa(getResources().getString(R.string.dialog_pay_khata), getApplicationContext())).setPositiveButton(PersianReshape.fa("خب", getApplicationContext()), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Here dialog is the DialogInterface parameter, which shadows the progress
						// dialog field.
						dialog.dismiss();
						finish();

					}
				});
				alert.show();
				return;

			} else {
				Log.d(TAG, "Query inventory was successful.");

				mIsPremium = (inventory.hasPurchase(SKU_PREMIUM));
				Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

				dialog.hide();
				updateUi();
				Log.d(TAG, "Initial inventory query finished; enabling main UI.");

			}

		}
	};

	// Callback for when a purchase is finished
	@SuppressLint("NewApi")
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		// The content view switches to the pay1 result layout before the result is inspected, so a
		// failed purchase also replaces the screen and leaves that layout's default text and
		// image.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			setContentView(R.layout.pay1);
			TextView resultTEXT = (TextView) findViewById(R.id.wait);
			ImageView iw = (ImageView) findViewById(R.id.imageView1);
			final Typeface face = Typeface.createFromAsset(getAssets(), "font/DroidNaskh-Regular.ttf");
			resultTEXT.setTypeface(face);

			if (result.isFailure())

			{

			} else if (purchase.getOrderId().equals(purchase.getToken())) {
				// When order id equals token, matching both SKU and developer payload shows the
				// error image and stopped-payment text, while any other case shows success and
				// stores the pro flag; when they differ, a tampering warning is shown and nothing
				// is stored.
				if (purchase.getSku().equals(SKU_PREMIUM) && purchase.getDeveloperPayload().equals(payload)) {

					iw.setBackgroundResource(R.drawable.error);
					resultTEXT.setText(" شماعملیات پرداخت رامتوقف کرده اید!!");

				} else {

					new TOASTMSG().SHOW(getApplicationContext(), "خرید موفق آمیز بود");

					iw.setBackgroundResource(R.drawable.complate);
					resultTEXT.setText(" موفقیت در انجام عملیات پرداخت " + "\n" + "لطفا برای اعمال تغییرات یکبار از برنامه خارج شده و مجددا وارد شوید");

					data = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					data1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

					SharedPreferences.Editor edit1 = data1.edit();
					// commit writes synchronously, so the flag is stored before the user is asked
					// to restart the app.
					edit1.putBoolean(ProMODE, true);
					edit1.commit();

				}

			} else {
				Toast.makeText(getApplicationContext(), "لطفا برنامه را هک نکنید", Toast.LENGTH_LONG).show();
				iw.setBackgroundResource(R.drawable.errorr);

				resultTEXT.setText(" زشته داداش نکن این کارو " + "\n" + "اگرمیخوای این برنامه روداشته باشی سعی نکن هکش کنی،" + " پس برو برنامه هک رو حذف کن، مرسی");
			}

			// Marks the helper's current async operation as ended so a later one can start; the
			// null check covers the helper being cleared in onDestroy.
			if (mHelper != null)
				mHelper.flagEndAsync();

		}
	};

	/**
	 * Acts on mIsPremium as set by the inventory listener: owners see the success layout and get
	 * the pro flag written again, others get a toast and go straight into the purchase flow, whose
	 * result arrives via onActivityResult.
	 */
	public void updateUi() {
		if (mIsPremium) {
			setContentView(R.layout.pay1);
			TextView resultTEXT = (TextView) findViewById(R.id.wait);
			ImageView iw = (ImageView) findViewById(R.id.imageView1);
			final Typeface face = Typeface.createFromAsset(getAssets(), "font/DroidNaskh-Regular.ttf");
			resultTEXT.setTypeface(face);

			new TOASTMSG().SHOW(getApplicationContext(), "پرداخت باموفقیت انجام شد.");

			iw.setBackgroundResource(R.drawable.complate);
			resultTEXT.setText(" موفقیت در انجام عملیات پرداخت " + "\n" + "لطفا برای اعمال تغییرات یکبار از برنامه خارج شده و مجددا وارد شوید");

			data = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			data1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor edit1 = data1.edit();
			edit1.putBoolean(ProMODE, true);
			edit1.commit();

		} else {
			new TOASTMSG().SHOW(getApplicationContext(), "شماهنوزاین برنامه راارتقاء نداده اید.");

			mHelper.launchPurchaseFlow(Pay15.this, SKU_PREMIUM, RC_REQUEST, mPurchaseFinishedListener, payload);

		}
	}

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Destroying helper.");

		if (mHelper != null)
			mHelper.dispose();
		// The purchase listener's null check relies on this field being cleared.
		mHelper = null;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here you'd add any other
			// activity-result handling that the app would do)
			super.onActivityResult(requestCode, resultCode, data);
			return;

		} else
			Log.d(TAG, "onActivityResult handled by IABUtil.");

	}

	/**
	 * The single product id used both to check ownership and to start purchases.
	 */
	static final String SKU_PREMIUM = "naeis";

	void complain(String message) {
		Log.e(TAG, "**** testbilling Error: " + message);

	}

	static final String TAG = "tag";

	/**
	 * Any active network info counts as connected; with none it shows a prompt and returns false,
	 * so the upgrade button then does nothing.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			new TOASTMSG().SHOW(getApplicationContext(), "لطفا ابتدا به اینترنت متصل شوید");
			return false;
		}
		return true;
	}

	/**
	 * Presence is tested by asking PackageManager for the package, and NameNotFoundException means
	 * not installed; the returned info is discarded.
	 */
	public static boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private String payload;

	/**
	 * Requires the store package to be installed and a network to be active before launching the
	 * purchase flow with the same SKU, request code and listener as updateUi.
	 */
	public void onOnlineUpgradeAppButtonClicked(View view) {
		if (!isPackageInstalled("com.farsitel.bazaar", this)) {
			new TOASTMSG().SHOW(getApplicationContext(), "لطفا ابتدا بازار را نصب کنید");
		} else {
			if (isNetworkConnected() == true) {
				Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");

				mHelper.launchPurchaseFlow(Pay15.this, SKU_PREMIUM, RC_REQUEST, mPurchaseFinishedListener, payload);
			}
		}

	}

}
