/*
 * Shows a room's administrators and lets the user add or remove them. onFragmentCreate loads the
 * room and requests its full info. Each roomInfoDidLoad notification for this room then replaces
 * _chatFull and rebuilds the _admins and _members lists through reloadAdmins. The list shows an
 * "add" row above the admins. Tapping the "add" row opens a search over _members, and picking a
 * result calls setAdminRights. Tapping an admin offers to demote or remove them. setAdminRights
 * updates the cached participant entry and posts roomInfoDidLoad again, so this same fragment
 * receives it and refreshes its own lists.
 */
package com.belvinix.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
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
import com.belvinix.ChatActivityLauncher;
import com.belvinix.ChatController;
import com.belvinix.ChatRights;
import com.belvinix.ContactsController;
import com.belvinix.LocaleController;
import com.belvinix.MessagesController;
import com.belvinix.NotificationCenter;
import com.belvinix.Session;
import com.belvinix.UserRepository;
import com.belvinix.avatar.chat.R;
import com.belvinix.logging.FileLog;
import com.belvinix.schema.ParticipantWithPermissions;
import com.belvinix.schema.RangeRecord;
import com.belvinix.schema.Room;
import com.belvinix.schema.RoomFull;
import com.belvinix.schema.RoomParticipant;
import com.belvinix.schema.RoomParticipantDetailed;
import com.belvinix.schema.RoomParticipants;
import com.belvinix.schema.TlObject;
import com.belvinix.schema.User;
import com.belvinix.ui.cell.UserCell2;
import com.belvinix.ui.components.AlertDialog;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.components.RecyclerListView;
import com.belvinix.ui.components.SearchOverlayView;
import com.belvinix.ui.frame.ActionBar;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.theme.ThemeManager;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SetAdminsFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Created in createView and kept so notifications and onResume can refresh the rows; it stays
     * null until the view exists, which is why callers check it.
     */
    private AdminsAdapter _adapterAdmins;
    /**
     * Full-screen search overlay over the non-admin members, shown from the list's first row and
     * closed by back or by picking a result.
     */
    private SearchOverlayView _searchView;

    /**
     * Basic room record from onFragmentCreate, used for the megagroup check and for
     * ChatRights.canEditAdmins.
     */
    private Room _chat;
    /**
     * Holds user ids, rebuilt together with _members in reloadAdmins; a listed
     * participant lands in exactly one of the two lists.
     */
    private ArrayList<Integer> _admins = new ArrayList<>();
    /**
     * Latest full room info for _chatId, set only from a roomInfoDidLoad notification;
     * setAdminRights and reloadAdmins edit and read its owner.participants list.
     */
    private RoomFull _chatFull;
    private int _chatId;

    /**
     * User ids of listed participants that are not admins; it is the only source the search
     * overlay scans.
     */
    private ArrayList<Integer> _members = new ArrayList<>();

    public SetAdminsFragment(Bundle args) {
        super(args);
        customLayout = true;
    }

    /**
     * Sends the new rights, then mirrors the change in the locally held participant list so the
     * screen updates without waiting for the server. With admin false the rights object keeps its
     * default flags.
     */
    private void setAdminRights(User user, boolean admin) {
        RoomParticipants rights = new RoomParticipants();
        if (admin) {
            rights.flagOne = true;
            rights.flagTwo = true;
        }

        // The request to apply the rights is made before, and independently of, the local update
        // below, so it is sent even when _chatFull is not loaded yet.
        ChatController.setUserRights(_chatId, user, rights);

        boolean changed = false;

        if (_chatFull != null && _chatFull.owner != null) {
            for (int a = 0; a < _chatFull.owner.participants.size(); a++) {
                RoomParticipant part = _chatFull.owner.participants.get(a);
                // Participants are matched by inviterId against user.id, and only the first
                // match is replaced.
                if (part.inviterId == user.id) {
                    // Replace the participant entry with one matching the new role
                    if (admin) {
                        // The entry type is what reloadAdmins later classifies, so this swap is
                        // what moves the user between _admins and _members.
                        part = new ParticipantWithPermissions();
                        ((ParticipantWithPermissions) part).permissions = rights;
                    } else {
                        part = new RangeRecord();
                    }
                    // The new object starts blank, so the id that reloadAdmins resolves through
                    // UserRepository has to be copied over.
                    part.inviterId = user.id;
                    _chatFull.owner.participants.set(a, part);
                    changed = true;
                    break;
                }
            }
            if (changed) {
                // Posting roomInfoDidLoad with _chatFull re-enters didReceivedNotification here,
                // which rebuilds both lists and refreshes the adapter.
                MessagesController.getInstance().updateRoomInfo(_chatFull, true);
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.roomInfoDidLoad, _chatFull, false);
            }
        }

        // Posted on every call, even when no local entry was found or changed.
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.updateInterfaces, 4096);
    }

    /**
     * Sorts each participant of _chatFull into _admins or _members by the runtime type of its
     * entry. Participants whose user is not in UserRepository are skipped and appear in neither
     * list. If _chatFull is null both lists end up empty.
     */
    private void reloadAdmins() {
        _admins.clear();
        _members.clear();
        if (_chatFull != null && _chatFull.owner != null) {
            for (int a = 0; a < _chatFull.owner.participants.size(); a++) {
                RoomParticipant part = _chatFull.owner.participants.get(a);
                User user = UserRepository.getInstance().getUser(part.inviterId);
                if (user == null) continue;

                if (part instanceof ParticipantWithPermissions ||
                        part instanceof RoomParticipantDetailed) {
                    _admins.add(user.id);
                } else {
                    _members.add(user.id);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds every visible row so the cells read their users from UserRepository again when
        // the screen returns.
        if (_adapterAdmins != null) {
            _adapterAdmins.notifyDataSetChanged();
        }
    }

    @Override
    public View createView(Context context) {
        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        actionBar.setBackButtonImage(R.drawable.ic_arrow_back);
        // The action bar is added to this fragment's own FrameLayout below, so the list and
        // overlay margins are measured against it.
        actionBar.setAddToContainer(false);
        actionBar.setTitle(LocaleController.getString("SetAdmins", R.string.SetAdmins));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarListener() {
            @Override
            public void onItemClick(int id) {
                if (getParentActivity() == null) {
                    return;
                }

                // -1 is the only id this listener acts on; it closes the screen.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        frameLayout.addView(actionBar);

        RecyclerListView listViewAdmins = new RecyclerListView(context) {
            @Override
            public boolean hasOverlappingRendering() {
                return false;
            }
        };
        listViewAdmins.setPadding(0, AndroidUtilities.dp(8), 0, 0);
        listViewAdmins.setBackgroundColor(ThemeManager.getColor("windowBackground"));
        listViewAdmins.setVerticalScrollBarEnabled(false);
        // With no item animator and no layout animation, the rows change at once when
        // notifyDataSetChanged is called after a reload.
        listViewAdmins.setItemAnimator(null);
        listViewAdmins.setLayoutAnimation(null);
        listViewAdmins.setClipToPadding(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        layoutManager.setOrientation(1);
        listViewAdmins.setLayoutManager(layoutManager);
        frameLayout.addView(listViewAdmins, LayoutHelper.createFrame(-1, -1, Gravity.TOP | Gravity.START));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) listViewAdmins.getLayoutParams();
        // Places the list directly below the status bar plus the action bar, since all three share
        // one FrameLayout.
        layoutParams.topMargin = ActionBar.getCurrentActionBarHeight() + AndroidUtilities.statusBarHeight;
        listViewAdmins.setLayoutParams(layoutParams);
        listViewAdmins.setAdapter(_adapterAdmins = new AdminsAdapter(context));
        listViewAdmins.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Row 0 is the "add administrator" header; admin rows start at position 1.
                if (position == 0) {
                    _searchView.show();
                } else {
                    // Users without the right to edit admins can open the search but get no menu
                    // on an admin row.
                    if (!ChatRights.canEditAdmins(_chat)) {
                        return;
                    }

                    // Shifts past the header, so position 1 reads _admins.get(0).
                    position--;
                    final int uid = _admins.get(position);
                    // The current user's own row never opens the menu.
                    if (uid == Session.getClientUserId()) {
                        return;
                    }
                    AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getParentActivity());
                    builder.setItems(new CharSequence[]{
                            LocaleController.getString("UnsetAsAdmin", R.string.UnsetAsAdmin),
                            LocaleController.getString("DeleteBanUser", R.string.DeleteBanUser)
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Item 0 demotes through setAdminRights; item 1 removes the user from
                            // the room with the current _chatFull.
                            if (i == 0) {
                                User user = UserRepository.getInstance().getUser(uid);
                                setAdminRights(user, false);
                            } else if (i == 1) {
                                ChatActivityLauncher.getInstance()
                                        .deleteUserFromRoom(_chatId, UserRepository.getInstance().getUser(uid), _chatFull, true);
                            }
                        }
                    });
                    showDialog(builder.create());
                }
            }
        });

        _searchView = new SearchOverlayView(context, 1);
        _searchView.setDelegate(new SearchOverlayView.SearchDelegate() {
            @Override
            public int getResultCount() {
                // Derived from the screen height, for example 1920 px gives 480.
                return AndroidUtilities.displaySize.y / 4;
            }

            @Override
            public ArrayList<SearchOverlayView.SearchResult> search(String query) {
                // A null query is treated as empty, and every member is then returned.
                if (query != null)
                    query = query.trim().toLowerCase();
                else
                    query = "";

                ArrayList<SearchOverlayView.SearchResult> result = new ArrayList<>();
                for (int x = 0; x < _members.size(); x++) {
                    int uid = _members.get(x);
                    User user = UserRepository.getInstance().getUser(uid);
                    if (user == null)
                        continue;

                    String lastName = user.lastName;
                    // The display name is built from lastName and phone and lowercased, so
                    // matching compares lowercase text against the lowercased query.
                    String username = ContactsController.formatName(lastName, user.phone);
                    username = username.toLowerCase();

                    String tName = LocaleController.getInstance().getTranslitString(username);

                    // 1 = matched by name, 2 = matched by the "@" handle
                    int createResultFrom = -1;
                    if (query.length() > 0) {
                        // Matches when the name starts with the query or a later word starts with
                        // it; for "ann lee" the query "lee" matches through " lee". The
                        // transliterated form is tried the same way when it is not null.
                        if (username.startsWith(query) || username.contains(" " + query) || tName != null && (tName.startsWith(query) || tName.contains(" " + query))) {
                            createResultFrom = 1;
                        } else if (user.firstName != null && user.firstName.startsWith(query)) {
                            createResultFrom = 2;
                        }
                        if (createResultFrom == -1) {
                            continue;
                        }
                    }

                    SearchOverlayView.SearchResult sr = new SearchOverlayView.SearchResult();

                    sr.item = user;
                    // Only case 2 builds an "@"-prefixed title; case 1 and the empty-query case
                    // both use the name and phone.
                    if (createResultFrom != -1 && createResultFrom != 1) {
                        sr.title = AndroidUtilities.generateSearchName("@" + user.firstName, null, "@" + query);
                    } else {
                        sr.title = AndroidUtilities.generateSearchName(lastName, user.phone, query);
                    }

                    result.add(sr);
                }
                return result;
            }

            @Override
            public void select(TlObject item) {
                if (item instanceof User) {
                    // Promotes the picked user; the overlay is hidden whatever the picked item's
                    // type.
                    setAdminRights((User) item, true);
                }
                _searchView.hide();
            }
        });

        frameLayout.addView(_searchView, LayoutHelper.createFrame(-1, -1, Gravity.TOP | Gravity.START));
        layoutParams = (FrameLayout.LayoutParams) _searchView.getLayoutParams();
        // Only the status bar is reserved, so the overlay covers the action bar as well as the
        // list.
        layoutParams.topMargin = AndroidUtilities.statusBarHeight;
        _searchView.setLayoutParams(layoutParams);

        return fragmentView;
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter.roomInfoDidLoad) {
            RoomFull full = (RoomFull) args[0];
            // Notifications for other rooms are ignored; only this room's info replaces _chatFull.
            if (full.id == _chatId) {
                _chatFull = full;
                reloadAdmins();
                if (_adapterAdmins != null)
                    _adapterAdmins.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        if (_searchView.isShowing()) {
            _searchView.hide();
            // Returning false after hiding the overlay keeps the fragment open; back closes the
            // screen only when the search is not showing.
            return false;
        }
        return super.onBackPressed();
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        // A missing "room_id" gives 0, which then has to resolve to a room or creation fails.
        _chatId = arguments.getInt("room_id", 0);
        // Returning false from this method stops the fragment from opening, which happens when no
        // room can be found or it is not a megagroup.
        _chat = ChatController.getInstance().getRoom(_chatId);
        CountDownLatch latch = new CountDownLatch(1);
        if (_chat == null) {
            // Load the room from storage, waiting up to 3 seconds
            MessagesController.getInstance().getStorageQueue().postRunnable(new Runnable() {
                @Override
                public void run() {
                    _chat = MessagesController.getInstance().loadRoom(_chatId);
                    latch.countDown();
                }
            });
            try {
                // The wait is capped at 3 seconds, and an interruption is logged. If the load has
                // not finished by then, _chat is still null and creation fails.
                latch.await(3000, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                FileLog.error(e);
            }
            if (_chat == null) {
                return false;
            }
            // Puts the room loaded from storage into ChatController's in-memory store.
            ChatController.getInstance().putRoom(_chat, true);
        }
        // Only rooms that have admins (megagroups) open this screen.
        if (!_chat.isMegagroup) {
            return false;
        }
        // Requests the full info, whose result arrives as a roomInfoDidLoad notification. When the
        // room came from memory this latch has not been counted down here, so the next wait can
        // block for up to 3 seconds.
        MessagesController.getInstance().loadFullRoom(_chatId, false, latch);
        try {
            latch.await(3000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            FileLog.error(e);
        }
        // Registered only after the waits and only when creation succeeds; onFragmentDestroy
        // removes it.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.roomInfoDidLoad);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Unregisters so notifications stop reaching the fragment once it is destroyed.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.roomInfoDidLoad);
    }

    /**
     * Adapter over _admins with one header row ahead of them, so adapter position p shows
     * _admins.get(p - 1).
     */
    private class AdminsAdapter extends RecyclerListView.Adapter {
        private Context context;

        public AdminsAdapter(Context ctx) {
            context = ctx;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public int getItemCount() {
            // The count is the number of admins plus one for the header, for example 3 admins give
            // 4 rows. An empty list still shows the header.
            int count = _admins.isEmpty() ? 0 : _admins.size();
            count++;
            return count;
        }

        @Override
        public int getItemViewType(int i) {
            // Position 0 is type 1, the static "add" row; every later position is type 0, a user
            // cell.
            if (i > 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only user rows need binding; the header's content is set once in onCreateViewHolder.
            switch (holder.getItemViewType()) {
                case 0: {
                    UserCell2 cell = (UserCell2) holder.itemView;
                    // The user may be missing from UserRepository, in which case cell.setData
                    // receives null.
                    User user = UserRepository.getInstance().getUser(_admins.get(position - 1));
                    cell.setData(user, null);
                    cell.setHint(UserCell2.ContactStatus.ADMIN);
                    break;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case 0: {
                    view = new UserCell2(context, 12);
                    break;
                }
                case 1: {
                    view = new FrameLayout(context) {
                        @Override
                        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                            // Forces the header to the parent's full width and an exact 56 dp
                            // height whatever its children measure.
                            super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56), MeasureSpec.EXACTLY));
                        }
                    };
                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    imageView.setBackgroundResource(R.drawable.ic_person_add);
                    imageView.setColorFilter(new PorterDuffColorFilter(ThemeManager.getColor("windowBackgroundIcon"), PorterDuff.Mode.MULTIPLY));
                    ((FrameLayout) view).addView(imageView, LayoutHelper.createFrameWithMargins(-2, -2, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 0 : 16, 16, LocaleController.isRTL ? 16 : 0, 0));

                    TextView textView = new TextView(context);
                    textView.setTextColor(ThemeManager.getColor("windowBackgroundPrimaryText"));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    textView.setText(LocaleController.getString("AddAdministrator", R.string.AddAdministrator));
                    textView.setLines(1);
                    textView.setMaxLines(1);
                    textView.setSingleLine(true);
                    textView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
                    ((FrameLayout) view).addView(textView, LayoutHelper.createFrameWithMargins(-2, -2, LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT, LocaleController.isRTL ? 16 : 72, 17, LocaleController.isRTL ? 72 : 16, 0));
                }
            }
            // Only types 0 and 1 create a view; any other type returns null.
            if (view == null)
                return null;
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.ListViewHolder(view);
        }
    }
}
