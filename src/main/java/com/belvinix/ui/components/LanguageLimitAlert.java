/*
 * Returns the dialog from AlertDialogs.createDialog unchanged, typed as a Dialog. It is created
 * here but not shown.
 */
package com.belvinix.ui.components;

import android.app.Activity;
import android.app.Dialog;

/**
 * The notice shown when a fourth room language is picked: a room has at most three. It is the
 * alert AlertDialogs.createDialog makes for the user's languages.
 */
public class LanguageLimitAlert {

    public static Dialog create(Activity activity) {
        return AlertDialogs.createDialog(activity);
    }
}
