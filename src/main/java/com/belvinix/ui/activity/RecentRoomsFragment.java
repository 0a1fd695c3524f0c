/*
 * Lists the rooms named by Keyboard.topPeers and opens a room's profile when a row is tapped.
 * onFragmentCreate registers for topPeersDidLoad and closeRooms and then calls Keyboard.load;
 * onFragmentDestroy removes both observers. When topPeersDidLoad arrives, the empty state switches
 * between spinner and illustration according to Keyboard.isLoading and the adapter is notified;
 * closeRooms removes this fragment from the stack. Each row is tagged with the room id it shows,
 * and the click handler reads that tag back to build the profile arguments.
 */
package com.belvinix.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinix.ChatController;
import com.belvinix.LocaleController;
import com.belvinix.NotificationCenter;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.TopPeer;
import com.belvinix.ui.cell.RoomListItem;
import com.belvinix.ui.components.EmptyStateView;
import com.belvinix.ui.components.RecyclerListView;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.frame.ActionBar;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.theme.ThemeManager;
import com.belvinix.wallet.Keyboard;

public class RecentRoomsFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate  {

    /**
     * Null until createView, so the notification handler checks it before use.
     */
    private EmptyStateView recentRoomsView;
    private RecentRoomsAdapter adapter;

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back);
        actionBar.setTitle(LocaleController.getString("RecentRooms", R.string.RecentRooms));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout)fragmentView;

        recentRoomsView = new EmptyStateView(context, new RecentRoomsEmptyView(context));
        // The load started in onFragmentCreate may still be running when the view is built; in
        // that case the spinner stays until a topPeersDidLoad finds isLoading false.
        if (Keyboard.isLoading())
            recentRoomsView.showProgress();
        else
            recentRoomsView.showEmptyView();

        frameLayout.addView(recentRoomsView, LayoutHelper.createFrameWithSize(-1,-1));

        RecyclerListView recyclerListView = new RecyclerListView(context);
        // Registers the empty-state view with the list; its spinner or illustration is chosen here
        // and again in didReceivedNotification.
        recyclerListView.setEmptyView(recentRoomsView);
        recyclerListView.setPadding(0, 0, 0, 0);
        recyclerListView.setClipToPadding(false);
        recyclerListView.setItemAnimator(null);
        recyclerListView.setLayoutAnimation(null);
        recyclerListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        });


        frameLayout.addView(recyclerListView, LayoutHelper.createFrameWithSize(-1,-1));
        recyclerListView.setAdapter(adapter = new RecentRoomsAdapter(context));
        // The handler reads the room id from the tapped row's tag, not from the position.
        recyclerListView.setOnItemClickListener(this::onRoomClicked);

        return fragmentView;
    }

    private void onRoomClicked(View view, int position) {
        // The tag is always an Integer because onBindViewHolder sets one on every row, and every
        // row is a RoomListItem because onCreateViewHolder creates nothing else.
        int roomId = (Integer) ((RoomListItem) view).getTag();

        Bundle args = new Bundle();
        args.putInt("room_id", roomId);
        presentFragment(new ProfileActivity(args), false);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Re-evaluates spinner versus illustration and rebinds every row from Keyboard.topPeers.
        if (id == NotificationCenter.topPeersDidLoad) {
            if (recentRoomsView != null) {
                if (Keyboard.isLoading())
                    recentRoomsView.showProgress();
                else
                    recentRoomsView.showEmptyView();
            }
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
        else if (id == NotificationCenter.closeRooms) {
            // A closeRooms notification takes this screen off the stack.
            removeSelfFromStack();
        }
    }

    @Override
    public boolean onFragmentCreate() {
        if (!super.onFragmentCreate())
            return false;

        // Both observers are added before Keyboard.load, so a topPeersDidLoad posted by that load
        // reaches this fragment; onFragmentDestroy removes the same two.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.topPeersDidLoad);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.closeRooms);

        // Starts the Keyboard load; the screen then waits on topPeersDidLoad to refresh.
        Keyboard.load(0, 50, true);

        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.topPeersDidLoad);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.closeRooms);
    }

    @Override
    public void onHide() {
        super.onHide();

        // Rebinds all rows, so each RoomListItem looks up its room from ChatController again.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Illustration with a title and message stacked by fixed top margins: the image is 160 tall at
     * offset 53 and ends at 213, the title begins at 237 and the message at 267.
     */
    private static class RecentRoomsEmptyView extends FrameLayout {
        public RecentRoomsEmptyView(Context context) {
            super(context);

            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(R.drawable.ill_broken_bear);
            addView(imageView, LayoutHelper.createFrameWithMargins(240, 160, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 53, 0, 0));

            TextView titleTextView = new TextView(context);
            titleTextView.setText(LocaleController.getString("RecentRoomsEmptyTitle", R.string.RecentRoomsEmptyTitle));
            titleTextView.setTextColor(ThemeManager.getColor("windowBackgroundPrimaryText"));
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            titleTextView.setGravity(Gravity.CENTER);
            addView(titleTextView, LayoutHelper.createFrameWithMargins(288, -2, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 237, 0, 0));

            TextView messageTextView = new TextView(context);
            messageTextView.setText(LocaleController.getString("RecentRoomsEmptyText", R.string.RecentRoomsEmptyText));
            messageTextView.setTextColor(ThemeManager.getColor("windowBackgroundSecondaryText"));
            messageTextView.setLineSpacing(0,  1.2f);
            messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            messageTextView.setGravity(Gravity.CENTER);
            addView(messageTextView, LayoutHelper.createFrameWithMargins(312, -2, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 267, 0, 0));
        }
    }

    /**
     * Static because it reads only the static Keyboard.topPeers and its own context, not the
     * fragment.
     */
    private static class RecentRoomsAdapter extends RecyclerListView.Adapter {

        private final Context context;

        private RecentRoomsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public int getItemCount() {
            // The count follows Keyboard.topPeers directly without copying it, so changes to that
            // list show only after a notify.
            return Keyboard.topPeers.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RoomListItem roomListItem = (RoomListItem) holder.itemView;
            TopPeer entry = Keyboard.topPeers.get(position);
            // The peer's accessHash serves as the room id both for the ChatController lookup and
            // for the tag, so a tap opens the same room the row shows.
            roomListItem.setInfo(ChatController.getInstance().getRoom(entry.peer.accessHash));
            roomListItem.setTag(Integer.valueOf(entry.peer.accessHash));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerListView.ListViewHolder(new RoomListItem(context));
        }
    }
}
