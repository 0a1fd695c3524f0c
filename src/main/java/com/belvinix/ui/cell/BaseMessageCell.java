package com.belvinix.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.StaticLayout;

import com.belvinix.AndroidUtilities;
import com.belvinix.MessageObject;

/**
 * A message drawn in a bubble-less block: outgoing messages at the right, incoming ones at the
 * left. Subclasses measure their content into contentWidth and contentHeight, load it from the
 * message in loadData and draw it in drawContent, from contentX and contentY, which this class
 * places.
 */
public abstract class BaseMessageCell extends MessageContentView {

    /**
     * A content view whose first image the chat can reach.
     */
    public interface ImageReceiverHolder extends ImageHolder {
    }

    /**
     * Where drawContent wants the status (statusLayout) drawn: over the content, inline after it,
     * or not at all.
     */
    public static class StatusPosition {
        public boolean visible;
        public boolean overlay;
        public boolean inline;
        public int x;
        public int y;
    }

    protected int contentX;
    protected int contentY;
    protected int contentWidth;
    protected int contentHeight;
    protected boolean hasTextContent;
    protected boolean wasLayout;
    /**
     * The message's status line and its width. The wire message carries no time of its own (its
     * date field holds the dialog id), so no subclass has one to show and it stays null.
     */
    protected StaticLayout statusLayout;
    protected int statusWidth;
    protected int flags;
    private final StatusPosition statusPosition = new StatusPosition();

    public BaseMessageCell(Context context) {
        super(context);
    }

    /**
     * Binds the message and loads its content.
     */
    @Override
    public void setMessageObject(MessageObject messageObject) {
        super.setMessageObject(messageObject);
        wasLayout = false;
        if (messageObject != null) {
            loadData(true, false);
        }
        requestLayout();
    }

    protected abstract void loadData(boolean first, boolean silent);

    protected abstract void drawContent(Canvas canvas, StatusPosition contentInfo);

    /**
     * Keeps the message's flags for the status.
     */
    protected void applyFlags(int flags) {
        this.flags = flags;
    }

    protected boolean isOutgoing() {
        return messageObject != null && messageObject.isOut();
    }

    /**
     * A message of the user's not answered by the server yet has a negative id.
     */
    protected boolean isSending() {
        return messageObject != null && messageObject.messageKey < 0;
    }

    /**
     * The chat has no selection of messages.
     */
    protected boolean isSelectionMode() {
        return false;
    }

    protected void setDrawableBounds(Drawable drawable, int x, int y, int width, int height) {
        drawable.setBounds(x, y, x + width, y + height);
    }

    protected void setDrawablePosition(Drawable drawable, int x, int y) {
        setDrawableBounds(drawable, x, y, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    /**
     * Places the content: outgoing messages at the right, 10dp from the edge, others at the left.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        contentX = isOutgoing() ? getMeasuredWidth() - contentWidth - AndroidUtilities.dp(10) : AndroidUtilities.dp(10);
        wasLayout = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        statusPosition.visible = false;
        drawContent(canvas, statusPosition);
        if (statusPosition.visible && statusLayout != null) {
            canvas.save();
            canvas.translate(statusPosition.x - statusWidth, statusPosition.y - statusLayout.getHeight());
            statusLayout.draw(canvas);
            canvas.restore();
        }
    }
}
