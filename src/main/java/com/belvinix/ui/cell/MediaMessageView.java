/*
 * Shows a photo message: a 200dp square image drawn through an ImageReceiver, an optional caption
 * under it, and a progress count over it while sending. loadData picks the photo size, builds the
 * caption and drops any progress. onMeasure sizes the cell from the caption. drawContent places
 * the image each frame, which also sets the area that onTouchEvent tests. The ImageReceiver
 * follows this view's window attachment, and setProgress has to be called after loadData because
 * binding clears the progress layout.
 */
package com.belvinix.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.style.CharacterStyle;
import android.view.MotionEvent;

import com.belvinix.AndroidUtilities;
import com.belvinix.AssetFileManager;
import com.belvinix.ImageReceiver;
import com.belvinix.MessageObject;
import com.belvinix.schema.PhotoSize;
import com.belvinix.ui.theme.ThemeManager;

/**
 * A photo message: the photo, 200dp wide, with its caption under it; while the photo is being
 * sent, the progress as "i/count".
 */
public class MediaMessageView extends BaseMessageCell implements BaseMessageCell.ImageReceiverHolder {

    public interface Delegate {
        boolean shouldAllowAction();

        void onPhotoClick(MediaMessageView view, int index);

        void onLinkClicked(MessageObject message, CharacterStyle span, boolean longPress);

        void onDismiss(MediaMessageView view);

        void onRemove(MediaMessageView view);
    }

    private final ImageReceiver imageReceiver;
    private Delegate delegate;
    private StaticLayout captionLayout;
    private StaticLayout progressLayout;
    /**
     * True from a DOWN inside the photo until that gesture ends. A click fires only while it is
     * set.
     */
    private boolean photoPressed;

    public MediaMessageView(Context context) {
        super(context);
        imageReceiver = new ImageReceiver(this);
        imageReceiver.setRoundRadius(AndroidUtilities.dp(6));
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public ImageReceiver getImageReceiver() {
        return imageReceiver;
    }

    /**
     * Shows the sending progress: photo i of count.
     */
    public void setProgress(int i, int count) {
        // The text is rebuilt on every call: i 2 and count 5 give "2/5". The view is then redrawn,
        // but the count is drawn only while isSending() is true.
        progressLayout = new StaticLayout(i + "/" + count, ThemeManager.captionWhitePaint, AndroidUtilities.dp(60), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        invalidate();
    }

    @Override
    protected void loadData(boolean first, boolean silent) {
        // Picks the thumb closest to AndroidUtilities.getPhotoSize(). With none, the bitmap is
        // cleared so a rebound cell does not keep an earlier message's photo.
        PhotoSize size = AssetFileManager.getClosestPhotoSize(messageObject.photoThumbs, AndroidUtilities.getPhotoSize());
        if (size != null) {
            imageReceiver.setImage(size.location, null, null, null, null, null, size.fileSize, null, 0);
        } else {
            imageReceiver.setImageBitmap(null);
        }
        // Both layouts are cleared on every bind so values from an earlier message never carry
        // over.
        captionLayout = null;
        progressLayout = null;
        if (messageObject.caption != null && messageObject.caption.length() > 0) {
            // The caption wraps at 180dp, inside the 200dp width of the image above it.
            captionLayout = new StaticLayout(messageObject.caption, ThemeManager.captionPaint, AndroidUtilities.dp(180), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        }
        // hasTextContent tells the base cell whether this message has a caption.
        hasTextContent = captionLayout != null;
        applyFlags(messageObject.messageOwner.flags);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        contentWidth = AndroidUtilities.dp(200);
        // Example: a caption 40dp tall gives 200 + 40 + 8 = 248dp of content and a row of 254dp.
        // The extra 6dp is the 3dp that drawContent leaves above the content plus 3dp below it.
        contentHeight = AndroidUtilities.dp(200) + (captionLayout != null ? captionLayout.getHeight() + AndroidUtilities.dp(8) : 0);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), contentHeight + AndroidUtilities.dp(6));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        imageReceiver.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        imageReceiver.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // The hit test uses the image coordinates set in the last drawContent call.
        boolean inside = x >= imageReceiver.getImageX() && x <= imageReceiver.getImageX2() && y >= imageReceiver.getImageY() && y <= imageReceiver.getImageY2();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            photoPressed = inside;
            // Returning false for a DOWN outside the photo lets the touch go elsewhere, and the
            // rest of that gesture is not sent to this view.
            return inside;
        } else if (event.getAction() == MotionEvent.ACTION_UP && photoPressed) {
            photoPressed = false;
            // A click needs the finger to go down and come up on the photo, plus a delegate that
            // allows it. The UP is consumed either way.
            if (inside && delegate != null && delegate.shouldAllowAction()) {
                delegate.onPhotoClick(this, 0);
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Clearing the flag on cancel stops a later UP from counting as a click.
            photoPressed = false;
        }
        return false;
    }

    @Override
    protected void drawContent(Canvas canvas, StatusPosition contentInfo) {
        contentY = AndroidUtilities.dp(3);
        // Setting the coordinates on every draw keeps the image and its touch area in step with
        // contentX.
        imageReceiver.setImageCoords(contentX, contentY, AndroidUtilities.dp(200), AndroidUtilities.dp(200));
        imageReceiver.draw(canvas);
        if (progressLayout != null && isSending()) {
            canvas.save();
            canvas.translate(contentX + AndroidUtilities.dp(8), contentY + AndroidUtilities.dp(8));
            progressLayout.draw(canvas);
            canvas.restore();
        }
        if (captionLayout != null) {
            canvas.save();
            // 208dp is the 200dp image plus an 8dp gap, the same 8dp that onMeasure adds.
            canvas.translate(contentX, contentY + AndroidUtilities.dp(208));
            captionLayout.draw(canvas);
            canvas.restore();
        }
    }
}
