package com.belvinix.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.belvinix.billing.GooglePlayBilling;
import com.belvinix.ui.coinpacks.StorePanel;

/**
 * The single activity that hosts the fragment stack. IntroActivity opens it with "fromIntro" 1
 * (login) or 2 (start now).
 */
public class LaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        // The store's purchases go through this activity's billing client.
        StorePanel.billingClient = new GooglePlayBilling(this);
    }
}
