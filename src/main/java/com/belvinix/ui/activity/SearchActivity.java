/*
 * Runs a full-screen search over users and rooms. Typed text goes from the action-bar search field
 * into SearchListAdapter, and a tapped result opens through openProfileOrChat: a user as a chat, a
 * room as a profile. The adapter reports its busy state back through a delegate, which switches
 * the empty view between progress and the no-result text. onFragmentCreate and onFragmentDestroy
 * add and remove the same five NotificationCenter subscriptions. onNotification rebinds the
 * adapter, refreshes nested lists or clears the search.
 */
package com.belvinix.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinix.AndroidUtilities;
import com.belvinix.ChatActivityLauncher;
import com.belvinix.ChatController;
import com.belvinix.LocaleController;
import com.belvinix.MessagesController;
import com.belvinix.NotificationCenter;
import com.belvinix.UserRepository;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.Room;
import com.belvinix.schema.TlObject;
import com.belvinix.schema.User;
import com.belvinix.ui.adapter.SearchListAdapter;
import com.belvinix.ui.cell.ClearSearchCell;
import com.belvinix.ui.components.AlertDialog;
import com.belvinix.ui.components.EmptyStateView2;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.components.RecyclerListView;
import com.belvinix.ui.frame.ActionBarMenuItem2;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.wallet.Keyboard;

import java.util.ArrayList;

