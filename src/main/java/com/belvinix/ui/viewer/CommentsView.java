/*
 * Builds a full-screen comment thread: an action bar at the top, a list of top-level comments that
 * fills from the bottom, and an input bar with a reply panel at the bottom. The caller feeds data
 * in through addComments, setLoading and setTotalCount. User actions go out through
 * CommentsDelegate: close, send, load more, report, delete, open profile and toggle contact.
 * Shared state is the top-level comments list, a map of reply lists keyed by the parent's fromId,
 * loading flags (key 0 is the top-level load) and the current reply target. A custom list subclass
 * turns a sideways swipe into a reply, and custom measure and layout place the input and its emoji
 * popup.
 */
package com.belvinix.ui.viewer;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinix.ContactsController;
import com.belvinix.Session;
import com.belvinix.UserObjects;
import com.belvinix.UserRepository;
import com.belvinix.TextFormatter;
import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.Comment;
import com.belvinix.schema.User;
import com.belvinix.ui.cell.CommentView;
import com.belvinix.ui.cell.LoadingCell;
import com.belvinix.ui.components.AlertDialog;
import com.belvinix.ui.components.BottomSheet;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.components.RecyclerListView;
import com.belvinix.ui.components.ReplyPanelView;
import com.belvinix.ui.components.SizeNotifierFrameLayout;
import com.belvinix.ui.frame.ActionBar;
import com.belvinix.ui.theme.ThemeManager;

import java.util.ArrayList;
import java.util.Collections;

public class CommentsView extends SizeNotifierFrameLayout
{
    private RecyclerListView recyclerView;
    private LinearLayoutManager layoutManager;
    private CommentsAdapter adapter;
    private ActionBar actionBar;
    private CommentInputView inputView;
    private ReplyPanelView replyPanel;
    private Paint dividerPaint;
    private CommentsDelegate delegate;
    /**
     * Set to false while a horizontal swipe is active. The layout manager's canScrollVertically
     * reads it, so the list cannot scroll vertically during the swipe.
     */
    private boolean scrollEnabled = true;

    /**
     * Drives the title. addComments only ever raises it; setTotalCount can set any value.
     */
    private int totalCount;
    /**
     * Comment currently being replied to. Its fromId is passed to onSend, or 0 when it is null.
     */
    private Comment replyTarget;
    /**
     * Top-level comments in adapter order. Throughout the class, fromId serves as each comment's
     * key: it is the row tag, the reply-list key and the swipe lookup id.
     */
    private ArrayList<Comment> comments = new ArrayList<>();
    /**
     * Reply lists keyed by the parent comment's fromId. Binding hands the list to the row, so a
     * row with no loaded replies gets null.
     */
    private SparseArray<ArrayList<Comment>> repliesByParent = new SparseArray<>();
    /**
     * Key 0 marks the top-level load, which adds a loading row at adapter position 0. Any other
     * key is a parent comment's fromId whose replies are loading.
     */
    private SparseBooleanArray loadingFlags = new SparseBooleanArray();

