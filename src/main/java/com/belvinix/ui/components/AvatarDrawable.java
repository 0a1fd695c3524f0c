/*
 * Draws a filled circle sized to the smaller side of its bounds and, unless the type is
 * TYPE_PLACEHOLDER, the stored initials centred on it. setUser, setInfo and setRoom reduce a name
 * to its first code point, upper-case it and pick the circle colour from the hash of that string,
 * so equal initials always share a colour. Each of them ignores a null argument.
 * setBackgroundColor overrides the colour only until the next name is set.
 */
package com.belvinix.ui.components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.belvinix.AndroidUtilities;
import com.belvinix.UserObjects;
import com.belvinix.schema.Room;
import com.belvinix.schema.User;

/**
 * The placeholder avatar: the initials of a user or room in white on a circle whose colour
 * follows the name. TYPE_PLACEHOLDER draws the circle alone.
 */
public class AvatarDrawable extends Drawable {

    public static final int TYPE_PLACEHOLDER = 1;

    /**
     * getColorForId and setName index this array with a non-negative remainder, so its length sets
     * how many colours cycle.
     */
    private static final int[] colors = {0xffe56555, 0xfff28c48, 0xff8e85ee, 0xff76c84d, 0xff5fbed5, 0xff549cdd, 0xfff2749a};

    /**
     * Example: an id of 10 or -10 gives 10 % 7 = 3, the fourth colour.
     */
    public static int getColorForId(int id) {
        return colors[Math.abs(id) % colors.length];
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String initials = "";
    private int avatarType;

    public AvatarDrawable() {
        paint.setColor(colors[0]);
        textPaint.setColor(0xffffffff);
        textPaint.setTypeface(AndroidUtilities.getTypeface(1));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(AndroidUtilities.dp(18));
    }

    public void setUser(User user) {
        setInfo(user);
    }

    public void setInfo(User user) {
        if (user != null) {
            setName(UserObjects.getUserName(user), null);
        }
    }

    public void setRoom(Room room) {
        if (room != null) {
            setName(room.title, null);
        }
    }

    /**
     * Only first letters are kept, and every caller here passes null for last, so initials hold at
     * most one code point. codePointAt keeps a surrogate pair whole, and trimming skips leading
     * spaces. A blank or null name gives empty initials, which draw no text. Example: " anna"
     * becomes "A", whose hashCode of 65 gives 65 % 7 = 2.
     */
    private void setName(String first, String last) {
        StringBuilder builder = new StringBuilder();
        if (first != null && first.trim().length() > 0) {
            builder.appendCodePoint(first.trim().codePointAt(0));
        }
        if (last != null && last.trim().length() > 0) {
            builder.appendCodePoint(last.trim().codePointAt(0));
        }
        initials = builder.toString().toUpperCase();
        paint.setColor(colors[Math.abs(initials.hashCode()) % colors.length]);
        invalidateSelf();
    }

    /**
     * The size is in pixels, unlike the 18dp default the constructor converts.
     */
    public void setTextSize(int size) {
        textPaint.setTextSize(size);
    }

    /**
     * This does not invalidate, so the new colour shows on the next draw.
     */
    public void setBackgroundColor(int color) {
        paint.setColor(color);
    }

    /**
     * This does not invalidate either; the type is read only in draw.
     */
    public void setAvatarType(int type) {
        avatarType = type;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, paint);
        if (avatarType != TYPE_PLACEHOLDER && initials.length() > 0) {
            // This baseline offset centres the glyphs vertically. ascent is negative, so with an
            // ascent of -14 and a descent of 4 the baseline lands 5px below the centre.
            float y = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(initials, bounds.exactCenterX(), y, textPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return AndroidUtilities.dp(40);
    }

    @Override
    public int getIntrinsicHeight() {
        return AndroidUtilities.dp(40);
    }

    /**
     * Only the circle's paint changes, so the initials keep full alpha and the colour filter does
     * not reach them.
     */
    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
