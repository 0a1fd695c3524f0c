/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump, the 1.0 API), which no
 * registry serves. Only the members the app calls are here. See UserMessagingPlatform.
 */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    public interface ConsentStatus {
        /**
         * The library has REQUIRED 2 and NOT_REQUIRED 1.
         */
        int REQUIRED = 1;
        int OBTAINED = 3;
    }

    public interface ConsentType {
        int UNKNOWN = 0;
        int PERSONALIZED = 1;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    int consentStatus = ConsentStatus.REQUIRED;
    int consentType = ConsentType.UNKNOWN;

    public int getConsentStatus() {
        return consentStatus;
    }

    public int getConsentType() {
        return consentType;
    }

    /**
     * True even before any update; the library knows only after requestConsentInfoUpdate.
     */
    public boolean isConsentFormAvailable() {
        return true;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params, OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener) {
        new Handler(Looper.getMainLooper()).post(successListener::onConsentInfoUpdateSuccess);
    }
}
