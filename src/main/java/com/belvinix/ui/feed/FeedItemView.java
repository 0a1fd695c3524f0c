/*
 * Lays out and draws a feed row's header directly rather than through child views. The text and
 * the date go into StaticLayouts built in onMeasure and painted in onDraw, after the subclass's
 * drawContent. The shared ThemeManager paints supply the text, date and divider styles. Touches
 * are split by position into the options button and the rest of the row, and are reported through
 * FeedItemDelegate or onClicked. Subclasses fill the row in setFeedData and reserve room under the
 * header through contentHeight.
 */
package com.belvinix.ui.feed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;

import com.belvinix.AndroidUtilities;
import com.belvinix.Emoji;
import com.belvinix.LocaleController;
import com.belvinix.schema.Feed;
import com.belvinix.schema.FileLocationBase;
import com.belvinix.schema.Photo;
import com.belvinix.ui.PhotoViewer;
import com.belvinix.ui.theme.ThemeManager;

/**
 * A row of the feed drawer: a 48dp picture drawn by the subclass at the start, the text beside
 * it with the date under it, and an options button at the end when the row asks for a menu. A
 * tap anywhere else on the row is the row's click. Subclasses add contentHeight under the header.
 */
public abstract class FeedItemView extends View {

    /**
     * What a row reports; the adapter turns each into the drawer's action.
     */
    public interface FeedItemDelegate {
        void onAvatarClick(FeedItemView view);

        void onJoinClick(FeedItemView view);

        void onPhotoClicked(FeedItemView view, Photo photo, int id);

        void onMessageClicked(FeedItemView view, int id);

        void onOptionsClick(FeedItemView view);
    }

    /**
     * A row showing a photo the viewer can open from: it gives the viewer its thumbnail and says
     * whether a file is one of the photo's sizes.
     */
    public interface MessageBubble {
        void fillViewerInfo(PhotoViewer.ThumbInfo info);

        boolean containsMedia(FileLocationBase fileLocation, boolean checkOnly);
    }

    protected FeedItemDelegate listener;
    /**
     * Added below the header height in onMeasure, so a subclass sets it before the row is
     * measured.
     */
    protected int contentHeight;

    private CharSequence text;
    private StaticLayout textLayout;
    private StaticLayout dateLayout;
    private String date;
    private boolean needMenu;
    /**
     * Record whether the current press began on the row or on the options button; both are cleared
     * at up or cancel.
     */
    private boolean pressed;
    private boolean menuPressed;

    public FeedItemView(Context context) {
        super(context);
        ThemeManager.createResources(context);
        // These paints are shared by every row, so each new row sets the same sizes on all of
        // them.
        ThemeManager.feedHighlightPaint.setTextSize(AndroidUtilities.dp(15));
        ThemeManager.feedTextPaint.setTextSize(AndroidUtilities.dp(13));
    }

    public void setListener(FeedItemDelegate delegate) {
        listener = delegate;
    }

    protected void setNeedMenu(boolean value) {
        needMenu = value;
    }

    protected void setText(CharSequence value) {
        text = value;
        // The layout is rebuilt only in onMeasure; until then onDraw skips the text and the date.
        textLayout = null;
    }

    /**
     * The text with its emoji drawn as images when replaceEmoji is set.
     */
    protected void setFormattedText(CharSequence value, boolean replaceEmoji) {
        setText(replaceEmoji ? Emoji.replaceEmoji(value, ThemeManager.feedHighlightPaint.getFontMetricsInt(), AndroidUtilities.dp(16), false) : value);
    }

    protected void setDate(int unixSeconds) {
        date = LocaleController.formatDate(unixSeconds);
        dateLayout = null;
    }

