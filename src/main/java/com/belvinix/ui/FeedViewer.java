/*
 * Shows a slide-in drawer with a paged feed list, drawn in its own window over the host activity.
 * openDrawer builds the view tree once through createOverlay, adds it to the WindowManager,
 * subscribes to feedCellUpdate and animates drawerPosition through the @Keep getter and setter;
 * closeDrawer animates it back to zero and unsubscribes. setDrawerPosition is where the position
 * is clamped, the panel translated, the overlay shown or hidden and the scrim alpha set; it also
 * starts a feed load when the drawer begins to open. Touches on drawerLayout choose between
 * starting a drag, following it and settling open or closed by distance and fling speed. Feed
 * pages of 15 come from the network, and the loading, reachedEnd, page and lastLoadTime fields
 * stop overlapping requests and reloads within 60 seconds.
 */
package com.belvinix.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinix.AssetFileManager;
import com.belvinix.ChatActivityLauncher;
import com.belvinix.ChatController;
import com.belvinix.ChatManager;
import com.belvinix.ChatManager2;
import com.belvinix.ChatRules;
import com.belvinix.AndroidUtilities;
import com.belvinix.ContactDeleter;
import com.belvinix.ContactsController;
import com.belvinix.LocaleController;
import com.belvinix.MessageObject;
import com.belvinix.MessagesController;
import com.belvinix.NotificationCenter;
import com.belvinix.UserRepository;
import com.belvinix.avatar.chat.R;
import com.belvinix.logging.FileLog;
import com.belvinix.schema.Album;
import com.belvinix.schema.ExtendedBundle;
import com.belvinix.schema.Feed;
import com.belvinix.schema.FeedsResponse;
import com.belvinix.schema.FileLocationBase;
import com.belvinix.schema.GetFeedRequest;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.Photo;
import com.belvinix.schema.PhotoSize;
import com.belvinix.schema.PhotoSizeEmpty;
import com.belvinix.schema.ResultCallback;
import com.belvinix.schema.StatusNotice;
import com.belvinix.schema.TlObject;
import com.belvinix.schema.UpdateState;
import com.belvinix.schema.User;
import com.belvinix.ui.activity.ProfileActivity;
import com.belvinix.ui.adapter.FeedAdapter;
import com.belvinix.ui.feed.FeedItemView;
import com.belvinix.ui.components.AlertDialog;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.components.RecyclerListView;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.theme.ThemeManager;

import java.util.ArrayList;

public class FeedViewer implements NotificationCenter.NotificationCenterDelegate
{
    /**
     * Fragment whose activity hosts the drawer; used to present profile screens and to show the
     * options dialog.
     */
    private final BaseFragment host;
    /**
     * The host's parent activity; the touch code casts it to Activity to find the focused view.
     */
    private final Context context;
    /**
     * Window parameters for the overlay; size, format and gravity are set in createOverlay, while
     * type and flags are filled in each time setOverlayShown attaches the window.
     */
    private WindowManager.LayoutParams overlayParams;
    /**
     * Top view of the overlay window; null until the first openDrawer, and closeDrawer and
     * showOverlay do nothing while it is null.
     */
    private FrameLayout overlayRoot;
    private FrameLayout drawerLayout;
    private RecyclerListView feedList;
    /**
     * Panel holding the feed list; laid out just off-screen on its side and slid in by
     * translationX.
     */
    private ViewGroup drawerPanel;

    private Drawable leftShadow;
    private Drawable rightShadow;

    /**
     * Obtained lazily on the first tracked move or release and recycled after each release, so it
     * holds the movements of one gesture at most.
     */
    private VelocityTracker velocityTracker;
    /**
     * Running open or close animation, kept so that a new animation or a new touch can cancel it
     * first.
     */
    private AnimatorSet drawerAnimator;
    private int activePointerId;

    private Paint scrimPaint = new Paint();
    /**
     * Fraction from 0 to 1 of the panel width that is showing; drawChild scales the scrim's
     * opacity by it.
     */
    private float scrimAlpha;

    /**
     * Pixels the panel has slid in, kept between 0 and the panel's measured width by
     * setDrawerPosition.
     */
    private float drawerPosition;
    /**
     * True from an animation's start until it settles; the touch handler ignores drags while it is
     * set.
     */
    private boolean animating;
    private boolean fromLeft;
    private boolean drawerOpen;
    private long lastLoadTime;
    /**
     * One-based page number of the next request: a non-forced reload sets it to 1, and each page
     * that arrives adds one.
     */
    private int page;
    /**
     * Set when a page comes back with fewer than 15 items; blocks further loads until a non-forced
     * reload clears it.
     */
    private boolean reachedEnd;
    private boolean loading;

    private FeedAdapter feedAdapter;
    /**
     * Last WindowInsets received, stored as Object and cast only behind API 21 checks.
     */
    private Object windowInsets;
    /**
     * A down or move has been recorded but the movement has not yet qualified as a drag.
     */
    private boolean tracking;
    private boolean dragging;
    /**
     * Reference x for the next move; it is reset after every drag step, so each dx is the change
     * since the previous event.
     */
    private int downX;
    private int downY;
    /**
     * 64dp in pixels, rounded; reserved beside the panel when it is measured.
     */
    private int shadowWidth;
    private boolean overlayShown;

    /**
     * Whether the keyboard has already been hidden during the current drag, so that happens once
     * per drag.
     */
    private boolean focusCleared;

