/*
 * Turns the server's answer to a purchase verification request into true or false for the given
 * callback, delivered on the UI thread.
 */
package com.belvinix.billing;

import com.android.billingclient.api.Purchase;
import com.belvinix.AndroidUtilities;
import com.belvinix.BuildFlags;
import com.belvinix.schema.OkResult;
import com.belvinix.schema.ResultCallback;
import com.belvinix.schema.StatusNotice;
import com.belvinix.schema.TlObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

final class PurchaseVerifyCallback implements ResultCallback {

    final Function1<? super Boolean, Unit> callback;
    final Purchase purchase;

    PurchaseVerifyCallback(Function1<? super Boolean, Unit> callback, Purchase purchase) {
        this.callback = callback;
        this.purchase = purchase;
    }

    @Override
    public final void onResult(final TlObject response, final StatusNotice error) {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public final void run() {
                // A test build accepts the test SKU whatever the reply; otherwise only an
                // error-free OkResult counts, so any other response type is a failure.
                boolean valid = (BuildFlags.TEST_BILLING && "android.test.purchased".equals(purchase.getSku())) ||
                        (error == null && response instanceof OkResult);
                callback.invoke(valid);
            }
        });
    }
}
