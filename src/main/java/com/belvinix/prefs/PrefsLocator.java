/*
 * Lazily creates and caches one PrefsStore per preference file, so every caller of a given method
 * shares the same instance and its buffered edits.
 */
package com.belvinix.prefs;

import com.belvinix.ApplicationLoader;

public class PrefsLocator {

    /**
     * Slots: 0 main, 1 language, 2 user, 3 emoji, 4 billing, 5 notification, 6 promotion; a new
     * store needs a new slot and a larger array.
     */
    private static final PrefsStore[] cache = new PrefsStore[7];
    /**
     * Built when the class is initialized, so ApplicationLoader.applicationContext must be set
     * before any method here is first called.
     */
    private static final PrefsSource factory = new PrefsFactory(ApplicationLoader.applicationContext);

    static public PrefsStore emojiPrefs() {
        if (cache[3] == null) {
            cache[3] = factory.emojiPrefs();
        }
        return cache[3];
    }

    static public PrefsStore billingPrefs() {
        if (cache[4] == null) {
            cache[4] = factory.billingPrefs();
        }
        return cache[4];
    }

    static public PrefsStore languagePrefs() {
        if (cache[1] == null) {
            cache[1] = factory.languagePrefs();
        }
        return cache[1];
    }

    static public PrefsStore mainPrefs() {
        if (cache[0] == null) {
            cache[0] = factory.mainPrefs();
        }
        return cache[0];
    }

    static public PrefsStore notificationPrefs() {
        if (cache[5] == null) {
            cache[5] = factory.notificationPrefs();
        }
        return cache[5];
    }

    static public PrefsStore promotionPrefs() {
        if (cache[6] == null) {
            cache[6] = factory.promotionPrefs();
        }
        return cache[6];
    }

    static public PrefsStore userPrefs() {
        if (cache[2] == null) {
            cache[2] = factory.userPrefs();
        }
        return cache[2];
    }
}
