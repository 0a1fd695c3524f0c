/*
 * Shows the notifications settings screen: an action bar with a back arrow and the localized title
 * over an empty FrameLayout, and a tap on the arrow closes the screen.
 */
package com.belvinix.ui.activity;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.belvinix.LocaleController;
import com.belvinix.avatar.chat.R;
import com.belvinix.ui.frame.ActionBar;
import com.belvinix.ui.frame.BaseFragment;

/**
 * The settings' notifications row. The app keeps no notification setting that anything reads,
 * so the screen has a title and a way back only.
 */
public class NotificationsSettingsFragment extends BaseFragment {

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back);
        actionBar.setTitle(LocaleController.getString("SettingsNotifications", R.string.SettingsNotifications));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarListener() {
            @Override
            public void onItemClick(int id) {
                // The back arrow arrives here as id -1; the action bar has no other items, so any
                // other id does nothing.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        fragmentView = new FrameLayout(context);
        return fragmentView;
    }
}
