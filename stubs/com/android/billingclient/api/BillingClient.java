// Stand-in for the Play billing client. No Play Store: nothing is shown and every purchase or
// pre-registration reward query answers unpaid (onResult(false, id)) at once, unless paidForTests is
// true. Only tests set paidForTests.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

public class BillingClient {

    /** Only tests set this; then purchases and the pre-registration reward answer paid. */
    public static volatile boolean paidForTests = false;

    private static final BillingClient INSTANCE = new BillingClient();

    private BillingClient() {
    }

    public static BillingClient getInstance(Context context) {
        return INSTANCE;
    }

    public void launchPurchase(Activity activity, String productId, PurchaseListener listener) {
        listener.onResult(paidForTests, productId);
    }

    /** The reward is not a product of the game, so the id given back is "". */
    public void queryPreRegisterReward(PurchaseListener listener) {
        listener.onResult(paidForTests, "");
    }
}
