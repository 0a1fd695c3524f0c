/*
 * Builds a fixed-height list row that shows an album's cover thumbnail, its title, a photo-count
 * line and an optional private badge, with every child mirrored for right-to-left locales.
 * setAlbum works out a thumbnail location from the album's cover and passes it, along with the
 * title and restriction flag, to bind, which fills the views. onLayout then shifts the count line
 * sideways so it follows the badge whenever the badge is visible. onMeasure fixes the row height
 * at 64dp.
 */
package com.belvinix.ui.cell;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.belvinix.AndroidUtilities;
import com.belvinix.AssetFileManager;
import com.belvinix.ChatUtils;
import com.belvinix.LocaleController;
import com.belvinix.TextFormatter;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.Album;
import com.belvinix.schema.FileLocationBase;
import com.belvinix.schema.Photo;
import com.belvinix.schema.PhotoSize;
import com.belvinix.schema.PhotoSizeEmpty;
import com.belvinix.schema.UpdateState;
import com.belvinix.ui.components.AvatarImageView;
import com.belvinix.ui.components.DrawableTextView;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.components.RoundedIconDrawable;
import com.belvinix.ui.components.TextLabelView;
import com.belvinix.ui.theme.ThemeManager;

public class AlbumCellView extends FrameLayout {
    /**
     * Shared by all instances and built only on the first construction, using the theme colors
     * read at that moment. Later cells reuse the same drawable and do not pick up a changed theme.
     */
    private static Drawable placeholder;

    private AvatarImageView imageView;
    private DrawableTextView titleView;
    private TextLabelView privateLabel;
    private DrawableTextView countView;

    public AlbumCellView(Context context) {
        super(context);

        // The icon is tinted, multiplied by the icon color, then wrapped in a rounded background.
        // The wrapper replaces the field, so later cells get the finished wrapped drawable.
        if (placeholder == null) {
            placeholder = AndroidUtilities.getTintedDrawable(R.drawable.ic_album, 0.3f);
            placeholder.setColorFilter(new PorterDuffColorFilter(ThemeManager.getThemeColor("windowBackgroundIcon"), PorterDuff.Mode.MULTIPLY));
            placeholder = new RoundedIconDrawable(ThemeManager.getThemeColor("windowBackgroundPlaceholder"), placeholder);
        }

        imageView = new AvatarImageView(context);
        imageView.setRoundRadius(AndroidUtilities.dp(4));
        // Left and right margins swap under RTL. For LTR, the 48dp image sits 72dp from the left
        // edge and 8dp from the top, so it ends at 120dp.
        addView(imageView, LayoutHelper.create(48, 48, Gravity.TOP | (LocaleController.isRtl ? Gravity.RIGHT : Gravity.LEFT), LocaleController.isRtl ? 0 : 72, 8, LocaleController.isRtl ? 72 : 0, 0));

        titleView = new DrawableTextView(context);
        titleView.setTextColor(ThemeManager.getThemeColor("windowBackgroundPrimaryText"));
        titleView.setTextSize(14);
        titleView.setGravity(Gravity.TOP | (LocaleController.isRtl ? Gravity.RIGHT : Gravity.LEFT));
        // The text column starts 132dp from the leading edge, which leaves a 12dp gap after the
        // image's 120dp end.
        addView(titleView, LayoutHelper.create(-2, -2, Gravity.TOP | (LocaleController.isRtl ? Gravity.RIGHT : Gravity.LEFT), LocaleController.isRtl ? 13 : 132, 12, LocaleController.isRtl ? 132 : 13, 0));

        privateLabel = new TextLabelView(context);
        privateLabel.setText(LocaleController.getString("AlbumPrivateLabel", R.string.AlbumPrivateLabel));
        privateLabel.setTextColor(0xcc2979d7);
        privateLabel.setBackgroundColor(0x1a2979d7);
        // INVISIBLE rather than GONE keeps the label measured while hidden, so its width is
        // current as soon as bind shows it.
        privateLabel.setVisibility(View.INVISIBLE);
        // The label and the count line share the same 132dp start. onLayout moves the count line
        // past the label when the label is visible.
        addView(privateLabel, LayoutHelper.create(-2, -2, Gravity.TOP | (LocaleController.isRtl ? Gravity.RIGHT : Gravity.LEFT), LocaleController.isRtl ? 13 : 132, 30, LocaleController.isRtl ? 132 : 13, 0));

        countView = new DrawableTextView(context);
        countView.setTextColor(ThemeManager.getThemeColor("windowBackgroundSecondaryText"));
        countView.setTextSize(12);
        countView.setAlpha(0.8f);
        countView.setGravity(Gravity.TOP | (LocaleController.isRtl ? Gravity.RIGHT : Gravity.LEFT));
        addView(countView, LayoutHelper.create(-2, -2, Gravity.TOP | (LocaleController.isRtl ? Gravity.RIGHT : Gravity.LEFT), LocaleController.isRtl ? 13 : 132, 32, LocaleController.isRtl ? 132 : 13, 0));
    }