    protected static void applyBoldSpan(SpannableStringBuilder builder, int start, int end) {
        // An empty, reversed or out-of-bounds range adds no span, instead of letting setSpan
        // throw.
        if (start < 0 || end > builder.length() || start >= end) {
            return;
        }
        builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Places the drawable at x, y in its intrinsic size; the caller draws it.
     */
    protected static void drawIcon(Drawable drawable, int x, int y) {
        if (drawable != null) {
            // Only the bounds are set; a null drawable is ignored.
            drawable.setBounds(x, y, x + drawable.getIntrinsicWidth(), y + drawable.getIntrinsicHeight());
        }
    }

    private int textLeft() {
        // In LTR the text starts 72dp in, after the picture. In RTL it starts 16dp from the left,
        // or 48dp when the options button takes the left edge.
        return LocaleController.isRTL ? AndroidUtilities.dp(16) + (needMenu ? AndroidUtilities.dp(32) : 0) : AndroidUtilities.dp(72);
    }

    private int menuLeft() {
        // The button is 32dp wide. In RTL it starts 8dp from the left; in LTR it ends 8dp before
        // the right edge.
        return LocaleController.isRTL ? AndroidUtilities.dp(8) : getMeasuredWidth() - AndroidUtilities.dp(40);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: a 360dp row with a menu leaves 360 - 88 - 32 = 240dp for the text. The width is
        // at least 1px, so StaticLayout never gets zero.
        int textWidth = Math.max(1, width - AndroidUtilities.dp(72 + 16) - (needMenu ? AndroidUtilities.dp(32) : 0));
        textLayout = new StaticLayout(text != null ? text : "", ThemeManager.feedHighlightPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        dateLayout = new StaticLayout(date != null ? date : "", ThemeManager.feedTextPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        int textBottom = AndroidUtilities.dp(12) + textLayout.getHeight() + AndroidUtilities.dp(4) + dateLayout.getHeight();
        // A 20dp text line and a 16dp date give 12 + 20 + 4 + 16 + 12 = 64dp, which is raised to
        // the 72dp minimum before contentHeight is added.
        setMeasuredDimension(width, Math.max(AndroidUtilities.dp(72), textBottom + AndroidUtilities.dp(12)) + contentHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas);
        if (textLayout != null) {
            canvas.save();
            canvas.translate(textLeft(), AndroidUtilities.dp(12));
            textLayout.draw(canvas);
            // The date is drawn 4dp below the text's last line, in the same column.
            canvas.translate(0, textLayout.getHeight() + AndroidUtilities.dp(4));
            dateLayout.draw(canvas);
            canvas.restore();
        }
        if (needMenu) {
            int cx = menuLeft() + AndroidUtilities.dp(16);
            for (int a = 0; a < 3; a++) {
                // Three 2dp dots, 6dp apart starting at y 28dp, centred in the button's column.
                canvas.drawCircle(cx, AndroidUtilities.dp(28 + 6 * a), AndroidUtilities.dp(2), ThemeManager.feedTextPaint);
            }
        }
        // A 1px divider along the bottom edge, from the text column to the right edge.
        canvas.drawRect(textLeft(), getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight(), ThemeManager.feedDividerPaint);
    }

    /**
     * A tap on the options button opens the row's menu; any other tap is the row's click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // The button's touch area is its 32dp column within the top 72dp of the row.
        boolean onMenu = needMenu && x >= menuLeft() && x <= menuLeft() + AndroidUtilities.dp(32) && y <= AndroidUtilities.dp(72);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Where the press began decides the outcome. A press that begins on the button and is
            // released off it does nothing. A press that begins elsewhere and is released on the
            // button counts as a row click.
            menuPressed = onMenu;
            pressed = !onMenu;
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (menuPressed && onMenu) {
                if (listener != null) {
                    listener.onOptionsClick(this);
                }
            } else if (pressed) {
                onClicked();
            }
            menuPressed = false;
            pressed = false;
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            menuPressed = false;
            pressed = false;
        }
        // Moves are claimed only while a press is being tracked.
        return pressed || menuPressed;
    }

    /**
     * Fills the row from its feed item.
     */
    public abstract void setFeedData(Feed feed);

    protected abstract void drawContent(Canvas canvas);

    /**
     * The row's click; rows that only name one override onClick.
     */
    protected void onClicked() {
        onClick();
    }

    protected void onClick() {
    }

    /**
     * The drawer's feedCellUpdate, with the flags of what changed.
     */
    public void update(int flags) {
        // Does nothing unless a subclass overrides onFlagsChanged.
        onFlagsChanged(flags);
    }

    public void onFlagsChanged(int flags) {
    }
}
