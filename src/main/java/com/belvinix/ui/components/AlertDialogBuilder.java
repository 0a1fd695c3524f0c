/*
 * Adds no behaviour: the constructor passes the context straight to AlertDialog.Builder.
 */
package com.belvinix.ui.components;

import android.content.Context;

/**
 * AlertDialog.Builder under the top-level name some screens use.
 */
public class AlertDialogBuilder extends AlertDialog.Builder {

    public AlertDialogBuilder(Context context) {
        super(context);
    }
}
