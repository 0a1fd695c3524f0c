/*
 * Implements PrefsSource by mapping each preference group to a fixed SharedPreferences file name
 * under one context. Every call builds a new PrefsStore, each with its own empty buffer of unsaved
 * edits, so caching is left to callers such as PrefsLocator.
 */
package com.belvinix.prefs;

import android.content.Context;

public class PrefsFactory implements PrefsSource {

    private final Context context;

    public PrefsFactory(Context context) {
        this.context = context;
    }

    @Override
    public PrefsStore emojiPrefs() {
        // Two stores from separate calls buffer their edits independently, even for the same file.
        return new PrefsStore(context, "emoji");
    }

    @Override
    public PrefsStore billingPrefs() {
        return new PrefsStore(context, "in_app_billing");
    }

    @Override
    public PrefsStore languagePrefs() {
        return new PrefsStore(context, "langconfig");
    }

    @Override
    public PrefsStore mainPrefs() {
        return new PrefsStore(context, "mainconfig");
    }

    @Override
    public PrefsStore notificationPrefs() {
        return new PrefsStore(context, "Notifications");
    }

    @Override
    public PrefsStore promotionPrefs() {
        return new PrefsStore(context, "promotion");
    }

    @Override
    public PrefsStore userPrefs() {
        return new PrefsStore(context, "user_config");
    }
}
