package com.belvinix.ui.components;

import android.app.Activity;
import android.app.Dialog;

import com.belvinix.LocaleController;
import com.belvinix.avatar.chat.R;

/**
 * The notice shown when a fourth room language is picked: a room has at most three.
 */
public class LanguageLimitAlert {

    public static Dialog create(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(LocaleController.getString("LanguageLimitTitle", R.string.LanguageLimitTitle));
        builder.setMessage(LocaleController.getString("LanguageLimitText", R.string.LanguageLimitText));
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        return builder.create();
    }
}
