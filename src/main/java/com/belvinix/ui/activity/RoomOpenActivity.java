/*
 * Shows a loading screen that waits for ChatActivityLauncher to deliver a room id, then replaces
 * itself with a ChatActivity for that room. onFragmentCreate registers the open-room callback and,
 * while the shared ChatActivity.initialized flag is false, runs cache, network and settings setup.
 * createView only draws the chat background with a centred spinner.
 */
package com.belvinix.ui.activity;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belvinix.AndroidUtilities;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.frame.BaseFragment;

/**
 * Loading screen that opens the chat room once its id has been delivered.
 */
public class RoomOpenActivity extends BaseFragment {

	/**
	 * If presentFragment reports failure, one retry with a new ChatActivity on the same arguments
	 * is posted to the UI thread 1500 ms later; the retry's result is not checked.
	 */
	private void openRoom(Integer roomId) {
		Bundle args = new Bundle();
		args.putBoolean("instantly", true);
		args.putInt("room_id", roomId);
		boolean presented = presentFragment(new ChatActivity(args), true, true);
		if (!presented) {
			AndroidUtilities.runOnUIThread(() -> {
				presentFragment(new ChatActivity(args), true, true);
			}, 1500L);
		}
	}

	@Override
	public View createView(Context context) {
		com.belvinix.ui.theme.ThemeManager.initChatResources(context, false);
		actionBar.setAddToContainer(false);

		FrameLayout layout = new FrameLayout(context);
		layout.setBackground(com.belvinix.ui.theme.ThemeManager.chatBackgroundTop);

		ProgressBar bar = new ProgressBar(context);
		// If tinting fails, the spinner keeps its default colour and createView carries on.
		try {
			bar.getIndeterminateDrawable().setColorFilter(
				com.belvinix.ui.theme.ThemeManager.getThemeColor("windowBackgroundProgress"),
				PorterDuff.Mode.MULTIPLY);
		} catch (Exception e) { }
		bar.setIndeterminate(true);
		layout.addView(bar, LayoutHelper.createFrame(-2, -2, Gravity.CENTER));

		fragmentView = layout;
		return fragmentView;
	}

	@Override
	public boolean onFragmentCreate() {
		if (!super.onFragmentCreate()) return false;
		loading = true;

		// Opens the room as soon as its id is delivered
		com.belvinix.ChatActivityLauncher.getInstance()
				.setOpenRoomListener(roomId -> {
					openRoom(roomId);
				});

		// ChatActivity.initialized is a static flag, so the three setup calls run in cache,
		// network, settings order only while it is false, however many loading screens are
		// created.
		if (!com.belvinix.ui.activity.ChatActivity.initialized) {
			com.belvinix.wallet.AppInitializer.initCache();
			com.belvinix.wallet.AppInitializer.initNetwork();
			com.belvinix.wallet.AppInitializer.initSettings();
			com.belvinix.ui.activity.ChatActivity.initialized = true;
		}
		return true;
	}

	@Override
	public void onFragmentDestroy() {
		super.onFragmentDestroy();
	}
}
