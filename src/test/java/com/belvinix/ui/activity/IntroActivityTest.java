/*
 * Checks the two ways out of IntroActivity: Start now hands off to LaunchActivity with a fromIntro
 * extra, and Login opens LaunchActivity's email step, where back returns to the intro. Both tests
 * read the next started Intent from Robolectric's shadow instead of running the target, and both
 * require the screen that was left to be finishing.
 */
package com.belvinix.ui.activity;

import static com.belvinix.ui.activity.Screens.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.belvinix.Session;
import com.belvinix.Start;
import com.belvinix.avatar.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.junit.Rule;
import com.belvinix.QueuesDrained;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Rule
    public final QueuesDrained queuesDrained = new QueuesDrained();

    @Test
    public void startNowOpensLaunchActivityOnTheSignupPath() throws Exception {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        show(activity, activity.getString(R.string.IntroTitle));
        // show returns the TextView carrying that label; the test further requires it to be a
        // Button.
        TextView button = show(activity, activity.getString(R.string.StartNow));
        assertTrue(button instanceof Button);

        button.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), started.getComponent().getClassName());
        // The extra is read with a default of 0, so a missing fromIntro fails as 0 instead of 2.
        assertEquals(2, started.getIntExtra("fromIntro", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginShowsTheEmailStepAndBackReturnsToTheIntro() throws Exception {
        // Without a stored login (an earlier test in this JVM may leave one) the launcher opens the intro.
        Session.reset();
        IntroActivity intro = (IntroActivity) Start.launch();
        show(intro, intro.getString(R.string.Login)).performClick();
        Intent started = shadowOf(intro).getNextStartedActivity();
        assertTrue(intro.isFinishing());
        // The Intent the intro fired is replayed into a fresh LaunchActivity, so it starts on
        // whatever path that Intent selects.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, started).setup().get();
        show(launch, launch.getString(R.string.LoginTitle));
        show(launch, launch.getString(R.string.YourEmail));

        launch.onBackPressed();

        assertEquals(IntroActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }
}
