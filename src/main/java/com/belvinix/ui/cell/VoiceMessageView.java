/*
 * loadData builds a duration label and, unless setNotDrawNickname(true) was called first, a
 * sender-name label. onMeasure gives a fixed 244dp bubble that grows by the name's height, and
 * drawContent paints the bubble, name, button, seek bar and duration in that order. The
 * VoicePlayer instance is the shared state: the button icon, the bar's progress and whether a drag
 * seeks all depend on whether its current message is this one. top() is shared by touch handling
 * and drawing so that the hit areas match what is painted.
 */
package com.belvinix.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.MotionEvent;

import com.belvinix.AndroidUtilities;
import com.belvinix.UserObjects;
import com.belvinix.UserRepository;
import com.belvinix.audio.VoicePlayer;
import com.belvinix.schema.ChannelFullInfo;
import com.belvinix.schema.DocumentAttribute;
import com.belvinix.ui.components.DragHelper;
import com.belvinix.ui.theme.ThemeManager;

/**
 * A voice message in the list: the sender's name (unless told not to draw it), a play button, a
 * seek bar and the duration in a bubble. The button plays or pauses it through VoicePlayer; a drag
 * on the bar seeks when this message is the one playing.
 */
public class VoiceMessageView extends BaseMessageCell {

    public interface Delegate {
        void onPhotoClick(VoiceMessageView view, int index);
    }

    private Delegate delegate;
    private boolean notDrawNickname;
    private StaticLayout nameLayout;
    private StaticLayout durationLayout;
    private final DragHelper seekBar;
    private boolean buttonPressed;

    public VoiceMessageView(Context context) {
        super(context);
        seekBar = new DragHelper(context);
        // A drag seeks only when this view's message is the player's current one; dragging the bar
        // of any other message leaves playback untouched.
        seekBar.setDelegate(progress -> {
            VoicePlayer player = VoicePlayer.getInstance();
            if (player.getCurrentMessage() == messageObject) {
                player.seekTo(progress);
            }
        });
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setNotDrawNickname(boolean value) {
        notDrawNickname = value;
    }

    @Override
    protected void loadData(boolean first, boolean silent) {
        int duration = 0;
        for (DocumentAttribute attribute : messageObject.messageOwner.entities.document.attributes) {
            if (attribute instanceof ChannelFullInfo) {
                duration = attribute.duration;
            }
        }
        // Minutes and seconds are built from whole seconds: 75 gives 1:15 and 5 gives 0:05. With
        // no matching attribute the label reads 0:00.
        durationLayout = new StaticLayout(String.format("%d:%02d", duration / 60, duration % 60), ThemeManager.bubbleTextPaint, AndroidUtilities.dp(60), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        nameLayout = null;
        if (!notDrawNickname) {
            String from = UserObjects.getUserName(UserRepository.getInstance().getUser(messageObject.getFromId()));
            nameLayout = new StaticLayout(from, ThemeManager.replyTitlePaint, AndroidUtilities.dp(220), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        }
        applyFlags(messageObject.messageOwner.flags);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        contentWidth = AndroidUtilities.dp(244);
        // The 64dp covers an 8dp gap above the 48dp button row and 8dp below it. The name's height
        // is added only when a name will be drawn.
        contentHeight = AndroidUtilities.dp(64) + (nameLayout != null ? nameLayout.getHeight() : 0);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), contentHeight + AndroidUtilities.dp(6));
    }

    private int top() {
        // top() is 8dp below the bubble top, and below the name when there is one. contentY is
        // assigned in drawContent, so touch handling uses the value from the latest draw.
        return contentY + AndroidUtilities.dp(8) + (nameLayout != null ? nameLayout.getHeight() : 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int barX = contentX + AndroidUtilities.dp(60);
        // The seek bar gets the first claim on each event, in coordinates relative to its own
        // origin 60dp right of the bubble's left edge at top(). If it consumes the event, the
        // button logic is skipped.
        if (seekBar.onTouch(event.getAction(), x - barX, y - top())) {
            invalidate();
            return true;
        }
        boolean onButton = x >= contentX && x <= contentX + AndroidUtilities.dp(56) && y >= top() && y <= top() + AndroidUtilities.dp(48);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press that starts inside the 56 by 48dp button area is remembered, and the next up
            // event acts on it. Returning false for a press elsewhere leaves the gesture to other
            // handlers.
            buttonPressed = onButton;
            return onButton;
        } else if (event.getAction() == MotionEvent.ACTION_UP && buttonPressed) {
            buttonPressed = false;
            VoicePlayer.getInstance().playMessage(messageObject);
            invalidate();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            buttonPressed = false;
        }
        return false;
    }

    @Override
    protected void drawContent(Canvas canvas, StatusPosition contentInfo) {
        // The bubble is drawn 3dp below the row's top, which leaves 3dp of the row's extra 6dp
        // below it.
        contentY = AndroidUtilities.dp(3);
        Drawable bubble = ThemeManager.bubbleBackgrounds[isOutgoing() ? 0 : 1][isHighlighted() ? 1 : 0];
        setDrawableBounds(bubble, contentX, contentY, contentWidth, contentHeight);
        bubble.draw(canvas);
        if (nameLayout != null) {
            canvas.save();
            canvas.translate(contentX + AndroidUtilities.dp(12), contentY + AndroidUtilities.dp(4));
            nameLayout.draw(canvas);
            canvas.restore();
        }
        boolean playing = VoicePlayer.getInstance().getCurrentMessage() == messageObject && VoicePlayer.isPlaying();
        // Row 1 is the icon while this message is playing and row 2 otherwise; the second index
        // picks the pressed look.
        Drawable button = ThemeManager.roundButtonIcons[playing ? 1 : 2][buttonPressed ? 1 : 0];
        setDrawableBounds(button, contentX + AndroidUtilities.dp(4), top(), AndroidUtilities.dp(48), AndroidUtilities.dp(48));
        button.draw(canvas);

        seekBar.setColors(1298643779, 443005763, -9979069, -9979069, 1298643779);
        seekBar.setSize(AndroidUtilities.dp(120), AndroidUtilities.dp(48));
        seekBar.setProgress(VoicePlayer.getInstance().getCurrentMessage() == messageObject ? VoicePlayer.getInstance().getProgress() : 0);
        canvas.save();
        canvas.translate(contentX + AndroidUtilities.dp(60), top());
        seekBar.draw(canvas);
        // The duration sits 128dp past the bar's origin, just beyond its 120dp width, and 14dp
        // down within the 48dp row.
        canvas.translate(AndroidUtilities.dp(128), AndroidUtilities.dp(14));
        durationLayout.draw(canvas);
        canvas.restore();
    }
}
