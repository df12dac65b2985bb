/*
 * Stand-in for Bazaar's purchase record (see IabHelper). Bazaar's own purchases have an order id
 * equal to their token.
 */
package util;

public class Purchase {

    private final String sku;
    private final String orderId;
    private final String token;
    private final String developerPayload;

    Purchase(String sku, String orderId, String token, String developerPayload) {
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
        this.developerPayload = developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
