/*
 * Shows a feed row announcing a new room: the room avatar, a sentence with the creator and room
 * name in bold, a strip of up to three member avatars plus a "+N" badge, and a JOIN label at the
 * end edge. setFeedData rebuilds the member receivers and the text from a Feed and keeps that Feed
 * for later rebuilds. drawContent positions the members and the join label and stores joinX and
 * joinY, which onTouchEvent then uses for hit testing, so the join target is only placed correctly
 * after a draw. onFlagsChanged rebuilds the row from the stored feed for the relevant flags.
 */
package com.belvinix.ui.feed;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;

import com.belvinix.AndroidUtilities;
import com.belvinix.ImageReceiver;
import com.belvinix.LocaleController;
import com.belvinix.Session;
import com.belvinix.SpanFormatter;
import com.belvinix.UserObjects;
import com.belvinix.UserRepository;
import com.belvinix.ChatRights;
import com.belvinix.ChatController;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.Room;
import com.belvinix.schema.User;
import com.belvinix.schema.Feed;
import com.belvinix.schema.FileLocationBase;
import com.belvinix.ui.components.AvatarDrawable;
import com.belvinix.ui.theme.ThemeManager;

import java.util.ArrayList;

public class RoomFeedItemView extends FeedItemView {

    /**
     * Written by drawContent on every draw. Both are zero until the first draw.
     */
    private int joinX;
    private int joinY;
    private boolean joinPressed;
    private StaticLayout joinLayout;
    private boolean avatarPressed;
    /**
     * Measured when the "+N" layout is built, and used to center its text inside the 28dp badge.
     */
    private int overflowWidth;
    private int overflowBottom;
    private Feed feedItem;
    private AvatarDrawable avatarImageKey;
    private ImageReceiver avatarReceiver;
    /**
     * One entry per drawn slot. A null entry marks the "+N" overflow badge.
     */
    private ArrayList<ImageReceiver> memberReceivers = new ArrayList<>();
    private StaticLayout overflowLayout;

