/*
 * Hands out a separate PrefsStore for each group of settings, one method per group.
 */
package com.belvinix.prefs;

/**
 * Makes the PrefsStore of each group; PrefsFactory is the one used.
 */
public interface PrefsSource {

    PrefsStore emojiPrefs();

    PrefsStore billingPrefs();

    PrefsStore languagePrefs();

    PrefsStore mainPrefs();

    PrefsStore notificationPrefs();

    PrefsStore promotionPrefs();

    PrefsStore userPrefs();
}
