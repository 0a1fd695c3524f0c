/*
 * Runs on the UI thread once a gift request finishes. It clears the panel's in-flight bit, updates
 * state according to the outcome, may close the panel, and then reports success to the caller's
 * listener.
 */
package com.belvinix.ui.coinpacks;

import com.belvinix.UserObjects;
import com.belvinix.schema.StatusNotice;
import com.belvinix.wallet.AppInitializer;

class RequestCompletion implements Runnable {
    final RequestCallback callback;
    final StatusNotice status;

    RequestCompletion(RequestCallback callbackref, StatusNotice error) {
        this.callback = callbackref;
        this.status = error;
    }

    @Override
    public void run() {
        WishlistPanel wishlist = callback.panel;
        wishlist.pendingFlags &= ~0x04;

        if (status == null) {
            AppInitializer.refreshGifts(UserObjects.getUserId(wishlist.account), false, true);
            wishlist.clearPendingItems();
        } else {
            wishlist.pendingItems = null;
            if (status.text.equals("USER_NO_MONEY")) {
                wishlist.actions.showLackOfCoinsDialog();
            } else {
                wishlist.listener.onMessageSent("Error");
            }
        }

        // Closes only when the request succeeded, closeOnSuccess was set and updateApplyButton
        // returns false, which means no pending flag keeps the bar in its processing state.
        if (!wishlist.updateApplyButton() && status == null && callback.closeOnSuccess) {
            if (wishlist.listener != null) {
                wishlist.listener.onCloseRequested();
            }
        }

        if (callback.listener != null) {
            callback.listener.onResult(status == null);
        }
    }
}
