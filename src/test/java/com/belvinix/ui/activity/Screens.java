/*
 * Holds the static helpers that the screen tests share. They start the app and the test Backend,
 * log in or sign up through the real controllers, find views by a depth-first walk of the view
 * tree, tap those views, and wait. Robolectric's main looper is paused, so nothing posted runs
 * until a helper idles it. settle gives a fixed 500 ms after an action, and await keeps idling
 * until a condition holds or the test fails. Lookups match on exact text, so tests pass the same
 * localized strings that the screens show.
 */
package com.belvinix.ui.activity;

import static com.belvinix.controllers.DataLayerTest.observe;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvinix.NotificationCenter;
import com.belvinix.Start;
import com.belvinix.controllers.AuthController;
import com.belvinix.controllers.VerificationController;
import com.belvinix.q7.request.SignUp;
import com.belvinix.schema.AuthAuthorization;
import com.belvinix.schema.NetworkManager;
import com.belvinix.server.Backend;
import com.belvinix.ui.components.RecyclerListView;
import com.belvinix.ui.frame.ActionBarMenuItem;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.frame.FragmentHost;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import kotlin.Unit;

/**
 * The screens as a user meets them: on the app's LaunchActivity, views found by walking the view tree, taps on what the
 * screens show, and waits that run the paused main looper.
 */
public final class Screens {

    private Screens() {
    }

    /** Logs in by an emailed code, as LoginFragment does, and waits for the app config it loads. */
    public static void login(String email) throws Exception {
        Backend.start();
        VerificationController.INSTANCE.requestCode(email, "login");
        // The code request completes asynchronously; await runs the looper until Backend.code has
        // recorded a code for this address.
        await(() -> Backend.code(email) != null);
        // Observed before loginByEmail, so an appConfigLoaded notification raised while logging in
        // is not missed.
        CountDownLatch configLoaded = observe(NotificationCenter.appConfigLoaded);
        // A one-slot array, because the lambda can only write through an effectively final local;
        // null means the callback has not run yet.
        Boolean[] result = new Boolean[1];
        AuthController.INSTANCE.loginByEmail(email, Backend.code(email), ok -> {
            result[0] = ok;
            return Unit.INSTANCE;
        });
        // The wait needs the callback to have run, whatever ok it got, and the config notification
        // to have fired.
        await(() -> result[0] != null && configLoaded.getCount() == 0);
    }

    /**
     * The app's start with the login stored: the manifest's launcher, LaunchActivity, on the start
     * room's chat, over which the app presents its screens.
     */
    static LaunchActivity launch() throws Exception {
        Activity activity = Start.launch();
        // Start.launch returns before the fragments are stacked, so the wait ends once the top
        // fragment is a ChatActivity; the cast requires the started activity to be a
        // LaunchActivity.
        await(() -> top(activity) instanceof ChatActivity);
        return (LaunchActivity) activity;
    }

    /** Presents first on the app's LaunchActivity, as the app's routes to it do. */
    static FragmentHost show(BaseFragment first) throws Exception {
        LaunchActivity activity = launch();
        activity.presentFragment(first);
        // settle runs the presentation's transition before the host is handed back.
        settle();
        return host(activity);
    }

    /** Signs up as SignupFragment does, without signing in; the account the stand-in made. */
    public static AuthAuthorization signUp(String name) throws Exception {
        AuthAuthorization[] auth = new AuthAuthorization[1];
        // The response is cast to AuthAuthorization; if only error is set, auth stays null and
        // await fails with "timed out".
        NetworkManager.getInstance().sendRequestWithRetry(new SignUp(name, 1, 1, 2000, 1, "en"),
                (response, error) -> auth[0] = (AuthAuthorization) response, 1);
        await(() -> auth[0] != null);
        return auth[0];
    }

    /** Runs the main looper past transitions and posted work. */
    static void settle() {
        // This is looper time only: delayed posts due within 500 ms run, and later ones stay
        // queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Pre-order walk: each view is added before its children, so results run parent first and then
     * children in index order.
     */
    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * Filters the full walk with isInstance, so subclasses of type match too, and root itself is
     * included when it matches.
     */
    static <T extends View> List<T> all(View root, Class<T> type) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        List<T> result = new ArrayList<>();
        for (View view : views) {
            if (type.isInstance(view)) {
                result.add(type.cast(view));
            }
        }
        return result;
    }

