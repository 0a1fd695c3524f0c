/*
 * Renders one feed row about a new album: a 48dp rounded cover thumbnail, a small count badge over
 * its lower corner, and a sentence with the user and the album in bold. setFeedData is the entry
 * point. It resolves the user and the album, picks a preview size, loads the image or a shared
 * placeholder, builds the badge layout and fills the text. onLayout then positions the thumbnail
 * and drawContent paints it with the badge. onTouchEvent turns a press that starts on the
 * thumbnail into onClicked, which opens the cover photo when one was loaded and the album
 * otherwise.
 */
package com.belvinix.ui.feed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.belvinix.AndroidUtilities;
import com.belvinix.AssetFileManager;
import com.belvinix.ChatManager2;
import com.belvinix.ChatUtils;
import com.belvinix.ImageReceiver;
import com.belvinix.LocaleController;
import com.belvinix.SpanFormatter;
import com.belvinix.UserObjects;
import com.belvinix.UserRepository;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.Album;
import com.belvinix.schema.Feed;
import com.belvinix.schema.FileLocationBase;
import com.belvinix.schema.Photo;
import com.belvinix.schema.PhotoSize;
import com.belvinix.schema.PhotoSizeEmpty;
import com.belvinix.schema.UpdateState;
import com.belvinix.schema.User;
import com.belvinix.ui.PhotoViewer;
import com.belvinix.ui.components.RoundedIconDrawable;
import com.belvinix.ui.theme.ThemeManager;

public class FeedAlbumCoverView extends FeedItemView implements FeedItemView.MessageBubble {

    private ImageReceiver imageReceiver;
    private boolean pressed;
    private StaticLayout textLayout;
    private int textWidth;
    private int textHeight;
    /**
     * Taken from feed.content.duration, the same value used to look up the album; it is handed to
     * the listener on click.
     */
    private int albumId;
    /**
     * Non-null only when a usable cover preview was found and loaded. It decides whether a click
     * opens the photo or the album, and it backs containsMedia and fillViewerInfo.
     */
    private Photo albumGroup;

    /**
     * Static, so the first instance builds it with the theme colors current at that moment, and
     * every later instance reuses it.
     */
    private static Drawable placeholder;

    public FeedAlbumCoverView(Context context) {
        super(context);

        if (placeholder == null) {
            Drawable drawable = AndroidUtilities.getTintedDrawable(R.drawable.ic_album, 0.3f);
            drawable.setColorFilter(new PorterDuffColorFilter(ThemeManager.getThemeColor("windowBackgroundIcon"), PorterDuff.Mode.MULTIPLY));
            placeholder = new RoundedIconDrawable(ThemeManager.getThemeColor("windowBackgroundPlaceholder"), drawable);
        }

        imageReceiver = new ImageReceiver(this);
        imageReceiver.setRoundRadius(AndroidUtilities.dp(8));
    }

    /**
     * Gives the photo viewer this row's receiver, its current bitmap and its corner radius. The
     * size is -1 when no matching thumbnail size exists, when that size is empty, or when its
     * location is an UpdateState; otherwise it is that size's file size.
     */
    @Override
    public void fillViewerInfo(PhotoViewer.ThumbInfo info) {
        if (imageReceiver == null) {
            return;
        }
        info.imageReceiver = imageReceiver;
        info.thumb = imageReceiver.getBitmap();
        info.radius = imageReceiver.getRoundRadius();
        PhotoSize thumbSize = AssetFileManager.findPhotoSize(albumGroup.sizes, AndroidUtilities.getThumbSize());
        info.size = thumbSize == null || thumbSize instanceof PhotoSizeEmpty || thumbSize.location instanceof UpdateState ? -1 : thumbSize.fileSize;
    }

    /**
     * Reports whether any size of the loaded cover refers to fileLocation. With checkOnly true
     * only the same object counts; with checkOnly false, equal volumeId and localId also match. It
     * is false while no cover is loaded.
     */
    @Override
    public boolean containsMedia(FileLocationBase fileLocation, boolean checkOnly) {
        if (albumGroup == null) {
            return false;
        }
        for (int a = 0; a < albumGroup.sizes.size(); a++) {
            FileLocationBase loc = albumGroup.sizes.get(a).location;
            if (fileLocation == loc || !checkOnly && loc.volumeId == fileLocation.volumeId && loc.localId == fileLocation.localId) {
                return true;
            }
        }
        return false;
    }

