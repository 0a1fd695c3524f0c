/*
 * Shows a full-screen store overlay in its own window: a dimmed scrim, a character preview, a
 * wardrobe area filled by a PanelHost, and a coin pack sheet that slides up and starts billing
 * purchases. The constructor binds the panel and builds every view once. show adds the root to the
 * WindowManager and fades it in, hide animates it out and removes the window afterwards, and
 * release destroys the panel and removes the window at once. The shared flags shown and attached
 * gate touches and repeated calls, and a downward drag longer than one eighth of the panel height
 * closes the overlay. A tap on a pack reads the active promo off the UI thread and picks a product
 * id; the purchase result returns on the UI thread, which either reloads the wallet or shows a
 * toast.
 */
package com.belvinix.ui.coinpacks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.belvinix.AndroidUtilities;
import com.belvinix.EventBus;
import com.belvinix.LocaleController;
import com.belvinix.NotificationCenter;
import com.belvinix.Session;
import com.belvinix.Utilities;
import com.belvinix.avatar.chat.R;
import com.belvinix.billing.BillingResponse;
import com.belvinix.billing.GooglePlayBilling;
import com.belvinix.billing.Purchase2;
import com.belvinix.billing.PurchaseFlow;
import com.belvinix.billing.PurchaseOrder;
import com.belvinix.logging.FileLog;
import com.belvinix.schema.Clothes;
import com.belvinix.schema.User;
import com.belvinix.ui.components.AvatarController;
import com.belvinix.ui.components.AvatarView2;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.components.LoadingCell;
import com.belvinix.ui.components.PlaybackCallback;
import com.belvinix.ui.components.RecordingCallback;
import com.belvinix.ui.components.AlertDialogBuilder;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.theme.ThemeManager;
import com.belvinix.wallet.WalletLoader;

public class StorePanel {
    private final BaseFragment host;
    private final User user;
    private final Context context;
    private final PanelHost panel;
    /**
     * The scrim sits behind the content. Its alpha is animated on show and hide and lowered during
     * a drag, so this one instance must stay the root's background.
     */
    private final Drawable scrimBackground = new ColorDrawable(0xD9000000);
    private FrameLayout rootLayout;
    private FrameLayout contentLayout;
    private AvatarController characterView;
    private FrameLayout bubbleLayout;
    private FrameLayout wardrobeLayout;
    private ImageView closeButton;
    private CoinPacksView coinPacks;
    /**
     * Built once in buildViews and reused by every show call, which sets its type, flags and input
     * mode again each time.
     */
    private WindowManager.LayoutParams windowParams;
    /**
     * Holds the last unsupported-billing toast, so a repeated tap does not show another one while
     * it is still visible.
     */
    private Toast toast;
    /**
     * True from a successful addView in show until hide's animation ends; the root ignores touches
     * while it is false.
     */
    private boolean shown;
    /**
     * Set and cleared by the root's attach and detach callbacks, so show can first remove a root
     * that is still attached.
     */
    private boolean attached;
    private boolean dragEnabled = true;
    /**
     * Set once a single-finger gesture has moved down far enough and steeply enough; while it is
     * true, the content follows the finger.
     */
    private boolean dragging;
    /**
     * Origin of the gesture. touchStartY is reset when a drag starts, so the translation begins at
     * zero.
     */
    private float touchStartX;
    private float touchStartY;
    /**
     * Snap-back animation after a short drag; it is cancelled when a new one starts or when the
     * drag reverses above its origin.
     */
    private AnimatorSet currentAnimator;
    private PanelListener listener;
    /**
     * Latest WindowInsets, held as Object and cast only behind API 21 checks. show clears it, and
     * the root's measure and layout read it.
     */
    private Object windowInsets;

    public interface PanelListener {
        void onShown();

        void onHidden();
    }

    @SuppressLint("StaticFieldLeak")
    public static volatile GooglePlayBilling billingClient;
    private PurchaseFlow billingHelper;