    public CommentsView(Context context)
    {
        super(context);

        setFocusable(true);

        dividerPaint = new Paint();
        dividerPaint.setColor(0x33000000);
        setBackgroundColor(ThemeManager.getColor("windowBackground"));
        // Turns on this view's own draw pass, which is otherwise skipped for a layout.
        setWillNotDraw(false);

        actionBar = new ActionBar(context);
        actionBar.setBackground(ThemeManager.actionBarBackground);
        actionBar.setItemsColor(ThemeManager.getColor("actionBarDefaultIcon"));
        actionBar.setOccupyStatusBar(true);
        actionBar.setBackButtonImage(R.drawable.ic_clear);
        // Shows a count of 0 until setTotalCount or addComments supplies a real total.
        actionBar.setTitle(LocaleController.formatPluralString("Comments", 0));
        addView(actionBar, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, -2.0f));

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarListener()
        {
            @Override
            public void onItemClick(int id)
            {
                // Every action-bar item, including the back button, closes the view through the
                // delegate.
                if (delegate != null) delegate.onClose();
            }
        });

        // Swiping a comment sideways far enough selects it as the reply target
        recyclerView = new RecyclerListView(context)
        {
            // The comment row under the finger. It stays set after release so onDraw can keep
            // easing it back and fading the reply icon.
            private View swipeView;
            private int pointerId;
            private boolean swiping;
            // swipePending covers the span between ACTION_DOWN and the start threshold. swiping
            // covers the span after it. The two are never true together.
            private boolean swipePending;
            private int downX;
            private int downY;
            // Translation at the moment of release. onDraw eases the row from here back to 0 and
            // resets this to 0 when done, which stops the animation.
            private float settleStartX;
            private float settleProgress;
            private long lastFrameTime;
            // Runs from 0 to 1 and controls the icon's scale and alpha. lastIconTime timestamps
            // each step.
            private float iconProgress;
            private long lastIconTime;
            private boolean hapticPlayed;

            // Advances iconProgress toward 1 while the row is at least 50dp out, and toward 0
            // otherwise, by dt/180 per frame. It keeps invalidating until the end is reached, so
            // the whole fade takes about 180 ms.
            private void drawSwipeIcon(Canvas canvas)
            {
                if (swipeView == null) return;
                float ty = swipeView.getTranslationX();
                long currentTime = System.currentTimeMillis();
                // Capping dt at 17 ms stops a long gap between frames from jumping the animation.
                // At one frame per 17 ms, a full fade takes about 11 frames.
                long dt = Math.min(17, currentTime - lastIconTime);
                lastIconTime = currentTime;
                boolean show = Math.abs(ty) >= AndroidUtilities.dp(50);
                if (show)
                {
                    if (iconProgress < 1.0f)
                    {
                        iconProgress += dt / 180.0f;
                        if (iconProgress > 1.0f) iconProgress = 1.0f;
                        else invalidate();
                    }
                }
                else
                {
                    if (iconProgress > 0.0f)
                    {
                        iconProgress -= dt / 180.0f;
                        if (iconProgress < 0.0f) iconProgress = 0.0f;
                        else invalidate();
                    }
                }
                float scale;
                int alpha;
                if (show)
                {
                    // While showing, the icon overshoots. Progress 0.4 gives scale 0.6, progress
                    // 0.8 peaks at 1.2, and progress 1.0 settles back to 1.0. Alpha reaches 255 at
                    // progress 0.8.
                    scale = iconProgress <= 0.8f ? iconProgress / 0.8f * 1.2f : 1.2f - (iconProgress - 0.8f);
                    alpha = (int) Math.min(255, iconProgress / 0.8f * 255.0f);
                }
                else
                {
                    // While hiding, scale and alpha both shrink linearly with progress.
                    scale = iconProgress;
                    alpha = (int) Math.min(255, iconProgress * 255.0f);
                }
                float ix;
                // Centres the icon halfway across the gap the row has uncovered. In LTR with a
                // translation of -80dp, the centre sits 40dp in from the right edge.
                if (LocaleController.isRTL)
                    ix = swipeView.getTranslationX() / 2;
                else
                    ix = getMeasuredWidth() + swipeView.getTranslationX() / 2;
                // The icon is a square 28dp times scale on a side, centred 14dp below the row's
                // top padding.
                float iy = swipeView.getTop() + swipeView.getPaddingTop() + AndroidUtilities.dp(14);
                Rect bounds = new Rect();
                bounds.set((int) (ix - AndroidUtilities.dp(14) * scale),
                        (int) (iy - AndroidUtilities.dp(14) * scale),
                        (int) (ix + AndroidUtilities.dp(14) * scale),
                        (int) (iy + AndroidUtilities.dp(14) * scale));
                Drawable icon = LocaleController.isRTL ? ThemeManager.swipeReplyDrawableRtl : ThemeManager.swipeReplyDrawable;
                icon.setAlpha(alpha);
                icon.setBounds(bounds);
                icon.draw(canvas);
            }

            // Swipe state machine. DOWN on a non-deleted CommentView arms a pending swipe. MOVE
            // either starts the swipe or moves the row while swiping. UP, CANCEL or POINTER_UP
            // from the tracked pointer picks the reply target if the row is far enough out, then
            // starts the settle animation.
            private void handleSwipe(MotionEvent e)
            {
                if (e.getAction() == MotionEvent.ACTION_DOWN && !swiping && !swipePending)
                {
                    View child = getPressedChildView();
                    if (child instanceof CommentView && !((CommentView) child).isDeleted())
                    {
                        swipeView = child;
                        pointerId = e.getPointerId(0);
                        swipePending = true;
                        downX = (int) e.getX();
                        downY = (int) e.getY();
                    }
                }
                else if (swipeView != null && e.getAction() == MotionEvent.ACTION_MOVE && e.getPointerId(0) == pointerId)
                {
                    int dx;
                    // Only a drag toward the icon counts. In LTR, dx is clamped to [-80dp, 0]; in
                    // RTL, to [0, 80dp]. For example, a 30dp drag to the right in LTR yields dx 0.
                    if (LocaleController.isRTL)
                        dx = Math.min(AndroidUtilities.dp(80), Math.max(0, (int) (e.getX() - downX)));
                    else
                        dx = Math.max(AndroidUtilities.dp(-80), Math.min(0, (int) (e.getX() - downX)));
                    int dy = Math.abs((int) e.getY() - downY);
                    // The swipe starts only while the list is idle, once |dx| reaches the pixel
                    // distance threshold and is more than three times the vertical drift (integer
                    // division). For example, |dx| of 90 px with dy of 20 passes, since 30 > 20.
                    if (getScrollState() == SCROLL_STATE_IDLE && swipePending && !swiping && Math.abs(dx) >= AndroidUtilities.getPixelDistance(0.4f, true) && (Math.abs(dx) / 3 > dy))
                    {
                        // A synthetic cancel clears the row's pressed or long-press state and
                        // resets the list's own gesture tracking before the swipe takes over.
                        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                        swipeView.onTouchEvent(cancel);
                        super.onInterceptTouchEvent(cancel);
                        cancel.recycle();
                        scrollEnabled = false;
                        swipePending = false;
                        swiping = true;
                        // Re-basing downX at the start point makes the translation begin at 0
                        // rather than jumping by the threshold distance.
                        downX = (int) e.getX();
                        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    else if (swiping)
                    {
                        // Haptic feedback fires once each time the drag crosses 50dp. Dropping
                        // back below 50dp re-arms it. Failures from the haptic call are swallowed.
                        if (Math.abs(dx) >= AndroidUtilities.dp(50))
                        {
                            if (!hapticPlayed)
                            {
                                try
                                {
                                    performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                                }
                                catch (Exception ignored)
                                {
                                }
                                hapticPlayed = true;
                            }
                        }
                        else hapticPlayed = false;
                        swipeView.setTranslationX(dx);
                        invalidate();
                    }
                }
                else if (swipeView != null && e.getPointerId(0) == pointerId && (e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_POINTER_UP))
                {
                    // The row's tag is the fromId set at bind time. setReplyTarget finds the
                    // comment among the top-level ones.
                    if (Math.abs(swipeView.getTranslationX()) >= AndroidUtilities.dp(50))
                    {
                        int id = (Integer) swipeView.getTag();
                        setReplyTarget(true, id);
                    }
                    // This path also runs when only pending. In that case the translation is 0 and
                    // onDraw starts no settle animation.
                    settleStartX = swipeView.getTranslationX();
                    lastFrameTime = System.currentTimeMillis();
                    settleProgress = 0.0f;
                    invalidate();
                    swipePending = false;
                    swiping = false;
                    scrollEnabled = true;
                }
            }

            @Override
            public void onDraw(Canvas canvas)
            {
                super.onDraw(canvas);
                if (swipeView != null)
                {
                    float ty = swipeView.getTranslationX();
                    // Easing happens only after release, and only while there is a start offset
                    // and the row is still displaced.
                    if (!swipePending && !swiping && settleStartX != 0.0f && ty != 0.0f)
                    {
                        long currentTime = System.currentTimeMillis();
                        long dt = currentTime - lastFrameTime;
                        // dt is not capped here, so after a long pause the settle completes at
                        // once.
                        settleProgress += (float) dt / 180.0f;
                        if (settleProgress > 1.0f) settleProgress = 1.0f;
                        lastFrameTime = currentTime;
                        float settle = AndroidUtilities.defaultInterpolator.getInterpolation(settleProgress);
                        float x = settleStartX * (1.0f - settle);
                        if (x == 0.0f) settleStartX = 0.0f;
                        swipeView.setTranslationX(x);
                        invalidate();
                    }
                    drawSwipeIcon(canvas);
                }
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent event)
            {
                // handleSwipe runs from both paths because either one may receive a given event,
                // depending on whether a child or the list itself is handling the gesture.
                final boolean result = super.onInterceptTouchEvent(event);
                handleSwipe(event);
                return result;
            }

            @Override
            public boolean onTouchEvent(MotionEvent event)
            {
                final boolean result = super.onTouchEvent(event);
                handleSwipe(event);
                // Reporting the event as handled while swiping keeps the rest of the gesture
                // coming to the list.
                return swiping || result;
            }

            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow)
            {
                // Any request to stop intercepting abandons the swipe. The row eases back just as
                // on release, but no reply target is chosen.
                super.requestDisallowInterceptTouchEvent(disallow);
                if (swipeView != null)
                {
                    settleStartX = swipeView.getTranslationX();
                    lastFrameTime = System.currentTimeMillis();
                    settleProgress = 0.0f;
                    invalidate();
                    swipePending = false;
                    swiping = false;
                    scrollEnabled = true;
                }
            }
        };
        recyclerView.setClipToPadding(false);
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setInstantClick(true);
        // No item or layout animations. Rows change in place when notified.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        layoutManager = new LinearLayoutManager(context)
        {
            @Override
            public boolean supportsPredictiveItemAnimations() { return true; }
            @Override
            public boolean canScrollVertically() { return super.canScrollVertically() && scrollEnabled; }
        };
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // Stacking from the end keeps the newest comments at the bottom next to the input.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVerticalScrollbarPosition(LocaleController.isRTL ? View.SCROLLBAR_POSITION_LEFT : View.SCROLLBAR_POSITION_RIGHT);
        // The top margin clears the 56dp action bar plus the status bar, converted to dp. For
        // example, a 72 px status bar at density 3 adds 24dp, giving 80dp. The 48dp bottom margin
        // leaves room for the input.
        addView(recyclerView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START, 0, 56 + ((AndroidUtilities.statusBarHeight / AndroidUtilities.density)), 0, 48.0f));

        adapter = new CommentsAdapter(context);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                if (delegate == null) return;
                // The visible count only guards against an empty layout. Once row 5 or earlier is
                // visible, older top-level comments are requested. Repeat requests are suppressed
                // only after the caller marks key 0 through setLoading.
                int first = layoutManager.findFirstVisibleItemPosition();
                int visible = first == RecyclerView.NO_POSITION ? 0 : Math.abs(layoutManager.findLastVisibleItemPosition() - first) + 1;
                if (visible != 0 && first <= 5 && !loadingFlags.get(0)) delegate.onLoadComments(null);
            }
        });

        inputView = new CommentInputView(context, this);
        inputView.setDelegate(new CommentInputView.CommentInputDelegate()
        {
            @Override public void onHeightChanged(int id) {}
            @Override public void onTextChanged(CharSequence text, boolean big) {}
            @Override
            public void onSend(CharSequence text)
            {
                // The reply target's fromId goes out as the reply id, or 0. Afterwards the reply
                // panel, emoji popup and keyboard are all closed.
                if (delegate != null) delegate.onSend(text, replyTarget != null ? replyTarget.fromId : 0);
                setReplyTarget(false, 0);
                inputView.hidePopup(false);
                inputView.closeKeyboard();
            }
        });
        addView(inputView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM));

        replyPanel = new ReplyPanelView(context)
        {
            @Override
            public void setTranslationY(float translationY)
            {
                // Redraws the input while the reply panel slides, so the input's drawing follows
                // the panel.
                super.setTranslationY(translationY);
                if (inputView != null) inputView.invalidate();
            }
        };
        replyPanel.setDelegate(() -> clearReplyTarget());
        // The reply panel sits above the input as a 40-high top view that applyReplyTarget shows
        // or hides.
        inputView.addTopView(replyPanel, 40);
    }

    /**
     * Dispatches on the item position from the array built in showCommentMenu: 0 reply, 1 report,
     * 2 delete, 3 profile, 4 contact toggle. The two must keep the same order.
     */
    private void onCommentAction(Comment comment, DialogInterface dialog, int which)
    {
        if (which == 0)
        {
            applyReplyTarget(true, comment);
        }
        else if (which == 1)
        {
            BottomSheet.Builder builder = new BottomSheet.Builder(getContext());
            // The index of the chosen reason, 0 to 2, is passed to onReport as the reason.
            builder.setItems(new CharSequence[]{
                    LocaleController.getString("RoomReportReason1", R.string.RoomReportReason1),
                    LocaleController.getString("RoomReportReason2", R.string.RoomReportReason2),
                    LocaleController.getString("RoomReportReason3", R.string.RoomReportReason3)
            }, (d, which1) -> onReportReasonPicked(comment, d, which1));
            builder.create().show();
        }
        else if (which == 2)
        {
            AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getContext());
            builder.setMessage(LocaleController.getString("AreYouSureDeleteComments", R.string.AreYouSureDeleteComments));
            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
            // Deletion runs only from the positive button; the negative button just dismisses.
            builder.setPositiveButton(LocaleController.getString("Delete", R.string.Delete), -833699, (d, b) -> onDeleteConfirmed(comment, d, b));
            builder.create().show();
        }
        else if (which == 3)
        {
            if (delegate != null) delegate.onOpenProfile(comment);
        }
        else if (which == 4)
        {
            if (delegate != null) delegate.onToggleContact(comment);
        }
    }

    /**
     * Looks the id up only among top-level comments and takes the first whose fromId matches. If
     * none matches while showing, applyReplyTarget gets null and does nothing. With show false, it
     * clears the target.
     */
    private void setReplyTarget(boolean show, int id)
    {
        Comment target = null;
        if (show && id > 0)
        {
            for (Comment c : comments) if (c.fromId == id)
            {
                target = c;
                break;
            }
        }
        applyReplyTarget(show, target);
    }

    /**
     * Showing needs a non-null comment and a cached user for comment.toId, otherwise it returns
     * without change. The name color and text also come from toId. Hiding is a no-op when no
     * target is set.
     */
    private void applyReplyTarget(boolean show, Comment comment)
    {
        if (show)
        {
            if (comment == null) return;
            User user = UserRepository.getInstance().getUser(comment.toId);
            if (user == null) return;
            String name = UserObjects.getUserName(user);
            replyPanel.setNameColor(UserObjects.getNameColor(comment.toId));
            CharSequence nameStr = TextFormatter.replaceEmoji(name, ThemeManager.replyNamePaint.getFontMetricsInt(), AndroidUtilities.dp(20), false);
            CharSequence msgStr = null;
            if (comment.text != null)
            {
                // Only the first 150 characters are previewed, with newlines flattened to spaces.
                // A 200-character comment shows its first 150 characters on one line.
                String t = comment.text.length() > 150 ? comment.text.substring(0, 150) : comment.text;
                msgStr = TextFormatter.replaceEmoji(t.replace('\n', ' '), ThemeManager.replyTextPaint.getFontMetricsInt(), AndroidUtilities.dp(20), false);
            }
            replyPanel.setContent(nameStr, msgStr, null, null);
            inputView.showTopView(false, true);
            replyTarget = comment;
        }
        else
        {
            if (replyTarget == null) return;
            inputView.hideTopView(false);
            replyTarget = null;
        }
    }

    private void updateTitle(int i)
    {
        actionBar.setTitle(LocaleController.formatPluralString("Comments", i));
    }

    /**
     * Rebinds the on-screen row whose tag equals rootId. Rows that are off screen pick up changes
     * at their next bind instead.
     */
    private void refreshRow(int rootId)
    {
        if (recyclerView == null) return;
        for (int i = 0, n = recyclerView.getChildCount(); i < n; i++)
        {
            View child = recyclerView.getChildAt(i);
            if (!(child instanceof CommentView)) continue;
            if ((Integer) child.getTag() == rootId)
            {
                RecyclerListView.ListViewHolder holder = (RecyclerListView.ListViewHolder) recyclerView.getChildViewHolder(child);
                adapter.onBindViewHolder(holder, holder.getAdapterPosition());
                break;
            }
        }
    }

    private void clearReplyTarget() { setReplyTarget(false, 0); }

    private void onReportReasonPicked(Comment comment, DialogInterface d, int which)
    {
        if (delegate != null) delegate.onReport(comment, which);
    }

    private void onDeleteConfirmed(Comment comment, DialogInterface d, int b)
    {
        if (delegate != null) delegate.onDelete(comment);
        // A reply refreshes its parent row, and a top-level comment refreshes its own row. The
        // refresh runs right after onDelete, so it shows whatever the delegate changed
        // synchronously.
        int rootId = comment.replyId > 0 ? comment.replyId : comment.fromId;
        refreshRow(rootId);
    }

    /**
     * Does nothing when there are no top-level comments. The huge negative offset is clamped by
     * the layout manager, which leaves the list scrolled to its bottom.
     */
    public void scrollToBottom()
    {
        if (recyclerView != null && !comments.isEmpty())
            layoutManager.scrollToPositionWithOffset(comments.size() - 1, -999999 - recyclerView.getPaddingTop());
    }

    /**
     * Requests the first top-level load if nothing is loaded yet, then drops any reply target and
     * jumps to the newest comment.
     */
    public void hideInput()
    {
        if (comments.isEmpty() && delegate != null) delegate.onLoadComments(null);
        applyReplyTarget(false, null);
        scrollToBottom();
    }

    public void showCommentMenu(Comment comment)
    {
        // Outgoing comments get no menu.
        if (comment == null || comment.out) return;
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(getContext());
        boolean isMe = Session.getCurrentUserId() == comment.toId;
        boolean hasContact = !isMe && ContactsController.getInstance().isContact(comment.toId);
        // Slot order is fixed to match onCommentAction. Reply appears only for top-level comments.
        // Report appears for unpinned comments and Delete for pinned ones. Profile always appears.
        // The contact toggle appears unless toId is the current user, and its label follows
        // current contact status.
        builder.setItems(new CharSequence[]{
                comment.replyId == 0 ? LocaleController.getString("Reply", R.string.Reply) : null,
                !comment.pinned ? LocaleController.getString("Report", R.string.Report) : null,
                comment.pinned ? LocaleController.getString("Delete", R.string.Delete) : null,
                LocaleController.getString("Profile", R.string.Profile),
                !isMe ? LocaleController.getString(hasContact ? "DeleteContact" : "AddContact", hasContact ? R.string.DeleteContact : R.string.AddContact) : null,
        }, (dialog, pos) -> onCommentAction(comment, dialog, pos));
        builder.create().show();
    }

    /**
     * Merges a page into either a parent's reply list (replyTo > 0) or the top-level list. When
     * append is false, it replaces the list. before chooses which end: true adds at the bottom,
     * false adds at the top. The method also notifies the adapter, optionally scrolls, and raises
     * the title count.
     */
    public void addComments(ArrayList<Comment> items, int replyTo, boolean append, boolean before, boolean scrollToBottom)
    {
        // An append with null or empty items does nothing at all. A replace with null or empty
        // items just empties the target list.
        if (!append || (items != null && !items.isEmpty()))
        {
            ArrayList<Comment> list;
            if (replyTo > 0)
            {
                list = repliesByParent.get(replyTo);
                if (list == null)
                {
                    list = new ArrayList<>();
                    repliesByParent.put(replyTo, list);
                }
            }
            else
            {
                list = comments;
            }
            if (!append) list.clear();
            if (items != null && items.size() > 0)
            {
                if (!before && list.size() > 0)
                {
                    // Inserting each item at index 0 reverses the page above existing rows. Items
                    // [a,b,c] added to [x] give [c,b,a,x].
                    for (int i = 0; i < items.size(); i++) list.add(0, items.get(i));
                }
                else
                {
                    // For top-level pages, this reverses the caller's list in place before
                    // appending, so [a,b,c] becomes the tail c,b,a. Reply pages keep their given
                    // order.
                    if (replyTo == 0) Collections.reverse(items);
                    list.addAll(items);
                }
                if (append)
                {
                    if (replyTo > 0)
                    {
                        // A new reply page changes no top-level positions, so only the visible
                        // parent row is rebound.
                        if (recyclerView != null)
                            for (int i = 0, n = recyclerView.getChildCount(); i < n; i++)
                            {
                                View child = recyclerView.getChildAt(i);
                                if (!(child instanceof CommentView)) continue;
                                if ((Integer) child.getTag() == replyTo)
                                {
                                    RecyclerListView.ListViewHolder holder = (RecyclerListView.ListViewHolder) recyclerView.getChildViewHolder(child);
                                    adapter.onBindViewHolder(holder, holder.getAdapterPosition());
                                    break;
                                }
                            }
                    }
                    else
                    {
                        if (!before) adapter.notifyItemRangeInserted(0, items.size());
                        else
                        {
                            adapter.notifyItemRangeInserted(list.size() - items.size(), items.size());
                            // The row that used to be last now gets a divider, since binding draws
                            // dividers on all but the last row.
                            adapter.notifyItemChanged(list.size() - items.size() - 1);
                        }
                    }
                }
                else adapter.notifyDataSetChanged();
                if (scrollToBottom) scrollToBottom();
            }
            // Counts top-level comments plus every loaded reply list. The title only rises: with a
            // total of 10 already set and 4 loaded, it stays 10.
            int count = comments.size();
            for (int i = 0, n = repliesByParent.size(); i < n; i++) count += repliesByParent.valueAt(i).size();
            if (count > totalCount)
            {
                totalCount = count;
                updateTitle(totalCount);
            }
        }
    }

    public void setLoading(boolean show, int commentId)
    {
        // Skipping unchanged states keeps the insert and remove notifications for row 0 balanced.
        if (loadingFlags.get(commentId) == show) return;
        loadingFlags.put(commentId, show);
        // Only key 0, the top-level load, adds or removes the loading row at position 0. Other
        // ids are per-comment flags read at bind time.
        if (commentId == 0)
        {
            if (show) adapter.notifyItemInserted(0);
            else adapter.notifyItemRemoved(0);
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event)
    {
        // On back-key release, an open emoji popup or keyboard is closed first and the event is
        // consumed. Only otherwise does back propagate.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && (inputView.isPopupShowing() || inputView.isKeyboardVisible()))
        {
            if (inputView.isPopupShowing()) inputView.hidePopup(true);
            inputView.closeKeyboard();
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime)
    {
        boolean result = super.drawChild(canvas, child, drawingTime);
        // After the last child is drawn, a band the height of the status bar is painted with
        // dividerPaint so it sits on top of every child.
        if (AndroidUtilities.statusBarHeight > 0 && getChildAt(getChildCount() - 1) == child)
            canvas.drawRect(0, 0, getMeasuredWidth(), AndroidUtilities.statusBarHeight, dividerPaint);
        return result;
    }

    public void onDestroy()
    {
        inputView.onDestroy();
    }

    /**
     * Lays children out like a frame layout, but bottom and centre gravity measure from b minus
     * emojiPadding. The padding applies only when the keyboard is closed (20dp or less) and not in
     * multi-window, so bottom-aligned views sit above the emoji popup.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        final int count = getChildCount();
        int emojiPadding = getKeyboardHeight() <= AndroidUtilities.dp(20) && !AndroidUtilities.isInMultiwindow ? inputView.getEmojiPadding() : 0;
        for (int i = 0; i < count; i++)
        {
            final View child = getChildAt(i);
            if (child == null || child.getVisibility() == GONE) continue;
            final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();
            final int width = child.getMeasuredWidth();
            final int height = child.getMeasuredHeight();
            int gravity = lp.gravity;
            // Gravity -1 means none was set, so the top-start corner is used.
            if (gravity == -1) gravity = Gravity.TOP | Gravity.START;
            final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            final int absoluteGravity = gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
            int childLeft = switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK)
            {
                case Gravity.CENTER_HORIZONTAL -> (r - l - width) / 2 + lp.leftMargin - lp.rightMargin;
                case Gravity.RIGHT -> r - l - width - lp.rightMargin;
                default -> lp.leftMargin;
            };
            int childTop = switch (verticalGravity)
            {
                case Gravity.CENTER_VERTICAL -> (b - emojiPadding - t - height) / 2 + lp.topMargin - lp.bottomMargin;
                // For example, with 2000 px height, 600 px emoji padding, a 120 px input and no
                // margin, the input's top lands at 1280.
                case Gravity.BOTTOM -> b - emojiPadding - t - height - lp.bottomMargin;
                default -> lp.topMargin;
            };
            // The emoji popup is placed separately. In multi-window it sits just above the input,
            // overlapping by 1dp; otherwise it starts at the input's bottom edge, which the emoji
            // padding left free.
            if (inputView.isPopupView(child)) childTop = AndroidUtilities.isInMultiwindow ? inputView.getTop() - child.getMeasuredHeight() + AndroidUtilities.dp(1) : inputView.getBottom();
            child.layout(childLeft, childTop, childLeft + width, childTop + height);
        }
        // Tells size listeners about the new height after every layout pass.
        notifyHeightChanged();
    }

    /**
     * Takes the full size it is given and measures the input first, because the popup's height in
     * multi-window depends on it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
        measureChildWithMargins(inputView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        int inputHeight = inputView.getMeasuredHeight();
        for (int i = 0, n = getChildCount(); i < n; i++)
        {
            View child = getChildAt(i);
            if (child == null || child.getVisibility() == GONE || child == inputView) continue;
            if (inputView.isPopupView(child))
            {
                int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
                int childHeightMeasureSpec;
                // In multi-window the popup fills the height left by the input and status bar,
                // capped at 320dp on tablets. For example, 1800 minus 150 minus 75 gives 1575 px.
                // Otherwise it uses its own layout-params height exactly.
                if (AndroidUtilities.isInMultiwindow)
                {
                    if (AndroidUtilities.isTablet())
                        childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(AndroidUtilities.dp(320), heightSize - inputHeight - AndroidUtilities.statusBarHeight), MeasureSpec.EXACTLY);
                    else
                        childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize - inputHeight - AndroidUtilities.statusBarHeight, MeasureSpec.EXACTLY);
                }
                else childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(child.getLayoutParams().height, MeasureSpec.EXACTLY);
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
            else measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
    }

    public void setDelegate(CommentsDelegate delegate) { this.delegate = delegate; }
    public void setTotalCount(int count) { totalCount = count; updateTitle(count); }
    /**
     * Also clears key 0, so any loading row disappears with the comments.
     */
    public void clearAll() { comments.clear(); repliesByParent.clear(); loadingFlags.clear(); adapter.notifyDataSetChanged(); }

    /**
     * onLoadComments(null) asks for older top-level comments, and a non-null comment asks for its
     * replies. onSend's replyId is the target's fromId or 0. onReport's reason is the chosen
     * index, 0 to 2.
     */
    public interface CommentsDelegate
    {
        void onClose();
        void onToggleContact(Comment comment);
        void onDelete(Comment comment);
        void onOpenProfile(Comment comment);
        void onSend(CharSequence text, int replyId);
        void onReport(Comment comment, int reason);
        void onLoadComments(Comment comment);
    }

    /**
     * Shows a LoadingCell at position 0 while key 0 is loading, followed by one CommentView per
     * top-level comment. Reply lists are handed to their parent rows, not given rows of their own.
     */
    public class CommentsAdapter extends RecyclerListView.Adapter
    {
        private Context context;

        public CommentsAdapter(Context ctx) { context = ctx; }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) { return true; }

        /**
         * Maps an adapter position to a comments index, skipping the loading row. With loading
         * shown, position 3 maps to comments[2]. Position 0 then, or any index out of range, gives
         * null.
         */
        public Comment getComment(int position)
        {
            if (loadingFlags.get(0))
            {
                if (position == 0) return null;
                position--;
            }
            if (position >= 0 && position < comments.size()) return comments.get(position);
            return null;
        }

        @Override
        public int getItemCount()
        {
            int count = comments.size();
            if (loadingFlags.get(0)) count++;
            return count;
        }

        @Override
        public int getItemViewType(int position) { return (loadingFlags.get(0) && position == 0) ? 2 : 0; }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder h, int position)
        {
            // The loading row has no data to bind.
            if (h.getItemViewType() != 0) return;
            Comment comment = getComment(position);
            if (comment != null)
            {
                CommentView view = (CommentView) h.itemView;
                // Sets the row's loading state, its replies (possibly null) and its divider, which
                // every row but the last gets. It also tags the row with fromId, which swipe and
                // refresh lookups read back.
                view.setLoading(loadingFlags.get(comment.fromId));
                view.setData(comment, repliesByParent.get(comment.fromId));
                view.setDrawDivider(position != getItemCount() - 1);
                view.setTag(comment.fromId);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view;
            if (viewType != 2)
            {
                CommentView cell = new CommentView(context);
                cell.setDelegate(new CommentView.CommentDelegate()
                {
                    @Override
                    public void onIconClick(CommentView cv, Comment c) { showCommentMenu(c); }

                    @Override
                    public void onReplyClick(CommentView cv, Comment c) { setReplyTarget(true, c.fromId); }

                    @Override
                    public void onSeeRepliesClick(CommentView cv, Comment c)
                    {
                        if (delegate != null)
                        {
                            // Marks the row loading directly in loadingFlags, bypassing setLoading
                            // so no adapter update fires. The flag is read back at the next bind,
                            // for example when addComments rebinds this parent.
                            cv.setLoading(true);
                            loadingFlags.put(c.fromId, true);
                            delegate.onLoadComments(c);
                        }
                    }
                });
                view = cell;
                cell.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16));
            }
            else view = new LoadingCell(context);
            return new RecyclerListView.ListViewHolder(view);
        }
    }
}
