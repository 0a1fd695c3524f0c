/*
 * Shows one user or room as a fixed 64dp row with a name line, an optional status line and an
 * optional one-pixel divider drawn in onDraw. setData stores the object, an optional name override
 * and the status, then update fills the text views, falling back to getObjectName when no name was
 * given. Once init has been called, a long press hands the current object to the delegate. The
 * constructor's padding shifts both the text and the divider start, and sides swap under RTL.
 */
package com.belvinix.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.UserObjects;
import com.belvinix.schema.Room;
import com.belvinix.schema.TlObject;
import com.belvinix.schema.User;
import com.belvinix.ui.theme.ThemeManager;

/**
 * A user (or room) row: the name and a status line below it, with an optional divider. Without a
 * name of the caller's, the user's first and last name (or the room's title) is shown.
 */
public class UserCell extends FrameLayout {

    public interface UserCellDelegate {
        void onUserLongPress(TlObject object);
    }

    private final TextView nameTextView;
    private final TextView statusTextView;
    private final int padding;
    private final Paint dividerPaint = new Paint();
    private boolean useSeparator;
    private UserCellDelegate delegate;

    /**
     * These hold what setData last received, so update and updateFlags can show them again without
     * the caller passing them back.
     */
    private TlObject currentObject;
    private CharSequence currentName;
    private CharSequence currentStatus;

    public UserCell(Context context) {
        this(context, 0, 0);
    }

    /**
     * padding is in dp, before the text. type is the caller's row style; all rows look the same.
     */
    public UserCell(Context context, int padding, int type) {
        super(context);
        this.padding = padding;
        // FrameLayout skips onDraw by default; without this call the divider would never be drawn.
        setWillNotDraw(false);
        dividerPaint.setColor(ThemeManager.getThemeColor("divider"));

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setGravity(Gravity.CENTER_VERTICAL | (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The text starts padding + 16dp in from the start edge, the same place the divider
        // begins.
        params.leftMargin = AndroidUtilities.dp(LocaleController.isRTL ? 16 : padding + 16);
        params.rightMargin = AndroidUtilities.dp(LocaleController.isRTL ? padding + 16 : 16);
        addView(textLayout, params);

        nameTextView = new TextView(context);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        nameTextView.setTextColor(ThemeManager.getThemeColor("windowBackgroundPrimaryText"));
        nameTextView.setSingleLine(true);
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        textLayout.addView(nameTextView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        statusTextView = new TextView(context);
        statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        statusTextView.setTextColor(ThemeManager.getThemeColor("windowBackgroundSecondaryText"));
        statusTextView.setSingleLine(true);
        statusTextView.setEllipsize(TextUtils.TruncateAt.END);
        statusTextView.setVisibility(GONE);
        textLayout.addView(statusTextView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Makes a long press report the shown object to the delegate.
     */
    public void init() {
        // The listener is attached only here, so a cell never given init ignores long presses.
        // Returning false when there is no delegate leaves the press unhandled.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (delegate == null) {
                    return false;
                }
                // This passes whatever object the cell shows at the moment of the press, which is
                // null before any setData.
                delegate.onUserLongPress(currentObject);
                return true;
            }
        });
    }

    public void setDelegate(UserCellDelegate value) {
        delegate = value;
    }

    /**
     * Any of the three may be null. A null name shows the object's own name, and a null or empty
     * status hides the status line.
     */
    public void setData(TlObject object, CharSequence name, CharSequence status) {
        currentObject = object;
        currentName = name;
        currentStatus = status;
        update();
    }

    public void setUser(User user, CharSequence name) {
        setData(user, name, null);
    }

    public void setUseSeparator(boolean value) {
        useSeparator = value;
        invalidate();
    }

    /**
     * Shows the current object again, for example after it changed.
     */
    public void updateFlags(int mask) {
        update();
    }

    TlObject getCurrentObject() {
        return currentObject;
    }

    void update() {
        CharSequence name = currentName;
        // Only a null name triggers the fallback; an empty name is shown as it is.
        if (name == null) {
            name = getObjectName(currentObject);
        }
        nameTextView.setText(name);
        statusTextView.setText(currentStatus);
        statusTextView.setVisibility(TextUtils.isEmpty(currentStatus) ? GONE : VISIBLE);
    }

    /**
     * Users go through UserObjects.getUserName and rooms show their title. Any other object,
     * including null, gives an empty string.
     */
    static CharSequence getObjectName(TlObject object) {
        if (object instanceof User) {
            return UserObjects.getUserName((User) object);
        } else if (object instanceof Room) {
            return ((Room) object).title;
        }
        return "";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to 64dp, plus one pixel when the divider is on so that the line sits
        // below the content. The offered width is used exactly.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64) + (useSeparator ? 1 : 0), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (useSeparator) {
            // The line runs along the bottom pixel row. With padding 0 under LTR it runs from 16dp
            // to the right edge; under RTL it runs from the left edge to 16dp short of the right
            // edge.
            int start = AndroidUtilities.dp(padding + 16);
            if (LocaleController.isRTL) {
                canvas.drawLine(0, getMeasuredHeight() - 1, getMeasuredWidth() - start, getMeasuredHeight() - 1, dividerPaint);
            } else {
                canvas.drawLine(start, getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, dividerPaint);
            }
        }
    }
}
