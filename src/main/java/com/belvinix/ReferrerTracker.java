/*
 * Reads the install referrer from the Play install-referrer library and reports it to the server,
 * skipping the work once the server has acknowledged it for the current device kind. start checks
 * for a debug build, the in-progress flag and saved flag bits, then builds a tracker whose
 * constructor opens the connection, and the library calls back onInstallReferrerSetupFinished. On
 * success, saveReferrer stores the referrer and its two timestamps in main prefs, clears the flag
 * and sends SetInstallReferrerRequest. The server's reply sets bit 1 on tablets, or bit 2
 * otherwise, in setReferrerFlags.
 */
package com.belvinix;

import android.content.Context;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.belvinix.logging.FileLog;
import com.belvinix.schema.SetInstallReferrerRequest;
import com.belvinix.schema.StatusNotice;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.TlObject;
import com.belvinix.schema.ResultCallback;
import com.belvinix.prefs.PrefsLocator;
import com.belvinix.prefs.PrefsStore;

public class ReferrerTracker implements InstallReferrerStateListener {

    /**
     * Shared across instances. It is set before connecting and cleared on the UI thread once the
     * referrer is stored or setup fails, so start opens no second connection in the meantime.
     */
    private static boolean inProgress;
    private InstallReferrerClient referrerClient;

    private ReferrerTracker(Context context) {
        try {
            inProgress = true;
            referrerClient = InstallReferrerClient.newBuilder(context).build();
            referrerClient.startConnection(this);
        } catch (Throwable e) {
            FileLog.logException(e);
        }
    }

    public static void start(Context context) {
        // Debug builds never report a referrer.
        if (!BuildFlags.isDebugBuild && !inProgress) {
            PrefsStore prefs = PrefsLocator.mainPrefs();
            int flags = prefs.getInt("setReferrerFlags", 0);
            // Each device kind has its own bit: with flags 2 a phone returns here, while a tablet
            // still proceeds.
            if (flags != 0) {
                if (Session.isTablet() && (flags & 1) != 0) return;
                if (!Session.isTablet() && (flags & 2) != 0) return;
            }
            new ReferrerTracker(context);
        }
    }

    private void saveReferrer(ReferrerDetails response) {
        PrefsStore prefs = PrefsLocator.mainPrefs();
        prefs.putString("ReferrerValue", response.getInstallReferrer());
        prefs.putLong("ReferrerInstallTimestamp", response.getInstallBeginTimestampSeconds());
        prefs.putLong("ReferrerClickTimestamp", response.getReferrerClickTimestampSeconds());
        prefs.commit();
        // The flag is cleared and REFERRER_CHANGED posted before the server replies, since the
        // values are already in prefs by this point.
        AndroidUtilities.runOnUIThread(() -> {
            inProgress = false;
            NotificationCenter.getInstance().postNotification(NotificationCenter.REFERRER_CHANGED);
        });
        SetInstallReferrerRequest req = new SetInstallReferrerRequest();
        req.referrer = response.getInstallReferrer();
        req.installDate = response.getInstallBeginTimestampSeconds();
        req.updateDate = response.getReferrerClickTimestampSeconds();
        NetworkManager.getInstance().sendRequestWithRetry(req, new ResultCallback() {
            @Override
            public void onResult(TlObject res, StatusNotice error) {
                // Only a successful reply records the device bit; for example, flags 1 on a phone
                // becomes 3.
                if (error == null) {
                    PrefsStore prefs = PrefsLocator.mainPrefs();
                    int flags = prefs.getInt("setReferrerFlags", 0);
                    if (Session.isTablet()) {
                        flags |= 1;
                    } else {
                        flags |= 2;
                    }
                    prefs.putInt("setReferrerFlags", flags);
                    prefs.commit();
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            NotificationCenter.getInstance().postNotification(NotificationCenter.REFERRER_CHANGED);
                        }
                    });
                }
            }
        }, 1);
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        boolean success = false;
        switch (responseCode) {
            case InstallReferrerResponse.OK:
                try {
                    FileLog.log("InstallReferrer: Connected.");
                    saveReferrer(referrerClient.getInstallReferrer());
                    // success is set only after getInstallReferrer and saveReferrer return, so a
                    // RemoteException leaves it false and the flag is reset below.
                    success = true;
                    referrerClient.endConnection();
                } catch (RemoteException e) {
                    FileLog.logException(e);
                }
                break;
            case InstallReferrerResponse.SERVICE_UNAVAILABLE:
                FileLog.log("InstallReferrer: Unable to connect to the service.");
                break;
            case InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                FileLog.log("InstallReferrer: Not supported.");
                break;
            default:
                FileLog.log("InstallReferrer: ResponseCode not found.");
                break;
        }
        // Every path except a completed save clears inProgress, so a later start can try again.
        if (!success) {
            AndroidUtilities.runOnUIThread(() -> inProgress = false);
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {}
}
