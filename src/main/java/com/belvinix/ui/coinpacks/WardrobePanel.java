/*
 * Runs a wardrobe panel: a tab strip above one grid RecyclerListView that swaps among five
 * adapters (emotions, gifts, wishlist, catalog sections, owned sets), with a bottom bar for reset,
 * wishlist and apply actions. The outfit being edited lives in selectedClothes, keyed by slot
 * mask. showPanel seeds it from userProfile.photo.items, clicks change it, and animateBottomBar
 * compares its hash with the profile's to decide whether the bar slides in. Applying sends an
 * emotion request and a clothes request. Each is tracked as a bit in pendingRequestMask, so
 * refreshSubmitState holds the Processing state until both answer. setUser and addContent must run
 * before showPanel; while the panel is shown, NotificationCenter events rebuild its tabs and
 * lists.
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
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinix.AndroidUtilities;
import com.belvinix.ClothesFilter;
import com.belvinix.CoinsUpdate;
import com.belvinix.LocaleController;
import com.belvinix.NotificationCenter;
import com.belvinix.Session;
import com.belvinix.UserObjects;
import com.belvinix.UserRepository;
import com.belvinix.Utilities;
import com.belvinix.MessagesController;
import com.belvinix.avatar.chat.R;
import com.belvinix.log.FileLog;
import com.belvinix.schema.Clothes;
import com.belvinix.schema.ClothesSet;
import com.belvinix.schema.ClothesSetBuilt;
import com.belvinix.schema.ClothesSetCovered;
import com.belvinix.schema.ChangeEmotionRequest;
import com.belvinix.schema.IntPairRecord2;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.OkResult;
import com.belvinix.schema.SetUserClothesRequest;
import com.belvinix.schema.StatusNotice;
import com.belvinix.schema.StoreClothesSet;
import com.belvinix.schema.TimeRange;
import com.belvinix.schema.TlObject;
import com.belvinix.schema.User;
import com.belvinix.ui.cell.ClothesCell;
import com.belvinix.ui.cell.ClothesSetCell;
import com.belvinix.ui.cell.EmotionCell;
import com.belvinix.ui.cell.SpacerCell;
import com.belvinix.ui.components.AlertDialog;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.components.RecyclerListView;
import com.belvinix.ui.components.TabStrip;
import com.belvinix.ui.theme.ThemeManager;
import com.belvinix.wallet.AppInitializer;
import com.belvinix.wallet.WalletLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Receives NotificationCenter events only between showPanel and hidePanel, which add and remove
 * the same five observers.
 */
public class WardrobePanel implements PanelHost, NotificationCenter.NotificationCenterDelegate {

    private final Activity activity;
    /**
     * When true, showPanel opens the gift grid in its priced list (showPrices) instead of the
     * emotions grid.
     */
    private boolean startWithGifts;
    /**
     * The wrapper given to addContent. Its measured width sets the catalog grid's column count,
     * and its height sizes the trailing spacer cell.
     */
    private ViewGroup rootContainer;
    /**
     * Built by createView with children in this order: list, empty view, tab strip, divider,
     * bottom bar. showPromoView relies on that order when it inserts the banner before the last
     * two.
     */
    private ViewGroup rootLayout;
    private CoinCounter coinsView;
    private RecyclerListView recyclerView;
    private InfoView emptyView;
    private TabStrip tabStrip;
    private View divider;
    private SelectionBar bottomBar;
    private PromoBanner promoView;
    /**
     * Shared by every adapter. rebuildItems resets its span count, and SetAdapter.reload copies
     * that value.
     */
    private GridLayoutManager gridLayoutManager;
    private EmotionAdapter emotionsAdapter;
    private ItemsAdapter itemsAdapter;
    private WishlistAdapter wishlistAdapter;
    private GiftAdapter giftAdapter;
    private SetAdapter setAdapter;
    /**
     * The catalog sets that get their own tabs: public sets with at least one item, refilled by
     * rebuildTabs. ItemsAdapter lays them out, and a set's tab index is its position here plus
     * headerCount.
     */
    private final ArrayList<StoreClothesSet> sections = new ArrayList<>();
    /**
     * The key is clothes.slotMask. Selecting an item evicts every entry whose key shares a bit with
     * its mask, so overlapping slots never hold two items at once. For example, selecting mask
     * 0b0011 drops entries keyed 0b0001, 0b0010 and 0b0110.
     */
    private final HashMap<Integer, Clothes> selectedClothes = new HashMap<>();
    private ClothesListener clothesListener;

    private User userProfile;
    private PanelCallbacks panelListener;
    /**
     * Set through bindStorePanel and used for the lack-of-coins dialog and for opening coin packs.
     * Both calls assume it was bound before the panel is used.
     */
    private StorePanel host;
    /**
     * Holds the chosen emotion position (0..5), not a tab index. It is compared with
     * userProfile.photo.mode to decide whether an emotion change is pending.
     */
    private int selectedTab;
    /**
     * Number of tabs before the first section tab; rebuildTabs fixes it at 2 (emotions and gifts).
     */
    private int headerCount;
    /**
     * Tab positions assigned by rebuildTabs. With three sections they are: emotions 0, gifts 1,
     * sections 2 to 4, wishlist 5, giftsLocked 6 and bought 7.
     */
    private int emotionsTabIndex;
    private int giftsTabIndex;
    private int wishlistTabIndex;
    /**
     * Points at the tab right after the wishlist tab. Selecting it shows the gift adapter with
     * showPrices false, while giftsTabIndex shows the same adapter with showPrices true.
     */
    private int giftsLockedTabIndex;
    private int boughtTabIndex;
    /**
     * Accumulated scroll distance that moves the tab strip. moveTabStrip keeps it between -dp(288)
     * and 0.
     */
    private int toolbarOffset;
    /**
     * Bit 1 marks an emotion request in flight and bit 2 a clothes request. refreshSubmitState
     * treats any nonzero value as busy.
     */
    private int pendingRequestMask;
    /**
     * While false, every clothesChanged or setsChanged event reloads the set adapter instead of
     * only refreshing visible cells. A change in AppInitializer.getSetsVersion compared with
     * lastSetsVersion clears it.
     */
    private boolean setsLoaded;
    private int lastSetsVersion;
    /**
     * Both maps are keyed by set id. refreshSelections drops an entry once the visible cell's
     * checked state agrees with it, draws progress while an entry remains, and hidePanel empties
     * both.
     */
    private HashMap<Long, ClothesSetCovered> pendingAdds = new HashMap<>();
    private HashMap<Long, ClothesSetCovered> pendingRemoves = new HashMap<>();
    /**
     * Ids of requests sent by this panel; only positive ids returned by sendRequest are kept.
     * hidePanel clears the list.
     */
    private ArrayList<Integer> requestIds = new ArrayList<>();

    /**
     * Row 0 is used when UserObjects.isMale is true, otherwise row 1. Columns follow the emotion
     * positions 0 to 5, in the same order as getEmotionName.
     */
    private static final int[][] EMOTION_PREVIEWS = new int[][]{
            {
                    R.drawable.boy_emotion_angry_preview,
                    R.drawable.boy_emotion_confused_preview,
                    R.drawable.boy_emotion_cute_preview,
                    R.drawable.boy_emotion_laugh_preview,
                    R.drawable.boy_emotion_love_preview,
                    R.drawable.boy_emotion_sad_preview
            },
            {
                    R.drawable.girl_emotion_angry_preview,
                    R.drawable.girl_emotion_confused_preview,
                    R.drawable.girl_emotion_cute_preview,
                    R.drawable.girl_emotion_laugh_preview,
                    R.drawable.girl_emotion_love_preview,
                    R.drawable.girl_emotion_sad_preview
            }
    };

    /**
     * Builds no views. createView runs from addContent, and the profile arrives through setUser.
     */
    public WardrobePanel(Activity activity, boolean startWithGifts) {
        this.activity = activity;
        this.startWithGifts = startWithGifts;
    }

    /**
     * Fixed grid of six emotion cells. The one whose position equals selectedTab is drawn
     * selected.
     */
    private class EmotionAdapter extends RecyclerListView.Adapter {

        private Context context;

        public EmotionAdapter(Context context) {
            this.context = context;
        }

        /**
         * Returning false tells RecyclerView not to keep a view whose transient state blocked
         * recycling. Each adapter here does the same.
         */
        @Override
        public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
            return false;
        }

        /**
         * Maps a position to its localized label in the same order as EMOTION_PREVIEWS. Position
         * 2, and any value not listed, falls to the default "Cute" label.
         */
        public String getEmotionName(int i) {
            String name;
            switch (i) {
                case 0:
                    name = LocaleController.getString("EmotionAngry", R.string.EmotionAngry);
                    break;
                case 1:
                    name = LocaleController.getString("EmotionConfused", R.string.EmotionConfused);
                    break;
                case 3:
                    name = LocaleController.getString("EmotionLaugh", R.string.EmotionLaugh);
                    break;
                case 4:
                    name = LocaleController.getString("EmotionInLove", R.string.EmotionInLove);
                    break;
                case 5:
                    name = LocaleController.getString("EmotionSad", R.string.EmotionSad);
                    break;
                default:
                    name = LocaleController.getString("EmotionCute", R.string.EmotionCute);
                    break;
            }
            return name;
        }

