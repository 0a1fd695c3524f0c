package com.belvinix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belvinix.Session;
import com.belvinix.Start;
import com.belvinix.avatar.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import com.belvinix.QueuesDrained;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Rule
    public final QueuesDrained queuesDrained = new QueuesDrained();

    private static void collect(View view, List<TextView> out) {
        if (view instanceof TextView) {
            out.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static TextView find(IntroActivity activity, String text) {
        List<TextView> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        for (TextView view : views) {
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    private static void assertButtonOpensLaunch(int buttonText, int fromIntro) {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        find(activity, activity.getString(R.string.IntroTitle));
        TextView button = find(activity, activity.getString(buttonText));
        assertTrue(button instanceof Button);

        button.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(fromIntro, started.getIntExtra("fromIntro", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginOpensLaunchActivityOnTheLoginPath() {
        assertButtonOpensLaunch(R.string.Login, 1);
    }

    @Test
    public void startNowOpensLaunchActivityOnTheSignupPath() {
        assertButtonOpensLaunch(R.string.StartNow, 2);
    }

    @Test
    public void loginShowsTheEmailStepAndBackReturnsToTheIntro() throws Exception {
        // Without a stored login (an earlier test in this JVM may leave one) the launcher opens the intro.
        Session.reset();
        IntroActivity intro = (IntroActivity) Start.launch();
        find(intro, intro.getString(R.string.Login)).performClick();
        Intent started = shadowOf(intro).getNextStartedActivity();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, started).setup().get();
        Screens.show(launch, launch.getString(R.string.LoginTitle));
        Screens.show(launch, launch.getString(R.string.YourEmail));

        launch.onBackPressed();

        assertEquals(IntroActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }
}
