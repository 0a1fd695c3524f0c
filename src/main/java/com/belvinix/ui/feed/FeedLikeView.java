/*
 * Renders one feed row whose content is a LoginMessage: a 48dp rounded thumbnail of its payload
 * photo, a circular badge with the like-count icon on the thumbnail's lower corner, and a sentence
 * from the FeedActionNewLike template with the user's name in bold. setFeedData stores the payload
 * and id, loads a preview when the payload is an ExtendedBundle, and sets the text. onLayout
 * positions the thumbnail by layout direction and drawContent paints it with the badge. Clicks
 * open the payload photo through the listener.
 */
package com.belvinix.ui.feed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.belvinix.AndroidUtilities;
import com.belvinix.AssetFileManager;
import com.belvinix.ImageReceiver;
import com.belvinix.LocaleController;
import com.belvinix.SpanFormatter;
import com.belvinix.UserObjects;
import com.belvinix.UserRepository;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.ExtendedBundle;
import com.belvinix.schema.Feed;
import com.belvinix.schema.FileLocationBase;
import com.belvinix.schema.LoginMessage;
import com.belvinix.schema.Photo;
import com.belvinix.schema.PhotoSize;
import com.belvinix.schema.PhotoSizeEmpty;
import com.belvinix.schema.UpdateState;
import com.belvinix.schema.User;
import com.belvinix.ui.PhotoViewer;

public class FeedLikeView extends FeedItemView implements FeedItemView.MessageBubble {

    private ImageReceiver imageReceiver;
    private Photo likeGroup;
    /**
     * Comes from update.duration; only a positive value lets a click open the photo.
     */
    private int likeId;

    private Paint iconPaint;
    private Drawable iconDrawable;

    public FeedLikeView(Context context) {
        super(context);

        imageReceiver = new ImageReceiver(this);
        imageReceiver.setRoundRadius(AndroidUtilities.dp(8));

        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Fills the badge circle behind the icon.
        iconPaint.setColor(0xfff3475d);

        // mutate keeps this view's drawable state separate from other users of the resource.
        // iconDrawable stays null if the resource is missing.
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_message_like_count);
        if (drawable != null) {
            iconDrawable = drawable.mutate();
        }
    }

    /**
     * Gives the photo viewer this row's receiver, bitmap and radius. The size is -1 when the
     * nearest thumbnail size is missing or empty, or when its location is an UpdateState.
     */
    @Override
    public void fillViewerInfo(PhotoViewer.ThumbInfo info) {
        if (imageReceiver == null) {
            return;
        }
        info.imageReceiver = imageReceiver;
        info.thumb = imageReceiver.getBitmap();
        info.radius = imageReceiver.getRoundRadius();
        PhotoSize thumbSize = AssetFileManager.findPhotoSize(likeGroup.sizes, AndroidUtilities.getThumbSize());
        info.size = thumbSize == null || thumbSize instanceof PhotoSizeEmpty || thumbSize.location instanceof UpdateState ? -1 : thumbSize.fileSize;
    }

    /**
     * True when any size of the payload photo refers to fileLocation: by identity, or also by
     * volumeId and localId when checkOnly is false.
     */
    @Override
    public boolean containsMedia(FileLocationBase fileLocation, boolean checkOnly) {
        if (likeGroup == null) {
            return false;
        }
        for (int a = 0; a < likeGroup.sizes.size(); a++) {
            FileLocationBase loc = likeGroup.sizes.get(a).location;
            if (fileLocation == loc || !checkOnly && loc.volumeId == fileLocation.volumeId && loc.localId == fileLocation.localId) {
                return true;
            }
        }
        return false;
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

    /**
     * Same placement as the other rows: a 48dp square 12dp from the top, on the leading side
     * according to LocaleController.isRTL.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (LocaleController.isRTL) {
            imageReceiver.setImageCoords(getMeasuredWidth() - AndroidUtilities.dp(60), AndroidUtilities.dp(12), AndroidUtilities.dp(48), AndroidUtilities.dp(48));
        }else {
            imageReceiver.setImageCoords(AndroidUtilities.dp(12), AndroidUtilities.dp(12), AndroidUtilities.dp(48), AndroidUtilities.dp(48));
        }
    }

    public void setFeedData(Feed feed) {
        // Other content types return before anything is cleared, so the row keeps its previous
        // image and text.
        if (feed == null || !(feed.content instanceof LoginMessage)) {
            return;
        }
        LoginMessage update = (LoginMessage) feed.content;
        imageReceiver.clearImage();
        // The payload is stored whatever its type; the thumbnail is loaded only for an
        // ExtendedBundle with a usable size near 100, and there is no placeholder otherwise.
        likeGroup = update.payload;
        likeId = update.duration;
        if (update.payload instanceof ExtendedBundle) {
            PhotoSize photoPreview = AssetFileManager.findPhotoSize(likeGroup.sizes, 100);
            if (photoPreview != null && !(photoPreview instanceof PhotoSizeEmpty)) {
                if (!(photoPreview.location instanceof UpdateState)) {
                    imageReceiver.setImage(photoPreview.location, null, "75_75", null, null, null, 0, null, 0);
                }
            }
        }
        User user = UserRepository.getInstance().getUser(feed.offset);
        String name = UserObjects.getUserName(user);

        // Only "un1" is substituted, so the user's name is the only bold part.
        CharSequence baseText = LocaleController.getString("FeedActionNewLike", R.string.FeedActionNewLike);
        int nameStart = TextUtils.indexOf(baseText, "un1");
        if (nameStart >= 0) {
            baseText = SpanFormatter.format(baseText, "un1", user);
        }

        SpannableStringBuilder formatted = new SpannableStringBuilder(baseText);
        if (nameStart >= 0) {
            applyBoldSpan(formatted, nameStart, nameStart + name.length());
        }

        setText(formatted);

        setDate(feed.limit);
        requestLayout();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (imageReceiver.hasImageSet()) {
            imageReceiver.draw(canvas);
        }
        // The badge is drawn only once a bitmap is present, as a 12dp-radius circle centred 8dp in
        // from the thumbnail's lower leading corner.
        if (imageReceiver.hasBitmapImage()) {
            int cx;
            if (LocaleController.isRTL) {
                cx = imageReceiver.getImageX2() - AndroidUtilities.dp(8);
            }
            else {
                cx = imageReceiver.getImageX() + AndroidUtilities.dp(8);
            }
            int cy = imageReceiver.getImageY2() - AndroidUtilities.dp(8);
            canvas.drawCircle(cx, cy, AndroidUtilities.dp(12), iconPaint);
            // The icon offsets here, 5dp left and 4.5dp up from the centre, differ from the
            // comment row's 6dp.
            drawIcon(iconDrawable, cx - AndroidUtilities.dp(5), cy - AndroidUtilities.dp(4.5f));
            iconDrawable.draw(canvas);
        }
    }

    /**
     * Acts only with a payload photo, a positive likeId and a listener; otherwise the click is
     * ignored.
     */
    @Override
    protected void onClicked() {
        if (likeGroup != null && likeId > 0 && listener != null) {
            listener.onPhotoClicked(this, likeGroup, likeId);
        }
    }
}
