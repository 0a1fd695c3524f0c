/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump, the 1.0 API), which no
 * registry serves. Only the members the app calls are here. Showing the form stands for the user
 * giving consent there and closing it.
 */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    private final ConsentInformation consentInformation;

    ConsentForm(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        // Status is OBTAINED as show returns; the library changes it only after the user answers.
        consentInformation.consentStatus = ConsentInformation.ConsentStatus.OBTAINED;
        consentInformation.consentType = ConsentInformation.ConsentType.PERSONALIZED;
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}