    /**
     * On success, reloads the wallet, closes the pack sheet and dispatches purchaseCompleted.
     * Otherwise the code decides the feedback: 3 shows nothing, 4 shows the user-cancelled toast,
     * 2 shows the verify-failed toast, and any other code shows the generic payment-failed toast.
     */
    private void handlePurchaseResult(BillingResponse response) {
        if (response.isSuccess()) {
            WalletLoader.load();
            hideCoinPacks();
            EventBus.getInstance().dispatch(EventBus.purchaseCompleted);
            return;
        }
        int status = response.getCode();
        if (status == 3) {
            return;
        }
        if (status == 4) {
            final String stringName = LocaleController.getString("GooglePlayUserCancelled", R.string.GooglePlayUserCancelled);
            Toast.makeText(context, stringName, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (status == 2) {
            final String stringName = LocaleController.getString("GooglePlayVerifyFailed", R.string.GooglePlayVerifyFailed);
            Toast.makeText(context, stringName, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        final String stringName = LocaleController.getString("GooglePlayPaymentFailed", R.string.GooglePlayPaymentFailed);
        Toast.makeText(context, stringName, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * The panel is bound before buildViews, which then gives it the user, the callbacks and the
     * wardrobe container.
     */
    public StorePanel(BaseFragment host, User user, PanelHost panel) {
        this.context = host.getContext();
        this.host = host;
        this.user = user;
        this.panel = panel;
        this.panel.bindStorePanel(this);
        buildViews();
    }

    /**
     * Creates the whole view tree once: the root with its scrim, then the content layer with the
     * close button, bubble, character, wardrobe and coin sheet. Later children draw over earlier
     * ones, so the coin sheet covers everything when it is visible.
     */
    private void buildViews() {
        final FrameLayout layout = new FrameLayout(context) {

            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                attached = true;
            }

            @Override
            protected void onDetachedFromWindow() {
                super.onDetachedFromWindow();
                attached = false;
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // Before show succeeds and after hide finishes, touches pass through without being
                // intercepted.
                if (!shown) {
                    return false;
                }
                return super.onInterceptTouchEvent(ev);
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                // Places only the content, shifted right by the left system inset; the size comes
                // from onMeasure.
                int startPadding = 0;
                if (Build.VERSION.SDK_INT >= 21 && windowInsets != null) {
                    WindowInsets insets = (WindowInsets) windowInsets;
                    startPadding += insets.getSystemWindowInsetLeft();
                }
                contentLayout.layout(startPadding, 0, startPadding + contentLayout.getMeasuredWidth(), contentLayout.getMeasuredHeight());
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The root takes the window size and subtracts the bottom and right insets when
                // they are known; without insets, the height is capped at the display height. The
                // content then gets that width minus the left inset. For example, a width of 1080
                // with a left inset of 100 measures the content at 980 and places it from x 100 to
                // 1080.
                int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
                int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
                if (Build.VERSION.SDK_INT >= 21 && windowInsets != null) {
                    WindowInsets insets = (WindowInsets) windowInsets;
                    measuredHeight -= insets.getSystemWindowInsetBottom();
                    measuredWidth -= insets.getSystemWindowInsetRight();
                } else if (measuredHeight > AndroidUtilities.displaySize.y) {
                    measuredHeight = AndroidUtilities.displaySize.y;
                }
                setMeasuredDimension(measuredWidth, measuredHeight);
                int menuWidth = Build.VERSION.SDK_INT >= 21 && windowInsets != null ? measuredWidth - ((WindowInsets) windowInsets).getSystemWindowInsetLeft() : measuredWidth;
                contentLayout.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (!shown) {
                    return false;
                }
                return handleDragTouch(event);
            }
        };

        rootLayout = layout;

        // As the root's background, the scrim fills the whole window behind the content.
        layout.setBackground(scrimBackground);
        layout.setClipChildren(true);
        layout.setFocusable(false);

        // Full-screen translucent window anchored at top-start; show fills in its type and flags.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        this.windowParams = params;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.TOP | Gravity.START;
        contentLayout = new FrameLayout(context);
        contentLayout.setFocusable(false);
        layout.addView(contentLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.START));
        if (Build.VERSION.SDK_INT >= 21) {
            contentLayout.setFitsSystemWindows(true);
            // Stores the insets, relays out only when they differ from the last ones, then
            // consumes them so the children receive none.
            contentLayout.setOnApplyWindowInsetsListener(
                new View.OnApplyWindowInsetsListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        WindowInsets oldInsets = (WindowInsets) windowInsets;
                        windowInsets = insets;
                        // The comparison goes through toString, so a repeated dispatch of equal
                        // insets does not trigger another layout pass.
                        if (oldInsets == null || !oldInsets.toString().equals(insets.toString())) {
                            rootLayout.requestLayout();
                        }
                        return insets.consumeSystemWindowInsets();
                    }
                });
            // Lets the content extend behind the system bars; the inset handling above keeps it
            // clear of the left, right and bottom bars.
            contentLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        closeButton = new ImageView(context);
        closeButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_close));
        closeButton.setColorFilter(new PorterDuffColorFilter(ThemeManager.getThemeColor("actionBarDefaultIcon"), PorterDuff.Mode.MULTIPLY));
        closeButton.setScaleType(ImageView.ScaleType.CENTER);
        // statusBarHeight is in pixels, so dividing it by density gives dp. This places the 48 dp
        // button 4 dp below the status bar.
        contentLayout.addView(closeButton, LayoutHelper.createFrame(48, 48, Gravity.TOP | Gravity.END, 0, 4 + (AndroidUtilities.statusBarHeight / AndroidUtilities.density), 6, 0));
        closeButton.setOnClickListener(v -> hide());
        // Wardrobe height in dp: the larger of half the display height and 304 dp, converted back
        // from pixels. For example, a 2400 px display at density 3 gives max(1200, 912) / 3 = 400.
        final var wardrobeHeight = (int) (Math.max(AndroidUtilities.displaySize.y / 2, AndroidUtilities.dp(304)) / AndroidUtilities.density);
        // The scale starts at 1.5, and the loop lowers it by 0.01 until the wardrobe, a 12 dp gap
        // and the 224 dp character fit, but not below 0.5. With 2400 px, density 3 and a 400 dp
        // wardrobe: 2400 - 1236 - 1008 = 156, so 1.5 stays.
        var characterScale = 150f / 100;
        // shrink the character until it fits above the wardrobe
        while (AndroidUtilities.displaySize.y - AndroidUtilities.dp(wardrobeHeight + 12) - AndroidUtilities.dp(224 * characterScale) < 0 && characterScale > 0.5f) {
            characterScale -= 0.01f;
        }
        // 160 by 224 dp is the base size, scaled on both axes to keep the proportions; at 1.5 it
        // becomes 240 by 336.
        var characterWidth = (int) (160 * characterScale);
        var characterHeight = (int) (224 * characterScale);
        bubbleLayout = new FrameLayout(context);
        // The bubble stays hidden until the character reports a recording or the panel asks for
        // it; its bottom margin puts it just above the wardrobe.
        bubbleLayout.setVisibility(View.INVISIBLE);
        contentLayout.addView(bubbleLayout, LayoutHelper.createFrame(45, 45, Gravity.BOTTOM | Gravity.END, 0, 0, 0, wardrobeHeight));
        LoadingCell bubbleImage = new LoadingCell(context);
        bubbleImage.setSize(AndroidUtilities.dp(20));
        bubbleLayout.addView(bubbleImage, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM | Gravity.END, 0.0f, 0.0f, 18.0f, 19));
        characterView = new AvatarView2(context);
        // A bottom margin of the wardrobe height plus 12 stands the character 12 dp above the
        // wardrobe, which matches the fit check above.
        contentLayout.addView((View) characterView, LayoutHelper.createFrame(characterWidth, characterHeight, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 12 + wardrobeHeight));
        ((AvatarView2) characterView).setDelegate(new RecordingCallback() {

            @Override
            public void onStart() {
                bubbleLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStop() {
                bubbleLayout.setVisibility(View.INVISIBLE);
            }
        });
        wardrobeLayout = new FrameLayout(context);
        wardrobeLayout.setBackgroundColor(ThemeManager.getThemeColor("wardrobeBottomBackground"));
        contentLayout.addView(wardrobeLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, wardrobeHeight, Gravity.BOTTOM));
        // Routes panel events to the character, the bubble, the close action and the host's
        // message display.
        PanelCallbacks callbacks = new PanelCallbacks() {
            @Override
            public void onCloseRequested() {
                hide();
            }

            // The panels send an item picked to wear as removed from the choice, and an item
            // unpicked as added back to it, so the character puts on the first and takes off the
            // second.
            @Override
            public void onItemRemoved(Clothes clothes) {
                characterView.showInfo(clothes);
            }

            @Override
            public void onItemsCleared() {
                characterView.clear2();
            }

            @Override
            public void onItemAdded(Clothes clothes) {
                characterView.hideInfo(clothes);
            }

            @Override
            public void setBubbleVisible(boolean visible) {
                if (bubbleLayout != null) {
                    bubbleLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                }
            }

            @Override
            public void onEmotionChanged(int emotion) {
                characterView.setEmotion(emotion);
            }

            @Override
            public void onMessageSent(CharSequence message) {
                host.showMessage(message);
            }
        };
        // The order is user, then callbacks, then addContent with wardrobeLayout as the parent of
        // the panel's content.
        panel.setUser(user);
        panel.setCallbacks(callbacks);
        panel.addContent(wardrobeLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added last, so the sheet draws over the whole content when it slides up.
        coinPacks = new CoinPacksView(context);
        coinPacks.setDelegate(new CoinPacksView.CoinPacksDelegate() {
            @Override
            public void onDismiss() {
                hideCoinPacks();
            }

            // Reads the active promo on the global queue, then picks the product on the UI thread.
            // Each position buys its promo pack when the matching promo type is active and its
            // regular pack otherwise; positions outside 0 to 2 buy nothing. For example, position
            // 1 with a MediumPromo buys coins_pack_4.
            @Override
            public void onPackSelected(int position) {
                Utilities.globalQueue.postRunnable(() -> {
                    final PromoOffer promo = PromoManager.INSTANCE.getActiveOffer();
                    AndroidUtilities.runOnUIThread(() -> {
                        switch (position) {
                            case 0:
                                if (promo instanceof SmallPromo) {
                                    startPurchase("coins_pack_6");
                                } else {
                                    startPurchase("coins_pack_1");
                                }
                                break;
                            case 1:
                                if (promo instanceof MediumPromo) {
                                    startPurchase("coins_pack_4");
                                } else {
                                    startPurchase("coins_pack_2");
                                }
                                break;
                            case 2:
                                if (promo instanceof Coins10000Offer) {
                                    startPurchase("coins_pack_5");
                                } else {
                                    startPurchase("coins_pack_3");
                                }
                                break;
                        }
                    });
                });
            }
        });
        // Starts gone and one display height down, the same starting point that showCoinPacks
        // slides up from.
        coinPacks.setVisibility(View.GONE);
        coinPacks.setTranslationY(AndroidUtilities.displaySize.y);
        contentLayout.addView(coinPacks, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Needs a supported PurchaseFlow; without one, it shows the unsupported toast and stops. The
     * order carries version 1, the session user id, the time in seconds and the product id.
     */
    private void startPurchase(String purchase) {
        ensureBillingHelper();
        if (billingHelper == null || !billingHelper.isSupported()) {
            // A new toast is made only when there is no earlier one or its view is no longer
            // visible.
            if (toast == null || toast.getView() == null || toast.getView().getWindowVisibility() != View.VISIBLE) {
                toast = Toast.makeText(context, LocaleController.getString("GooglePlayUnsupported", R.string.GooglePlayUnsupported), Toast.LENGTH_SHORT);
                toast.show();
            }
            return;
        }
        final PurchaseOrder product = new PurchaseOrder();
        product.version = 1;
        product.uid = Session.getUserId();
        product.time = (int) (System.currentTimeMillis() / 1000L);
        product.sku = purchase;
        // The result goes through onPurchaseResult, which reposts it to the UI thread.
        billingHelper.startPurchase(product, (purchase1, response) -> onPurchaseResult(purchase1, response));
    }

    /**
     * Display height, plus the status bar on API 21 and later, where show lets the window lay out
     * behind it. This is the scale for drag fading and the dismiss threshold.
     */
    private int getPanelHeight() {
        int height = AndroidUtilities.displaySize.y;
        if (Build.VERSION.SDK_INT >= 21) {
            height += AndroidUtilities.statusBarHeight;
        }
        return height;
    }

    /**
     * Swipe to dismiss. A single-finger down records the origin. A move of at least 30 dp that is
     * more than twice as vertical as horizontal starts a drag, but only if it goes downward.
     * During the drag, the content follows the finger and the scrim fades. On release, a drag
     * longer than one eighth of the panel height hides the overlay, and a shorter one animates
     * back.
     */
    private boolean handleDragTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            if (!dragging && event.getPointerCount() == 1) {
                touchStartX = event.getX();
                touchStartY = event.getY();
                dragging = false;
                dragEnabled = true;
            }
            // Returning true on down claims the gesture, so the later moves and the release reach
            // this method.
            return true;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (event.getPointerCount() == 1) {
                float currentX = event.getX();
                float currentY = event.getY();
                float dx = Math.abs(currentX - touchStartX);
                float dy = Math.abs(currentY - touchStartY);
                // dy / 2 > dx means the move is more than twice as vertical as horizontal. An
                // upward move that passes this test only resets the origin.
                if (dragEnabled && !dragging && dy >= AndroidUtilities.dp(30) && dy / 2.0f > dx) {
                    if (currentY - touchStartY > 0) {
                        dragging = true;
                    }
                    // Resetting the origin here makes the content start moving from zero instead
                    // of jumping by the 30 dp threshold.
                    touchStartY = event.getY();
                    return true;
                }
                if (dragging) {
                    float diff = currentY - touchStartY;
                    // Moving back above the origin ends the drag at once and restores the content,
                    // the scrim and the close button.
                    if (diff < 0) {
                        if (currentAnimator != null) {
                            currentAnimator.cancel();
                        }
                        scrimBackground.setAlpha(255);
                        contentLayout.setTranslationY(0);
                        closeButton.setVisibility(View.VISIBLE);
                        dragging = false;
                        return true;
                    }
                    float height = getPanelHeight();
                    // The scrim alpha falls linearly with distance but never goes below 127. On a
                    // 2400 px panel, a 600 px drag gives 255 × 0.75 = 191, and any drag of 1200 px
                    // or more gives 127.
                    float clamped = Math.max(127, 255 * (1.0f - (Math.min(Math.abs(diff), height) / height)));
                    scrimBackground.setAlpha((int) clamped);
                    contentLayout.setTranslationY(diff);
                    closeButton.setVisibility(View.INVISIBLE);
                }
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL || event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            if (dragging) {
                float dy = Math.abs(touchStartY - event.getY());
                // One eighth of the panel height, for example 300 px on a 2400 px panel.
                if (dy > getPanelHeight() / 8.0f) {
                    hide();
                } else {
                    scrimBackground.setAlpha(255);
                    if (currentAnimator != null) {
                        currentAnimator.cancel();
                    }
                    currentAnimator = new AnimatorSet();
                    // Slides the content back to its place in 100 ms; the close button reappears
                    // when the animation ends.
                    currentAnimator.playTogether(ObjectAnimator.ofFloat(contentLayout, "translationY", 0.0f));
                    currentAnimator.setDuration(100);
                    currentAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // The field is cleared only while it still points at this animation,
                            // so a newer one is not dropped.
                            if (currentAnimator != null && currentAnimator.equals(animation)) {
                                currentAnimator = null;
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            closeButton.setVisibility(View.VISIBLE);
                        }
                    });
                    currentAnimator.start();
                }
                dragging = false;
            }
        }
        return false;
    }

