/*
 * Builds and runs the wishlist panel. A tab strip's first tab shows the account's guest list, and
 * its other tabs jump to public clothing categories laid out in one sectioned grid, with a bottom
 * bar to apply or reset a selection. Tapping cells edits selectedItems, which is keyed by slot
 * mask, and animateBar compares the selection's id hash with account.photo.items to decide whether
 * the apply bar shows. Applying sends a gift request whose callback, RequestCompletion, clears
 * pendingFlags and may close the panel. addContent must build the views before showPanel runs, and
 * showPanel's notification observers stay registered until hidePanel.
 */
package com.belvinix.ui.coinpacks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.NotificationCenter;
import com.belvinix.UserObjects;
import com.belvinix.UserRepository;
import com.belvinix.Utilities;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.Clothes;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.SetUserGiftsRequest;
import com.belvinix.schema.StoreClothesSet;
import com.belvinix.schema.User;
import com.belvinix.ui.cell.ClothesCell;
import com.belvinix.ui.cell.SpacerCell;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.components.RecyclerListView;
import com.belvinix.ui.components.TabStrip;
import com.belvinix.ui.theme.ThemeManager;
import com.belvinix.wallet.AppInitializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WishlistPanel implements PanelHost, NotificationCenter.NotificationCenterDelegate {
    private final Activity activity;
    /**
     * Receives the coin-dialog and coin-pack requests; it is set through bindStorePanel.
     */
    StorePanel actions;
    User account;
    private ViewGroup container;
    private ViewGroup root;
    private RecyclerListView recycler;
    private GridLayoutManager layoutManager;
    private InfoView emptyView;
    private TabStrip tabs;
    private View applyShadow;
    private SelectionBar applyBar;
    private PromoBanner giftBar;
    /**
     * Host callbacks set by setCallbacks. They are used for the processing bubble, messages, item
     * changes and close requests.
     */
    PanelCallbacks listener;
    private GuestAdapter guestAdapter;
    private GridAdapter clothesAdapter;
    /**
     * Public, non-empty categories in tab order; categories.get(i) belongs to tab i +
     * sectionOffset.
     */
    private ArrayList<StoreClothesSet> categories = new ArrayList<>();
    /**
     * While false, taps in the clothes grid are ignored. The giftsLocked event for this account
     * sets it, and setUser clears it.
     */
    private boolean readOnly;
    /**
     * Tab index of the guest list, which is 0.
     */
    private int selectedTab;
    /**
     * Tab index of the first category; rebuildTabs sets it to 1.
     */
    private int sectionOffset;
    /**
     * Accumulated upward scroll of the tab strip, kept within [-288dp, 0]. Only the first 47dp of
     * it actually moves the strip.
     */
    private int headerScroll;
    /**
     * Bit 0x04 marks a gift request in flight: requestGifts sets it and RequestCompletion clears
     * it. Any set bit puts updateApplyButton into the processing state.
     */
    int pendingFlags;
    /**
     * Items that clearPendingItems drops from the guest list once a request succeeds; the field is
     * nulled on failure.
     */
    ArrayList<Clothes> pendingItems;
    /**
     * Current selection keyed by slot mask. onItemClick removes every entry whose key overlaps a
     * newly selected item's mask before adding it.
     */
    private HashMap<Integer, Clothes> selectedItems = new HashMap<>();
    /**
     * Ids of sent requests, kept so hidePanel can cancel them.
     */
    private ArrayList<Integer> requestIds = new ArrayList<>();

    /**
     * Only stores the activity; views are built later in addContent.
     */
    public WishlistPanel(Activity activity) {
        this.activity = activity;
    }

    // Sorts the list by id and returns a hash over the ids
    private static int computeListHash(ArrayList<Clothes> isSelected) {
        // Sorts the caller's list in place, so passing account.photo.items reorders it by
        // product id. Sorting first makes the hash independent of the original order.
        Collections.sort(isSelected, (o1, o2) -> {
            long id1 = o1.document.id;
            long id2 = o2.document.id;
            if (id1 > id2) {
                return 1;
            } else if (id1 < id2) {
                return -1;
            }
            return 0;
        });
        long hashCode = 0;

        for (int a = 0; a < isSelected.size(); a++) {
            // Each step computes (h * 20261 + 2^31 + id) mod 2^31. For ids {5, 3}, sorted to {3,
            // 5}, h goes 0 -> 3 -> 60788. Java's remainder has magnitude below 2^31, so the int
            // cast keeps the value.
            hashCode = (hashCode * 20261 + 0x80000000L + isSelected.get(a).document.id) % 0x80000000L;
        }

        return (int) hashCode;
    }

    /**
     * Removes from the list returned by getGuestList each guest item whose document id matches a
     * pending item, at most one per pending item, and then nulls pendingItems. A null or empty
     * pendingItems is left untouched.
     */
    final void clearPendingItems() {
        if (pendingItems != null && !pendingItems.isEmpty()) {
            ArrayList<Clothes> guestItems = AppInitializer.getGuestList(account.id);
            Iterator<Clothes> iter = pendingItems.iterator();
            while (iter.hasNext()) {
                Clothes wish = iter.next();
                for (Clothes guest : guestItems) {
                    if (wish.document.id == guest.document.id) {
                        guestItems.remove(guest);
                        break;
                    }
                }
            }

            pendingItems = null;
        }
    }

    /**
     * Syncs the apply button with pendingFlags and returns true while any flag is set. Each branch
     * returns early when the label already has its target enabled state, so repeated calls neither
     * reset the text nor toggle the bubble again. Leaving the processing state also re-runs
     * refreshBar so the bar reflects the current selection.
     */
    final boolean updateApplyButton() {
        if (pendingFlags != 0) {
            if (applyBar != null) {
                if (!applyBar.rightLabel.isEnabled()) {
                    return true;
                }
                applyBar.rightLabel.setText(LocaleController.getString("Processing", R.string.Processing).toUpperCase());
                applyBar.rightLabel.setEnabled(false);
            }

            if (listener != null) {
                listener.setBubbleVisible(true);
            }

            return true;
        } else {
            if (applyBar.rightLabel.isEnabled()) {
                return false;
            }

            applyBar.rightLabel.setText(LocaleController.getString("StoreApplyGifts", R.string.StoreApplyGifts).toUpperCase());
            applyBar.rightLabel.setEnabled(true);

            if (listener != null) {
                listener.setBubbleVisible(false);
            }

            refreshBar();
            return false;
        }
    }

    /**
     * Highlights the tab for the category at the top of the grid; on the guest list it just
     * re-selects the guest tab.
     */
    private void updateSelectedTab() {
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        if (firstVisiblePosition == RecyclerView.NO_POSITION) {
            return;
        }

        if (recycler == null) {
            return;
        }

        if (recycler.getAdapter() == guestAdapter) {
            tabs.selectTab(selectedTab, sectionOffset);
            return;
        }

        // While isScrolling reports the list as moving, the last visible cell decides instead,
        // stepping back past spacer cells. Stepping past position 0 leaves -1, which
        // positionForRow maps to tab 0.
        if (AndroidUtilities.isScrolling(recycler)) {
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            if (lastVisiblePosition != RecyclerView.NO_POSITION) {
                // Step back to the nearest clothes cell
                while (lastVisiblePosition >= 0 && !(layoutManager.findViewByPosition(lastVisiblePosition) instanceof ClothesCell)) {
                    --lastVisiblePosition;
                }
                tabs.selectTab(clothesAdapter.positionForRow(lastVisiblePosition), sectionOffset);
                return;
            }
        }

        tabs.selectTab(clothesAdapter.positionForRow(firstVisiblePosition), sectionOffset);
    }

    /**
     * Re-evaluates the apply bar without scrolling the list.
     */
    private void refreshBar() {
        animateBar(false);
    }

    /**
     * Shows or hides the apply bar by sliding it and its shadow 48dp, and animates the list's
     * bottom padding to match. The bar is wanted only when something is selected, the selection's
     * id hash differs from account.photo.items and the list is visible. With scroll set, each
     * padding frame also scrolls the list by the current padding value.
     */
    private void animateBar(boolean scroll) {
        if (applyBar == null) {
            return;
        }

        if (recycler == null) {
            return;
        }

        int clothesCount = selectedItems.size();
        // computeListHash sorts its argument in place, so the map values are copied into a new
        // list first.
        int selectedHash = computeListHash(new ArrayList<>(selectedItems.values()));
        int storedHash = computeListHash(account.photo.items);

        boolean show = clothesCount > 0 && selectedHash != storedHash && recycler.getVisibility() == View.VISIBLE;
        int height = AndroidUtilities.dp(48);
        ValueAnimator animator = null;

        final RecyclerListView target = recycler;
        for (RecyclerListView element : new RecyclerListView[]{target}) {
            if (element.getVisibility() != View.VISIBLE) {
                continue;
            }

            // The promo banner, when present, adds 48dp of bottom padding below the apply bar.
            int padding = 0;
            if (giftBar != null) {
                padding = AndroidUtilities.dp(48);
            }

            if (show) {
                // The target padding is 48dp for the bar plus 48dp if the banner shows, for
                // example 96dp with both.
                animator = ValueAnimator.ofInt(element.getPaddingBottom(), height + padding);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        target.setPadding(0, height, 0, (int) valueAnimator.getAnimatedValue());
                        if (scroll) {
                            target.scrollBy(0, (int) valueAnimator.getAnimatedValue());
                        }
                    }
                });
            } else {
                // Hiding keeps only the banner's share of padding, either 0dp or 48dp.
                animator = ValueAnimator.ofInt(element.getPaddingBottom(), padding);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        target.setPadding(0, height, 0, (int) valueAnimator.getAnimatedValue());
                    }
                });

                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // If the tab strip is partly scrolled away, scrollHeader with -height
                        // raises headerScroll by 48dp, capped at 0, which brings the strip back
                        // down.
                        if (headerScroll < 0) {
                            scrollHeader(target, -height);
                        }
                    }
                });
            }
            break;
        }

        AnimatorSet animation = null;
        if (show) {
            // Nothing to do when the bar is already in the wanted state; the padding animator
            // built above is then not started.
            if (applyBar.getVisibility() == View.VISIBLE) {
                return;
            }

            // The bar and shadow start one bar-height below their resting place and slide to 0.
            // The banner lifts by the same amount so it sits above the bar.
            applyBar.setTranslationY(height);
            applyBar.setVisibility(View.VISIBLE);

            applyShadow.setTranslationY(height);
            applyShadow.setVisibility(View.VISIBLE);

            ArrayList<Animator> animators = new ArrayList<>();
            animators.add(ObjectAnimator.ofFloat(applyBar, "translationY", 0));
            animators.add(ObjectAnimator.ofFloat(applyShadow, "translationY", 0));

            if (giftBar != null) {
                animators.add(ObjectAnimator.ofFloat(giftBar, "translationY", -height));
            }

            if (animator != null) {
                animators.add(animator);
            }

            animation = new AnimatorSet();
            animation.playTogether(animators);
            animation.setDuration(150);
        } else {
            if (applyBar.getVisibility() == View.GONE) {
                return;
            }

            ArrayList<Animator> animators = new ArrayList<>();
            animators.add(ObjectAnimator.ofFloat(applyBar, "translationY", height));
            animators.add(ObjectAnimator.ofFloat(applyShadow, "translationY", height));

            if (giftBar != null) {
                animators.add(ObjectAnimator.ofFloat(giftBar, "translationY", 0));
            }

            if (animator != null) {
                animators.add(animator);
            }

            animation = new AnimatorSet();
            animation.playTogether(animators);
            animation.setDuration(150);
            // Views become GONE only after the slide ends, so the bar stays visible while it moves
            // out.
            animation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    applyBar.setVisibility(View.GONE);
                    applyShadow.setVisibility(View.GONE);
                }
            });
        }

        animation.start();
    }

    /**
     * Moves the tab strip against vertical scroll: headerScroll accumulates -dy within [-288dp,
     * 0], and the strip sits at max(-47dp, headerScroll). For example, scrolling down 30dp and
     * then 100dp gives -130dp, with the strip fully up at -47dp. Scrolling back 20dp gives -110dp,
     * and the strip stays hidden until headerScroll rises above -47dp. A null view resets both
     * values to 0.
     */
    private void scrollHeader(View view, int dy) {
        if (view == null) {
            tabs.setTranslationY(headerScroll = 0);
            return;
        }

        if (view.getVisibility() != View.VISIBLE) {
            return;
        }

        headerScroll -= dy;
        if (headerScroll > 0) {
            headerScroll = 0;
        } else if (headerScroll < -AndroidUtilities.dp(288)) {
            headerScroll = -AndroidUtilities.dp(288);
        }

        tabs.setTranslationY(Math.max(-AndroidUtilities.dp(47), headerScroll));
    }

    /**
     * Selects the tab that matches the attached adapter. That is the guest tab for the guest list,
     * otherwise the category of the first visible grid position. Nothing happens if no position is
     * visible.
     */
    private void updateTabIndicator() {
        if (tabs == null || recycler == null) {
            return;
        }

        int tab = -1;
        if (recycler.getAdapter() == guestAdapter) {
            tab = selectedTab;
        }

        if (tab == -1) {
            tab = layoutManager.findFirstVisibleItemPosition();
            if (tab == RecyclerView.NO_POSITION) {
                return;
            }
            tab = clothesAdapter.positionForRow(tab);
        }

        tabs.selectTab(tab, sectionOffset);
    }

    /**
     * Builds the view tree once per addContent call. The list, empty view, tab strip, apply shadow
     * and apply bar are added in that order, which decides where showGiftBar's banner lands in
     * drawing order. Both adapters are created here, but neither is attached until a tab is chosen
     * or showPanel runs.
     */
    @SuppressLint("ClickableViewAccessibility")
    private View createView(final Context context) {
        root = new FrameLayout(context);

        recycler = new RecyclerListView(context);
        recycler.setItemAnimator(null);
        recycler.setLayoutAnimation(null);
        // Starts with 4 spans; GridAdapter.rebuild later sets the count to fit the width.
        recycler.setLayoutManager(layoutManager = new GridLayoutManager(context, 4));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The guest header at position 0 spans the initial 4 columns, and the grid's
                // trailing spacer at totalCount spans a full row. Other cells take one column.
                if (guestAdapter != null && recycler.getAdapter() == guestAdapter) {
                    if (position == 0) {
                        return 4;
                    }
                } else if (clothesAdapter != null && recycler.getAdapter() == clothesAdapter) {
                    if (clothesAdapter.clothesByPosition.get(position) instanceof String || position == clothesAdapter.totalCount) {
                        return clothesAdapter.spanCount;
                    }
                }

                return 1;
            }
        });

        recycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Tab tracking follows the grid only, while the header moves for both adapters.
                if (clothesAdapter != null && recycler.getAdapter() == clothesAdapter) {
                    updateSelectedTab();
                }

                scrollHeader(recyclerView, dy);
            }
        });

        // The top padding equals the 48dp tab strip height. With clipToPadding off, rows scroll up
        // beneath the strip instead of being cut off at the padding edge.
        recycler.setPadding(0, AndroidUtilities.dp(48), 0, 0);
        recycler.setClipToPadding(false);
        root.addView(recycler, LayoutHelper.createFrame(-1, -1.0F));

        recycler.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                WishlistPanel.this.onItemClick(view, position);
            }
        });

        emptyView = new InfoView(context);
        emptyView.setImageResource(R.drawable.ill_empty_whishlist);
        emptyView.setTitle(LocaleController.getString("WishlistEmptyListTitle", R.string.WishlistEmptyListTitle));
        emptyView.setText(LocaleController.getString("WishlistEmptyListText", R.string.WishlistEmptyListText));
        // Placed 48dp down so the tab strip does not cover it.
        root.addView(emptyView, LayoutHelper.createFrameMargins(-1, -1, Gravity.START | Gravity.TOP, 0, 48, 0, 0));
        recycler.setEmptyView(emptyView);

        guestAdapter = new GuestAdapter(context);
        clothesAdapter = new GridAdapter(context);

        tabs = new TabStrip(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // Stops ancestors from intercepting the gesture once it reaches the strip, so a
                // parent does not take over the strip's own scrolling.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return super.onInterceptTouchEvent(ev);
            }
        };

        tabs.setUnderlineHeight(AndroidUtilities.dp(1));
        tabs.setIndicatorColor(ThemeManager.getThemeColor("wardrobeTabsPanelSelector"));
        tabs.setIndicatorShape(2);
        tabs.setBackgroundColor(ThemeManager.getThemeColor("wardrobeTabsPanelBackground"));
        root.addView(tabs, LayoutHelper.createFrameGravity(-1, 48, Gravity.TOP | Gravity.START));
        tabs.setDelegate(new TabStrip.TabSelectListener() {
            @Override
            public void onTabSelected(int position) {
                // Any tab tap first brings the strip fully back into view.
                scrollHeader(null, 0);
                // Tab selectedTab is the guest list. The empty view's image and texts switch
                // together with the adapter.
                if (position == selectedTab) {
                    if (recycler.getAdapter() != guestAdapter) {
                        emptyView.setImageResource(R.drawable.ill_empty_whishlist);
                        emptyView.setTitle(LocaleController.getString("WishlistEmptyListTitle", R.string.WishlistEmptyListTitle));
                        emptyView.setText(LocaleController.getString("WishlistEmptyListText", R.string.WishlistEmptyListText));
                        recycler.setAdapter(guestAdapter);
                    }

                    tabs.selectTab(selectedTab, sectionOffset);
                } else {
                    if (recycler.getAdapter() != clothesAdapter) {
                        emptyView.setImageResource(R.drawable.ill_skull_crown);
                        emptyView.setTitle(LocaleController.getString("NoClothes", R.string.NoClothes));
                        emptyView.setText(LocaleController.getString("NoClothes", R.string.NoClothes));
                        recycler.setAdapter(clothesAdapter);
                    }

                    // Converts the tab index to a category index and clamps it to the last
                    // category. For example, tab 3 with sectionOffset 1 opens categories.get(2).
                    position -= sectionOffset;
                    if (position >= categories.size()) {
                        position = categories.size() - 1;
                    }

                    // positionOf gives the adapter position of the category's first item, which is
                    // scrolled to the top. The tab is re-synced 10ms later from the new scroll
                    // position.
                    layoutManager.scrollToPositionWithOffset(clothesAdapter.positionOf(categories.get(position)), 0);
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            updateSelectedTab();
                        }
                    }, 10);
                }

                refreshBar();
            }
        });

        applyShadow = new View(context);
        applyShadow.setBackgroundResource(R.drawable.header_shadow_reverse);
        applyShadow.setVisibility(View.GONE);
        // A 48dp bottom margin places the shadow right on the bar's upper edge.
        root.addView(applyShadow, LayoutHelper.createFrameMargins(-1, 2, Gravity.START | Gravity.BOTTOM, 0, 0, 0, 48));

        applyBar = new SelectionBar(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Forces an exact 48dp height, the same distance animateBar slides the bar.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };

        // Returns true so that touches the labels do not take stop at the bar and never reach the
        // list underneath.
        applyBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        applyBar.setVisibility(View.GONE);
        applyBar.rightLabel.setText(LocaleController.getString("StoreApplyGifts", R.string.StoreApplyGifts).toUpperCase());
        applyBar.leftLabel.setText(LocaleController.getString("Reset", R.string.Reset).toUpperCase());
        root.addView(applyBar, LayoutHelper.createFrameGravity(-1, -2, Gravity.START | Gravity.BOTTOM));

        applyBar.leftLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetSelection();
            }
        });

        applyBar.rightLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onApplyClicked();
            }
        });

        return root;
    }

    /**
     * Linear search by document id, regardless of which slot key the item is stored under.
     */
    private boolean isItemSelected(Long accessHash) {
        for (Map.Entry<Integer, Clothes> item : selectedItems.entrySet()) {
            if (item.getValue().document.id == accessHash) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reached through scheduleRestore on Utilities.globalQueue. When the promo panel is not hidden
     * and an offer exists, it posts showGiftBar back to the UI thread, since that method adds
     * views.
     */
    private void restoreDraft() {
        PromoManager manager = PromoManager.INSTANCE;
        if (!manager.isPanelHidden()) {
            PromoOffer offer = manager.getActiveOffer();
            if (offer != null) {
                AndroidUtilities.runOnUIThread(() -> applyDraft(offer));
            }
        }
    }

    private void applyDraft(PromoOffer offer) {
        showGiftBar(offer);
    }

    private void scheduleRestore() {
        Utilities.globalQueue.postRunnable(() -> restoreDraft());
    }

    /**
     * Sends the given items' document ids with close-on-success set and no result listener; null
     * or empty input does nothing.
     */
    private void sendGifts(ArrayList<Clothes> clothes) {
        if (clothes == null || clothes.isEmpty()) {
            return;
        }

        ArrayList<Long> hashes = new ArrayList<>();
        for (Clothes c : clothes) {
            hashes.add(c.document.id);
        }

        requestGifts(account.id, hashes, true, null);
    }

    /**
     * Marks a request in flight before sending, so the final updateApplyButton call switches to
     * the processing state; RequestCompletion later clears the bit. A user id of 0 or an empty id
     * list sends nothing and leaves pendingFlags unchanged. Only positive request ids are kept for
     * cancellation.
     */
    private void requestGifts(int userid, ArrayList<Long> hashes, boolean finishOnSuccess, ResultListener listener) {
        if (userid == 0 || hashes == null || hashes.isEmpty()) {
            return;
        }

        pendingFlags |= 0x04;

        SetUserGiftsRequest request = new SetUserGiftsRequest();
        request.user = UserRepository.getInputUser(userid);
        request.giftIds = hashes;

        int reqId = NetworkManager.getInstance().sendRequest(request, new RequestCallback(this, finishOnSuccess, listener));
        if (reqId > 0) {
            requestIds.add(reqId);
        }

        updateApplyButton();
    }

    /**
     * Toggles selection for a tapped clothes cell. In the grid, taps act only while readOnly is
     * true, and items that findClothes already finds for the account are refused with a message.
     * Guest list taps skip both checks.
     */
    private void onItemClick(View view, int position) {
        if (!(view instanceof ClothesCell)) {
            return;
        }

        ClothesCell item = (ClothesCell) view;
        Clothes clothes = item.getClothes();

        if (recycler.getAdapter() == clothesAdapter) {
            if (!readOnly) {
                return;
            }

            if (AppInitializer.findClothes(account.id, clothes.document.id) != null) {
                if (listener != null) {
                    listener.onMessageSent(LocaleController.getString("GiftWasAlreadyGiven", R.string.GiftWasAlreadyGiven));
                }
                return;
            }
        }

        // The selection state is read from the cell itself, so the cell is flipped before the map
        // is updated.
        boolean select = !item.isSelected();
        boolean scrollToBottom = false;
        item.setSelected(select);

        if (select) {
            // Drops every selected entry whose slot-mask key overlaps the new item's mask. For
            // example, with mask 0b0010 a key of 0b0011 is removed and a key of 0b0100 is kept.
            // Visible cells are then re-marked so displaced items lose their highlight.
            boolean remove = false;
            Iterator<Map.Entry<Integer, Clothes>> iter = selectedItems.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry<Integer, Clothes> other = iter.next();
                if ((other.getKey() & clothes.slotMask) != 0) {
                    iter.remove();
                    remove = true;
                }
            }

            selectedItems.put(clothes.slotMask, clothes);

            if (remove && recycler != null) {
                refreshSelection(recycler);
            }

            // Selecting reports through onItemRemoved and deselecting through onItemAdded;
            // resetSelection uses onItemRemoved the same way for each restored item.
            if (listener != null) {
                listener.onItemRemoved(clothes);
            }
        } else if (isItemSelected(clothes.document.id)) {
            for (Map.Entry<Integer, Clothes> item2 : selectedItems.entrySet()) {
                if (item2.getValue().document.id == clothes.document.id) {
                    selectedItems.remove(item2.getKey());
                    break;
                }
            }

            if (listener != null) {
                listener.onItemAdded(clothes);
            }
        }

        // Scrolls along with the bar only for a grid tap beyond the first spanCount + 2 positions
        // and within the last spanCount positions. For example, with spanCount 4 and totalCount
        // 12, position 9 gives 10 > 6 and 10 > 8 and scrolls, while position 7 fails 8 > 8.
        if (recycler != null && clothesAdapter != null && recycler.getAdapter() == clothesAdapter && position + 1 > clothesAdapter.spanCount + 2 && position + 1 > clothesAdapter.totalCount - clothesAdapter.spanCount) {
            scrollToBottom = true;
        }

        animateBar(scrollToBottom);
    }

    /**
     * Sends the selection only when its id hash differs from account.photo.items. The panel closes
     * here only if no request is pending afterwards; after a send, RequestCompletion closes it
     * instead when the request succeeds.
     */
    private void onApplyClicked() {
        if (selectedItems.size() > 0) {
            ArrayList<Clothes> items = new ArrayList<>(selectedItems.values());
            int serverHash = computeListHash(account.photo.items);
            int itemHash = computeListHash(items);
            if (serverHash != itemHash) {
                sendGifts(items);
            }
        }

        if (!updateApplyButton()) {
            if (listener != null) {
                listener.onCloseRequested();
            }
        }
    }

    /**
     * Rebuilds the tab strip. Tab 0 is the wishlist icon for the guest list, followed by one tab
     * per public category with at least one item, so category i sits at tab i + 1. Each category's
     * tab is built from the element of its clothes list at index version.
     */
    private void rebuildTabs() {
        if (tabs == null) {
            return;
        }

        selectedTab = 0;
        sectionOffset = 1;
        categories.clear();
        tabs.clearTabs();
        tabs.setFirstIcon(AndroidUtilities.createTabIcon(activity, R.drawable.ic_wishlist, ThemeManager.getThemeColor("wardrobeTabsPanelIcon"), ThemeManager.getThemeColor("wardrobeTabsPanelIconSelected2")));

        ArrayList<StoreClothesSet> catsAsIs = AppInitializer.getCategories(UserObjects.getUserId(account));
        for (int i = 0; i < catsAsIs.size(); i++) {
            StoreClothesSet cat = catsAsIs.get(i);
            if (!cat.info.isPublic) {
                continue;
            }

            if (cat.clothes != null && !cat.clothes.isEmpty()) {
                categories.add(cat);
            }
        }

        if (!categories.isEmpty()) {
            for (int i = 0; i < categories.size(); i++) {
                StoreClothesSet cat = categories.get(i);
                tabs.addTab(cat.clothes.get(cat.version), false);
            }
        }

        tabs.finishTabs();
    }

    /**
     * Replaces the selection with the account's current items, keyed by slot mask, with later
     * items overwriting earlier ones on equal masks. When no two items share a mask, the hash then
     * matches account.photo.items, so animateBar hides the bar. Visible cells and the tab
     * indicator are refreshed afterwards.
     */
    private void resetSelection() {
        if (listener != null) {
            listener.onItemsCleared();
        }

        selectedItems.clear();

        for (int i = 0; i < account.photo.items.size(); i++) {
            Clothes clothes = account.photo.items.get(i);
            selectedItems.put(clothes.slotMask, account.photo.items.get(i));

            if (listener != null) {
                listener.onItemRemoved(clothes);
            }
        }

        animateBar(false);
        if (recycler != null) {
            refreshSelection(recycler);
            updateTabIndicator();
        }
    }

    /**
     * Adds the promo banner once; a call while the banner exists does nothing. Inserting at
     * childCount - 2 places it before the shadow and apply bar, so they draw over it, and the list
     * gains 48dp of bottom padding for it. Dismissing removes the banner and re-runs animateBar
     * with scrolling. A dismiss with the flag set also posts PromoManager's hidePanel to the
     * global queue.
     */
    private void showGiftBar(PromoOffer offer) {
        if (root == null || giftBar != null) {
            return;
        }

        giftBar = new PromoBanner(root.getContext());
        giftBar.setData(offer);
        giftBar.setDelegate(new PromoBanner.PromoDelegate() {
            @Override
            public void onPromoAction(boolean dismiss) {
                if (dismiss) {
                    Utilities.globalQueue.postRunnable(PromoManager.INSTANCE::hidePanel);
                }
                root.removeView(giftBar);
                giftBar = null;
                animateBar(true);
            }
        });

        root.addView(giftBar, root.getChildCount() - 2, LayoutHelper.createFrameGravity(-1, 48, Gravity.START | Gravity.BOTTOM));
        giftBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actions.showCoinPacks();
            }
        });

        recycler.setPadding(0, AndroidUtilities.dp(48), 0, AndroidUtilities.dp(48));
    }

    /**
     * Re-marks only the attached ClothesCell children, reading the document id that each bind
     * stored in the tag; cells bound later take their state in onBindViewHolder.
     */
    private void refreshSelection(RecyclerListView list) {
        if (list == null) {
            return;
        }

        int count = list.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = list.getChildAt(i);
            if (v instanceof ClothesCell) {
                v.setSelected(isItemSelected((Long) v.getTag()));
            }
        }
    }

    /**
     * Registers four observers, then rebuilds the tabs before the grid because rebuild reads
     * categories, and attaches the grid adapter. addContent and setUser must have run first, since
     * recycler, the adapters and account are used here without null checks.
     */
    @Override
    public void showPanel() {
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.wishlistUpdated);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.guestListChanged);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.giftsLocked);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.clothesChanged);

        rebuildTabs();
        guestAdapter.notifyDataSetChanged();
        clothesAdapter.rebuild();

        recycler.setAdapter(clothesAdapter);
        tabs.setTranslationY(0);

        if (!readOnly && listener != null) {
            listener.setBubbleVisible(true);
        }

        refreshBar();
        updateTabIndicator();
    }

    /**
     * Unregisters the observers that showPanel added and clears pending items. Tracked requests
     * are cancelled only when isNetworkAvailable returns false, but the id list is cleared either
     * way.
     */
    @Override
    public void hidePanel() {
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.wishlistUpdated);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.guestListChanged);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.giftsLocked);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.clothesChanged);

        clearPendingItems();
        if (!NetworkManager.isNetworkAvailable()) {
            for (int i = 0; i < requestIds.size(); i++) {
                NetworkManager.getInstance().cancelRequestById(requestIds.get(i), false);
            }
        }

        requestIds.clear();
    }

    @Override
    public void bindStorePanel(StorePanel panel) {
        actions = panel;
    }

    /**
     * Builds the views into the given parent, then queues the promo-banner check on the global
     * queue.
     */
    @Override
    public void addContent(ViewGroup parent, ViewGroup.LayoutParams params) {
        container = parent;
        parent.addView(createView(activity), params);
        scheduleRestore();
    }

    /**
     * Switching user clears readOnly and AppInitializer's cache, then starts loading that user's
     * guest list and gifts.
     */
    @Override
    public void setUser(User user) {
        account = user;
        readOnly = false;
        AppInitializer.resetCache();
        AppInitializer.loadGuestList(user.id);
        AppInitializer.loadGifts(user.id);
    }

    @Override
    public void setCallbacks(PanelCallbacks callbacks) {
        listener = callbacks;
    }

    /**
     * Handles the four events registered in showPanel. Every event except wishlistUpdated carries
     * a user id in args[0] and is ignored for other users.
     */
    @Override
    public void onEvent(int id, Object... args) {
        if (id == NotificationCenter.wishlistUpdated) {
            // Category data changed, so the tabs, grid layout and apply bar are rebuilt.
            rebuildTabs();

            if (clothesAdapter != null) {
                clothesAdapter.rebuild();
                updateTabIndicator();
            }

            refreshBar();
        } else if (id == NotificationCenter.guestListChanged) {
            int userId = (Integer) args[0];
            if (account != null && userId == account.id && guestAdapter != null) {
                guestAdapter.notifyDataSetChanged();
            }
        } else if (id == NotificationCenter.giftsLocked) {
            int userId = (Integer) args[0];

            if (account != null && userId == account.id) {
                // Enables grid taps and hides the bubble for this account, then rebuilds the grid.
                readOnly = true;

                if (listener != null) {
                    listener.setBubbleVisible(false);
                }

                if (clothesAdapter != null) {
                    clothesAdapter.rebuild();
                }
            }
        } else if (id == NotificationCenter.clothesChanged) {
            int userId = (Integer) args[0];
            if (account != null && userId == account.id) {
                // Reloads the guest list for this account.
                AppInitializer.loadGuestList(userId);
            }
        }
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Lays every category's items out in one grid. Each category starts on a fresh row, because
     * after its items totalCount advances by a whole number of rows and the unused positions bind
     * as 90dp spacers. One more spacer at totalCount ends the list.
     */
    private class GridAdapter extends RecyclerListView.Adapter {
        /**
         * Keyed by the internal row number computed in rebuild, not by adapter position.
         */
        private HashMap<Integer, StoreClothesSet> itemByPosition = new HashMap<>();
        /**
         * Maps a category to its row number, for positionOf.
         */
        private HashMap<StoreClothesSet, Integer> positionByItem = new HashMap<>();
        /**
         * Maps adapter positions to Clothes for item cells; positions missing here are spacers.
         */
        private HashMap<Integer, Object> clothesByPosition = new HashMap<>();
        private HashMap<Integer, Integer> rowByTab = new HashMap<>();
        /**
         * Despite the name, keyed by adapter position: each item position of a category, and its
         * first position, maps to the category's row number.
         */
        private HashMap<Integer, Integer> tabByRow = new HashMap<>();
        private Context context;
        private int totalCount;
        private int spanCount;

        private GridAdapter(Context context) {
            this.context = context;
        }

        /**
         * Returns the adapter position of a category's first item by way of its row number, or -1
         * for a category that was not laid out.
         */
        private int positionOf(StoreClothesSet tab) {
            Integer row = positionByItem.get(tab);
            if (row == null) {
                return -1;
            }

            return rowByTab.get(row);
        }

        /**
         * Maps an adapter position to a tab index through tabByRow and itemByPosition; positions
         * with no entry give 0, the guest tab. If rebuild has not set spanCount yet, it is
         * computed here first.
         */
        private int positionForRow(int row) {
            if (spanCount == 0) {
                int count = container.getMeasuredWidth();
                if (count == 0) {
                    count = AndroidUtilities.displaySize.x;
                }

                // At least 4 columns, one per 90dp of width. For example, 1440px at 2x density
                // (180px per 90dp) gives 8, while narrow screens stay at 4.
                spanCount = Math.max(4, count / AndroidUtilities.dp(90));
            }

            if (!tabByRow.containsKey(row)) {
                return 0;
            }

            Integer tabRow = tabByRow.get(row);
            StoreClothesSet tab = itemByPosition.get(tabRow);
            if (tab == null) {
                return 0;
            }

            return categories.indexOf(tab) + sectionOffset;
        }

        /**
         * Recomputes the column count from the container width, falling back to the display width
         * while the container is unmeasured. It then assigns positions category by category and
         * notifies the list.
         */
        private void rebuild() {
            int count = container.getMeasuredWidth();
            if (count == 0) {
                count = AndroidUtilities.displaySize.x;
            }

            spanCount = Math.max(4, count / AndroidUtilities.dp(90));
            layoutManager.setSpanCount(spanCount);

            itemByPosition.clear();
            positionByItem.clear();
            clothesByPosition.clear();
            totalCount = 0;

            for (int a = 0, N = categories.size(); a < N; a++) {
                StoreClothesSet tab = categories.get(a);
                ArrayList<Clothes> items = tab.clothes;
                if (items.isEmpty()) {
                    continue;
                }

                // Row number for the category. For example, with spanCount 4 a first category of 6
                // items gets row 0 and fills positions 0-7, which is two rows. The second category
                // then gets (8 + 3 * 2) / 4 = 3, with its first item at position 8.
                int row = (totalCount + (spanCount - 1) * (a + 1)) / spanCount;
                positionByItem.put(tab, row);
                rowByTab.put(row, totalCount);
                tabByRow.put(totalCount, row);

                int rows = (int) Math.ceil(items.size() / (float) spanCount);

                for (int b = 0, P = items.size(); b < P; b++) {
                    Clothes item = items.get(b);
                    clothesByPosition.put(totalCount + b, item);
                    tabByRow.put(totalCount + b, row);

                    // When a selected item has the same document id as this catalog item but is a
                    // different object, the catalog object is stored under its own slot mask. The
                    // loop stops at the first id match.
                    Iterator<Map.Entry<Integer, Clothes>> iter = selectedItems.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<Integer, Clothes> other = iter.next();
                        Clothes wornItem = other.getValue();
                        if (item.document.id != wornItem.document.id) {
                            continue;
                        }

                        if (item != wornItem) {
                            selectedItems.put(item.slotMask, item);
                        }
                        break;
                    }
                }

                // Rounds up to whole rows; the gap positions have no clothes entry and so bind as
                // spacers.
                totalCount += spanCount * rows;
                // Marks rows row through row + rows for this category in itemByPosition.
                for (int b = 0; b < rows + 1; b++) {
                    itemByPosition.put(row + b, tab);
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public boolean onFailedToRecycleView(RecyclerView.ViewHolder viewHolder) {
            return false;
        }

        @Override
        public int getItemCount() {
            // Adds one extra position for the trailing spacer; an empty grid reports 0.
            return totalCount > 0 ? totalCount + 1 : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is a clothes cell and type 1 is any spacer.
            if (clothesByPosition.get(position) != null) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0: {
                    ClothesCell view = (ClothesCell) holder.itemView;
                    Clothes clothes = (Clothes) clothesByPosition.get(position);
                    if (clothes == null) {
                        return;
                    }

                    // An item the account already has is shown from the account's copy, with the
                    // selected background and no price. Otherwise the price shows only when count
                    // is positive.
                    Clothes gift = AppInitializer.findClothes(account.id, clothes.document.id);
                    if (gift != null) {
                        view.setClothes(gift);
                        view.setBackgroundColor(ThemeManager.getThemeColor("wardrobeClothesSelectedBackground"));
                        view.setVisiblePrice(false);
                    } else {
                        view.setClothes(clothes);
                        view.setVisiblePrice(clothes.count > 0);
                    }

                    // The tag carries the document id that refreshSelection reads.
                    view.setSelected(isItemSelected(clothes.document.id));
                    view.setTag(clothes.document.id);
                }
                break;
                case 1: {
                    if (position == totalCount) {
                        int row = (position - 1) / spanCount;
                        StoreClothesSet tab = itemByPosition.get(row);
                        if (tab == null) {
                            ((SpacerCell) holder.itemView).setHeight(1);
                        } else {
                            // The trailing spacer is the container height minus the row height of
                            // the category that itemByPosition holds for row (position - 1) /
                            // spanCount, with a minimum of 1px. Gap spacers are one 90dp row.
                            int result = container.getHeight() - (int) Math.ceil(tab.clothes.size() / (float) spanCount) * AndroidUtilities.dp(90);
                            ((SpacerCell) holder.itemView).setHeight(result > 0 ? result : 1);
                        }
                    } else {
                        ((SpacerCell) holder.itemView).setHeight(AndroidUtilities.dp(90));
                    }
                }
                break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case 0:
                    // Cells are fixed at 90dp tall, matching the spacer rows, the row height used
                    // for the trailing spacer and the 90dp per column in spanCount.
                    view = new ClothesCell(context) {
                        @Override
                        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(90), MeasureSpec.EXACTLY));
                        }
                    };
                    break;
                case 1:
                    view = new SpacerCell(context);
                    break;
            }

            return new RecyclerListView.ListViewHolder(view);
        }
    }

    /**
     * Lists the account's guest items from getGuestList behind a header row at position 0, so
     * position i binds list index i - 1. An empty list yields no rows at all, not even the header.
     */
    private class GuestAdapter extends RecyclerListView.Adapter {
        private final Context context;

        public GuestAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean onFailedToRecycleView(RecyclerView.ViewHolder viewHolder) {
            return false;
        }

        @Override
        public int getItemCount() {
            ArrayList<Clothes> items = AppInitializer.getGuestList(account.id);
            return items.size() > 0 ? items.size() + 1 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 1 : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0: {
                    ClothesCell view = (ClothesCell) holder.itemView;
                    ArrayList<Clothes> clothes = AppInitializer.getGuestList(account.id);
                    Clothes wish = clothes.get(position - 1);
                    view.setClothes(wish);
                    view.setVisiblePrice(true);

                    // The selection state and tag follow the same rules as the grid cells, so
                    // refreshSelection works on both adapters.
                    view.setSelected(isItemSelected(wish.document.id));
                    view.setTag(wish.document.id);
                }
                break;
                case 1: {
                    HeaderView view = (HeaderView) holder.itemView;
                    view.setTitle(LocaleController.getString("WishlistGuestViewTitle", R.string.WishlistGuestViewTitle));
                    view.setSubtitle(LocaleController.getString("WishlistGuestViewText", R.string.WishlistGuestViewText));
                }
                break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup view = null;
            switch (viewType) {
                case 0:
                    view = new ClothesCell(context) {
                        @Override
                        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(90), MeasureSpec.EXACTLY));
                        }
                    };
                    break;
                case 1:
                    view = new HeaderView(context);
                    break;
            }

            return new RecyclerListView.ListViewHolder(view);
        }
    }

    /**
     * Guest list header made of two single-line, end-ellipsized rows: a 16dp title above a 14dp
     * subtitle.
     */
    private static class HeaderView extends LinearLayout {
        private final TextView titleView;
        private final TextView subtitleView;

        public HeaderView(Context context) {
            super(context);
            setOrientation(VERTICAL);

            titleView = new TextView(context);
            titleView.setTextColor(ThemeManager.getThemeColor("windowBackgroundPrimaryText"));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setSingleLine(true);
            titleView.setTypeface(AndroidUtilities.getTypeface(1));
            addView(titleView, LayoutHelper.createFrameMarginsAll(-2, -1, Gravity.START | Gravity.TOP, 16, 6, 0, 0));

            subtitleView = new TextView(context);
            subtitleView.setTextColor(ThemeManager.getThemeColor("windowBackgroundSecondaryText"));
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            subtitleView.setEllipsize(TextUtils.TruncateAt.END);
            subtitleView.setSingleLine(true);
            addView(subtitleView, LayoutHelper.createFrameMarginsAll(-2, -1, Gravity.START | Gravity.TOP, 16, 0, 0, 20));
        }

        public void setSubtitle(CharSequence text) {
            subtitleView.setText(text);
        }

        public void setTitle(CharSequence text) {
            titleView.setText(text);
        }
    }

    /**
     * Told whether a gift request succeeded; it is passed through requestGifts to
     * RequestCompletion.
     */
    interface ResultListener {
        void onResult(boolean result);
    }
}
