package com.belvinix.ui.activity;

import android.os.Bundle;

import com.belvinix.ui.frame.BaseFragment;

/**
 * The user or room profile, in the plainest form its openers need: it opens with user_id or
 * room_id.
 */
public class ProfileActivity extends BaseFragment {

    public ProfileActivity(Bundle args) {
        super(args);
    }
}
