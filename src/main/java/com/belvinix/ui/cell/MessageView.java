/*
 * A list item that hosts one message-specific content view, chosen in setMessage by message type:
 * photo, album or secret media, text, file, audio, contact or voice. It forwards lifecycle,
 * drawing, layout, measuring, touch, press and highlight calls to that view. Each content view
 * gets an adapter that relays its callbacks to this view's Delegate, passing this MessageView as
 * the view argument and doing nothing or returning a default when no delegate is set. The adapters
 * read the delegate field at callback time, so a delegate set after setMessage still receives
 * events.
 */
package com.belvinix.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.text.style.CharacterStyle;
import android.view.MotionEvent;
import android.view.View;

import com.belvinix.ImageLoader;
import com.belvinix.ImageReceiver;
import com.belvinix.ChatManager2;
import com.belvinix.ChatUtils;
import com.belvinix.MessageObject;
import com.belvinix.schema.Album;
import com.belvinix.schema.FileLocationBase;
import com.belvinix.ui.PhotoViewer;

public class MessageView extends ExpandableView {
    /**
     * Null until setMessage matches a message type. Every forwarding method checks for null and
     * falls back to ExpandableView behavior or a default value.
     */
    private MessageContentView contentView;
    private Delegate delegate;

    /**
     * Callbacks the host receives from whichever content view is active. Each view argument is
     * this MessageView, never the inner content view.
     */
    public interface Delegate {
        boolean shouldAllowAction();
        boolean canSelectMessage(MessageObject message);

        void onLinkClicked(MessageObject message, CharacterStyle span, boolean longPress);

        void onLoadStart(MessageView view);
        void onPhotoClick(MessageView view, int index);
        void onDocumentClick(MessageView view, FileLocationBase location, int index);
        void onButtonClick(MessageView view, long forwardFrom);
        void onRetry(MessageView view);
        void onRemove(MessageView view);
        void onDismiss(MessageView view);
        void onContentClick(MessageView view);
    }

    public MessageView(Context context) {
        super(context);
    }

    public View getCustomView() {
        return contentView;
    }

    public MessageObject getMessageObject() {
        return contentView != null ? contentView.getMessageObject() : null;
    }

    /**
     * Only content views that implement ImageHolder expose an image receiver. Any other type
     * yields null.
     */
    public ImageReceiver getPhotoImage() {
        return contentView instanceof MessageContentView.ImageHolder ? ((MessageContentView.ImageHolder) contentView).getImageReceiver() : null;
    }

    public void recycle() {
        // Recycling reaches only content views that implement Recyclable. Others are left
        // untouched.
        if (contentView instanceof MessageContentView.Recyclable) {
            ((MessageContentView.Recyclable) contentView).recycle();
        }
    }

