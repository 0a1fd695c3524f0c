/*
 * A row 56dp tall with a round 44dp room photo, a single-line title and a member count. setInfo
 * stores the room and calls refresh, which fills all three views from it; subclasses read the
 * stored room. A null room blanks both texts and loads a null image.
 */
package com.belvinix.ui.cell;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.schema.Room;
import com.belvinix.ui.components.AvatarImageView;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.theme.ThemeManager;

/**
 * A room row of the rooms lists: photo, title and member count. A room not in the cache (null)
 * shows an empty row.
 */
public class RoomListItem extends FrameLayout {

    private final AvatarImageView avatarView;
    private final TextView nameTextView;
    private final TextView statusTextView;
    /**
     * Set only through setInfo and read by refresh and by subclasses.
     */
    protected Room room;

    public RoomListItem(Context context) {
        super(context);
        avatarView = new AvatarImageView(context);
        avatarView.setRoundRadius(AndroidUtilities.dp(22));
        // A radius of 22dp is half of 44, so the photo is a circle. 6 above + 44 + 6 below fills
        // the 56dp row.
        addView(avatarView, LayoutHelper.createFrame(44, 44, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, 16, 6, 16, 0));

        nameTextView = new TextView(context);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameTextView.setTextColor(ThemeManager.getThemeColor("windowBackgroundPrimaryText"));
        nameTextView.setSingleLine(true);
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        nameTextView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        // 72 = 16 margin + 44 photo + 12 gap. The title sits at top 8 and the status under it at
        // top 30.
        addView(nameTextView, LayoutHelper.createFrame(-1, -2, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 16 : 72, 8, LocaleController.isRTL ? 72 : 16, 0));

        statusTextView = new TextView(context);
        statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        statusTextView.setTextColor(ThemeManager.getThemeColor("windowBackgroundSecondaryText"));
        statusTextView.setSingleLine(true);
        statusTextView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        addView(statusTextView, LayoutHelper.createFrame(-1, -2, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 16 : 72, 30, LocaleController.isRTL ? 72 : 16, 0));
    }

    public void setInfo(Room room) {
        this.room = room;
        // The mask passed here does not matter, because refresh redraws every part anyway.
        refresh(0);
    }

    /**
     * Shows the room again; the mask names what changed, and everything is shown anew whatever it
     * says.
     */
    public void refresh(int mask) {
        if (room == null) {
            nameTextView.setText("");
            statusTextView.setText("");
            // Loading a null image clears the photo a rebound row showed for an earlier room.
            avatarView.loadImage(null, "50_50", null);
            return;
        }
        nameTextView.setText(room.title);
        // The member count goes through the "Members" plural string, so the wording follows the
        // number.
        statusTextView.setText(LocaleController.formatPluralString("Members", room.memberCount));
        // With no room photo a null location is loaded, which leaves the avatar empty.
        avatarView.loadImage(room.photo != null ? room.photo.first : null, "50_50", null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the parent's size forced to EXACTLY and the height is exactly 56dp.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(56), MeasureSpec.EXACTLY));
    }
}
