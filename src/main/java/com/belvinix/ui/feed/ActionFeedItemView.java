/*
 * Shows a feed row for one user action: a round avatar at the start edge and a localized sentence
 * with the user's name in bold. setFeedData looks up the user, loads the avatar and fills the text
 * from either a join action or a username-change note. onLayout places the avatar and mirrors it
 * under RTL, drawContent paints it, and onTouchEvent uses the same avatar bounds for hit testing.
 * A press and release on the avatar, or onClick, both report onAvatarClick to the listener.
 */
package com.belvinix.ui.feed;

import android.content.Context;
import android.graphics.Canvas;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.belvinix.ImageReceiver;
import com.belvinix.avatar.chat.R;
import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.SpanFormatter;
import com.belvinix.UserObjects;
import com.belvinix.UserRepository;
import com.belvinix.schema.User;
import com.belvinix.schema.Feed;
import com.belvinix.schema.FeedAction;
import com.belvinix.schema.FeedActionNote;
import com.belvinix.schema.FeedActionVariant3;
import com.belvinix.schema.FileLocationBase;
import com.belvinix.ui.components.AvatarDrawable;

public class ActionFeedItemView extends FeedItemView {

    /**
     * Filled from the user and passed to every setImage call along with the photo location.
     */
    private AvatarDrawable avatarImageKey;
    private ImageReceiver avatarReceiver;
    /**
     * Set by an ACTION_DOWN inside the avatar and cleared by the ACTION_UP that fires the click.
     */
    private boolean avatarPressed;

    public ActionFeedItemView(Context context) {
        super(context);

        avatarImageKey = new AvatarDrawable();
        avatarReceiver = new ImageReceiver(this);
        avatarReceiver.setRoundRadius(AndroidUtilities.dp(24));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        avatarReceiver.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        avatarReceiver.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (LocaleController.isRTL) {
            // The 48dp avatar sits 12dp from the end edge: with a 360dp width it spans x 300 to
            // 348, against 12 to 60 in left-to-right layouts.
            avatarReceiver.setImageCoords(getMeasuredWidth() - AndroidUtilities.dp(60), AndroidUtilities.dp(12), AndroidUtilities.dp(48), AndroidUtilities.dp(48));
        } else {
            avatarReceiver.setImageCoords(AndroidUtilities.dp(12), AndroidUtilities.dp(12), AndroidUtilities.dp(48), AndroidUtilities.dp(48));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // The superclass gets the event first, and the avatar is only hit-tested when it does not
        // consume it. Returning true on ACTION_DOWN keeps the rest of the gesture coming to this
        // view, with edges counted as inside.
        if (super.onTouchEvent(event)) {
            result = true;
        } else {
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (x >= avatarReceiver.getImageX() && x <= avatarReceiver.getImageX() + avatarReceiver.getImageWidth() && y >= avatarReceiver.getImageY() && y <= avatarReceiver.getImageY() + avatarReceiver.getImageHeight()) {
                    avatarPressed = true;
                    result = true;
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP && avatarPressed) {
                avatarPressed = false;
                if (listener != null) {
                    listener.onAvatarClick(this);
                }
            }
        }
        return result;
    }

    public void setFeedData(Feed feed) {
        if (feed == null) {
            return;
        }
        String author;
        // feed.offset is the user id. The user may be absent, and then no photo or photo tag is
        // set.
        User user = UserRepository.getInstance().getUser(feed.offset);
        FileLocationBase avatarPhoto = null;
        if (user != null) {
            avatarPhoto = UserObjects.getPhoto(user);
            if (avatarPhoto != null) {
                avatarReceiver.setPhotoTag(UserObjects.getPhotoTag(user));
            }
            avatarImageKey.setUser(user);
        }
        avatarReceiver.setImage(avatarPhoto, "55_55", avatarImageKey, "webp", 0);

        author = UserObjects.getName(user);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        FeedAction action = feed.content;
        if (action instanceof FeedActionVariant3) {
            CharSequence text = LocaleController.getString("FeedActionJoined", R.string.FeedActionJoined);
            // The tag's position is taken before replacement, and the bold span assumes the
            // author's name is written at that offset. For the template "un1 joined" and the name
            // "Ann", it bolds characters 0 to 3.
            int range1 = TextUtils.indexOf(text, "un1");
            if (range1 >= 0) {
                text = SpanFormatter.replaceUserTag(text, "un1", user);
            }
            builder.append(text);
            if (range1 >= 0) {
                applyBoldSpan(builder, range1, range1 + author.length());
            }
            // Only the joined action asks for the menu.
            setNeedMenu(true);
        } else if (action instanceof FeedActionNote) {
            FeedActionNote actionNote = (FeedActionNote) action;
            String from = actionNote.text;
            String to = actionNote.label;
            CharSequence text = LocaleController.getString("FeedActionChangeUsername", R.string.FeedActionChangeUsername);
            int range1 = TextUtils.indexOf(text, "un1");
            int range2 = -1;
            // With a known user, each name is written through the user span. Without one, the
            // names are replaced as plain strings.
            if (user != null) {
                // Temporarily swap in each name so the user span shows the old and the new name
                String firstName = user.firstName;
                String lastName = user.lastName;
                if (range1 >= 0) {
                    user.firstName = from;
                    user.lastName = null;
                    // from becomes the formatted name that was built from the old username, so its
                    // length matches the inserted text for the bold span below.
                    from = UserObjects.getName(user);
                    text = SpanFormatter.replaceUserTag(text, "un1", user);
                }
                // Searched after un1 is replaced, so this offset already includes any change in
                // length before it.
                range2 = TextUtils.indexOf(text, "un2");
                if (range2 >= 0) {
                    user.firstName = to;
                    user.lastName = null;
                    to = UserObjects.getName(user);
                    text = SpanFormatter.replaceUserTag(text, "un2", user);
                }
                // Restores the real names so the user object returned by the repository is not
                // left holding a username.
                user.firstName = firstName;
                user.lastName = lastName;
            } else {
                // range2 stays -1 here, so only the first name can be bolded on this path.
                text = TextUtils.replace(text, new String[]{"un1", "un2"}, new String[]{from, to});
            }
            builder.append(text);
            // The note's text or label may be null, and then no span is added for that name.
            if (range1 >= 0 && from != null) {
                applyBoldSpan(builder, range1, range1 + from.length());
            }
            if (range2 >= 0 && to != null) {
                applyBoldSpan(builder, range2, range2 + to.length());
            }
        }
        setText(builder);
        setDate(feed.limit);

        // New text can change the row height, so layout runs again.
        requestLayout();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        avatarReceiver.draw(canvas);
    }

    @Override
    protected void onClick() {
        // A click on the row reaches the listener as an avatar click, the same as a tap on the
        // avatar.
        if (listener != null) {
            listener.onAvatarClick(this);
        }
    }
}
