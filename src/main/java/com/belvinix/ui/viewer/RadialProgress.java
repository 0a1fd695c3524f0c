/*
 * Draws a centered round icon, with an optional rotating progress arc, into a host view, and
 * cross-fades to a new icon when the type changes. The host calls draw from its own drawing and
 * changes state through setType, setProgress, setAlpha and setScale. Each draw that shows an arc
 * also runs update, which measures the time since the previous tick and invalidates the host so
 * another frame follows. The paint, interpolator and icons are static: they are created on the
 * first construction and shared by all instances.
 */
package com.belvinix.ui.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.belvinix.AndroidUtilities;
import com.belvinix.avatar.chat.R;

public class RadialProgress {

    /**
     * Length in milliseconds of the animation toward a new progress target.
     */
    private static final int DURATION = 300;
    /**
     * Icon size in dp. It is also passed to createCircleDrawable.
     */
    private static final int ICON_SIZE = 48;

    private static DecelerateInterpolator interpolator;
    private static Paint strokePaint;
    private static Drawable[] icons;

    private View view;
    private RectF arcRect = new RectF();
    private long lastTickMillis = 0;
    private long elapsedMillis = 0;
    private float progress = 0;
    private float rotation = 0;
    /**
     * Index into icons for the current icon; -1, or any value outside 0 to 3, draws no icon.
     */
    private int type = -1;
    /**
     * Previous icon being faded out; -2 means no fade is running.
     */
    private int pendingType = -2;
    /**
     * Opacity of the outgoing icon, running from 1 down to 0. The incoming icon is drawn at 1 -
     * iconAlpha.
     */
    private float iconAlpha = 1;

    private float targetProgress = 0;
    private float startProgress = 0;

    private float alpha = 1;
    private float scale = 1;

    private int size = AndroidUtilities.dp(ICON_SIZE);

    /**
     * The context is used only by the first construction, to load the shared drawables.
     */
    public RadialProgress(Context context, View parent) {
        if (interpolator == null) {
            interpolator = new DecelerateInterpolator(1.5f);

            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setStrokeWidth(AndroidUtilities.dp(2.5f));
            strokePaint.setColor(0xffffffff);

            icons = new Drawable[4];
            icons[0] = AndroidUtilities.createCircleDrawable(ICON_SIZE, 0x1a000000);
            icons[1] = ContextCompat.getDrawable(context, R.drawable.msg_round_cancel);
            icons[2] = ContextCompat.getDrawable(context, R.drawable.msg_round_load);
            icons[3] = ContextCompat.getDrawable(context, R.drawable.msg_round_load);
        }
        view = parent;
    }

    private void update() {
        long newTime = System.currentTimeMillis();
        long dt = newTime - lastTickMillis;
        lastTickMillis = newTime;

        if (progress != 1) {
            // One full turn every 3000 ms; a 16 ms frame adds 1.92 degrees.
            rotation += (360 * dt) / 3000.0f;

            float dp = targetProgress - startProgress;
            // The animation runs only when the target is above the start. Example: start 0.2,
            // target 0.6, 150 ms elapsed: the interpolator with factor 1.5 gives 1 - 0.5^3 =
            // 0.875, so progress is 0.2 + 0.875 * 0.4 = 0.55.
            if (dp > 0) {
                elapsedMillis += dt;
                if (elapsedMillis >= DURATION) {
                    progress = targetProgress;
                    startProgress = targetProgress;
                    elapsedMillis = 0;
                } else {
                    progress = startProgress + interpolator.getInterpolation(elapsedMillis / (float) DURATION) * dp;
                }
            }

            // Invalidating keeps frames coming until progress reaches 1.
            view.invalidate();
        }

        // Fade out the previous icon once progress is complete
        if (progress >= 1 && pendingType != -2) {
            fadePendingIcon(dt);
        }
    }

    /**
     * The outgoing icon fades over 200 ms; with an arc shown it only starts once progress
     * reaches 1.
     */
    private void fadePendingIcon(long dt) {
        // Example: a 50 ms tick lowers iconAlpha by 0.25.
        iconAlpha -= dt / 200.0f;
        if (iconAlpha <= 0) {
            iconAlpha = 0;
            pendingType = -2;
        }
        view.invalidate();
    }

    public int getType() {
        return type;
    }

    public void draw(Canvas canvas) {
        // The icon is scaled about the view's center.
        int iconSize = (int) (size * scale);
        int left = (view.getWidth() - iconSize) / 2;
        int top = (view.getHeight() - iconSize) / 2;

        Drawable drawable;

        // The outgoing icon is drawn first, so the incoming one lands on top of it.
        if (pendingType >= 0 && pendingType < 4) {
            drawable = icons[pendingType];
            if (drawable != null) {
                drawable.setAlpha((int) (iconAlpha * 255 * alpha));
                drawable.setBounds(left, top, left + iconSize, top + iconSize);
                drawable.draw(canvas);
            }
        }

        if (type >= 0 && type < 4) {
            drawable = icons[type];
            if (drawable != null) {
                drawable.setAlpha((int) (pendingType != -2 ? (1.0f - iconAlpha) * 255 * alpha : alpha * 255));
                drawable.setBounds(left, top, left + iconSize, top + iconSize);
                drawable.draw(canvas);
            }
        }

        // Only types 0 and 1 carry an arc. While a fade is running, the arc takes the outgoing
        // icon's alpha.
        if ((type == 0 || type == 1) || (pendingType == 0 || pendingType == 1)) {
            int inset = AndroidUtilities.dp(4);
            strokePaint.setAlpha((int) (pendingType != -2 ? iconAlpha * 255 * alpha : alpha * 255));
            arcRect.set(left + inset, top + inset, left + iconSize - inset, top + iconSize - inset);
            // The arc starts at the top and advances with rotation. Its sweep is at least 4
            // degrees, so it stays visible at zero progress; progress 0.25 gives 90 degrees.
            canvas.drawArc(arcRect, -90 + rotation, Math.max(4, 360 * progress), false, strokePaint);
            update();
        } else if (pendingType != -2) {
            // With no arc shown the cross-fade does not wait for progress.
            long newTime = System.currentTimeMillis();
            fadePendingIcon(newTime - lastTickMillis);
            lastTickMillis = newTime;
        }
    }

    public void setAlpha(float newAlpha) {
        alpha = newAlpha;
    }

    public void setType(int newType, boolean animated) {
        // Resetting the tick means the first delta after this call is measured from here.
        lastTickMillis = System.currentTimeMillis();
        // No fade runs when animation is off or the type is unchanged; the new icon shows at full
        // alpha.
        if (!animated || type == newType) {
            pendingType = -2;
        } else {
            pendingType = type;
            iconAlpha = 1;
        }
        type = newType;
        view.invalidate();
    }

    public void setProgress(float newProgress, boolean animated) {
        // Without animation, progress jumps to the value. With animation it starts from the
        // current progress, and elapsed time restarts.
        if (!animated) {
            progress = newProgress;
            startProgress = newProgress;
        } else {
            startProgress = progress;
        }
        targetProgress = newProgress;
        elapsedMillis = 0;
    }

    public void setScale(float newScale) {
        scale = newScale;
    }
}
