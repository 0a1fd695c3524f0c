/*
 * The app's Application class. Its onCreate sets the shared context, reads the display metrics,
 * starts dependency injection, loads the native transport library, then configures NetworkManager
 * with the client info and the stored token. After that it starts the analytics logger and
 * dispatches the app-open event. Later configuration changes refresh the display metrics only.
 */
package com.belvinix;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.belvinix.analytics.FirebaseEventLogger;
import com.belvinix.data.DataModule;
import com.belvinix.logging.FileLog;
import com.belvinix.schema.NetworkManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The Application class. applicationContext is set first in onCreate, before anything that reads
 * it (PrefsLocator, SessionManager, Session, LocaleController) is touched.
 */
public class ApplicationLoader extends Application {

    /**
     * volatile so that threads started after onCreate see the context as soon as it has been set.
     */
    public static volatile Context applicationContext;

    /** Set once the native transport library is loaded into this class's class loader. */
    private static boolean transportLoaded;

    public static File getFilesDirectory() {
        return applicationContext.getFilesDir();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        // The first reading of the display metrics. onConfigurationChanged repeats it later.
        AndroidUtilities.checkDisplaySize(this, getResources().getConfiguration());
        // Koin before anything resolves from it (AppController, the controllers' use cases).
        DataModule.start(this);
        // Runs after dependency injection starts and before NetworkManager is initialised or given
        // the client id.
        loadTransportLibrary();
        // The client info sent with every request (AppConfigInfo, in the order initialize stores
        // it): no profile strings before a login, the 3 attempts a request gets and the 180 s a
        // reply is awaited (RequestTask), the locale's language and country and the time zone.
        // The token of a stored login goes in too, as SessionManager.applyUser puts it at login.
        NetworkManager.getInstance().initialize(null, 3, 180, null, null, null,
                Locale.getDefault().getLanguage(), Locale.getDefault().getCountry(), TimeZone.getDefault().getID());
        NetworkManager.getInstance().setClientId(Session.token);
        // Analytics hears the app's events from here on; the start itself is the app's opening.
        new FirebaseEventLogger(this);
        EventBus.getInstance().dispatch(EventBus.EVENT_APP_OPEN);
    }

    /**
     * Loads the native transport library behind network.transport.Connection. A JNI library binds
     * to the one class loader that loaded it, and a host may load this class in several (Robolectric
     * makes a sandbox class loader per configuration), so each loader loads its own copy of the
     * file found on java.library.path. Elsewhere (a device) the library is loaded by name.
     */
    private static synchronized void loadTransportLibrary() {
        // The flag is read and set under the class lock, so each class loader loads the library
        // only once however many times onCreate runs.
        if (transportLoaded) {
            return;
        }
        String name = System.mapLibraryName("transport");
        // Directories are searched in path order, and the first file found with the platform's
        // library name is used.
        for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
            File library = new File(dir, name);
            if (library.isFile()) {
                try {
                    // A new temporary file per load gives each class loader a distinct path to
                    // load from. REPLACE_EXISTING is needed because createTempFile has already
                    // created the file empty.
                    File copy = File.createTempFile("transport", ".so");
                    // The copy is removed when the JVM exits normally.
                    copy.deleteOnExit();
                    Files.copy(library.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    System.load(copy.getAbsolutePath());
                    transportLoaded = true;
                    return;
                } catch (IOException e) {
                    // A failed copy or load is logged and the next directory is tried.
                    FileLog.logException(e);
                }
            }
        }
        // Reached when no directory had the file or every attempt failed. System.loadLibrary then
        // searches by name and throws UnsatisfiedLinkError if it cannot load the library.
        System.loadLibrary("transport");
        transportLoaded = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes density, display size and status bar height, for example after rotation or a
        // change of display density.
        AndroidUtilities.checkDisplaySize(this, newConfig);
    }
}
