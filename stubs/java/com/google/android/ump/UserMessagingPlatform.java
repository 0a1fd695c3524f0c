/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump, the 1.0 API), which no
 * registry serves. Only the members the app calls are here. One consent state for the app: consent
 * is required until the consent form has been shown once, and the user gives it there. Callbacks
 * come on the main thread, as the library's do.
 */
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {

    private static final ConsentInformation consentInformation = new ConsentInformation();

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    /**
     * Always succeeds; the library calls the failure listener when loading fails.
     */
    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener, OnConsentFormLoadFailureListener failureListener) {
        new Handler(Looper.getMainLooper()).post(() -> successListener.onConsentFormLoadSuccess(new ConsentForm(consentInformation)));
    }
}
