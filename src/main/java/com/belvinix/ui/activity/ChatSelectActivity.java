/*
 * Shows a chat picker. It lists the user's dialogs through an EmptyStateAdapter in choice mode. A
 * tap on a row looks up the user or room behind it and asks for confirmation in an alert; on OK it
 * hands a one-element id list to the registered OnChatsSelectedListener. onFragmentCreate
 * subscribes to seven NotificationCenter events and may start the first dialog load,
 * onNotification turns those events into cell refreshes through applyUpdateFlags, and
 * onFragmentDestroy removes the same seven subscriptions. Refreshes do nothing until createView
 * has run, because every refresh path checks the list or adapter field for null first.
 */
package com.belvinix.ui.activity;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.belvinix.ChatActivityLauncher;
import com.belvinix.ChatController;
import com.belvinix.ChatRights;
import com.belvinix.LocaleController;
import com.belvinix.NotificationCenter;
import com.belvinix.Session;
import com.belvinix.UserObjects;
import com.belvinix.UserRepository;
import com.belvinix.avatar.chat.R;
import com.belvinix.log.FileLog;
import com.belvinix.schema.DialogInfo;
import com.belvinix.schema.Room;
import com.belvinix.schema.User;
import com.belvinix.ui.adapter.EmptyStateAdapter;
import com.belvinix.ui.components.AlertDialog;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.components.LoadingView;
import com.belvinix.ui.components.RecyclerListView;
import com.belvinix.ui.frame.ActionBar;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.cell.ChatCell;
import com.belvinix.ui.theme.ThemeManager;

import java.util.ArrayList;

