/*
 * Shows a room's dialog list in a fragment with a custom action bar, a room header, an animated
 * enter and exit transition, and a one-time profile hint. onFragmentCreate must succeed first: it
 * resolves the room from the "room_id" argument, registers the notification observers and may
 * start the first dialog load. createView then builds the layout, list and menu.
 * didReceivedNotification turns events into per-cell refreshes or full rebinds, and the needsSync
 * flag links the first finished load to a user lookup. The hint methods share hintAnimator and
 * hintDismissTask, and the transition drives setAnimationProgress through the "animationProgress"
 * property.
 */
package com.belvinix.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinix.AndroidUtilities;
import com.belvinix.ChatActivityLauncher;
import com.belvinix.ChatController;
import com.belvinix.ChatRights;
import com.belvinix.LocaleController;
import com.belvinix.MessagesController;
import com.belvinix.NotificationCenter;
import com.belvinix.Session;
import com.belvinix.UserObjects;
import com.belvinix.UserRepository;
import com.belvinix.Utilities;
import com.belvinix.logging.FileLog;
import com.belvinix.prefs.PrefsLocator;
import com.belvinix.prefs.PrefsStore;
import com.belvinix.schema.DialogInfo;
import com.belvinix.schema.Room;
import com.belvinix.schema.RoomFull;
import com.belvinix.schema.RoomParticipant;
import com.belvinix.schema.User;
import com.belvinix.ui.adapter.EmptyStateAdapter;
import com.belvinix.ui.cell.ChatCell;
import com.belvinix.ui.components.AlertDialog;
import com.belvinix.ui.components.BottomSheet;
import com.belvinix.ui.components.HintView;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.components.RecyclerListView;
import com.belvinix.ui.components.RoomHeaderView;
import com.belvinix.ui.components.SizeNotifierFrameLayout;
import com.belvinix.ui.frame.ActionBar;
import com.belvinix.ui.frame.ActionBarMenu;
import com.belvinix.ui.frame.ActionBarMenu2;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.theme.ThemeManager;

import java.util.ArrayList;

/**
 * Observes NotificationCenter events between onFragmentCreate and onFragmentDestroy, and lays out
 * its own action bar and content frame.
 */
