/*
 * Hosts the whole app in a single FragmentHost that is set as the content view and laid out under
 * the status bar. onCreate wires shared services to this activity (the store's billing client and
 * one confirmation middleware per permission), subscribes to two notifications and then picks the
 * first fragment from the "fromIntro" extra or the session state. Back presses, activity results,
 * permission results, resume and pause are forwarded to the host so fragments receive them.
 * onDestroy undoes the subscriptions and clears the shared permission gate before destroying the
 * host.
 */
package com.belvinix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.belvinix.AndroidUtilities;
import com.belvinix.NotificationCenter;
import com.belvinix.Session;
import com.belvinix.billing.GooglePlayBilling;
import com.belvinix.permission.PermissionGate;
import com.belvinix.permission.middleware.ConfirmationMiddleware;
import com.belvinix.ui.coinpacks.StorePanel;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.frame.FragmentHost;

/**
 * The single activity that hosts the fragment stack. IntroActivity opens it with "fromIntro" 1
 * (login) or 2 (start now); without the extra a logged-in user gets the room screen.
 */
public class LaunchActivity extends Activity implements NotificationCenter.NotificationCenterDelegate {

    private FragmentHost fragmentHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Display metrics are taken from the current configuration before super.onCreate and
        // before any view is created.
        AndroidUtilities.checkDisplaySize(this, getResources().getConfiguration());
        super.onCreate(savedInstanceState);

        // The action bars occupy the status bar, so the content is laid out under it.
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(0x33000000);

        fragmentHost = new FragmentHost(this);
        setContentView(fragmentHost);
        // The store's purchases go through this activity's billing client.
        StorePanel.billingClient = new GooglePlayBilling(this);

        // Each permission gets its own middleware; they hold this activity weakly.
        for (PermissionGate.Permission permission : PermissionGate.Permission.values()) {
            PermissionGate.INSTANCE.addMiddleware(permission, new ConfirmationMiddleware(this));
        }

        // Both ids lead to returnToIntro; the same two observers are removed in onDestroy.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.closeActivity);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.signupClosed);

        // A missing extra reads as 0, so any value other than 1 or 2 falls through to the login
        // check.
        int fromIntro = getIntent().getIntExtra("fromIntro", 0);
        if (fromIntro == 1) {
            presentFragment(new LoginFragment());
        } else if (fromIntro == 2) {
            presentFragment(new SignupFragment());
        } else if (Session.isLoggedIn()) {
            presentFragment(new RoomOpenActivity());
        } else {
            // Nothing to show without a login: back to the intro.
            returnToIntro();
        }
    }

    /**
     * Adds the fragment through the host with both flags false and returns whatever the host
     * reports.
     */
    public boolean presentFragment(BaseFragment fragment) {
        return fragmentHost.presentFragment(fragment, false, false);
    }

    /**
     * Login and sign-up post closeActivity / signupClosed when back leaves their first step.
     * IntroActivity has finished itself, so it is started again.
     */
    private void returnToIntro() {
        startActivity(new Intent(this, IntroActivity.class));
        finish();
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter.closeActivity || id == NotificationCenter.signupClosed) {
            // After returnToIntro calls finish, isFinishing is true, so a second notification does
            // not start the intro again.
            if (!isFinishing()) {
                returnToIntro();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The host returns true when a fragment handled the press; only otherwise does the
        // activity's default back behaviour close it.
        if (!fragmentHost.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on so the fragment that started the request can handle it.
        fragmentHost.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        fragmentHost.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragmentHost.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        fragmentHost.onPause();
    }

    @Override
    protected void onDestroy() {
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.closeActivity);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.signupClosed);
        // The gate is shared through INSTANCE while its middlewares were created for this
        // activity, so it is cleared when the activity is destroyed.
        PermissionGate.INSTANCE.clear();
        fragmentHost.onDestroy();
        super.onDestroy();
    }
}
