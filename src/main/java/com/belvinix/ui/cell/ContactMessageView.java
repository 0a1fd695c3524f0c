package com.belvinix.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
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
    private boolean pressed;

    public ContactMessageView(Context context) {
        super(context);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void loadData(boolean first, boolean silent) {
        Peer contact = messageObject.messageOwner.entities.game;
        String name = contact != null ? UserObjects.getUserName(UserRepository.getInstance().getUser(contact.peerId)) : "";
        nameLayout = new StaticLayout(name, ThemeManager.replyTitlePaint, AndroidUtilities.dp(220), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        applyFlags(messageObject.messageOwner.flags);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        contentWidth = AndroidUtilities.dp(244);
        contentHeight = nameLayout.getHeight() + AndroidUtilities.dp(16);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), contentHeight + AndroidUtilities.dp(6));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressed = event.getX() >= contentX && event.getX() <= contentX + contentWidth;
            return pressed;
        } else if (event.getAction() == MotionEvent.ACTION_UP && pressed) {
            pressed = false;
            if (delegate != null) {
                delegate.onContentClick(this);
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            pressed = false;
        }
        return false;
    }

    @Override
    protected void drawContent(Canvas canvas, StatusPosition contentInfo) {
        contentY = AndroidUtilities.dp(3);
        Drawable bubble = ThemeManager.bubbleBackgrounds[isOutgoing() ? 0 : 1][isHighlighted() ? 1 : 0];
        setDrawableBounds(bubble, contentX, contentY, contentWidth, contentHeight);
        bubble.draw(canvas);
        canvas.save();
        canvas.translate(contentX + AndroidUtilities.dp(12), contentY + AndroidUtilities.dp(8));
        nameLayout.draw(canvas);
        canvas.restore();
    }
}
