/*
 * Shows the user's contacts in a sectioned list with a search field, and lets a tap either hand
 * the chosen User to a listener or open a chat with it. onFragmentCreate registers three
 * NotificationCenter observers and reads the mode flags from the arguments. createView then builds
 * the action bar, both adapters, the two empty views and the list. Typing in the search field
 * swaps the list between contactsAdapter and searchAdapter, and the click handlers resolve
 * positions through whichever adapter is active. Notifications refresh the list, the title or
 * individual cells, and onFragmentDestroy removes the same three observers.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinix.ChatActivityLauncher;
import com.belvinix.ContactDeleter;
import com.belvinix.ContactsController;
import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.MessagesController;
import com.belvinix.NotificationCenter;
import com.belvinix.UserRepository;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.User;
import com.belvinix.ui.adapter.DialogListAdapter;
import com.belvinix.ui.adapter.SearchAdapter;
import com.belvinix.ui.cell.FixedPositionView;
import com.belvinix.ui.cell.UserCell2;
import com.belvinix.ui.components.EmptyStateView2;
import com.belvinix.ui.components.RecyclerListView;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.components.AlertDialog;
import com.belvinix.ui.frame.ActionBar;
import com.belvinix.ui.frame.ActionBarMenu2;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.theme.ThemeManager;

import java.util.ArrayList;

public class ContactsSelectFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

	private DialogListAdapter contactsAdapter;
	private SearchAdapter searchAdapter;
	private EmptyContactsView emptyView;
	private EmptyStateView2 noResultView;
	private RecyclerListView recyclerView;
	/**
	 * True only while the search query is non-empty; set and cleared by the search listener.
	 */
	private boolean searching;
	/**
	 * True while the search field is expanded; the field can be open with an empty query, so
	 * clicks check both flags before treating positions as search results.
	 */
	private boolean searchOpen;
	private OnContactSelectedListener selectListener;
	/**
	 * Read from the "destroyAfterSelect" argument, default false; when set, the fragment finishes
	 * after a contact is returned.
	 */
	private boolean destroyAfterSelect;
	/**
	 * Read from the "returnAsResult" argument, default false; when set, taps return the User
	 * instead of opening a chat, long-press is disabled and the title reads "SelectContact".
	 */
	private boolean returnAsResult;

	/**
	 * Called from returnContact before the fragment may finish.
	 */
	public interface OnContactSelectedListener {
		void onContactSelected(User contact, ContactsSelectFragment fragment);
	}

	public ContactsSelectFragment(Bundle args) {
		super(args);
	}

	
	/**
	 * The listener may be null, in which case a selection only finishes the fragment if
	 * destroyAfterSelect is set.
	 */
	private void returnContact(User contact) {
		if(selectListener != null) selectListener.onContactSelected(contact, this);
		if(destroyAfterSelect) finishFragment();
	}

	/**
	 * Only the views currently attached to the list are visited, and only UserCell2 children
	 * receive the flags.
	 */
	private void applyFlagsToChildren(int flags) {
		if(recyclerView != null) {
			int count = recyclerView.getChildCount();
			for(int a = 0; a < count; a++) {
				View child = recyclerView.getChildAt(a);
				if (child instanceof UserCell2) {
					((UserCell2)child).applyFlags(flags);
				} 
			}
		}
	}

	/**
	 * The server's contacts changed: they are fetched again, and contactsDidLoad shows them.
	 */
	private void reloadContacts() {
		ContactsController.getInstance().reload();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter is created in createView, so it is still null if onResume runs before a view
		// exists.
		if(contactsAdapter != null) {
			contactsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View createView(Context context) {
		// Resets search state so the new view starts on the contacts adapter.
		searchOpen = false;
		searching = false;
		actionBar.setBackButtonImage(R.drawable.ic_arrow_back);
		actionBar.setAllowOverlayTitle(true);

		// returnAsResult is already set here because onFragmentCreate reads the arguments before
		// the view is built.
		if(returnAsResult) actionBar.setTitle(LocaleController.getString("SelectContact", R.string.SelectContact));
		else {
			int count = ContactsController.getInstance().getContactsCount();
			actionBar.setTitle(LocaleController.getPluralString("Contacts", count));
		}

		actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarListener() {
			@Override
			public void onItemClick(int id) {
				if(id == -1)
					finishFragment();
			}
		});

		ActionBarMenu2 item = actionBar.getActionBarMenu().addItem(0, R.drawable.ic_search);
		item.setSearchField(true);
		item.setSearchListener(new ActionBarMenu2.ActionBarMenuListener() {
			@Override
			public void onSearchExpand() {
				searchOpen = true;
			}

			@Override
			public void onSearchCollapse() {
				// Collapsing clears the query and restores the contacts adapter with its own empty
				// view.
				searchAdapter.setSearchQuery(null);
				searchOpen = false;
				searching = false;
				noResultView.setVisibility(View.GONE);
				recyclerView.setEmptyView(emptyView);
				recyclerView.setAdapter(contactsAdapter);
				contactsAdapter.notifyDataSetChanged();
			}

			@Override
			public void onSearchTextChanged(EditText editText) {
				// This listener is attached before searchAdapter is created further down in
				// createView, hence the null check.
				if(searchAdapter == null) return;
				String query = editText.getText().toString();
				// For example, typing "a" switches to searchAdapter with noResultView as the empty
				// view; erasing back to "" restores contactsAdapter and emptyView.
				if(query.length() != 0) {
					searching = true;
					if(recyclerView != null) {
						emptyView.setVisibility(View.GONE);
						recyclerView.setEmptyView(noResultView);
						recyclerView.setAdapter(searchAdapter);
						searchAdapter.notifyDataSetChanged();
					}
				} else {
					searching = false;
					noResultView.setVisibility(View.GONE);
					recyclerView.setEmptyView(emptyView);
					recyclerView.setAdapter(contactsAdapter);
					contactsAdapter.notifyDataSetChanged();
				}
				// The query is passed on after the adapter swap, for an empty query as well as a
				// non-empty one.
				searchAdapter.setSearchQuery(query);
			}
		});
		item.getSearchField().setHint(LocaleController.getString("Search", R.string.Search));

		fragmentView = new FrameLayout(context);
		fragmentView.setBackgroundColor(ThemeManager.getThemeColor("windowBackground2"));
		
		// Consume all touches so they don't reach fragments underneath
		fragmentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		FrameLayout frameLayout = (FrameLayout) fragmentView;
		searchAdapter = new SearchAdapter(context, false);
		// While a search request runs, the no-result view shows progress; when it ends, it shows
		// the "NoResult" text.
		searchAdapter.setOnSearchingChangedListener(new SearchAdapter.SearchingListener() {
			@Override
			public void onSearchingChanged(boolean searching_) {
				if(noResultView == null) return;
				if(searching_) noResultView.showProgress();
				else noResultView.showEmptyState();
			}
		});
		contactsAdapter = new DialogListAdapter(context);

		noResultView = new EmptyStateView2(context);
		noResultView.setShowAtCenter(true);
		noResultView.setText(LocaleController.getString("NoResult", R.string.NoResult));
		noResultView.showEmptyState();
		// Hidden at first; it only becomes the list's empty view once a non-empty query is typed.
		noResultView.setVisibility(View.GONE);
		frameLayout.addView(noResultView, LayoutHelper.createWeightedLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		emptyView = new EmptyContactsView(context);
		frameLayout.addView(emptyView, LayoutHelper.createFrameLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.START, 0, 0, 0, 0));

		recyclerView = new RecyclerListView(context);
		recyclerView.setEmptyView(emptyView);
		recyclerView.setSectionsType(1);
		recyclerView.setVerticalScrollBarEnabled(false);
		recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
		recyclerView.setAdapter(contactsAdapter);
		
		// The list is added after both empty views, so it is drawn above them.
		frameLayout.addView(recyclerView, LayoutHelper.createWeightedLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		recyclerView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				User user = null;
				
				// Both flags are needed; with the field open but empty, positions still belong to
				// contactsAdapter.
				if (searchOpen && searching) {
					user = (User) searchAdapter.getItemAt(position);
					if(user == null) return;

					// A result not yet among the contacts is added to UserRepository and
					// MessagesController before it is returned or its chat opened.
					if(searchAdapter.isNotInContacts(position)) {
						ArrayList<User> arr = new ArrayList<User>();
						arr.add(user);

						UserRepository.getInstance().addUsers(arr, false);
						MessagesController.getInstance().putUsers(arr, null, false, true);
					}
					
					if(returnAsResult) returnContact(user);
					else {
						Bundle bundle = new Bundle();
						// The chat is keyed by user.id under "user_id", and canOpenChat can
						// stop the navigation before any fragment is pushed.
						bundle.putInt("user_id", user.id);
						if(!ChatActivityLauncher.canOpenChat(bundle, ContactsSelectFragment.this)) return;
						presentFragment(new ChatActivity(bundle), true);
					}
				} else {
					// The flat list position is split into section and row; a negative value means
					// no child item sits there, and the tap is ignored, as is any item that is not
					// a User.
					int section = contactsAdapter.getSectionForPosition(position);
					int row = contactsAdapter.getPositionInSection(position);
					if(row < 0 || section < 0) return;
					Object item = contactsAdapter.getChildItem(section, row);
					if(!(item instanceof User)) return;
					user = (User) item;

					if(returnAsResult) returnContact(user);
					else {
						Bundle bundle = new Bundle();
						bundle.putInt("user_id", user.id);
						if(!ChatActivityLauncher.canOpenChat(bundle, ContactsSelectFragment.this)) return;
						presentFragment(new ChatActivity(bundle), true);
					}
				}

			}
		});
		recyclerView.setOnItemLongClickListener(new RecyclerListView.ItemLongClickListener() {
			@Override
			public boolean onItemLongClick(View view, int position) {
				// In returnAsResult mode long-press does nothing and returns false.
				if(returnAsResult) return false;
				
				Object item;
				if(searchOpen && searching) {
					// A null search item falls through the instanceof check below and returns
					// false.
					item = searchAdapter.getItemAt(position);
				} else {
					int section = contactsAdapter.getSectionForPosition(position);
					int row = contactsAdapter.getPositionInSection(position);
					if(row < 0 || section < 0) {
						return false;
					}
					item = contactsAdapter.getChildItem(section, row);
				}
				if(item instanceof User) {
					final User user = (User) item;
					AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getParentActivity());
					CharSequence[] items = new CharSequence[] {
							LocaleController.getString("Delete", R.string.Delete)
					};
					builder.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// The dialog has a single entry, so index 0 is Delete; the contact is
							// removed by id through ContactDeleter and then from
							// ContactsController.
							if(i == 0) {
								ContactDeleter.deleteContact(user.id);
								ArrayList<User> arr = new ArrayList<User>();
								arr.add(user);
								ContactsController.getInstance().deleteContacts(arr);
							}
						}
					});
					showDialog(builder.create());
					return true;
				}
				return false;
			}
		});
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// State 1 is RecyclerView.SCROLL_STATE_DRAGGING, so the keyboard is hidden when
				// the user starts dragging the list while search is open.
				if(newState == 1 && searchOpen) {
					AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
				}
			}
		});

		return fragmentView;
	}

	@Override
	public void didReceivedNotification(int id, Object... args) {
		// The title is rewritten as the plural contact count whenever contacts load, in either
		// mode.
		if(id == NotificationCenter.contactsDidLoad) {
			if(contactsAdapter != null) contactsAdapter.notifyDataSetChanged();
			if(actionBar != null) {
				int count = ContactsController.getInstance().getContactsCount();
				actionBar.setTitle(LocaleController.getPluralString("Contacts", count));
			}
		} else if(id == NotificationCenter.updateInterfaces) {
			// The first argument is an Integer bit mask.
			Integer mask = (Integer) args[0];
			// Cells are updated only if one of these three bits is set, and the whole mask is
			// passed on; for example, 0x18 reaches the cells while 0x4 alone is ignored.
			if ((mask & 0x20) != 0 || (mask & 0x10) != 0 || (mask & 8) != 0) {
				applyFlagsToChildren(mask);
			}
		} else if(id == NotificationCenter.contactsDidChange) {
			// A change only triggers a reload; the list itself is refreshed when contactsDidLoad
			// arrives.
			reloadContacts();
		}
	}

	@Override
	public boolean onFragmentCreate() {
		super.onFragmentCreate();
		// These three registrations are matched one for one by the removals in onFragmentDestroy.
		NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.contactsDidLoad);
		NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.updateInterfaces);
		NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.contactsDidChange);
		// Without arguments both mode flags stay false, so taps open chats.
		if(arguments != null) {
			destroyAfterSelect = arguments.getBoolean("destroyAfterSelect", false);
			returnAsResult = arguments.getBoolean("returnAsResult", false);
		}
		return true;
	}

	@Override
	public void onFragmentDestroy() {
		super.onFragmentDestroy();
		NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.contactsDidLoad);
		NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.updateInterfaces);
		NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.contactsDidChange);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the search field whenever the fragment pauses.
		if(actionBar != null) actionBar.closeSearchField();
	}

	/**
	 * Empty-list placeholder: an illustration, a title and a subtitle stacked in a vertical layout
	 * 320 wide, positioned by the onLayout below.
	 */
	private static class EmptyContactsView extends FrameLayout {

		private ImageView iconView;
		private TextView titleView;
		private TextView subtitleView;

		public EmptyContactsView(Context context) {
			super(context);
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			iconView = new ImageView(context);
			iconView.setScaleType(ImageView.ScaleType.CENTER);
			iconView.setImageResource(R.drawable.ill_nocontacts);
			linearLayout.addView(iconView, LayoutHelper.createLinearLayout(240, 160, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0));

			titleView = new TextView(context);
			titleView.setText(LocaleController.getString("NoContactsTitle", R.string.NoContactsTitle));
			titleView.setTextColor(ThemeManager.getThemeColor("windowBackgroundPrimaryText"));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			titleView.setGravity(Gravity.CENTER);
			titleView.setTypeface(AndroidUtilities.getTypeface(1));
			linearLayout.addView(titleView, LayoutHelper.createLinearLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 24, 0, 0));

			subtitleView = new TextView(context);
			subtitleView.setText(LocaleController.getString("NoContactsText", R.string.NoContactsText));
			subtitleView.setTextColor(ThemeManager.getThemeColor("windowBackgroundSecondaryText"));
			subtitleView.setLineSpacing(0, 1.2f);
			subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			subtitleView.setGravity(Gravity.CENTER);
			linearLayout.addView(subtitleView, LayoutHelper.createLinearLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 8, 0, 0));

			addView(linearLayout, LayoutHelper.createWeightedLayout(320, ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		// Children are centered horizontally and placed at a fifth of the height
		@Override
		protected void onLayout(boolean layoutChanged, int left, int top, int right, int bottom) {
			int width = right - left;
			int height = bottom - top;
			int count = getChildCount();

			for(int i = 0; i < count; i++) {
				View view = getChildAt(i);
				if(view.getVisibility() == GONE) {
					continue;
				}
				// FixedPositionView children are placed at the top-left corner at their measured
				// size instead of being centered.
				if(view instanceof FixedPositionView) {
					view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
				} else {
					// For example, width 1080 and a 960-wide child give left 60, and height 2000
					// gives top 400.
					int childLeft = (width - view.getMeasuredWidth()) / 2;
					int childTop = height / 5;
					view.layout(childLeft, childTop, childLeft + view.getMeasuredWidth(), childTop + view.getMeasuredHeight());
				}
			}
		}
	}
}
