/*
 * Stand-in for Bazaar's in-app billing helper: the billing service can't be had here. It answers
 * unpaid: setup succeeds, the inventory holds nothing, and a purchase flow ends in a failure.
 * Only a test's own call changes that: givePurchase puts a purchase in the inventory and ends
 * later purchase flows of its SKU with it; failInventory makes the inventory query fail.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    private static final Map<String, Purchase> purchases = new HashMap<String, Purchase>();
    private static boolean inventoryFails;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** A test's call: the user owns this purchase. */
    public static void givePurchase(String sku, String orderId, String token, String payload) {
        purchases.put(sku, new Purchase(sku, orderId, token, payload));
    }

    /** A test's call: the inventory query fails (true) or answers again (false). */
    public static void failInventory(boolean fails) {
        inventoryFails = fails;
    }

    /** A test's call: back to unpaid. */
    public static void reset() {
        purchases.clear();
        inventoryFails = false;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    /**
     * Answers before returning, unlike the library's helper, which queries on its own thread and
     * answers later.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        if (inventoryFails)
            listener.onQueryInventoryFinished(new IabResult(6, "Error refreshing inventory."), null);
        else
            listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."),
                    new Inventory(new HashMap<String, Purchase>(purchases)));
    }

    /** The flow ends after the caller returns, as Bazaar's purchase screen would. */
    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, String payload) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Purchase purchase = purchases.get(sku);
                if (purchase == null)
                    listener.onIabPurchaseFinished(new IabResult(1, "User canceled."), null);
                else
                    listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
            }
        });
    }

    /**
     * Always false, unlike the library's helper, which returns true for its own request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void flagEndAsync() {
    }

    public void dispose() {
    }
}
