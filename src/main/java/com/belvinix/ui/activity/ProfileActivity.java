/*
 * Builds one profile screen as a vertical column of rows, chosen once in createView from the ids
 * read in onFragmentCreate. A tap on a row calls openRow with that row's id, which opens the
 * matching screen or panel. The action bar title, the room photo, the edit-room row and the album
 * list start from cached data and are refreshed by NotificationCenter events. onResume starts
 * those loads each time the screen comes back, and onEvent applies their answers. Observers are
 * added in onFragmentCreate and removed in onFragmentDestroy, so events only reach a screen that
 * is still alive.
 */
package com.belvinix.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.belvinix.AndroidUtilities;
import com.belvinix.ChatController;
import com.belvinix.ChatManager2;
import com.belvinix.ChatRights;
import com.belvinix.LocaleController;
import com.belvinix.NotificationCenter;
import com.belvinix.Session;
import com.belvinix.UserObjects;
import com.belvinix.UserRepository;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.Album;
import com.belvinix.schema.Room;
import com.belvinix.schema.RoomFull;
import com.belvinix.schema.RoomParticipant;
import com.belvinix.schema.User;
import com.belvinix.ui.cell.AlbumCellView;
import com.belvinix.ui.cell.TitleIconRow;
import com.belvinix.ui.coinpacks.StorePanel;
import com.belvinix.ui.coinpacks.WardrobePanel;
import com.belvinix.ui.coinpacks.WishlistPanel;
import com.belvinix.ui.components.AvatarImageView;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.frame.ActionBar;
import com.belvinix.ui.frame.BaseFragment;

import java.util.ArrayList;

/**
 * A user's profile ("user_id") or a room's ("room_id"), titled with its name, with rows to the
 * screens that belong to it: for the current user, the name, the contacts, the languages, the
 * blocked users, the wardrobe and a new album; for another user, the contacts and the wishlist;
 * for a user, the user's albums below, each opening its album; for a room, its photo, its
 * languages, its ages, its admins, its edit screen (for who may edit it) and its chat.
 */
