/*
 * Lets the user choose who may see one album: everybody, contacts (its row is hidden), nobody, or
 * only a hand-picked list of users. registerListeners resolves the album from the "album_id"
 * argument, derives privacyLevel and selectedUserIds from the cached participant rules in
 * loadPrivacy, and asks for fresh chat info, whose CHAT_INFO_DID_LOAD event runs loadPrivacy
 * again. onCreateView builds one radio row per level plus a manage-users row, and every change
 * goes through refreshOptions to redraw the checks and counts. saveSettings turns the chosen level
 * and user list back into rules, sends them, and caches the rules the server returns.
 */
package com.belvinix.ui.activity;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.NotificationCenter;
import com.belvinix.NotificationCenter.NotificationCenterDelegate;
import com.belvinix.ContactsController;
import com.belvinix.UserObjects;
import com.belvinix.UserRepository;
import com.belvinix.TextFormatter;
import com.belvinix.schema.Album;
import com.belvinix.schema.AlbumPrivacyRules;
import com.belvinix.schema.User;
import com.belvinix.schema.StatusNotice;
import com.belvinix.schema.AdminRole;
import com.belvinix.schema.ContactsRule;
import com.belvinix.schema.IntVectorMessageA;
import com.belvinix.schema.EmptyAck2;
import com.belvinix.schema.PrivacyRule;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.SyncMessage;
import com.belvinix.schema.StatusRequest;
import com.belvinix.schema.IdListBox;
import com.belvinix.schema.SetPrivacyRequest2;
import com.belvinix.schema.EmptyMarker2;
import com.belvinix.schema.TlObject;
import com.belvinix.schema.ResultCallback;
import com.belvinix.ChatUtils;
import com.belvinix.MessagesController;
import com.belvinix.ChatManager2;
import com.belvinix.avatar.chat.R;
import com.belvinix.ui.components.AlertDialog.AlertDialogBuilder;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.frame.ActionBar;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.cell.RadioCell;
import com.belvinix.ui.theme.ThemeManager;

import java.util.ArrayList;

public class AlbumPrivacyFragment extends BaseFragment implements NotificationCenterDelegate {

    /**
     * Selected radio index 0..3, matching the rows in optionViews: 0 everybody, 1 contacts, 2
     * nobody, 3 nobody except the selected users.
     */
    private int privacyLevel;
    /**
     * Contact total shown under the contacts row; refreshed from ContactsController at
     * registration and on each CONTACTS_DID_LOAD.
     */
    private int contactCount;
    private int albumId;
    private static int doneMenuId = 1;
    /**
     * User ids for the exception list; created in loadPrivacy, which runs during
     * registerListeners, so it exists before any view reads it.
     */
    private ArrayList<Integer> selectedUserIds;
    private View doneButton;
    private Album album;

    /**
     * Filled in onCreateView; until then every slot is null, which refreshOptions and
     * updateUsersDescription check for.
     */
    private RadioCell optionViews[] = new RadioCell[4];

    public AlbumPrivacyFragment(Bundle bundle) {
        super(bundle);
    }

