/*
 * Shows the rooms returned by GetAdminedPublicRoomsRequest in a list and opens a room's profile
 * when a row is tapped. onFragmentCreate sets loading and sends the request; the reply is posted
 * to the UI thread, where it replaces rooms and notifies the adapter. createView builds an
 * EmptyStateView that shows a spinner or an illustration depending on loading, and places a
 * RecyclerListView over it whose adapter reads rooms directly. onHide refreshes rooms from
 * ChatController so that rooms whose admin rights are gone drop out of the list.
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

import com.belvinix.AndroidUtilities;
import com.belvinix.ChatController;
import com.belvinix.ChatRights;
import com.belvinix.LocaleController;
import com.belvinix.MessagesController;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.GetAdminedPublicRoomsRequest;
import com.belvinix.schema.MessageList;
import com.belvinix.schema.MessageVector;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.Room;
import com.belvinix.schema.StatusNotice;
import com.belvinix.schema.TlObject;
import com.belvinix.schema.ResultCallback;
import com.belvinix.ui.cell.RoomCell;
import com.belvinix.ui.components.EmptyStateView;
import com.belvinix.ui.components.RecyclerListView;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.frame.ActionBar;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.theme.ThemeManager;

import java.util.ArrayList;

public class PublicRoomsFragment extends BaseFragment {

    /**
     * Created in createView and null until then, so onHide and the network callback both check it
     * before notifying.
     */
    private PublicRoomsAdapter roomAdapter;
    /**
     * Holds the spinner or the empty illustration; also null before createView, which is why the
     * network callback checks it.
     */
    private EmptyStateView roomsView;
    /**
     * True from the moment the request is sent until its reply arrives; createView reads it, so a
     * view built while the request is pending starts with the spinner.
     */
    private boolean loading;
    /**
     * Read live by the adapter, replaced wholesale by the network reply and edited in place by
     * onHide; each change is followed by notifyDataSetChanged.
     */
    private ArrayList<Room> rooms = new ArrayList<>();

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back);
        actionBar.setTitle(LocaleController.getString("PublicRooms", R.string.PublicRooms));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarListener() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the back button set above; it closes the fragment.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout)fragmentView;

        roomsView = new EmptyStateView(context, new PublicRoomsEmptyView(context));
        if (loading)
            roomsView.showProgress();
        else
            roomsView.showEmptyView();

        // Added first, so the list added after it is drawn on top within the frame.
        frameLayout.addView(roomsView, LayoutHelper.createFrameWithSize(-1,-1));

        RecyclerListView recyclerListView = new RecyclerListView(context);
        // Registers roomsView as the list's empty view; which of its two states it shows is set
        // separately through loading and the network callback.
        recyclerListView.setEmptyView(roomsView);
        recyclerListView.setPadding(0, AndroidUtilities.dp(8), 0, AndroidUtilities.dp(8));
        recyclerListView.setClipToPadding(false);
        // Item and layout animations are switched off and predictive animations are disabled
        // below, so notifyDataSetChanged redraws rows without animation.
        recyclerListView.setItemAnimator(null);
        recyclerListView.setLayoutAnimation(null);
        recyclerListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        });


        frameLayout.addView(recyclerListView, LayoutHelper.createFrameWithSize(-1,-1));
        recyclerListView.setAdapter(roomAdapter = new PublicRoomsAdapter(context));
        recyclerListView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Every row is a RoomCell because onCreateViewHolder creates nothing else, so the
                // cast holds for any position.
                Room room = ((RoomCell) view).getRoom();
                Bundle args = new Bundle();
                // The profile screen receives the room's id under the key room_id.
                args.putInt("room_id", room.id);
                presentFragment(new ProfileActivity(args), false);
            }
        });

        return fragmentView;
    }

    @Override
    public void onHide() {
        super.onHide();

        // Refreshes each room from the cache and drops rooms whose admin rights are gone. A room
        // missing from the cache is kept in place as it was.
        for (int i = 0; i < rooms.size(); i++) {
            Room entry = ChatController.getInstance().getRoom(rooms.get(i).id);

            if (entry == null || ChatRights.hasAdminRights(entry)) {
                // Swaps in the cached object so the row binds ChatController's current copy of the
                // room.
                if (entry != null)
                    rooms.set(i, entry);
            } else {
                rooms.remove(i);
                // Removing shifts later rooms down one index, so i is stepped back to look at the
                // same slot again: with rooms A, B, C and B losing rights, B is removed at i=1, i
                // drops to 0, and the loop's increment lands on C at index 1.
                i--;
            }
        }

        // Null when onHide runs before createView has built the list.
        if (roomAdapter != null)
            roomAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onFragmentCreate() {
        // The request is sent only when the base class accepts creation, and that result is
        // returned unchanged.
        boolean result = super.onFragmentCreate();

        if (result) {
            // Set before sending, so a view created while waiting shows the spinner.
            loading = true;
            final GetAdminedPublicRoomsRequest publicRoomsRequest = new GetAdminedPublicRoomsRequest();

            NetworkManager.getInstance().sendRequest(publicRoomsRequest, new ResultCallback() {
                @Override
                public void onResult(final TlObject response, final StatusNotice statusNotice) {
                    // The reply is handled on the UI thread because it writes loading and rooms
                    // and touches views and the adapter.
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // On a null response, loading is cleared and the empty state is shown,
                            // but rooms stays as it was.
                            loading = false;
                            if (roomsView != null)
                                roomsView.showEmptyView();
                            if (response != null) {
                                // The reply is cast to MessageList, and its items are handed to
                                // MessagesController and ChatController before they are shown.
                                final MessageList res = (MessageList) response;
                                MessagesController.getInstance().putUsersAndRooms(null, res.items, true, true);
                                ChatController.getInstance().putRooms(res.items, false);

                                // The reply's own list becomes rooms, so later removals in onHide
                                // change that list.
                                rooms = res.items;

                                if (roomAdapter != null)
                                    roomAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }

        return result;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
    }

    /**
     * Illustration with a title and a message below it, stacked by fixed top margins: the image is
     * 160 tall at offset 53 and ends at 213, the title starts at 237 and the message at 267.
     */
    private static class PublicRoomsEmptyView extends FrameLayout {
        public PublicRoomsEmptyView(Context context) {
            super(context);

            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(R.drawable.ill_broken_bear);
            addView(imageView, LayoutHelper.createFrameWithMargins(240, 160, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 53, 0, 0));

            TextView titleTextView = new TextView(context);
            titleTextView.setText(LocaleController.getString("PublicRoomsEmptyTitle", R.string.PublicRoomsEmptyTitle));
            titleTextView.setTextColor(ThemeManager.getColor("windowBackgroundPrimaryText"));
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            titleTextView.setGravity(Gravity.CENTER);
            addView(titleTextView, LayoutHelper.createFrameWithMargins(288, -2, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 237, 0, 0));

            TextView messageTextView = new TextView(context);
            messageTextView.setText(LocaleController.getString("PublicRoomsEmptyText", R.string.PublicRoomsEmptyText));
            messageTextView.setTextColor(ThemeManager.getColor("windowBackgroundSecondaryText"));
            messageTextView.setLineSpacing(0,  1.2f);
            messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            messageTextView.setGravity(Gravity.CENTER);
            addView(messageTextView, LayoutHelper.createFrameWithMargins(312, -2, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 267, 0, 0));
        }
    }

    private class PublicRoomsAdapter extends RecyclerListView.Adapter {

        private final Context context;

        private PublicRoomsAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Every row is clickable.
            return true;
        }

        @Override
        public int getItemCount() {
            // Reads the outer rooms field on each call, so a replaced list is picked up at the
            // next notify.
            return rooms.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((RoomCell)holder.itemView).setRoom(rooms.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerListView.ListViewHolder(new RoomCell(context));
        }
    }
}
