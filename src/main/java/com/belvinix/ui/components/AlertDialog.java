/*
 * Extends the platform AlertDialog in two ways. The type-1 constructor builds a spinner-and-text
 * view and routes setMessage into that text. Builder collects a title, message, items or a custom
 * view, two buttons and dismissal settings, then applies them in create(). create() gets its
 * instance from createDialog, so a Builder subclass can return another AlertDialog subclass and
 * still receive the same setup. Items become a scrolling list of 48dp rows, each of which reports
 * its index and then closes the dialog.
 */
package com.belvinix.ui.components;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.ui.theme.ThemeManager;

/**
 * The app's dialog. Type 1 is a loading dialog: a spinner beside the message. Builder makes the
 * other kinds; it is also known as AlertDialog.AlertDialogBuilder, as the top-level
 * AlertDialogBuilder and, for bottom sheets, as BottomSheet.Builder / AlertDialogBuilder.
 */
public class AlertDialog extends android.app.AlertDialog {

    /**
     * Only the type-1 constructor sets this. Being non-null is what marks a loading dialog in
     * setMessage.
     */
    private TextView progressMessage;

    public AlertDialog(Context context) {
        super(context);
    }

    public AlertDialog(Context context, int type) {
        super(context);
        // Any other type gives a plain dialog with no view of its own, the same as the
        // one-argument constructor.
        if (type == 1) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(AndroidUtilities.dp(24), AndroidUtilities.dp(20), AndroidUtilities.dp(24), AndroidUtilities.dp(20));
            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            layout.addView(progressBar, new LinearLayout.LayoutParams(AndroidUtilities.dp(40), AndroidUtilities.dp(40)));
            progressMessage = new TextView(context);
            progressMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            progressMessage.setTextColor(ThemeManager.getThemeColor("windowBackgroundPrimaryText"));
            progressMessage.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = AndroidUtilities.dp(16);
            layout.addView(progressMessage, params);
            // The loading layout fills the dialog's view slot, so a later setView call would
            // replace it.
            setView(layout);
        }
    }

    /**
     * A loading dialog shows the message beside its spinner.
     */
    @Override
    public void setMessage(CharSequence message) {
        if (progressMessage != null) {
            progressMessage.setText(message);
        } else {
            // Other dialogs use the platform message area.
            super.setMessage(message);
        }
    }

    public static class Builder {

        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence[] items;
        private int[] itemIcons;
        private DialogInterface.OnClickListener itemsListener;
        private CharSequence positiveText;
        /**
         * 0 means no custom colour. create() installs the colour only when it is non-zero, so a
         * fully transparent colour cannot be requested.
         */
        private int positiveTextColor;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private View customView;
        private boolean cancelable = true;
        private DialogInterface.OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public Builder setTitle(CharSequence value) {
            title = value;
            return this;
        }

        public Builder setMessage(CharSequence value) {
            message = value;
            return this;
        }

        /**
         * Rows in the order given; a click reports the row index and closes the dialog.
         */
        public Builder setItems(CharSequence[] value, DialogInterface.OnClickListener listener) {
            return setItems(value, null, listener);
        }

        public Builder setItems(CharSequence[] value, int[] icons, DialogInterface.OnClickListener listener) {
            // icons is matched to items by index. A shorter array, a 0 entry or null leaves those
            // rows without an icon.
            items = value;
            itemIcons = icons;
            itemsListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        /**
         * The colour is stored before the shared setter runs. The two-argument form keeps any
         * colour set earlier.
         */
        public Builder setPositiveButton(CharSequence text, int textColor, DialogInterface.OnClickListener listener) {
            positiveTextColor = textColor;
            return setPositiveButton(text, listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setView(View view) {
            customView = view;
            return this;
        }

        public Builder setCancelable(boolean value) {
            cancelable = value;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            onDismissListener = listener;
            return this;
        }

        /**
         * The dialog create() fills; BottomSheet.Builder makes a BottomSheet here.
         */
        protected AlertDialog createDialog(Context context) {
            return new AlertDialog(context);
        }

        public AlertDialog create() {
            // Going through createDialog lets a subclass supply its own dialog while every setting
            // below is applied to it the same way.
            final AlertDialog dialog = createDialog(context);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            // A custom view wins over items: with both set, the item list is never built.
            if (customView != null) {
                dialog.setView(customView);
            } else if (items != null) {
                dialog.setView(createItemsView(dialog));
            }
            if (positiveText != null) {
                // Null listeners are passed on as they are, so such a button only closes the
                // dialog.
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            // The button exists only once the dialog is shown, so its colour is set from an
            // OnShowListener. A show listener set later on the returned dialog would replace this
            // one and drop the colour.
            if (positiveTextColor != 0) {
                final int color = positiveTextColor;
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface d) {
                        Button button = dialog.getButton(BUTTON_POSITIVE);
                        if (button != null) {
                            button.setTextColor(color);
                        }
                    }
                });
            }
            // With false, the back key and outside taps do not close the dialog; buttons and item
            // rows still do.
            dialog.setCancelable(cancelable);
            if (onDismissListener != null) {
                dialog.setOnDismissListener(onDismissListener);
            }
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        private View createItemsView(final AlertDialog dialog) {
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            list.setPadding(0, AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8));
            for (int a = 0; a < items.length; a++) {
                // The click listener needs a final copy of the loop index: the first row reports 0
                // and the third reports 2.
                final int which = a;
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                // Row gravity follows LocaleController.isRTL, while the icon always comes before
                // the text in child order.
                row.setGravity(Gravity.CENTER_VERTICAL | (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT));
                row.setPadding(AndroidUtilities.dp(24), 0, AndroidUtilities.dp(24), 0);
                row.setBackground(AndroidUtilities.getSelectorDrawable());
                if (itemIcons != null && a < itemIcons.length && itemIcons[a] != 0) {
                    ImageView icon = new ImageView(context);
                    icon.setScaleType(ImageView.ScaleType.CENTER);
                    icon.setImageResource(itemIcons[a]);
                    icon.setColorFilter(new PorterDuffColorFilter(ThemeManager.getThemeColor("windowBackgroundIcon"), PorterDuff.Mode.MULTIPLY));
                    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(AndroidUtilities.dp(24), AndroidUtilities.dp(24));
                    iconParams.rightMargin = AndroidUtilities.dp(24);
                    row.addView(icon, iconParams);
                }
                TextView text = new TextView(context);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                text.setTextColor(ThemeManager.getThemeColor("windowBackgroundPrimaryText"));
                text.setSingleLine(true);
                text.setText(items[a]);
                row.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener field is read at click time. A null listener still lets the
                        // row close the dialog.
                        if (itemsListener != null) {
                            itemsListener.onClick(dialog, which);
                        }
                        dialog.dismiss();
                    }
                });
                list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48)));
            }
            // The list scrolls, so long item lists stay reachable inside the dialog.
            ScrollView scrollView = new ScrollView(context);
            scrollView.addView(list);
            return scrollView;
        }
    }

    /**
     * Builder under its second name.
     */
    public static class AlertDialogBuilder extends Builder {
        /**
         * It adds nothing to Builder, so the two behave alike.
         */
        public AlertDialogBuilder(Context context) {
            super(context);
        }
    }
}
