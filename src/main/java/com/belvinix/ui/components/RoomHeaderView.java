/*
 * Shows a title and a subtitle stacked in the action bar, both driven from outside. setTitle and
 * setTitleIcons set the title directly, while updateOnlineCount and updateSubtitle read the room
 * and the online count from the delegate. The online count is cached in a field, so updateSubtitle
 * alone reuses the last count, and updateOnlineCount must be called when the count changes. Every
 * method copes with a missing delegate.
 */
package com.belvinix.ui.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.Room;
import com.belvinix.schema.User;

/**
 * A room's name in the action bar, with the member and online counts under it. What it shows
 * comes from its delegate; a tap goes to the delegate.
 */
public class RoomHeaderView extends FrameLayout {

    /**
     * Of these methods, the header itself calls only getOnlineCount, getRoom and onClick.
     */
    public interface Delegate {
        User getUser();

        boolean canEdit();

        int getOnlineCount();

        void onClick();

        Room getRoom();

        long getDialogId();
    }

    private final TextView titleView;
    private final TextView subtitleView;
    private Delegate delegate;
    /**
     * The last count read by updateOnlineCount. It is 0 until then, which leaves out the online
     * part of the subtitle.
     */
    private int onlineCount;

    public RoomHeaderView(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Centres the text vertically in the bar and lines it up with the right edge in
        // right-to-left layouts.
        layout.setGravity(Gravity.CENTER_VERTICAL | (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT));
        addView(layout, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setTextColor(0xffffffff);
        titleView.setTypeface(AndroidUtilities.getTypeface(1));
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Gap between the title text and the icons set by setTitleIcons.
        titleView.setCompoundDrawablePadding(AndroidUtilities.dp(4));
        layout.addView(titleView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        subtitleView = new TextView(context);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        subtitleView.setTextColor(0xb3ffffff);
        subtitleView.setSingleLine(true);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        layout.addView(subtitleView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onClick();
                }
            }
        });
    }

    public void setDelegate(Delegate value) {
        delegate = value;
    }

    /**
     * The title is shown at once; the header has no animation of its own for the flag to ask for.
     */
    public void setTitle(CharSequence title, boolean animated) {
        titleView.setText(title);
    }

    /**
     * Icons before and after the title, as drawable resource ids; 0 is none.
     */
    public void setTitleIcons(int leftIcon, int rightIcon) {
        titleView.setCompoundDrawablesWithIntrinsicBounds(leftIcon, 0, rightIcon, 0);
    }

    /**
     * Takes the online count from the delegate again and shows it.
     */
    public void updateOnlineCount() {
        // Without a delegate the count falls back to 0, so only the members part can show.
        onlineCount = delegate != null ? delegate.getOnlineCount() : 0;
        updateSubtitle();
    }

    /**
     * The room's member count, and how many are online when any are.
     */
    public void updateSubtitle() {
        Room room = delegate != null ? delegate.getRoom() : null;
        if (room == null) {
            // Without a delegate or a room the subtitle is emptied, and any online count is not
            // shown.
            subtitleView.setText("");
            return;
        }
        // For example, memberCount 12 and onlineCount 3 give the "Members" plural for 12, then ",
        // ", then the "OnlineCount" string formatted with 3. A count of 0 leaves only the members
        // part.
        String text = LocaleController.formatPluralString("Members", room.memberCount);
        if (onlineCount > 0) {
            text += ", " + LocaleController.formatString("OnlineCount", R.string.OnlineCount, onlineCount);
        }
        subtitleView.setText(text);
    }
}
