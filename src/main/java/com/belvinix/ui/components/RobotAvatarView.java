/*
 * Shows a fixed robot picture stretched over the whole frame. Each AvatarController call is
 * accepted but ignored, so the user, gender, emotion, clothes info and active state never change
 * what is drawn.
 */
package com.belvinix.ui.components;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvinix.avatar.chat.R;
import com.belvinix.schema.Clothes;
import com.belvinix.schema.User;

public class RobotAvatarView extends FrameLayout implements AvatarController {
    public RobotAvatarView(Context context) {
        super(context);
        // Lets children draw beyond the frame's bounds.
        setClipChildren(false);
        ImageView characterImage = new ImageView(context);
        characterImage.setScaleType(ImageView.ScaleType.FIT_XY);
        characterImage.setBackgroundResource(R.drawable.character_robot);
        addView(characterImage, LayoutHelper.createFrame(-1, -1.0f));
    }

    @Override
    public void setUser(User user) {
    }

    @Override
    public User getUser() {
        // Always null, even after setUser, because nothing is stored.
        return null;
    }

    public void setGender(int gender2) {
    }

    @Override
    public void setEmotion(int emotion) {
    }

    @Override
    public void showInfo(Clothes clothes) {
    }

    @Override
    public void hideInfo(Clothes clothes) {
    }

    @Override
    public void clear2() {
    }

    @Override
    public void setActive(boolean active, boolean showInfo) {
    }
}
