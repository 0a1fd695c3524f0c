/*
 * Shows the user's blocked accounts as a list that is read straight from UserRepository's
 * blockedUsers collection, with no copy kept in the adapter, and falls back to an illustrated
 * empty view when that collection is empty. Each time the fragment is shown, it registers for
 * userUpdated and blockedUsersChanged and asks the repository to load the list. It unregisters
 * both on hide. blockedUsersChanged rebinds every row, while userUpdated only refreshes the flags
 * of rows already on screen. A tap opens that user's profile, and a long press offers a one-item
 * dialog that unblocks the user.
 */
package com.belvinix.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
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
import com.belvinix.NotificationCenter;
import com.belvinix.UserRepository;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.User;
import com.belvinix.schema.TlObject;
import com.belvinix.ui.cell.UserCell;
import com.belvinix.ui.components.AlertDialog;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.components.RecyclerListView;
import com.belvinix.ui.frame.ActionBar;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.theme.ThemeManager;

public class BlockedUsersFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Both fields are set only in createView and are null before it runs, which is why updateRows,
     * refreshList and onEvent check them first.
     */
    private UserAdapter adapter;
    private RecyclerListView recyclerView;

    /**
     * Pushes the mask only to the UserCells currently attached to the list. Rows scrolled off
     * screen are not touched and pick up current data when onBindViewHolder runs for them again.
     */
    private void updateRows(int updateMask) {
        if (recyclerView == null) {
            return;
        }
        for (int i = 0, N = recyclerView.getChildCount(); i < N; i++) {
            View child = recyclerView.getChildAt(i);
            if (child instanceof UserCell) {
                ((UserCell) child).updateFlags(updateMask);
            }
        }
    }

    @Override
    public void refreshList() {
        super.refreshList();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View createView(Context context) {
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        // Returning true consumes every touch that reaches the root, so taps on empty areas do not
        // pass through to whatever lies beneath this fragment.
        fragmentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        actionBar.setBackButtonImage(R.drawable.ic_arrow_back);
        actionBar.setTitle(LocaleController.getString("BlockedUsers", R.string.BlockedUsers));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarListener() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 is handled, and it closes the fragment.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        EmptyView emptyView = new EmptyView(context);
        // The empty view is added before the list, so in this FrameLayout the list is drawn over
        // it.
        frameLayout.addView(emptyView, LayoutHelper.createFrameFill(-1, -1, Gravity.TOP | Gravity.START, 0.0f, 0.0f, 0.0f, 0.0f));

        recyclerView = new RecyclerListView(context);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setPadding(0, AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8));
        // With clipping off, rows scroll through the 8dp top and bottom padding instead of being
        // cut at its edge.
        recyclerView.setClipToPadding(false);
        // No item animator and no predictive animations are used, and changes arrive as
        // notifyDataSetChanged, so rows are redrawn in place without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        });
        recyclerView.setVerticalScrollBarEnabled(false);
        frameLayout.addView(recyclerView, LayoutHelper.createFrameFill(-1, -1, Gravity.TOP | Gravity.START, 0.0f, 0.0f, 0.0f, 0.0f));
        recyclerView.setAdapter(adapter = new UserAdapter(context));
        recyclerView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The collection is read live and may have shrunk since the row was drawn, for
                // example after an unblock, so a stale position is dropped before keyAt is called.
                if (position >= UserRepository.getInstance().blockedUsers.size()) {
                    return;
                }
                // keyAt returns the key stored at that position, which is passed on as the
                // profile's "user_id".
                int uid = UserRepository.getInstance().blockedUsers.keyAt(position);
                Bundle args = new Bundle();
                args.putInt("user_id", uid);
                presentFragment(new ProfileActivity(args));
            }
        });

        return fragmentView;
    }

    @Override
    public void onEvent(int event, Object... args) {
        if (event == NotificationCenter.userUpdated) {
            int mask = (int) args[0];
            // Only masks with bit 0x10 or 0x20 set refresh the visible rows. For example, 16,
            // which EditNameFragment posts after a name change, passes, while 4 is ignored.
            if ((mask & 0x20) != 0 || (mask & 0x10) != 0) {
                updateRows(mask);
            }
        } else if (event == NotificationCenter.blockedUsersChanged) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onShow() {
        super.onShow();
        // Observers are added before the load request, so a blockedUsersChanged posted during
        // loading reaches this fragment. onHide removes the same two, keeping additions and
        // removals paired.
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.userUpdated);
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.blockedUsersChanged);
        UserRepository.getInstance().loadBlockedUsers(false);
    }

    @Override
    public void onHide() {
        super.onHide();
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.userUpdated);
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.blockedUsersChanged);
    }

    /**
     * Holds no list of its own. getItemCount and onBindViewHolder read blockedUsers on every call,
     * so notifyDataSetChanged is enough to show the repository's current state.
     */
    private class UserAdapter extends RecyclerListView.Adapter {

        private Context context;

        UserAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Every row is clickable. The click listener in createView does its own bounds check.
            return true;
        }

        @Override
        public int getItemCount() {
            return UserRepository.getInstance().blockedUsers.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            UserCell cell = (UserCell) holder.itemView;

            // The key at this position is looked up as a User. When none is found, setUser is
            // skipped and the cell keeps whatever it held before.
            User user = UserRepository.getInstance().getUser(UserRepository.getInstance().blockedUsers.keyAt(position));
            if (user != null) {
                cell.setUser(user, null);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            UserCell view = new UserCell(context, 12, 1);
            view.init();
            UserCell cell = view;
            // Each new cell gets its own delegate. The long-pressed object is cast to User, so the
            // cell must pass User instances here.
            cell.setDelegate(new UserCell.UserCellDelegate() {
                @Override
                public void onUserLongPress(TlObject object) {
                    if (object == null) {
                        return;
                    }
                    User user = (User) object;

                    // The id is copied into a final local, so the dialog callback acts on this
                    // user even if the cell is rebound before the choice is made.
                    final int id = user.id;
                    AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getParentActivity());
                    builder.setItems(new CharSequence[]{LocaleController.getString("Unblock", R.string.Unblock)}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 0 is the single Unblock entry.
                            if (which == 0) {
                                UserRepository.getInstance().unblockUser(id);
                            }
                        }
                    });
                    showDialog(builder.create());
                }
            });
            return new RecyclerListView.ListViewHolder(view);
        }
    }

    /**
     * Stacks an illustration, a title and a secondary text in a vertical column 320 wide. The
     * column is positioned by onLayout rather than by FrameLayout gravity.
     */
    private static class EmptyView extends FrameLayout {

        public EmptyView(Context context) {
            super(context);
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(R.drawable.ill_broken_bear);
            linearLayout.addView(imageView, LayoutHelper.createFrameGravity(240, 160, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0));

            TextView textView1 = new TextView(context);
            textView1.setText(LocaleController.getString("BlockedUsersEmptyTitle", R.string.BlockedUsersEmptyTitle));
            textView1.setTextColor(ThemeManager.getThemeColor("windowBackgroundPrimaryText"));
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            textView1.setTypeface(AndroidUtilities.getTypeface(1));
            textView1.setGravity(Gravity.CENTER);
            linearLayout.addView(textView1, LayoutHelper.createFrameGravity(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 16, 24, 16, 0));

            TextView textView2 = new TextView(context);
            textView2.setText(LocaleController.getString("BlockedUsersEmptyText", R.string.BlockedUsersEmptyText));
            textView2.setTextColor(ThemeManager.getThemeColor("windowBackgroundSecondaryText"));
            textView2.setLineSpacing(0, 1.2f);
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView2.setGravity(Gravity.CENTER);
            linearLayout.addView(textView2, LayoutHelper.createFrameGravity(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 16, 8, 16, 0));
            addView(linearLayout, LayoutHelper.createFrameWidth(320, -2.0f));
        }

        // Centers each visible child horizontally, a fifth of the height from the top.
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int width = right - left;
            int height = bottom - top;
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                // For example, a width of 1080 and a child 880 wide give a left of 100, and a
                // height of 1500 gives a top of 300. Only the column is added in the constructor,
                // so the shared top causes no overlap.
                int childLeft = (width - child.getMeasuredWidth()) / 2;
                int childTop = height / 5;
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            }
        }
    }
}
