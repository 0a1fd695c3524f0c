/*
 * Lays out and draws a compact reply header: a coloured 2dp bar, an optional square thumbnail with
 * an optional badge, a sender title and a one-line message excerpt. setMessage resolves the sender
 * name, thumbnail and text from the replied-to message, builds StaticLayouts and sizes bounds;
 * draw then paints from those cached layouts and bounds. The title and text paints and the badge
 * drawable are ThemeManager statics, so sizes and colours set here apply to them everywhere.
 * onAttach and onDetach forward to the thumbnail's ImageReceiver.
 */
package com.belvinix.ui.reply;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.View;

import com.belvinix.AndroidUtilities;
import com.belvinix.AssetFileManager;
import com.belvinix.ChatController;
import com.belvinix.ImageReceiver;
import com.belvinix.LocaleController;
import com.belvinix.MessageObject;
import com.belvinix.TextFormatter;
import com.belvinix.UserObjects;
import com.belvinix.UserRepository;
import com.belvinix.avatar.chat.R;
import com.belvinix.logging.FileLog;
import com.belvinix.schema.MessageMediaVariant4;
import com.belvinix.schema.PhotoSize;
import com.belvinix.schema.Room;
import com.belvinix.schema.User;
import com.belvinix.schema.WrappedWebPage;
import com.belvinix.ui.theme.ThemeManager;

public class ReplyPreview {
    private ImageReceiver avatar;
    private StaticLayout titleLayout;
    private StaticLayout subtitleLayout;
    /**
     * Used as a size holder: left and top stay 0 in setMessage, right holds the width and bottom
     * the height, which getWidth and getHeight add up.
     */
    private Rect bounds = new Rect();
    private int maxWidth;
    private int minWidth;
    /**
     * 0 means no colour, and draw then leaves the title paint's colour unchanged.
     */
    private int highlightColor;
    private boolean hasBadge;
    /**
     * True when no sender name could be found and the title fell back to the Loading string.
     */
    private boolean loading;
    private boolean autoWidth;
    /**
     * Line-left offsets subtracted in draw so the first line of each layout starts exactly at the
     * text column.
     */
    private float titleLeft;
    private float subtitleLeft;

    public ReplyPreview(View contentView, int maxWidth, boolean autoWidth) {
        this.maxWidth = maxWidth;
        this.autoWidth = autoWidth;
        // These sizes go onto static paints, so every user of them sees 12dp and 13dp after
        // construction.
        ThemeManager.replyTitlePaint.setTextSize(AndroidUtilities.dp(12));
        ThemeManager.replyTextPaint.setTextSize(AndroidUtilities.dp(13));
        avatar = new ImageReceiver(contentView);
        avatar.setRoundRadius(AndroidUtilities.dp(4));
    }