public class ChatSelectActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

	private RecyclerListView recyclerView;
	private ProgressBar progressBar;
	/**
	 * Receives the picked ids; while it is null, row taps are ignored and no confirmation alert is
	 * shown.
	 */
	private OnChatsSelectedListener selectListener;
	private EmptyStateAdapter adapter;
	/**
	 * One of the two views the list can use as its empty view; the progress bar is the other, and
	 * the choice is made in createView and again on DIALOGS_NEED_RELOAD.
	 */
	private View placeholderView;

	public interface OnChatsSelectedListener {
		void onChatsSelected(ChatSelectActivity fragment, ArrayList<Long> dids);
	}

	public ChatSelectActivity(Bundle args) {
		super(args);
	}

	/**
	 * Rebinds every row after the base refresh; before createView the adapter is still null and
	 * only the base work runs.
	 */
	@Override
	public void refreshAdapter() {
		super.refreshAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The click handler reads this field at tap time, so the listener may be set before or after
	 * createView.
	 */
	public void setSelectListener(OnChatsSelectedListener listener) {
		selectListener = listener;
	}

	/**
	 * Builds a FrameLayout holding the placeholder, the centred 40 by 40 progress bar and the
	 * full-size list; the list is added last, so it is drawn above the other two.
	 */
	@Override
	public View createView(Context context) {
		actionBar.setBackButtonImage(R.drawable.ic_arrow_back);
		actionBar.setTitle(LocaleController.getString("SelectChat", R.string.SelectChat));
		actionBar.setAllowOverlayTitle(true);
		actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarListener() {
			@Override
			public void onItemClick(int id) {
				// Only item id -1 closes the screen; any other id does nothing.
				if (id == -1) {
					finishFragment();
				}
			}
		});

		FrameLayout layout = new FrameLayout(context);
		fragmentView = layout;
		layout.setBackgroundColor(ThemeManager.getThemeColor("windowBackground2"));

		placeholderView = new LoadingView(context);
		placeholderView.setVisibility(View.GONE);
		layout.addView(placeholderView, LayoutHelper.createFrame(-1, -1, Gravity.CENTER));

		progressBar = new ProgressBar(context);
		progressBar.getIndeterminateDrawable().setColorFilter(ThemeManager.getThemeColor("windowBackgroundProgress"), PorterDuff.Mode.MULTIPLY);
		progressBar.setVisibility(View.GONE);
		layout.addView(progressBar, LayoutHelper.createFrame(40, 40, Gravity.CENTER, 0, 0, 0, 0));

		recyclerView = new RecyclerListView(context);
		recyclerView.setClipToPadding(false);
		recyclerView.setVerticalScrollBarEnabled(true);
		// Item and layout animations are switched off here, and predictive animations in the
		// layout manager below, so data changes redraw rows at once.
		recyclerView.setItemAnimator(null);
		recyclerView.setInstantClick(true);
		recyclerView.setLayoutAnimation(null);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
			@Override
			public boolean supportsPredictiveItemAnimations() {
				return false;
			}
		};
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setVerticalScrollbarPosition(LocaleController.isRTL ? RecyclerListView.SCROLLBAR_POSITION_LEFT : RecyclerListView.SCROLLBAR_POSITION_RIGHT);
		layout.addView(recyclerView, LayoutHelper.createFrame(-1, -1));
		recyclerView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// A tap is dropped when there is no listener, adapter or host activity, since the
				// pick could be neither confirmed in an alert nor delivered.
				if (selectListener == null || recyclerView == null || recyclerView.getAdapter() == null || getParentActivity() == null) {
					return;
				}
				// did stays 0 unless the current adapter is this screen's own and has a dialog at
				// the position; 0 means there is nothing to pick.
				long did = 0;
				if (recyclerView.getAdapter() == adapter) {
					DialogInfo dialog = adapter.getDialogAt(position);
					if (dialog == null) {
						return;
					}
					did = dialog.peerId;
				}
				if (did == 0) {
					return;
				}
				final ArrayList<Long> dids = new ArrayList<>();
				dids.add(did);
				String name;
				// The sign of the peer id picks the lookup: a positive id is a user id and a
				// negative one is a negated room id, so peer id -42 reads room 42. If no user or
				// room is found, the tap ends without an alert.
				if (did > 0) {
					User user = UserRepository.getInstance().getUser((int) did);
					if (user != null) {
						name = UserObjects.getUserName(user);
					} else {
						return;
					}
				} else {
					Room chat = ChatController.getInstance().getChat((int) -did);
					if (chat != null) {
						name = ChatRights.getChatTitle(chat);
					} else {
						return;
					}
				}
				// The listener is called only from the OK button with the single-entry dids list;
				// Cancel closes the alert without a callback.
				AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getParentActivity());
				builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
				builder.setMessage(LocaleController.formatString("SendMessageTo", R.string.SendMessageTo, name));
				builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), (dialogInterface, i) -> {
					selectListener.onChatsSelected(ChatSelectActivity.this, dids);
				});
				builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
				showDialog(builder.create());
			}
		});
		adapter = new EmptyStateAdapter(context, com.belvinix.ui.adapter.EmptyStateAdapter.DiscoverMode.CHOICE);
		recyclerView.setAdapter(adapter);

		// Picks the list's empty view from the launcher's state. When dialogs are loaded and the
		// list is empty, it uses the progress bar and hides the placeholder; otherwise it uses the
		// placeholder and hides the progress bar.
		if (ChatActivityLauncher.getInstance().dialogsLoaded && ChatActivityLauncher.getInstance().dialogs.isEmpty()) {
			placeholderView.setVisibility(View.GONE);
			recyclerView.setEmptyView(progressBar);
		} else {
			progressBar.setVisibility(View.GONE);
			recyclerView.setEmptyView(placeholderView);
		}
		return fragmentView;
	}

	/**
	 * Maps events to refresh flags. Chat and dialog loads pass 0, user, room and online changes
	 * pass 128, UPDATE_INTERFACES forwards the Integer in data[0], and DIALOGS_NEED_RELOAD either
	 * rebinds the whole adapter or passes 4.
	 */
	@Override
	public void onNotification(int id, Object... data) {
		if (id == NotificationCenter.CHATS_DID_LOAD) {
			applyUpdateFlags(0);
		} else if (id == NotificationCenter.UPDATE_INTERFACES) {
			int flags = (Integer) data[0];
			applyUpdateFlags(flags);
		} else if (id == NotificationCenter.USER_INFO_DID_CHANGE || id == NotificationCenter.CHAT_INFO_DID_CHANGE || id == NotificationCenter.CHAT_ONLINE_CHANGED) {
			applyUpdateFlags(128);
		} else if (id == NotificationCenter.DIALOGS_NEED_RELOAD) {
			if (adapter != null) {
				// A pending change in the adapter calls for a full rebind; without one, refreshing
				// the visible cells with flag 4 is enough.
				if (adapter.hasPendingChange()) {
					adapter.notifyDataSetChanged();
				} else {
					applyUpdateFlags(4);
				}
			}
			if (recyclerView != null) {
				// Repeats the empty-view choice from createView; any exception from it is logged
				// and does not leave onNotification.
				try {
					if (ChatActivityLauncher.getInstance().dialogsLoaded && ChatActivityLauncher.getInstance().dialogs.isEmpty()) {
						placeholderView.setVisibility(View.GONE);
						recyclerView.setEmptyView(progressBar);
					} else {
						progressBar.setVisibility(View.GONE);
						recyclerView.setEmptyView(placeholderView);
					}
				} catch (Exception e) {
					FileLog.e(e);
				}
			}
		} else if (id == NotificationCenter.DIALOGS_DID_LOAD) {
			applyUpdateFlags(0);
		}
	}

	/**
	 * Refreshes the visible chat cells; flag 4 rebuilds a cell completely,
	 * any other flags are passed on to the cell.
	 */
	private void applyUpdateFlags(int flags) {
		// Only the children attached to the list are walked; rows that are not on screen are not
		// touched here.
		if (recyclerView == null) return;
		int count = recyclerView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = recyclerView.getChildAt(i);
			if (child instanceof ChatCell) {
				ChatCell cell = (ChatCell) child;
				// Bit 4 takes priority: flags 132 (128 plus 4) makes each visible ChatCell call
				// refreshAll and never pass on the 128 bit, while flags 128 alone goes to
				// applyUpdates(128).
				if ((flags & 4) != 0) {
					cell.refreshAll();
				} else {
					cell.applyUpdates(flags);
				}
			}
		}
	}

	/**
	 * Observers are added only after the base class accepts creation; if super returns false,
	 * nothing is registered and nothing is loaded.
	 */
	@Override
	public boolean onFragmentCreate() {
		if (!super.onFragmentCreate()) {
			return false;
		}
		NotificationCenter.getInstance().addObserver(this, NotificationCenter.DIALOGS_NEED_RELOAD);
		NotificationCenter.getInstance().addObserver(this, NotificationCenter.UPDATE_INTERFACES);
		NotificationCenter.getInstance().addObserver(this, NotificationCenter.USER_INFO_DID_CHANGE);
		NotificationCenter.getInstance().addObserver(this, NotificationCenter.CHAT_INFO_DID_CHANGE);
		NotificationCenter.getInstance().addObserver(this, NotificationCenter.CHAT_ONLINE_CHANGED);
		NotificationCenter.getInstance().addObserver(this, NotificationCenter.CHATS_DID_LOAD);
		NotificationCenter.getInstance().addObserver(this, NotificationCenter.DIALOGS_DID_LOAD);
		// loadDialogs(0, 100, true) runs only while the static Session.initialLoadDone is false,
		// and the flag is set right after, so later openings of this screen skip the request.
		if (!Session.initialLoadDone) {
			ChatActivityLauncher.getInstance().loadDialogs(0, 100, true);
			Session.initialLoadDone = true;
		}
		return true;
	}

	/**
	 * Removes exactly the seven subscriptions added in onFragmentCreate; an event added there must
	 * also be removed here, or this fragment stays registered with the NotificationCenter.
	 */
	@Override
	public void onFragmentDestroy() {
		super.onFragmentDestroy();
		NotificationCenter.getInstance().removeObserver(this, NotificationCenter.DIALOGS_NEED_RELOAD);
		NotificationCenter.getInstance().removeObserver(this, NotificationCenter.UPDATE_INTERFACES);
		NotificationCenter.getInstance().removeObserver(this, NotificationCenter.USER_INFO_DID_CHANGE);
		NotificationCenter.getInstance().removeObserver(this, NotificationCenter.CHAT_INFO_DID_CHANGE);
		NotificationCenter.getInstance().removeObserver(this, NotificationCenter.CHAT_ONLINE_CHANGED);
		NotificationCenter.getInstance().removeObserver(this, NotificationCenter.CHATS_DID_LOAD);
		NotificationCenter.getInstance().removeObserver(this, NotificationCenter.DIALOGS_DID_LOAD);
	}
}
