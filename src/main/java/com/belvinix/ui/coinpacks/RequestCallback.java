/*
 * Network callback for a gift-setting request. It keeps the panel, the close-on-success flag and
 * an optional result listener, and hands each response's error to RequestCompletion on the UI
 * thread without passing the response object.
 */
package com.belvinix.ui.coinpacks;

import com.belvinix.AndroidUtilities;
import com.belvinix.schema.ResultCallback;
import com.belvinix.schema.StatusNotice;
import com.belvinix.schema.TlObject;

class RequestCallback implements ResultCallback {
    final WishlistPanel panel;
    final boolean closeOnSuccess;
    final WishlistPanel.ResultListener listener;

    RequestCallback(WishlistPanel thisref, boolean flag, WishlistPanel.ResultListener listener) {
        this.panel = thisref;
        this.closeOnSuccess = flag;
        this.listener = listener;
    }

    @Override
    public void onResult(TlObject response, StatusNotice error) {
        AndroidUtilities.runOnUIThread(new RequestCompletion(this, error));
    }
}
