/*
 * Placeholder that covers its area with either a loading cell or a centred title and subtitle, and
 * consumes every touch so nothing under it receives one. Both children start invisible and stay
 * that way until showProgress or showEmptyState picks one of them. The custom onLayout centres
 * each child horizontally. Vertically it centres each child in the full height, or only in the top
 * half when showAtCenter is set. requestLayout is ignored while that pass is running.
 */
package com.belvinix.ui.components;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.avatar.chat.R;
import com.belvinix.ui.theme.ThemeManager;

public class EmptyStateView2 extends FrameLayout {

    private LinearLayout contentLayout;
    private LoadingCell progressBar;
    private TextView subtitleView;
    private TextView titleView;
    private boolean layingOut;
    private boolean showAtCenter;

    public EmptyStateView2(Context context) {
        super(context);
        progressBar = new LoadingCell(context);
        progressBar.setVisibility(View.INVISIBLE);
        addView(progressBar, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setVisibility(View.INVISIBLE);
        addView(contentLayout, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
        titleView.setTextColor(ThemeManager.getThemeColor("windowBackgroundPrimaryText"));
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(AndroidUtilities.dp(40.0f), 0, AndroidUtilities.dp(40.0f), 0);
        titleView.setText(LocaleController.getString("NoResult", R.string.NoResult));
        contentLayout.addView(titleView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        subtitleView = new TextView(context);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        subtitleView.setTextColor(ThemeManager.getThemeColor("windowBackgroundSecondaryText"));
        subtitleView.setGravity(Gravity.CENTER);
        subtitleView.setPadding(AndroidUtilities.dp(40.0f), AndroidUtilities.dp(8.0f), AndroidUtilities.dp(40.0f), 0);
        subtitleView.setText(LocaleController.getString("NoResultHint", R.string.NoResultHint));
        contentLayout.addView(subtitleView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Returning true here also keeps the view's own onTouchEvent from running, so a click
        // listener set on this view would not fire.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    public void showProgress() {
        // INVISIBLE rather than removal keeps both children measured and positioned, so each stays
        // centred in the same place while it is hidden.
        contentLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showEmptyState() {
        contentLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // This flag is read by requestLayout below. It stays set for the whole loop, so layout
        // requests raised while children are placed do not schedule another pass.
        layingOut = true;
        int width = right - left;
        int height = bottom - top;
        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            View childAt = getChildAt(index);
            if (childAt.getVisibility() != 8) {
                int measuredWidth = ((width - childAt.getMeasuredWidth()) / 2);
                // Example: a height of 800 and a child of 200 gives a top of (800-200)/2 = 300,
                // centred in the view; with showAtCenter it is (400-200)/2 = 100, centred in the
                // top half.
                int measuredHeight = (((this.showAtCenter ? height / 2 : height) - childAt.getMeasuredHeight()) / 2);
                childAt.layout(measuredWidth, measuredHeight, childAt.getMeasuredWidth() + measuredWidth, childAt.getMeasuredHeight() + measuredHeight);
            }
        }
        layingOut = false;
    }

    @Override
    public void requestLayout() {
        if (!layingOut) {
            super.requestLayout();
        }
    }

    public void setProgressBarColor(int color) {
        progressBar.setProgressColor(color);
    }

    public void setShowAtCenter(boolean showAtCenter) {
        // The value is only stored and no layout is requested, so the new placement appears at the
        // next layout pass.
        this.showAtCenter = showAtCenter;
    }

    public void setSubText(String text) {
        // Null or empty hides the subtitle and clears its text; any other value shows the subtitle
        // again if it was hidden.
        if (text == null || text.length() == 0) {
            subtitleView.setVisibility(View.GONE);
            text = "";
        } else if (!subtitleView.isShown()) {
            subtitleView.setVisibility(View.VISIBLE);
        }
        subtitleView.setText(text);
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    public void setTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTextSize(int size) {
        // Size is in dip, the same unit the constructor uses for its default of 20.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) size);
    }
}
