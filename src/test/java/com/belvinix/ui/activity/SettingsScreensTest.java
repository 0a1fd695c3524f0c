/*
 * Exercises the settings screens through taps, starting from SettingsFragment presented on
 * LaunchActivity or reached through the start room's menus. Each test checks both the screen and
 * where the choice is kept: shared preferences, AppController, ThemeManager or the Backend's
 * ProfileHandlers. Tests whose screens send requests log in or open a room first, then use the
 * Screens helpers, which settle the looper after every action. Options are matched by the
 * localized strings that LocaleController returns, so the tests follow the current language.
 */
package com.belvinix.ui.activity;

import static com.belvinix.ui.activity.Screens.await;
import static com.belvinix.ui.activity.Screens.all;
import static com.belvinix.ui.activity.Screens.dialog;
import static com.belvinix.ui.activity.Screens.login;
import static com.belvinix.ui.activity.Screens.root;
import static com.belvinix.ui.activity.Screens.show;
import static com.belvinix.ui.activity.Screens.tap;
import static com.belvinix.ui.activity.Screens.tapMenu;
import static com.belvinix.ui.activity.Screens.text;
import static com.belvinix.ui.activity.Screens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvinix.ApplicationLoader;
import com.belvinix.LocaleController;
import com.belvinix.Session;
import com.belvinix.SessionManager;
import com.belvinix.avatar.chat.R;
import com.belvinix.controllers.AppController;
import com.belvinix.prefs.PrefsLocator;
import com.belvinix.server.ProfileHandlers;
import com.belvinix.ui.cell.OptionRowView;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.frame.FragmentHost;
import com.belvinix.ui.theme.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import org.junit.Rule;
import com.belvinix.QueuesDrained;