public class ChatDialogsActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private RecyclerListView recyclerView;
    private EmptyStateAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Peer id of the row last long-pressed; it is read when OK is tapped in the confirmation
     * dialog, not when the menu opens.
     */
    private long selectedDialogId;
    private HintView profileHintView;
    /**
     * Pending delayed fade-out; non-null while the hint is fully shown and waiting to hide, and
     * while that fade-out is running.
     */
    private Runnable hintDismissTask;
    /**
     * Running fade-in or fade-out of the hint; listeners compare against it so a replaced animator
     * leaves the state alone.
     */
    private AnimatorSet hintAnimator;

    
    /**
     * Last value passed to setAnimationProgress, from 0 (hidden) to 1 (fully shown).
     */
    private float animationProgress;
    private TextView titleView;
    private RoomHeaderView folderView;
    private ActionBarMenu2 profileTab;
    private ActionBarMenu2 moreTab;
    /**
     * 0 while the menu tabs show their normal icons, 1 while they show the alternate icons in the
     * first half of the transition.
     */
    private byte iconState;
    /**
     * Holds the progress bar and the list; it is the part the transition fades and slides.
     */
    private FrameLayout contentFrame;
    private Room chatInfo;
    private RoomFull chatDetails;
    /**
     * Dialog id of the room, stored as the negative of the room id.
     */
    private long roomId;
    private boolean useAnimation;

    /**
     * Set when this fragment started the first dialog load; cleared once users for the loaded
     * dialogs have been requested.
     */
    private boolean needsSync;

    /**
     * Sets two inherited flags: the custom-animation flag and leftToRight, which is the opposite
     * of the RTL locale setting.
     */
    public ChatDialogsActivity(Bundle bundle) {
        super(bundle);
        usesCustomAnimation = true;
        leftToRight = !LocaleController.isRTL;
    }

    /**
     * Requests users for user dialogs only: non-positive peer ids (rooms and zero) are skipped and
     * the rest are narrowed to int, so peers [12, -5, 0, 40] give loadUsers([12, 40]); an empty
     * dialog list returns before any call.
     */
    private void syncDialogIds() {
        ArrayList<DialogInfo> dialogs = adapter.getDialogs();
        if (dialogs.isEmpty()) {
            return;
        }
        ArrayList<Integer> ids = new ArrayList<>();
        for (DialogInfo dialog : dialogs) {
            if (dialog.peerId <= 0) {
                continue;
            }
            ids.add((int) dialog.peerId);
        }
        UserRepository.getInstance().loadUsers(ids);
    }

    /**
     * Only touches cells currently attached to the list, so off-screen rows refresh when they are
     * next bound. Bit 4 forces a full update whatever other bits are set: mask 128 calls
     * update(128), mask 132 calls fullUpdate(). Before createView the list is null and nothing
     * happens.
     */
    private void applyUpdateFlags(int inter) {
        if (recyclerView == null) {
            return;
        }
        int count = recyclerView.getChildCount();
        for (int a = 0; a < count; a++) {
            View child = recyclerView.getChildAt(a);
            if (child instanceof ChatCell) {
                ChatCell cell = (ChatCell) child;
                if ((inter & 4) != 0) {
                    cell.fullUpdate();
                } else {
                    cell.update(inter);
                }
            }
        }
    }

    /**
     * The animated path fades alpha to 0 over 300 ms and hides the view only when that fade ends;
     * the plain path sets GONE at once without touching alpha or the animator fields.
     */
    private void hideHint(boolean animated) {
        if (profileHintView == null) {
            return;
        }
        if (animated) {
            hintAnimator = new AnimatorSet();
            hintAnimator.playTogether(ObjectAnimator.ofFloat(profileHintView, "alpha", 0.0f));
            hintAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    // A cancelled fade-out only drops the dismiss reference; hintAnimator still
                    // points at this animator until the caller replaces it.
                    if (animation.equals(hintAnimator)) {
                        hintDismissTask = null;
                    }
                }
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (animation.equals(hintAnimator)) {
                        hintAnimator = null;
                        hintDismissTask = null;
                        if (profileHintView != null) {
                            profileHintView.setVisibility(View.GONE);
                        }
                    }
                }
            });
            hintAnimator.setDuration(300);
            hintAnimator.start();
        } else {
            profileHintView.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when the list is showing this fragment's adapter and the row has a non-zero peer
     * id; the id is narrowed to int and its sign picks the screen in openProfile.
     */
    private void onDialogClick(View view, int position) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return;
        }
        long entityId = 0;
        if (recyclerView.getAdapter() == adapter) {
            DialogInfo dialog = adapter.getDialogAt(position);
            if (dialog == null) {
                return;
            }
            entityId = dialog.peerId;
        }
        if (entityId == 0) {
            return;
        }
        int id = (int) entityId;
        openProfile(id);
    }

    /**
     * Returns false when there is no activity or the position is outside the dialog list, so the
     * long press is not consumed; otherwise it shows the menu and returns true.
     */
    private boolean showDialogMenu(Context context, View view, int position) {
        if (getParentActivity() == null) {
            return false;
        }
        ArrayList<DialogInfo> dialogs = adapter.getDialogs();
        if (position < 0 || position >= dialogs.size()) {
            return false;
        }
        DialogInfo dialog = dialogs.get(position);
        selectedDialogId = dialog.peerId;
        // Negative peer ids are rooms, positive ones users; this picks both the menu texts and the
        // delete mode.
        final boolean isChatRoom = selectedDialogId < 0;
        BottomSheet.Builder builder = new BottomSheet.Builder(context);
        CharSequence[] items = new CharSequence[]{
                isChatRoom
                        ? LocaleController.getString("ClearHistoryCache", com.belvinix.avatar.chat.R.string.ClearHistoryCache)
                        : LocaleController.getString("ClearHistory", com.belvinix.avatar.chat.R.string.ClearHistory),
                isChatRoom
                        ? LocaleController.getString("DeleteRoomAndExit", com.belvinix.avatar.chat.R.string.DeleteRoomAndExit)
                        : LocaleController.getString("DeleteChatUser", com.belvinix.avatar.chat.R.string.DeleteChatUser)
        };
        // Icons run in step with items: index 0 is clear history, index 1 is delete.
        int[] icons = new int[]{com.belvinix.avatar.chat.R.drawable.ic_clear, com.belvinix.avatar.chat.R.drawable.ic_remove};
        builder.setItems(items, icons, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                // which 0 asks to confirm clearing the history, any other index asks to confirm
                // deletion.
                if (which == 0) {
                    if (isChatRoom) {
                        alert.setTitle(LocaleController.getString("ClearHistoryRoomPopupTitle", com.belvinix.avatar.chat.R.string.ClearHistoryRoomPopupTitle));
                        alert.setMessage(LocaleController.getString("AreYouSureClearHistoryRoom", com.belvinix.avatar.chat.R.string.AreYouSureClearHistoryRoom));
                    } else {
                        alert.setTitle(LocaleController.getString("ClearHistoryPopupTitle", com.belvinix.avatar.chat.R.string.ClearHistoryPopupTitle));
                        alert.setMessage(LocaleController.getString("AreYouSureClearHistory", com.belvinix.avatar.chat.R.string.AreYouSureClearHistory));
                    }
                } else {
                    if (isChatRoom) {
                        alert.setTitle(LocaleController.getString("DeleteThisRoomPopupTitle", com.belvinix.avatar.chat.R.string.DeleteThisRoomPopupTitle));
                        alert.setMessage(LocaleController.getString("AreYouSureDeleteThisRoom", com.belvinix.avatar.chat.R.string.AreYouSureDeleteThisRoom));
                    } else {
                        alert.setTitle(LocaleController.getString("DeleteThisChatPopupTitle", com.belvinix.avatar.chat.R.string.DeleteThisChatPopupTitle));
                        alert.setMessage(LocaleController.getString("AreYouSureDeleteThisChat", com.belvinix.avatar.chat.R.string.AreYouSureDeleteThisChat));
                    }
                }
                alert.setPositiveButton(LocaleController.getString("OK", com.belvinix.avatar.chat.R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Delete uses mode 0; clearing uses 2 for a room and 1 for a user, so
                        // clearing room dialog -7 calls deleteDialog(-7, 2).
                        if (which != 0) {
                            ChatActivityLauncher.getInstance().deleteDialog(selectedDialogId, 0);
                        } else {
                            ChatActivityLauncher.getInstance().deleteDialog(selectedDialogId, isChatRoom ? 2 : 1);
                        }
                    }
                });
                alert.setNegativeButton(LocaleController.getString("Cancel", com.belvinix.avatar.chat.R.string.Cancel), null);
                showDialog(alert.create());
            }
        });
        showDialog(builder.create());
        return true;
    }

    /**
     * Runs on the background queue. The flag is written and committed before the hint is posted to
     * the UI thread, so once the commit is stored the hint is only created on the first run.
     */
    private void maybeShowProfileHint() {
        PrefsStore prefs = PrefsLocator.mainPrefs();
        boolean hintShown = prefs.getBoolean("HideProfileHint_v2", false);
        
        if (!hintShown) {
            prefs.putBoolean("HideProfileHint_v2", true);
            prefs.commit();
            AndroidUtilities.runOnUIThread(() -> { showProfileHint(); });
        }
    }

    /**
     * Needs fragmentView from createView as its parent. The hint is added GONE and only appears
     * through showHintAnimated; if it is added after the enter transition has ended, it stays
     * hidden until a later transition ends.
     */
    private void showProfileHint() {
        ViewGroup parent = (ViewGroup) fragmentView;
        profileHintView = new HintView(parent.getContext());
        profileHintView.setVisibility(View.GONE);
        profileHintView.setText(LocaleController.getString("DrawerProfileHintText", com.belvinix.avatar.chat.R.string.DrawerProfileHintText));
        // The arrow offset of 52 dp is mirrored for RTL, matching the end-side gravity below.
        profileHintView.setCornerOffsetX(AndroidUtilities.dp(LocaleController.isRTL ? 52 : -52));

        int hintWidth = 248;
        // The 248-wide hint sits at the top on the end side: right for left-to-right locales, left
        // for RTL.
        int gravity = (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP;
        parent.addView(profileHintView, LayoutHelper.createFrame(hintWidth, -2, gravity, 16, -12, 16, 16));
    }

    @Override
    public View createView(Context context) {
        // The action bar is added to the layout by hand at the end of this method, as the last
        // child, so it is drawn over the content frame.
        actionBar.setAddToContainer(false);
        actionBar.setBackButtonImage(com.belvinix.avatar.chat.R.drawable.ic_menu);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarListener() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button and 1 is the profile tab, which opens the client user's
                // own profile; 3, 4 and 5 are the overflow entries. 0 is the overflow tab itself
                // and does nothing here.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    Bundle args = new Bundle();
                    args.putInt("user_id", Session.getClientUserId());
                    presentFragment(new ProfileActivity(args), true);
                } else if (id == 3) {
                    presentFragment(new InviteUserFragment(), true);
                } else if (id == 4) {
                    presentFragment(new ContactsSelectFragment(null), true);
                } else if (id == 5) {
                    presentFragment(new SettingsFragment(), true);
                }
            }
        });
        ActionBarMenu menu = actionBar.createMenu();
        profileTab = menu.addItem(1, com.belvinix.avatar.chat.R.drawable.ic_person);
        moreTab = menu.addItem(0, com.belvinix.avatar.chat.R.drawable.ic_more);
        moreTab.addSubItem(3, LocaleController.getString("NavigationDrawerInvite", com.belvinix.avatar.chat.R.string.NavigationDrawerInvite));
        moreTab.addSubItem(4, LocaleController.getString("NavigationDrawerContacts", com.belvinix.avatar.chat.R.string.NavigationDrawerContacts));
        moreTab.addSubItem(5, LocaleController.getString("NavigationDrawerSettings", com.belvinix.avatar.chat.R.string.NavigationDrawerSettings));

        // The header delegate supplies no user, takes edit rights from ChatRights for chatInfo,
        // and ignores clicks.
        folderView = new RoomHeaderView(context);
        folderView.setDelegate(new RoomHeaderView.Delegate() {
            @Override
            public User getUser() { return null; }
            @Override
            public boolean canEdit() { return ChatRights.canEditRoom(chatInfo); }
            @Override
            public int getOnlineCount() {
                // Counts participants whose user, looked up by inviterId, is known and either
                // online or has the client user id. Returns 0 until chatDetails
                // with an owner is set.
                int anonymousCount = 0;
                if (chatDetails != null && chatDetails.owner != null) {
                    for (int a = 0; a < chatDetails.owner.participants.size(); a++) {
                        RoomParticipant part = chatDetails.owner.participants.get(a);
                        User user = UserRepository.getInstance().getUser(part.inviterId);
                        if (user != null && (user.id == Session.getClientUserId() || UserObjects.isOnline(user, true))) {
                            anonymousCount += 1;
                        }
                    }
                }
                return anonymousCount;
            }
            @Override
            public void onClick() { }
            @Override
            public Room getRoom() { return chatInfo; }
            @Override
            public long getDialogId() { return roomId; }
        });
        // The title is only set when a room was resolved; the subtitle and online count come
        // through the delegate.
        if (chatInfo != null) {
            folderView.setTitle(chatInfo.title, true);
        }
        folderView.updateOnlineCount();
        folderView.updateSubtitle();
        // The mute icon is decided once here and is not refreshed by any later code in this
        // fragment.
        boolean mutedForever = ChatActivityLauncher.getInstance().isDialogMuted(roomId);
        if (mutedForever) { folderView.setTitleIcons(0, com.belvinix.avatar.chat.R.drawable.ic_mute2); }
        // Hidden by default; onCustomTransitionAnimation shows it only while a transition runs.
        folderView.setVisibility(View.GONE);
        actionBar.addView(folderView, 0, LayoutHelper.createFrame(-2, -1, Gravity.LEFT | Gravity.TOP, LocaleController.isRTL ? 80 : 56, 0, LocaleController.isRTL ? 56 : 80, 0));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        titleView.setTextColor(0xffffffff);
        titleView.setTypeface(AndroidUtilities.getTypeface(1));
        titleView.setText(LocaleController.getString("PrivateChats", com.belvinix.avatar.chat.R.string.PrivateChats));
        // The top margin adds the status bar height converted from pixels to dp, so the title sits
        // 15 dp below the status bar.
        actionBar.addView(titleView, 0, LayoutHelper.createFrame(-2, -1, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 80 : 56, 15 + (AndroidUtilities.statusBarHeight / AndroidUtilities.density), LocaleController.isRTL ? 56 : 80, 0));

        SizeNotifierFrameLayout layout = new SizeNotifierFrameLayout(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) { return onTouchEvent(event); }
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                // Works like a FrameLayout with one change: top-gravity children are pushed below
                // the action bar while it is visible. With paddingTop 24 px and an action bar 56
                // px tall, a child with topMargin 0 lands at 24 + 56 = 80, while the action bar
                // itself gets 0 + 24 - 24 = 0.
                final int count = getChildCount();
                setBottomClip(0);
                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);
                    if (child.getVisibility() == GONE) { continue; }
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
                    final int width = child.getMeasuredWidth();
                    final int height = child.getMeasuredHeight();
                    int childLeft;
                    int childTop;
                    int gravity = lp.gravity;
                    // Gravity -1 means none was set, which is treated as top-left.
                    if (gravity == -1) { gravity = Gravity.TOP | Gravity.LEFT; }
                    final int absoluteGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
                    switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK & Gravity.HORIZONTAL_GRAVITY_MASK) {
                        case Gravity.CENTER_HORIZONTAL:
                            childLeft = (r - l - width) / 2 + lp.leftMargin - lp.rightMargin;
                            break;
                        case Gravity.RIGHT:
                            childLeft = r - width - lp.rightMargin;
                            break;
                        case Gravity.LEFT:
                        default:
                            childLeft = lp.leftMargin;
                    }
                    switch (absoluteGravity) {
                        case Gravity.TOP:
                            childTop = lp.topMargin + getPaddingTop();
                            if (child != actionBar && actionBar.getVisibility() == View.VISIBLE) {
                                childTop += actionBar.getMeasuredHeight();
                            }
                            break;
                        case Gravity.CENTER_VERTICAL:
                            childTop = (b - t - height) / 2 + lp.topMargin - lp.bottomMargin;
                            break;
                        case Gravity.BOTTOM:
                            childTop = (b - t - height) - lp.bottomMargin;
                            break;
                        default:
                            childTop = lp.topMargin;
                    }
                    if (child == actionBar) { childTop -= getPaddingTop(); }
                    child.layout(childLeft, childTop, childLeft + width, childTop + height);
                }
                // Size listeners are told after every layout pass, even when nothing moved.
                notifyHeightChanged();
            }
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
                int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
                setMeasuredDimension(widthSize, heightSize);
                int availableHeight = heightSize - getPaddingTop();
                measureChildWithMargins(actionBar, widthMeasureSpec, 0, heightMeasureSpec, 0);
                int actionBarHeight = actionBar.getMeasuredHeight();
                if (actionBar.getVisibility() == VISIBLE) { availableHeight -= actionBarHeight; }
                int childCount = getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);
                    if (child == null || child.getVisibility() == GONE || child == actionBar) { continue; }
                    if (child == contentFrame) {
                        int contentHeight = Math.max(AndroidUtilities.dp(10), availableHeight + AndroidUtilities.dp(2));
                        child.measure(View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(contentHeight, View.MeasureSpec.EXACTLY));
                    } else {
                        measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                    }
                }
            }
        };
        fragmentView = layout;

        contentFrame = new FrameLayout(context);
        // The background goes on the frame, so it fades and slides with the list during the
        // transition.
        contentFrame.setBackgroundColor(ThemeManager.getColor("windowBackground2"));
        layout.addView(contentFrame, LayoutHelper.createFrameSize(-1, -1));

        progressBar = new ProgressBar(context);
        progressBar.getIndeterminateDrawable().setColorFilter(ThemeManager.getColor("windowBackgroundProgress"), PorterDuff.Mode.MULTIPLY);
        progressBar.setIndeterminate(true);
        // Starts hidden; the loading check below decides whether it becomes the list's empty view.
        progressBar.setVisibility(View.GONE);
        contentFrame.addView(progressBar, LayoutHelper.createFrameGravity(40, 40, Gravity.CENTER));

        recyclerView = new RecyclerListView(context);
        recyclerView.setClipToPadding(false);
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setItemAnimator(null);
        recyclerView.setInstantClick(true);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setTag(4);
        
        // Predictive item animations are turned off; item and layout animations are also disabled
        // above.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };

        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The scrollbar goes on the left in RTL locales and on the right otherwise.
        recyclerView.setVerticalScrollbarPosition(LocaleController.isRTL ? RecyclerListView.SCROLLBAR_POSITION_LEFT : RecyclerListView.SCROLLBAR_POSITION_RIGHT);
        contentFrame.addView(recyclerView, LayoutHelper.createFrameSize(-1, -1));
        recyclerView.setOnItemClickListener((v1, position) -> onDialogClick(v1, position));
        // The fragment's context is captured for building the bottom sheet and the confirmation
        // dialog.
        recyclerView.setOnItemLongClickListener((view, position) -> showDialogMenu(context, view, position));

        adapter = new EmptyStateAdapter(context, EmptyStateAdapter.DiscoverMode.BASIC);
        recyclerView.setAdapter(adapter);

        // The spinner stands in for the list only while dialogs are loading and none are present;
        // didReceivedNotification repeats the same check on dialogsNeedReload.
        if (ChatActivityLauncher.getInstance().loadingDialogs && adapter.getDialogs().isEmpty()) {
            recyclerView.setEmptyView(progressBar);
            progressBar.setVisibility(View.VISIBLE);
        } else {

            recyclerView.setEmptyView(null);
            progressBar.setVisibility(View.GONE);
        }
        layout.addView(actionBar);

        // The hint check is queued only after fragmentView is set, because showProfileHint casts
        // it as its parent.
        scheduleHintCheck();

        return fragmentView;
    }
    /**
     * Target of the re-armed two-second timer in showHintAnimated.
     */
    private void hideHintAnimated() { hideHint(true); }

    /**
     * Reading and committing the preference happens on the background queue, not on the caller's
     * thread.
     */
    private void scheduleHintCheck() {
        Utilities.backgroundQueue.postRunnable(() -> maybeShowProfileHint());
    }

    /**
     * A positive id opens a chat with that user, unless checkCanOpenChat refuses and nothing
     * opens. Any other id opens the room profile with its sign flipped, so -42 opens room 42;
     * onDialogClick never passes 0.
     */
    private void openProfile(int encId) {
        
        Bundle args = new Bundle();
        BaseFragment fr = null;
        if (encId > 0) {
            args.putInt("user_id", encId);
            if (!ChatActivityLauncher.checkCanOpenChat(args, this)) {
                return;
            }
            fr = new ChatActivity(args);
        } else {
            args.putInt("room_id", -encId);
            fr = new ProfileActivity(args);
        }
        presentFragment(fr, true);
    }

    // Fades the profile hint in, then hides it again after two seconds.
    private void showHintAnimated() {
        // Four cases. If shown and waiting to hide, it restarts the two-second timer. If a
        // fade-out is running, it cancels that and fades in again. If a fade-in is running, it
        // returns. If nothing is active, it fades in from the current alpha.
        if (profileHintView == null) {
            return;
        }
        if (hintDismissTask != null) {
            if (hintAnimator == null) {
                AndroidUtilities.cancelRunOnUIThread(hintDismissTask);
                AndroidUtilities.runOnUIThread(hintDismissTask = () -> hideHintAnimated(), 2000);
                return;
            }
            // The field still points at the fade-out here, so its cancel callback matches and
            // clears hintDismissTask before the field is nulled.
            hintAnimator.cancel();
            hintAnimator = null;
        } else if (hintAnimator != null) {
            return;
        }
        // The view is made visible before the fade-in; it animates from its current alpha, which
        // is 0 after an earlier fade-out.
        profileHintView.setVisibility(View.VISIBLE);
        hintAnimator = new AnimatorSet();
        hintAnimator.playTogether(ObjectAnimator.ofFloat(profileHintView, "alpha", 1.0f));
        hintAnimator.addListener(new AnimatorListenerAdapter() {
            private void hideAnimated() {
                hideHint(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (animation.equals(hintAnimator)) {
                    hintAnimator = null;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation.equals(hintAnimator)) {
                    hintAnimator = null;
                    // Scheduled only after a fade-in that ends normally; it is kept in the field
                    // so later calls can re-arm it or tell it is pending.
                    hintDismissTask = () -> hideAnimated();
                    AndroidUtilities.runOnUIThread(hintDismissTask, 2000);
                }
            }
        });
        hintAnimator.setDuration(300);
        hintAnimator.start();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds every row on resume so changes made while another screen was on top show up.
        RecyclerView.Adapter adapter = this.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Kept under shrinking because ObjectAnimator finds this setter by reflection from the
     * property name "animationProgress". It fades the content frame and slides it in from one
     * screen width away: left-to-right gives -W + W*value, so 0 is fully off the left edge and 1
     * is in place; RTL mirrors this from the right.
     */
    @Keep
    public void setAnimationProgress(float value) {
        animationProgress = value;
        contentFrame.setAlpha(value);

        if (LocaleController.isRTL) {
            contentFrame.setTranslationX(AndroidUtilities.displaySize.x - AndroidUtilities.displaySize.x * value);
        } else {
            contentFrame.setTranslationX(-AndroidUtilities.displaySize.x + AndroidUtilities.displaySize.x * value);
        }

        // The tab icons shrink to nothing at the midpoint and swap there. Above 0.5 they show the
        // normal icons at scale (value - 0.5) / 0.5, so 0.75 gives 0.5; below it they show the
        // alternate icons at scale 1 - value / 0.5, so 0.25 also gives 0.5.
        if (value >= 0.5f) {
            value = (value - 0.5f) / 0.5f;
            // iconState makes setIcon run only when the progress crosses 0.5, not on every frame;
            // its default of 0 means the first call below 0.5 switches to the alternate icons.
            if (iconState == 1) {
                iconState = 0;
                profileTab.setIcon(com.belvinix.avatar.chat.R.drawable.ic_person);
                moreTab.setIcon(com.belvinix.avatar.chat.R.drawable.ic_more);
            }
            profileTab.setScaleX(value *= 1.0f);
            profileTab.setScaleY(value);
            moreTab.setScaleX(value);
            moreTab.setScaleY(value);
        } else {

            if (iconState == 0) {
                iconState = 1;
                profileTab.setIcon(com.belvinix.avatar.chat.R.drawable.ic_groups);
                moreTab.setIcon(com.belvinix.avatar.chat.R.drawable.ic_mute);
            }
            value = 1.0f - value / 0.5f;
            profileTab.setScaleX(value);
            profileTab.setScaleY(value);
            moreTab.setScaleX(value);
            moreTab.setScaleY(value);
        }
        // value is reset to the raw progress for the title and header cross-fade, in plain pixels.
        // At 0.5 the title has alpha 0.5 and an offset of -28, and the header also has alpha 0.5
        // and an offset of -28.
        titleView.setAlpha(value = animationProgress);
        titleView.setTranslationX((float) (-56) + 56.0f * value);
        folderView.setTranslationX((float) (-56) * value);
        folderView.setAlpha(1.0f - value);
    }
    
    @Override
    protected void onTransitionAnimationEnd(boolean start, boolean onBackPressed) {
        // The hint is offered only after a transition ends with start set; it returns early if the
        // hint view does not exist yet.
        if (start) { showHintAnimated(); }
    }
    
    @Override
    protected void onTransitionAnimationStart(boolean last, boolean inv) {
        // Every transition start hides the hint at once, without a fade.
        hideHint(false);
    }
    
    @Keep
    public float getAnimationProgress() {
        return animationProgress;
    }
    
    @Override
    protected AnimatorSet onCustomTransitionAnimation(boolean presentInGfrom, final Runnable onFinish) {
        // Without animation the header stays hidden, the plain title is shown and no animator is
        // returned.
        if (!useAnimation) {
            folderView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            return null;
        }
        folderView.setVisibility(View.VISIBLE);
        AnimatorSet ans = new AnimatorSet();
        ans.setDuration(280);
        // The content frame uses a hardware layer for the 280 ms run; the end listener switches it
        // back.
        contentFrame.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        if (presentInGfrom) {
            // Presenting jumps to progress 0 at once, so the first frames during the 50 ms start
            // delay already show the hidden state.
            setAnimationProgress(0.0f);
            ans.playTogether(ObjectAnimator.ofFloat(this, "animationProgress", 0.0f, 1.0f));
        } else {
            ans.playTogether(ObjectAnimator.ofFloat(this, "animationProgress", 1.0f, 0.0f));
        }
        final boolean finalPresentInGfrom = presentInGfrom;
        ans.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                contentFrame.setLayerType(View.LAYER_TYPE_NONE, null);
                // After presenting, the header is hidden again and the plain title remains; after
                // dismissing it stays visible, and onFinish runs in both cases.
                if (finalPresentInGfrom) {
                    folderView.setVisibility(View.GONE);
                }
                onFinish.run();
            }
        });
        ans.setInterpolator(AndroidUtilities.defaultInterpolator);
        // The animator is returned right away but only starts 50 ms later on the UI thread.
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                ans.start();
            }
        }, 50);
        return ans;
    }
    
    @Override
    public void didReceivedNotification(int id, Object... args) {
        final int vis = 4;
        // closeRooms removes this fragment from the stack.
        if (id == NotificationCenter.closeRooms) {
            removeSelfFromStack();
        } else if (id == NotificationCenter.updateInterfaces) {
            // updateInterfaces carries its own mask in args[0]; message events use mask 128, and
            // dialog or room list changes use mask 0.
            int updality = (Integer) args[0];
            applyUpdateFlags(updality);
        } else if (id == NotificationCenter.messagesRead || id == NotificationCenter.messagesDeleted || id == NotificationCenter.messageReceived) {
            int updality = 128;
            applyUpdateFlags(updality);
        } else if (id == NotificationCenter.dialogsChanged || id == NotificationCenter.roomsChanged) {
            int updality = 0;
            applyUpdateFlags(updality);
        } else if (id == NotificationCenter.dialogsNeedReload) {
            if (adapter != null) {
                // A pending adapter change forces a full rebind; otherwise visible cells get a
                // full update through flag 4.
                if (adapter.hasPendingChange()) adapter.notifyDataSetChanged();
                else applyUpdateFlags(vis);
            }

            if (recyclerView != null) {
                try {
                    if (ChatActivityLauncher.getInstance().loadingDialogs && adapter.getDialogs().isEmpty()) {
                        recyclerView.setEmptyView(progressBar);
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setEmptyView(null);
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    FileLog.error(e);
                }
            }

            // Runs once, on the first reload after the load this fragment started has finished
            // with at least one dialog.
            if (needsSync && !ChatActivityLauncher.getInstance().loadingDialogs && !adapter.getDialogs().isEmpty()) {
                needsSync = false;
                syncDialogIds();
            }
        } else if (id == NotificationCenter.dialogsLoadReset) {
            // Clearing the session flag makes the next onFragmentCreate start a fresh dialog load.
            Session.dialogsLoaded = false;
            
        } else if (id == NotificationCenter.roomInfoDidLoad) {
            RoomFull info = (RoomFull) args[0];
            // Only details for this fragment's room are used. chatInfo is refreshed from the
            // controller when it has the room, then the header recounts online members.
            if (chatInfo != null && info.id == chatInfo.id) {
                chatDetails = info;
                Room newInfo = ChatController.getInstance().getRoom(chatInfo.id);
                if (newInfo != null) {
                    chatInfo = newInfo;
                }
                folderView.updateOnlineCount();
                folderView.updateSubtitle();
            }
        }
    }
    
    @Override
    public boolean onBackPressed() {
        // Back handling is left to the base fragment.
        return super.onBackPressed();
    }
    
    @Override
    public boolean onFragmentCreate() {
        // Returns false, so the fragment is not created, when the base refuses, room_id is missing
        // or 0, or the room is in neither the controller nor storage.
        if (!super.onFragmentCreate()) {
            return false;
        }
        int chat_id = arguments.getInt("room_id", 0);
        if (chat_id != 0) {
            chatInfo = ChatController.getInstance().getRoom(chat_id);
            if (chatInfo == null) {
                // A room found only in storage is put into the controller so later lookups find it
                // there.
                chatInfo = MessagesController.getInstance().getRoomFromStorage(chat_id);
                if (chatInfo == null) {
                    return false;
                }
                ChatController.getInstance().putRoom(chatInfo, true);
            }
            // The room id is negated to form the dialog id, so room 42 becomes -42, matching the
            // negative-means-room rule in showDialogMenu.
            roomId = -chat_id;
        } else {
            return false;
        }

        // Observers are added only after the room resolved, so a failed create leaves none
        // registered; onFragmentDestroy removes the same ten.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.dialogsNeedReload);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.updateInterfaces);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.messagesRead);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.messagesDeleted);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.messageReceived);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.dialogsChanged);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.dialogsLoadReset);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.roomsChanged);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.roomInfoDidLoad);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.closeRooms);

        // Session.dialogsLoaded is shared across fragments. Only the fragment that finds it false
        // loads the first 100 dialogs from offset 0 and sets needsSync.
        if (!Session.dialogsLoaded) {
            ChatActivityLauncher.getInstance().loadDialogs(0, 100, true);
            Session.dialogsLoaded = true;
            needsSync = true;
        }

        return true;
    }
    
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();

        // This list must match the registrations in onFragmentCreate, or events keep reaching a
        // destroyed fragment.
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.dialogsNeedReload);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.updateInterfaces);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.messagesRead);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.messagesDeleted);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.messageReceived);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.dialogsChanged);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.dialogsLoadReset);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.roomsChanged);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.roomInfoDidLoad);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.closeRooms);
    }
    
    public void setUseAnimation(boolean value) {
        // Ignored on tablets, where useAnimation keeps its previous value.
        if (AndroidUtilities.isTablet()) {
            return;
        }
        useAnimation = value;
    }
    
    /**
     * Lets the caller supply room details before roomInfoDidLoad arrives; getOnlineCount in the
     * header delegate reads them.
     */
    public void setChatDetails(RoomFull info) {
        chatDetails = info;
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

}
