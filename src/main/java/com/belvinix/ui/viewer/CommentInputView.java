/*
 * Builds the comment bar: a hidden top container stacked over a row that holds a text field and a
 * send button, and passes typing and sending on to one delegate. The constructor wires all the
 * views. setDelegate can come later, because each callback checks for a null delegate first.
 * Keyboard state is read from the parent SizeNotifierFrameLayout's keyboard height. The popup and
 * emoji methods behave as if no panel exists: they do nothing, or return false or zero.
 */
package com.belvinix.ui.viewer;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.avatar.chat.R;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.components.SizeNotifierFrameLayout;
import com.belvinix.ui.theme.ThemeManager;

/**
 * The comment field at the bottom of the comments sheet: a view on top (the reply panel) that can
 * be shown and hidden, a text field and a send button. Send hands the text to the delegate and
 * empties the field; empty text is not sent. It has no emoji popup.
 */
public class CommentInputView extends LinearLayout {

    /**
     * Implemented by the owner of the bar. onTextChanged fires on every edit of the field,
     * including the clearing that send does just before onSend.
     */
    public interface CommentInputDelegate {
        void onHeightChanged(int id);
        void onTextChanged(CharSequence text, boolean big);
        void onSend(CharSequence text);
    }

    private final SizeNotifierFrameLayout parentLayout;
    private final FrameLayout topViewContainer;
    private final EditText messageField;
    private CommentInputDelegate delegate;

    public CommentInputView(Context context, SizeNotifierFrameLayout parent) {
        super(context);
        parentLayout = parent;
        setOrientation(VERTICAL);
        setBackgroundColor(ThemeManager.getColor("windowBackground"));

        topViewContainer = new FrameLayout(context);
        // Starts as GONE, so it takes no height and the bar shows only the text row until
        // showTopView.
        topViewContainer.setVisibility(GONE);
        addView(topViewContainer, LayoutHelper.createLinear(-1, -2));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        addView(row, LayoutHelper.createLinear(-1, 48));

        messageField = new EditText(context);
        messageField.setHint(LocaleController.getString("AddComment", R.string.AddComment));
        messageField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // The field grows with its text up to four lines and then scrolls inside itself.
        messageField.setMaxLines(4);
        messageField.setBackground(null);
        messageField.setPadding(AndroidUtilities.dp(16), 0, 0, 0);
        messageField.setGravity(Gravity.CENTER_VERTICAL);
        messageField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (delegate != null) {
                    // big is true for a jump in length. Typing one char gives before 0, count 1,
                    // so 1 > 2 is false. Pasting five chars gives count 5, so 5 > 2 is true.
                    // Deleting one char gives before 1, count 0, so 1 > 1 is false. Deleting two
                    // gives 2 > 1, which is true.
                    delegate.onTextChanged(s, before > count + 1 || count - before > 2);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Width 0 with weight 1 gives the field all the row width that the fixed-size send button
        // leaves.
        row.addView(messageField, LayoutHelper.createLinear(0, -1, 1.0f, Gravity.CENTER_VERTICAL));

        ImageView sendButton = new ImageView(context);
        sendButton.setImageResource(R.drawable.ic_sendmessage24);
        sendButton.setScaleType(ImageView.ScaleType.CENTER);
        sendButton.setOnClickListener(v -> send());
        row.addView(sendButton, LayoutHelper.createLinear(48, 48));
    }

    private void send() {
        // toString makes a separate String, so clearing the field below does not change the text
        // that is passed on.
        CharSequence text = messageField.getText().toString().trim();
        // Whitespace-only input trims to empty, so it is neither sent nor cleared; it stays in the
        // field.
        if (text.length() == 0) {
            return;
        }
        // Clearing runs the watcher first, so the delegate gets onTextChanged with empty text (big
        // when more than one char was removed) before onSend.
        messageField.setText("");
        if (delegate != null) {
            delegate.onSend(text);
        }
    }

    public void setDelegate(CommentInputDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The view goes above the field, height dp high, hidden until showTopView.
     */
    public void addTopView(View view, int height) {
        topViewContainer.addView(view, LayoutHelper.createFrame(-1, height));
    }

    /**
     * animated is not used. openKeyboard moves focus to the field before asking for the keyboard,
     * so typing goes into the field.
     */
    public void showTopView(boolean animated, boolean openKeyboard) {
        topViewContainer.setVisibility(VISIBLE);
        if (openKeyboard) {
            messageField.requestFocus();
            AndroidUtilities.showKeyboard(messageField);
        }
    }

    /**
     * animated is not used. GONE removes the top view's height from the bar.
     */
    public void hideTopView(boolean animated) {
        topViewContainer.setVisibility(GONE);
    }

    /**
     * There is no popup, so there is nothing to hide.
     */
    public void hidePopup(boolean byBackButton) {
    }

    public boolean isPopupShowing() {
        return false;
    }

    public boolean isPopupView(View view) {
        return false;
    }

    public int getEmojiPadding() {
        return 0;
    }

    public boolean isKeyboardVisible() {
        // A keyboard height of 20dp or less counts as no keyboard, so a small inset reported by
        // the parent does not read as an open keyboard.
        return parentLayout.getKeyboardHeight() > AndroidUtilities.dp(20);
    }

    public void closeKeyboard() {
        AndroidUtilities.hideKeyboard(messageField);
    }

    /**
     * Only closes the keyboard. The delegate and the text are kept.
     */
    public void onDestroy() {
        closeKeyboard();
    }
}