    public RoomFeedItemView(Context context) {
        super(context);

        avatarImageKey = new AvatarDrawable();
        // Starts out showing the current session user until setFeedData sets the room.
        avatarImageKey.setUser(Session.getCurrentUser());
        avatarReceiver = new ImageReceiver(this);
        avatarReceiver.setRoundRadius(AndroidUtilities.dp(24));

        String text = LocaleController.getString("Join", R.string.Join).toUpperCase();
        int width = (int) Math.ceil(ThemeManager.feedJoinPaint.measureText(text));
        // The layout width is the measured text width, so the label stays on one line and
        // getLineWidth(0) gives its full extent for hit testing.
        joinLayout = new StaticLayout(text, ThemeManager.feedJoinPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
    }

    /**
     * Needs a prior setFeedData, because feedItem is only assigned there. It reads the same field
     * used to look up the room.
     */
    public int getRoomId() {
        return feedItem.content.actionDate;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        avatarReceiver.onAttachedToWindow();
        for (int a = 0; a < memberReceivers.size(); a++) {
            ImageReceiver imageReceiver = memberReceivers.get(a);
            // Skips the null slot that stands for the "+N" badge.
            if (imageReceiver != null) {
                imageReceiver.onAttachedToWindow();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        avatarReceiver.onDetachedFromWindow();
        for (int a = 0; a < memberReceivers.size(); a++) {
            ImageReceiver imageReceiver = memberReceivers.get(a);
            if (imageReceiver != null) {
                imageReceiver.onDetachedFromWindow();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (LocaleController.isRTL) {
            avatarReceiver.setImageCoords(getMeasuredWidth() - AndroidUtilities.dp(60), AndroidUtilities.dp(12), AndroidUtilities.dp(48), AndroidUtilities.dp(48));
        } else {
            avatarReceiver.setImageCoords(AndroidUtilities.dp(12), AndroidUtilities.dp(12), AndroidUtilities.dp(48), AndroidUtilities.dp(48));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        final float x = event.getX();
        final float y = event.getY();
        // The join hit box is enlarged by 8dp on each side: a 50dp-wide label at joinX 300 accepts
        // x from 292 to 358.
        int touchSlop = AndroidUtilities.dp(8);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The join label is tested before the avatar, so it wins where the two overlap.
            if (x >= joinX - touchSlop && x <= joinX + joinLayout.getLineWidth(0) + touchSlop && y >= joinY - touchSlop && y <= joinY + joinLayout.getHeight() + touchSlop) {
                joinPressed = true;
                result = true;
            } else if (x >= avatarReceiver.getImageX() && x <= avatarReceiver.getImageX() + avatarReceiver.getImageWidth() && y >= avatarReceiver.getImageY() && y <= avatarReceiver.getImageY() + avatarReceiver.getImageHeight()) {
                avatarPressed = true;
                result = true;
            }
        } else if (joinPressed) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                joinPressed = false;
                playSoundEffect(SoundEffectConstants.CLICK);
                if (listener != null) {
                    listener.onJoinClick(this);
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                joinPressed = false;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (!(x >= joinX - touchSlop && x <= joinX + joinLayout.getLineWidth(0) + touchSlop && y >= joinY - touchSlop && y <= joinY + joinLayout.getHeight() + touchSlop)) {
                    joinPressed = false;
                }
            }
        } else if (avatarPressed) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                avatarPressed = false;
                if (listener != null) {
                    listener.onAvatarClick(this);
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                avatarPressed = false;
            }
        }
        // Only ACTION_DOWN sets result, so moves and releases during a tracked press also go on to
        // the superclass, whose return value becomes the result.
        if (!result) {
            if (!super.onTouchEvent(event)) {
                return false;
            }
            return true;
        }
        return true;
    }

    public void setFeedData(Feed feed) {
        if (feed == null) {
            return;
        }
        // Slots are rebuilt from scratch each time, so the strip shows only the current feed's
        // members.
        memberReceivers.clear();
        feedItem = feed;
        // The content height starts again from zero, with a fixed 61dp base.
        contentHeight = 0;
        String author;
        User user = UserRepository.getInstance().getUser(feed.offset);
        // The room id comes from feed.content.actionDate, the same value getRoomId returns.
        Room c = ChatController.getInstance().getRoom(feed.content.actionDate);
        FileLocationBase avatarPhoto = null;

        if (c != null) {
            avatarImageKey.setRoom(c);
            if (c.photo != null) {
                avatarPhoto = c.photo.first;
            } else {
                avatarPhoto = null;
            }
        }
        avatarReceiver.setImage(avatarPhoto, "55_55", avatarImageKey, "webp", 0);

        contentHeight += AndroidUtilities.dp(61);
        // Indices 0 to 2 get avatar receivers. At index 3, a null slot and a "+N" layout with N =
        // size - 3 are added and the loop ends: five ids give three avatars and "+2". Ids with no
        // cached user are skipped without taking a slot.
        if (feed.content.ids.size() > 0) {
            for (int a = 0; a < feed.content.ids.size(); a++) {
                // After three member avatars, the rest are shown as a "+N" counter
                if (a == 3) {
                    memberReceivers.add(null);
                    // The 100dp layout width only bounds the counter text. The drawn size comes
                    // from the measured line.
                    overflowLayout = new StaticLayout("+" + (feed.content.ids.size() - 3), ThemeManager.feedCounterPaint, AndroidUtilities.dp(100), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                    overflowWidth = (int) Math.ceil(overflowLayout.getLineWidth(0));
                    overflowBottom = overflowLayout.getLineBottom(0);
                    break;
                }
                int uid = feed.content.ids.get(a);
                User member = UserRepository.getInstance().getUser(uid);
                if (member != null) {
                    FileLocationBase photo = UserObjects.getPhoto(member);
                    AvatarDrawable imageKey = new AvatarDrawable();
                    imageKey.setUser(member);
                    ImageReceiver imageReceiver = new ImageReceiver(this);
                    imageReceiver.setRoundRadius(AndroidUtilities.dp(14));
                    imageReceiver.setImage(photo, "55_55", imageKey, "webp", 0);
                    if (photo != null) {
                        imageReceiver.setPhotoTag(UserObjects.getPhotoTag(member));
                    }
                    memberReceivers.add(imageReceiver);
                }
            }
        }

        author = UserObjects.getName(user);
        // Both names are used only as bold span lengths, on the assumption that the replaced tags
        // write exactly these strings.
        String roomName = ChatRights.getChatTitle(c);

        CharSequence text = LocaleController.getString("FeedActionNewRoom", R.string.FeedActionNewRoom);
        int range1 = TextUtils.indexOf(text, "un1");
        if (range1 >= 0) {
            text = SpanFormatter.replaceUserTag(text, "un1", user);
        }
        // Searched after un1 is replaced, so this offset accounts for the author name's length.
        int range2 = TextUtils.indexOf(text, "un2");
        if (range2 >= 0) {
            text = SpanFormatter.replaceRoomTag(text, "un2", c);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (range1 >= 0) {
            applyBoldSpan(builder, range1, range1 + author.length());
        }
        if (range2 >= 0) {
            applyBoldSpan(builder, range2, range2 + roomName.length());
        }
        setText(builder);
        setDate(feed.limit);
        requestLayout();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        avatarReceiver.draw(canvas);
        for (int a = 0; a < memberReceivers.size(); a++) {
            ImageReceiver imageReceiver = memberReceivers.get(a);
            int x;
            if (LocaleController.isRTL) {
                // Slots step by 24dp while each circle is 28dp wide, so neighbours overlap by 4dp.
                // In left-to-right layouts slot a starts at 72 + 24a dp, so the third starts at
                // 120dp.
                x = getMeasuredWidth() - AndroidUtilities.dp( 72) - (a + 1) * AndroidUtilities.dp(24);
            } else {
                x = AndroidUtilities.dp(72) + AndroidUtilities.dp(24) * a;
            }
            // Fixed row below the main avatar, which ends at 60dp.
            int y = AndroidUtilities.dp(70);
            if (imageReceiver == null) {
                if (overflowLayout != null) {
                    canvas.drawRoundRect(x, y, x + AndroidUtilities.dp(28), y + AndroidUtilities.dp(28), AndroidUtilities.dp(14), AndroidUtilities.dp(14), ThemeManager.feedCounterBackgroundPaint);
                    canvas.save();
                    // Centers the counter in the 28dp circle using half the leftover width and
                    // half the leftover height, with a 0.2dp downward nudge.
                    canvas.translate(x + (AndroidUtilities.dp(28) - overflowWidth) / 2.0f, y + (AndroidUtilities.dp(28) - overflowBottom) / 2.0f + AndroidUtilities.dpf(0.2f));
                    overflowLayout.draw(canvas);
                    canvas.restore();
                }
            } else {
                // Coordinates are set on each draw because they depend on the current width and
                // direction.
                imageReceiver.setImageCoords(x, y, AndroidUtilities.dp(28), AndroidUtilities.dp(28));
                imageReceiver.draw(canvas);
            }
        }
        if (joinLayout != null) {
            if (LocaleController.isRTL) {
                // The label sits 16dp from the start edge under RTL and 16dp from the end edge
                // otherwise. Touch handling reuses these stored values.
                joinX = AndroidUtilities.dp(16);
            } else {
                joinX = (int) (getMeasuredWidth() - joinLayout.getLineWidth(0) - AndroidUtilities.dp(16));
            }
            joinY = AndroidUtilities.dp(75);
            canvas.save();
            canvas.translate(joinX, joinY);
            joinLayout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void onFlagsChanged(int i) {
        // Rebuild only for the update flags this item depends on
        if ((i & 0x200) == 0 && (i & 0x100) == 0) {
            return;
        }
        // Rebuilds from the stored feed. setFeedData returns at once if no feed has been set yet.
        setFeedData(feedItem);
        invalidate();
    }
}