    public void draw(Canvas canvas) {
        // Nothing is drawn until setMessage has built at least one layout.
        if (titleLayout == null && subtitleLayout == null) return;

        if (highlightColor != 0) {
            ThemeManager.replyTitlePaint.setColor(highlightColor);
        }
        // The bar is 2dp wide and spans the full height, painted with the title paint so it picks
        // up the highlight colour.
        canvas.drawRoundRect(bounds.left, bounds.top, bounds.left + AndroidUtilities.dp(2), bounds.top + bounds.bottom, AndroidUtilities.dp(2), AndroidUtilities.dp(2), ThemeManager.replyTitlePaint);
        if (avatar.hasImageSet()) {
            // The thumbnail is a 38dp square against the right edge of the bounds.
            avatar.setImageCoords(bounds.right - AndroidUtilities.dp(38), bounds.top, AndroidUtilities.dp(38), AndroidUtilities.dp(38));
            avatar.draw(canvas);

            if (hasBadge) {
                int w = AndroidUtilities.dp(12);
                int h = AndroidUtilities.dp(12);

                // icon centred on the left edge of the thumbnail, inside a 24dp circle
                int l = (bounds.right - AndroidUtilities.dp(38)) - w / 2;
                int t = bounds.top + AndroidUtilities.dp(38) / 2 - h / 2;
                int cx = l + w / 2 - AndroidUtilities.dp(12);
                int cy = t + h / 2 - AndroidUtilities.dp(12);

                canvas.drawRoundRect(cx, cy, cx + AndroidUtilities.dp(24), cy + AndroidUtilities.dp(24), AndroidUtilities.dp(12), AndroidUtilities.dp(12), ThemeManager.replyIconPaint);
                ThemeManager.albumIcon.setColorFilter(0xffffffff, PorterDuff.Mode.SRC_IN);
                ThemeManager.albumIcon.setBounds(l, t, l + w, t + h);
                ThemeManager.albumIcon.draw(canvas);
            }
        }
        if (titleLayout != null) {
            canvas.save();
            // The text column starts 10dp right of the bar; the title sits 4dp down and the
            // subtitle 18dp down.
            canvas.translate(bounds.left - titleLeft + AndroidUtilities.dp(10), bounds.top + AndroidUtilities.dp(4));
            titleLayout.draw(canvas);
            canvas.restore();
        }
        if (subtitleLayout != null) {
            canvas.save();
            canvas.translate(bounds.left - subtitleLeft + AndroidUtilities.dp(10), bounds.top + AndroidUtilities.dp(18));
            subtitleLayout.draw(canvas);
            canvas.restore();
        }
    }

    public int getHeight() {
        // With top at 0 this is just bounds.bottom, the 38dp height set by setMessage.
        return bounds.top + bounds.bottom;
    }

    public int getWidth() {
        // With left at 0 this equals bounds.right, which setMessage and setMinWidth set.
        return bounds.left + bounds.right;
    }

    public boolean hasAvatar() {
        return avatar.hasImageSet();
    }

    public boolean isLoading() {
        return loading;
    }

    public void onAttach() {
        avatar.onAttachedToWindow();
    }

    public void onDetach() {
        avatar.onDetachedFromWindow();
    }

