/*
 * Plays a one-shot like burst over the view's center. startAnimation runs an animator that drives
 * the progress property from 0 to 1 over 600 ms, and each change invalidates the view. onDraw maps
 * progress to the drawable's scale, alpha and upward offset. The view is visible only while an
 * animation runs, and it holds a hardware layer for that time.
 */
package com.belvinix.ui.viewer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import com.belvinix.AndroidUtilities;
import com.belvinix.avatar.chat.R;

public class LikeAnimationView extends View {

    private float progress;

    private AnimatorSet animatorSet;

    private Drawable likeDrawable;

    public LikeAnimationView(Context context) {
        super(context);
        setVisibility(INVISIBLE);
        likeDrawable = ContextCompat.getDrawable(context, R.drawable.ic_like_liked_big);
    }

    public void startAnimation() {
        // Cancelling the old set runs its cancel and end callbacks, so it drops its hardware layer
        // and hides the view before the new set's start callback shows it again.
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        setLayerType(LAYER_TYPE_HARDWARE, null);
        animatorSet = new AnimatorSet();
        // The name "progress" is resolved by reflection to setProgress, which is why that setter
        // is marked @Keep.
        animatorSet.playTogether(ObjectAnimator.ofFloat(this, "progress", 0.0f, 1.0f));
        animatorSet.setDuration(600);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                setLayerType(LAYER_TYPE_NONE, null);
                // The identity check keeps a listener from an older, cancelled set from clearing a
                // newer set stored in the field.
                if (animatorSet != null && animatorSet.equals(animation)) {
                    animatorSet = null;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setLayerType(LAYER_TYPE_NONE, null);
                if (animatorSet != null && animatorSet.equals(animation)) {
                    animatorSet = null;
                }
                setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
            }
        });
        animatorSet.setInterpolator(AndroidUtilities.fadeInterpolator);
        animatorSet.start();
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    public float getProgress() {
        return progress;
    }

    @Keep
    public void setProgress(float value) {
        if (progress == value) {
            return;
        }
        progress = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress <= 0) {
            return;
        }

        int cx = getMeasuredWidth() / 2;
        int cy = getMeasuredHeight() / 2;
        // Fits the drawable's larger side to the view width: a 300 px wide view with a 100x100
        // drawable gives base 3.
        float base = (float) getMeasuredWidth() / (float) Math.max(likeDrawable.getIntrinsicWidth(), likeDrawable.getIntrinsicHeight());
        float scale;
        float alpha = 1;
        // The first 60% of progress shrinks the drawable from base to 0.3 of base while it fades
        // in, then grows it to 0.5 of base. For example, progress 0.21 gives pr 0.35, then 0.5, so
        // the scale is 0.65 of base at alpha 0.5.
        if (progress <= 0.6f) {
            float pr = progress / 0.6f;
            if (pr <= 0.7f) {
                pr = pr / 0.7f;
                scale = base * (1 - pr * 0.7f);
                alpha = pr;
            } else {
                pr = (pr - 0.7f) * 0.2f / 0.3f;
                scale = base * (0.3f + pr);
            }
        } else {
            scale = base * 0.5f;
            // In the last 20% of progress the drawable fades out and rises by up to 65 dp.
            if (progress >= 0.8f) {
                float pr = (progress - 0.8f) / 0.2f;
                alpha = 1 - pr;
                cy -= AndroidUtilities.dp(65.0f) * pr;
            }
        }
        int target = (int) (likeDrawable.getIntrinsicWidth() * scale);
        int targetH = (int) (likeDrawable.getIntrinsicHeight() * scale);

        likeDrawable.setFilterBitmap(true);
        likeDrawable.setBounds(cx - target / 2, cy - targetH / 2, cx + target / 2, cy + targetH / 2);
        likeDrawable.setAlpha((int) (255 * alpha));
        likeDrawable.draw(canvas);

        // After the final frame, progress returns to 0 so the next draw returns early without
        // drawing.
        if (progress >= 1) {
            progress = 0;
            invalidate();
        }
    }
}
