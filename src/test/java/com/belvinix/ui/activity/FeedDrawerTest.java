package com.belvinix.ui.activity;

import static com.belvinix.ui.activity.ScreenHost.await;
import static com.belvinix.ui.activity.ScreenHost.choose;
import static com.belvinix.ui.activity.ScreenHost.find;
import static com.belvinix.ui.activity.ScreenHost.idle;
import static com.belvinix.ui.activity.ScreenHost.signIn;
import static com.belvinix.ui.activity.ScreenHost.signUp;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.belvinix.AndroidUtilities;
import com.belvinix.ContactsController;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.AuthAuthorization;
import com.belvinix.server.Backend;
import com.belvinix.server.ChatHandlers;
import com.belvinix.server.ContactHandlers;
import com.belvinix.ui.feed.ActionFeedItemView;
import com.belvinix.ui.frame.ActionBarMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity feed (J27): the chat screen's feed drawer shows what the stand-in made of earlier
 * sign-ups, and a row's options add its user to the contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedDrawerTest {

    /** The rows of the feed drawer's window, laid out. */
    private static List<View> rows(ScreenHost screen) {
        WindowManager wm = (WindowManager) screen.activity.getSystemService(Context.WINDOW_SERVICE);
        List<View> rows = new ArrayList<>();
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, 480, 800);
            rows.addAll(find(window, ActionFeedItemView.class));
        }
        return rows;
    }

    @Test
    public void feedShowsEarlierSignUpsAndARowAddsAContact() throws Exception {
        Backend.start();
        AuthAuthorization friend = signUp("feedfriend");
        AuthAuthorization me = signUp("feedreader");
        int roomId = ChatHandlers.createRoom(me.info.flags, friend.info.flags);
        signIn(me);
        ScreenHost screen = new ScreenHost();
        Bundle args = new Bundle();
        args.putInt("room_id", roomId);
        ChatActivity chat = new ChatActivity(args);
        screen.present(chat);

        find(chat.actionBar, ActionBarMenuItem.class).get(0).performClick();
        await(() -> !rows(screen).isEmpty());

        // The newest other user is the first row: its options add the user to the contacts.
        View row = rows(screen).get(0);
        assertEquals(0, row.getTag());
        float x = row.getWidth() - AndroidUtilities.dp(24);
        float y = AndroidUtilities.dp(30);
        long time = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        choose(screen.activity.getString(R.string.AddContact));
        await(() -> ContactHandlers.hasContact(me.info.flags, friend.info.flags));
        await(() -> ContactsController.getInstance().isContact(friend.info.flags));
    }
}
