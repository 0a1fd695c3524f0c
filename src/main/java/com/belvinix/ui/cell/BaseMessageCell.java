/*
 * Lays out and draws one message's content. setMessageObject calls the subclass's loadData;
 * measuring, onLayout and onDraw then run in that order, each reading the fields the previous step
 * set. measureBubble fixes contentWidth and contentHeight, onLayout derives contentX from them and
 * from the message's direction, and drawBubble sets contentY and paints. onDraw lets drawContent
 * fill a shared StatusPosition, then draws statusLayout where it asks.
 */
package com.belvinix.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.MotionEvent;

import com.belvinix.AndroidUtilities;
import com.belvinix.AssetFileManager;
import com.belvinix.MessageObject;
import com.belvinix.UserObjects;
import com.belvinix.UserRepository;
import com.belvinix.schema.Document;
import com.belvinix.ui.theme.ThemeManager;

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

    /**
     * Left edge of the content, set by onLayout; it is also the left bound that onContentTouch
     * tests taps against.
     */
    protected int contentX;
    /**
     * Top of the content; drawBubble sets it to 3dp on every draw.
     */
    protected int contentY;
    protected int contentWidth;
    protected int contentHeight;
    protected boolean hasTextContent;
    /**
     * False from bind until the next onLayout.
     */
    protected boolean wasLayout;
    /**
     * The message's status line and its width. The wire message carries no time of its own (its
     * date field holds the dialog id), so no subclass has one to show and it stays null.
     */
    protected StaticLayout statusLayout;
    protected int statusWidth;
    protected int flags;
    /**
     * Reused on every draw instead of allocating one per frame; onDraw resets its visible flag
     * before each use.
     */
    private final StatusPosition statusPosition = new StatusPosition();
    /**
     * Set on a down press inside the content and cleared on release or cancel, so a release counts
     * as a tap only when the press began on the content.
     */
    private boolean contentPressed;

    public BaseMessageCell(Context context) {
        super(context);
    }

    /**
     * Binds the message and loads its content.
     */
    @Override
    public void setMessageObject(MessageObject messageObject) {
        super.setMessageObject(messageObject);
        // The new message needs a fresh layout pass before contentX is valid again.
        wasLayout = false;
        if (messageObject != null) {
            // A null message binds nothing, so subclasses can rely on messageObject being set
            // inside loadData.
            loadData(true, false);
        }
        // The content size may have changed with the new message, so the view is measured again.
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
        // Turns a width and height into the right and bottom edges that setBounds expects.
        drawable.setBounds(x, y, x + width, y + height);
    }

    protected void setDrawablePosition(Drawable drawable, int x, int y) {
        setDrawableBounds(drawable, x, y, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    /**
     * The sender's name for the top of a bubble, 220dp wide.
     */
    protected StaticLayout createNameLayout() {
        String from = UserObjects.getUserName(UserRepository.getInstance().getUser(messageObject.getFromId()));
        return new StaticLayout(from, ThemeManager.replyTitlePaint, AndroidUtilities.dp(220), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
    }

    /**
     * Whether the message's document is on this device, in the cache or in the downloads.
     */
    protected boolean isDocumentOnDevice() {
        Document document = messageObject.messageOwner.entities.document;
        return AssetFileManager.getFile(document, true).exists() || AssetFileManager.getFile(document, false).exists();
    }

    /**
     * A bubble 244dp wide, as high as the layouts one under another (null ones skipped) and its
     * padding.
     */
    protected void measureBubble(int widthMeasureSpec, StaticLayout... layouts) {
        // Width is fixed at 244dp and height starts at 16dp of padding. At density 1, with layouts
        // 40 and 60 px high, contentHeight is 116 and the view is 122 high, leaving 6dp around the
        // bubble, whose top sits at 3dp.
        contentWidth = AndroidUtilities.dp(244);
        contentHeight = AndroidUtilities.dp(16);
        for (StaticLayout layout : layouts) {
            contentHeight += layout != null ? layout.getHeight() : 0;
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), contentHeight + AndroidUtilities.dp(6));
    }

    /**
     * Follows a tap on the content: a press that begins on it runs onTap when it is released.
     * Returns what onTouchEvent returns.
     */
    protected boolean onContentTouch(MotionEvent event, Runnable onTap) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only the horizontal position is tested, so a press anywhere in the row's height
            // within the content's width counts.
            contentPressed = event.getX() >= contentX && event.getX() <= contentX + contentWidth;
            return contentPressed;
        } else if (event.getAction() == MotionEvent.ACTION_UP && contentPressed) {
            contentPressed = false;
            // The tap runs once, after the press flag is cleared.
            onTap.run();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            contentPressed = false;
        }
        return false;
    }

    /**
     * Draws the bubble over the content, 3dp from the top, and in it the layouts one under another
     * (null ones skipped).
     */
    protected void drawBubble(Canvas canvas, StaticLayout... layouts) {
        contentY = AndroidUtilities.dp(3);
        // The first index picks outgoing (0) or incoming (1); the second picks the highlighted
        // state.
        Drawable bubble = ThemeManager.bubbleBackgrounds[isOutgoing() ? 0 : 1][isHighlighted() ? 1 : 0];
        setDrawableBounds(bubble, contentX, contentY, contentWidth, contentHeight);
        bubble.draw(canvas);
        canvas.save();
        // Text starts 12dp in from the bubble's left and 8dp down from its top; each layout is
        // drawn below the previous one by translating by its height.
        canvas.translate(contentX + AndroidUtilities.dp(12), contentY + AndroidUtilities.dp(8));
        for (StaticLayout layout : layouts) {
            if (layout != null) {
                layout.draw(canvas);
                canvas.translate(0, layout.getHeight());
            }
        }
        canvas.restore();
    }

    /**
     * Places the content: outgoing messages at the right, 10dp from the edge, others at the left.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // At density 1 on a 1080 px wide row, an outgoing 244 px bubble gets contentX 1080 - 244 -
        // 10 = 826; an incoming one always gets 10.
        contentX = isOutgoing() ? getMeasuredWidth() - contentWidth - AndroidUtilities.dp(10) : AndroidUtilities.dp(10);
        wasLayout = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reset before each draw, so a subclass that does not set it draws no status.
        statusPosition.visible = false;
        drawContent(canvas, statusPosition);
        if (statusPosition.visible && statusLayout != null) {
            canvas.save();
            // The status is drawn with its right edge at x and its bottom at y.
            canvas.translate(statusPosition.x - statusWidth, statusPosition.y - statusLayout.getHeight());
            statusLayout.draw(canvas);
            canvas.restore();
        }
    }
}
