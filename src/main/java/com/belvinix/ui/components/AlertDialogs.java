/*
 * Builds a one-button alert whose title, message and button text are each looked up through
 * LocaleController by a key and its matching string resource. The dialog is only created here, and
 * nothing in this class shows it, so the caller must call show().
 */
package com.belvinix.ui.components;

import android.app.Activity;

import com.belvinix.LocaleController;
import com.belvinix.avatar.chat.R;

/**
 * Ready-made alerts.
 */
public class AlertDialogs {

    /**
     * Tells that no more than three languages can be chosen.
     */
    public static AlertDialog createDialog(Activity activity) {
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(activity);
        builder.setTitle(LocaleController.getString("LanguageLimitTitle", R.string.LanguageLimitTitle));
        builder.setMessage(LocaleController.getString("LanguageLimitText", R.string.LanguageLimitText));
        // The OK button gets no listener of its own.
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        return builder.create();
    }
}
