/*
 * Base for message content views. It holds a message and a parent view, forwards invalidate and
 * requestLayout to that parent, and keeps a highlighted flag whose change triggers a redraw. The
 * nested interfaces mark optional abilities a subclass may offer. The defaults here are for
 * subclasses to override: canBind is always true, reset does nothing, and isChecked and isPinned
 * are always false.
 */
package com.belvinix.ui.cell;

import android.content.Context;
import android.view.View;

import com.belvinix.ImageReceiver;
import com.belvinix.MessageObject;

/**
 * The content of a message cell. It is not added to the view tree: MessageView drives it by hand
 * (attach, detach, measure, layout, draw, touch) and redraws when it asks for it.
 */
public class MessageContentView extends View {

    /**
     * A content view that shows an image.
     */
    public interface ImageHolder {
        ImageReceiver getImageReceiver();
    }

    /**
     * A content view that lets go of what it holds when its cell is recycled.
     */
    public interface Recyclable {
        void recycle();
    }

    /**
     * A content view whose download can be started over.
     */
    public interface DownloadResettable {
        void resetDownload();
    }

    /**
     * While this is null, redraw and layout requests stop at this view. It has to be set through
     * setParentView before the forwarding below takes effect.
     */
    protected View parentView;
    protected MessageObject messageObject;
    private boolean highlighted;

    public MessageContentView(Context context) {
        super(context);
    }

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    public MessageObject getMessageObject() {
        return messageObject;
    }

    public void setMessageObject(MessageObject messageObject) {
        this.messageObject = messageObject;
    }

    /**
     * Whether this content view may be rebound to the message.
     */
    public boolean canBind(MessageObject message) {
        return true;
    }

    public void reset() {
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        // Through the override below, this also redraws the parent view.
        invalidate();
    }

    protected boolean isHighlighted() {
        return highlighted;
    }

    public boolean isChecked() {
        return false;
    }

    public boolean isPinned() {
        return false;
    }

    // Declared here so MessageView, in this package, can forward attach and detach to it.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void invalidate() {
        super.invalidate();
        if (parentView != null) {
            // Forwarding the redraw makes the parent draw again with this view's new state.
            parentView.invalidate();
        }
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        if (parentView != null) {
            // Forwarding the request makes the parent measure and lay out again.
            parentView.requestLayout();
        }
    }
}
