/*
 * Shows a shared contact's user name in a message bubble and reports taps to a Delegate. loadData
 * builds the name layout from the bound message, and onMeasure and drawContent hand that same
 * layout to the base cell's bubble helpers. onTouchEvent passes a click action to onContentTouch.
 * loadData must run before measuring or drawing, since both read nameLayout.
 */
package com.belvinix.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.MotionEvent;

import com.belvinix.AndroidUtilities;
import com.belvinix.MessageObject;
import com.belvinix.UserObjects;
import com.belvinix.UserRepository;
import com.belvinix.schema.Peer;
import com.belvinix.ui.theme.ThemeManager;

/**
 * A shared contact: the user's name in a bubble. A tap opens it.
 */
public class ContactMessageView extends BaseMessageCell {

    public interface Delegate {
        void onContentClick(ContactMessageView view);

        boolean canSelectMessage(MessageObject message);
    }

    private Delegate delegate;
    private StaticLayout nameLayout;

    public ContactMessageView(Context context) {
        super(context);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void loadData(boolean first, boolean silent) {
        // The contact is read from entities.game. When it is null the name is empty, so the bubble
        // still gets a layout, just with no text.
        Peer contact = messageObject.messageOwner.entities.game;
        String name = contact != null ? UserObjects.getUserName(UserRepository.getInstance().getUser(contact.peerId)) : "";
        // The name wraps at 220dp, using the reply title paint from the theme.
        nameLayout = new StaticLayout(name, ThemeManager.replyTitlePaint, AndroidUtilities.dp(220), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        applyFlags(messageObject.messageOwner.flags);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureBubble(widthMeasureSpec, nameLayout);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The lambda runs only when onContentTouch decides a click happened. With no delegate set,
        // the tap does nothing.
        return onContentTouch(event, () -> {
            if (delegate != null) {
                delegate.onContentClick(this);
            }
        });
    }

    @Override
    protected void drawContent(Canvas canvas, StatusPosition contentInfo) {
        drawBubble(canvas, nameLayout);
    }
}
