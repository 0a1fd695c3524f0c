/*
 * Builds a tab bar from a horizontal LinearLayout of framed tab views inside a scroll view. onDraw
 * paints an underline across the whole row and a bar under the selected tab. Each tab's number is
 * fixed when it is added, equal to the number of tabs already there, and its click listener
 * reports that number to the delegate. A tap does not select the tab itself: selection and
 * scrolling go only through scrollToTab, which stores currentTab for onDraw to read. clearTabs
 * restarts the numbering at 0.
 */
package com.belvinix.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvinix.AndroidUtilities;
import com.belvinix.schema.Clothes;
import com.belvinix.ui.cell.ClothesCell;

/**
 * A horizontally scrolling row of 52dp icon tabs with an indicator under the selected one. Tabs
 * are numbered in the order they are added; a tap reports the tab's number to the delegate.
 */
public class TabStrip extends HorizontalScrollView {

    public interface TabSelectListener {
        void onTabSelected(int index);
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint underlinePaint = new Paint();
    private final RectF rect = new RectF();
    private TabSelectListener delegate;
    /**
     * -1 means no tab is selected; onDraw then draws only the underline.
     */
    private int currentTab = -1;
    /**
     * Thickness of the full-row underline only; the selected-tab bar keeps its own 2dp height.
     */
    private int underlineHeight = AndroidUtilities.dp(2);
    /**
     * 2 draws the indicator as a rounded bar at the bottom, anything else as a plain bar.
     */
    private int indicatorShape;

    public TabStrip(Context context) {
        super(context);
        // Fill viewport stretches the tab row to the strip's width when the tabs are narrower, so
        // the underline, drawn to the row's width, spans the whole strip.
        setFillViewport(true);
        // Lets onDraw run for this ViewGroup, which is where both bars are painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        underlinePaint.setColor(0x1a000000);
    }

    public void setDelegate(TabSelectListener listener) {
        delegate = listener;
    }

    public void setUnderlineHeight(int height) {
        underlineHeight = height;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setIndicatorShape(int shape) {
        indicatorShape = shape;
        invalidate();
    }

    public void clearTabs() {
        tabsContainer.removeAllViews();
        // Resetting the index keeps a stale selection from pointing at a tab added later.
        currentTab = -1;
    }

    public void addTab(View icon) {
        addTabView(icon, false);
    }

    /**
     * A tab whose content is new to the user: a dot marks it.
     */
    public void addLockedTab(View icon) {
        addTabView(icon, true);
    }

    /**
     * A tab showing an item's picture; isNew marks it with a dot.
     */
    public void addTab(Clothes clothes, boolean isNew) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8), AndroidUtilities.dp(8));
        ClothesCell.loadImage(imageView, clothes);
        addTabView(imageView, isNew);
    }

    public void addSetTab(Clothes clothes, boolean isNew) {
        addTab(clothes, isNew);
    }

    /**
     * The first tab, shown with an icon.
     */
    public void setFirstIcon(View icon) {
        addTabView(icon, false);
    }

    public void refreshTabs() {
        // New tabs need the row measured again, and the indicator may move with them.
        tabsContainer.requestLayout();
        invalidate();
    }

    public void finishTabs() {
        refreshTabs();
    }

    /**
     * Marks the tab as selected and scrolls it into view. headerCount, the number of fixed tabs
     * before the section tabs, is not needed for that.
     */
    public void scrollToTab(int index, int headerCount) {
        // An out-of-range index is ignored, so the selection and the scroll position stay as they
        // were.
        if (index < 0 || index >= tabsContainer.getChildCount()) {
            return;
        }
        if (currentTab != index) {
            // The bound check keeps a stored index from reaching getChildAt when it is no longer a
            // valid child position.
            if (currentTab >= 0 && currentTab < tabsContainer.getChildCount()) {
                tabsContainer.getChildAt(currentTab).setSelected(false);
            }
            currentTab = index;
            tabsContainer.getChildAt(index).setSelected(true);
            invalidate();
        }
        View tab = tabsContainer.getChildAt(index);
        // Scrolls only when the tab is partly hidden, leaving one 52dp tab of room before it. A
        // tab at 260dp in a 200dp-wide strip scrolled to 0 moves the scroll to 208dp.
        if (tab.getLeft() < getScrollX() || tab.getRight() > getScrollX() + getWidth()) {
            smoothScrollTo(tab.getLeft() - AndroidUtilities.dp(52), 0);
        }
    }

    public void selectTab(int index, int headerCount) {
        scrollToTab(index, headerCount);
    }

    private void addTabView(View content, boolean marked) {
        // Read before the tab is added, so the first tab gets 0 and each later one the previous
        // count; the click lambda keeps this value.
        final int index = tabsContainer.getChildCount();
        FrameLayout tab = new FrameLayout(getContext());
        tab.setFocusable(true);
        tab.addView(content, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The dot is drawn over the content, in the tab's top end corner.
        if (marked) {
            View dot = new View(getContext());
            dot.setBackground(AndroidUtilities.createRoundRectDrawable(AndroidUtilities.dp(4), 0xffe53935));
            tab.addView(dot, LayoutHelper.createFrame(8, 8, Gravity.TOP | Gravity.END, 0, 8, 8, 0));
        }
        tab.setOnClickListener(v -> {
            if (delegate != null) {
                delegate.onTabSelected(index);
            }
        });
        tabsContainer.addView(tab, LayoutHelper.createLinear(52, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // Spans the whole tab row and scrolls with it, along the bottom underlineHeight pixels of
        // the strip.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, underlinePaint);
        if (currentTab < 0 || currentTab >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(currentTab);
        int barHeight = AndroidUtilities.dp(2);
        rect.set(tab.getLeft(), height - barHeight, tab.getRight(), height);
        // The corner radius is half the 2dp bar height, so shape 2 gives fully rounded ends.
        if (indicatorShape == 2) {
            canvas.drawRoundRect(rect, barHeight / 2f, barHeight / 2f, indicatorPaint);
        } else {
            canvas.drawRect(rect, indicatorPaint);
        }
    }
}
