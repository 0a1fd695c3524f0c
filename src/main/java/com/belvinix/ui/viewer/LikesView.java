/*
 * Shows a scrolling list of users who liked something, under an action bar whose title carries a
 * like count, with a round button that toggles the current user's own like. The owner feeds pages
 * through setItems, setTotalCount and setLoading, and gets close, user-tap, load-more and
 * like-toggle events through Delegate. Scrolling near the end of the list asks the delegate for
 * the next page unless the loading row is already shown. LikesAdapter holds the users plus an
 * optional trailing loading row, and the like button, addLike and removeLike edit that list
 * directly. EmptyView is registered with the list as its empty view and shares its area.
 */
package com.belvinix.ui.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.Session;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.User;
import com.belvinix.ui.animation.ListItemAnimator;
import com.belvinix.ui.cell.LoadingCell;
import com.belvinix.ui.cell.UserCell2;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.components.RecyclerListView;
import com.belvinix.ui.components.RoundButton;
import com.belvinix.ui.frame.ActionBar;
import com.belvinix.ui.theme.ThemeManager;

import java.util.ArrayList;

public class LikesView extends FrameLayout {

    /**
     * Callbacks to the owner. Every call site checks for a null delegate first, so events that
     * happen before setDelegate are dropped.
     */
    public interface Delegate {
        void onCloseClicked();
        void onUserClicked(int userId);
        void onLoadMore();
        void onLikedChanged(boolean liked);
    }

    private ActionBar actionBar;
    private RecyclerListView recyclerView;
    private LikesAdapter adapter;
    private RoundButton likeButton;
    /**
     * Flipped by the like button and set by setLiked; picks which of the two button icons is
     * shown.
     */
    private boolean liked;
    private Delegate delegate;
    /**
     * Used by drawChild to tint the status bar strip over everything else.
     */
    private Paint dividerPaint = new Paint();
    /**
     * Count shown in the title. setTotalCount sets it outright, while setItems only ever raises it
     * to the number of loaded users.
     */
    private int totalCount;

