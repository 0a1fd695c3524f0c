/*
 * Drives the app's screens from a test the way a finger would. It launches LaunchActivity through
 * Screens.launch and keeps that activity and its FragmentHost. It finds views by walking the view
 * tree and sends them taps, long presses, popup-menu picks and dialog button clicks. Every action
 * ends with Screens.settle, which runs the paused main looper so the next lookup sees the screen
 * the action led to. The static helpers need no instance; the instance helpers read the top
 * fragment from host, so they follow whatever the last action presented.
 */
package com.belvinix.ui.activity;

import static com.belvinix.controllers.DataLayerTest.observe;
import static com.belvinix.ui.activity.Screens.all;
import static com.belvinix.ui.activity.Screens.await;
import static com.belvinix.ui.activity.Screens.first;
import static com.belvinix.ui.activity.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belvinix.NotificationCenter;
import com.belvinix.SessionManager;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.AuthAuthorization;
import com.belvinix.ui.components.RecyclerListView;
import com.belvinix.ui.frame.ActionBarMenu2;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.frame.FragmentHost;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Runs screens as a user would: in an activity hosting a FragmentHost, signed in against the
 * backend stand-in, tapping rows, menus and dialog buttons.
 */
final class ScreenHost {

    /**
     * The activity from Screens.launch; it already shows the start room's chat when the
     * constructor returns, and host is the FragmentHost that top() reads.
     */
    final LaunchActivity activity;
    final FragmentHost host;

    /** The app's start with the login stored (signIn): LaunchActivity on the start room's chat. */
    ScreenHost() throws Exception {
        activity = Screens.launch();
        host = Screens.host(activity);
    }

    /**
     * Signs in as the app does after a login (SessionManager.setUser), and waits for what that
     * loads: the contacts, the app config and the dialogs.
     */
    static void signIn(AuthAuthorization auth) throws Exception {
        // Both observers are registered before setUser, so notifications posted during or right
        // after the sign-in still count down the latches.
        CountDownLatch contacts = observe(NotificationCenter.contactsDidLoad);
        CountDownLatch config = observe(NotificationCenter.appConfigLoaded);
        SessionManager.getInstance().setUser(auth);
        // Waits until both notifications have fired and ChatActivityLauncher reports the dialogs
        // loaded with no load still running; await fails with "timed out" if that takes its full
        // 100 rounds.
        await(() -> contacts.getCount() == 0 && config.getCount() == 0 && com.belvinix.ChatActivityLauncher.getInstance().dialogsLoaded
                && !com.belvinix.ChatActivityLauncher.getInstance().loadingDialogs);
    }

    void present(BaseFragment fragment) {
        // presentFragment must return true, so a refused presentation fails here and not at a
        // later lookup; settle then runs the transition.
        assertTrue(activity.presentFragment(fragment));
        settle();
    }

    /** The private chats, as the start room's chat menu opens them. */
    ChatDialogsActivity chatsList() throws Exception {
        // The menu used is the last ActionBarMenu2 of the fragment on top, which the constructor
        // leaves as the start room's chat.
        pickMenu(top(), activity.getString(R.string.PrivateChats));
        // Picking only schedules the new screen, so await runs the looper until that screen is on
        // top.
        await(() -> top() instanceof ChatDialogsActivity);
        return (ChatDialogsActivity) top();
    }

    /** Picks the sub item that reads text from the chats list's header menu. */
    static void pickMenu(BaseFragment fragment, String text) {
        // all walks depth-first from the action bar, so the item taken is the last one met in that
        // order; with no ActionBarMenu2 at all, get(-1) throws IndexOutOfBoundsException.
        List<ActionBarMenu2> items = all(fragment.actionBar, ActionBarMenu2.class);
        pickMenu(items.get(items.size() - 1), text);
    }

    static RecyclerListView list(BaseFragment fragment) {
        // first takes the first RecyclerListView met depth-first under the fragment's view and
        // throws if there is none.
        return first(fragment.getFragmentView(), RecyclerListView.class);
    }

    BaseFragment top() {
        return host.getLastFragment();
    }

    /** The shown text views under root that read text. */
    static List<View> withText(View root, String text) {
        List<View> out = new ArrayList<>();
        for (TextView view : all(root, TextView.class)) {
            // contentEquals compares the whole text, so "Chats" does not match "Private Chats";
            // isShown skips views that are hidden themselves or sit under a hidden parent.
            if (view.isShown() && text.contentEquals(view.getText())) {
                out.add(view);
            }
        }
        return out;
    }

    /** The list row that shows text, as the list's own child. */
    static View row(ViewGroup list, String text) {
        // Only the rows the list currently holds as children are searched, so a row scrolled out
        // and recycled is not found and the AssertionError below is thrown.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!withText(list.getChildAt(i), text).isEmpty()) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static MotionEvent event(long downTime, int action, View list, View row) {
        // The point is the row's centre in the list's own coordinates, since getLeft and getTop
        // are relative to the parent; a row at left 0, width 1080, top 200 and height 100 gives
        // (540, 250).
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0);
    }

    /** A tap after a pause, so that it is not taken for the second half of a double tap. */
    static void tap(ViewGroup list, String text) {
        // 400 ms of looper time pass first, so an earlier tap on the same list cannot pair up with
        // this one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        View row = row(list, text);
        // Down and up share one down time and are sent back to back with no looper time between
        // them, so the list sees a short tap.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, list, row));
        list.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, list, row));
        settle();
    }

    static void longPress(ViewGroup list, String text) {
        longPress(list, row(list, text));
    }

    static void longPress(ViewGroup list, View row) {
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, list, row));
        // A full second of looper time passes between down and up, which gives the long-press
        // callback posted on the down time to fire before the up arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        list.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, list, row));
        settle();
    }

    /** Taps the item that reads text in the dialog on screen, then its OK button. */
    static void choose(String item) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Searches the whole window of the latest dialog, and the assertion requires exactly one
        // shown view with that text.
        List<View> views = withText(sheet.getWindow().getDecorView(), item);
        assertEquals(1, views.size());
        ((View) views.get(0).getParent()).performClick();
        settle();
    }

    static void confirm() {
        // The latest dialog must be an AlertDialog, or the cast throws ClassCastException.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Opens the action bar item's popup and picks the sub item that reads text. */
    static void pickMenu(ActionBarMenu2 item, String text) {
        item.performClick();
        // Robolectric records the popup that the click opened; items are matched by title, not by
        // id.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem menuItem = popup.getMenu().getItem(i);
            if (text.contentEquals(menuItem.getTitle())) {
                // The shadow hands back the listener set on the popup, and it is called directly
                // with the matching item; only the first item with that title is picked.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menuItem);
                settle();
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }
}
