package com.belvinix.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.frame.FragmentHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the sign-in tests read off the screen: views found by walking the activity's view tree, the
 * top screen of LaunchActivity's stack, and waits that run the paused main looper.
 */
final class Screens {

    private Screens() {
    }

    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.call());
    }

    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The shown, enabled view whose text or hint is text, or null. */
    static TextView find(View root, String text) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View view : views) {
            if (view instanceof TextView && view.isShown() && view.isEnabled()) {
                TextView textView = (TextView) view;
                if (text.contentEquals(textView.getText()) || (textView.getText().length() == 0 && text.contentEquals(String.valueOf(textView.getHint())))) {
                    return textView;
                }
            }
        }
        return null;
    }

    static TextView find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    static TextView show(Activity activity, String text) throws Exception {
        await(() -> find(activity, text) != null);
        return find(activity, text);
    }

    static BaseFragment top(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((FragmentHost) content.getChildAt(0)).getLastFragment();
    }
}
