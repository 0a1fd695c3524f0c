/*
 * Shows a file message as a bubble with an optional sender-name layout over two lines of text: the
 * file name and its size. loadData builds both layouts from the message, onMeasure and drawContent
 * pass them to the base cell's bubble helpers, and onTouchEvent routes a tap to the Delegate.
 * notDrawNickname is read only in loadData, so it has to be set before the message is bound to
 * take effect.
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
import com.belvinix.schema.DocumentFull;
import com.belvinix.ui.theme.ThemeManager;

/**
 * A file message: the sender's name (unless told not to draw it), the file name and its size in
 * a bubble. A tap opens the file once it is on this device, else asks for it.
 */
public class FileMessageView extends BaseMessageCell {

    public interface Delegate {
        boolean shouldAllowAction();

        void onRetry();

        void onLoadStart();

        void onContentClick(FileMessageView view);

        void onPhotoClick(FileMessageView view, int index);
    }

    private Delegate delegate;
    private boolean notDrawNickname;
    private StaticLayout nameLayout;
    private StaticLayout textLayout;

    public FileMessageView(Context context) {
        super(context);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setNotDrawNickname(boolean value) {
        notDrawNickname = value;
    }

    @Override
    protected void loadData(boolean first, boolean silent) {
        // entities may be null, and only a DocumentFull carries a file name. A missing or empty
        // name falls back to "file".
        Document document = messageObject.messageOwner.entities != null ? messageObject.messageOwner.entities.document : null;
        String name = document instanceof DocumentFull ? ((DocumentFull) document).fileName : null;
        // The size is divided by 1024 in integer arithmetic, so 1536 shows as "1 KB" and anything
        // under 1024 as "0 KB". With no document the text is "file\n0 KB".
        CharSequence text = (TextUtils.isEmpty(name) ? "file" : name) + "\n" + ((document != null ? document.size : 0) / 1024) + " KB";
        textLayout = new StaticLayout(text, ThemeManager.bubbleTextPaint, AndroidUtilities.dp(220), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        // When the nickname is off, the null nameLayout is passed to measureBubble and drawBubble
        // as it is.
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
            // Nothing happens without a delegate or when the delegate refuses the action.
            // Otherwise a file already on the device opens, and one that is not starts loading.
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
        drawBubble(canvas, nameLayout, textLayout);
    }
}
