/*
 * Shows the users who joined through the current user's referral, loaded in pages of 15 by a
 * network request, and lets the user share an invite text. loadUsers fills the shared users list
 * and updates the page, loading and endReached fields. The InviteAdapter reads those fields to
 * size its rows: a share row first, then one row per user, then a loading row while a further page
 * is pending. onStart registers for interface updates and requests the page at the current offset,
 * the scroll listener requests the next page as the end nears, and onStop unregisters. While the
 * list has no rows, it shows either the progress bar or the InviteHeaderView as its empty view,
 * and a bottom bar shows the total count once a response arrives.
 */
package com.belvinix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.MessagesController;
import com.belvinix.NotificationCenter;
import com.belvinix.UserRepository;
import com.belvinix.avatar.chat.R;
import com.belvinix.controllers.AppController;
import com.belvinix.logging.FileLog;
import com.belvinix.schema.GetReferralsRequest;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.ResultCallback;
import com.belvinix.schema.StatusNotice;
import com.belvinix.schema.TlObject;
import com.belvinix.schema.User;
import com.belvinix.schema.UserReferral;
import com.belvinix.schema.UsersReferrals;
import com.belvinix.ui.cell.FixedPositionView;
import com.belvinix.ui.cell.LoadingCell;
import com.belvinix.ui.cell.UserCell2;
import com.belvinix.ui.components.InviteDrawable;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.components.RecyclerListView;
import com.belvinix.ui.frame.ActionBar;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.theme.ThemeManager;
import com.belvinix.ui.components.AlertDialog;

import java.util.ArrayList;