    /**
     * The content view is never added as a child here; it is drawn, laid out and measured by
     * explicit calls, so window attach and detach must be forwarded by hand.
     */
    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (contentView != null) {
            contentView.onAttachedToWindow();
        }
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (contentView != null) {
            contentView.onDetachedFromWindow();
        }
    }

    @Override protected void onDraw(Canvas canvas) {
        if (contentView != null) {
            contentView.draw(canvas);
        }
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (contentView == null) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }

        // The content view receives the same bounds this view was given.
        contentView.layout(left, top, right, bottom);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (contentView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        contentView.measure(widthMeasureSpec, heightMeasureSpec);
        // This view takes on the content view's measured size, so the row's size comes from the
        // message content.
        setMeasuredDimension(contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        if (contentView == null) {
            return super.onTouchEvent(event);
        }

        // Touch handling belongs entirely to the content view, and its return value decides
        // whether this view consumes the event.
        return contentView.onTouchEvent(event);
    }

    @Override protected void reset() {
        if (contentView != null) {
            contentView.reset();
        }
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setHighlighted(boolean highlighted) {
        if (contentView != null) {
            contentView.setHighlighted(highlighted);
        }
    }

    /**
     * Since the content is drawn in this view's onDraw, a change in press state needs the
     * invalidate below to show.
     */
    @Override public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (contentView != null) {
            contentView.setPressed(pressed);
        }
        invalidate();
    }

    public boolean isChecked() {
        return contentView != null && contentView.isChecked();
    }

    public boolean isPinned() {
        return contentView != null && contentView.isPinned();
    }

    public void setMessage(MessageObject message, boolean firstInChat, boolean lastMessageInChat) {
        // An existing content view is only replaced or rebound if it accepts this message
        if (contentView != null && !contentView.canBind(message)) return;

        // True when a content view already existed. It triggers the requestLayout at the end,
        // because the new or rebound content may have a different size.
        final boolean animated = contentView != null;
        // Type checks run in this order and the first match wins. A message that matches no type,
        // or a null message, leaves any existing content view in place, and that view is then
        // rebound below.
        if (message != null) {
            if (message.isPhoto()) {
                MediaMessageView photoView = new MediaMessageView(getContext());
                photoView.setDelegate(new MediaMessageView.Delegate() {
                    @Override public boolean shouldAllowAction() {
                        // With no delegate set, actions default to allowed.
                        return delegate != null ? delegate.shouldAllowAction() : true;
                    }

                    @Override public void onPhotoClick(MediaMessageView view, int index) {
                        if (delegate != null) delegate.onPhotoClick(MessageView.this, index);
                    }

                    @Override public void onLinkClicked(MessageObject message, CharacterStyle span, boolean longPress) {
                        if (delegate != null) delegate.onLinkClicked(message, span, longPress);
                    }

                    @Override public void onDismiss(MediaMessageView view) {
                        if (delegate != null) delegate.onDismiss(MessageView.this);
                    }

                    @Override public void onRemove(MediaMessageView view) {
                        if (delegate != null) delegate.onRemove(MessageView.this);
                    }
                });
                contentView = photoView;
            } else if (message.isAlbum() || message.isSecretMedia()) {
                // The album is looked up once, when this view is built, and captured by the
                // callbacks below. It may be null, which onTitleClicked checks before use.
                Album album = ChatManager2.getInstance().getDialog(message.messageOwner.entities.count);
                AlbumPreviewView albumPreviewView = new AlbumPreviewView(getContext());
                albumPreviewView.setDelegate(new AlbumPreviewView.AlbumPreviewDelegate() {
                    @Override public void onPhotoClicked(int index, FileLocationBase photoSize) {
                        if (delegate != null) {
                            // Secret media in a secret album, or sent by this user, is routed to
                            // onRetry instead of opening the document.
                            if (message.isSecretMedia() && (ChatUtils.isSecret(album) || message.isOutgoing())) {
                                delegate.onRetry(MessageView.this);
                            } else {
                                delegate.onDocumentClick(MessageView.this, photoSize, index);
                            }
                        }
                    }

                    @Override public void onTitleClicked() {
                        if (delegate != null && album != null) {
                            delegate.onButtonClick(MessageView.this, album.photoCount);
                        }
                    }

                    @Override public boolean isImageHidden(FileLocationBase photoSize) {
                        return PhotoViewer.getInstance().isFileHidden(photoSize);
                    }

                    @Override public boolean shouldAutoDownload() {
                        return ImageLoader.getInstance().isAutoDownload(message);
                    }
                });
                contentView = albumPreviewView;
            } else if (message.isText()) {
                // Text content gets no adapter, so none of this view's Delegate callbacks come
                // from it.
                contentView = new TextMessageView(getContext());
            } else if (message.isFile()) {
                FileMessageView fileView = new FileMessageView(getContext());
                fileView.setDelegate(new FileMessageView.Delegate() {
                    @Override public boolean shouldAllowAction() {
                        return delegate != null ? delegate.shouldAllowAction() : true;
                    }

                    @Override public void onRetry() {
                        if (delegate != null) delegate.onRetry(MessageView.this);
                    }

                    @Override public void onLoadStart() {
                        if (delegate != null) delegate.onLoadStart(MessageView.this);
                    }

                    @Override public void onContentClick(FileMessageView view) {
                        if (delegate != null) delegate.onContentClick(MessageView.this);
                    }

                    @Override public void onPhotoClick(FileMessageView view, int index) {
                        if (delegate != null) delegate.onPhotoClick(MessageView.this, index);
                    }
                });
                // Passes true when the sender id from getFromId() is positive.
                fileView.setNotDrawNickname(message.getFromId() > 0);

                contentView = fileView;
            } else if (message.isAudio()) {
                AudioMessageView audioView = new AudioMessageView(getContext());
                audioView.setDelegate(new AudioMessageView.Delegate() {
                    @Override public boolean shouldAllowAction() {
                        return delegate != null ? delegate.shouldAllowAction() : true;
                    }

                    @Override public void onRetry() {
                        if (delegate != null) delegate.onRetry(MessageView.this);
                    }

                    @Override public void onLoadStart() {
                        if (delegate != null) delegate.onLoadStart(MessageView.this);
                    }

                    @Override public void onContentClick(AudioMessageView view) {
                        if (delegate != null) delegate.onContentClick(MessageView.this);
                    }

                    @Override public void onPhotoClick(AudioMessageView view, int index) {
                        if (delegate != null) delegate.onPhotoClick(MessageView.this, index);
                    }
                });

                audioView.setNotDrawNickname(message.getFromId() > 0);
                contentView = audioView;
            } else if (message.isContact()) {
                ContactMessageView contactMessageView = new ContactMessageView(getContext());
                contactMessageView.setDelegate(new ContactMessageView.Delegate() {
                    @Override public void onContentClick(ContactMessageView view) {
                        if (delegate != null) delegate.onContentClick(MessageView.this);
                    }

                    @Override public boolean canSelectMessage(MessageObject message) {
                        // Without a delegate, selection defaults to false, unlike
                        // shouldAllowAction, which defaults to true.
                        return delegate != null ? delegate.canSelectMessage(message) : false;
                    }
                });
                contentView = contactMessageView;
            } else if (message.isVoice()) {
                VoiceMessageView voiceMessageView = new VoiceMessageView(getContext());
                voiceMessageView.setDelegate(new VoiceMessageView.Delegate() {
                    @Override public void onPhotoClick(VoiceMessageView view, int index) {
                        if (delegate != null) delegate.onPhotoClick(MessageView.this, index);
                    }
                });
                voiceMessageView.setNotDrawNickname(message.getFromId() > 0);
                contentView = voiceMessageView;
            }
        }

        // Runs for both a freshly created view and a retained one. The parent link is set before
        // the message is bound in both cases.
        if (contentView != null) {
            contentView.setParentView(this);
            contentView.setMessageObject(message);
        }

        if (animated) requestLayout();
    }

    /**
     * Only MediaMessageView receives progress. Other content types ignore the call.
     */
    public void setProgress(int i, int count) {
        if (contentView instanceof MediaMessageView) {
            ((MediaMessageView) contentView).setProgress(i, count);
        }
    }

    public void resetDownload() {
        // Only content views that implement DownloadResettable can reset a download. Other types
        // ignore the call.
        if (contentView instanceof MessageContentView.DownloadResettable) {
            ((MessageContentView.DownloadResettable) contentView).resetDownload();
        }
    }
}