public class ProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Both ids are read from the arguments. A nonzero userId makes every branch build a user's
     * profile, even if roomId is also set.
     */
    private int userId;
    private int roomId;
    /**
     * The last full info that roomInfoDidLoad delivered for this room. It stays null until then,
     * so isMember is false before the first load.
     */
    private RoomFull roomFull;
    /**
     * Created only for a room profile. onEvent uses it only on roomInfoDidLoad, and only a room
     * profile observes that event.
     */
    private TitleIconRow editRoomRow;
    private AvatarImageView roomPhotoView;
    /**
     * Created only for a user profile. DIALOG_LOADED fills it.
     */
    private LinearLayout albumsLayout;

    public ProfileActivity(Bundle args) {
        super(args);
    }

    /**
     * A bundle with neither id refuses the screen.
     */
    @Override
    public boolean onFragmentCreate() {
        // With null arguments both ids stay 0 and the screen is refused below.
        if (arguments != null) {
            userId = arguments.getInt("user_id", 0);
            roomId = arguments.getInt("room_id", 0);
        }
        if (userId == 0 && roomId == 0) {
            return false;
        }
        // A user profile listens for name changes and album loads. A room profile listens only for
        // its full info.
        if (userId != 0) {
            NotificationCenter.getInstance().addObserver(this, NotificationCenter.userUpdated);
            NotificationCenter.getInstance().addObserver(this, NotificationCenter.DIALOG_LOADED);
        } else {
            NotificationCenter.getInstance().addObserver(this, NotificationCenter.roomInfoDidLoad);
        }
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // All three observers are removed whatever kind of profile this is, so whichever ones
        // onFragmentCreate added are gone.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.userUpdated);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.roomInfoDidLoad);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.DIALOG_LOADED);
    }

    /**
     * A user's albums, or a room's full info (for its title and photo), load each time the profile
     * comes to the front, so an album made or a room edited meanwhile is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (userId != 0) {
            // The albums are not returned here. They arrive later as DIALOG_LOADED with this user
            // id.
            ChatManager2.getInstance().loadDialog(userId, 0, 100, false);
        } else {
            // The answer arrives as roomInfoDidLoad and is handled in onEvent.
            ChatController.getInstance().loadRoomInfo(roomId, true);
        }
    }

    private boolean isSelf() {
        // The userId check keeps a room profile, whose userId is 0, from counting as the current
        // user.
        return userId != 0 && userId == Session.getClientUserId();
    }

    private User getUser() {
        User user = UserRepository.getInstance().getUser(userId);
        // The current user may be missing from the repository, so the session's user is used
        // instead.
        if (user == null && isSelf()) {
            user = Session.getCurrentUser();
        }
        return user;
    }

    private String getTitle() {
        if (userId != 0) {
            return UserObjects.getUserName(getUser());
        }
        Room room = ChatController.getInstance().getRoom(roomId);
        // A room that is not cached yet gets an empty title. roomInfoDidLoad sets the title again
        // later.
        return room != null && room.title != null ? room.title : "";
    }

    /**
     * The room's photo (its first location), fetched from the backend when it is not on this device.
     */
    private void showRoomPhoto() {
        Room room = ChatController.getInstance().getRoom(roomId);
        roomPhotoView.loadImage(room != null && room.photo != null ? room.photo.first : null, "64_64", null);
    }

    /**
     * Row ids passed to addRow and switched on in openRow. They only need to be distinct.
     */
    private static final int ROW_EDIT_NAME = 0;
    private static final int ROW_LANGUAGES = 1;
    private static final int ROW_BLOCKED_USERS = 2;
    private static final int ROW_ROOM_LANGUAGES = 3;
    private static final int ROW_ROOM_AGES = 4;
    private static final int ROW_WARDROBE = 5;
    private static final int ROW_WISHLIST = 6;
    private static final int ROW_CONTACTS = 7;
    private static final int ROW_ROOM_ADMINS = 8;
    private static final int ROW_EDIT_ROOM = 9;
    private static final int ROW_ROOM_CHAT = 10;
    private static final int ROW_NEW_ALBUM = 11;

    /**
     * Adds a full-width row 48 high whose click goes to openRow with its id. The row is returned
     * so the caller can keep it, as createView does with the edit-room row.
     */
    private TitleIconRow addRow(LinearLayout layout, final int row, String title, int icon) {
        TitleIconRow cell = new TitleIconRow(layout.getContext());
        cell.setTitle(title, icon);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRow(row);
            }
        });
        layout.addView(cell, LayoutHelper.createLinear(-1, 48, Gravity.TOP));
        return cell;
    }

    /**
     * The current user's wardrobe over host, as the wardrobe row and the room chat open it.
     */
    static void openWardrobe(BaseFragment host, User user) {
        new StorePanel(host, user, new WardrobePanel(host.getParentActivity(), false)).show();
    }

    private Bundle roomArgs() {
        // Every room screen opened from here gets a fresh bundle holding only the room id.
        Bundle args = new Bundle();
        args.putInt("room_id", roomId);
        return args;
    }

    private boolean isMember() {
        // Membership is read from the participants of roomFull's owner. Before roomFull arrives
        // nobody counts as a member, so an early tap goes through joinRoom.
        if (roomFull != null && roomFull.owner != null) {
            for (RoomParticipant part : roomFull.owner.participants) {
                if (part.userId == Session.getClientUserId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A member opens the room's chat; anyone else joins the room first (messages.join), as the
     * feed's Join button does, and the chat opens once joined.
     */
    private void openRoomChat() {
        if (isMember()) {
            presentFragment(new ChatActivity(roomArgs()));
            return;
        }
        ChatController.getInstance().joinRoom(roomId, () -> presentFragment(new ChatActivity(roomArgs())));
    }

    /**
     * Lists the user's albums as rows, each opening its album (an album's id is its createdDate).
     */
    private void showAlbums(ArrayList<Album> albums) {
        // Rows from an earlier load are dropped, so repeated loads from onResume do not duplicate
        // albums.
        albumsLayout.removeAllViews();
        for (final Album album : albums) {
            AlbumCellView cell = new AlbumCellView(albumsLayout.getContext());
            cell.setAlbum(album);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    args.putInt("album_id", album.createdDate);
                    presentFragment(new AlbumFragment(args));
                }
            });
            albumsLayout.addView(cell, LayoutHelper.createLinear(-1, 64, Gravity.TOP));
        }
    }

    /**
     * Each tap opens a new screen, so a screen closed before can be opened again.
     */
    private void openRow(int row) {
        switch (row) {
            case ROW_EDIT_NAME:
                presentFragment(new EditNameFragment());
                break;
            case ROW_LANGUAGES:
                presentFragment(LanguageListActivity.Companion.newEmptyInstance());
                break;
            case ROW_BLOCKED_USERS:
                presentFragment(new BlockedUsersFragment());
                break;
            case ROW_ROOM_LANGUAGES:
                presentFragment(LanguageListActivity.Companion.newInstance(roomId));
                break;
            case ROW_ROOM_AGES:
                presentFragment(AgeListActivity.Companion.create(roomId));
                break;
            case ROW_CONTACTS: {
                Bundle args = new Bundle();
                // The contacts screen gets this profile's user id, the current user's or another
                // user's.
                args.putInt("user_id", userId);
                presentFragment(new ContactsScreen(args));
                break;
            }
            case ROW_WARDROBE:
                openWardrobe(this, getUser());
                break;
            case ROW_ROOM_ADMINS:
                presentFragment(new SetAdminsFragment(roomArgs()));
                break;
            case ROW_EDIT_ROOM:
                presentFragment(new RoomEditScreen(roomArgs()));
                break;
            case ROW_ROOM_CHAT:
                openRoomChat();
                break;
            case ROW_NEW_ALBUM:
                presentFragment(new NewAlbumActivity());
                break;
            case ROW_WISHLIST:
                // This row exists only when getUser was non-null in createView, so the panel gets
                // a user here.
                new StorePanel(this, getUser(), new WishlistPanel(getParentActivity())).show();
                break;
        }
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back);
        // The title may still be empty or out of date at this point. userUpdated and
        // roomInfoDidLoad set it again.
        actionBar.setTitle(getTitle());
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Returning true consumes the touches that reach the layout itself, so they go no further
        // than this screen.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        fragmentView = layout;

        // The current user gets six rows of their own. Another user gets contacts and, if known,
        // the wishlist. A room gets its photo and then the room rows.
        if (isSelf()) {
            addRow(layout, ROW_EDIT_NAME, LocaleController.getString("EditName", R.string.EditName), R.drawable.ic_person);
            addRow(layout, ROW_CONTACTS, LocaleController.getString("Contacts", R.string.Contacts), R.drawable.ic_groups);
            addRow(layout, ROW_LANGUAGES, LocaleController.getString("Language", R.string.Language), R.drawable.ic_language);
            addRow(layout, ROW_BLOCKED_USERS, LocaleController.getString("BlockedUsers", R.string.BlockedUsers), R.drawable.ic_privacy);
            addRow(layout, ROW_WARDROBE, LocaleController.getString("Wardrobe", R.string.Wardrobe), R.drawable.ic_bought_items);
            addRow(layout, ROW_NEW_ALBUM, LocaleController.getString("NewAlbum", R.string.NewAlbum), R.drawable.ic_album);
        } else if (userId != 0) {
            addRow(layout, ROW_CONTACTS, LocaleController.getString("Contacts", R.string.Contacts), R.drawable.ic_groups);
            // The store panel shows a user it has.
            if (getUser() != null) {
                addRow(layout, ROW_WISHLIST, LocaleController.getString("Wishlist", R.string.Wishlist), R.drawable.ic_wishlist);
            }
        } else {
            roomPhotoView = new AvatarImageView(context);
            roomPhotoView.setRoundRadius(AndroidUtilities.dp(32));
            layout.addView(roomPhotoView, LayoutHelper.createLinear(64, 64, Gravity.CENTER_HORIZONTAL, 0, 16, 0, 16));
            showRoomPhoto();
            addRow(layout, ROW_ROOM_LANGUAGES, LocaleController.getString("RoomLanguage", R.string.RoomLanguage), R.drawable.ic_language);
            addRow(layout, ROW_ROOM_AGES, LocaleController.getString("AgeOfParticipants", R.string.AgeOfParticipants), R.drawable.ic_users);
            addRow(layout, ROW_ROOM_ADMINS, LocaleController.getString("SetAdmins", R.string.SetAdmins), R.drawable.ic_groups);
            editRoomRow = addRow(layout, ROW_EDIT_ROOM, LocaleController.getString("EditRoom", R.string.EditRoom), R.drawable.ic_person);
            // Visibility follows the cached room now and is recomputed on each roomInfoDidLoad, so
            // the row can appear once the room's rights are known.
            editRoomRow.setVisibility(ChatRights.canEditRoom(ChatController.getInstance().getRoom(roomId)) ? View.VISIBLE : View.GONE);
            addRow(layout, ROW_ROOM_CHAT, LocaleController.getString("OpenChat", R.string.OpenChat), R.drawable.ic_sendmessage24);
        }
        // Both user branches get an empty album container below their rows, which DIALOG_LOADED
        // fills.
        if (userId != 0) {
            albumsLayout = new LinearLayout(context);
            albumsLayout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(albumsLayout, LayoutHelper.createLinear(-1, -2, Gravity.TOP));
        }
        return fragmentView;
    }

    @Override
    public void onEvent(int id, Object... args) {
        // Events are ignored while there is no action bar to update.
        if (actionBar == null) {
            return;
        }
        if (id == NotificationCenter.roomInfoDidLoad) {
            RoomFull full = (RoomFull) args[0];
            // Every room's info load uses the same event, so only the one whose id matches this
            // room is taken.
            if (full != null && full.id == roomId) {
                roomFull = full;
                actionBar.setTitle(getTitle());
                showRoomPhoto();
                editRoomRow.setVisibility(ChatRights.canEditRoom(ChatController.getInstance().getRoom(roomId)) ? View.VISIBLE : View.GONE);
            }
        } else if (id == NotificationCenter.userUpdated) {
            actionBar.setTitle(getTitle());
        } else if (id == NotificationCenter.DIALOG_LOADED && (Integer) args[0] == userId) {
            @SuppressWarnings("unchecked")
            ArrayList<Album> albums = (ArrayList<Album>) args[1];
            showAlbums(albums);
        }
    }
}
