package com.belvinix.ui.activity;

import static com.belvinix.ui.activity.Screens.await;
import static com.belvinix.ui.activity.Screens.find;
import static com.belvinix.ui.activity.Screens.show;
import static com.belvinix.ui.activity.Screens.top;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belvinix.avatar.chat.R;
import com.belvinix.ui.frame.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import org.junit.Rule;
import com.belvinix.QueuesDrained;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Rule
    public final QueuesDrained queuesDrained = new QueuesDrained();

    @Test
    public void aScreenPresentedOverAnotherAndFinishedLeavesTheFirstShowing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class).putExtra("fromIntro", 1);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        BaseFragment login = top(activity);
        BaseFragment over = new BaseFragment() {
            @Override
            public View createView(Context context) {
                TextView view = new TextView(context);
                view.setText("over");
                return view;
            }
        };

        activity.presentFragment(over);
        show(activity, "over");
        // The screen comes in before it is closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        over.finishFragment();

        await(() -> find(activity, "over") == null);
        show(activity, activity.getString(R.string.LoginTitle));
        assertSame(login, top(activity));
    }
}
