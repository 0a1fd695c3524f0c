/*
 * Shows rooms in two sections, up to three recent rooms and then all trending rooms, each under a
 * header row. The lists are the static Keyboard.recentRooms and Keyboard.trendingRooms;
 * onFragmentCreate and onResume call Keyboard.loadRooms, and a roomsDidLoad notification refreshes
 * the adapter and the empty view's progress or empty state. updateInterfaces with mask bit 0x10 or
 * 0x20 refreshes visible RoomListItem cells in place, and closeRooms removes the screen. Tapping
 * the recent header opens RecentRoomsFragment; tapping a room opens ProfileActivity with the id
 * stored in the cell's tag.
 */
package com.belvinix.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinix.ChatController;
import com.belvinix.NotificationCenter;
import com.belvinix.LocaleController;
import com.belvinix.permission.PermissionGate;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.TopPeer;
import com.belvinix.ui.cell.ClearSearchCell;
import com.belvinix.ui.cell.RoomListItem;
import com.belvinix.ui.components.EmptyStateView2;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.components.RecyclerListView;
import com.belvinix.ui.frame.ActionBar;
import com.belvinix.ui.frame.ActionBarMenu;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.theme.ThemeManager;
import com.belvinix.wallet.Keyboard;

import java.util.ArrayList;