    public void setMessage(MessageObject message) {
        // A null or non-reply message returns early and leaves the previous layouts and bounds in
        // place.
        if (message == null || !message.isReply()) return;
        CharSequence titleText = null;
        CharSequence messageText = null;
        // Fixed preview height of 38dp, matching the thumbnail size.
        int startText = AndroidUtilities.dp(38);
        // Text width starts 8dp below maxWidth and loses another 46dp when a thumbnail is shown.
        int width = maxWidth - AndroidUtilities.dp(8);
        if (message.replyMessageObject != null) {
            MessageObject replyMessageObject = message.replyMessageObject;

            PhotoSize photoSize = null;
            // Stickers, animated stickers and messages whose entities are a WrappedWebPage get no
            // thumbnail, and the null bitmap clears any image from an earlier message.
            if (!replyMessageObject.isSticker() && !replyMessageObject.isAnimatedSticker() && !(replyMessageObject.messageOwner.entities instanceof WrappedWebPage)) {
                photoSize = AssetFileManager.getClosestPhotoSizeWithSize(replyMessageObject.photoThumbs, 80);
            }

            if (photoSize == null) {
                avatar.setImageBitmap(null);
            } else {
                avatar.setImage(photoSize.location, "50_50", null, null, 1);
                width -= AndroidUtilities.dp(46);
            }

            // Name precedence: customReplyName, then the user's name for user-sent messages,
            // otherwise the chat title looked up by the media's accessHash; a failed lookup leaves
            // it null.
            String from = message.customReplyName;
            if (from == null) {
                if (replyMessageObject.isFromUser()) {
                    User user = UserRepository.getInstance().getUser(replyMessageObject.messageOwner.fromId);
                    if (user != null) {
                        from = UserObjects.getUserName(user);
                    }
                } else {
                    Room chat = ChatController.getInstance().getChat(replyMessageObject.messageOwner.media.accessHash);
                    if (chat != null) {
                        from = chat.title;
                    }
                }
            }
            if (from != null) {
                // Newlines become spaces and the name is cut with a trailing ellipsis to the text
                // width.
                titleText = TextUtils.ellipsize(TextFormatter.replaceEmoji(from.replace('\n', ' '), ThemeManager.replyTitlePaint.getFontMetricsInt(), AndroidUtilities.dp(17), false), ThemeManager.replyTitlePaint, width, TextUtils.TruncateAt.END);
            }
            if (replyMessageObject.messageText != null && replyMessageObject.messageText.length() > 0) {
                String mess = replyMessageObject.messageText.toString();
                // Only the first 150 characters are kept before emoji replacement; the cut to the
                // text width happens later.
                if (mess.length() > 150) {
                    mess = mess.substring(0, 150);
                }
                messageText = TextFormatter.replaceEmoji(mess.replace('\n', ' '), ThemeManager.replyTextPaint.getFontMetricsInt(), AndroidUtilities.dp(13), false);
            }
            // Bar and title colour are derived from the sender id.
            highlightColor = UserObjects.getColorForId(replyMessageObject.messageOwner.fromId);
            hasBadge = replyMessageObject.messageOwner.entities instanceof MessageMediaVariant4;
        }
        // Without a resolvable sender the title shows the localized Loading text and loading is
        // set.
        if (titleText == null) {
            titleText = LocaleController.getString("Loading", R.string.Loading);
            loading = true;
        } else {
            loading = false;
        }
        int w1 = 0, w2 = 0;

        // A failure is logged and leaves titleLayout as it was, with w1 still 0.
        try {
            titleLayout = new StaticLayout(titleText, ThemeManager.replyTitlePaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
            if (titleLayout.getLineCount() > 0) {
                w1 = (int) Math.ceil(titleLayout.getLineWidth(0));
                titleLeft = titleLayout.getLineLeft(0);
            }
        } catch (Exception e) {
            FileLog.error(e);
        }

        // Reset first so a message without text draws no subtitle from an earlier message.
        subtitleLayout = null;
        if (messageText != null) {
            try {
                // Ellipsized to the text width before layout, so the subtitle fits on a single
                // line.
                CharSequence mess = TextUtils.ellipsize(messageText, ThemeManager.replyTextPaint, width, TextUtils.TruncateAt.END);
                subtitleLayout = new StaticLayout(mess, ThemeManager.replyTextPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                if (subtitleLayout.getLineCount() > 0) {
                    w2 = (int) Math.ceil(subtitleLayout.getLineWidth(0));
                    subtitleLeft = subtitleLayout.getLineLeft(0);
                }
            } catch (Exception e) {
                FileLog.error(e);
            }
        }
        int maxWidth;
        // With autoWidth the width fits the longer first line plus 10dp, adding 46dp for a
        // thumbnail and 12dp more for a badge; lines of 100 and 150px at 1x density give 160, 206
        // with a thumbnail, 218 with a badge. Otherwise the constructor's maxWidth is used.
        if (autoWidth) {
            maxWidth = Math.max(w1, w2) + AndroidUtilities.dp(10);
            if (avatar.hasImageSet()) {
                maxWidth += AndroidUtilities.dp(46);
                if (hasBadge) {
                    maxWidth += AndroidUtilities.dp(12);
                }
            }
            maxWidth = Math.max(0, maxWidth);
        } else {
            maxWidth = this.maxWidth;
        }
        // minWidth acts as a floor on the final width.
        bounds.set(0, 0, Math.max(minWidth, maxWidth), startText);
    }

    /**
     * Stored so later setMessage calls respect it; here it can only widen the current bounds,
     * never narrow them.
     */
    public void setMinWidth(int width) {
        minWidth = width;
        if (getWidth() < width) {
            bounds.right = width;
        }
    }
}
