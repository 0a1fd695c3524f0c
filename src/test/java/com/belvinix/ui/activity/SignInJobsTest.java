/*
 * Drives sign-in from a freshly built LaunchActivity: email entry, code entry, the start room, the
 * sign-up form and the permission gate's dialog. Every step sets text and clicks views found by
 * their text or hint. A Backend is started before each test; it hands out the emailed codes, which
 * the tests read back with Backend.code. Steps that wait for a screen use Screens.show or await,
 * which run the paused looper. find looks only once, so it is used right after a wait or where
 * absence is the point.
 */
package com.belvinix.ui.activity;

import static com.belvinix.ui.activity.Screens.await;
import static com.belvinix.ui.activity.Screens.find;
import static com.belvinix.ui.activity.Screens.show;
import static com.belvinix.ui.activity.Screens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.belvinix.avatar.chat.R;
import com.belvinix.ChatActivityLauncher;
import com.belvinix.Session;
import com.belvinix.Start;
import com.belvinix.SessionManager;
import com.belvinix.permission.PermissionGate;
import com.belvinix.server.Backend;
import com.belvinix.server.PlayStore;
import com.belvinix.server.SignInHandlers;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import kotlin.Unit;
import org.junit.Rule;
import com.belvinix.QueuesDrained;


/**
 * The sign-in jobs from LaunchActivity's screens, as a user goes through them, against the
 * backend stand-in: login by an emailed code, sign-up with an avatar, the start room.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    @Rule
    public final QueuesDrained queuesDrained = new QueuesDrained();

    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    static Activity launch(int fromIntro) {
        // fromIntro chooses the first screen: the tests pass 1 before the email steps and 2 before
        // the sign-up form.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class).putExtra("fromIntro", fromIntro);
        // setup runs the activity through create, start and resume, so its first screen is built
        // by the time it returns.
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
    }

    /** Enters the email and goes on, as on LoginFragment's first step. */
    static void enterEmail(Activity activity, String email) throws Exception {
        // The field is found by its hint while it is empty; after setText it would match only the
        // email.
        show(activity, activity.getString(R.string.YourEmail)).setText(email);
        // Continue is looked up once without waiting, so it must already be shown along with the
        // email field.
        find(activity, activity.getString(R.string.Continue)).performClick();
    }

    static void enterCode(Activity activity, String code) throws Exception {
        // The same pattern as the email step: wait for the empty code field by its hint, fill it,
        // then press Continue.
        show(activity, activity.getString(R.string.EnterCode)).setText(code);
        find(activity, activity.getString(R.string.Continue)).performClick();
    }

    static void assertInStartRoom(Activity activity) throws Exception {
        // Being on a ChatActivity is not enough; the start room's title must also be shown in the
        // window.
        await(() -> top(activity) instanceof ChatActivity);
        show(activity, SignInHandlers.START_ROOM_TITLE);
    }

    @Test
    public void loginByEmailOpensTheStartRoom() throws Exception {
        Activity activity = launch(1);
        enterEmail(activity, "lena@example.com");
        await(() -> Backend.code("lena@example.com") != null);
        enterCode(activity, Backend.code("lena@example.com"));
        assertInStartRoom(activity);
    }

    @Test
    public void aStoredLoginOpensTheStartRoomAtTheNextStart() throws Exception {
        Activity first = launch(1);
        enterEmail(first, "rita@example.com");
        await(() -> Backend.code("rita@example.com") != null);
        enterCode(first, Backend.code("rita@example.com"));
        assertInStartRoom(first);
        // The next start, as a new process finds it: the login stored, nothing loaded.
        ChatActivityLauncher.getInstance().clear();
        ChatActivity.initialized = false;
        // This start goes through the stored login, with no email or code entered.
        assertInStartRoom(Start.launch());
    }

    @Test
    public void aWrongCodeShowsTheMessage() throws Exception {
        Activity activity = launch(1);
        enterEmail(activity, "max@example.com");
        await(() -> Backend.code("max@example.com") != null);
        // Any code other than the one the Backend sent; the screen must then stay on LoginFragment
        // and show WrongCode.
        enterCode(activity, "0000");
        show(activity, activity.getString(R.string.WrongCode));
        assertEquals(LoginFragment.class, top(activity).getClass());
    }

    @Test
    public void anInvalidEmailStaysOnTheFirstStep() throws Exception {
        Activity activity = launch(1);
        enterEmail(activity, "not-an-email");
        // Checked right after the click, with no wait in between.
        assertNull(find(activity, activity.getString(R.string.EnterCode)));
        assertNull(Backend.code("not-an-email"));
    }

    @Test
    public void signUpOpensTheStartRoomAndReportsTheInstallReferrer() throws Exception {
        // Registers an install referrer before the activity starts; the end of the test expects
        // the Backend to hold it for the new user.
        PlayStore.install(RuntimeEnvironment.getApplication(), "utm_source=friend", 1700000000L, 1700000100L);
        Activity activity = launch(2);
        show(activity, activity.getString(R.string.IamBoy)).performClick();
        show(activity, activity.getString(R.string.SignupNext)).performClick();
        TextView name = show(activity, activity.getString(R.string.YourName));
        name.setText("Kim");
        pick(activity, activity.getString(R.string.Age));
        pick(activity, activity.getString(R.string.Language));
        // Counts the events logged so far, so only those logged after this point are searched for
        // sign_up.
        int logged = FirebaseAnalytics.getLoggedEvents().size();
        // Pressing done on the name field submits the form.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertInStartRoom(activity);
        // Awaited for the user id the sign-up left in Session, since the referrer is not read back
        // from the screen.
        await(() -> "utm_source=friend".equals(SignInHandlers.installReferrer(Session.getUserId())));
        // The sign-up reaches analytics.
        assertTrue(FirebaseAnalytics.getLoggedEvents().subList(logged, FirebaseAnalytics.getLoggedEvents().size()).contains("sign_up"));
    }

    /** Opens the picker behind the field and takes the value it offers. */
    private static void pick(Activity activity, String field) throws Exception {
        show(activity, field).performClick();
        // The picker opens through the looper, so the wait covers the dialog being both created
        // and shown.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button accepts whatever value the picker starts on.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the dismissal keeps the next field lookup from running while the dialog is
        // still up.
        await(() -> !dialog.isShowing());
    }

    /**
     * The gate holds an anonymous user (not logged in) at a gated action: its dialog leads to the
     * email screen, whose address gets a code from the stand-in, then to the code screen.
     */
    @Test
    public void anAnonymousUsersGatedActionLeadsToTheEmailScreens() throws Exception {
        // Both singletons are reset first, since they keep their state across tests in this
        // process.
        SessionManager.getInstance().reset();
        PermissionGate.INSTANCE.clear();
        Activity activity = launch(1);
        boolean[] ran = {false};
        // The action only records that it ran, so ran shows whether the gate let it through.
        PermissionGate.INSTANCE.check(PermissionGate.Permission.CREATE_ROOM, () -> {
            ran[0] = true;
            return Unit.INSTANCE;
        });
        // check shows its dialog without a looper run, so it is read right away.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> top(activity) instanceof ChangeEmailFragment);

        show(activity, activity.getString(R.string.Email)).setText("zoe@example.com");
        show(activity, activity.getString(R.string.Continue)).performClick();

        await(() -> top(activity) instanceof VerificationCodeFragment);
        await(() -> Backend.code("zoe@example.com") != null);
        // Reaching the code screen alone does not run the gated action.
        assertFalse(ran[0]);
    }
}