    /**
     * Forwarded only when the panel implements ActivityResultListener; otherwise the result is
     * dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (panel instanceof ActivityResultListener) {
            ((ActivityResultListener) panel).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back closes the coin sheet first and the overlay second; false tells the caller that nothing
     * here was open.
     */
    public boolean onBackPressed() {
        if (coinPacks.getVisibility() == View.VISIBLE) {
            hideCoinPacks();
            return true;
        }
        if (isShown()) {
            hide();
            return true;
        }
        return false;
    }

    /**
     * Creates the PurchaseFlow lazily once billingClient is set. While the client is null, the
     * helper stays null and the next purchase tries again.
     */
    private void ensureBillingHelper() {
        if (billingHelper != null || billingClient == null) {
            return;
        }
        billingHelper = new PurchaseFlow(billingClient);
        // Unavailability is reported through this listener, which shows a plain alert.
        billingHelper.setUnavailableListener(() -> showUnavailableDialog());
    }

    private void showUnavailableDialog() {
        AlertDialogBuilder builder0 = new AlertDialogBuilder(context);
        builder0.setTitle(LocaleController.getString("AppName", R.string.AppName));
        builder0.setMessage("Google Play Service is unavailable.");
        builder0.show();
    }

    private void onPurchaseResult(Purchase2 purchase, BillingResponse response) {
        // Reposts to the UI thread because handlePurchaseResult changes views and shows toasts.
        AndroidUtilities.runOnUIThread(() -> handlePurchaseResult(response));
    }

