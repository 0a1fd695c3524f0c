/*
 * Recognises the commands /startlog and /stoplog, shows a toast, then saves the choice and starts
 * or stops logging on a background queue.
 */
package com.belvinix.ui.commands;

import android.widget.Toast;

import com.belvinix.ApplicationLoader;
import com.belvinix.Utilities;
import com.belvinix.controllers.Logger;
import com.belvinix.prefs.PrefsLocator;
import com.belvinix.prefs.PrefsStore;

public final class LogCommandHandler implements CommandHandler {
    public LogCommandHandler() {
    }

    /**
     * Runs on Utilities.globalQueue so the preference write and the logger change stay off the
     * caller's thread; the flag is committed before the logger is started or stopped.
     */
    private void setLogsEnabled(boolean enabled) {
        Utilities.globalQueue.postRunnable(new Runnable() {
            @Override
            public final void run() {
                PrefsStore prefs = PrefsLocator.mainPrefs();
                prefs.putBoolean("logsEnabled", enabled);
                prefs.commit();
                if (enabled) {
                    Logger.INSTANCE.initLog();
                } else {
                    Logger.INSTANCE.stopLogging();
                }
            }
        });
    }

    @Override
    public boolean handleCommand(CharSequence message) {
        // Matching is exact and case-sensitive on the whole text, so "/startlog " with a trailing
        // space returns false and is left for others.
        if (message.toString().equals("/startlog")) {
            // The toast shows at once, before the queued work has run.
            Toast.makeText(ApplicationLoader.applicationContext, "Logs enabled", Toast.LENGTH_SHORT).show();
            setLogsEnabled(true);
            return true;
        } else if (message.toString().equals("/stoplog")) {
            Toast.makeText(ApplicationLoader.applicationContext, "Logs disabled", Toast.LENGTH_SHORT).show();
            setLogsEnabled(false);
            return true;
        } else {
            return false;
        }
    }
}
