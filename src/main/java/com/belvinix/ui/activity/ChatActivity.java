package com.belvinix.ui.activity;

import android.os.Bundle;

import com.belvinix.ui.frame.BaseFragment;

/**
 * The chat screen, in the plainest form its openers need: it opens with user_id or room_id.
 */
public class ChatActivity extends BaseFragment {

    public static boolean initialized;

    public ChatActivity(Bundle args) {
        super(args);
    }
}
