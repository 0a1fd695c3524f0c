/*
 * Fragment listing the contacts of the user named by the "user_id" argument, grouped under letter
 * headers, with a search mode that filters the same list. The request it sends is answered through
 * ContactsLoadCallback, LoadContactsTask, SortContactsTask and ApplyContactsTask, which write
 * loading, contacts, sections and sectionLetters back into these package-visible fields.
 * ContactsAdapter builds sectioned rows from those fields. SearchAdapter filters a snapshot of
 * contacts on a background queue after a short timer delay and replaces ContactsAdapter on the
 * list while the search text is non-empty. Tapping a row opens ProfileActivity for that user.
 */
package com.belvinix.ui.activity;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinix.AndroidUtilities;
import com.belvinix.ContactsController;
import com.belvinix.LocaleController;
import com.belvinix.NotificationCenter;
import com.belvinix.UserObjects;
import com.belvinix.UserRepository;
import com.belvinix.Utilities;
import com.belvinix.avatar.chat.R;
import com.belvinix.log.FileLog;
import com.belvinix.schema.ContactEntry;
import com.belvinix.schema.GetContactsRequest;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.User;
import com.belvinix.ui.cell.DialogItemView;
import com.belvinix.ui.cell.FixedPositionView;
import com.belvinix.ui.cell.LetterHeaderCell;
import com.belvinix.ui.cell.UserCell;
import com.belvinix.ui.cell.UserCell2;
import com.belvinix.ui.components.EmptyStateView2;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.components.RecyclerListView;
import com.belvinix.ui.frame.ActionBar;
import com.belvinix.ui.frame.ActionBarMenu2;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.theme.ThemeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ContactsScreen extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
	/**
	 * Id of the user whose contacts are listed; 0 means no id was given, and creation is refused.
	 */
	private int userId;
	ContactsAdapter contactsAdapter;
	EmptyContactsView emptyView;
	/**
	 * searchActive is true while the search field is expanded, and searching is true while it
	 * holds non-empty text; row clicks read search results only when both are true.
	 */
	private boolean searchActive, searching;
	private SearchAdapter searchAdapter;
	private EmptyStateView2 noResultsView;
	RecyclerListView listView;
	/**
	 * True while a request is in flight; it blocks duplicate requests and tells createView whether
	 * the progress bar should stand in as the empty view.
	 */
	boolean loading;
	ArrayList<ContactEntry> contacts = new ArrayList<>();
	/**
	 * Maps each section key to its contacts in name order; sectionLetters gives the display order
	 * of those keys, and the adapter indexes sections through it.
	 */
	HashMap<String, ArrayList<ContactEntry>> sections = new HashMap<String, ArrayList<ContactEntry>>();
	ArrayList<String> sectionLetters = new ArrayList<>();
	ProgressBar progressBar;

	public ContactsScreen(Bundle args) {
		super(args);
	}

	@Override
	public boolean onFragmentCreate() {
		boolean result = super.onFragmentCreate();
		if (result) {
			if (arguments != null) {
				userId = arguments.getInt("user_id", 0);
			}

			// Returning false refuses creation before any observer is registered or request is
			// sent.
			if (userId == 0) {
				return false;
			}

			NotificationCenter.getInstance().addObserver(this,
					NotificationCenter.interfacesUpdated);
			NotificationCenter.getInstance().addObserver(this,
					NotificationCenter.contactsLoaded);

			// The reply arrives asynchronously, before or after createView, which is why both
			// createView and ApplyContactsTask set the title and progress state.
			loadContacts(userId);
		}
		return result;
	}

	@Override
	public void onFragmentDestroy() {
		super.onFragmentDestroy();
		NotificationCenter.getInstance().removeObserver(this,
				NotificationCenter.interfacesUpdated);
		NotificationCenter.getInstance().removeObserver(this,
				NotificationCenter.contactsLoaded);
	}

	private void loadContacts(int userId) {
		// A call made while a request is pending is ignored; the flag is cleared by
		// LoadContactsTask on error or ApplyContactsTask on success.
		if (loading) {
			return;
		}

		loading = true;
		GetContactsRequest req = new GetContactsRequest();
		// The listed user's id travels in the request's offset field, with limit set to 0.
		req.offset = userId;
		req.limit = 0;
		
		NetworkManager.getInstance().sendRequest(req,
				new ContactsLoadCallback(this, userId));
	}

	@Override
	public void onPause() {
		super.onPause();
		if (actionBar != null) {
			actionBar.closeSearchField();
		}
	}

	private void updateContactStatus(int userId) {
		if (listView == null) {
			return;
		}
		// Only the currently attached children are refreshed; rows that are off-screen get current
		// data when they are bound again.
		int count = listView.getChildCount();
		for (int a = 0; a < count; a++) {
			View child = listView.getChildAt(a);
			if (child instanceof UserCell2) {
				((UserCell2) child).updateStatus(userId);
			}
		}
	}

	/**
	 * The account's own contacts changed, so the mutual hints are shown again.
	 */
	private void updateViews() {
		// Rebinding every row makes onBindItemView recompute the YOU or MUTUAL hint from
		// ContactsController; before createView there is no adapter and nothing happens.
		if (contactsAdapter != null) {
			contactsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (contactsAdapter != null) {
			contactsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View createView(Context context) {
		// The view can be rebuilt for the same fragment, so the search state is reset along with
		// the new adapters.
		searching = false;
		searchActive = false;

		actionBar.setBackButtonImage(R.drawable.ic_arrow_back);
		actionBar.setAllowOverlayTitle(true);
		actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarListener() {
			@Override
			public void onItemClick(int id) {
				// Only -1 is handled, and it closes the fragment; other menu ids are ignored here.
				if (id == -1) {
					finishFragment();
				}
			}
		});

		// Same rule ApplyContactsTask applies when data arrives: the plain title for an empty
		// list, and the plural form with the count otherwise.
		if (contacts.size() == 0) {
			actionBar.setTitle(LocaleController.getString(
					"Contacts", R.string.Contacts));
		} else {
			actionBar.setTitle(LocaleController.formatPluralString(
					"Contacts", contacts.size()));
		}

		ActionBarMenu2 searchItem = actionBar.createMenu().addItem(0, R.drawable.ic_search);
		searchItem.setIsSearchField(true);
		searchItem.setSearchListener(new ActionBarMenu2.ActionBarMenuListener() {
			@Override
			public void onSearchExpand() {
				searchActive = true;
			}

			@Override
			public void onSearchCollapse() {
				searchActive = false;
				searching = false;
				// A null query cancels any pending search timer and clears the old results, so
				// reopening search starts empty.
				searchAdapter.setQuery(null);
				noResultsView.setVisibility(View.GONE);
				listView.setEmptyView(emptyView);
				// Restores the contacts adapter and its empty view, undoing the switch made when
				// text was typed.
				listView.setAdapter(contactsAdapter);
				contactsAdapter.notifyDataSetChanged();
			}

			@Override
			public void onSearchTextChanged(EditText editText) {
				// Guards against text events arriving before createView has built the search
				// adapter.
				if (searchAdapter == null) {
					return;
				}

				String string = editText.getText().toString();
				// Non-empty text swaps in the search adapter with the no-results view as its empty
				// view; clearing the text swaps back without collapsing the field.
				if (string.length() != 0) {
					searching = true;
					if (listView != null) {
						emptyView.setVisibility(View.GONE);
						listView.setEmptyView(noResultsView);
						listView.setAdapter(searchAdapter);
						searchAdapter.notifyDataSetChanged();
					}
				} else {
					searching = false;
					noResultsView.setVisibility(View.GONE);
					listView.setEmptyView(emptyView);
					listView.setAdapter(contactsAdapter);
					contactsAdapter.notifyDataSetChanged();
				}
				// The progress state stays until publishResults calls showEmptyState. An empty
				// string is still passed to setQuery, and runSearch answers it with an empty
				// result.
				noResultsView.showProgress();
				searchAdapter.setQuery(string);
			}
		});
		searchItem.getSearchField().setHint(
				LocaleController.getString("Search", R.string.Search));

		fragmentView = new FrameLayout(context);
		fragmentView.setBackgroundColor(ThemeManager.getThemeColor("windowBackground2"));
		// Returning true consumes every touch on the background so it does not fall through to the
		// views beneath this fragment.
		fragmentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		FrameLayout frameLayout = (FrameLayout) fragmentView;

		contactsAdapter = new ContactsAdapter(context);

		searchAdapter = new SearchAdapter(context);
		noResultsView = new EmptyStateView2(context);
		noResultsView.setShowAtCenter(true);
		noResultsView.setText(LocaleController.getString("NoResult",
				R.string.NoResult));
		noResultsView.showEmptyState();
		noResultsView.setVisibility(View.GONE);
		// Children are added in this order, so the list, added last, is drawn above the empty,
		// no-results and progress views.
		frameLayout.addView(noResultsView, LayoutHelper.createFrame(
				-1, -1.0f));

		emptyView = new EmptyContactsView(context);
		frameLayout.addView(emptyView, LayoutHelper.createFrame(-1, -1,
				Gravity.TOP | Gravity.START, 0, 0, 0, 0));

		progressBar = new ProgressBar(context);
		progressBar.getIndeterminateDrawable().setColorFilter(
				ThemeManager.getThemeColor("windowBackgroundProgress"),
				PorterDuff.Mode.MULTIPLY);
		frameLayout.addView(progressBar, LayoutHelper.createFrame(40, 40,
				Gravity.CENTER, 0, 0, 0, 0));

		listView = new RecyclerListView(context);
		listView.setEmptyView(emptyView);
		listView.setSectionsType(1);
		listView.setVerticalScrollBarEnabled(false);
		listView.setLayoutManager(new LinearLayoutManager(context,
				LinearLayoutManager.VERTICAL, false));
		listView.setAdapter(contactsAdapter);
		frameLayout.addView(listView, LayoutHelper.createFrame(
				-1, -1.0f));

		listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Bundle args = null;
				ProfileActivity fragment = null;

				// Positions refer to the flat search result list only while search is expanded and
				// has text; otherwise they are mapped to a section and row of the sectioned
				// adapter.
				if (searchActive && searching) {
					User user = searchAdapter.getContact(position);
					if (user == null) {
						return;
					}
					
					args = new Bundle();
					args.putInt("user_id", user.id);
					fragment = new ProfileActivity(args);

					presentFragment(fragment, false);

				} else {
					int section = contactsAdapter.getSectionForPosition(position);
					int row = contactsAdapter.getPositionInSection(position);
					// A negative section or row has no contact behind it, so the click is ignored.
					if (row < 0 || section < 0) {
						return;
					}
					
					Object object = contactsAdapter.getContact(section, row);
					// getContact returns null for divider rows and for users missing from the
					// repository, so the instanceof check skips both.
					if (!(object instanceof User)) {
						return;
					}
					
					User user = (User) object;

					args = new Bundle();
					args.putInt("user_id", user.id);
					fragment = new ProfileActivity(args);

					presentFragment(fragment, false);
				}
			}
		});

		listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// State 1 is RecyclerView.SCROLL_STATE_DRAGGING: the keyboard is hidden as soon as
				// the user starts dragging the list while search is open.
				if (newState == 1) {
					if (searchActive) {
						AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
					}
				}
			}
		});

		// If the request is still running with nothing loaded, the progress bar acts as the empty
		// view; ApplyContactsTask switches it back when the data arrives after this point.
		if (loading && contacts.isEmpty()) {
			emptyView.setVisibility(View.GONE);
			listView.setEmptyView(progressBar);
		} else {
			progressBar.setVisibility(View.GONE);
			listView.setEmptyView(emptyView);
		}
		return fragmentView;
	}

	/**
	 * Section i is keyed by sectionLetters[i]. Each section lists its contacts followed by one
	 * divider row, except the last section, which has no divider. For example, sections A with 3
	 * contacts and B with 2 contacts report counts of 4 and 2. Row 3 of A is then the divider, of
	 * type 1, drawn as a DialogItemView.
	 */
	public class ContactsAdapter extends
			RecyclerListView.BaseListAdapter {
		private Context context;

		private ContactsAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Resolves a row to its User through the repository. It returns null for an out-of-range
		 * section, for the divider position (position equal to the list size), or when the
		 * repository has no such user.
		 */
		public Object getContact(int section, int position) {
			if (section < sectionLetters.size()) {
				ArrayList<ContactEntry> contacts = sections.get(sectionLetters
						.get(section));
				if (contacts != null
						&& position < contacts.size()) {
					return UserRepository
							.getInstance()
							.getUser(
									contacts.get(position).userId);
				}
			}
			return null;
		}

		@Override
		public boolean isEnabled(int section, int position) {
			return true;
		}

		@Override
		public int getSectionCount() {
			return sectionLetters.size();
		}

		@Override
		public int getCountForSection(int section) {
			int size = 0;
			if (section < sectionLetters.size()) {
				ArrayList<ContactEntry> contacts = sections.get(sectionLetters
						.get(section));
				if (contacts != null) {
					size += contacts.size();
				}
				// Adds the divider row to every section except the last.
				if (section != sectionLetters.size() - 1) {
					size++;
				}
			}
			return size;
		}

		@Override
		public View getSectionHeaderView(int section, View view) {
			if (view == null) {
				view = new LetterHeaderCell(context);
			}
			((LetterHeaderCell) view).setLetter(section < sectionLetters.size() ? sectionLetters
					.get(section) : "");
			return view;
		}

		@Override
		public void onBindItemView(int section, int position,
				RecyclerView.ViewHolder holder) {
			int viewType = holder.getItemViewType();
			// Only contact rows are bound; divider rows carry no data. getItemType returned 0
			// here, which guarantees that section and position index a real entry.
			if (viewType == 0) {
				UserCell2 userCell = (UserCell2) holder.itemView;
				ArrayList<ContactEntry> contacts = sections
						.get(sectionLetters
						.get(section));

				User user = UserRepository
						.getInstance()
						.getUser(
								contacts.get(position).userId);
				userCell.setData(user, null);

				UserCell2.ContactStatus status = UserCell2.ContactStatus.NONE;
				// The own account takes precedence over the mutual flag, so a user gets at most
				// one hint.
				if (UserObjects.isSelf(user)) {
					status = UserCell2.ContactStatus.YOU;
				} else if (ContactsController.getInstance()
						.isMutualContact(user.id)) {
					status = UserCell2.ContactStatus.MUTUAL;
				}
				userCell.setHint(status);
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(
				ViewGroup parent, int viewType) {
			View view;
			if (viewType != 0) {
				view = new DialogItemView(context);
				view.setPadding(AndroidUtilities.dp(16), 0,
						AndroidUtilities.dp(16), 0);
			} else {
				view = new UserCell2(context, 58, 1);
			}
			return new RecyclerListView.ListViewHolder(view);
		}

		@Override
		public int getItemType(int section, int position) {
			// Type 0 marks a real contact row. Type 1 covers the divider after the last contact
			// and any position or section out of range.
			if (section < sectionLetters.size()) {
				ArrayList<ContactEntry> contacts = sections.get(sectionLetters
						.get(section));
				if (contacts == null
						|| position >= contacts.size()) {
					return 1;
				}
				return 0;
			}
			return 1;
		}

	}

	/**
	 * Flat list of matching users, with resultTitles holding the highlighted title at the same
	 * index; both lists are replaced together only on the UI thread.
	 */
	private class SearchAdapter extends RecyclerListView.Adapter {
		private Timer searchTimer;
		private Context context;
		private ArrayList<User> results = new ArrayList<User>();
		private ArrayList<CharSequence> resultTitles = new ArrayList<CharSequence>();

		private SearchAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Runs on the search queue. Both the lowercased query and its transliteration are tried
		 * against the formatted name, that name's transliteration, and the username. A name
		 * matches if it starts with the term or contains it right after a space. For example, "an"
		 * matches "ann lee" and "bo anders" but not "joan".
		 */
		private void runSearch(final String query) {
			Utilities.searchQueue.postRunnable(new Runnable() {
				@Override
				public void run() {
					String search1 = query.trim().toLowerCase();
					if (search1.length() == 0) {
						publishResults(new ArrayList<User>(),
								new ArrayList<CharSequence>());
						return;
					}
					String search2 = LocaleController.getInstance()
							.transliterate(search1);
					// The transliteration is dropped when it adds nothing, so each distinct term
					// is tried once.
					if (search1.equals(search2) || search2.length() == 0) {
						search2 = null;
					}
					String search[] = new String[1
							+ (search2 != null ? 1 : 0)];
					search[0] = search1;
					if (search2 != null) {
						search[1] = search2;
					}

					ArrayList<User> resultArray = new ArrayList<User>();
					ArrayList<CharSequence> resultArrayNames = new ArrayList<CharSequence>();

					// Works on a snapshot so the loop does not see the list change while it runs
					// off the UI thread.
					ArrayList<ContactEntry> contacts = new ArrayList<ContactEntry>(
							ContactsScreen.this.contacts);
					for (int a = 0; a < contacts.size(); a++) {
						ContactEntry contact = contacts.get(a);
						User user = UserRepository.getInstance().getUser(
								contact.userId);

						String name = ContactsController.formatName(
								user.lastName, user.phone).toLowerCase();
						String name2 = LocaleController.getInstance()
								.transliterate(name);
						if (name.equals(name2)) {
							name2 = null;
						}

						// 1 means a name match, highlighted in the name, and 2 means a username
						// prefix match, shown as "@username". A name match wins, and the username
						// is compared as stored, without lowercasing.
						int found = 0;
						for (String q : search) {
							if (name.startsWith(q)
									|| name.contains(" " + q)
									|| name2 != null
									&& (name2.startsWith(q) || name2
											.contains(" "
													+ q))) {
								found = 1;
							} else if (user.username != null
									&& user.username.startsWith(q)) {
								found = 2;
							}

							if (found != 0) {
								if (found == 1) {
									resultArrayNames
											.add(AndroidUtilities.highlightName(
													user.lastName, user.phone, q));
								} else {
									resultArrayNames
											.add(AndroidUtilities.highlightName(
													"@" + user.username, null,
													"@" + q));
								}
								resultArray.add(user);
								// Stops at the first matching term, so each user is added at most
								// once and keeps the list order.
								break;
							}
						}
					}
					publishResults(resultArray, resultArrayNames);
				}
			});
		}

		private void publishResults(
				final ArrayList<User> resultArray,
				final ArrayList<CharSequence> resultArrayNames) {
			AndroidUtilities.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					// Results are swapped only on the UI thread, where the adapter reads them;
					// showEmptyState replaces the progress shown while typing.
					results = resultArray;
					resultTitles = resultArrayNames;
					noResultsView.showEmptyState();
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public boolean isItemRecyclable(RecyclerView.ViewHolder holder) {
			return true;
		}

		public User getContact(int position) {
			int size = results.size();
			if (position >= 0 && position < size) {
				return results.get(position);
			}
			return null;
		}

		/**
		 * Debounces typing by cancelling the previous timer and scheduling a new one that fires
		 * after 200 ms. The task cancels its own timer, so the 300 ms repeat never runs. For
		 * example, typing "a" then "ab" within 200 ms searches only "ab". A null query clears the
		 * results immediately without searching.
		 */
		public void setQuery(final String query) {
			try {
				if (searchTimer != null) {
					searchTimer.cancel();
				}
			} catch (Exception e) {
				FileLog.e(e);
			}
			if (query == null) {
				results.clear();
				resultTitles.clear();
				noResultsView.showEmptyState();
				notifyDataSetChanged();
			} else {
				searchTimer = new Timer();
				searchTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						try {
							searchTimer.cancel();
							searchTimer = null;
						} catch (Exception e) {
							FileLog.e(e);
						}
						runSearch(query);
					}
				}, 200, 300);
			}
		}

		@Override
		public int getItemCount() {
			return results.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			User u = getContact(position);
			if (u == null) {
				return;
			}
			String un = u.username;
			CharSequence name = null;
			CharSequence username = null;
			if (position < results.size()) {
				username = resultTitles.get(position);
				// a title that starts with "@username" is shown as the username, anything else as the name
				if (username == null || un == null || un.length() <= 0
						|| !username.toString().startsWith("@" + un)) {
					name = username;
					username = null;
				}
			}
			((UserCell) holder.itemView).setData(u, name, username);
			((UserCell) holder.itemView)
					.setUseSeparator(position != getItemCount() - 1
							&& position != results.size() - 1);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
				int i) {
			View view = new UserCell(context);
			return new RecyclerListView.ListViewHolder(view);
		}

	}

	// Notifications

	@Override
	public void didReceivedNotification(int id, Object... args) {
		// For interfacesUpdated, the visible cells are refreshed when any of bits 0x20, 0x10 or 8
		// is set, and the whole mask is passed on. contactsLoaded rebinds every row.
		if (id == NotificationCenter.interfacesUpdated) {
			int mask = (Integer) args[0];
			if ((mask & 0x20) != 0
					|| (mask & 0x10) != 0
					|| (mask & 8) != 0) {
				updateContactStatus(mask);
			}
		} else if (id == NotificationCenter.contactsLoaded) {
			updateViews();
		}
	}

	// Views

	class EmptyContactsView extends FrameLayout {
		private ImageView iconView;
		private TextView titleView;

		public EmptyContactsView(Context context) {
			super(context);

			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);

			iconView = new ImageView(context);
			iconView.setScaleType(ImageView.ScaleType.CENTER);
			iconView.setImageResource(R.drawable.ill_nocontacts);
			layout.addView(iconView, LayoutHelper.createLinear(240, 160,
					Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0));

			titleView = new TextView(context);
			titleView.setText(LocaleController.getString("NoContactsTitle",
					R.string.NoContactsTitle));
			titleView.setTextColor(ThemeManager
					.getThemeColor("windowBackgroundPrimaryText"));
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			titleView.setGravity(Gravity.CENTER);
			titleView.setTypeface(AndroidUtilities
					.getTypeface(Typeface.BOLD));

			layout.addView(titleView,
					LayoutHelper.createLinear(-2,
							-2,
							Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 24, 0, 0));
			// The content is a 320-wide block of wrapped height; onLayout positions it.
			addView(layout, LayoutHelper.createFrame(320,
					-2.0f));
		}

		/**
		 * Visible children are centred horizontally and placed one fifth of the way down, while
		 * FixedPositionView children are pinned to the top-left. For example, in a 1080x1500 frame
		 * a child 840 wide lands at x=120, y=300.
		 */
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			int height = b - t;
			int count = getChildCount();

			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() == GONE) {
					continue;
				}
				if (child instanceof FixedPositionView) {
					child.layout(0, 0, child.getMeasuredWidth(),
							child.getMeasuredHeight());
				} else {
					int x = (width - child.getMeasuredWidth()) / 2;
					int y = height / 5;
					child.layout(x, y, x + child.getMeasuredWidth(), y
							+ child.getMeasuredHeight());
				}
			}
		}
	}
}
