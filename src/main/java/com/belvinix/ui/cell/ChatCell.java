/*
 * Displays one dialog. setDialog keeps the DialogInfo, and fullUpdate reads the peer's name from
 * the user or room cache and the unread count into two text views. Every update entry point ends
 * in fullUpdate, so the row always reflects the caches as they were at the last call. The row has
 * a fixed height and draws its own divider.
 */
package com.belvinix.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.ChatController;
import com.belvinix.LocaleController;
import com.belvinix.UserObjects;
import com.belvinix.UserRepository;
import com.belvinix.schema.DialogInfo;
import com.belvinix.schema.Room;
import com.belvinix.ui.theme.ThemeManager;

/**
 * One row of a chats list: the peer's name (a user, or a room for a negative peer id) and the
 * unread count, with a divider under it.
 */
public class ChatCell extends FrameLayout {

    private final TextView nameView;
    private final TextView counterView;
    private final Paint dividerPaint = new Paint();
    /**
     * Null after recycle; fullUpdate then shows an empty row.
     */
    private DialogInfo dialog;

    public ChatCell(Context context) {
        super(context);
        // Needed for onDraw to run, since FrameLayout skips drawing by default.
        setWillNotDraw(false);
        dividerPaint.setColor(ThemeManager.getThemeColor("dialogDivider"));

        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        nameView.setTextColor(ThemeManager.getThemeColor("dialogName"));
        nameView.setTypeface(AndroidUtilities.getTypeface(1));
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        // The name and the counter sit on opposite sides, and the sides swap in RTL locales.
        LayoutParams nameParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        nameParams.leftMargin = nameParams.rightMargin = AndroidUtilities.dp(16);
        addView(nameView, nameParams);

        counterView = new TextView(context);
        counterView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        counterView.setTextColor(ThemeManager.getThemeColor("dialogCounterText"));
        counterView.setGravity(Gravity.CENTER);
        // Kept at least as wide as it is tall, so a one-digit count shows as a round 24dp badge
        // with 12dp corners.
        counterView.setMinWidth(AndroidUtilities.dp(24));
        counterView.setPadding(AndroidUtilities.dp(6), 0, AndroidUtilities.dp(6), 0);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(AndroidUtilities.dp(12));
        background.setColor(ThemeManager.getThemeColor("dialogCounterBackground"));
        counterView.setBackground(background);
        LayoutParams counterParams = new LayoutParams(LayoutParams.WRAP_CONTENT, AndroidUtilities.dp(24), (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
        counterParams.leftMargin = counterParams.rightMargin = AndroidUtilities.dp(16);
        addView(counterView, counterParams);
    }

    public void setDialog(DialogInfo value, int pos) {
        dialog = value;
        fullUpdate();
    }

    public void recycle() {
        // Only forgets the dialog; the views keep their text until the next fullUpdate.
        dialog = null;
    }

    /**
     * Shows the dialog again: its peer's name as cached now and its unread count.
     */
    public void fullUpdate() {
        if (dialog == null) {
            nameView.setText("");
            counterView.setVisibility(GONE);
            return;
        }
        CharSequence name = "";
        // Positive peer ids are users, while zero and negative ones are rooms looked up by the
        // negated id, so peerId -42 shows the title of room 42. A missing room or title leaves the
        // name empty.
        if (dialog.peerId > 0) {
            name = UserObjects.getUserName(UserRepository.getInstance().getUser((int) dialog.peerId));
        } else {
            Room room = ChatController.getInstance().getRoom((int) -dialog.peerId);
            if (room != null && room.title != null) {
                name = room.title;
            }
        }
        nameView.setText(name);
        // A zero or negative count hides the badge instead of showing 0.
        if (dialog.unreadCount > 0) {
            counterView.setText(String.valueOf(dialog.unreadCount));
            counterView.setVisibility(VISIBLE);
        } else {
            counterView.setVisibility(GONE);
        }
    }

    public void refreshAll() {
        fullUpdate();
    }

    /**
     * The row has no parts that change alone, so any change shows it all again.
     */
    public void update(int mask) {
        fullUpdate();
    }

    public void applyUpdates(int mask) {
        update(mask);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is fixed at 72dp plus one pixel; the extra pixel holds the divider drawn on the
        // last row.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(72) + 1, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The divider starts 16dp in and runs to the right edge, whatever the locale's direction.
        canvas.drawLine(AndroidUtilities.dp(16), getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, dividerPaint);
    }
}
