/*
 * Builds a bar with a 64dp like button at the start and, 60dp in, a horizontal row holding a likes
 * label, a bullet and a comments label. The like icon is a LayerDrawable of two drawables, and the
 * liked layer fades in or out over the default one by changing its alpha, so the image is never
 * swapped. A counts array holds the like count at index 0 and the comment count at index 1. Each
 * count setter hides its label at zero and shows the bullet only while both counts are non-zero.
 * Taps are reported through BarActionListener, and a tap on the like button updates the local
 * count before the listener is told.
 */
package com.belvinix.ui.viewer;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.avatar.chat.R;
import com.belvinix.ui.components.LayoutHelper;

public class LikeCommentBar extends FrameLayout {

    private boolean liked;
    /**
     * Index 0 is the default icon and index 1 the liked icon, whose alpha is 255 while liked and 0
     * otherwise.
     */
    private Drawable[] likeIcons = new Drawable[2];
    private TextView commentsText;
    private TextView likesText;
    private TextView dotText;
    private BarActionListener delegate;
    /**
     * Index 0 holds the like count and index 1 the comment count; both start at 0, so every label
     * stays hidden until a non-zero count arrives.
     */
    private int[] counts = new int[]{0, 0};

    public interface BarActionListener {
        void onLikeChanged(boolean liked);
        void onCommentRequested();
        void onLikesRequested();
    }

    public LikeCommentBar(Context context) {
        super(context);

        likeIcons[0] = ContextCompat.getDrawable(context, R.drawable.ic_like_default);
        // mutate() gives this drawable its own state, so the alpha changes here and in setLiked
        // stay on this bar.
        likeIcons[1] = ContextCompat.getDrawable(context, R.drawable.ic_like_liked).mutate();

        if(!liked)
            likeIcons[1].setAlpha(0);

        LayerDrawable layerDrawable = new LayerDrawable(likeIcons);

        ImageView likeView = new ImageView(context);
        likeView.setScaleType(ImageView.ScaleType.CENTER);
        likeView.setImageDrawable(layerDrawable);
        // An empty StateListAnimator means no state-driven animation runs when the button is
        // pressed.
        likeView.setStateListAnimator(new StateListAnimator());
        likeView.setPadding(AndroidUtilities.dp(8.0F), AndroidUtilities.dp(8.0F), AndroidUtilities.dp(8.0F), AndroidUtilities.dp(8.0F));

        addView(likeView, LayoutHelper.createFrame(64, 64, Gravity.START | Gravity.TOP));
        likeView.setOnClickListener(v -> onLikeClicked(v));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // The layout transition animates the row as labels switch between VISIBLE and GONE.
        layout.setLayoutTransition(new LayoutTransition());
        addView(layout, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL, 60.0f, 0.0f, 0.0f, 0.0f));

        likesText = new TextView(context);
        likesText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        likesText.setTextColor(0x80ffffff);
        likesText.setVisibility(View.GONE);
        layout.addView(likesText, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Gravity.START | Gravity.CENTER_VERTICAL));
        likesText.setOnClickListener((v) -> onLikesTextClicked(v));

        dotText = new TextView(context);
        dotText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        dotText.setTextColor(0x80ffffff);
        dotText.setText("\u2022");
        dotText.setVisibility(View.GONE);
        layout.addView(dotText, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Gravity.START | Gravity.CENTER_VERTICAL, 12, 0,12,0));

        commentsText = new TextView(context);
        commentsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        commentsText.setTextColor(0x80ffffff);
        commentsText.setVisibility(View.GONE);
        layout.addView(commentsText, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Gravity.START | Gravity.CENTER_VERTICAL));
        commentsText.setOnClickListener((v) -> onCommentsTextClicked(v));
    }

    private void onLikeClicked(View view) {
        setLiked(!liked, true);
        // liked already holds the new state here, so an un-like lowers the count, clamped at 0,
        // and a like raises it; e.g. 5 becomes 4 or 6.
        setLikeCount(!liked ? Math.max(0, counts[0] - 1) : counts[0] + 1);
        if(delegate != null)
            delegate.onLikeChanged(liked);
    }

    private void onLikesTextClicked(View view) {
        if(delegate != null)
            delegate.onLikesRequested();
    }

    private void onCommentsTextClicked(View view) {
        if(delegate != null)
            delegate.onCommentRequested();
    }

    public void removeLike() {
        setLikeCount(Math.max(0, counts[0] - 1));
    }

    public void addComment() {
        setCommentCount(counts[1] + 1);
    }

    public void addLike() {
        setLikeCount(counts[0] + 1);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * Returns early when the state is unchanged, so a running fade is not restarted; the animated
     * path fades the liked layer over 150ms from its current alpha.
     */
    public void setLiked(boolean isLiked, boolean animated) {
        if(liked == isLiked)
            return;
        liked = isLiked;
        if(animated) {
            ObjectAnimator.ofInt(likeIcons[1], "alpha", liked ? 255 : 0).setDuration(150).start();
        } else {
            likeIcons[1].setAlpha(liked ? 255 : 0);
        }
    }

    public void setCommentCount(int count) {
        if(counts[1] == count)
            return;
        counts[1] = count;
        // The bullet separates the two labels, so it shows only when both counts are non-zero;
        // e.g. likes 3 and comments 0 hide it.
        dotText.setVisibility(counts[0] != 0 && counts[1] != 0 ? View.VISIBLE:View.GONE);
        commentsText.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        // Text is refreshed only for positive counts, since a zero count hides the label.
        if(count > 0)
            commentsText.setText(LocaleController.formatPluralString("Comments", counts[1]));
    }

    public void setDelegate(BarActionListener delegate) {
        this.delegate = delegate;
    }

    public void setLikeCount(int count) {
        // Equal counts return early, which skips the visibility and text work.
        if(counts[0] == count)
            return;
        counts[0] = count;
        dotText.setVisibility(counts[0] != 0 && counts[1] != 0 ? View.VISIBLE:View.GONE);
        likesText.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        if(count > 0)
            likesText.setText(LocaleController.formatPluralString("Likes", counts[0]));
    }
}
