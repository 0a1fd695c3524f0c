package com.belvinix.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.belvinix.AndroidUtilities;
import com.belvinix.AssetFileManager;
import com.belvinix.UserObjects;
import com.belvinix.UserRepository;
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
    private boolean pressed;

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
        Document document = messageObject.messageOwner.entities != null ? messageObject.messageOwner.entities.document : null;
        String name = document instanceof DocumentFull ? ((DocumentFull) document).fileName : null;
        CharSequence text = (TextUtils.isEmpty(name) ? "file" : name) + "\n" + ((document != null ? document.size : 0) / 1024) + " KB";
        textLayout = new StaticLayout(text, ThemeManager.bubbleTextPaint, AndroidUtilities.dp(220), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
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
        contentHeight = textLayout.getHeight() + (nameLayout != null ? nameLayout.getHeight() : 0) + AndroidUtilities.dp(16);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), contentHeight + AndroidUtilities.dp(6));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressed = event.getX() >= contentX && event.getX() <= contentX + contentWidth;
            return pressed;
        } else if (event.getAction() == MotionEvent.ACTION_UP && pressed) {
            pressed = false;
            if (delegate != null && delegate.shouldAllowAction()) {
                Document document = messageObject.messageOwner.entities.document;
                if (AssetFileManager.getFile(document, true).exists() || AssetFileManager.getFile(document, false).exists()) {
                    delegate.onContentClick(this);
                } else {
                    delegate.onLoadStart();
                }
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
        if (nameLayout != null) {
            nameLayout.draw(canvas);
            canvas.translate(0, nameLayout.getHeight());
        }
        textLayout.draw(canvas);
        canvas.restore();
    }
}