    /** The first view of type under root. */
    static <T extends View> T first(View root, Class<T> type) {
        // Throws IndexOutOfBoundsException when nothing under root has the type.
        return all(root, type).get(0);
    }

    /** The text view showing text, or null. */
    static TextView text(View root, String text) {
        for (TextView view : all(root, TextView.class)) {
            // The first shown match in walk order wins, and views hidden directly or through a
            // hidden parent are skipped.
            if (view.isShown() && text.contentEquals(view.getText())) {
                return view;
            }
        }
        return null;
    }

    static View root(FragmentHost host) {
        return host.getRootView();
    }

    static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null both when no dialog was ever shown and when the latest one is dismissed, so
        // callers can await dialog() != null.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    /**
     * Taps what shows text: a row of a list by a touch on it, anything else by a click on it or
     * on its nearest clickable parent.
     */
    static void tap(View root, String text) {
        View view = text(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        View row = view;
        // Climbs from the text view until it reaches a clickable view, a direct child of a
        // RecyclerListView, or the top of the tree; a clickable view inside a list row stops the
        // climb before the row is reached.
        while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerListView) && !row.isClickable()) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof RecyclerListView) {
            RecyclerListView list = (RecyclerListView) row.getParent();
            // The row is the list's child, so its left and top are already in the list's
            // coordinates; for example, left 0, width 1080, top 200 and height 100 put the touch
            // at (540, 250).
            float x = row.getLeft() + row.getWidth() / 2f;
            float y = row.getTop() + row.getHeight() / 2f;
            long time = SystemClock.uptimeMillis();
            // Sent through the list with up 50 ms after down in event time, so the list's own
            // touch handling decides which row was tapped.
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        } else {
            // Outside a list, the clickable ancestor gets the click, or the outermost view reached
            // if none on the way was clickable.
            row.performClick();
        }
        settle();
    }

    /** Taps the menu item of the top screen's action bar. */
    static void tapMenu(FragmentHost host, int index) {
        // index counts ActionBarMenuItems in depth-first order across the top fragment's action
        // bar, and an index out of range throws.
        all(host.getLastFragment().actionBar, ActionBarMenuItem.class).get(index).performClick();
        settle();
    }

    /**
     * Waits for the condition, running the paused main looper meanwhile: the controllers' coroutines
     * run on the main dispatcher, and NetworkManager's queue drains on a delayed post.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // At most 100 rounds, each idling 100 ms of looper time and sleeping 50 ms of real time so
        // other threads can run; that allows about 10 s of looper time and 5 s of real time before
        // the final check.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // One last check after the loop, so a condition that turns true in the final round still
        // passes.
        assertTrue("timed out", condition.call());
    }

    /** The shown, enabled view whose text or hint is text, or null. */
    static TextView find(View root, String text) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View view : views) {
            if (view instanceof TextView && view.isShown() && view.isEnabled()) {
                TextView textView = (TextView) view;
                // Matches on the text, or on the hint only while the field is empty; an empty
                // field hinted "Email" matches "Email", but after setText it matches only its new
                // text.
                if (text.contentEquals(textView.getText()) || (textView.getText().length() == 0 && text.contentEquals(String.valueOf(textView.getHint())))) {
                    return textView;
                }
            }
        }
        return null;
    }

    static TextView find(Activity activity, String text) {
        // Dialogs have windows of their own, so their views are not searched from the activity's
        // decor view.
        return find(activity.getWindow().getDecorView(), text);
    }

    static TextView show(Activity activity, String text) throws Exception {
        // Waits for the view to appear, then looks it up again, since await only reports the
        // condition.
        await(() -> find(activity, text) != null);
        return find(activity, text);
    }

    static FragmentHost host(Activity activity) {
        // Requires the content view to hold the FragmentHost as its first child; anything else
        // there throws ClassCastException.
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (FragmentHost) content.getChildAt(0);
    }

    static BaseFragment top(Activity activity) {
        return host(activity).getLastFragment();
    }
}
