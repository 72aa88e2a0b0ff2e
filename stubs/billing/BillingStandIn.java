package billing;

/**
 * Stands in for the app store's billing service, which is not here. Every purchase is answered
 * unpaid; only test code sets {@code paid}.
 */
public final class BillingStandIn {

    public interface PurchaseListener {
        void onPurchaseResult(String productId, boolean paid);
    }

    private static boolean paid;

    public static void purchase(String productId, PurchaseListener listener) {
        listener.onPurchaseResult(productId, paid);
    }
}
