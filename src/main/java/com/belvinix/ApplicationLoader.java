package com.belvinix;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.io.File;

/**
 * The Application class. applicationContext is set first in onCreate, before anything that reads
 * it (PrefsLocator, SessionManager, Session, LocaleController) is touched.
 */
public class ApplicationLoader extends Application {

    public static volatile Context applicationContext;

    public static File getFilesDirectory() {
        return applicationContext.getFilesDir();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        AndroidUtilities.checkDisplaySize(this, getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AndroidUtilities.checkDisplaySize(this, newConfig);
    }
}
