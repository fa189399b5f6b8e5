// Stand-in for the Play billing purchase result: whether the product was paid for.
package com.android.billingclient.api;

public interface PurchaseListener {

    void onResult(boolean paid, String productId);
}