public class InviteUserFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private RecyclerListView recyclerView;
    private InviteAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private TextView bottomText;

    /**
     * Referral entries received so far, in arrival order; adapter position p maps to index p - 1
     * because position 0 is the share row.
     */
    private ArrayList<UserReferral> users = new ArrayList<>();
    /**
     * Counts successful responses; page * 15 gives the offset of the next request, so after 2
     * pages the next offset is 30.
     */
    private int page;
    /**
     * True from the start of a request until its response is handled on the UI thread; it blocks
     * overlapping requests and adds the loading row to the item count.
     */
    private boolean loading;
    /**
     * Set when a response holds fewer than 15 referrals, after which loadUsers returns at once.
     */
    private boolean endReached;

    /**
     * Used by the list as its empty view once a response has been handled, or from the start if no
     * request is pending when the view is built.
     */
    private InviteHeaderView header;

    /**
     * Empty-state panel: a full-width share row pinned at the top and a centered column of
     * illustration, title, text and button; both the row and the button call shareInvite.
     */
    private class InviteHeaderView extends FrameLayout {

        private TextView titleView;
        private TextView subtitleView;
        private Button button;
        private ImageView icon;

        public InviteHeaderView(Context context) {
            super(context);

            FixedPositionView shareRow = new FixedPositionView(context);
            shareRow.setTextAndIcon(LocaleController.getString("ShareBelvinix", R.string.ShareBelvinix), R.drawable.ic_share);
            shareRow.setBackgroundColor(ThemeManager.getThemeColor("windowBackgroundFullWidthButton"));
            addView(shareRow, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 64, Gravity.START | Gravity.TOP));
            shareRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareInvite();
                }
            });

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.CENTER);
            icon.setImageDrawable(new InviteDrawable(context));
            linearLayout.addView(icon, LayoutHelper.createLinear(190, 127, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

            titleView = new TextView(context);
            titleView.setTextColor(ThemeManager.getThemeColor("windowBackgroundPrimaryText"));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            titleView.setGravity(Gravity.CENTER);
            titleView.setText(LocaleController.getString("InviteUserPageTitle", R.string.InviteUserPageTitle));
            titleView.setTypeface(AndroidUtilities.getTypeface(1));
            linearLayout.addView(titleView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 16, AndroidUtilities.scale(24), 16, 0));

            subtitleView = new TextView(context);
            subtitleView.setTextColor(ThemeManager.getThemeColor("windowBackgroundSecondaryText"));
            subtitleView.setLineSpacing(0, 1.2f);
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            subtitleView.setGravity(Gravity.CENTER);
            subtitleView.setText(LocaleController.getString("InviteUserPageText", R.string.InviteUserPageText));
            linearLayout.addView(subtitleView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 16, AndroidUtilities.scale(8), 16, 0));

            button = new Button(context);
            button.setBackgroundResource(R.drawable.primary_button);
            button.setAllCaps(true);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            button.setTypeface(AndroidUtilities.getTypeface(1));
            button.setTextColor(0xffffffff);
            button.setText(LocaleController.getString("InviteUserPageButtonText", R.string.InviteUserPageButtonText));
            button.setGravity(Gravity.CENTER);
            button.setIncludeFontPadding(false);
            linearLayout.addView(button, LayoutHelper.createLinear(160, 36, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, AndroidUtilities.scale(24), 0, 4));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareInvite();
                }
            });

            addView(linearLayout, LayoutHelper.createFrame(320, -2.0f));
        }

        /**
         * Places children by hand rather than by gravity: the FixedPositionView goes to the
         * top-left corner, and every other visible child is centered horizontally with its top at
         * one fifth of the height, so a child measured 840 wide in a 1080 by 1500 view lands at x
         * = 120, y = 300.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int width = right - left;
            int height = bottom - top;

            for (int a = 0, N = getChildCount(); a < N; a++) {
                View child = getChildAt(a);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                if (child instanceof FixedPositionView) {
                   child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
                } else {
                    int x = (width - child.getMeasuredWidth()) / 2;
                    int y = (height / 5);
                    child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                }
            }
        }
    }

    /**
     * Rows come from the outer users list and loading flag, so every change to either must be
     * followed by a matching notify call.
     */
    public class InviteAdapter extends RecyclerListView.Adapter {

        private final Context context;

        public InviteAdapter(Context context) {
            this.context = context;
        }

        /**
         * Position 0 (share row), position users.size() + 1 (loading row) and anything past that
         * all yield null, so callers must check for null; with 3 users, positions 1 to 3 map to
         * indexes 0 to 2.
         */
        public UserReferral getUserAt(int position) {
            if (position <= 0) return null;
            position -= 1;
            if (position == users.size()) return null;
            if (position < users.size()) {
                return users.get(position);
            }
            return null;
        }

        /**
         * Returns 0 while no users are loaded, which lets the list show its empty view; otherwise
         * one share row plus the users, plus one loading row while a request is pending, so 15
         * users with a pending request give 17.
         */
        @Override
        public int getItemCount() {
            int count = users.size();
            if (count > 0) {
                count++; // header view
                if (loading)
                    count++; // loading view
            }
            return count;
        }

        /**
         * Type 1 is the share row, type 2 the loading row after the last user, and type 0 a user
         * row; users.size() + 1 maps to type 2 even when not loading, but that position is then
         * outside the item count.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) return 1;
            if (position == users.size() + 1) return 2;
            return 0;
        }

        /**
         * Only user rows need binding; the share and loading rows are fully set up when created.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0:
                    UserCell2 userCell = (UserCell2) holder.itemView;
                    UserReferral item = getUserAt(position);
                    if (item != null) {
                        // The user record is looked up in the repository by id; when it is absent,
                        // setUser is not called for this cell.
                        User user = UserRepository.getInstance().getUser(item.userId);
                        if (user != null) {
                            userCell.setUser(user, null, LocaleController.formatDate(item.date));
                        }
                    }
                    // Every row except the final adapter item gets a divider, so while the loading
                    // row is present the last user row still shows one.
                    userCell.setUseDivider(position != getItemCount() - 1);
                    break;
            }
        }

        /**
         * The share row built here matches the top row of InviteHeaderView, so position 0 looks
         * the same once the list has content.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case 1: {
                    FixedPositionView row = new FixedPositionView(context);
                    view = row;
                    row.setTextAndIcon(LocaleController.getString("ShareBelvinix", R.string.ShareBelvinix), R.drawable.ic_share);
                    row.setBackgroundColor(ThemeManager.getThemeColor("windowBackgroundFullWidthButton"));
                    break;
                }
                case 2: {
                    view = new LoadingCell(context);
                    break;
                }
                default: {
                    view = new UserCell2(context, 12, 1);
                }
            }

            return new RecyclerListView.ListViewHolder(view);
        }

        /**
         * All rows are clickable; the item click listener ignores the loading row because
         * getUserAt returns null there.
         */
        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }
    }

    /**
     * Requests one page of referrals and appends it; returns at once while a request is pending or
     * after the last page, so calls from scrolling and from onStart cannot overlap.
     */
    private void loadUsers(final int offset, final int limit) {
        if (loading || endReached) return;

        loading = true;

        // With users already shown, the loading row appears at users.size() + 1; the notify is
        // posted because this can run inside a scroll callback, where RecyclerView does not accept
        // adapter change notifications.
        if (!users.isEmpty() && recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyItemInserted(users.size() + 1);
                }
            });
        }

        GetReferralsRequest request = new GetReferralsRequest();
        request.offset = offset;
        request.limit = limit;
        NetworkManager.getInstance().sendRequest(request, new ResultCallback() {
            @Override
            public void onResult(final TlObject response, final StatusNotice error) {
                // The result is handled on the UI thread because it changes the fields the adapter
                // reads and the views themselves.
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared even when the response is null, so a failed request can be
                        // retried by the next scroll or start, and the loading row drops out of
                        // the count.
                        loading = false;
                        if (response != null) {
                            UsersReferrals res = (UsersReferrals) response;
                            UserRepository.getInstance().putUsers(res.referrals, false);
                            MessagesController.getInstance().storeUsers(res.referrals, null, false, true);
                            // Fewer than 15 entries ends paging; a page of exactly 15 lets one
                            // more request run, which may come back empty.
                            endReached = res.referrals.size() < 15;
                            page++;

                            // oldCount marks where the new rows begin: with 15 users the loading
                            // row sat at 16, so it is removed and the new rows are inserted from
                            // 16 onward.
                            int oldCount = users.size();
                            users.addAll(res.users);

                            if (recyclerView != null) {
                                updateBottomText(res.total);
                                progressBar.setVisibility(View.GONE);
                                // The header replaces the progress bar as the empty view, so an
                                // empty first page shows the invite panel.
                                recyclerView.setEmptyView(header);
                                if (oldCount > 0){
                                    adapter.notifyItemRemoved(oldCount + 1);
                                }
                                adapter.notifyItemRangeInserted(oldCount + 1, users.size() - oldCount);
                                // The count bar is hidden while the list has no rows, leaving the
                                // invite panel on its own.
                                bottomText.setVisibility(adapter.getItemCount() <= 0 ? View.GONE : View.VISIBLE);

                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the system share chooser with the invite text, using the same text as the chooser
     * title; does nothing when no text is available, and any exception is logged instead of
     * thrown.
     */
    private void shareInvite() {
        try {
            String text = AppController.INSTANCE.getInviteText();
            if (text != null) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                getParentActivity().startActivityForResult(Intent.createChooser(intent, text), 500);
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    /**
     * Fills the bottom bar with the total from the response, passed through the plural form of the
     * Contacts string.
     */
    private void updateBottomText(int count) {
        String str = LocaleController.formatPluralString("Contacts", count);
        bottomText.setText(LocaleController.formatString("InviteUserPageBottomText", R.string.InviteUserPageBottomText, str));
    }

    /**
     * Stacks header, progress bar, list and bottom bar in one FrameLayout, then picks the empty
     * view by whether a request is still pending with no users loaded.
     */
    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("InviteUserActionBarTitle", R.string.InviteUserActionBarTitle));
        actionBar.setSubtitleColor(0x4DFFFFFF);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(final int id) {
                // -1 is the back button; id 0 opens an information dialog whose only button just
                // closes it.
                if (id == -1) {
                    finishFragment();
                } else if (id == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(LocaleController.getString("InviteUserPopupTitle", R.string.InviteUserPopupTitle));
                    builder.setMessage(LocaleController.getString("InviteUserPopupText", R.string.InviteUserPopupText));
                    builder.setPositiveButton(LocaleController.getString("InviteUserPopupButtonText", R.string.InviteUserPopupButtonText), null);
                    showDialog(builder.create());
                }
            }
        });

        // The root consumes every touch its children leave unhandled, so touches do not pass
        // through to views behind this fragment.
        fragmentView = new FrameLayout(context);
        ((FrameLayout) fragmentView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        // The header is added first so it lies beneath the list; the list shows or hides it as its
        // empty view.
        header = new InviteHeaderView(context);
        frameLayout.addView(header);

        progressBar = new ProgressBar(context);
        progressBar.getIndeterminateDrawable().setColorFilter(ThemeManager.getThemeColor("windowBackgroundProgress"), PorterDuff.Mode.MULTIPLY);
        frameLayout.addView(progressBar, LayoutHelper.createFrame(40, 40, Gravity.CENTER, 0, 0, 0, 0));


        adapter = new InviteAdapter(context);
        recyclerView = new RecyclerListView(context);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setVerticalScrollbarPosition(LocaleController.isRTL ? RecyclerListView.SCROLLBAR_POSITION_LEFT : RecyclerListView.SCROLLBAR_POSITION_RIGHT);
        // The 48 bottom margin keeps the list clear of the 48-high bottom bar added below.
        frameLayout.addView(recyclerView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP, 0, 0, 0, 48));
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (layoutManager == null) return;

                int first = layoutManager.findFirstVisibleItemPosition();
                // Counts rows from the first to the last visible one, inclusive, or 0 when nothing
                // is laid out, which skips the check.
                int visibleItemCount = first == RecyclerView.NO_POSITION ? 0 : Math.abs(layoutManager.findLastVisibleItemPosition() - first) + 1;
                int totalItemCount = recyclerView.getAdapter().getItemCount();

                if (visibleItemCount != 0) {
                    // Loads more once the visible rows come within two of the end: with 16 items,
                    // first = 5 and 10 visible gives 15 > 14, which triggers a request.
                    if (first + visibleItemCount > totalItemCount - 2 && !loading && !endReached) {
                        // page advances by one per successful response, so offsets run 0, 15, 30, and so on.
                        loadUsers(page * 15, 15);
                    }
                }
            }
        });
        recyclerView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 is the share row.
                if (position == 0) {
                    shareInvite();
                    return;
                }
                // Null for the loading row, so only user rows open a profile, which gets the
                // referral's user id under user_id.
                UserReferral item = adapter.getUserAt(position);
                if (item == null) return;

                Bundle args = new Bundle();
                args.putInt("user_id", item.userId);
                ProfileActivity profileActivity = new ProfileActivity(args);
                presentFragment(profileActivity);
            }
        });

        // After the text is drawn, the canvas is clipped to a 1 dp strip along the top and filled
        // with the divider color, drawing a separator line above the count.
        bottomText = new androidx.appcompat.widget.AppCompatTextView(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                canvas.clipRect(0, 0, getMeasuredWidth(), AndroidUtilities.dp(1f));
                canvas.drawColor(ThemeManager.getThemeColor("divider"));
            }
        };
        // Ensures onDraw runs so the separator line is drawn.
        bottomText.setWillNotDraw(false);
        bottomText.setTextColor(ThemeManager.getThemeColor("windowBackgroundSecondaryText"));
        bottomText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        bottomText.setGravity(Gravity.CENTER);
        frameLayout.addView(bottomText, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 48, Gravity.BOTTOM, 0, 0, 0, 0));

        // A pending request with no users shows the spinner as the empty view and hides the header
        // and bottom bar; otherwise the header is the empty view, and the bottom bar stays hidden
        // until there are users.
        if (loading && users.isEmpty()) {
            bottomText.setVisibility(View.GONE);
            header.setVisibility(View.GONE);
            recyclerView.setEmptyView(progressBar);
        } else {
            if (users.isEmpty()) {
                bottomText.setVisibility(View.GONE);
            }
            progressBar.setVisibility(View.GONE);
            recyclerView.setEmptyView(header);
        }

        return fragmentView;
    }

    /**
     * Refreshes the user cells currently attached to the list whenever an interface update's mask
     * has any of the 0x20, 0x10 or 8 bits set.
     */
    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter.updateInterfaces) {
            int mask = (Integer) args[0];
            if ((mask & 0x20) != 0 || (mask & 0x10) != 0 || (mask & 8) != 0) {
                if (recyclerView != null) {
                    int count = recyclerView.getChildCount();
                    for (int a = 0; a < count; a++) {
                        View child = recyclerView.getChildAt(a);
                        if (child instanceof UserCell2) {
                            ((UserCell2) child).updateFlags(mask);
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers for interface updates only when the base start succeeds; onStop removes the same
     * observer, so the two calls must stay paired.
     */
    @Override
    public boolean onStart() {
        boolean res = super.onStart();
        if (res) {
            NotificationCenter.getInstance().addObserver(this, NotificationCenter.updateInterfaces);

            // Each successful start requests the page at the current offset.
            loadUsers(page * 15, 15);
        }
        return res;
    }

    @Override
    public void onStop() {
        super.onStop();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.updateInterfaces);
    }
}