/**
 * The settings screens as a user uses them from SettingsFragment, against the
 * backend stand-in where they send requests.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Rule
    public final QueuesDrained queuesDrained = new QueuesDrained();

    private static boolean isChecked(View row) {
        // Requires the row to hold at least one RadioButton; the first one met depth-first decides
        // the result.
        return all(row, RadioButton.class).get(0).isChecked();
    }

    /** The language list applies the picked language, keeps it, and rebuilds the screens. */
    @Test
    public void languageIsPickedAndTheScreensRebuilt() throws Exception {
        SettingsFragment settings = new SettingsFragment();
        FragmentHost host = show(settings);
        // Kept so that a rebuild can be detected by the fragment returning a different view
        // object.
        View before = settings.getFragmentView();
        TextView version = null;
        // The version label must be present before any change; if several views hold the text, the
        // last one found is kept.
        for (TextView view : all(root(host), TextView.class)) {
            if (view.getText().toString().contains("v2.9.40")) {
                version = view;
            }
        }
        assertNotNull(version);

        tap(root(host), LocaleController.getString("SettingsLanguage", com.belvinix.avatar.chat.R.string.SettingsLanguage));
        // Taps the first locale the language dialog lists; the assertion below expects it to be
        // stored as "en".
        tap(dialog(), LocaleController.getInstance().locales.get(0).name);

        // The condition excludes null, so a fragment left with no view does not count as rebuilt.
        await(() -> settings.getFragmentView() != before && settings.getFragmentView() != null);
        assertEquals("en", PrefsLocator.languagePrefs().getString("language", null));
        assertNotSame(before, settings.getFragmentView());
    }

    /**
     * The moon in Settings, reached from the start room's private chats, recolours the
     * screen on show and the chat under it in the dark theme, kept, and back.
     */
    @Test
    public void themeIsToggled() throws Exception {
        // startRoom comes from HubRoutesTest; the fragment it leaves on top is kept as chat, to
        // check that it is recoloured too.
        Activity activity = HubRoutesTest.startRoom("theme@example.com");
        BaseFragment chat = top(activity);
        HubRoutesTest.pickMenu(activity, R.string.PrivateChats);
        await(() -> top(activity) instanceof ChatDialogsActivity);
        HubRoutesTest.pickMenu(activity, R.string.NavigationDrawerSettings);
        await(() -> top(activity) instanceof SettingsFragment);
        // The same lookup as Screens.host: the FragmentHost is the content view's first child.
        FragmentHost host = (FragmentHost) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        String language = activity.getString(R.string.SettingsLanguage);

        // Action bar item 0 of the settings screen toggles the theme; the language label's text
        // colour shows when the switch has been applied.
        tapMenu(host, 0);
        await(() -> text(root(host), language).getCurrentTextColor() == 0xffffffff);
        assertEquals("Dark", PrefsLocator.mainPrefs().getString("theme", null));
        // The chat below, which is not on screen, must already carry the dark action bar colour.
        assertEquals(0xff1d2733, ((ColorDrawable) chat.actionBar.getBackground()).getColor());

        tapMenu(host, 0);
        // A second tap switches back, and the same label shows when the switch is done.
        await(() -> text(root(host), language).getCurrentTextColor() == 0xff222222);
        assertTrue(ThemeManager.isDefaultTheme());
        // Compared with ThemeManager's current colour for that key, not with a fixed value.
        assertEquals(ThemeManager.getThemeColor("actionBarDefault"), ((ColorDrawable) chat.actionBar.getBackground()).getColor());
    }

    /** The coins row's frequency is picked and shows checked when opened again. */
    @Test
    public void adFrequencyIsPicked() throws Exception {
        login("adfreq@example.com");
        FragmentHost host = show(new SettingsFragment());
        String coins = LocaleController.getString("SettingsCoins", com.belvinix.avatar.chat.R.string.SettingsCoins);
        // The same plural string that the dialog shows for the five-minute option.
        String everyFive = LocaleController.formatPluralString("EveryMinutes", 5);

        tap(root(host), coins);
        // The dialog opens through the looper, so both the dialog and the option must be up before
        // the option is tapped.
        await(() -> dialog() != null && text(dialog(), everyFive) != null);
        tap(dialog(), everyFive);
        // Kept by AdSettingsRepository: code 2 is every 300 seconds.
        await(() -> ApplicationLoader.applicationContext.getSharedPreferences("ad_settings", Context.MODE_PRIVATE).getInt("PREFS_STATUS_KEY_v5", -1) == 2);

        // Reopening checks that a fresh dialog shows the stored option as checked.
        tap(root(host), coins);
        await(() -> dialog() != null && text(dialog(), everyFive) != null
                && isChecked((View) text(dialog(), everyFive).getParent()));
    }

    /** Whose updates I get is loaded from the stand-in, changed to nobody and saved. */
    @Test
    public void privacyIsChangedAndSaved() throws Exception {
        login("privacy@example.com");
        FragmentHost host = show(new SettingsFragment());

        tap(root(host), LocaleController.getString("SettingsPrivacyAndSecurity", com.belvinix.avatar.chat.R.string.SettingsPrivacyAndSecurity));
        SessionManager sessions = SessionManager.getInstance();
        await(() -> !sessions.isUserLoaded() && !sessions.isAdminsLoaded() && !sessions.isMembersLoaded());
        // The tap on the privacy row must leave PrivacySettingsFragment on top.
        assertTrue(host.getLastFragment() instanceof PrivacySettingsFragment);
        String everybody = LocaleController.getString("Everybody", com.belvinix.avatar.chat.R.string.Everybody);
        // Before any change, Everybody shows as checked; the check reads the radio button beside
        // the label.
        assertTrue(isChecked((View) text(root(host), everybody).getParent()));

        // The tap lands on the nobody option's description text, and Screens.tap climbs from it to
        // the clickable view or list row that holds it.
        tap(root(host), LocaleController.getString("GetUpdatesNobodyInfo", com.belvinix.avatar.chat.R.string.GetUpdatesNobodyInfo));
        // Action bar item 0 saves, and as the wait below shows, it returns to SettingsFragment.
        tapMenu(host, 0);

        await(() -> host.getLastFragment() instanceof SettingsFragment);
        // The saved rule list is read from the Backend's ProfileHandlers for the logged-in user.
        assertEquals(Collections.singletonList(1659003), ProfileHandlers.privacyRules(Session.getUserId(), 0x194c92));
    }

    /** Data and storage: the keep-media period picked is AppController's and is kept. */
    @Test
    public void keepMediaIsPicked() throws Exception {
        login("keepmedia@example.com");
        FragmentHost host = show(new SettingsFragment());
        tap(root(host), LocaleController.getString("SettingsDataAndStorage", com.belvinix.avatar.chat.R.string.SettingsDataAndStorage));
        String week = LocaleController.getString("KeepMediaWeek", com.belvinix.avatar.chat.R.string.KeepMediaWeek);

        tap(root(host), week);

        // Read at once, without a wait: the settle inside tap is enough for AppController to hold
        // the new period.
        assertEquals(1, AppController.INSTANCE.getKeepMediaSetting());
        // The preference write is awaited, since it may land after the in-memory value.
        await(() -> PrefsLocator.mainPrefs().getInt("keep_media", -1) == 1);
        assertTrue(isChecked((View) text(root(host), week).getParent()));
    }
}