    /**
     * Cancelling a running AnimatorSet also runs its end listener, so onDrawerSettled fires for
     * the interrupted direction before a new animation or drag begins.
     */
    private void cancelAnimator()
    {
        if (drawerAnimator != null) {
            drawerAnimator.cancel();
            drawerAnimator = null;
        }
    }

    /**
     * Builds the whole view tree on the first call and returns true only then; openDrawer uses
     * that result to decide whether to attach the window.
     */
    private boolean createOverlay()
    {
        if (overlayRoot != null) {
            return false;
        }

        overlayRoot = new FrameLayout(context)
        {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
            {
                // The overlay is shrunk by the bottom and right system insets; without insets the
                // height is capped at the display height instead.
                int w = MeasureSpec.getSize(widthMeasureSpec);
                int h = MeasureSpec.getSize(heightMeasureSpec);
                if (Build.VERSION.SDK_INT >= 21 && windowInsets != null) {
                    WindowInsets insets = (WindowInsets) windowInsets;
                    h = h - insets.getSystemWindowInsetBottom();
                    w = w - insets.getSystemWindowInsetRight();
                } else {
                    if (h > AndroidUtilities.displaySize.y) {
                        h = AndroidUtilities.displaySize.y;
                    }
                }

                setMeasuredDimension(w, h);

                // drawerLayout is also narrowed by the left inset, and onLayout shifts it right by
                // the same amount. For example, a 1080 px width with 0 left and 126 right insets
                // measures 954 px.
                if (Build.VERSION.SDK_INT >= 21 && windowInsets != null) {
                    WindowInsets insets = (WindowInsets) windowInsets;
                    w = w - insets.getSystemWindowInsetLeft();
                }
                drawerLayout.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom)
            {
                int l = 0;

                if (Build.VERSION.SDK_INT >= 21 && windowInsets != null) {
                    l += ((WindowInsets) windowInsets).getSystemWindowInsetLeft();
                }
                drawerLayout.layout(l, 0, l + drawerLayout.getMeasuredWidth(), drawerLayout.getMeasuredHeight());
            }
        };
        // Clipping keeps the panel, which sits off-screen until translated, from drawing outside
        // the overlay.
        overlayRoot.setClipChildren(true);
        overlayRoot.setFocusable(false);

        // Full-screen translucent window anchored at the top left.
        overlayParams = new WindowManager.LayoutParams();
        overlayParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        overlayParams.format = PixelFormat.TRANSLUCENT;
        overlayParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        overlayParams.gravity = Gravity.TOP | Gravity.START;

        drawerLayout = new FrameLayout(context)
        {
            @Override
            protected boolean drawChild(Canvas canvas, View child, long drawingTime)
            {
                int height = getHeight();
                boolean result;
                boolean isContent = child != drawerPanel;
                int clipLeft;
                int clipRight;
                // The clip starts at the panel's moving edge. For a left drawer at position 300
                // the content is clipped to x 300 through the width; for a right drawer on a 1080
                // px display the right edge becomes 780.
                if (fromLeft) {
                    clipLeft = (int) Math.max(0.0f, drawerPosition);
                    clipRight = getWidth();
                } else {
                    clipRight = (int) Math.min(getWidth(), AndroidUtilities.displaySize.x - drawerPosition);
                    clipLeft = 0;
                }

                // Index of the last visible non-panel child, so the scrim is painted once, over
                // the topmost content.
                int lastContentIndex = 0;
                int restoreCount = canvas.save();
                // Content is clipped so that it is not drawn under the drawer panel
                if (isContent) {
                    int childCount = getChildCount();
                    for (int a = 0; a < childCount; a++) {
                        View v = getChildAt(a);
                        if (v.getVisibility() != VISIBLE) {
                            continue;
                        }
                        if (v != drawerPanel) {
                            lastContentIndex = a;
                        }
                        if (v == child) {
                            continue;
                        }
                        // A visible, full-height panel can push the clip edge further using its
                        // untranslated bounds.
                        if (v == drawerPanel && v.getHeight() >= height) {
                            if (fromLeft) {
                                int edge = v.getRight();
                                if (edge > clipLeft) {
                                    clipLeft = edge;
                                }
                            } else {
                                int edge = v.getLeft();
                                if (edge < clipRight) {
                                    clipRight = edge;
                                }
                            }
                        }
                    }
                    // With the edge still at 0, for example a left drawer at position 0, the
                    // content is drawn without a clip.
                    if (fromLeft ? clipLeft != 0 : clipRight != 0) {
                        canvas.clipRect(clipLeft, 0, clipRight, getHeight());
                    }
                }
                result = super.drawChild(canvas, child, drawingTime);
                canvas.restoreToCount(restoreCount);
                if (scrimAlpha > 0.0f && isContent) {
                    if (indexOfChild(child) == lastContentIndex) {
                        // Opacity scales from 0 to 0x99. At scrimAlpha 0.5 this gives 76, so the
                        // fill is black with alpha 0x4C, limited to the content's clip rectangle.
                        int alpha = (int) (0x99 * scrimAlpha);
                        scrimPaint.setColor(alpha << 24);
                        canvas.drawRect(clipLeft, 0, clipRight, getHeight(), scrimPaint);
                    }
                } else {
                    // Runs for the panel, and for content while the scrim is at zero. The shadow
                    // drawable for the drawer's side is placed along the panel's moving edge.
                    Drawable shadowDrawable;
                    int drawerEdge;
                    int drawerLeft;
                    int drawerRight;
                    if (fromLeft) {
                        shadowDrawable = leftShadow;
                        drawerEdge = (int) drawerPosition;
                        drawerLeft = child.getTop();
                        drawerRight = (int) drawerPosition + rightShadow.getIntrinsicWidth();
                    } else {
                        shadowDrawable = rightShadow;
                        drawerEdge = (int) (AndroidUtilities.displaySize.x - drawerPosition - rightShadow.getIntrinsicWidth());
                        drawerLeft = child.getTop();
                        drawerRight = (int) (AndroidUtilities.displaySize.x - drawerPosition);
                    }
                    shadowDrawable.setBounds(drawerEdge, drawerLeft, drawerRight, child.getBottom());
                    // Shadow opacity grows over the first 20dp of travel. At density 3 that is 60
                    // px, so position 30 draws at alpha 127, and position 0 draws nothing.
                    float alpha = Math.max(0, Math.min(drawerPosition / AndroidUtilities.dp(20), 1.0f));
                    if (alpha != 0) {
                        shadowDrawable.setAlpha((int) (0xff * alpha));
                        shadowDrawable.draw(canvas);
                    }
                }
                return result;
            }

            @Override
            public boolean hasOverlappingRendering()
            {
                // Returning false lets alpha changes skip an offscreen buffer.
                return false;
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b)
            {
                // Content children sit at their margins. The panel is placed just past the screen
                // edge on its side, at minus its width or at the screen width, so only the
                // translation from setDrawerPosition brings it into view.
                int count = getChildCount();

                for (int a = 0; a < count; a++) {
                    View child = getChildAt(a);
                    if (child.getVisibility() == GONE) {
                        continue;
                    }
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
                    int childLeft;
                    int childTop;
                    // Each child's layout is wrapped separately, so one child's failure is logged
                    // and the rest are still laid out.
                    try {
                        if (drawerPanel != child) {
                            childLeft = lp.leftMargin;
                            childTop = lp.topMargin + getPaddingTop();
                            r = lp.leftMargin + child.getMeasuredWidth();
                            b = lp.topMargin + child.getMeasuredHeight() + getPaddingTop();
                        } else {
                            if (fromLeft) {
                                childLeft = -child.getMeasuredWidth();
                            } else {
                                childLeft = AndroidUtilities.getScreenSize().x;
                            }
                            childTop = lp.topMargin + getPaddingTop();
                            r = childLeft + child.getMeasuredWidth();
                            b = lp.topMargin + child.getMeasuredHeight() + getPaddingTop();
                        }
                        child.layout(childLeft, childTop, r, b);
                    } catch (Exception e) {
                        FileLog.error(e);
                    }
                }
            }

            @SuppressLint("NewApi")
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
            {
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                int heightSize = MeasureSpec.getSize(heightMeasureSpec);
                setMeasuredDimension(widthSize, heightSize);
                // Once insets are known, children that fit system windows receive them directly,
                // while untagged children get them as margins.
                boolean applyInsets = windowInsets != null && Build.VERSION.SDK_INT >= 21;
                int childCount = getChildCount();

                for (int a = 0; a < childCount; a++) {
                    View child = getChildAt(a);
                    if (child.getVisibility() == GONE) {
                        continue;
                    }
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
                    int childWidthMeasureSpec;
                    int childHeightMeasureSpec;
                    if (applyInsets) {
                        if (child.getFitsSystemWindows()) {
                            dispatchInsets(child, windowInsets, lp.gravity);
                        } else if (child.getTag() == null) {
                            applyInsetsToMargins(lp, windowInsets, lp.gravity, Build.VERSION.SDK_INT >= 21);
                        }
                    }
                    // Content is measured to exactly the full size minus its margins.
                    if (drawerPanel != child) {
                        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY);
                        childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY);
                    } else {
                        // Padding set by the inset dispatch above is cleared, so the list extends
                        // under the status bar, where drawerPanel paints its own band.
                        child.setPadding(0, 0, 0, 0);
                        // shadowWidth plus margins is reserved as padding, which limits only a
                        // match or wrap width; the fixed pixel width set in createOverlay is used
                        // unchanged.
                        childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, shadowWidth + lp.leftMargin + lp.rightMargin, lp.width);
                        childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin, lp.height);
                    }
                    child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                }
            }

            @SuppressLint("NewApi")
            private void applyInsetsToMargins(MarginLayoutParams params, Object rawInsets, int gravity, boolean originAdjusted)
            {
                WindowInsets insets = (WindowInsets) rawInsets;
                // For a child with exactly LEFT gravity the right inset is dropped, and for
                // exactly RIGHT the left one; any other gravity keeps all four.
                if (gravity == Gravity.LEFT) {
                    insets = insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), 0, insets.getSystemWindowInsetBottom());
                } else if (gravity == Gravity.RIGHT) {
                    insets = insets.replaceSystemWindowInsets(0, insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                }
                params.leftMargin = insets.getSystemWindowInsetLeft();
                // When originAdjusted is true the top margin stays 0, even with a status bar
                // inset.
                params.topMargin = originAdjusted ? 0 : insets.getSystemWindowInsetTop();
                params.rightMargin = insets.getSystemWindowInsetRight();
                params.bottomMargin = insets.getSystemWindowInsetBottom();
            }

            @SuppressLint("NewApi")
            private void dispatchInsets(View target, Object rawInsets, int gravity)
            {
                // Trims the insets for the child's side in the same way as applyInsetsToMargins,
                // then hands them to the child to apply itself.
                WindowInsets insets = (WindowInsets) rawInsets;
                if (gravity == Gravity.LEFT) {
                    insets = insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), 0, insets.getSystemWindowInsetBottom());
                } else if (gravity == Gravity.RIGHT) {
                    insets = insets.replaceSystemWindowInsets(0, insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
                }
                target.dispatchApplyWindowInsets(insets);
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev)
            {
                // Every intercept goes through onTouchEvent, so once a drag starts over a child
                // the returned true takes the rest of the gesture from it.
                return onTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev)
            {
                // Touches on the drawer itself (or while dragging) move it; a tap outside an open drawer closes it
                if (!animating && (!drawerOpen || ev == null ||
                    (fromLeft ? !(ev.getX() > drawerPosition) : !(ev.getX() < AndroidUtilities.displaySize.x - drawerPosition)) || dragging)) {
                    // A down, or a first move with nothing tracked, records the origin and
                    // pointer, stops any running animation and clears the velocity history.
                    if (ev != null && (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) && !dragging && !tracking) {
                        activePointerId = ev.getPointerId(0);
                        tracking = true;
                        downX = (int) ev.getX();
                        downY = (int) ev.getY();
                        cancelAnimator();
                        if (velocityTracker != null) {
                            velocityTracker.clear();
                        }
                    } else if (ev != null && ev.getAction() == MotionEvent.ACTION_MOVE && ev.getPointerId(0) == activePointerId) {
                        if (velocityTracker == null) {
                            velocityTracker = VelocityTracker.obtain();
                        }
                        int dx = (int) (ev.getX() - downX);
                        int dy = Math.abs((int) ev.getY() - downY);
                        velocityTracker.addMovement(ev);
                        // Right-moving drags must stay within about 18 degrees of horizontal (dx/3
                        // > |dy|) and travel the pixel distance for TOUCH_SLOP. Left-moving drags
                        // need only |dx| >= |dy| but twice that distance. For example, dx 40 and
                        // dy 10 passes the angle test because 13.3 > 10.
                        float TOUCH_SLOP = 0.2f;
                        if (tracking && !dragging && (dx > 0 && dx / 3.0f > Math.abs(dy) && Math.abs(dx) >= AndroidUtilities.distanceToPixels(TOUCH_SLOP, true) || (dx < 0 && Math.abs(dx) >= Math.abs(dy)) && Math.abs(dx) >= AndroidUtilities.distanceToPixels(2.0f * TOUCH_SLOP, true))) {
                            beginDrag(ev);
                            downX = (int) ev.getX();
                            // Stops ancestors from intercepting the gesture once it has become a
                            // drawer drag.
                            requestDisallowInterceptTouchEvent(true);
                        } else if (dragging) {
                            if (!focusCleared) {
                                if (((Activity) getContext()).getCurrentFocus() != null) {
                                    AndroidUtilities.hideKeyboard(((Activity) getContext()).getCurrentFocus());
                                }
                                focusCleared = true;
                            }
                            // The step is incremental: with downX 100 and x 130 the drawer moves
                            // by 30, and downX is then reset to 130.
                            moveDrawerBy(dx);
                            downX = (int) ev.getX();
                        }
                    } else if (ev == null || ev.getPointerId(0) == activePointerId &&
                        (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_POINTER_UP)) {
                        if (velocityTracker == null) {
                            velocityTracker = VelocityTracker.obtain();
                        }
                        // Velocity in pixels per second. A release settles the drawer only after a
                        // drag or when it was left partway open.
                        velocityTracker.computeCurrentVelocity(1000);
                        if (dragging || drawerPosition != 0.0f && drawerPosition != drawerPanel.getMeasuredWidth()) {
                            float velocity = velocityTracker.getXVelocity();
                            float velocityY = velocityTracker.getYVelocity();
                            // Two thirds of the panel width is the threshold: for an 840 px panel,
                            // releasing below 560 closes it unless it was flung toward open at
                            // 3500 px/s or more, mostly horizontally. A fling toward closed at
                            // that speed closes it from any position.
                            boolean belowThreshold = drawerPosition < drawerPanel.getMeasuredWidth() / 1.5f;
                            boolean shouldClose;
                            if (fromLeft) {
                                shouldClose = belowThreshold && (velocity < 3500.0f || Math.abs(velocity) < Math.abs(velocityY))
                                    || velocity < 0.0f && Math.abs(velocity) >= 3500.0f;
                            } else {
                                shouldClose = belowThreshold && (velocity > -3500.0f || Math.abs(velocity) < Math.abs(velocityY))
                                    || velocity > 0.0f && Math.abs(velocity) >= 3500.0f;
                            }
                            if (!shouldClose) {
                                // The short, distance-scaled animation is used only for a fast
                                // fling that changes the open state; otherwise it takes 300 ms.
                                openDrawer(!drawerOpen && Math.abs(velocity) >= 3500.0f);
                            } else {
                                closeDrawer(drawerOpen && Math.abs(velocity) >= 3500.0f);
                            }
                        }
                        dragging = false;
                        tracking = false;
                        if (velocityTracker != null) {
                            velocityTracker.recycle();
                            velocityTracker = null;
                        }
                    }
                    // Only an active drag consumes events, so taps and scrolls still reach the
                    // list and content.
                    return dragging;
                } else {
                    // Reached while animating, or when a touch lands on the scrim of an open
                    // drawer with no drag; lifting closes the drawer, and every event is consumed
                    // so the content beneath gets none.
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        closeDrawer(false);
                    }
                    return true;
                }
            }

            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallowIntercept)
            {
                // When a child claims the gesture before a drag begins, a null event runs the
                // release path, which settles a half-open drawer, clears tracking and recycles the
                // tracker.
                if (tracking && !dragging) {
                    onTouchEvent(null);
                }
                super.requestDisallowInterceptTouchEvent(disallowIntercept);
            }
        };
        drawerLayout.setFocusable(false);

        overlayRoot.addView(drawerLayout, LayoutHelper.createFrameWithGravity(-1, -1, Gravity.TOP | Gravity.START));

        if (Build.VERSION.SDK_INT >= 21) {
            drawerLayout.setFitsSystemWindows(true);
            drawerLayout.setOnApplyWindowInsetsListener(new android.view.View.OnApplyWindowInsetsListener()
            {
                @SuppressLint("NewApi")
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets insets)
                {
                    FrameLayout layout = (FrameLayout) view;
                    // Records the top inset as the status bar height, which the panel also uses to
                    // size its band.
                    AndroidUtilities.statusBarHeight = insets.getSystemWindowInsetTop();
                    WindowInsets oldInsets = (WindowInsets) windowInsets;
                    windowInsets = insets;
                    // Drawing is skipped when there is neither a top inset nor a background.
                    layout.setWillNotDraw(insets.getSystemWindowInsetTop() <= 0 && drawerLayout.getBackground() == null);
                    layout.requestLayout();
                    // The outer view is relaid only when the insets really change, compared by
                    // their string forms.
                    if (oldInsets == null || !oldInsets.toString().equals(insets.toString())) {
                        overlayRoot.requestLayout();
                    }
                    // Consumed here so that children get insets only through onMeasure, trimmed
                    // per child.
                    return insets.consumeSystemWindowInsets();
                }
            });
            // Asks for layout behind the status bar while keeping the layout stable.
            drawerLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // Empty full-size first child; drawChild treats it as content, so the scrim and clipping
        // apply to it.
        FrameLayout contentLayout = new FrameLayout(context);
        drawerLayout.addView(contentLayout, LayoutHelper.createFrame(-1, -1));

        drawerPanel = new FrameLayout(context)
        {
            private Paint shadowPaint;

            @Override
            protected boolean drawChild(Canvas canvas, View child, long drawingTime)
            {
                // After the list is drawn, a translucent black band the height of the status bar
                // is painted across the top of the panel.
                boolean result = super.drawChild(canvas, child, drawingTime);
                if (child == feedList) {
                    if (shadowPaint == null) {
                        shadowPaint = new Paint();
                        shadowPaint.setColor(0x33000000);
                    }
                    canvas.drawRect(0, 0, getWidth(), AndroidUtilities.statusBarHeight, shadowPaint);
                }
                return result;
            }
        };
        drawerPanel.setBackgroundColor(ThemeManager.getColor("windowBackground2"));
        drawerLayout.addView(drawerPanel);

        if (Build.VERSION.SDK_INT >= 21) {
            drawerPanel.setFitsSystemWindows(true);
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) drawerPanel.getLayoutParams();
        Point screenSize = AndroidUtilities.getScreenSize();
        // Tablets use 280dp. Phones take the smaller of 280dp and the shorter screen side minus
        // 56dp: a 360 px wide screen at density 1.5 gets 276 px rather than 420.
        params.width = AndroidUtilities.isTablet() ? AndroidUtilities.dp(280) : Math.min(AndroidUtilities.dp(280), Math.min(screenSize.x, screenSize.y) - AndroidUtilities.dp(56));
        params.height = -1;
        drawerPanel.setLayoutParams(params);

        feedList = new RecyclerListView(context);
        feedList.setVerticalScrollBarEnabled(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        feedList.setLayoutManager(layoutManager);

        feedList.setAdapter(feedAdapter = new FeedAdapter(context));

        drawerPanel.addView(feedList, LayoutHelper.createFrame(-1, -1));
        feedList.setOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy)
            {
                // Position -1 means nothing is laid out, so the count of visible items stays 0 and
                // no load starts.
                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int visible;
                if (firstVisible == -1) {
                    visible = 0;
                } else {
                    visible = Math.abs(layoutManager.findLastVisibleItemPosition() - firstVisible) + 1;
                }
                int total = recyclerView.getAdapter().getItemCount();
                // Load the next page when the end of the list comes near
                if (visible != 0 && (visible + firstVisible > total - 5) && !loading) {
                    loadNextPage(true);
                }
            }
        });

        feedAdapter.setListener(new FeedAdapter.FeedListener()
        {
            @Override
            public void onPhotoClick(Photo photo, int index, final int viewTag)
            {
                // Only ExtendedBundle photos with a usable size picked by AssetFileManager open in
                // the viewer; empty sizes and UpdateState locations are ignored.
                if (!(photo instanceof ExtendedBundle)) {
                    return;
                }
                PhotoSize photoSize = AssetFileManager.findPhotoSize(photo.sizes, AndroidUtilities.getPhotoSize());
                if (photoSize == null || photoSize instanceof PhotoSizeEmpty || photoSize.location instanceof UpdateState) {
                    return;
                }

                PhotoViewer.getInstance().setParentActivity(host.getParentActivity());
                PhotoViewer.getInstance().setParentFragment(host);
                PhotoViewer.getInstance().openPhoto(photoSize.location, index, 0, new PhotoViewer.ThumbProvider()
                {
                    @Override
                    public PhotoViewer.ThumbInfo getThumbInfo(MessageObject messageObject, FileLocationBase fileLocation, int index)
                    {
                        // Finds a visible bubble whose tag matches the clicked viewTag and which
                        // contains the location, and returns its screen position with the details
                        // the bubble fills in; returns null if the cell has scrolled away.
                        if (fileLocation == null) {
                            return null;
                        }
                        if (feedList == null) {
                            return null;
                        }
                        int size = feedList.getChildCount();
                        for (int a = 0; a < size; a++) {
                            View view = feedList.getChildAt(a);
                            if (view instanceof FeedItemView.MessageBubble) {
                                if ((int) view.getTag() != viewTag) {
                                    continue;
                                }
                                FeedItemView.MessageBubble bubble = (FeedItemView.MessageBubble) view;
                                if (!bubble.containsMedia(fileLocation, false)) {
                                    continue;
                                }
                                int[] coords = AndroidUtilities.getViewLocation(view);
                                PhotoViewer.ThumbInfo info = new PhotoViewer.ThumbInfo();
                                info.viewX = coords[0];
                                info.viewY = coords[1];
                                info.parentView = feedList;
                                bubble.fillViewerInfo(info);
                                return info;
                            }
                        }
                        return null;
                    }
                });
            }

            @Override
            public void onAlbumClick(int managedId)
            {
                // Nothing happens if the album is not in the ChatManager2 cache.
                Album album = ChatManager2.getInstance().getDialog(managedId);
                if (album == null) {
                    return;
                }
                Bundle args = new Bundle();
                args.putInt("user_id", album.photoCount);
                closeDrawer(true);
                host.presentFragment(new ProfileActivity(args));
            }

            @Override
            public void onDialogClick(long dialogId)
            {
                // The cast keeps the low 32 bits: a positive value opens a user profile, and any
                // other opens a room with the sign flipped, so -42 becomes room_id 42.
                int lowerId = (int) dialogId;
                Bundle args = new Bundle();
                if (lowerId > 0) {
                    args.putInt("user_id", lowerId);
                } else {
                    args.putInt("room_id", -lowerId);
                }
                closeDrawer(true);
                host.presentFragment(new ProfileActivity(args));
            }

            @Override
            public void onFeedOptions(final Feed feed)
            {
                // Feeds without content, or those ChatRules rejects, get no menu.
                if (feed == null || feed.content == null) {
                    return;
                }
                if (!ChatRules.canShowOptions(feed)) {
                    return;
                }
                // Mute and contact states are captured when the menu is built, so the labels and
                // the add-or-delete choice reflect that moment.
                final long dialogId = feed.offset;
                final boolean mute = ChatActivityLauncher.getInstance().isDialogMuted(dialogId);
                final boolean inContactList = ContactsController.getInstance().isContact(feed.offset);

                AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(context);

                builder.setItems(new CharSequence[]{
                    mute ? LocaleController.getString("UnmuteNotifications", R.string.UnmuteNotifications) : LocaleController.getString("MuteNotifications", R.string.MuteNotifications),
                    inContactList ? LocaleController.getString("DeleteContact", R.string.DeleteContact) : LocaleController.getString("AddContact", R.string.AddContact)},
                    new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, final int i)
                    {
                        // Item 0 is the mute entry and item 1 the contact entry, matching the
                        // order of the labels above.
                        if (i == 0) {
                            ChatManager.getInstance().toggleMute(host, feed.offset, true);
                        }
                        else if(i == 1) {
                            // The contact action needs the user to be in UserRepository; otherwise
                            // the click does nothing.
                            final User user = UserRepository.getInstance().getUser(feed.offset);
                            if(user == null) {
                                return;
                            }
                            if(inContactList) {
                                ArrayList<User> arrayList = new ArrayList<User>() {{
                                    add(user);
                                }};
                                // Removal goes both through ContactDeleter by id and through
                                // ContactsController with a one-element list.
                                ContactDeleter.deleteContact(user.id);
                                ContactsController.getInstance().deleteContacts(arrayList);
                            }
                            else {
                                ContactsController.getInstance().addContact(user, host);
                            }
                        }
                    }
                });
                host.showDialog(builder.create());
            }
        });

        return true;
    }

    /**
     * Only stores settings and loads resources; views are built lazily on the first openDrawer.
     */
    public FeedViewer(BaseFragment parentFragment, boolean left)
    {
        host = parentFragment;
        context = host.getParentActivity();

        // 64dp rounded to the nearest pixel: density 2.75 gives 176.5, stored as 176.
        int padding = (int) (AndroidUtilities.density * 64 + 0.5f);
        shadowWidth = padding;
        fromLeft = left;

        // Both side shadows are loaded by fixed resource id; drawChild chooses one by fromLeft.
        leftShadow = ContextCompat.getDrawable(context, 2131100048);
        rightShadow = ContextCompat.getDrawable(context, 2131100049);

        ThemeManager.createResources(context);
    }

    private void animateOpen(boolean fast)
    {
        cancelAnimator();

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(this, "drawerPosition", drawerPanel.getMeasuredWidth())
        );
        animatorSet.setInterpolator(AndroidUtilities.defaultInterpolator);
        // The fast duration is 200 ms scaled by the distance left, with a 50 ms minimum: an 840 px
        // panel at position 420 takes 100 ms.
        animatorSet.setDuration(fast ? Math.max((int) (200.0f / drawerPanel.getMeasuredWidth() * (drawerPanel.getMeasuredWidth() - drawerPosition)), 50) : 300);
        animatorSet.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animator)
            {
                onDrawerSettled(true);
            }

            @Override
            public void onAnimationStart(Animator animator)
            {
                markAnimating();
            }
        });
        animatorSet.start();
        drawerAnimator = animatorSet;
    }

    /**
     * A non-forced call does nothing within 60 seconds of the last load; otherwise it restarts
     * from page 1 and clears reachedEnd. A forced call continues with the current page.
     */
    private void loadNextPage(boolean force)
    {
        if (!force) {
            long nowSeconds = System.currentTimeMillis() / 1000;
            if (Math.abs(nowSeconds - lastLoadTime) <= 60) {
                return;
            }
            page = 1;
            reachedEnd = false;
        }

        if (loading || reachedEnd) {
            return;
        }

        // The timestamp is recorded when the request is sent, so a failed request also holds off
        // non-forced reloads for a minute.
        lastLoadTime = System.currentTimeMillis() / 1000;

        feedAdapter.setLoading(true, true);
        loading = true;

        final int requestLimit = 15;
        GetFeedRequest getFeedRequest = new GetFeedRequest();
        // The offset is derived from the page number: page 3 with a limit of 15 asks for offset
        // 30.
        getFeedRequest.offset = (page - 1) * requestLimit;
        getFeedRequest.limit = requestLimit;

        NetworkManager.getInstance().sendRequest(getFeedRequest, new ResultCallback()
        {
            @Override
            public void onResult(final TlObject response, final StatusNotice error)
            {
                // Users, chats and albums are cached in the callback itself, while adapter and
                // field updates are handed to the UI thread.
                if (error == null) {
                    FeedsResponse feedsResponse = ((FeedsResponse) response);
                    MessagesController.getInstance().putUsersAndChats(feedsResponse.feedChats, feedsResponse.feedUsers, true, true);
                    MessagesController.getInstance().putAlbums(feedsResponse.categories);

                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            appendPage(feedsResponse, requestLimit);
                        }
                    });
                }
                else {
                    // On failure only the loading flag and spinner are reset; page stays the same,
                    // so the next load asks for the same offset.
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            finishLoading();
                        }
                    });

                }
            }

            private void appendPage(FeedsResponse info, int expectedLimit)
            {
                // A short page marks the end of the feed, so scrolling stops requesting more.
                if (info.feedItems.size() < expectedLimit) {
                    reachedEnd = true;
                }

                UserRepository.getInstance().putUsers(info.feedChats, false);
                ChatController.getInstance().putChats(info.feedUsers, false);
                ChatManager2.getInstance().cacheDialogs(info.categories, false);

                // page > 1 is false only for the first page of a reload; the increment afterwards
                // makes the next request ask for the following offset.
                feedAdapter.updateItems(info.feedItems, page > 1);
                feedAdapter.setLoading(false, feedList.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);

                loading = false;
                page++;
            }

            private void finishLoading() {
                feedAdapter.setLoading(false, true);

                loading = false;
            }
        });
    }

    /**
     * Called when an open or close animation ends or is cancelled; clears drag state, records the
     * final open state and lets touches move the drawer again.
     */
    private void onDrawerSettled(boolean open)
    {
        dragging = false;
        activePointerId = 0;
        drawerAnimator = null;
        drawerOpen = open;
        animating = false;
        if (!open && drawerPanel instanceof ListView) {
            ((ListView) drawerPanel).setSelectionFromTop(0, 0);
        }
    }

    /**
     * Set from onAnimationStart, so drags are refused for the whole animation.
     */
    private void markAnimating()
    {
        animating = true;
    }

    /**
     * Hands the gesture from tracking to dragging; clearing focusCleared lets the keyboard be
     * hidden once during this drag.
     */
    private void beginDrag(MotionEvent ev)
    {
        tracking = false;
        dragging = true;
        if (ev != null) {
            downX = (int) ev.getX();
        }
        focusCleared = false;
    }

    /**
     * Invalidates the layout so drawChild repaints the scrim at the new opacity.
     */
    private void setScrimAlpha(float alpha)
    {
        scrimAlpha = alpha;
        drawerLayout.invalidate();
    }

    /**
     * Passes the notification's event code to every FeedItemView currently attached to the list;
     * cells outside the screen are not updated.
     */
    private void updateChildrenState(int event)
    {
        if (feedList == null) {
            return;
        }
        int count = feedList.getChildCount();
        for (int a = 0; a < count; a++) {
            View view = feedList.getChildAt(a);
            if (view instanceof FeedItemView) {
                FeedItemView cell = (FeedItemView) view;
                cell.update(event);
            }
        }
    }

    private void setOverlayShown(boolean show)
    {
        // Does nothing before createOverlay has run or if there is no window service.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null && overlayRoot != null) {
            if (show) {
                if (overlayShown) {
                    return;
                }
                try {
                    // The window is not focusable, so key input and the keyboard stay with the
                    // activity. On API 21+ it also lays out in screen and draws the system bar
                    // backgrounds.
                    overlayParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
                    if (Build.VERSION.SDK_INT >= 21) {
                        overlayParams.flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    } else {
                        overlayParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    }
                    overlayParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
                    overlayRoot.setFocusable(false);
                    // The root starts hidden; setDrawerPosition makes it visible once the position
                    // rises above 0.
                    overlayRoot.setVisibility(View.GONE);
                    drawerLayout.setFocusable(false);
                    // Any earlier attachment is removed first, and the failure when none exists is
                    // ignored, so addView is not rejected for an already attached view.
                    try {
                        wm.removeView(overlayRoot);
                    } catch (Exception ignored) {
                    }
                    wm.addView(overlayRoot, overlayParams);
                    overlayShown = true;
                } catch (Exception e) {
                    FileLog.error(e);
                }
            } else {
                if (!overlayShown) {
                    return;
                }
                try {
                    wm.removeView(overlayRoot);
                } catch (Exception ignored) {
                }
                // Resetting the position hides the root and clears the scrim, so the next show
                // starts closed.
                setDrawerPosition(0.0f);
                overlayShown = false;
            }
        }
    }

    public void closeDrawer(boolean fast)
    {
        if (overlayRoot == null) {
            return;
        }

        // Cell updates are no longer forwarded once the drawer starts closing; openDrawer
        // subscribes again.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.feedCellUpdate);

        cancelAnimator();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(this, "drawerPosition", 0.0f)
        );
        animatorSet.setInterpolator(AndroidUtilities.defaultInterpolator);
        // The fast duration scales with the current position: 840 px on an 840 px panel takes 200
        // ms, and 100 px gives 23 ms, raised to 50.
        animatorSet.setDuration(fast ? Math.max((int) (200.0f / drawerPanel.getMeasuredWidth() * (drawerPosition)), 50) : 300);
        animatorSet.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animator)
            {
                onDrawerSettled(false);
            }

            @Override
            public void onAnimationStart(Animator animator)
            {
                markAnimating();
            }
        });
        animatorSet.start();
        drawerAnimator = animatorSet;
    }

    public boolean isDrawerOpen()
    {
        return drawerOpen;
    }

    /**
     * A right-side drawer opens as the finger moves left, so the offset is negated for it.
     */
    public void moveDrawerBy(float offsetX)
    {
        if (fromLeft) {
            setDrawerPosition(drawerPosition + offsetX);
        } else {
            setDrawerPosition(drawerPosition - offsetX);
        }
    }

    public void hideOverlay()
    {
        setOverlayShown(false);
    }

    /**
     * Zeroing lastLoadTime makes the next non-forced load run at once and start again from page 1.
     */
    public void resetAndHide()
    {
        lastLoadTime = 0;
        setOverlayShown(false);
    }

    /**
     * Only after the first openDrawer has built the views; reattaches the window and reloads the
     * feed if the last load is over a minute old.
     */
    public void showOverlay()
    {
        if (overlayRoot == null) {
            return;
        }
        setOverlayShown(true);
        loadNextPage(false);
    }

    public void openDrawer(boolean fast)
    {
        // The window is attached here only on the call that created the views; later opens reuse
        // the attached window.
        if (createOverlay()) {
            setOverlayShown(true);
        }

        NotificationCenter.getInstance().addObserver(this, NotificationCenter.feedCellUpdate);

        // Posting moves the animation out of this call, so the target panel width is read later
        // rather than from a panel built in this call and not yet measured.
        drawerLayout.post(() -> animateOpen(fast));

        loadNextPage(false);
    }

    /**
     * ofFloat gets only an end value, so the animator calls this getter for the start value.
     */
    @Keep
    public float getDrawerPosition()
    {
        return drawerPosition;
    }

    @Override
    public void onEvent(int eventId, Object... args)
    {
        // Only feedCellUpdate is handled; its first argument is the Integer code passed on to the
        // cells.
        if (eventId == NotificationCenter.feedCellUpdate) {
            updateChildrenState((Integer) args[0]);
        }
    }

    @Keep
    public void setDrawerPosition(float value)
    {
        // Leaving position 0 starts a non-forced load, which runs at most once a minute.
        if (drawerPosition == 0 && value > 0) {
            loadNextPage(false);
        }

        drawerPosition = value;
        // Clamped to 0 through the panel width, so drags and animations cannot overshoot either
        // end.
        if (drawerPosition > drawerPanel.getMeasuredWidth()) {
            drawerPosition = drawerPanel.getMeasuredWidth();
        } else {
            if (drawerPosition < 0) {
                drawerPosition = 0;
            }
        }

        if (fromLeft) {
            drawerPanel.setTranslationX(drawerPosition);
        } else {
            drawerPanel.setTranslationX(-drawerPosition);
        }
        // At 0 the overlay root is set to GONE; any positive position makes it visible.
        int visibility = drawerPosition > 0 ? View.VISIBLE : View.GONE;

        if (overlayRoot.getVisibility() != visibility) {
            overlayRoot.setVisibility(visibility);
        }

        // The scrim follows the fraction that is open: 420 px of an 840 px panel gives 0.5.
        setScrimAlpha(drawerPosition / (float) drawerPanel.getMeasuredWidth());
    }
}
