/*
 * Shows an audio message as a bubble of text built from the document's audio attribute. loadData,
 * run by the base class on bind, builds the layouts that onMeasure sizes and drawContent paints,
 * in the same name-then-text order. Taps go through the base class's content tracking and reach
 * the delegate only when it allows the action.
 */
package com.belvinix.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.belvinix.AndroidUtilities;
import com.belvinix.schema.Document;
import com.belvinix.schema.ChannelFullInfo;
import com.belvinix.schema.DocumentAttribute;
import com.belvinix.ui.theme.ThemeManager;

/**
 * An audio message: the sender's name (unless told not to draw it), the title and performer and
 * the duration in a bubble. A tap plays it once the file is on this device, else asks for it.
 */
public class AudioMessageView extends BaseMessageCell {

    public interface Delegate {
        boolean shouldAllowAction();

        void onRetry();

        void onLoadStart();

        void onContentClick(AudioMessageView view);

        void onPhotoClick(AudioMessageView view, int index);
    }

    private Delegate delegate;
    private boolean notDrawNickname;
    private StaticLayout nameLayout;
    private StaticLayout textLayout;

    public AudioMessageView(Context context) {
        super(context);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setNotDrawNickname(boolean value) {
        // Read by loadData at bind time, so it has to be set before setMessageObject to take
        // effect.
        notDrawNickname = value;
    }

    @Override
    protected void loadData(boolean first, boolean silent) {
        Document document = messageObject.messageOwner.entities != null ? messageObject.messageOwner.entities.document : null;
        DocumentAttribute audio = null;
        if (document != null) {
            // If several attributes match, the last one wins.
            for (DocumentAttribute attribute : document.attributes) {
                if (attribute instanceof ChannelFullInfo) {
                    audio = attribute;
                }
            }
        }
        // Without a title the text says "audio"; with a performer it becomes "performer - title".
        String title = audio != null && !TextUtils.isEmpty(audio.title) ? audio.title : "audio";
        if (audio != null && !TextUtils.isEmpty(audio.performer)) {
            title = audio.performer + " - " + title;
        }
        int duration = audio != null ? audio.duration : 0;
        // The duration in seconds is shown as minutes and zero-padded seconds: 125 gives 2:05, and
        // no attribute gives 0:00.
        CharSequence text = title + "\n" + String.format("%d:%02d", duration / 60, duration % 60);
        textLayout = new StaticLayout(text, ThemeManager.bubbleTextPaint, AndroidUtilities.dp(220), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        nameLayout = notDrawNickname ? null : createNameLayout();
        applyFlags(messageObject.messageOwner.flags);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureBubble(widthMeasureSpec, nameLayout, textLayout);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return onContentTouch(event, () -> {
            // Nothing happens without a delegate or when it refuses; a file already on the device
            // is opened, otherwise its loading is started.
            if (delegate != null && delegate.shouldAllowAction()) {
                if (isDocumentOnDevice()) {
                    delegate.onContentClick(this);
                } else {
                    delegate.onLoadStart();
                }
            }
        });
    }

    @Override
    protected void drawContent(Canvas canvas, StatusPosition contentInfo) {
        // The status info is left untouched, so onDraw never draws a status for this cell.
        drawBubble(canvas, nameLayout, textLayout);
    }
}