    public LikesView(Context context) {
        super(context);

        dividerPaint.setColor(0x33000000);
        setBackgroundColor(ThemeManager.getThemeColor("windowBackground"));
        setWillNotDraw(false);

        actionBar = new ActionBar(context);
        actionBar.setBackground(ThemeManager.chatBackgroundTile);
        actionBar.setItemsColor(ThemeManager.getThemeColor("actionBarDefaultIcon"));
        actionBar.setOccupyStatusBar(true);
        actionBar.setBackButtonImage(R.drawable.ic_clear);
        // The title starts at a count of zero until setTotalCount or setItems changes it.
        actionBar.setTitle(LocaleController.formatPluralString("Likes", 0));
        addView(actionBar, LayoutHelper.createFrame(-1, -2.0F));

        // Only a back button is set up, so any menu item click is treated as close.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarListener() {
            @Override
            public void onItemClick(int id) {
                if (delegate != null) {
                    delegate.onCloseClicked();
                }
            }
        });

        EmptyView emptyView = new EmptyView(context);
        // statusBarHeight is in pixels, so dividing by density converts it before 56 is added. The
        // list below uses the same top offset, so the empty view and the list cover the same area.
        addView(emptyView, LayoutHelper.createFrameWithMargins(-1, -1, Gravity.START, 0, AndroidUtilities.statusBarHeight / AndroidUtilities.density + 56, 0, 0));

        recyclerView = new RecyclerListView(context);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setClipToPadding(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setItemAnimator(new ListItemAnimator());
        recyclerView.setInstantClick(true);
        recyclerView.setLayoutAnimation(null);
        // Returning true enables predictive item animations, so the notifyItemInserted and
        // notifyItemRemoved calls in the adapter can animate through the ListItemAnimator.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return true;
            }
        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The scrollbar goes on the left in right-to-left locales and on the right otherwise.
        recyclerView.setVerticalScrollbarPosition(LocaleController.isRTL ? View.SCROLLBAR_POSITION_LEFT : View.SCROLLBAR_POSITION_RIGHT);
        addView(recyclerView, LayoutHelper.createFrameWithMargins(-1, -1, Gravity.START, 0, AndroidUtilities.statusBarHeight / AndroidUtilities.density + 56, 0, 0));

        adapter = new LikesAdapter(context);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnItemClickListener((view, position, x, y) -> onItemClick(view, position, x, y));

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (delegate == null) return;
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int visibleItemCount = firstVisibleItem == RecyclerView.NO_POSITION ?
                        0 : Math.abs(layoutManager.findLastVisibleItemPosition() - firstVisibleItem) + 1;
                // The total includes the loading row when it is present. Example: with 20 rows and
                // rows 15 to 18 visible, 15 + 4 = 19 > 18, so a page is requested; with rows 10 to
                // 13 visible, 14 is not above 18 and nothing happens.
                int totalItemCount = recyclerView.getAdapter().getItemCount();

                // Request the next page when the end of the list comes into view
                if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount > totalItemCount - 2) {
                    // loadingMore changes only through setLoading, so each scroll event near the
                    // end calls onLoadMore again until the owner calls setLoading(true).
                    if (!adapter.loadingMore) {
                        delegate.onLoadMore();
                    }
                }
            }
        });

        likeButton = new RoundButton(context, -14932173);
        likeButton.setImageResource(liked ? R.drawable.ic_like_liked : R.drawable.ic_like_default);
        // The button sits in the bottom corner on the trailing side, with a 16 margin from the
        // side edge and from the bottom; the start and end margins swap in right-to-left locales.
        addView(likeButton, LayoutHelper.createFrameWithMargins(56, 56, Gravity.BOTTOM | (LocaleController.isRTL ? Gravity.START : Gravity.END), LocaleController.isRTL ? 16 : 0, 0, !LocaleController.isRTL ? 16 : 0, 16));
        likeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is updated locally before the delegate is told. Removal matches the
                // current user by its id field.
                liked = !liked;
                likeButton.setImageResource(liked ? R.drawable.ic_like_liked : R.drawable.ic_like_default);
                if (liked) {
                    // Puts the current user on top and scrolls there so the new row is visible.
                    // Neither branch changes totalCount or the title.
                    adapter.prependItem(Session.getCurrentUser());
                    layoutManager.scrollToPosition(0);
                } else {
                    adapter.removeItem(Session.getCurrentUser());
                }
                if (delegate != null) {
                    delegate.onLikedChanged(liked);
                }
            }
        });
    }

    private void onItemClick(View view, int position, float x, float y) {
        User user = adapter.getItem(position);
        if (user == null) return;
        if (delegate != null) {
            // The delegate receives the user's id, the same field removeItem
            // matches on. getItem returns null for the loading row, so taps on it are ignored.
            delegate.onUserClicked(user.id);
        }
    }

    /**
     * Uses the plural form for the given count, so the wording matches the number.
     */
    private void updateTitle(int count) {
        actionBar.setTitle(LocaleController.formatPluralString("Likes", count));
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Children are drawn in order, so drawing the strip after the last one puts it on top of
        // every child, the action bar included. The canvas works in pixels, so statusBarHeight is
        // used unconverted here.
        boolean result = super.drawChild(canvas, child, drawingTime);
        // Dim the status bar area after the topmost child has been drawn
        if (AndroidUtilities.statusBarHeight > 0 && getChildAt(getChildCount() - 1) == child) {
            canvas.drawRect(0, 0, getMeasuredWidth(), AndroidUtilities.statusBarHeight, dividerPaint);
        }
        return result;
    }

    /**
     * Inserts at the top with an insert animation. totalCount and the title stay as they are.
     */
    public void addLike(User user) {
        adapter.prependItem(user);
    }

    /**
     * Asks for a page only when no users are held; the loading row does not count as an item here.
     */
    public void notifyIfEmpty() {
        if (adapter != null && adapter.items.isEmpty() && delegate != null) {
            delegate.onLoadMore();
        }
    }

    public void removeLike(User user) {
        adapter.removeItem(user);
    }

    /**
     * A null page is treated as empty. Example: after setTotalCount(10), loading 12 users raises
     * the title to 12, while loading 8 leaves it at 10.
     */
    public void setItems(ArrayList<User> items, boolean append) {
        // With append false, the adapter keeps the given list object itself, so later changes the
        // caller makes to that list reach the adapter.
        adapter.replaceItems(items == null ? new ArrayList<User>() : items, append);
        if (adapter.items.size() > totalCount) {
            totalCount = adapter.items.size();
            updateTitle(totalCount);
        }
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Only the icon changes. Unlike the button, this neither edits the list nor notifies the
     * delegate.
     */
    public void setLiked(boolean liked) {
        if (this.liked == liked) return;
        this.liked = liked;
        likeButton.setImageResource(liked ? R.drawable.ic_like_liked : R.drawable.ic_like_default);
    }

    /**
     * The adapter adds or removes the loading row and tells the list itself.
     */
    public void setLoading(boolean loading) {
        adapter.setLoadingMore(loading);
    }

    /**
     * Unlike setItems, this can also lower the shown count.
     */
    public void setTotalCount(int count) {
        totalCount = count;
        updateTitle(count);
    }

    /**
     * Positions 0 to items.size() - 1 are users. While loadingMore is set, one more row at
     * position items.size() shows the loading cell, using view type 2.
     */
    public class LikesAdapter extends RecyclerListView.Adapter {

        private Context context;
        private ArrayList<User> items = new ArrayList<>();
        private boolean loadingMore;

        public LikesAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean canSwipe(RecyclerView.ViewHolder holder) {
            return true;
        }

        /**
         * Only the new row at index 0 is announced, so existing rows shift down with an animation
         * instead of being rebound.
         */
        public void prependItem(User user) {
            items.add(0, user);
            notifyItemInserted(0);
        }

        /**
         * Returns null for any position outside the user list, including the loading row.
         */
        public User getItem(int position) {
            if (position < 0 || position >= items.size()) return null;
            return items.get(position);
        }

        /**
         * Removes only the first entry whose id matches, and does nothing when none does. The
         * break is required: after remove, indexes shift and count is stale, so continuing could
         * read past the end.
         */
        public void removeItem(User user) {
            int count = items.size();
            for (int i = 0; i < count; i++) {
                if (items.get(i).id == user.id) {
                    items.remove(i);
                    notifyItemRemoved(i);
                    break;
                }
            }
        }

        /**
         * The loading row always sits at index items.size(), so it is announced at that index. The
         * early return keeps insert and remove notifications in step with getItemCount.
         */
        public void setLoadingMore(boolean loading) {
            if (loadingMore == loading) return;
            loadingMore = loading;
            if (loading) {
                notifyItemInserted(items.size());
            } else {
                notifyItemRemoved(items.size());
            }
        }

        /**
         * Both paths end in notifyDataSetChanged, which rebinds every row, even when a page is
         * only appended.
         */
        public void replaceItems(ArrayList<User> nextItems, boolean append) {
            if (append) {
                items.addAll(nextItems);
            } else {
                items = nextItems;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            int count = items.size();
            // Extra row for the loading indicator
            if (loadingMore) count += 1;
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // This position exists only while loadingMore adds the extra row.
            if (position == items.size()) {
                return 2;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0:
                    // Only user rows are bound; the loading cell needs no data.
                    UserCell2 cell = (UserCell2) holder.itemView;
                    User user = getItem(position);
                    if (user != null) {
                        cell.setData(user, null);
                    }
                    // The last row gets no divider. While the loading row is present it is last,
                    // so every user row keeps its divider.
                    cell.setUseDivider(position != getItemCount() - 1);
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 2:
                    view = new LoadingCell(context);
                    break;
                default:
                    view = new UserCell2(context, 12, 1);
                    break;
            }
            return new RecyclerListView.ListViewHolder(view);
        }
    }

    /**
     * Shows a heart image above a no-likes message, with both laid out in one vertical
     * LinearLayout.
     */
    private static class EmptyView extends FrameLayout {

        private TextView label;
        private ImageView icon;

        public EmptyView(Context context) {
            super(context);

            LinearLayout layout = new LinearLayout(context);
            layout.setPadding(AndroidUtilities.dp(24), 0, AndroidUtilities.dp(24), 0);
            layout.setOrientation(LinearLayout.VERTICAL);
            addView(layout, LayoutHelper.createFrame(-1, -2.0F));

            icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.CENTER);
            icon.setImageResource(R.drawable.ill_heart);
            layout.addView(icon, LayoutHelper.createLinear(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0));

            label = new TextView(context);
            label.setText(LocaleController.getString("NoLikesText", R.string.NoLikesText));
            label.setTextColor(ThemeManager.getThemeColor("windowBackgroundSecondaryText"));
            label.setLineSpacing(0, 1.2f);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            label.setGravity(Gravity.CENTER);
            layout.addView(label, LayoutHelper.createLinear(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 8, 0, 0));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // Gravity and margins on the children are ignored. Example: width 1080, a child 600
            // wide and height 1500 give x = 240 and y = 300.
            int w = right - left;
            int h = bottom - top;
            final int count = getChildCount();
            // Center children horizontally, placed at a fifth of the height
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                if (view.getVisibility() == GONE) continue;
                int x = (w - view.getMeasuredWidth()) / 2;
                int y = h / 5;
                view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
            }
        }
    }
}
