// Stand-in for Play Store in-app billing (billing services are not rebuilt here): every purchase
// answers unpaid. Only code among the tests may switch it to paid, through the field below.
package com.android.vending.billing;

import android.app.Activity;
import android.util.Log;

public class PlayBilling {
    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(boolean purchased, String purchaseToken);
    }

    static boolean paid = false;

    public static void launchPurchaseFlow(Activity activity, String productId, OnPurchaseFinishedListener listener) {
        Log.d("PlayBilling(stand-in)", "purchase " + productId + (paid ? ": paid" : ": unpaid"));
        if (paid) {
            listener.onPurchaseFinished(true, productId + "." + System.currentTimeMillis());
        } else {
            listener.onPurchaseFinished(false, null);
        }
    }
}