    /**
     * Destroys the panel and removes the window at once, without animation. After that, rootLayout
     * is null, so later calls return early.
     */
    public void release() {
        if (host == null || rootLayout == null) {
            return;
        }
        panel.onDestroy();
        try {
            if (rootLayout.getParent() != null) {
                WindowManager wm = (WindowManager) host.getContext().getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    wm.removeViewImmediate(rootLayout);
                }
            }
            rootLayout = null;
        } catch (Exception ex) {
            FileLog.error(ex);
        }
    }

    /**
     * Adds the root as an application window and fades it in over 200 ms: scrim alpha from 0 to
     * 255, content alpha from 0 to 1, and the wardrobe sliding up from one display height below.
     * shown is set only after addView succeeds.
     */
    public void show() {
        if (host == null || shown) {
            return;
        }
        // New insets arrive from the new window, so stale ones from an earlier show are dropped.
        windowInsets = null;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return;
        }
        // A root that is still attached, for example because hide's posted removal has not run
        // yet, is removed first, since adding a view that is already added throws.
        if (attached) {
            try {
                windowManager.removeView(rootLayout);
            } catch (Exception ignore) {
            }
        }
        try {
            windowParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
            if (Build.VERSION.SDK_INT >= 21) {
                // Not focusable, so the window below keeps focus and key input. Inset decor and
                // in-screen layout let the content span the system bars.
                windowParams.flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                        | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            } else {
                windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            }
            windowParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION;
            windowManager.addView(rootLayout, windowParams);
        } catch (Exception ex) {
            FileLog.error(ex);
            return;
        }
        shown = true;
        bubbleLayout.setVisibility(FrameLayout.INVISIBLE);
        scrimBackground.setAlpha(0);
        contentLayout.setAlpha(0.0f);
        // Resets the wardrobe to the start position of the enter animation on every show.
        wardrobeLayout.setTranslationY(AndroidUtilities.displaySize.y);
        characterView.setUser(user);
        rootLayout.setFocusable(false);
        contentLayout.setFocusable(false);
        // A hardware layer is used during the fade and dropped when the animation ends.
        contentLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        if (listener != null) {
            listener.onShown();
        }
        panel.showPanel();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofInt(scrimBackground, "alpha", 0, 255),
                ObjectAnimator.ofFloat(contentLayout, "alpha", 0.0f, 1.0f),
                ObjectAnimator.ofFloat(wardrobeLayout, "translationY", 0.0f)
        );
        animatorSet.setDuration(200);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                NotificationCenter.getInstance().setAnimationInProgress(false);
                // release may null rootLayout while the animation is still running.
                if (contentLayout == null || rootLayout == null) {
                    return;
                }
                contentLayout.setLayerType(View.LAYER_TYPE_NONE, null);
                contentLayout.invalidate();
                // The character's playback starts only when the overlay is fully shown, and only
                // if the character implements PlaybackCallback.
                if (characterView instanceof PlaybackCallback) {
                    ((PlaybackCallback) characterView).onStart();
                }
            }
        });
        // NotificationCenter is marked busy from here until the animation's end callback.
        NotificationCenter.getInstance().setAnimationInProgress(true);
        animatorSet.start();
    }

    /**
     * Shrinks the content to 90 percent and fades it and the scrim over 200 ms. At the end, it
     * clears shown, posts the window removal and resets scale, translation and the close button,
     * so the next show starts from the default state.
     */
    public void hide() {
        if (host == null || !shown) {
            return;
        }
        contentLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        panel.hidePanel();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(contentLayout, "scaleX", 0.9f),
                ObjectAnimator.ofFloat(contentLayout, "scaleY", 0.9f),
                ObjectAnimator.ofFloat(contentLayout, "alpha", 0.0f),
                ObjectAnimator.ofInt(scrimBackground, "alpha", 0)
        );
        animatorSet.setDuration(200);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (contentLayout == null) {
                    return;
                }
                contentLayout.setLayerType(View.LAYER_TYPE_NONE, null);
                // shown is cleared only here, so touches are still handled during the exit
                // animation.
                shown = false;

                // The removal is posted, so it runs after this animation callback returns.
                contentLayout.post(() -> {
                    try {
                        if (rootLayout != null && rootLayout.getParent() != null) {
                            WindowManager wm = (WindowManager) host.getContext().getSystemService(Context.WINDOW_SERVICE);
                            if (wm != null) {
                                wm.removeView(rootLayout);
                            }
                        }
                    } catch (Exception ex) {
                        FileLog.error(ex);
                    }
                });

                contentLayout.setScaleX(1.0f);
                contentLayout.setScaleY(1.0f);
                contentLayout.setTranslationY(0.0f);
                closeButton.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onHidden();
                }
            }
        });
        animatorSet.start();
    }

    public void setListener(PanelListener listener) {
        this.listener = listener;
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * Slides the sheet up from one display height below. setListener(null) drops the listener set
     * by hideCoinPacks, which would otherwise set the sheet to GONE when this animation ends.
     */
    public void showCoinPacks() {
        if (coinPacks == null) {
            return;
        }
        coinPacks.setTranslationY(AndroidUtilities.displaySize.y);
        coinPacks.setVisibility(View.VISIBLE);
        coinPacks.animate()
                .translationY(0.0f)
                .setListener(null)
                .start();
    }

    /**
     * OK opens the coin sheet; Cancel only dismisses the dialog.
     */
    public void showLackOfCoinsDialog() {
        final AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context);
        alertDialogBuilder.setTitle(LocaleController.getString("LackOfCoins", R.string.LackOfCoins));
        alertDialogBuilder.setMessage(LocaleController.getString("DoYouWantToRecharge", R.string.DoYouWantToRecharge));
        String buttonTitle = LocaleController.getString("OK", R.string.OK);
        alertDialogBuilder.setPositiveButton(buttonTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showCoinPacks();
            }
        });
        String cancelButtonTitle = LocaleController.getString("Cancel", R.string.Cancel);
        alertDialogBuilder.setNegativeButton(cancelButtonTitle, null);
        alertDialogBuilder.show();
    }

    /**
     * Slides the sheet down by one display height and sets it to GONE at the end, which is the
     * state that onBackPressed checks.
     */
    public void hideCoinPacks() {
        if (coinPacks == null) {
            return;
        }
        coinPacks.animate()
                .translationY(AndroidUtilities.displaySize.y)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        coinPacks.setVisibility(View.GONE);
                    }
                })
                .start();
    }
}
