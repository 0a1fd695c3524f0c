package com.belvinix.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.belvinix.ChatController;
import com.belvinix.UserObjects;
import com.belvinix.UserRepository;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.Room;
import com.belvinix.schema.User;
import com.belvinix.ui.frame.ActionBar;
import com.belvinix.ui.frame.BaseFragment;

/**
 * The chat screen of a room ("room_id") or of a private chat ("user_id"). "instantly" asks for
 * the screen without waiting for anything. Shows the room's title, or the user's name, in the
 * action bar.
 */
public class ChatActivity extends BaseFragment {

    /**
     * Set once the per-process start (RoomOpenActivity's AppInitializer calls) has run.
     */
    public static boolean initialized;

    private int roomId;
    private int userId;

    public ChatActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        roomId = arguments.getInt("room_id", 0);
        userId = arguments.getInt("user_id", 0);
        return super.onFragmentCreate();
    }

    public int getRoomId() {
        return roomId;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        if (roomId != 0) {
            Room room = ChatController.getInstance().getRoom(roomId);
            if (room != null) {
                actionBar.setTitle(room.title);
            }
        } else {
            User user = UserRepository.getInstance().getUser(userId);
            if (user != null) {
                actionBar.setTitle(UserObjects.getUserName(user));
            }
        }
        fragmentView = new FrameLayout(context);
        return fragmentView;
    }
}
