/*
 * Changes only where the dialog sits. show() first shows it as an AlertDialog, then moves its
 * window to the bottom edge at full width and content height.
 */
package com.belvinix.ui.components;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * An AlertDialog that sits at the bottom of the screen, full width. Built with Builder (also
 * named AlertDialogBuilder), which is AlertDialog.Builder making a BottomSheet.
 */
public class BottomSheet extends AlertDialog {

    public BottomSheet(Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();
        // Set after super.show() so the gravity and layout apply to the window as shown. When
        // there is no window nothing is moved.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public static class Builder extends AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        /**
         * Builder makes its dialog through this override, so everything built via Builder or
         * AlertDialogBuilder gets the bottom placement.
         */
        @Override
        protected AlertDialog createDialog(Context context) {
            return new BottomSheet(context);
        }
    }

    public static class AlertDialogBuilder extends Builder {

        public AlertDialogBuilder(Context context) {
            super(context);
        }
    }
}
