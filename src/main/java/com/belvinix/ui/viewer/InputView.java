/*
 * Builds the quick comment overlay: a text field with a send button fixed at the right edge, both
 * inside one translucent frame. The click listener reads, trims and clears the field, then calls
 * the delegate. hide, reset and clearText let the photo viewer put the field away, with or without
 * its text. Keyboard state comes from the parent's reported keyboard height, and the emoji methods
 * always answer no panel.
 */
package com.belvinix.ui.viewer;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.avatar.chat.R;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.components.SizeNotifierFrameLayout;

/**
 * The quick comment field over the photo viewer: a text field and a send button. Send hands the
 * text to the delegate and empties the field. hide closes the keyboard and the field. It has no
 * emoji panel.
 */
public class InputView extends FrameLayout {

    public interface InputDelegate {
        void onSend(CharSequence text);
    }

    private final SizeNotifierFrameLayout parentLayout;
    private final EditText messageField;
    private InputDelegate delegate;

    public InputView(Context context, SizeNotifierFrameLayout parent) {
        super(context);
        parentLayout = parent;
        setBackgroundColor(0x7f000000);

        messageField = new EditText(context);
        messageField.setHint(LocaleController.getString("AddComment", R.string.AddComment));
        messageField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // White text and a dimmer white hint, for reading against the dark translucent background.
        messageField.setTextColor(0xffffffff);
        messageField.setHintTextColor(0x99ffffff);
        messageField.setMaxLines(4);
        messageField.setBackground(null);
        // The right margin of 48 equals the send button's width, so the text never runs under the
        // button.
        addView(messageField, LayoutHelper.createFrame(-1, -2, Gravity.LEFT | Gravity.CENTER_VERTICAL, 54, 0, 48, 0));

        ImageView sendButton = new ImageView(context);
        sendButton.setImageResource(R.drawable.ic_sendmessage24);
        sendButton.setScaleType(ImageView.ScaleType.CENTER);
        sendButton.setOnClickListener(v -> {
            // The text is a separate String, so the setText below does not change what the
            // delegate gets.
            CharSequence text = messageField.getText().toString().trim();
            messageField.setText("");
            if (delegate != null) {
                delegate.onSend(text);
            }
        });
        addView(sendButton, LayoutHelper.createFrame(48, 48, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
    }

    public void setDelegate(InputDelegate delegate) {
        this.delegate = delegate;
    }

    public void hide() {
        AndroidUtilities.hideKeyboard(messageField);
        // INVISIBLE keeps the view's place in the layout while it is hidden, unlike GONE.
        setVisibility(INVISIBLE);
    }

    public void reset() {
        // Clears before hiding, so the field is already empty when the view is shown again.
        clearText();
        hide();
    }

    public void clearText() {
        messageField.setText("");
    }

    public boolean isKeyboardShown() {
        // A keyboard height of 20dp or less counts as no keyboard.
        return parentLayout.getKeyboardHeight() > AndroidUtilities.dp(20);
    }

    public boolean isEmojiShown() {
        return false;
    }

    public int getEmojiPadding() {
        return 0;
    }

    public boolean isInputView(View view) {
        return false;
    }
}