        @Override
        public int getItemCount() {
            return 6;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Gender picks the preview row. The photo version is passed so the cell can tell when
            // the avatar changed.
            boolean male = UserObjects.isMale(userProfile);
            EmotionCell cell = (EmotionCell) holder.itemView;
            cell.setEmotion(EMOTION_PREVIEWS[male ? 0 : 1][position], getEmotionName(position), userProfile.photo.version);
            cell.setSelected(selectedTab == position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerListView.ListViewHolder(new EmotionCell(context));
        }
    }

    /**
     * Lists owned clothes in two partitions. showPrices chooses which partition is shown and
     * whether prices appear.
     */
    private class GiftAdapter extends RecyclerListView.Adapter {

        private final Context context;
        /**
         * True for the gifts tab and false for the giftsLocked tab. getItemCount and
         * onBindViewHolder both read it, so changes go through setShowPrices.
         */
        private boolean showPrices;
        private ArrayList<Clothes> unownedItems = new ArrayList<>();
        private ArrayList<Clothes> ownedItems = new ArrayList<>();

        private GiftAdapter(Context context) {
            this.context = context;
            rebuildLists();
        }

        /**
         * Splits each entry of AppInitializer.getOwnedClothes() by ClothesFilter. Items marked
         * limited or event go to ownedItems, and all the others go to unownedItems.
         */
        private void rebuildLists() {
            ownedItems.clear();
            unownedItems.clear();
            for (Clothes c : AppInitializer.getOwnedClothes()) {
                (ClothesFilter.isLimited(c) || ClothesFilter.isEvent(c) ? ownedItems : unownedItems).add(c);
            }
            if (!ownedItems.isEmpty()) {
                // Reverses ownedItems, so those entries are listed in the opposite order from the
                // source list.
                Collections.reverse(ownedItems);
            }
            notifyDataSetChanged();
        }

        /**
         * Skips the refresh when the value is unchanged. The tab handler calls this on every gift
         * tab selection.
         */
        private void setShowPrices(boolean showPrices) {
            if (this.showPrices == showPrices) {
                return;
            }
            this.showPrices = showPrices;
            notifyDataSetChanged();
        }

        @Override
        public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
            return false;
        }