public class RoomsActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

  private RecyclerListView roomsList;
  private RoomsAdapter adapter;
  private EmptyStateView2 emptyView;

  public RoomsActivity(Bundle args) {
    super(args);
  }

  /**
   * Returns the shared list itself. The adapter calls this on every bind and count, so changes
   * show after notifyDataSetChanged.
   */
  private ArrayList<TopPeer> getTrendingRooms() {
    return Keyboard.trendingRooms;
  }

  private ArrayList<TopPeer> getRecentRooms() {
    return Keyboard.recentRooms;
  }

  @Override
  public boolean onFragmentCreate() {
    // When the base class refuses creation, this returns before registering observers or loading.
    if (!super.onFragmentCreate()) return false;
    NotificationCenter.getInstance().addObserver(this, NotificationCenter.roomsDidLoad);
    NotificationCenter.getInstance().addObserver(this, NotificationCenter.updateInterfaces);
    NotificationCenter.getInstance().addObserver(this, NotificationCenter.closeRooms);

    // Starts loading rooms. The results are picked up through the roomsDidLoad notification.
    Keyboard.loadRooms(0, 50, false);

    return true;
  }

  @Override
  public void onFragmentDestroy() {
    super.onFragmentDestroy();
    NotificationCenter.getInstance().removeObserver(this, NotificationCenter.roomsDidLoad);
    NotificationCenter.getInstance().removeObserver(this, NotificationCenter.updateInterfaces);
    NotificationCenter.getInstance().removeObserver(this, NotificationCenter.closeRooms);
  }

  @Override
  public View createView(Context context) {
    actionBar.setBackButtonImage(R.drawable.ic_arrow_back);
    actionBar.setTitle(LocaleController.getString("Rooms", R.string.Rooms));

    actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarListener() {
      @Override
      public void onItemClick(int id) {
        // -1 is back and 2 opens search. 1 opens RoomEditScreen only if PermissionGate runs the
        // callback for CREATE_ROOM; the callback passes this fragment along and returns null.
        if (id == -1) {
          finishFragment();
        } else if (id == 2) {
          presentFragment(new SearchActivity());
        } else if (id == 1) {
          PermissionGate.INSTANCE.check(PermissionGate.Permission.CREATE_ROOM, () -> {
            BaseFragment fragment = RoomsActivity.this;
            fragment.presentFragment(new RoomEditScreen(null, fragment));
            return null;
          });
        }
      }
    });

    ActionBarMenu menu = actionBar.createMenu();
    menu.addItem(2, R.drawable.ic_search);
    menu.addItem(1, R.drawable.ic_group_add);

    fragmentView = new FrameLayout(context);
    // swallow touches so they don't reach the views underneath
    fragmentView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
    FrameLayout frameLayout = (FrameLayout) fragmentView;
    frameLayout.setBackgroundColor(ThemeManager.getColor("windowBackground2"));

    emptyView = new EmptyStateView2(context);
    emptyView.setShowAtCenter(true);
    emptyView.setText(LocaleController.getString("RoomsNoResult", R.string.RoomsNoResult));
    emptyView.setSubText(LocaleController.getString("RoomsNoResultHint", R.string.RoomsNoResultHint));
    // The empty view shows progress while loading and the no-result text otherwise. It starts GONE
    // and is then handed to the list as its empty view.
    if (Keyboard.isLoading()) {
      emptyView.showProgress();
    } else {
      emptyView.showEmptyState();
    }
    emptyView.setVisibility(View.GONE);
    frameLayout.addView(emptyView, LayoutHelper.createFrame(-1, -1.0f));

    roomsList = new RecyclerListView(context) {
      @Override
      public boolean hasOverlappingRendering() {
        return false;
      }
    };
    roomsList.setEmptyView(emptyView);
    roomsList.setTag(6);
    roomsList.setVerticalScrollBarEnabled(false);
    // With no item animator and no layout animation, notifyDataSetChanged redraws rows without
    // animating them.
    roomsList.setItemAnimator(null);
    roomsList.setLayoutAnimation(null);
    roomsList.setClipToPadding(false);
    roomsList.setPadding(0, 0, 0, 0);

    LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
      // Turns off predictive item animations, which matches the list having no item animator.
      @Override
      public boolean supportsPredictiveItemAnimations() {
        return false;
      }
    };
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    roomsList.setLayoutManager(layoutManager);

    frameLayout.addView(roomsList, LayoutHelper.createFrame(-1, -1, Gravity.START | Gravity.TOP));
    roomsList.setAdapter(adapter = new RoomsAdapter(context));
    roomsList.setOnItemClickListener((view, position) -> onRoomClick(view, position));
    // Long presses are not handled; returning false reports that.
    roomsList.setOnItemLongClickListener((view, position) -> false);

    return fragmentView;
  }

  private void onRoomClick(View view, int position) {
    BaseFragment fragment;
    // When recent rooms exist, position 0 is their header and opens the full recent list. Every
    // other enabled row is a room.
    if (!getRecentRooms().isEmpty() && position == 0) {
      fragment = new RecentRoomsFragment();

    } else {
      // The tag is set in onBindViewHolder to the room's accessHash. The cast needs an Integer
      // tag, which room rows always get.
      int peer = (int) view.getTag();
      Bundle args2 = new Bundle();
      args2.putInt("room_id", peer);
      fragment = new ProfileActivity(args2);
    }
    presentFragment(fragment, false);
  }

  @Override
  public void onResume() {
    // Reloads the rooms each time the screen resumes.
    Keyboard.loadRooms(0, 50, false);
  }

  @Override
  public void didReceivedNotification(int id, Object... args) {
    if (id == NotificationCenter.roomsDidLoad) {
      // emptyView and adapter are null until createView runs, so early notifications only skip the
      // UI updates.
      if (emptyView != null) {
        if (Keyboard.isLoading()) {
          emptyView.showProgress();
        } else {
          emptyView.showEmptyState();
        }
      }
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    } else if (id == NotificationCenter.updateInterfaces) {
      // The mask comes from args[0]. Only updates with bit 0x10 or 0x20 set trigger a refresh.
      int mask = (int) args[0];
      if ((mask & 0x20) != 0
              || (mask & 0x10) != 0) {
        updateRoomsState(mask);
      }
    } else if (id == NotificationCenter.closeRooms) {
      removeSelfFromStack();
    }
  }

  private void updateRoomsState(int mask) {
    if (roomsList == null) {
      return;
    }

    // Only rows currently attached to the list are refreshed. Rows scrolled off screen are rebound
    // when they return.
    int count = roomsList.getChildCount();
    for (int index = 0; index < count; index++) {
      View view = roomsList.getChildAt(index);
      if (view instanceof RoomListItem) {
        RoomListItem cell = (RoomListItem) view;
        cell.refresh(mask);
      }
    }
  }

  /**
   * Layout example with 5 recent and 2 trending rooms: 0 is the recent header, 1 to 3 are recent
   * rooms, 4 is the trending header, and 5 and 6 are trending rooms, for 7 items in total.
   */
  private class RoomsAdapter extends RecyclerListView.SelectionAdapter {

    private final Context context;

    public RoomsAdapter(Context context) {
      this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      FrameLayout view;
      int viewType = holder.getItemViewType();
      int peer;
      if (viewType == 1) {
        ClearSearchCell cell = (ClearSearchCell) holder.itemView;
        view = cell;
        // Header tags are 100 for recent and 101 for trending, while room rows store their
        // accessHash as the tag.
        if (position == 0 && !getRecentRooms().isEmpty()) {
          cell.setText(LocaleController.getString("RecentRooms", R.string.RecentRooms).toUpperCase());
          // The "All" label appears only when more than three recent rooms exist, that is, when
          // some are hidden.
          cell.setRightText(getRecentRooms().size() > 3 ? LocaleController.getString("All", R.string.All).toUpperCase() : null);
          peer = 100;
        } else {
          cell.setText(LocaleController.getString("TrendingRooms", R.string.TrendingRooms).toUpperCase());
          peer = 101;
        }
      } else {
        RoomListItem cell = (RoomListItem) holder.itemView;
        view = cell;
        // at most three recent rooms are shown, followed by a header and the trending rooms
        int maxCount = Math.min(getRecentRooms().size(), 3);
        TopPeer tpeer;
        // Positions 1 to maxCount map to recent index position - 1. For example, position 2 gives
        // recent index 1.
        if (maxCount > 0 && position <= maxCount) {
          tpeer = getRecentRooms().get(position - 1);
        } else {
          // Skips the recent header, up to three recent rooms and the trending header. With
          // maxCount 3, position 5 gives 5 - 1 - 4 = 0. With no recent rooms, position 1 gives 0.
          tpeer = getTrendingRooms().get(position - 1 - (maxCount > 0 ? maxCount + 1 : 0));
        }
        // The room is looked up by accessHash, and the same value is stored as the tag for
        // onRoomClick.
        cell.setInfo(ChatController.getInstance().getRoom(tpeer.peer.accessHash));
        peer = tpeer.peer.accessHash;
      }
      view.setTag(peer);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      FrameLayout view;
      if (viewType == 1) {
        view = new ClearSearchCell(context);
      } else {
        view = new RoomListItem(context);
      }
      return new RecyclerListView.ListViewHolder(view);
    }

    @Override
    public boolean isEnabled(RecyclerView.ViewHolder holder) {
      // The recent header counts as enabled only when more than three recent rooms exist, which is
      // also when it shows "All". Otherwise only room rows (type 0) are enabled.
      if (holder.getAdapterPosition() == 0 && getRecentRooms().size() > 3) {
        return true;
      }
      return holder.getItemViewType() == 0;
    }

    @Override
    public int getItemCount() {
      // Each non-empty section adds one header row plus its rooms. Recent rooms count at most
      // three: 5 recent and 2 trending give 4 + 3 = 7.
      int itemCount = 0;
      ArrayList<TopPeer> usersPeer = getRecentRooms();
      if (!usersPeer.isEmpty()) {
        itemCount += 1 + Math.min(usersPeer.size(), 3);
      }
      ArrayList<TopPeer> groupsPeer = getTrendingRooms();
      if (!groupsPeer.isEmpty()) {
        itemCount++;
        itemCount += groupsPeer.size();
      }
      return itemCount;
    }

    @Override
    public int getItemViewType(int i) {
      // type 1 is a section header
      int maxCount = Math.min(getRecentRooms().size(), 3);
      // Type 1 marks the header rows: position 0 and, when recent rooms exist, the row right after
      // them at maxCount + 1.
      if (i == 0 || maxCount > 0 && i == maxCount + 1) {
        return 1;
      }
      return 0;
    }
  }
}