public class SearchActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

	private RecyclerListView recyclerView;
	private SearchListAdapter searchAdapter;
	private EmptyStateView2 emptyView;

	/**
	 * The sign of id picks the target. A positive id is a user and opens a ChatActivity with
	 * user_id, unless ChatActivityLauncher.checkOpen returns false; any other id is a negated room
	 * id, so -42 opens a ProfileActivity for room 42 without animation.
	 */
	private void openProfileOrChat(int id) {
		Bundle args = new Bundle();
		BaseFragment fragment = null;
		boolean animated = true;
		if (id > 0) {
			args.putInt("user_id", id);
			if (!ChatActivityLauncher.checkOpen(args, this)) {
				return;
			}
			fragment = new ChatActivity(args);
		} else {
			args.putInt("room_id", -id);
			fragment = new ProfileActivity(args);
			animated = false;
		}
		presentFragment(fragment, animated);
	}

	/**
	 * Only children that are themselves RecyclerListViews are rebound, and only when bit 2 is set:
	 * flags 6 rebinds them, while the 0 sent for CHATS_DID_LOAD changes nothing.
	 */
	private void refreshItemAdapters(int flags) {
		if (recyclerView == null) return;
		int count = recyclerView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = recyclerView.getChildAt(i);
			if (child instanceof RecyclerListView && (flags & 2) != 0) {
				((RecyclerListView) child).getAdapter().notifyDataSetChanged();
			}
		}
	}

	/**
	 * Each time the search expands, the query text is emptied.
	 */
	@Override
	protected void onSearchStateChanged(boolean expanded, boolean b) {
		if (expanded) {
			actionBar.setSearchText("");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The search field is the screen's only control, so it opens with the screen.
		openSearch(false);
	}

	@Override
	public View createView(Context context) {
		actionBar.setBackButtonImage(R.drawable.ic_arrow_back);
		ActionBarMenuItem2 item = actionBar.createMenu().addItem(0, R.drawable.transparent);
		item.setSearchEnabled(true);
		item.setSearchListener(new ActionBarMenuItem2.ActionBarMenuListener() {
			@Override
			public void onSearchExpand() {
				openSearch(true);
			}

			// Collapsing the field only hides the keyboard; this listener does not reset the
			// adapter's search string.
			@Override
			public void onSearchCollapse() {
				Keyboard.showKeyboard(false);
			}

			@Override
			public void onTextChanged(EditText editText) {
				String text = editText.getText().toString();
				if (searchAdapter != null) {
					searchAdapter.setSearchString(text);
				}
			}
		});
		item.getSearchField().setHint(LocaleController.getString("Search", R.string.Search));
		item.setVisibility(View.GONE);

		FrameLayout frameLayout = new FrameLayout(context);
		fragmentView = frameLayout;
		// Returning true consumes every touch that reaches the root layout, so touches no child
		// handles stop here.
		frameLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		recyclerView = new RecyclerListView(context);
		recyclerView.setVerticalScrollBarEnabled(true);
		recyclerView.setItemAnimator(null);
		recyclerView.setInstantClick(true);
		recyclerView.setLayoutAnimation(null);
		recyclerView.setTag(Integer.valueOf(4));
		LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
			@Override
			public boolean supportsPredictiveItemAnimations() {
				return false;
			}
		};
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setVerticalScrollbarPosition(LocaleController.isRTL ? RecyclerListView.SCROLLBAR_POSITION_LEFT : RecyclerListView.SCROLLBAR_POSITION_RIGHT);
		frameLayout.addView(recyclerView, LayoutHelper.createLinear(-1, -1.0f));
		recyclerView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (recyclerView == null || recyclerView.getAdapter() == null || getParentActivity() == null) {
					return;
				}
				// did follows the sign rule of openProfileOrChat: a user keeps its positive id and
				// a room is negated, so room 42 becomes -42.
				long did = 0;
				if (recyclerView.getAdapter() == searchAdapter) {
					Object item = searchAdapter.getItem(position);
					if (item instanceof User) {
						User user = (User) item;
						did = user.id;
						// For a result the adapter flags as new at this position, the user is
						// first passed to setUserDeleted with false and to deleteDialogs, and only
						// then is the click recorded with onItemClicked.
						if (searchAdapter.isNewItem(position)) {
							ArrayList<TlObject> users = new ArrayList<>();
							users.add(user);
							UserRepository.getInstance().setUserDeleted(users, false);
							MessagesController.getInstance().deleteDialogs(users, null, false, true);
						}
						searchAdapter.onItemClicked(did, user);
					} else if (item instanceof Room) {
						Room chat = (Room) item;
						did = -chat.id;
						if (searchAdapter.isNewItem(position)) {
							ArrayList<TlObject> chats = new ArrayList<>();
							chats.add(chat);
							ChatController.getInstance().setChatDeleted(chats, false);
							MessagesController.getInstance().deleteDialogs(null, chats, false, true);
						}
						searchAdapter.onItemClicked(did, chat);
					}
				}
				// An item that is neither a user nor a room, or a tap while another adapter is
				// set, leaves did at 0 and opens nothing.
				if (did == 0) {
					return;
				}
				openProfileOrChat((int) did);
			}
		});
		recyclerView.setOnItemLongClickListener(new RecyclerListView.ItemLongClickListener() {
			@Override
			public boolean onItemLongClick(View view, int position) {
				if (getParentActivity() == null) {
					return false;
				}
				// Outside search mode every long press is consumed with no action. In search mode
				// a ClearSearchCell tagged 50 is left unconsumed, and any other row asks for
				// confirmation before clearSearchHistory runs.
				if (searchAdapter.isSearching()) {
					if (recyclerView.getAdapter() == searchAdapter) {
						if (view instanceof ClearSearchCell && view.getTag().equals(50)) {
							return false;
						}
						if (searchAdapter.isSearching()) {
							AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(context);
							builder.setTitle(LocaleController.getString("ClearSearchTitle", R.string.ClearSearchTitle));
							builder.setMessage(LocaleController.getString("ClearSearchText", R.string.ClearSearchText));
							builder.setPositiveButton(LocaleController.getString("ClearButton", R.string.ClearButton).toUpperCase(), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									searchAdapter.clearSearchHistory();
								}
							});
							builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
							showDialog(builder.create());
							return true;
						}
						return false;
					}
				} else {
					return true;
				}
				return false;
			}
		});
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerview, int newState) {
				// The keyboard is hidden when the user starts dragging the list, not when a fling
				// settles.
				if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
					AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
				}
			}
		});

		emptyView = new EmptyStateView2(context);
		emptyView.setVisibility(View.GONE);
		emptyView.setShowAtCenter(true);
		emptyView.setText(LocaleController.getString("NoResult", R.string.NoResult));
		emptyView.setSubText(LocaleController.getString("NoResultHint", R.string.NoResultHint));
		frameLayout.addView(emptyView, LayoutHelper.createFrame(-1, -1));
		// Returning false hides the keyboard on touch but still lets the empty view and its
		// parents handle the event.
		emptyView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
				return false;
			}
		});

		searchAdapter = new SearchListAdapter(context);
		// busy state switches the empty view between progress and the no-result text, and
		// onItemOpened reuses the same id-sign routing as a tap.
		searchAdapter.setDelegate(new SearchListAdapter.SearchListAdapterDelegate() {
			@Override
			public void onSearchingChanged(boolean searching) {
				if (emptyView == null) {
					return;
				} else if (searching) {
					emptyView.showProgress();
				} else {
					emptyView.showEmptyState();
				}
			}

			@Override
			public void onItemOpened(int did) {
				openProfileOrChat(did);
			}
		});
		recyclerView.setAdapter(searchAdapter);
		recyclerView.setEmptyView(emptyView);
		return fragmentView;
	}

	/**
	 * Result and dialog changes rebind the whole adapter, UPDATE_INTERFACES forwards the Integer
	 * flags in data[0] to refreshItemAdapters, CHATS_DID_LOAD passes 0, and SEARCH_CLEARED calls
	 * clearSearch.
	 */
	@Override
	public void onNotification(int id, Object... data) {
		if (id == NotificationCenter.SEARCH_RESULTS_CHANGED) {
			if (searchAdapter == null) return;
			searchAdapter.notifyDataSetChanged();
		} else if (id == NotificationCenter.DIALOGS_NEED_RELOAD) {
			if (searchAdapter == null) return;
			searchAdapter.notifyDataSetChanged();
		} else if (id == NotificationCenter.UPDATE_INTERFACES) {
			int flags = (Integer) data[0];
			refreshItemAdapters(flags);
		} else if (id == NotificationCenter.CHATS_DID_LOAD) {
			refreshItemAdapters(0);
		} else if (id == NotificationCenter.SEARCH_CLEARED) {
			clearSearch();
		}
	}

	/**
	 * Returns true after registering five observers; each one added here must also be removed in
	 * onFragmentDestroy.
	 */
	@Override
	public boolean onFragmentCreate() {
		super.onFragmentCreate();
		NotificationCenter.getInstance().addObserver(this, NotificationCenter.DIALOGS_NEED_RELOAD);
		NotificationCenter.getInstance().addObserver(this, NotificationCenter.SEARCH_RESULTS_CHANGED);
		NotificationCenter.getInstance().addObserver(this, NotificationCenter.UPDATE_INTERFACES);
		NotificationCenter.getInstance().addObserver(this, NotificationCenter.CHATS_DID_LOAD);
		NotificationCenter.getInstance().addObserver(this, NotificationCenter.SEARCH_CLEARED);
		return true;
	}

	@Override
	public void onFragmentDestroy() {
		super.onFragmentDestroy();
		NotificationCenter.getInstance().removeObserver(this, NotificationCenter.DIALOGS_NEED_RELOAD);
		NotificationCenter.getInstance().removeObserver(this, NotificationCenter.SEARCH_RESULTS_CHANGED);
		NotificationCenter.getInstance().removeObserver(this, NotificationCenter.UPDATE_INTERFACES);
		NotificationCenter.getInstance().removeObserver(this, NotificationCenter.CHATS_DID_LOAD);
		NotificationCenter.getInstance().removeObserver(this, NotificationCenter.SEARCH_CLEARED);
	}
}