        @Override
        public int getItemCount() {
            return (showPrices ? ownedItems : unownedItems).size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ArrayList<Clothes> items = showPrices ? ownedItems : unownedItems;
            ClothesCell cell = (ClothesCell) holder.itemView;
            Clothes clothes = items.get(position);
            cell.setClothes(clothes);
            cell.setVisiblePrice(showPrices);
            cell.setSelected(isClothesSelected(clothes));
            cell.setTag(clothes.document.id);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            // Cells are measured at a fixed 90dp height, whatever height the grid offers.
            return new RecyclerListView.ListViewHolder(new ClothesCell(context) {
                @Override
                public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(90.0f), MeasureSpec.EXACTLY));
                }
            });
        }
    }

    /**
     * Reads AppInitializer.getWishlistItems() on every count and bind instead of keeping a copy,
     * so notifyDataSetChanged after a wishlist edit is all it needs.
     */
    private class WishlistAdapter extends RecyclerListView.Adapter {

        private final Context context;

        public WishlistAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
            return false;
        }

        @Override
        public int getItemCount() {
            return AppInitializer.getWishlistItems().size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ClothesCell cell = (ClothesCell) holder.itemView;
            Clothes clothes = AppInitializer.getWishlistItems().get(position);
            cell.setClothes(clothes);
            cell.setVisiblePrice(true);
            cell.setSelected(isClothesSelected(clothes));
            cell.setTag(clothes.document.id);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return new RecyclerListView.ListViewHolder(new ClothesCell(context) {
                @Override
                public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(90.0f), MeasureSpec.EXACTLY));
                }
            });
        }
    }

    /**
     * Flattens sections into one grid. Each section's items start at the first column of a row and
     * are padded with empty spacer positions to fill whole rows. One trailing spacer follows the
     * last section.
     */
    private class ItemsAdapter extends RecyclerListView.Adapter {

        private Context context;
        private int itemCount;
        private int spanCount;
        /**
         * sectionsByIndex maps a row id and the ids after it to a section. indexBySection gives a
         * section's row id. headerRows maps a row id to that section's first adapter position.
         * sectionOfRow maps each item position to its row id.
         */
        private HashMap<Integer, StoreClothesSet> sectionsByIndex = new HashMap<>();
        private HashMap<StoreClothesSet, Integer> indexBySection = new HashMap<>();
        private HashMap<Integer, Object> itemsByRow = new HashMap<>();
        private HashMap<Integer, Integer> headerRows = new HashMap<>();
        private HashMap<Integer, Integer> sectionOfRow = new HashMap<>();

        public ItemsAdapter(Context context) {
            this.context = context;
        }

        /**
         * Returns the adapter position of a section's first item, or -1 when the section was not
         * laid out, for example when its clothes list was empty.
         */
        private int getSectionPosition(StoreClothesSet section) {
            Integer index = indexBySection.get(section);
            if (index == null) {
                return -1;
            }
            return headerRows.get(index);
        }

        /**
         * Turns an adapter position into a tab index through sectionOfRow, then sectionsByIndex,
         * then sections.indexOf plus headerCount. In the rebuildItems example, position 9 gives
         * row id 3, then the second section, then tab 3. Padding positions such as 5 have no row
         * id and return 0.
         */
        private int getPositionForRow(int row) {
            if (spanCount == 0) {
                int width = rootContainer.getMeasuredWidth();
                if (width == 0) {
                    width = AndroidUtilities.displaySize.x;
                }
                // The column count is never below 4. A 1440 px width with dp(90) equal to 270
                // gives 5 columns; 1080 px gives 4.
                spanCount = Math.max(4, width / AndroidUtilities.dp(90));
            }
            if (!sectionOfRow.containsKey(row)) {
                return 0;
            }
            int headerId = sectionOfRow.get(row);
            StoreClothesSet section = sectionsByIndex.get(headerId);
            if (section == null) {
                return 0;
            }
            return sections.indexOf(section) + headerCount;
        }

        /**
         * Once any item of a section is bound, removes that section's id from AppInitializer's
         * selected ids. rebuildTabs reads those ids to flag set tabs.
         */
        private void clearNewMark(int row) {
            if (!sectionOfRow.containsKey(row)) {
                return;
            }
            int headerId = sectionOfRow.get(row);
            StoreClothesSet section = sectionsByIndex.get(headerId);
            if (section == null) {
                return;
            }
            ArrayList<Long> selected = AppInitializer.getSelectedIds();
            if (selected == null || !selected.contains(section.info.id)) {
                return;
            }
            AppInitializer.clearSelected(section.info.id);
        }

        /**
         * Worked example with 4 columns, a 5-item section A and a 3-item section B. A gets row id
         * 0, positions 0 to 4 and padding 5 to 7. B gets row id (8+3*2)/4 = 3 and positions 8 to
         * 10, with padding at 11, so itemCount is 12. sectionsByIndex maps 0 to 2 to A and 3 to 4
         * to B.
         */
        private void rebuildItems() {
            int width = rootContainer.getMeasuredWidth();
            if (width == 0) {
                width = AndroidUtilities.displaySize.x;
            }
            spanCount = Math.max(4, width / AndroidUtilities.dp(90));
            gridLayoutManager.setSpanCount(spanCount);
            sectionsByIndex.clear();
            indexBySection.clear();
            itemsByRow.clear();
            itemCount = 0;
            ArrayList<StoreClothesSet> list = sections;
            for (int i = 0; i < list.size(); i++) {
                StoreClothesSet section = list.get(i);
                ArrayList<Clothes> list2 = section.clothes;
                if (!list2.isEmpty()) {
                    // Integer division folds the running item count and the section index into a
                    // distinct id. For the first section, (0+3)/4 gives 0.
                    int row = (itemCount + (spanCount - 1) * (i + 1)) / spanCount;
                    indexBySection.put(section, row);
                    headerRows.put(row, itemCount);
                    sectionOfRow.put(itemCount, row);
                    // Whole rows the section occupies, rounded up. Five items in 4 columns take 2
                    // rows, or 8 positions.
                    int sectionRows = (int) Math.ceil((float) list2.size() / spanCount);
                    for (int j = 0; j < list2.size(); j++) {
                        Clothes clothes = list2.get(j);
                        itemsByRow.put(itemCount + j, clothes);
                        sectionOfRow.put(itemCount + j, row);
                        // swap a selected item for the instance listed here when ids match
                        for (Map.Entry<Integer, Clothes> entry : selectedClothes.entrySet()) {
                            Clothes selClothes = entry.getValue();
                            if (clothes.document.id == selClothes.document.id) {
                                if (clothes != selClothes) {
                                    selectedClothes.put(clothes.slotMask, clothes);
                                }
                                break;
                            }
                        }
                    }
                    // Advancing by full rows leaves the padding positions absent from itemsByRow,
                    // so getItemViewType returns the spacer type for them.
                    itemCount += spanCount * sectionRows;
                    // Registers sectionRows+1 row ids for the section. getPositionForRow and the
                    // trailing spacer look sections up by these ids.
                    for (int j = 0; j < sectionRows + 1; j++) {
                        sectionsByIndex.put(row + j, section);
                    }
                }
            }
            // Every call ends in a full refresh, because positions of all later sections can shift
            // when one section changes size.
            notifyDataSetChanged();
        }

        @Override
        public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
            return false;
        }

        @Override
        public int getItemCount() {
            // One position past the last padded row holds the trailing spacer. An empty catalog
            // shows no cells, which lets the empty view appear.
            return itemCount > 0 ? itemCount + 1 : 0;
        }

        /**
         * Type 0 is a clothes cell, 1 a spacer for missing entries and the trailing position, and
         * 2 a title row for String entries.
         */
        @Override
        public int getItemViewType(int position) {
            Object item = itemsByRow.get(position);
            if (item != null) {
                return (item instanceof String) ? 2 : 0;
            } else {
                return 1;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0: {
                    clearNewMark(position);
                    ClothesCell cell = (ClothesCell) holder.itemView;
                    Clothes clothes = (Clothes) itemsByRow.get(position);
                    if (clothes != null) {
                        cell.setClothes(clothes);
                        boolean owned = AppInitializer.isBought(clothes.document.id);
                        cell.setVisiblePrice(!owned && clothes.count > 0);
                        cell.setSelected(isClothesSelected(clothes));
                        cell.setTag(clothes.document.id);
                    }
                    break;
                }
                case 1: {
                    // Padding spacers take the height of one clothes row, so short rows keep the
                    // grid aligned.
                    if (position != itemCount) {
                        ((SpacerCell) holder.itemView).setHeight(AndroidUtilities.dp(90));
                    } else {
                        // the trailing spacer fills the rest of the container below the last section
                        int prevCells = (position - 1) / spanCount;
                        StoreClothesSet prevSection = sectionsByIndex.get(prevCells);
                        if (prevSection == null) {
                            ((SpacerCell) holder.itemView).setHeight(1);
                        } else {
                            // Sizes the trailing spacer to the container height minus the rows
                            // that section's tags would take, with a floor of 1 px. This lets the
                            // last section scroll up to the top.
                            int extra = rootContainer.getHeight() - ((int) Math.ceil((float) prevSection.tags.size() / spanCount) * AndroidUtilities.dp(90));
                            ((SpacerCell) holder.itemView).setHeight(extra > 0 ? extra : 1);
                        }
                    }
                    break;
                }
                case 2: {
                    clearNewMark(position);
                    ((TextView) holder.itemView).setText((String) itemsByRow.get(position));
                    break;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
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
                    view = new SpacerCell(context);
                    break;
                case 2:
                    TextView titleView = new AppCompatTextView(context) {
                        @Override
                        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(40.0f), MeasureSpec.EXACTLY));
                        }
                    };
                    titleView.setPadding(AndroidUtilities.dp(14), 0, AndroidUtilities.dp(14), 0);
                    titleView.setTextColor(Color.BLACK);
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                    titleView.setSingleLine(true);
                    titleView.setTypeface(AndroidUtilities.getTypeface(1));
                    titleView.setGravity(Gravity.CENTER_VERTICAL);
                    view = titleView;
                    break;
            }
            return new RecyclerListView.ListViewHolder(view);
        }
    }

    /**
     * Completion hook for purchaseClothes; success is true when the server returned no error
     * status.
     */
    private interface ResultCallback {

        void onResult(boolean success);
    }

    /**
     * Grid of sets the user owns items from. spanCount is copied from the shared layout manager,
     * and headers and headerIndex feed the span lookup in createView.
     */
    private class SetAdapter extends RecyclerListView.Adapter {

        private int spanCount;
        private HashMap<Integer, Object> headers;
        private HashMap<Integer, ClothesSetCovered> items;
        private int headerIndex;

        /**
         * The owned sets: each catalog set the user owns items of, covered by those items, one cell
         * each. No row heads them, so headers stays empty and headerIndex is no position.
         */
        public void reload() {
            spanCount = gridLayoutManager.getSpanCount();
            headers = new HashMap<>();
            items = new HashMap<>();
            headerIndex = -1;
            for (StoreClothesSet set : AppInitializer.getClothesSets()) {
                ClothesSetBuilt owned = new ClothesSetBuilt();
                owned.clothes = set.info;
                for (Clothes clothes : set.clothes) {
                    if (AppInitializer.isBought(clothes.document.id)) {
                        owned.covers.add(clothes.document);
                    }
                }
                if (!owned.covers.isEmpty()) {
                    // Keys are assigned in insertion order, so they run from 0 to n-1 and match
                    // adapter positions. Sets with no bought item are left out.
                    items.put(items.size(), owned);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Binds each set unchecked. refreshSelections later re-binds visible cells with the
         * checked state derived from the gift ids.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ClothesSetCell) holder.itemView).bind(items.get(position), false);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerListView.ListViewHolder(new ClothesSetCell(parent.getContext()) {
                @Override
                public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(90), MeasureSpec.EXACTLY));
                }
            });
        }
    }

    /**
     * Re-binds visible set cells from the current gift ids and the pending maps without rebuilding
     * the adapter. Any exception during the pass is logged, and the remaining cells are skipped.
     */
    private void refreshSelections() {
        if (setAdapter == null || recyclerView.getAdapter() == setAdapter) {
            return;
        }
        try {
            int childCount = recyclerView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = recyclerView.getChildAt(i);
                if (childAt instanceof ClothesSetCell) {
                    RecyclerListView.ListViewHolder holder = (RecyclerListView.ListViewHolder) recyclerView.getChildViewHolder(childAt);
                    if (holder != null) {
                        ClothesSetCell cell = (ClothesSetCell) childAt;
                        ArrayList<Long> giftIds = AppInitializer.getGiftIds();
                        ClothesSetCovered clothesSet = cell.getClothesSet();
                        // A set counts as checked when its id appears in
                        // AppInitializer.getGiftIds(). After binding it that way, its id is
                        // removed from the selected ids.
                        boolean selected = giftIds != null && giftIds.contains(clothesSet.clothes.id);
                        cell.bind(clothesSet, selected);
                        if (selected) {
                            AppInitializer.removeSelected(clothesSet.clothes.id);
                        }
                        boolean contains = pendingAdds.containsKey(clothesSet.clothes.id);
                        boolean contains2 = pendingRemoves.containsKey(clothesSet.clothes.id);
                        // A pending add is done once the cell shows checked, and a pending remove
                        // once it shows unchecked. The matching entry is dropped and its flag
                        // cleared, so progress stops drawing.
                        if (contains || contains2) {
                            if (contains && cell.isChecked()) {
                                pendingAdds.remove(clothesSet.clothes.id);
                                contains = false;
                            } else if (contains2 && !cell.isChecked()) {
                                pendingRemoves.remove(clothesSet.clothes.id);
                                contains2 = false;
                            }
                        }
                        cell.setDrawProgress(contains || contains2);
                    }
                }
            }
        } catch (Exception e) {
            FileLog.logException(e);
        }
    }

    // Sorts the list by clothes id and folds the ids into a single hash
    private static int computeListHash(ArrayList<Clothes> arrayList) {
        // This sorts the caller's list in place. Callers pass userProfile.photo.items and
        // the list later sent by applyClothes, so both end up ordered by id. Sorting makes the
        // hash independent of HashMap iteration order.
        Collections.sort(arrayList, (clothes, clothes2) -> {
            long j = clothes.document.id;
            long j2 = clothes2.document.id;
            if (j > j2) {
                return 1;
            }
            return j < j2 ? -1 : 0;
        });
        // Worked example with ids 3 and 1, sorted to 1 and 3: first (0 + 2^31 + 1) mod 2^31 = 1,
        // then (1*20261 + 2^31 + 3) mod 2^31 = 20264. The mod keeps j below 2^31, so the cast to
        // int stays non-negative.
        long j = 0;
        for (int i = 0; i < arrayList.size(); i++) {
            j = ((j * 20261) + 2147483648L + arrayList.get(i).document.id) % 2147483648L;
        }
        return (int) j;
    }

    /**
     * Slides the tab strip up as the list scrolls down and back as it scrolls up. A null view
     * snaps it back to 0 and resets the offset, as the tab-select handler does.
     */
    private void moveTabStrip(View view, int i) {
        TabStrip tabStrip;
        float max;
        if (view == null) {
            tabStrip = this.tabStrip;
            this.toolbarOffset = 0;
            max = 0.0f;
        } else if (view.getVisibility() != 0) {
            return;
        } else {
            int i2 = this.toolbarOffset - i;
            this.toolbarOffset = i2;
            if (i2 > 0) {
                this.toolbarOffset = 0;
            } else if (i2 < (-AndroidUtilities.dp(288.0f))) {
                this.toolbarOffset = -AndroidUtilities.dp(288.0f);
            }
            tabStrip = this.tabStrip;
            // The offset can reach -dp(288), but the strip moves at most dp(47). For example,
            // offsets of -30 px and -130 px give translations of -30 px and -dp(47). Scrolling
            // back has to undo the extra offset before the strip reappears.
            max = (float) Math.max(-AndroidUtilities.dp(47.0f), this.toolbarOffset);
        }
        tabStrip.setTranslationY(max);
    }

    /**
     * Returns true while any request bit is set. On the first such call it disables the apply
     * label, shows "Processing" and shows the bubble. When nothing is pending and the label is
     * still disabled, it hides the bubble and calls updateButtons(false), which re-enables the
     * label. Callers close the panel when it returns false.
     */
    private boolean refreshSubmitState() {
        if (this.pendingRequestMask != 0) {
            SelectionBar selectionBar = this.bottomBar;
            if (selectionBar != null) {
                if (!selectionBar.rightLabel.isEnabled()) {
                    return true;
                }
                this.bottomBar.rightLabel.setText(LocaleController.getString("Processing", R.string.Processing).toUpperCase());
                this.bottomBar.rightLabel.setEnabled(false);
            }
            PanelCallbacks panelCallbacks = this.panelListener;
            if (panelCallbacks != null) {
                panelCallbacks.setBubbleVisible(true);
            }
            return true;
        } else if (this.bottomBar.rightLabel.isEnabled()) {
            return false;
        } else {
            PanelCallbacks panelCallbacks2 = this.panelListener;
            if (panelCallbacks2 != null) {
                panelCallbacks2.setBubbleVisible(false);
            }
            updateButtons(false);
            return false;
        }
    }

    /**
     * Highlights the tab for what is on screen. Fixed adapters map straight to their tab, and the
     * catalog grid maps a visible position through getPositionForRow.
     */
    private void syncTabToScroll() {
        int firstVisibleItemPosition = this.gridLayoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItemPosition == -1) {
            return;
        }
        if (this.recyclerView != null) {
            if (this.recyclerView.getAdapter() == this.emotionsAdapter) {
                this.tabStrip.scrollToTab(this.emotionsTabIndex, this.headerCount);
            } else if (this.recyclerView.getAdapter() == this.wishlistAdapter) {
                this.tabStrip.scrollToTab(this.wishlistTabIndex, this.headerCount);
            } else if (this.recyclerView.getAdapter() == this.giftAdapter) {
                this.tabStrip.scrollToTab(this.giftAdapter.showPrices ? this.giftsTabIndex : this.giftsLockedTabIndex, this.headerCount);
            } else if (AndroidUtilities.isScrollable(this.recyclerView)) {
                int findLastVisibleItemPosition = this.gridLayoutManager.findLastVisibleItemPosition();
                if (findLastVisibleItemPosition != -1) {
                    // Walks back from the last visible position to the nearest clothes cell.
                    // Spacer positions have no section and would otherwise map to tab 0.
                    while (findLastVisibleItemPosition >= 0 && !(this.gridLayoutManager.findViewByPosition(findLastVisibleItemPosition) instanceof ClothesCell)) {
                        findLastVisibleItemPosition--;
                    }
                    this.tabStrip.scrollToTab(this.itemsAdapter.getPositionForRow(findLastVisibleItemPosition), this.headerCount);
                    return;
                }
                this.tabStrip.scrollToTab(this.itemsAdapter.getPositionForRow(firstVisibleItemPosition), this.headerCount);
            } else {
                this.tabStrip.scrollToTab(this.itemsAdapter.getPositionForRow(firstVisibleItemPosition), this.headerCount);
            }
        }
    }

    /**
     * updateButtons(true) animates without touching the apply label. false also refreshes the
     * label through updateApplyButton.
     */
    private void updateButtons(boolean z) {
        animateBottomBar(z, false);
    }

    /**
     * Decides whether the bottom bar should show, sets the center label, then animates bar,
     * divider, banner and list bottom padding together over 150 ms. isScrollingUp also scrolls the
     * list each frame so the tapped last row stays in view.
     */
    private void animateBottomBar(final boolean shouldAnimate, final boolean isScrollingUp) {
        ValueAnimator valueAnimator;
        if (this.bottomBar != null && this.recyclerView != null) {
            int size = this.selectedClothes.size();
            int computeListHash = computeListHash(new ArrayList(this.selectedClothes.values()));
            // This call sorts userProfile.photo.items in place.
            int computeListHash2 = computeListHash(this.userProfile.photo.items);
            if (!shouldAnimate) {
                // The profile items are hashed on every call, so the comparison always uses the
                // same order. The count to buy is 0 when the selection already matches the
                // profile.
                updateApplyButton((double) (computeListHash != computeListHash2 ? countSelectedToBuy() : 0));
            }
            // The bar is shown when the selected outfit differs from the saved one or the emotion
            // changed, and only while the list is visible.
            final boolean z = ((size > 0 && computeListHash != computeListHash2) || this.selectedTab != this.userProfile.photo.mode)
                    && this.recyclerView.getVisibility() == 0;
            if (z) {
                boolean z3 = false;
                // The center label appears when at least one selected item qualifies for the
                // current tab. On the wishlist tab the item must be in the wishlist (remove
                // action); on the catalog tab it must be purchasable (add action).
                if (!this.selectedClothes.isEmpty() && (this.recyclerView.getAdapter() == this.wishlistAdapter || this.recyclerView.getAdapter() == this.itemsAdapter)) {
                    Iterator<Map.Entry<Integer, Clothes>> it = this.selectedClothes.entrySet().iterator();
                    while (true) {
                        if (it.hasNext()) {
                            Clothes clothes = it.next().getValue();
                            if (this.recyclerView.getAdapter() != this.wishlistAdapter) {
                                if (this.recyclerView.getAdapter() == this.itemsAdapter && AppInitializer.isPurchasable(clothes)) {
                                    z3 = true;
                                    break;
                                }
                            } else if (AppInitializer.isInWishlist(clothes.document.id)) {
                                z3 = true;
                                break;
                            }
                        } else {
                            z3 = false;
                            break;
                        }
                    }
                }
                if (z3) {
                    TextView textView = this.bottomBar.centerLabel;
                    String key;
                    int resId;
                    if (this.recyclerView.getAdapter() == this.wishlistAdapter) {
                        key = "RemoveFromWishlistButton";
                        resId = R.string.RemoveFromWishlistButton;
                    } else {
                        key = "AddToWishlistButton";
                        resId = R.string.AddToWishlistButton;
                    }
                    textView.setText(LocaleController.getString(key, resId).toUpperCase());
                    this.bottomBar.centerLabel.setVisibility(View.VISIBLE);
                    this.bottomBar.centerLabel.setEnabled(true);
                } else {
                    this.bottomBar.centerLabel.setVisibility(8);
                    this.bottomBar.centerLabel.setEnabled(false);
                }
            }
            final int dp = AndroidUtilities.dp(48.0f);
            ValueAnimator valueAnimator2 = null;
            final RecyclerListView[] recyclerListViewArr = new RecyclerListView[]{this.recyclerView};
            int length = recyclerListViewArr.length;
            int i = 0;
            while (true) {
                if (i < length) {
                    final RecyclerListView recyclerListView = recyclerListViewArr[i];
                    if (recyclerListView.getVisibility() == 0) {
                        int dp2 = 0;
                        // A shown promo banner adds another dp(48) of bottom padding, so the
                        // banner and the bar can stack below the list.
                        if (this.promoView != null) {
                            dp2 = 0 + AndroidUtilities.dp(48.0f);
                        }
                        if (z) {
                            valueAnimator = ValueAnimator.ofInt(recyclerListView.getPaddingBottom(), dp2 + dp);
                            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    recyclerListView.setPadding(0, dp, 0, ((Integer) valueAnimator.getAnimatedValue()).intValue());
                                    if (isScrollingUp) {
                                        recyclerListView.scrollBy(0, ((Integer) valueAnimator.getAnimatedValue()).intValue());
                                    }
                                }
                            });
                        } else {
                            valueAnimator = ValueAnimator.ofInt(new int[]{recyclerListView.getPaddingBottom(), dp2});
                            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    recyclerListView.setPadding(0, dp, 0, ((Integer) valueAnimator.getAnimatedValue()).intValue());
                                }
                            });
                            valueAnimator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animator) {
                                    // When the bar hides while the tab strip is pushed up, the
                                    // strip is pulled down by one bar height.
                                    if (toolbarOffset < 0) {
                                        moveTabStrip(recyclerListView, -dp);
                                    }
                                }
                            });
                        }
                        valueAnimator2 = valueAnimator;
                    }
                    i++;
                } else {
                    AnimatorSet animatorSet = new AnimatorSet();
                    if (z) {
                        // The bar already showing (visibility 0) ends the call before any animator
                        // starts, so the padding animator built above is dropped too. The hide
                        // branch below does the same for a bar already gone.
                        if (bottomBar.getVisibility() == 0) {
                            return;
                        }
                        bottomBar.setTranslationY((float) dp);
                        bottomBar.setVisibility(0);
                        divider.setTranslationY((float) dp);
                        divider.setVisibility(0);
                        ArrayList arrayList = new ArrayList();
                        arrayList.add(ObjectAnimator.ofFloat(bottomBar, "translationY", new float[]{0.0f}));
                        arrayList.add(ObjectAnimator.ofFloat(divider, "translationY", new float[]{0.0f}));
                        if (promoView != null) {
                            arrayList.add(ObjectAnimator.ofFloat(promoView, "translationY", new float[]{(float) (-dp)}));
                        }
                        if (valueAnimator2 != null) {
                            arrayList.add(valueAnimator2);
                        }
                        animatorSet.playTogether(arrayList);
                        animatorSet.setDuration(150);
                    } else {
                        if (bottomBar.getVisibility() == 8) {
                            return;
                        }
                        ArrayList arrayList2 = new ArrayList();
                        arrayList2.add(ObjectAnimator.ofFloat(bottomBar, "translationY", new float[]{(float) dp}));
                        arrayList2.add(ObjectAnimator.ofFloat(divider, "translationY", new float[]{(float) dp}));
                        if (promoView != null) {
                            arrayList2.add(ObjectAnimator.ofFloat(promoView, "translationY", new float[]{0.0f}));
                        }
                        if (valueAnimator2 != null) {
                            arrayList2.add(valueAnimator2);
                        }
                        animatorSet.playTogether(arrayList2);
                        animatorSet.setDuration(150);
                        animatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // Bar and divider turn GONE only after the slide ends, so they
                                // stay drawn while moving out.
                                bottomBar.setVisibility(8);
                                divider.setVisibility(8);
                            }
                        });
                    }
                    animatorSet.start();
                    return;
                }
            }
        }
    }

    /**
     * Highlights the tab that matches the shown adapter. For the catalog grid it falls back to the
     * first visible position.
     */
    private void updateTabForAdapter() {
        if (this.tabStrip != null && this.recyclerView != null) {
            int i = -1;
            if (this.recyclerView.getAdapter() == this.emotionsAdapter) {
                i = this.emotionsTabIndex;
            } else if (this.recyclerView.getAdapter() == this.wishlistAdapter) {
                i = this.wishlistTabIndex;
            } else if (this.recyclerView.getAdapter() == this.giftAdapter) {
                i = this.giftAdapter.showPrices ? this.giftsTabIndex : this.giftsLockedTabIndex;
            } else if (this.recyclerView.getAdapter() == this.setAdapter) {
                i = this.boughtTabIndex;
            }
            if (i != -1) {
                this.tabStrip.scrollToTab(i, this.headerCount);
                return;
            }
            int findFirstVisibleItemPosition = this.gridLayoutManager.findFirstVisibleItemPosition();
            if (findFirstVisibleItemPosition != -1) {
                this.tabStrip.scrollToTab(this.itemsAdapter.getPositionForRow(findFirstVisibleItemPosition), this.headerCount);
            }
        }
    }

    /**
     * Sends the ids of the given outfit. On success the list becomes the profile's items, the user
     * is stored in memory and on disk, and observers are notified. An empty or null list sends
     * nothing.
     */
    private void applyClothes(ArrayList<Clothes> arrayList) {
        if (arrayList != null && !arrayList.isEmpty()) {
            ArrayList<Long> arrayList2 = new ArrayList<>();
            for (Clothes clothes : arrayList) {
                arrayList2.add(clothes.document.id);
            }
            purchaseClothes(arrayList2, new ResultCallback() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        userProfile.photo.items = arrayList;
                        ArrayList<User> arrayList = new ArrayList<>();
                        arrayList.add(userProfile);
                        MessagesController.getInstance().putUsers(arrayList, null, false, true);
                        UserRepository.getInstance().saveUsers(arrayList, false);
                        NotificationCenter.getInstance().postNotification(NotificationCenter.userUpdated, 1024);
                        NotificationCenter.getInstance().postNotification(NotificationCenter.userRefreshed);
                    }
                }
            });
        }
    }

    /**
     * Counts selected items missing from AppInitializer.getOwnedClothes() whose count is above 0.
     * Every unowned item goes into the first list, and only the counted ones go into the second;
     * either list may be null. Ownership is matched by document id.
     */
    private int collectPurchasable(ArrayList<Clothes> arrayList, ArrayList<Clothes> arrayList2) {
        int i = 0;
        if (this.selectedClothes.isEmpty()) {
            return 0;
        }
        for (Map.Entry<Integer, Clothes> value : this.selectedClothes.entrySet()) {
            Clothes clothes = value.getValue();
            ArrayList<Clothes> ownedClothes = AppInitializer.getOwnedClothes();
            boolean owned = false;
            int i2 = 0;
            while (true) {
                if (i2 >= ownedClothes.size()) {
                    break;
                } else if (clothes.document.id == ownedClothes.get(i2).document.id) {
                    owned = true;
                    break;
                } else {
                    i2++;
                }
            }
            if (!owned) {
                if (clothes.count > 0) {
                    i++;
                    if (arrayList2 != null) {
                        arrayList2.add(clothes);
                    }
                }
                if (arrayList != null) {
                    arrayList.add(clothes);
                }
            }
        }
        return i;
    }

    /**
     * Matches by document id, not by instance. Cells bound from a different Clothes object with
     * the same id still show selected.
     */
    private boolean isClothesSelected(Clothes clothes) {
        for (Map.Entry<Integer, Clothes> value : this.selectedClothes.entrySet()) {
            if (value.getValue().document.id == clothes.document.id) {
                return true;
            }
        }
        return false;
    }

    private boolean isClothesIdSelected(Long l) {
        for (Map.Entry<Integer, Clothes> value : this.selectedClothes.entrySet()) {
            if (value.getValue().document.id == l.longValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the global queue through postCheckPromo. A banner is posted to the UI thread only
     * when the promo panel was not hidden and an offer exists.
     */
    private void checkPromo() {
        if (!PromoManager.INSTANCE.isPanelHidden()) {
            PromoOffer activeOffer = PromoManager.INSTANCE.getActiveOffer();
            if (activeOffer != null) {
                AndroidUtilities.runOnUIThread(() -> showPromoDelayed(activeOffer));
            }
        }
    }

    private void showPromoDelayed(PromoOffer offer) {
        showPromoView(offer);
    }

    private void postCheckPromo() {
        Utilities.globalQueue.postRunnable(() -> checkPromo());
    }

    /**
     * Sets bit 2 before sending and calls refreshSubmitState, so the apply label shows Processing
     * at once. The response handler runs on the UI thread and clears the bit before anything else
     * reads the mask.
     */
    private void purchaseClothes(ArrayList<Long> clotheIds, final ResultCallback callback) {
        if (clotheIds != null && !clotheIds.isEmpty()) {
            pendingRequestMask |= 2;
            SetUserClothesRequest request = new SetUserClothesRequest();
            request.clothesIds = clotheIds;
            int requestId = NetworkManager.getInstance().sendRequest(request, new com.belvinix.schema.ResultCallback() {
                @Override
                public void onResult(TlObject server_response, StatusNotice status) {
                    AndroidUtilities.runOnUIThread(() -> {
                        pendingRequestMask &= ~2;
                        if (status == null) {
                            AppInitializer.applyPending(false, true);
                        } else if (status.text.equals("USER_NO_MONEY")) {
                            host.showLackOfCoinsDialog();
                        } else {
                            panelListener.onMessageSent("Error");
                        }
                        // If the emotion request is still pending, refreshSubmitState returns true
                        // and the panel stays open; the callback below still gets the outcome. If
                        // nothing is pending, a failure reports false and stops, and a success
                        // closes the panel before reporting true.
                        if (!refreshSubmitState()) {
                            if (status != null) {
                                if (callback != null) {
                                    callback.onResult(false);
                                }
                                return;
                            }
                            if (panelListener != null) {
                                panelListener.onCloseRequested();
                            }
                        }
                        if (callback != null) {
                            callback.onResult(status == null);
                        }
                    });
                }
            });
            if (requestId > 0) {
                requestIds.add(requestId);
            }
            refreshSubmitState();
        }
    }

    /**
     * Emotion cells act as a single choice and clothes cells as per-slot toggles. Clothes clicks
     * then animate the bar and tell clothesListener about the item, whether it was selected or
     * deselected.
     */
    private void onClothesClicked(View view, int position) {
        if (view instanceof EmotionCell) {
            EmotionCell emotionCell = (EmotionCell) view;
            if (emotionCell.isSelected()) {
                return;
            }
            // Only attached children are updated here. Off-screen cells pick up the new state from
            // selectedTab when they are bound again.
            int c = recyclerView.getChildCount();
            for (int i = 0; i < c; i++) {
                View div = recyclerView.getChildAt(i);
                if (div instanceof EmotionCell) {
                    EmotionCell cell = (EmotionCell) div;
                    cell.setSelected(cell == emotionCell);
                }
            }
            selectedTab = position;
            PanelCallbacks panelCallbacks = panelListener;
            if (panelCallbacks != null) {
                panelCallbacks.onEmotionChanged(position);
            }
            // The animation-only update leaves the apply label as it is, because changing the
            // emotion alone costs nothing to buy.
            updateButtons(true);
        } else if (view instanceof ClothesCell) {
            ClothesCell cell = (ClothesCell) view;
            Clothes clothes = cell.getClothes();
            boolean z = !cell.isSelected();
            cell.setSelected(z);
            boolean clear = false;
            if (z) {
                // drop every selected item occupying an overlapping slot
                Iterator<Map.Entry<Integer, Clothes>> it = selectedClothes.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Integer, Clothes> next = it.next();
                    if ((next.getKey().intValue() & clothes.slotMask) != 0) {
                        it.remove();
                        clear = true;
                    }
                }
                // Stored under its own slot mask after overlapping entries are evicted, so at most
                // one item per slot bit remains. Other visible cells are re-synced only if
                // something was evicted.
                selectedClothes.put(clothes.slotMask, clothes);
                if (clear && recyclerView != null) {
                    syncSelectedStates(recyclerView);
                }
                // Selecting reports the item to panelListener.onItemRemoved; deselecting below
                // reports it to onItemAdded.
                PanelCallbacks panelCallbacks2 = panelListener;
                if (panelCallbacks2 != null) {
                    panelCallbacks2.onItemRemoved(clothes);
                }
            } else if (isClothesSelected(clothes)) {
                Iterator<Map.Entry<Integer, Clothes>> it2 = selectedClothes.entrySet().iterator();
                while (true) {
                    if (it2.hasNext()) {
                        Map.Entry<Integer, Clothes> next2 = it2.next();
                        if (next2.getValue().document.id == clothes.document.id) {
                            selectedClothes.remove(next2.getKey());
                            break;
                        }
                    } else {
                        break;
                    }

                }
                PanelCallbacks panelCallbacks3 = panelListener;
                if (panelCallbacks3 != null) {
                    panelCallbacks3.onItemAdded(clothes);
                }
            }

            // Flags taps on the last rows so the bar animation scrolls them into view. With 4
            // columns and 12 positions, position 8 passes because 9 > 6 and 9 > 8. The gift grid
            // uses fixed thresholds of 8 and 4.
            boolean z2 = false;
            if (recyclerView != null) {
                if (itemsAdapter != null && recyclerView.getAdapter() == itemsAdapter) {
                    if (position + 1 > itemsAdapter.spanCount + 2 && position + 1 > itemsAdapter.itemCount - itemsAdapter.spanCount) {
                        z2 = true;
                    }
                } else if (giftAdapter != null && recyclerView.getAdapter() == giftAdapter && position + 1 > 8 && position + 1 > giftAdapter.getItemCount() - 4) {
                    z2 = true;
                }
            }
            animateBottomBar(false, z2);
            if (clothesListener != null) {
                clothesListener.onClothesRemoved(clothes);
            }
        }
    }

    /**
     * Sends an emotion change only if selectedTab differs from the saved mode. It sends a clothes
     * change only if the selection hash differs. The panel closes at once when neither left a
     * request pending. The argument is not read.
     */
    private void applySelection(ArrayList<Long> arrayList) {
        if (selectedTab != userProfile.photo.mode) {
            pendingRequestMask |= 1;
            ChangeEmotionRequest changeEmotionRequest = new ChangeEmotionRequest();
            changeEmotionRequest.emotionId = selectedTab;
            int sendRequest = NetworkManager.getInstance().sendRequest(changeEmotionRequest, new com.belvinix.schema.ResultCallback() {
                @Override
                public void onResult(TlObject server_response, StatusNotice status) {
                    AndroidUtilities.runOnUIThread(() -> {
                        // -2 has every bit set except bit 1, so this clears the emotion flag and
                        // leaves the clothes flag.
                        pendingRequestMask &= -2;
                        if (status == null && (server_response instanceof OkResult)) {
                            // The profile's mode is updated only after the server answers with
                            // OkResult. A failure keeps the old mode, and the panel stays open.
                            userProfile.photo.mode = selectedTab;
                            ArrayList<User> arrayList = new ArrayList<>();
                            arrayList.add(userProfile);
                            MessagesController.getInstance().putUsers(arrayList, null, true, true);
                            UserRepository.getInstance().saveUsers(arrayList, false);
                            NotificationCenter.getInstance().postNotification(NotificationCenter.userUpdated, 1024);
                            NotificationCenter.getInstance().postNotification(NotificationCenter.userRefreshed);
                        }
                        if (!refreshSubmitState() && status == null && panelListener != null) {
                            panelListener.onCloseRequested();
                        }
                    });
                }
            });
            if (sendRequest > 0) {
                requestIds.add(sendRequest);
            }
        }
        if (selectedClothes.size() > 0) {
            ArrayList<Clothes> arrayList2 = new ArrayList<>(selectedClothes.values());
            if (computeListHash(userProfile.photo.items) != computeListHash(arrayList2)) {
                applyClothes(arrayList2);
            }
        }
        if (!refreshSubmitState() && panelListener != null) {
            panelListener.onCloseRequested();
        }
    }

    /**
     * Restores the saved outfit and emotion. Every restored item is reported to onItemRemoved
     * after onItemsCleared. Both old and new emotion cells are refreshed so only one shows
     * selected.
     */
    private void resetSelection() {
        if (panelListener != null) {
            panelListener.onItemsCleared();
        }
        selectedClothes.clear();
        for (int i = 0; i < userProfile.photo.items.size(); i++) {
            Clothes clothes = userProfile.photo.items.get(i);
            selectedClothes.put(clothes.slotMask, userProfile.photo.items.get(i));
            PanelCallbacks panelCallbacks = panelListener;
            if (panelCallbacks != null) {
                panelCallbacks.onItemRemoved(clothes);
            }
        }
        if (selectedTab != userProfile.photo.mode) {
            int i2 = selectedTab;
            selectedTab = userProfile.photo.mode;
            PanelCallbacks panelCallbacks2 = panelListener;
            if (panelCallbacks2 != null) {
                panelCallbacks2.onEmotionChanged(selectedTab);
            }
            if (emotionsAdapter != null) {
                emotionsAdapter.notifyItemChanged(i2);
                emotionsAdapter.notifyItemChanged(selectedTab);
            }
        }
        updateButtons(false);
        if (recyclerView != null) {
            syncSelectedStates(recyclerView);
            updateTabForAdapter();
        }
    }

    /**
     * Asks before changing the wishlist. true removes the items and refreshes the wishlist grid;
     * false adds them. Both re-run the bar animation so the center label follows the new
     * membership.
     */
    private void confirmWishlistChange(ArrayList<Clothes> arrayList, boolean z) {
        if (arrayList != null && !arrayList.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            if (z) {
                builder.setTitle(LocaleController.getString("RemoveFromWishlistTitle", R.string.RemoveFromWishlistTitle));
                builder.setMessage(LocaleController.getString("RemoveFromWishlistText", R.string.RemoveFromWishlistText));
                builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppInitializer.removeFromWishlist(arrayList);
                        wishlistAdapter.notifyDataSetChanged();
                        updateButtons(true);
                    }
                });
            } else {
                builder.setTitle(LocaleController.getString("AddToWishlistTitle", R.string.AddToWishlistTitle));
                builder.setMessage(LocaleController.getString("AddToWishlistText", R.string.AddToWishlistText));
                builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AppInitializer.addToWishlist(arrayList);
                        updateButtons(true);
                    }
                });
            }
            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
            builder.show();
        }
    }

    /**
     * Creates the banner only when the layout exists and none is shown, so repeated promo checks
     * add at most one banner. Closing it removes the view and re-animates the list padding.
     */
    private void showPromoView(PromoOffer offer) {
        if (rootLayout != null && promoView == null) {
            promoView = new PromoBanner(rootLayout.getContext());
            promoView.setData(offer);
            promoView.setDelegate(new PromoBanner.PromoDelegate() {
                @Override
                public void onPromoAction(boolean close) {
                    if (close) {
                        Utilities.globalQueue.postRunnable(PromoManager.INSTANCE::hidePanel);
                    }
                    rootLayout.removeView(promoView);
                    promoView = null;
                    updateButtons(true);
                }
            });
            // Inserting at childCount - 2 puts the banner before the divider and bottom bar, so
            // they are drawn over it when they slide in.
            rootLayout.addView(promoView, rootLayout.getChildCount() - 2, LayoutHelper.createFrame(-1, 48, 8388691));

            promoView.setOnClickListener(view -> host.showCoinPacks());

            // Reserves room for the banner at the bottom; animateBottomBar includes the same
            // dp(48) when it animates padding.
            recyclerView.setPadding(0, AndroidUtilities.dp(48.0f), 0, AndroidUtilities.dp(48.0f));
        }
    }

    /**
     * Refreshes the selected look of attached clothes cells from the document id kept in each
     * cell's tag. Off-screen cells are refreshed when they are bound.
     */
    private void syncSelectedStates(RecyclerListView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = recyclerView.getChildAt(i);
            if (childAt instanceof ClothesCell) {
                childAt.setSelected(isClothesIdSelected((Long) childAt.getTag()));
            }
        }
    }

    /**
     * Rebuilds the tab strip and the sections list together. itemsAdapter.rebuildItems must run
     * after it to lay out the new sections, as showPanel and onNotification do.
     */
    private void rebuildTabs() {
        if (tabStrip != null) {
            emotionsTabIndex = 0;
            giftsTabIndex = 1;
            tabStrip.clearTabs();
            sections.clear();
            tabStrip.addTab(AndroidUtilities.createTabIcon(activity, R.drawable.ic_emotions, ThemeManager.getThemeColor("wardrobeTabsPanelIcon"), ThemeManager.getThemeColor("wardrobeTabsPanelIconSelected")));
            if (giftAdapter != null) {

                // The gift tab is locked while it is not the shown adapter and the ownedItems
                // count exceeds Session.knownGiftCount. Opening the priced gift tab stores the
                // count and unlocks it.
                if ((recyclerView != null && recyclerView.getAdapter() == giftAdapter) || Session.knownGiftCount >= giftAdapter.ownedItems.size()) {
                    tabStrip.addTab(AndroidUtilities.createTabIcon(activity, R.drawable.ic_gift, ThemeManager.getThemeColor("wardrobeTabsPanelIcon"), ThemeManager.getThemeColor("wardrobeTabsPanelIconSelected")));
                } else {
                    tabStrip.addLockedTab(AndroidUtilities.createTabIcon(activity, R.drawable.ic_gift, ThemeManager.getThemeColor("wardrobeTabsPanelIcon"), ThemeManager.getThemeColor("wardrobeTabsPanelIconSelected")));
                }
            } else {
                tabStrip.addTab(AndroidUtilities.createTabIcon(activity, R.drawable.ic_gift, ThemeManager.getThemeColor("wardrobeTabsPanelIcon"), ThemeManager.getThemeColor("wardrobeTabsPanelIconSelected")));
            }
            ArrayList<StoreClothesSet> allSet = AppInitializer.getClothesSets();
            int a = 0;

            while (a < allSet.size()) {
                StoreClothesSet clothesSet = allSet.get(a);
                if (clothesSet.info.isPublic && clothesSet.clothes != null && !clothesSet.clothes.isEmpty()) {
                    sections.add(clothesSet);
                }
                a++;
            }
            if (!sections.isEmpty()) {
                ArrayList<Long> selectedIds = AppInitializer.getSelectedIds();
                for (int a2 = 0; a2 < sections.size(); a2++) {
                    StoreClothesSet storeClothesSet3 = sections.get(a2);

                    // The set's version field picks which of its clothes serves as the tab icon.
                    // The tab is flagged while the set id is in AppInitializer's selected ids.
                    tabStrip.addSetTab(storeClothesSet3.clothes.get(storeClothesSet3.version), selectedIds != null && selectedIds.contains(storeClothesSet3.info.id));
                }
            }
            headerCount = 2;
            wishlistTabIndex = headerCount + sections.size();
            giftsLockedTabIndex = wishlistTabIndex + 1;
            boughtTabIndex = giftsLockedTabIndex + 1;


            // The wishlist icon sits at wishlistTabIndex and the bought-items icon at
            // giftsLockedTabIndex. The optional collections icon, at boughtTabIndex, appears only
            // when the set adapter has items.
            tabStrip.addTab(AndroidUtilities.createTabIcon(activity, R.drawable.ic_wishlist, ThemeManager.getThemeColor("wardrobeTabsPanelIcon"), ThemeManager.getThemeColor("wardrobeTabsPanelIconSelected2")));
            tabStrip.addTab(AndroidUtilities.createTabIcon(activity, R.drawable.ic_bought_items, ThemeManager.getThemeColor("wardrobeTabsPanelIcon"), ThemeManager.getThemeColor("wardrobeTabsPanelIconSelected")));
            if (setAdapter != null && setAdapter.getItemCount() > 0) {
                tabStrip.addTab(AndroidUtilities.createTabIcon(activity, R.drawable.ic_collections, ThemeManager.getThemeColor("wardrobeTabsPanelIcon"), ThemeManager.getThemeColor("wardrobeTabsPanelIconSelected")));
            }
            tabStrip.refreshTabs();
        }
    }

    /**
     * Sets the apply label and enables it, which ends the Processing state that refreshSubmitState
     * set.
     */
    private void updateApplyButton(double amount) {
        if (bottomBar == null) {
            return;
        }
        String label = LocaleController.getString("StoreApplyItems", R.string.StoreApplyItems);

        bottomBar.rightLabel.setText(label.toUpperCase());
        bottomBar.rightLabel.setEnabled(true);
    }

    /**
     * Registers observers, reloads the wallet, seeds selectedTab and selectedClothes from the
     * profile, rebuilds tabs and grids, then picks the starting adapter. Each call starts over,
     * discarding edits from an earlier showing.
     */
    @Override
    public void showPanel() {
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.clothesChanged);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.setsChanged);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.giftsChanged);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.guestListChanged);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.coinsChanged);
        WalletLoader.INSTANCE.load();
        int previousTab = selectedTab;
        toolbarOffset = 0;
        selectedTab = userProfile.photo.mode;
        selectedClothes.clear();
        ArrayList<Clothes> arrayList = userProfile.photo.items;
        for (int a = 0; a < arrayList.size(); a++) {
            Clothes clothes = arrayList.get(a);
            selectedClothes.put(clothes.slotMask, clothes);
        }
        // Order matters: rebuildTabs fills sections before rebuildItems lays them out.
        rebuildTabs();
        itemsAdapter.rebuildItems();
        giftAdapter.rebuildLists();
        // previousTab still holds the old emotion, so both the old and the new emotion cells
        // redraw.
        if (previousTab != selectedTab) {
            emotionsAdapter.notifyItemChanged(previousTab);
            emotionsAdapter.notifyItemChanged(selectedTab);
        }

        tabStrip.setTranslationY(0);
        if (startWithGifts) {
            giftAdapter.setShowPrices(true);
        }
        recyclerView.setAdapter(startWithGifts ? giftAdapter : emotionsAdapter);
        updateButtons(false);
        updateTabForAdapter();
    }

    /**
     * Removes the same five observers that showPanel added. Tracked requests are cancelled only
     * when NetworkManager.isNetworkAvailable() returns false, and in every case the id list and
     * pending maps are cleared.
     */
    @Override
    public void hidePanel() {
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.clothesChanged);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.setsChanged);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.giftsChanged);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.guestListChanged);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.coinsChanged);

        if (!NetworkManager.isNetworkAvailable()) {
            for (int a = 0; a < requestIds.size(); a++) {
                NetworkManager.getInstance().cancelRequestById(requestIds.get(a), false);
            }
        }
        requestIds.clear();
        pendingAdds.clear();
        pendingRemoves.clear();
    }

    @Override
    public void bindStorePanel(StorePanel storePanel) {
        this.host = storePanel;
    }

    @SuppressLint("ClickableViewAccessibility")
    private View createView(Context context) {
        rootLayout = new FrameLayout(context);
        recyclerView = new RecyclerListView(context);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        RecyclerListView recyclerView2 = recyclerView;
        GridLayoutManager gridLayoutManager2 = new GridLayoutManager(context, 4);
        gridLayoutManager = gridLayoutManager2;
        recyclerView2.setLayoutManager(gridLayoutManager2);
        // Title rows and the trailing spacer of the catalog grid span all columns, as do header
        // positions of the set grid. Every other cell takes one column.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (setAdapter != null && recyclerView.getAdapter() == setAdapter) {
                    if ((setAdapter.headers.get(Integer.valueOf(position)) instanceof Integer) || position == setAdapter.headerIndex) {
                        return setAdapter.spanCount;
                    }
                    return 1;
                } else if (itemsAdapter == null || recyclerView.getAdapter() != itemsAdapter || (!(itemsAdapter.itemsByRow.get(position) instanceof String) && position != itemsAdapter.itemCount)) {
                    return 1;
                } else {
                    return itemsAdapter.spanCount;
                }
            }
        });
        recyclerView.setPadding(0, AndroidUtilities.dp(48.0f), 0, 0);
        recyclerView.setClipToPadding(false);
        // Only the catalog grid moves the tab highlight while scrolling, but every scroll moves
        // the tab strip.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int i, int i2) {
                if (recyclerView.getAdapter() == itemsAdapter) {
                    syncTabToScroll();
                }
                moveTabStrip(recyclerView, i2);
            }
        });
        FrameLayout.LayoutParams createFrame = LayoutHelper.createFrame(-1, -1, 8388659, 0, 0, 0, 0);
        recyclerView.setVisibility(8);
        rootLayout.addView(recyclerView, createFrame);
        // On the set grid a tap hands the set's clothes to clothesListener; every other grid goes
        // through onClothesClicked.
        recyclerView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                if (setAdapter == null || recyclerView.getAdapter() != setAdapter) {
                    onClothesClicked(view, i);
                    return;
                }
                ClothesSetCovered clothesSetCovered = setAdapter.items.get(Integer.valueOf(i));
                if (clothesSetCovered != null) {
                    TimeRange timeRange = new IntPairRecord2();

                    timeRange.end = clothesSetCovered.clothes.accessHash;
                    timeRange.start = clothesSetCovered.clothes.id;
                    if (clothesListener != null) {
                        clothesListener.onClothesPicked(clothesSetCovered.clothes, null);
                    }
                }
            }
        });
        // Long-press opens the wishlist dialog for a single item: removal on the wishlist tab,
        // addition on the catalog tab if the item is purchasable. Other tabs do not consume the
        // event.
        recyclerView.setOnItemLongClickListener(new RecyclerListView.ItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int i) {
                if (recyclerView.getAdapter() != wishlistAdapter && recyclerView.getAdapter() != itemsAdapter) {
                    return false;
                }
                if (!(view instanceof ClothesCell)) {
                    return false;
                }
                Clothes clothes = ((ClothesCell) view).getClothes();
                if (recyclerView.getAdapter() == itemsAdapter && !AppInitializer.isPurchasable(clothes)) {
                    return false;
                }
                ArrayList arrayList = new ArrayList();
                arrayList.add(clothes);
                confirmWishlistChange(arrayList, recyclerView.getAdapter() == wishlistAdapter);
                return true;
            }
        });
        emptyView = new InfoView(context);
        rootLayout.addView(emptyView, LayoutHelper.createFrame(-1, -1, 8388659, 0, 48, 0, 0));
        // Consuming every touch keeps taps on the empty view from reaching the views under it.
        emptyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        recyclerView.setEmptyView(emptyView);
        EmotionAdapter emotionAdapter = new EmotionAdapter(context);
        emotionsAdapter = emotionAdapter;

        wishlistAdapter = new WishlistAdapter(context);
        GiftAdapter giftAdapter2 = new GiftAdapter(context);
        giftAdapter = giftAdapter2;

        ItemsAdapter itemsAdapter2 = new ItemsAdapter(context);
        itemsAdapter = itemsAdapter2;
        setAdapter = new SetAdapter();


        // Stops parents from intercepting touches that start on the strip, so horizontal swipes on
        // the tabs are not taken over by an enclosing scroll.
        tabStrip = new TabStrip(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return super.onInterceptTouchEvent(ev);
            }
        };
        tabStrip.setUnderlineHeight(AndroidUtilities.dp(1.0f));
        tabStrip.setIndicatorColor(ThemeManager.getThemeColor("wardrobeTabsPanelSelector"));
        tabStrip.setIndicatorShape(2);
        tabStrip.setBackgroundColor(ThemeManager.getThemeColor("wardrobeTabsPanelBackground"));
        rootLayout.addView(tabStrip, LayoutHelper.createFrame(-1, 48, 8388659));
        // Each tab first resets the strip offset, swaps in its adapter only when it differs, and
        // updates the empty view text for the gift and wishlist grids. Any index outside the fixed
        // tabs is treated as a catalog section.
        tabStrip.setDelegate(new TabStrip.TabSelectListener() {
            @Override
            public void onTabSelected(int tab_index) {
                moveTabStrip(null, 0);
                if (tab_index == emotionsTabIndex) {
                    if (recyclerView.getAdapter() != emotionsAdapter) {
                        recyclerView.setAdapter(emotionsAdapter);
                    }
                    tabStrip.scrollToTab(emotionsTabIndex, headerCount);
                } else if (tab_index == giftsTabIndex || tab_index == giftsLockedTabIndex) {
                    if (recyclerView.getAdapter() != giftAdapter) {
                        emptyView.setImageResource(R.drawable.ill_skull_crown);
                        emptyView.setTitle(LocaleController.getString("GiftsEmptyListTitle", R.string.GiftsEmptyListTitle));
                        emptyView.setText(LocaleController.getString("GiftsEmptyListText", R.string.GiftsEmptyListText));
                        recyclerView.setAdapter(giftAdapter);
                    }

                    boolean showPrices = tab_index == giftsTabIndex;
                    giftAdapter.setShowPrices(showPrices);
                    // Opening the priced gift tab records the current count, saves it, and
                    // rebuilds the tabs so the lock on the gift tab clears.
                    if (showPrices && Session.knownGiftCount != giftAdapter.ownedItems.size()) {
                        Session.knownGiftCount = giftAdapter.ownedItems.size();
                        Session.save(false);
                        rebuildTabs();
                    }
                    tabStrip.scrollToTab(showPrices ? giftsTabIndex : giftsLockedTabIndex, headerCount);
                } else if (tab_index == wishlistTabIndex) {
                    if (recyclerView.getAdapter() != wishlistAdapter) {
                        emptyView.setImageResource(R.drawable.ill_empty_whishlist);
                        emptyView.setTitle(LocaleController.getString("WishlistEmptyListTitle", R.string.WishlistEmptyListTitle));
                        emptyView.setText(LocaleController.getString("WishlistEmptyListText", R.string.WishlistEmptyListText));
                        recyclerView.setAdapter(wishlistAdapter);
                    }
                    tabStrip.scrollToTab(wishlistTabIndex, headerCount);
                } else if (tab_index == boughtTabIndex) {
                    if (recyclerView.getAdapter() != setAdapter) {
                        recyclerView.setAdapter(setAdapter);
                    }
                    tabStrip.scrollToTab(boughtTabIndex, headerCount);
                }
                if (!(tab_index == emotionsTabIndex || tab_index == giftsTabIndex || tab_index == wishlistTabIndex || tab_index == boughtTabIndex || tab_index == giftsLockedTabIndex)) {
                    if (recyclerView.getAdapter() != itemsAdapter) {
                        recyclerView.setAdapter(itemsAdapter);
                    }
                    // Clamps to the last section, so an index past the end scrolls to the final
                    // section.
                    int section_index = tab_index - headerCount;
                    if (section_index >= sections.size()) {
                        section_index = sections.size() - 1;
                    }
                    gridLayoutManager.scrollToPositionWithOffset(itemsAdapter.getSectionPosition(sections.get(section_index)), 0);
                    // Runs after a 10 ms delay so the layout reflects the new scroll position
                    // before the highlight is computed.
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            syncTabToScroll();
                        }
                    }, 10);
                }
                updateButtons(true);
            }
        });
        divider = new View(context);
        divider.setBackgroundResource(R.drawable.header_shadow);
        divider.setVisibility(8);
        rootLayout.addView(divider, LayoutHelper.createFrame(-1, 2, 8388691, 0.0f, 0.0f, 0.0f, 48.0f));
        bottomBar = new SelectionBar(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec2) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48.0f), MeasureSpec.EXACTLY));
            }
        };
        // The bar consumes all touches, so taps between its labels do not reach the list below it.
        bottomBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        bottomBar.setVisibility(8);
        bottomBar.leftLabel.setText(LocaleController.getString("Reset", R.string.Reset).toUpperCase());

        rootLayout.addView(bottomBar, LayoutHelper.createFrame(-1, -2, 8388691));
        bottomBar.leftLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetSelection();
            }
        });
        bottomBar.centerLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!selectedClothes.isEmpty() && (recyclerView.getAdapter() == wishlistAdapter || recyclerView.getAdapter() == itemsAdapter)) {
                    ArrayList arrayList = new ArrayList();
                    for (Map.Entry<Integer, Clothes> value : selectedClothes.entrySet()) {
                        Clothes clothes = value.getValue();
                        if (recyclerView.getAdapter() == wishlistAdapter) {
                            if (AppInitializer.isInWishlist(clothes.document.id)) {
                                arrayList.add(clothes);
                            }
                        } else if (recyclerView.getAdapter() == itemsAdapter) {
                            if (AppInitializer.isPurchasable(clothes)) {
                                arrayList.add(clothes);
                            }
                        }
                    }
                    confirmWishlistChange(arrayList, recyclerView.getAdapter() == wishlistAdapter);
                }
            }
        });
        // The apply label commits the edited emotion and outfit through applySelection.
        bottomBar.rightLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applySelection(null);
            }
        });
        return rootLayout;
    }

    /**
     * Uses collectPurchasable only for its count, with null lists.
     */
    private int countSelectedToBuy() {
        return collectPurchasable(null, null);
    }

    /**
     * Stores the wrapper, builds the panel into it, and adds a coin counter to the wrapper's
     * parent, which must be a FrameLayout. The counter stays hidden until a coinsChanged event. A
     * promo check starts at once and again one second after each counter tap.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void addContent(ViewGroup contentWrapper, ViewGroup.LayoutParams params) {
        this.rootContainer = contentWrapper;
        contentWrapper.addView(createView(activity), params);
        FrameLayout targetZone = (FrameLayout) contentWrapper.getParent();
        // Half the screen height or dp(304), whichever is larger, divided by density. A 1920 px
        // display at density 3 where half the height is the larger value gives 320, so the
        // counter's bottom margin is 336.
        int offset = (int) (Math.max(AndroidUtilities.displaySize.y / 2, AndroidUtilities.dp(304.0f)) / AndroidUtilities.density);
        coinsView = new CoinCounter(activity);
        coinsView.setVisibility(View.GONE);
        targetZone.addView(coinsView, LayoutHelper.createFrame(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM, 16, 0, 0, 16 + offset));
        coinsView.setOnClickListener(view -> {
            host.showCoinPacks();

            Utilities.globalQueue.postRunnableDelayed(() -> postCheckPromo(), 1000L);
        });
        postCheckPromo();
    }

    /**
     * Only stores the profile and asks AppInitializer to load store, wardrobe and emotion data;
     * views are created in addContent.
     */
    @Override
    public void setUser(User user) {
        userProfile = user;
        AppInitializer.loadStoreData();
        AppInitializer.loadWardrobe();
        AppInitializer.loadEmotions();
    }

    @Override
    public void setCallbacks(PanelCallbacks panelCallbacks) {
        panelListener = panelCallbacks;
    }

    /**
     * clothesChanged and giftsChanged rebuild the matching lists and tabs, then end with
     * updateButtons(false). setsChanged, guestListChanged and coinsChanged return before that
     * final call.
     */
    @Override
    public void onNotification(int id, Object... args) {
        if (id == NotificationCenter.clothesChanged) {
            rebuildTabs();
            if (setAdapter != null) {
                if (!setsLoaded) {
                    setAdapter.reload();
                } else {
                    refreshSelections();
                }
            }
            if (itemsAdapter != null) {
                itemsAdapter.rebuildItems();
                updateTabForAdapter();
            }
        } else if (id == NotificationCenter.setsChanged) {
            if (setAdapter != null) {
                if (lastSetsVersion != AppInitializer.getSetsVersion()) {
                    setsLoaded = false;
                }
                if (!setsLoaded) {
                    setAdapter.reload();
                } else {
                    refreshSelections();
                }
            }
            rebuildTabs();
            updateTabForAdapter();
            return;
        } else if (id != NotificationCenter.giftsChanged) {
            if (id == NotificationCenter.guestListChanged) {
                // The first argument is a user id; only changes to the current session user
                // refresh the wishlist grid.
                if (((Integer) args[0]).intValue() == Session.getUserId() && wishlistAdapter != null) {
                    wishlistAdapter.notifyDataSetChanged();
                }
            } else if (id == NotificationCenter.coinsChanged) {
                CoinsUpdate update = (CoinsUpdate) args[0];
                coinsView.setCoins(update.balance.getAmount());
                coinsView.setVisibility(View.VISIBLE);
            }
            return;
        } else {
            if (giftAdapter != null) {
                giftAdapter.rebuildLists();
            }
            rebuildTabs();
            updateTabForAdapter();
        }
        updateButtons(false);
    }


    @Override
    public void onDestroy() {

    }

    /**
     * Implemented outside this class. onClothesPicked receives the set tapped on the set grid with
     * a null range. onClothesRemoved is called after each clothes cell tap, whether the tap
     * selected or deselected the item.
     */
    public interface ClothesListener {

        void onClothesPicked(ClothesSet config, TimeRange timeRange);

        void onClothesRemoved(Clothes clothes);
    }
}