    /**
     * Builds the request from current state: an id list of the selected users, then one rule for
     * levels 0–2. Level 3 adds no extra rule, so only the id list is sent.
     */
    private void saveSettings() {
        SetPrivacyRequest2 request = new SetPrivacyRequest2();
        request.privacyFlags = albumId;
        
        if (selectedUserIds.size() > 0) {
            IntVectorMessageA photoGroup = new IntVectorMessageA();
            
            // Ids the local UserRepository cannot resolve are skipped, so the sent list can be
            // shorter than selectedUserIds.
            for (int a = 0; a < selectedUserIds.size(); a++) {
                User user = UserRepository.getInstance().getUser(selectedUserIds.get(a));
                if (user == null) {
                    continue;
                }
                photoGroup.tags.add(user.id);
            }
            
            request.rules.add(photoGroup);
        }
        
        if (privacyLevel == 0) {
            request.rules.add(new AdminRole());
        } else if (privacyLevel == 1) {
            request.rules.add(new ContactsRule());
        } else if (privacyLevel == 2) {
            request.rules.add(new EmptyAck2());
        }
        
        // The callback may run off the main thread, so its handling is posted to the UI thread
        // before touching dialogs or caches.
        NetworkManager.getInstance().sendRequest(request, new ResultCallback() {
            @Override
            public void onResult(final TlObject response, final StatusNotice error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error!=null) {
                            showError();
                        } else {
                            // On success the users in denyRules are stored, and allowRules replace
                            // the cached participants for this album, the same list loadPrivacy
                            // reads back.
                            AlbumPrivacyRules privacyRules = (AlbumPrivacyRules) response;
                            UserRepository.getInstance().putUsers(privacyRules.denyRules, false);
                            ChatManager2.getInstance().setParticipants(albumId, privacyRules.allowRules);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns early once the fragment is detached, because the dialog needs an activity.
     */
    private void showError() {
        if (getParentActivity() == null) {
            return;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(getParentActivity());
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
        builder.setMessage("Error");
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
        showDialog(builder.create());
    }

    /**
     * Called both from refreshOptions and from the contacts event; it returns early until the
     * views exist.
     */
    private void updateUsersDescription() {
        if (optionViews[1] == null) {
            return;
        }
        optionViews[1].setDescription(LocaleController.formatString("YouHave", R.string.YouHave, LocaleController.getPluralString("Contacts", contactCount)));
    }

    /**
     * Rows are created together, so the first null slot means none exist yet and the loop stops.
     * Only row 3 gets a count, e.g. three selected users give the plural "Members" text for 3.
     */
    private void refreshOptions() {
        for (int a = 0; a < optionViews.length; a++) {
            if (optionViews[a] == null) {
                break;
            }
            optionViews[a].setChecked(a == privacyLevel , true);
            if (a == 3) {
                optionViews[a].setDescription(LocaleController.getPluralString("Members", selectedUserIds.size()));
            }
        }

        updateUsersDescription();
    }

    /**
     * Maps cached rules to a level. An IdListBox adds its users; SyncMessage, StatusRequest and
     * EmptyMarker2 set type 0, 1 or 2, and the last one seen wins. With no type rule, an empty
     * user list means everybody and a non-empty one means level 3. For example, a single IdListBox
     * holding ids 5 and 7 gives type -1 with two users, so privacyLevel is 3.
     */
    private void loadPrivacy() {
        selectedUserIds=new ArrayList<>();
        ArrayList<PrivacyRule> privacyRules = ChatManager2.getInstance().getParticipants(albumId);

        if (privacyRules != null && privacyRules.size() != 0) {
            int type = -1;
            for (int a = 0; a < privacyRules.size(); a++) {
                PrivacyRule rule = privacyRules.get(a);
                if (rule instanceof IdListBox) {
                    selectedUserIds.addAll(rule.userIds);
                 } else if (rule instanceof SyncMessage) {
                    type = 0;
                } else if (rule instanceof StatusRequest) {
                    type = 1;
                } else if (rule instanceof EmptyMarker2) {
                    type = 2;
                }

            }

            if (type == 0 || (type == -1 && selectedUserIds.isEmpty())) {
                privacyLevel = 0;
            } else if (type == 1) {
                privacyLevel = 1;
            } else if (type == 2) {
                privacyLevel = 2;
            } else {
                privacyLevel = 3;
            }
            refreshOptions();
        } else {
            // With no cached rules, unrestricted albums default to everybody and restricted ones
            // to nobody. The option rows are refreshed to match.
            privacyLevel = !ChatUtils.isRestricted(album) ? 0 : 2;
            refreshOptions();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(Context context) {
        // The album title is formatted at 13dp for the action bar subtitle.
        CharSequence title = TextFormatter.formatText(album.title, null, AndroidUtilities.dp(13), false);
        
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back);
        actionBar.setTitle(LocaleController.getString("ManageAccess", R.string.ManageAccess));
        actionBar.setSubtitle(title);

        int color;
        // The icon tint depends on the user found by album.photoCount: if that user exists and
        // UserObjects.isVerified is true, a fixed colour is used; otherwise the header text theme
        // colour is used.
        User user = UserRepository.getInstance().getUser(album.photoCount);
        color=user!=null&& UserObjects.isVerified(user)? 0xFFAD3A6F : ThemeManager.getThemeColor("windowBackgroundHeaderText");

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button; the done item saves first and then closes, so the request
                // is sent even though the screen is gone.
                if (id == -1) {
                    finishFragment();
                } else if (id == doneMenuId) {
                    saveSettings();
                    finishFragment();
                }
            }
        });
        
        doneButton = actionBar.createMenu().addItemWithWidth(doneMenuId, R.drawable.ic_check, AndroidUtilities.dp(56));
        // Hidden until an option row is tapped, so the screen can be left without saving.
        doneButton.setVisibility(View.GONE);

        fragmentView = new FrameLayout(context);
        // Returning true consumes every touch, so taps do not fall through to views beneath the
        // fragment.
        fragmentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        TextView titleV=new TextView(context);

        titleV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleV.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        titleV.setTextColor(ThemeManager.getThemeColor("windowBackgroundSecondaryText"));
        titleV.setText(LocaleController.getString("WhoCanSeeYourAlbum", R.string.WhoCanSeeYourAlbum));
        frameLayout.addView(titleV, LayoutHelper.createFrame(-1, -2, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 16, 40, 16, 0));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        frameLayout.addView(linearLayout, LayoutHelper.createFrame(-1, -2, Gravity.LEFT | Gravity.TOP, 0, 75, 0, 0));
        String descriptionTexts[] = new String[4];
        descriptionTexts[0] = LocaleController.getString("Everybody", R.string.Everybody);
        descriptionTexts[1] = LocaleController.getString("OnlyContacts", R.string.OnlyContacts);
        descriptionTexts[2] = LocaleController.getString("Nobody", R.string.Nobody);
        descriptionTexts[3] = LocaleController.getString("NobodyExcept", R.string.NobodyExcept);

        for (int a =0; a < 4; a++) {
            optionViews[a] = new RadioCell(context);

            optionViews[a].setIconColor(ThemeManager.getThemeColor("windowBackgroundIcon"), color);
            optionViews[a].setBackground(AndroidUtilities.getSelectableBackground());
            optionViews[a].setText(descriptionTexts[a],null, false);
            // The tag holds the row index, which the click handler reads back as the new
            // privacyLevel.
            optionViews[a].setTag(a);
            linearLayout.addView(optionViews[a], LayoutHelper.createLinear(-1, -2));
            optionViews[a].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    privacyLevel = (Integer) v.getTag();
                    doneButton.setVisibility(View. VISIBLE);

                    refreshOptions();
                }
            });
        }
        // The contacts row stays in the layout, keeping indices aligned with privacyLevel, but is
        // hidden; a cached contacts rule can still select it.
        optionViews[1].setVisibility(View.GONE);

        // Opens the user picker seeded with the current ids.
        FrameLayout manageUsersRow = new ManageUsersView(context);
        linearLayout.addView(manageUsersRow, LayoutHelper.createLinear(-1, -2, Gravity.START | Gravity.TOP, 16, 0, 16, 0));
        manageUsersRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserSelectionFragment fragment = new UserSelectionFragment(selectedUserIds);
                fragment.setSelectionListener(new UserSelectionFragment.UserSelectionListener() {
                    @Override
                    public void onSelected(ArrayList<Integer> selected, boolean hasVideo) {
                        // The picker's list replaces the old one and is saved at once, without
                        // waiting for the done button; the hasVideo flag is not used.
                        selectedUserIds= selected;
                        refreshOptions();
                        saveSettings();
                    }
                });
                presentFragment(fragment);
            }
        });

        // Sets checks for a level that loadPrivacy may already have chosen before the views
        // existed.
        refreshOptions();

        return fragmentView;
    }

    @Override
    public void onEvent(int id, Object... args) {
        // A contacts reload changes only the contacts description; new chat info re-derives the
        // whole selection from the cache.
        if (id == NotificationCenter.CONTACTS_DID_LOAD ) {
            contactCount = ContactsController.getInstance().getContactsCount();
            updateUsersDescription();
        }
        if (id == NotificationCenter.CHAT_INFO_DID_LOAD) {
            loadPrivacy();
        }
    }

    @Override
    public boolean registerListeners() {
        super.registerListeners();
        // The album is taken from the cache first; if it is missing it is loaded through
        // MessagesController and cached.
        albumId = arguments.getInt("album_id", 0);
        album=ChatManager2.getInstance().getDialog(albumId);

        if(album==null){
            album= MessagesController.getInstance().loadAlbum(albumId);
            if(album!=null)
                ChatManager2.getInstance().cacheDialog(album,true);
        }

        // Registration fails, so the fragment is not shown, when no album is found or
        // ChatUtils.isMuted returns false for it.
        if (album ==null ||!ChatUtils.isMuted(album)) {
            return false;
        }

        // State is set from the cache before the observers are added; loadChatInfo then brings
        // fresh data through CHAT_INFO_DID_LOAD.
        loadPrivacy();
        refreshOptions();
        NotificationCenter.getInstance().addObserver( this, NotificationCenter.CONTACTS_DID_LOAD);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.CHAT_INFO_DID_LOAD);
        ChatManager2.getInstance().loadChatInfo(albumId,false);
        contactCount = ContactsController.getInstance().getContactsCount();

        return true;
    }
    @Override
    public void unregisterListeners() {
        super.unregisterListeners();
        // Removes both observers added in registerListeners so no events reach a finished
        // fragment.
        NotificationCenter.getInstance().removeObserver( this, NotificationCenter.CONTACTS_DID_LOAD);
        NotificationCenter.getInstance().removeObserver( this, NotificationCenter.CHAT_INFO_DID_LOAD);
    }

    /**
     * Row that opens the user picker: a 24dp icon on the start side with the label 32dp after it,
     * inside 40dp start padding that lines it up with the radio rows.
     */
    private class ManageUsersView extends FrameLayout {
        private ManageUsersView(Context context) {
            super(context);
            setBackground(AndroidUtilities.getSelectableBackground());
            setPadding(LocaleController.isRTL ? 0 : AndroidUtilities.dp(40), 0, LocaleController.isRTL ? AndroidUtilities.dp(40) : 0, 0);



            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.ic_users);
            imageView.setColorFilter(new PorterDuffColorFilter(ThemeManager.getThemeColor("windowBackgroundIcon"), PorterDuff.Mode.MULTIPLY));
            addView(imageView, LayoutHelper.createFrame(24, 24, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL));

            TextView titleV=new TextView(context);

            titleV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            titleV.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
            titleV.setTextColor(ThemeManager.getThemeColor("windowBackgroundPrimaryText"));
            titleV.setText(LocaleController.getString("ManageUsers", R.string.ManageUsers));
            addView(titleV, LayoutHelper.createFrame(-1, -2, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, LocaleController.isRTL ? 0 : 32, 0, LocaleController.isRTL ? 32 : 0, 0));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Forces the full parent width and a fixed 48dp height, whatever the parent offers.
            super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(48), MeasureSpec.EXACTLY));
        }
    }
}
