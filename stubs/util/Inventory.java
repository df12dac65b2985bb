/*
 * Stand-in for Bazaar's billing inventory (see IabHelper): the purchases owned, by SKU.
 */
package util;

import java.util.Map;

public class Inventory {

    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = purchases;
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }
}
