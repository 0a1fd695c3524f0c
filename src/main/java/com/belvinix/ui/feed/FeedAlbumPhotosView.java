/*
 * Renders one feed row about photos added to an album: a 48dp rounded cover thumbnail at the top
 * left, a count badge over its lower-left corner, and a sentence with the user, a pluralised photo
 * count and the album. setFeedData keeps the whole Feed and derives everything from it, so
 * getAlbumId and onClicked read the album id back from that stored feed. drawContent paints the
 * background, thumbnail and badge. onTouchEvent turns a press that starts on the thumbnail into
 * onClicked, which opens the cover photo when one was loaded and the album otherwise.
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

public class FeedAlbumPhotosView extends FeedItemView implements FeedItemView.MessageBubble {

    private ImageReceiver imageReceiver;
    private boolean pressed;
    private StaticLayout textLayout;
    private int textWidth;
    private int textHeight;
    /**
     * Set by setFeedData. getAlbumId and onClicked dereference it, so setFeedData must first have
     * run with a non-null feed.
     */
    private Feed feedPost;
    private Photo albumGroup;

    /**
     * Static, so the first instance of this class builds it with the theme colors of that moment
     * and later instances reuse it; it is separate from the album cover row's placeholder.
     */
    private static Drawable placeholder;

    public FeedAlbumPhotosView(Context context) {
        super(context);

        if (placeholder == null) {
            Drawable drawable = AndroidUtilities.getTintedDrawable(R.drawable.ic_album, 0.3f);
            drawable.setColorFilter(new PorterDuffColorFilter(ThemeManager.getThemeColor("windowBackgroundIcon"), PorterDuff.Mode.MULTIPLY));
            placeholder = new RoundedIconDrawable(ThemeManager.getThemeColor("windowBackgroundPlaceholder"), drawable);
        }

        imageReceiver = new ImageReceiver(this);
        imageReceiver.setRoundRadius(AndroidUtilities.dp(8));
        // The thumbnail position is fixed here, 12dp from the top and left. There is no RTL
        // mirroring, since this class does not override onLayout.
        imageReceiver.setImageCoords(AndroidUtilities.dp(12), AndroidUtilities.dp(12), AndroidUtilities.dp(48), AndroidUtilities.dp(48));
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
        PhotoSize thumbSize = AssetFileManager.findPhotoSize(albumGroup.sizes, AndroidUtilities.getThumbSize());
        info.size = thumbSize == null || thumbSize instanceof PhotoSizeEmpty || thumbSize.location instanceof UpdateState ? -1 : thumbSize.fileSize;
    }

    /**
     * Matches fileLocation against every size of the loaded cover: by identity, and also by
     * volumeId and localId when checkOnly is false. It is false when no cover is loaded.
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

    /**
     * Reads the id from the stored feed rather than from a cached field, so it always follows the
     * feed set last.
     */
    public int getAlbumId() {
        return feedPost.content.duration;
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
        boolean result = false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Only a down inside the thumbnail, edges included, arms the press. A later up fires
        // onClicked, and super still receives that up.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (x >= imageReceiver.getImageX() && x <= imageReceiver.getImageX() + imageReceiver.getImageWidth() && y >= imageReceiver.getImageY() && y <= imageReceiver.getImageY() + imageReceiver.getImageHeight()) {
                pressed = true;
                result = true;
            }
        } else {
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
        // Clears the previous badge, image and cover up front, so a secret album leaves the row
        // with no image, no badge and no photo to open.
        textLayout = null;
        imageReceiver.clearImage();
        feedPost = feed;
        albumGroup = null;
        User user = UserRepository.getInstance().getUser(feed.offset);
        Album album = ChatManager2.getInstance().getDialog(feed.content.duration);
        if (!ChatUtils.isSecret(album)) {
            // The badge shows feed.content.position, the same number passed to the plural lookup
            // below, so the badge and the sentence agree.
            textLayout = new StaticLayout("" + feed.content.position, ThemeManager.feedTitlePaint, AndroidUtilities.dp(100), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            textWidth = (int) Math.ceil(textLayout.getLineWidth(0));
            textHeight = textLayout.getLineBottom(0);
            Photo group = album.cover;
            if (group != null && !album.isLocked) {
                // A missing, empty or UpdateState-located preview, a missing cover and a locked
                // album all fall back to the placeholder; only a real preview sets albumGroup.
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

        // The count is formatted into the template first. "un1" and "un2" are then looked up in
        // the result, and "un2" is found after the name has been substituted, so its offset
        // already includes the name.
        CharSequence baseText = LocaleController.formatString("FeedActionNewAlbumPhotos", R.string.FeedActionNewAlbumPhotos, LocaleController.getPluralString("AlbumPhotos", feed.content.position));
        int nameStart = TextUtils.indexOf(baseText, "un1");
        if (nameStart >= 0) {
            baseText = SpanFormatter.format(baseText, "un1", user);
        }
        int albumStart = TextUtils.indexOf(baseText, "un2");
        if (albumStart >= 0) {
            baseText = SpanFormatter.format(baseText, "un2", album);
        }

        // Bold spans start at the recorded offsets and run for the name and title lengths, so they
        // match the inserted text only when SpanFormatter inserts exactly those strings.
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
        canvas.drawRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), ThemeManager.feedSelectedPaint);
        if (imageReceiver.hasImageSet()) {
            imageReceiver.draw(canvas);
        }

        // photo count badge at a fixed spot over the cover
        if (textLayout != null) {
            // Fixed coordinates: the 24dp badge spans 8..32dp across and 40..64dp down,
            // overhanging the 12..60dp thumbnail by 4dp on its left and bottom.
            int x = AndroidUtilities.dp(8);
            int y = AndroidUtilities.dp(40);
            canvas.drawRoundRect(x, y, x + AndroidUtilities.dp(24), y + AndroidUtilities.dp(24), AndroidUtilities.dp(12), AndroidUtilities.dp(12), ThemeManager.feedSuccessPaint);
            canvas.save();
            // Centres the text line in the badge and adds a 0.2dp downward nudge. For example, a
            // 14px-tall line at a density of 1 starts 5px below y, plus the nudge.
            canvas.translate(x + (AndroidUtilities.dp(24) - textWidth) / 2.0f, y + (AndroidUtilities.dp(24) - textHeight) / 2.0f + AndroidUtilities.dpf(0.2f));
            textLayout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Opens the cover photo when one was loaded, otherwise the album, in both cases using the id
     * from the stored feed. Nothing happens without a listener.
     */
    @Override
    protected void onClicked() {
        if (listener != null) {
            if (albumGroup != null) {
                listener.onPhotoClicked(this, albumGroup, getAlbumId());
            }
            else {
                listener.onMessageClicked(this, getAlbumId());
            }
        }
    }
}
