/*
 * Builds a fixed frame: a reply icon at the left, a hidden avatar beside it, a column with the
 * name and the quoted text, and a close button at the right. setContent fills the texts, shows or
 * hides the avatar, and moves the column's left margin to make room for it. The close button only
 * forwards to the delegate; the panel does not hide itself.
 */
package com.belvinix.ui.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.FileLocationBase;
import com.belvinix.ui.theme.ThemeManager;

/**
 * The bar above a text input that shows what is being replied to: the author's name in its colour,
 * the quoted text, an optional photo, and a close button that tells the delegate.
 */
public class ReplyPanelView extends FrameLayout {

    public interface Delegate {
        void onClose();
    }

    private final TextView nameView;
    private final TextView textView;
    private final AvatarImageView imageView;
    /**
     * May be null, in which case a close tap is ignored.
     */
    private Delegate delegate;

    public ReplyPanelView(Context context) {
        super(context);
        setBackgroundColor(ThemeManager.getColor("windowBackground"));

        ImageView replyIcon = new ImageView(context);
        replyIcon.setImageResource(R.drawable.ic_reply);
        replyIcon.setScaleType(ImageView.ScaleType.CENTER);
        // Same size as the close button on the other side. The column's margins, 52 on the left
        // and 48 on the right, keep the text clear of both.
        addView(replyIcon, LayoutHelper.createFrame(48, 40, Gravity.LEFT | Gravity.TOP));

        imageView = new AvatarImageView(context);
        imageView.setVisibility(GONE);
        // Placed at left 48, just after the icon. With a width of 32 it ends at 80, which is why
        // setContent moves the column to 84 when the photo shows.
        addView(imageView, LayoutHelper.createFrame(32, 32, Gravity.LEFT | Gravity.TOP, 48, 4, 0, 0));

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, LayoutHelper.createFrame(-1, -1, Gravity.LEFT | Gravity.TOP, 52, 2, 48, 0));

        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nameView.setTypeface(AndroidUtilities.getTypeface(1));
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        column.addView(nameView, LayoutHelper.createLinear(-1, -2));

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(ThemeManager.getColor("windowBackgroundSecondaryText"));
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        column.addView(textView, LayoutHelper.createLinear(-1, -2));

        ImageView closeButton = new ImageView(context);
        closeButton.setImageResource(R.drawable.ic_close);
        closeButton.setScaleType(ImageView.ScaleType.CENTER);
        closeButton.setOnClickListener(v -> {
            if (delegate != null) {
                delegate.onClose();
            }
        });
        addView(closeButton, LayoutHelper.createFrame(48, 40, Gravity.RIGHT | Gravity.TOP));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setNameColor(int color) {
        nameView.setTextColor(color);
    }

    /**
     * The photo shows beside the text only when a location is given.
     */
    public void setContent(CharSequence name, CharSequence text, FileLocationBase photo, String photoFilter) {
        nameView.setText(name);
        textView.setText(text);
        ((LinearLayout) nameView.getParent()).setLayoutParams(LayoutHelper.createFrame(-1, -1, Gravity.LEFT | Gravity.TOP, photo != null ? 84 : 52, 2, 48, 0));
        if (photo != null) {
            imageView.setImageLocation(photo, photoFilter, null);
            imageView.setVisibility(VISIBLE);
        } else {
            imageView.setVisibility(GONE);
        }
    }
}