    /**
     * Sets all children from plain values. The title is reformatted with the title view's own font
     * metrics and text size, so formatted spans match the text they sit in.
     */
    public void bind(String title, FileLocationBase fileLocation, int photoCount, boolean isPrivate) {
        final CharSequence titleFormatted = TextFormatter.format(title, titleView.getPaint().getFontMetricsInt(), (int) titleView.getTextSize(), false);
        titleView.setText(titleFormatted);

        // The plural form is chosen by photoCount, so the wording follows the number passed in.
        countView.setText(LocaleController.getPluralString("AlbumPhotos", photoCount));

        // With a location, the placeholder shows while the 48_48 image loads. With null, the
        // placeholder is the final image.
        if (fileLocation != null) {
            imageView.setImageLocation(fileLocation, "48_48", placeholder);
        } else {
            imageView.setImageBitmap(placeholder);
        }

        if (isPrivate) {
            // Visibility is changed only when it differs, so rebinding with the same flag does not
            // trigger a needless relayout.
            if (privateLabel.getVisibility() != View.VISIBLE) {
                privateLabel.setVisibility(View.VISIBLE);
            }
        } else if (privateLabel != null && privateLabel.getVisibility() == View.VISIBLE) {
            privateLabel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Recomputes the count line's leading margin on every layout pass, before the superclass
        // positions children. For example, a visible label measured at 40dp gives 132 + 40 + 6 =
        // 178dp, and a hidden label gives 132dp.
        int count = getChildCount();
        for (int a = 0; a < count; a++) {
            View child = getChildAt(a);
            if (child == countView) {
                FrameLayout.LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                int pad = 0;
                if (privateLabel.getVisibility() == View.VISIBLE) {
                    pad = privateLabel.getMeasuredWidth() + AndroidUtilities.dp(6);
                }
                if (LocaleController.isRtl) {
                    layoutParams.rightMargin = AndroidUtilities.dp(132) + pad;
                } else {
                    layoutParams.leftMargin = AndroidUtilities.dp(132) + pad;
                }
                child.setLayoutParams(layoutParams);
            }
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override protected void onMeasure(int widthSpec, int heightSpec) {
        // Width is kept as offered but made exact, and height is forced to exactly 64dp whatever
        // the parent asks.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }

    public void setAlbum(Album album) {
        FileLocationBase location;
        Photo cover = album.cover;
        if (cover != null) {
            // Asks pickSize for the cover size matching 160. Any of these leave the location null
            // so bind shows the placeholder: a missing size, a PhotoSizeEmpty, or a location that
            // is an UpdateState.
            final PhotoSize thumbSize = AssetFileManager.pickSize(cover.sizes, 160);
            if (thumbSize != null && !(thumbSize instanceof PhotoSizeEmpty) && !(thumbSize.location instanceof UpdateState)) {
                location = thumbSize.location;
            } else {
                location = null;
            }
        } else {
            // An album with no cover also falls back to the placeholder.
            location = null;
        }
        // ChatUtils.isRestricted decides whether the private label is shown.
        bind(album.title, location, album.flags, ChatUtils.isRestricted(album));
    }
}
