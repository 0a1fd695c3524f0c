/*
 * loadData lays the message text out once, after emoji replacement at 16dp, into a StaticLayout no
 * wider than 260dp; onMeasure sizes the bubble around that layout and drawContent hands it to
 * drawBubble. The shared ThemeManager.bubbleTextPaint is set to 16dp here before each use, and
 * null text is treated as empty.
 */
package com.belvinix.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;

import com.belvinix.AndroidUtilities;
import com.belvinix.TextFormatter;
import com.belvinix.ui.theme.ThemeManager;

/**
 * A text message: its text in a bubble, at most 260dp wide.
 */
public class TextMessageView extends BaseMessageCell {

    private StaticLayout textLayout;

    public TextMessageView(Context context) {
        super(context);
    }

    @Override
    protected void loadData(boolean first, boolean silent) {
        CharSequence text = messageObject.messageText != null ? messageObject.messageText : "";
        ThemeManager.bubbleTextPaint.setTextSize(AndroidUtilities.dp(16));
        text = TextFormatter.replaceEmoji(text, ThemeManager.bubbleTextPaint.getFontMetricsInt(), AndroidUtilities.dp(16), false);
        int maxWidth = AndroidUtilities.dp(260);
        // This is the text's natural one-line width, capped at 260dp and rounded up. A 100.3px
        // line gets 101px; a longer text gets the cap and wraps.
        int width = (int) Math.ceil(Math.min(maxWidth, Layout.getDesiredWidth(text, ThemeManager.bubbleTextPaint)));
        // Empty text measures 0 wide, so the layout width is raised to at least 1 pixel.
        textLayout = new StaticLayout(text, ThemeManager.bubbleTextPaint, Math.max(width, 1), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        applyFlags(messageObject.messageOwner.flags);
        hasTextContent = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The bubble adds 24dp across and 16dp down to the text, and the row adds 6dp below that.
        // Before loadData there is no layout, so the row is only the 6dp.
        contentWidth = textLayout != null ? textLayout.getWidth() + AndroidUtilities.dp(24) : 0;
        contentHeight = textLayout != null ? textLayout.getHeight() + AndroidUtilities.dp(16) : 0;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), contentHeight + AndroidUtilities.dp(6));
    }

    @Override
    protected void drawContent(Canvas canvas, StatusPosition contentInfo) {
        if (textLayout == null) {
            return;
        }
        drawBubble(canvas, textLayout);
    }
}