    public int getAlbumId() {
        return albumId;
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
     * Places the 48dp thumbnail 12dp from the top and from the leading edge. In RTL its left edge
     * is the width minus 60dp, so its right edge sits 12dp from the view's right. This runs on
     * every layout because the RTL position depends on the measured width.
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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Only a down inside the thumbnail bounds, edges included, arms the press and claims the
        // gesture; any other down falls through to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (x >= imageReceiver.getImageX() && x <= imageReceiver.getImageX() + imageReceiver.getImageWidth() && y >= imageReceiver.getImageY() && y <= imageReceiver.getImageY() + imageReceiver.getImageHeight()) {
                pressed = true;
                result = true;
            }
        } else {
            // An up while armed fires onClicked. result stays false here, so super still receives
            // the up. Other actions leave pressed unchanged.
            if (event.getAction() == MotionEvent.ACTION_UP && pressed) {
                pressed = false;
                onClicked();
            }
        }
        return result || super.onTouchEvent(event);
    }

    public void setFeedData(Feed feed) {
        if (feed == null) {
            return;
        }
        // Resets the badge, image and cover first, so a reused view shows nothing from its
        // previous feed when the album is secret.
        textLayout = null;
        imageReceiver.clearImage();
        albumId = feed.content.duration;
        albumGroup = null;
        User user = UserRepository.getInstance().getUser(feed.offset);
        Album album = ChatManager2.getInstance().getDialog(feed.content.duration);
        // For a secret album neither badge nor image is set and albumGroup stays null, so a click
        // goes to onMessageClicked.
        if (!ChatUtils.isSecret(album)) {
            // The badge text is album.flags printed as a number, laid out in up to 100dp. Only its
            // first line is measured, for centring in the 24dp badge.
            textLayout = new StaticLayout("" + album.flags, ThemeManager.feedTitlePaint, AndroidUtilities.dp(100), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            textWidth = (int) Math.ceil(textLayout.getLineWidth(0));
            textHeight = textLayout.getLineBottom(0);
            Photo group = album.cover;
            if (group != null && !album.isLocked) {
                // Asks for the size nearest 100. An empty size, an UpdateState location, a missing
                // cover or a locked album all fall back to the placeholder.
                PhotoSize photoPreview = AssetFileManager.findPhotoSize(group.sizes, 100);
                if (photoPreview != null && !(photoPreview instanceof PhotoSizeEmpty)) {
                    if (!(photoPreview.location instanceof UpdateState)) {
                        albumGroup = album.cover;
                        imageReceiver.setImage(photoPreview.location, null, "75_75", null, null, null, 0, null, 0);
                    } else {
                        imageReceiver.setImageDrawable(placeholder);
                    }
                } else {
                    imageReceiver.setImageDrawable(placeholder);
                }
            } else {
                imageReceiver.setImageDrawable(placeholder);
            }
        }
        String name = UserObjects.getUserName(user);
        String albumName = ChatUtils.getTitle(album);

        CharSequence baseText = LocaleController.getString("FeedActionNewAlbum", R.string.FeedActionNewAlbum);
        // nameStart is found in the raw template. albumStart is searched only after "un1" has been
        // replaced, so its offset already includes the inserted name.
        int nameStart = TextUtils.indexOf(baseText, "un1");
        if (nameStart >= 0) {
            baseText = SpanFormatter.format(baseText, "un1", user);
        }
        int albumStart = TextUtils.indexOf(baseText, "un2");
        if (albumStart >= 0) {
            baseText = SpanFormatter.format(baseText, "un2", album);
        }

        // The bold ranges run for the lengths of name and albumName, so they cover the inserted
        // text only when SpanFormatter inserts exactly those strings.
        SpannableStringBuilder formatted = new SpannableStringBuilder(baseText);
        if (nameStart >= 0) {
            applyBoldSpan(formatted, nameStart, nameStart + name.length());
        }
        if (albumStart >= 0) {
            applyBoldSpan(formatted, albumStart, albumStart + albumName.length());
        }

        setText(formatted);
        setDate(feed.limit);
        requestLayout();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // The whole view is filled with feedSelectedPaint before the thumbnail and badge are drawn
        // over it.
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), ThemeManager.feedSelectedPaint);
        if (imageReceiver.hasImageSet()) {
            imageReceiver.draw(canvas);
        }

        // photo count badge near the cover's bottom corner
        if (textLayout != null) {
            // The badge overhangs the thumbnail by 4dp. In LTR, x is 4dp left of the image; in
            // RTL, x plus 24dp ends 4dp past the image's right edge; and y plus 24dp ends 4dp
            // below its bottom. With the image at 12..60dp in LTR, the badge spans 8..32dp across
            // and 56..80dp down.
            int x;
            if (LocaleController.isRTL) {
                x = imageReceiver.getImageX2() - AndroidUtilities.dp(20);
            }else {
                x = imageReceiver.getImageX() - AndroidUtilities.dp(4);
            }
            int y = imageReceiver.getImageY2() - AndroidUtilities.dp(20);
            canvas.drawRoundRect(x, y, x + AndroidUtilities.dp(24), y + AndroidUtilities.dp(24), AndroidUtilities.dp(12), AndroidUtilities.dp(12), ThemeManager.feedSuccessPaint);
            canvas.save();
            // Centres the first text line in the 24dp badge and adds a 0.2dp downward nudge. For
            // example, a 10px-wide line at a density of 1 starts 7px in from x.
            canvas.translate(x + (AndroidUtilities.dp(24) - textWidth) / 2.0f, y + (AndroidUtilities.dp(24) - textHeight) / 2.0f + AndroidUtilities.dpf(0.2f));
            textLayout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Does nothing without a listener. Otherwise it opens the loaded cover photo, or the album by
     * albumId when no cover was loaded.
     */
    @Override
    protected void onClicked() {
        if (listener != null) {
            if (albumGroup != null) {
                listener.onPhotoClicked(this, albumGroup, albumId);
            }
            else {
                listener.onMessageClicked(this, albumId);
            }
        }
    }
}
