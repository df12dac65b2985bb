/*
 * Runs a single-item in-app purchase screen. onCreate shows a blocking progress dialog, starts the
 * billing helper and chains an inventory query. The inventory callback either shows an error
 * dialog and closes the screen, or records whether SKU_PREMIUM is owned and calls updateUi.
 * updateUi either shows the success screen or starts the purchase flow. The purchase result
 * returns through onActivityResult to the helper and then to mPurchaseFinishedListener. These
 * callbacks share the helper, mIsPremium, payload and the progress dialog, and the helper is
 * released in onDestroy.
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

public class Pay17 extends Activity {
	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;
	public static final String KEY_PREMIUM_VERSION = "1.0";
	static final String SKU_PREMIUM = "nremix";
	/**
	 * Preference key that both success paths set to true in the default shared preferences.
	 */
	public static String ProMODE= "pro17";
	
	// The helper object
	IabHelper mHelper;
	static final String TAG = "tag";
	SharedPreferences data,data1;
	Button btn1, btn2;
	/**
	 * Stays on screen from onCreate until the inventory callback. It is dismissed on failure and
	 * hidden on success.
	 */
	public ProgressDialog dialog;
	SharedPreferences sp;
	/**
	 * Sent as the developer payload with each purchase launch, and compared with the returned
	 * payload in payloadMatches.
	 */
	private String payload;
	int update=0;
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog = new ProgressDialog(this);
		 // Not cancelable, so the user cannot reach the empty activity before the inventory
		 // callback has decided what to show.
		 dialog.setCancelable(false);
         dialog.setInverseBackgroundForced(false);
         sp=PreferenceManager.getDefaultSharedPreferences(this);
		dialog.setMessage("درحال بررسی سبد خرید");
		dialog.show();
		 String base64EncodedPublicKey = "MIHNMA0GCSqGSIb3DQEBAQUAA4G7ADCBtwKBrwCgO/3NQ4SD8FfbL1igts8KByaQUJXH2lvNropBEgfIESbkiUlSZl6FAtDoZSkiimNDf5+/Kg+QTLKp0gb/b1t4BJRmIcEI/CbR1Dxwuqtmk/ZQYAtmiHtkrjFJdcPmQgvHuEcBCxae+jvqK0wdNOD3yCA61V85OLBUOXeUl7Z31Mv/CkKCX2z/ab5virXfLi69hY1T698qnBY3AqomahA9/IPDZcQk0Z6cqq1doaECAwEAAQ==";
	    
	    // The helper uses this key to check purchase signatures; every billing call below goes
	    // through this instance.
	    mHelper = new IabHelper(this, base64EncodedPublicKey);
		
		Log.d(TAG, "Starting setup.");
		// Setup is asynchronous, so the inventory query can only be chained from inside this
		// callback.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					
					Log.d(TAG,"Problem setting up In-app Billing: " + result);
				  
				}
				
				// Hands control to mGotInventoryListener, which decides what the screen does next.
				mHelper.queryInventoryAsync(mGotInventoryListener);
				Log.d(TAG, "In-app Billing is set up OK");
			}
		});
        
   }
	
	// Listener that's called when we finish querying the items and subscriptions
	// we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				Log.d(TAG, "Failed to query inventory: " + result);
				
				// Dismissed first so the progress dialog does not stay above the alert.
				dialog.dismiss();
				
				TOASTMSG TMG= new TOASTMSG();
				TMG.SHOW(Pay17.this.getApplicationContext(), "خطا در ارتباط با سرور.\nآیامطمئنیدواردحساب کاربری خوددرمارکت مربوطه شده اید؟\nیا اتصال به اینترنت را بررسی کنید.");

				android.app.AlertDialog.Builder alert = new AlertDialog.Builder(Pay17.this).
		                setMessage(PersianReshape.fa(getResources().getString(R.string.dialog_pay_khata),Pay17.this.getApplicationContext())).
		                setPositiveButton(PersianReshape.fa("خب",getApplicationContext()), new AlertDialog.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                        dialog.dismiss();
		                    // Closing the activity after the user acknowledges the error ends the
		                    // billing attempt.
		                    Pay17.this.finish();

		                    }
		                });
		            alert.show();
				// Stops here so that the inventory is not read after a failed query.
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			// Do we have the premium upgrade?
			mIsPremium = inventory.hasPurchase(SKU_PREMIUM);
			Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

			
			dialog.hide();
			// An owned item leads to the success screen; otherwise the purchase flow starts
			// immediately.
			updateUi();
			
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
         
		}
	};

	/**
	 * Set only by the inventory callback; the purchase listener writes the preference flag without
	 * updating this field.
	 */
	boolean mIsPremium = false;

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@SuppressLint("NewApi")
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			
			
			// onCreate sets no layout, so pay1 must be set here before findViewById can find the
			// text and image views.
			setContentView(R.layout.pay1);
			TextView resultTEXT = (TextView) findViewById(R.id.wait);
			ImageView iw = (ImageView) findViewById(R.id.imageView1);
			
			Typeface face = Typeface.createFromAsset(getAssets(),
					"font/DroidNaskh-Regular.ttf");
			resultTEXT.setTypeface(face);

			if (result.isFailure()) {
				
			}

			else {
				String OrderID = purchase.getOrderId();
				String purchaseToken = purchase.getToken();
				// An order id equal to the token goes on to the SKU and payload checks; any
				// mismatch shows the errorr drawable with a warning text instead.
				if (OrderID.equals(purchaseToken)) {
					// A different SKU or a non-matching payload shows the error drawable and a
					// message saying the payment was stopped.
					if (!SKU_PREMIUM.equals(purchase.getSku())
							|| !payloadMatches(purchase.getDeveloperPayload())) {
						iw.setBackgroundResource(R.drawable.error);
						resultTEXT.setText(" شماعملیات پرداخت رامتوقف کرده اید!!");
						}
					else {
						TOASTMSG TMG= new TOASTMSG();
    					TMG.SHOW(Pay17.this.getApplicationContext(), "خرید موفق آمیز بود");
						iw.setBackgroundResource(R.drawable.complate);

						resultTEXT
						
								.setText(" موفقیت در انجام عملیات پرداخت \nلطفا برای اعمال تغییرات یکبار از برنامه خارج شده و مجددا وارد شوید");
						data = PreferenceManager
								.getDefaultSharedPreferences(getApplicationContext());
						

						// data and data1 hold the same default preferences, and only data1 is
						// written. commit writes synchronously, so the flag is stored before the
						// user follows the prompt to restart.
						data1 = PreferenceManager
								.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor edit1 = data1.edit();
						edit1.putBoolean(ProMODE, true);
						edit1.commit();
					
					}
				}

				else {
					Toast.makeText(getApplicationContext(),	"لطفا برنامه را هک نکنید"
			, 1).show();
					iw.setBackgroundResource(R.drawable.errorr);
					resultTEXT.setText(" زشته داداش نکن این کارو \nاگرمیخوای این برنامه روداشته باشی سعی نکن هکش کنی،" +
							" پس برو برنامه هک رو حذف کن،" +
							" مرسی");
				}
			
	  }

	        // Runs on every outcome, so the helper's pending asynchronous operation is cleared and
	        // a later launchPurchaseFlow is not refused.
	        if (mHelper != null) mHelper.flagEndAsync();

		}

		
	};

	/**
	 * Mirrors the purchase listener's success branch, with the same layout, text and pro flag,
	 * when the item is already owned. Otherwise it launches the purchase with RC_REQUEST, whose
	 * result arrives through onActivityResult.
	 */
	public void updateUi() {
	        
		if (mIsPremium) {
			setContentView(R.layout.pay1);
			
			TextView resultTEXT = (TextView) findViewById(R.id.wait);
			ImageView iw = (ImageView) findViewById(R.id.imageView1);
			
			Typeface face = Typeface.createFromAsset(getAssets(),
					"font/DroidNaskh-Regular.ttf");
			resultTEXT.setTypeface(face);

			TOASTMSG TMG= new TOASTMSG();
			TMG.SHOW(getApplicationContext(), "پرداخت باموفقیت انجام شد.");
			iw.setBackgroundResource(R.drawable.complate);
			resultTEXT.setText(" موفقیت در انجام عملیات پرداخت \nلطفا برای اعمال تغییرات یکبار از برنامه خارج شده و مجددا وارد شوید");
		
			data = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			
			data1 = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			SharedPreferences.Editor edit1 = data1.edit();
			edit1.putBoolean(ProMODE, true);
			edit1.commit();
		
	
		}
		
		else {
			TOASTMSG TMG= new TOASTMSG();
			TMG.SHOW(getApplicationContext(), "شماهنوزاین برنامه راارتقاء نداده اید.");
			mHelper.launchPurchaseFlow(this, SKU_PREMIUM, RC_REQUEST,
					mPurchaseFinishedListener, payload);
		}
		
	}

	void complain(String message) {
		
		Log.e(TAG, "**** testbilling Error: " + message);
	
	}

	/**
	 * Null on either side is treated as empty. For example, payload "abc" matches only a returned
	 * "abc", while null on both sides also matches.
	 */
	private boolean payloadMatches(String developerPayload) {
		String expected = payload == null ? "" : payload;
		String actual = developerPayload == null ? "" : developerPayload;
		return expected.equals(actual);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		// The helper returns true when it recognises the request code and has processed the
		// purchase intent; that processing is what calls mPurchaseFinishedListener.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
		
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
		
	}

	// We're being destroyed. It's important to dispose of the helper here!
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d(TAG, "Destroying helper.");
		// Disposing releases the helper's billing connection. Nulling the field makes the null
		// check in the purchase listener skip flagEndAsync if it runs later.
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
	}

		/**
		 * Treats any non-null active network info as connected. If there is none, it tells the
		 * user to connect and returns false.
		 */
		private boolean isNetworkConnected() {
			  ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			  NetworkInfo ni = cm.getActiveNetworkInfo();
			  if (ni != null) {
			   return true;
			  }
			  TOASTMSG TMG= new TOASTMSG();
				TMG.SHOW(getApplicationContext(), "لطفا ابتدا به اینترنت متصل شوید");

			  
			  return false;
			 }
		
		/**
		 * getPackageInfo throws NameNotFoundException for a package that is not installed, so the
		 * exception maps to false.
		 */
		public static boolean isPackageInstalled(String  packagename, Context context) {
	    PackageManager pm = context.getPackageManager();
	    try {
	        pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}

		/**
		 * Takes a View argument so a layout can bind it as a click handler. It needs the store
		 * package named below to be installed and a network to be present before it launches the
		 * same purchase flow as updateUi.
		 */
		public void onOnlineUpgradeAppButtonClicked(View arg0) {

			boolean isInstalled = isPackageInstalled("com.farsitel.bazaar", this);
			
			if (!isInstalled){
				TOASTMSG TMG= new TOASTMSG();
				TMG.SHOW(getApplicationContext(), "لطفا ابتدا بازار را نصب کنید");}
			else 
				
				if(isNetworkConnected()){
					Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");

				mHelper.launchPurchaseFlow(this, SKU_PREMIUM, RC_REQUEST, mPurchaseFinishedListener, payload);
				}
		

		}
		private static long back_pressed;

	public void onBackPressed()
		{
		    // Back simply closes this screen, even during a purchase, without any confirmation.
		    finish();

		}

}
