/*
 * Stand-in for the Play Store's install referrer service, which can't be had on this host: in
 * Robolectric's package manager it installs a package com.android.vending of a version the
 * installreferrer library accepts, with the GetInstallReferrerService the library binds to, and
 * answers the library's request with the referrer given here. Test class path only.
 */
package com.belvinix.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.robolectric.shadows.ShadowPackageManager;

public final class PlayStore {

    private static final String PACKAGE = "com.android.vending";
    private static final ComponentName SERVICE = new ComponentName(PACKAGE, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");

    private PlayStore() {
    }

    /** Installs the store on the application's device; it reports referrer as the install's. */
    public static void install(Application application, String referrer, long clickSeconds, long installSeconds) {
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.versionCode = 80837300;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        packageManager.installPackage(info);
        packageManager.addServiceIfNotPresent(SERVICE);
        packageManager.addIntentFilterForService(SERVICE, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(application).setComponentNameAndServiceForBindService(SERVICE, new IGetInstallReferrerService.Stub() {
            // The request bundle is ignored, so any package that asks gets this same referrer and
            // times, unlike the Play Store, which answers with the referrer of the package named
            // in the request.
            @Override
            public Bundle c(Bundle request) {
                Bundle details = new Bundle();
                details.putString("install_referrer", referrer);
                details.putLong("referrer_click_timestamp_seconds", clickSeconds);
                details.putLong("install_begin_timestamp_seconds", installSeconds);
                return details;
            }
        });
    }
}
