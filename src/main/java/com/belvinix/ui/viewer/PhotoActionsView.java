/*
 * Coordinates the viewer's social layer: a LikeCommentBar, a like burst animation, a flying-text
 * animation, an input view and the likes and comments sheets, all kept in step with the one Photo
 * set through setPhoto. A like from the bar, the likes sheet or a double tap is mirrored into the
 * other views and then passed to syncLike, which hands it to ListRequests. Likes and comments are
 * fetched in pages through ListRequests and ChatRequests, and each response is posted to the UI
 * thread before a sheet is updated, with page counters kept per list. It observes
 * NotificationCenter for loaded comments and interface reloads, and onDestroy removes both
 * observers.
 */
package com.belvinix.ui.viewer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.belvinix.AndroidUtilities;
import com.belvinix.CommentsPage;
import com.belvinix.LocaleController;
import com.belvinix.NotificationCenter;
import com.belvinix.Session;
import com.belvinix.UserRepository;
import com.belvinix.avatar.chat.R;
import com.belvinix.controllers.ChatRequests;
import com.belvinix.controllers.ListRequests;
import com.belvinix.controllers.ReportController;
import com.belvinix.model.ReportReason;
import com.belvinix.schema.Comment;
import com.belvinix.schema.Comments;
import com.belvinix.schema.Photo;
import com.belvinix.schema.SingleLongRecord;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.components.SizeNotifierFrameLayout;

import java.util.ArrayList;

/**
 * Viewer overlay with a like/comment bar, a text input and two full-size sheets: likesSheet (a
 * LikesView) and commentsSheet (a CommentsView). Both sheets start hidden a third of the screen
 * height down and slide up. Behind the bottom 160dp it draws a gradient.
 */
public class PhotoActionsView extends SizeNotifierFrameLayout implements ViewerInputListener, NotificationCenter.NotificationCenterDelegate {

    /**
     * Static, so all instances share this paint; onLayout replaces its shader whenever the bottom
     * edge moves.
     */
    private static Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private InputView inputView;
    private LikesView likesSheet;
    private CommentsView commentsSheet;
    private UserActionListener delegate;
    private LikeCommentBar likeBar;
    private LikeAnimationView likeAnimationView;
    private TextAnimationView textAnimationView;
    /**
     * Bottom of the usable area (measured height minus emoji padding), stored by onLayout and used
     * as the landing point of the text animation.
     */
    private int viewHeight;
    private Photo photo;
    /**
     * Next likes page to request, counted from 1; applyLikes advances it after each response.
     */
    private int page = 1;
    /**
     * Set when a likes page holds fewer than 30 entries; loadLikes stops until setPhoto or onReset
     * clears it.
     */
    private boolean endReached;
    /**
     * True while a sheet slide runs; slideIn and slideOut ignore calls meanwhile and isScrollable
     * returns false.
     */
    private boolean animating;
    /**
     * Next comments page per reply id, with 0 for top-level comments; a missing key means page 1.
     */
    private SparseIntArray loadedPages = new SparseIntArray();
    /**
     * Reply ids whose last response held fewer rows than the page size; loadComments makes no
     * further requests for them.
     */
    private SparseBooleanArray exhaustedPages = new SparseBooleanArray();

    public interface UserActionListener {
        void onUserClick(int userId);
        void onUserLongClick(int userId);
    }

    public PhotoActionsView(Context context) {
        super(context);
        setWillNotDraw(false);
        setFocusable(true);
        setWithoutWindow(false);
        // Both registrations are undone in onDestroy.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.commentsDidLoad);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.reloadInterface);
        setupChildViews(context);
    }

    /**
     * Moves a sheet down a third of the screen height while fading it out over 200ms and marks it
     * GONE at the end; a cancel instead leaves it in place and fully opaque.
     */
    private void slideOut(View view) {
        if(animating)
            return;
        view.animate()
                .translationY(AndroidUtilities.displaySize.y / 3.0f)
                .alpha(0.0f)
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animator) {
                        animating = false;
                        view.setTranslationY(0.0f);
                        view.setAlpha(1.0f);
                        setWillNotDraw(true);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        animating = false;
                        view.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                        animating = true;
                        // Drawing is turned back on as the sheet leaves, so the bottom gradient
                        // shows again behind it.
                        setWillNotDraw(false);
                    }
                })
                .start();
    }

    /**
     * Runs from the constructor and again on each reloadInterface notification; on a rerun likeBar
     * is already set, so the old children are removed first. Children added later draw on top,
     * which is why the sheets are added last.
     */
    private void setupChildViews(Context context) {

        if(likeBar != null)
            removeAllViews();

        // The bar sits at the bottom edge, lifted by a 60dp bottom margin.
        addView(likeBar = new LikeCommentBar(context), LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, 0, 0, 0, 60));
        likeBar.setDelegate(new LikeCommentBar.BarActionListener() {
            @Override
            public void onLikeChanged(boolean liked) {
                if(likesSheet != null) {
                    if(liked) {
                        // The burst animation and the sheet's entry for the current user depend on
                        // the sheet existing, while syncLike runs either way.
                        likeAnimationView.startAnimation();
                        likesSheet.addLike(Session.getCurrentUser());
                    } else {
                        likesSheet.removeLike(Session.getCurrentUser());
                    }
                    likesSheet.setLiked(liked);
                }
                syncLike(liked);
            }

            @Override
            public void onCommentRequested() {
                if(inputView != null)
                    inputView.hide();

                if(commentsSheet != null) {
                    // The comments sheet's total comes from photo.commentCount and the likes sheet's
                    // from photo.likeCount, matching setPhoto.
                    commentsSheet.setTotalCount(photo != null ? photo.commentCount : 0);
                    commentsSheet.hideInput();
                    slideIn(commentsSheet);
                }
            }

            @Override
            public void onLikesRequested() {
                if(inputView != null)
                    inputView.hide();

                if(likesSheet != null) {
                    likesSheet.setTotalCount(photo != null ? photo.likeCount : 0);
                    // The total is set before the sheet slides in, so it is current when the sheet
                    // shows.
                    likesSheet.notifyIfEmpty();
                    slideIn(likesSheet);
                }
            }
        });

        addView(likeAnimationView = new LikeAnimationView(context), LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(textAnimationView = new TextAnimationView(context), LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        (inputView = new InputView(context, this)).setVisibility(INVISIBLE);
        inputView.setDelegate(new InputView.InputDelegate() {
            @Override
            public void onSend(CharSequence text) {
                // Empty text is dropped, so nothing is sent or animated.
                if(text.length() == 0)
                    return;
                showTextAnimation(text);
            }
        });
        addView(inputView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,Gravity.BOTTOM));

        (likesSheet = new LikesView(context)).setDelegate(new LikesView.Delegate() {
            @Override
            public void onCloseClicked() {
                slideOut(likesSheet);
            }

            @Override
            public void onUserClicked(int userId) {
                // User ids of zero or below are not forwarded.
                if(delegate != null && userId > 0)
                    delegate.onUserClick(userId);
            }

            @Override
            public void onLoadMore() {
                loadLikes();
            }

            @Override
            public void onLikedChanged(boolean liked) {
                // The sheet has already changed its own state, so the bar is updated without
                // animation and its count adjusted directly.
                likeBar.setLiked(liked, false);
                if(liked)
                    likeBar.addLike();
                else
                    likeBar.removeLike();
                syncLike(liked);
            }
        });
        // Parked a third of the screen height down and transparent, the position slideIn starts
        // from.
        likesSheet.setTranslationY(AndroidUtilities.displaySize.y / 3.0f);
        likesSheet.setAlpha(0.0f);
        likesSheet.setVisibility(GONE);
        addView(likesSheet, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        (commentsSheet = new CommentsView(context)).setDelegate(new CommentsView.CommentsDelegate() {
            @Override
            public void onClose() {
                slideOut(commentsSheet);
            }

            @Override
            public void onReport(Comment comment, int reason) {
                // Reason 0 maps to SPAM, 1 to ABUSE and any other value to OBSCENE.
                ReportReason reportReason = null;
                if(reason == 0)
                    reportReason = ReportReason.SPAM;
                else
                if(reason == 1)
                    reportReason = ReportReason.ABUSE;
                else
                    reportReason = ReportReason.OBSCENE;
                ReportController.INSTANCE.reportComment(comment, reportReason);
                Toast.makeText(getContext(), LocaleController.getString("ReportSentText", R.string.ReportSentText),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSend(CharSequence text, int replyId) {
                // The bar's comment count rises at once, before the send request is made.
                likeBar.addComment();
                addComment(text, replyId);
            }

            @Override
            public void onOpenProfile(Comment comment) {
                if(delegate != null && comment != null)
                    delegate.onUserClick(comment.toId);
            }

            @Override
            public void onDelete(Comment comment) {
                ChatRequests.getInstance().markDeleted(comment);
            }

            @Override
            public void onLoadComments(Comment replyTo) {
                // A null reply target loads top-level comments under key 0; otherwise the key is
                // the target's fromId.
                if(replyTo == null)
                    loadComments(0);
                else
                    loadComments(replyTo.fromId);
            }

            @Override
            public void onToggleContact(Comment comment) {
                // Only comments whose toId differs from the current user reach the delegate.
                boolean isOther = comment != null && Session.getUserId() != comment.toId;
                if(isOther && delegate != null)
                    delegate.onUserLongClick(comment.toId);
            }
        });
        commentsSheet.setTranslationY(AndroidUtilities.displaySize.y / 3.0f);
        commentsSheet.setAlpha(0.0f);
        commentsSheet.setVisibility(GONE);
        addView(commentsSheet, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Carries the page size, reply id and page captured at request time, so the response is
     * applied to the page that was asked for.
     */
    private void onCommentsPageLoaded(int pageSize, int replyId, int page, Comments comments) {
        AndroidUtilities.runOnUIThread(() -> applyComments(comments, pageSize, replyId, page));
    }

    private void onLikesPageLoaded(ArrayList list) {
        AndroidUtilities.runOnUIThread((Runnable)() -> applyLikes(list));
    }

    /**
     * Fewer than 30 entries ends paging. Page 1 replaces the list and later pages append, e.g. a
     * first response of 30 rows moves page to 2 and the next request starts at offset 30.
     */
    private void applyLikes(ArrayList list) {
        if(list.size() < 30)
            endReached = true;
        likesSheet.setLoading(false);
        likesSheet.setItems(list, page > 1);
        page++;
    }

    /**
     * Fills each comment's media from UserRepository by toId before the sheet sees it. The flags
     * tell the sheet to append after page 1, that replyId > 0 marks a reply thread, and whether
     * this is the first top-level page. The next page for this reply id is then stored as page +
     * 1.
     */
    private void applyComments(Comments comments, int pageSize, int replyId, int page) {
        if(comments.comments.size() < pageSize)
            exhaustedPages.put(replyId, true);
        ArrayList<Comment> users = new ArrayList<>();
        for(Comment comment : comments.comments) {
            comment.media = UserRepository.getInstance().getUser(comment.toId);
            users.add(comment);
        }
        commentsSheet.setLoading(false, replyId);
        commentsSheet.addComments(users, replyId, page > 1, replyId > 0,replyId == 0 && page == 1);
        loadedPages.put(replyId, page + 1);
    }

    private void loadComments(int replyId) {
        // Photos that are SingleLongRecord and reply ids marked exhausted make no request.
        if(photo == null || photo instanceof SingleLongRecord || exhaustedPages.get(replyId))
            return;
        // Replies load 3 at a time and top-level comments 15; the offset is (page - 1) * pageSize,
        // e.g. the third top-level page starts at 30.
        int pageSize = replyId > 0 ? 3 : 15;
        int page = loadedPages.get(replyId, 1);
        commentsSheet.setLoading(true, replyId);
        ChatRequests.getInstance().loadMessages(photo, (page - 1) * pageSize, replyId, pageSize, comments -> onCommentsPageLoaded(pageSize, replyId, page, comments));
    }

    private void loadLikes() {
        if(photo == null || photo instanceof SingleLongRecord || endReached)
            return;
        likesSheet.setLoading(true);
        // Likes are fetched 30 at a time, e.g. page 3 starts at offset 60.
        ListRequests.getInstance().fetchList(photo, (page - 1) * 30, 30, list -> onLikesPageLoaded(list));
    }

    /**
     * Mirrors slideOut: the sheet turns VISIBLE as the 200ms slide starts, and this view stops its
     * own drawing while the sheet covers it. A cancel puts the sheet back at its hidden start
     * position.
     */
    private void slideIn(View view) {
        if(animating)
            return;
        view.animate()
                .translationY(0)
                .alpha(1.0f)
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animator) {
                        animating = false;
                        view.setTranslationY(AndroidUtilities.displaySize.y / 3.0f);
                        view.setAlpha(0.0f);
                        view.setVisibility(GONE);
                        setWillNotDraw(false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                        animating = true;
                        view.setVisibility(VISIBLE);
                        setWillNotDraw(true);
                    }
                })
                .start();
    }

    /**
     * Without a photo nothing is sent; otherwise the sheet's total is read from photo.commentCount
     * after the send call.
     */
    private void addComment(CharSequence text, int replyId) {
        if(photo == null)
            return;
        ChatRequests.getInstance().sendMessage(photo, text.toString(), replyId);
        if(commentsSheet != null)
            commentsSheet.setTotalCount(photo.commentCount);
    }

    /**
     * Without a photo nothing is synced; otherwise the likes sheet total is read from
     * photo.likeCount after ListRequests.setLiked.
     */
    private void syncLike(boolean liked) {
        if(photo == null)
            return;
        ListRequests.getInstance().setLiked(photo, liked);
        if(likesSheet != null)
            likesSheet.setTotalCount(photo.likeCount);
    }

    /**
     * Sends the text as a top-level comment and closes the input. The text then flies from the
     * input field (54dp in, 16dp down) to a point 80dp from the left and 85dp above viewHeight,
     * laid out 108dp narrower than this view. The bar's count rises only when the 1s animation,
     * started after 300ms, ends.
     */
    private void showTextAnimation(CharSequence text) {
        addComment(text, 0);
        inputView.hide();
        textAnimationView.prepareText(text, getMeasuredWidth() - AndroidUtilities.dp(108.0f), inputView.getX() + AndroidUtilities.dp(54.0f), inputView.getY() + AndroidUtilities.dp(16.0f),
                AndroidUtilities.dp(80.0f), viewHeight - AndroidUtilities.dp(85.0f));
        textAnimationView.setProgress(0.0000000001f);

        ObjectAnimator animator = ObjectAnimator.ofFloat(textAnimationView, "progress", 1.0f);
        animator.setStartDelay(300);
        animator.setDuration(1000);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                likeBar.addComment();
            }

            @Override
            public void onAnimationStart(Animator animator) {
                // The end point is computed again when the animation starts, because hiding the
                // input can change viewHeight during the 300ms delay.
                textAnimationView.setEndPosition(AndroidUtilities.dp(80.0f), viewHeight - AndroidUtilities.dp(85.0f));
            }
        });

        animator.start();
    }

    public void setCounts(int likeCount, int commentCount) {
        // Each bar setter ignores unchanged values.
        likeBar.setLikeCount(likeCount);
        likeBar.setCommentCount(commentCount);
    }

    @Override
    public void onHide() {
        inputView.reset();
        likesSheet.setTranslationY(AndroidUtilities.displaySize.y / 3.0f);
        likesSheet.setAlpha(0.0f);
        likesSheet.setVisibility(GONE);
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        // Back is handled on key up, in this order: close the keyboard or emoji panel, then the
        // likes sheet, then the comments sheet. The comments sheet may consume the key itself before
        // it is closed.
        if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if(inputView.isKeyboardShown() || inputView.isEmojiShown()) {
                inputView.hide();
                return true;
            } else if(likesSheet.getVisibility() == View.VISIBLE) {
                slideOut(likesSheet);
                return true;
            } else if(commentsSheet.getVisibility() == View.VISIBLE) {
                if(!commentsSheet.dispatchKeyEventPreIme(event))
                    slideOut(commentsSheet);
                return true;
            }
        }
        // Keys not handled above go to the normal pre-IME dispatch.
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public void onReset() {
        photo = null;
        page = 1;
        endReached = false;

        likesSheet.setItems(null, false);
        likesSheet.setTranslationY(AndroidUtilities.displaySize.y / 3.0f);
        likesSheet.setAlpha(0.0f);
        likesSheet.setVisibility(GONE);
        loadedPages.clear();
        exhaustedPages.clear();

        commentsSheet.clearAll();
        commentsSheet.setTranslationY(AndroidUtilities.displaySize.y / 3.0f);
        commentsSheet.setAlpha(0.0f);
        commentsSheet.setVisibility(GONE);

        inputView.clearText();

        setCounts(0, 0);
        setWillNotDraw(false);
    }

    @Override
    public boolean isScrollable() {
        if(!animating) {
            View[] sheets = new View[]{likesSheet, commentsSheet};
            for (View sheet: sheets) {
                if (sheet.getVisibility() == VISIBLE && sheet.getTranslationY() == 0.0f)
                    return true;
            }
        }
        return false;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // While the likes sheet is fully shown it covers everything else
        if(child != likesSheet && likesSheet.getTranslationY() == 0.0f)
            return false;
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public int getClipBottom() {
        if(inputView.isKeyboardShown() && !inputView.isEmojiShown()) {
            return inputView.getEmojiPadding();
        }
        return 0;
    }

    @Override
    public int getClipLeft() {
        return 0;
    }

    @Override
    public int getClipRight() {
        return 0;
    }

    @Override
    public int getClipTop() {
        return 0;
    }

    @Override
    public void onNotification(int id, Object... args) {
        if(id == NotificationCenter.commentsDidLoad) {
            // Only pages for the current photo are used. own is true when the page has offset 0
            // and holds a single comment addressed to the current user.
            CommentsPage page = (CommentsPage) args[0];
            if(photo != null && page.photoId == photo.photoId) {
                for(Comment comment : page.comments)
                    comment.media = UserRepository.getInstance().getUser(comment.toId);
                boolean own = page.offset == 0 && page.comments.size() == 1 && page.comments.get(0).toId == Session.getUserId();
                commentsSheet.addComments(page.comments, page.offset, true, true, own);
            }
        } else if(id == NotificationCenter.reloadInterface)
            setupChildViews(getContext());
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    public void onDestroy() {
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.commentsDidLoad);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.reloadInterface);
        inputView.clearText();
        commentsSheet.onDestroy();
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        // With no photo the tap is not consumed.
        if(photo == null)
            return false;
        // photo.liked is read as the current like state, so a double tap flips it.
        boolean shouldLike = !photo.liked;
        setLiked(shouldLike);
        if(shouldLike) {
            likeAnimationView.startAnimation();
            likesSheet.addLike(Session.getCurrentUser());
            likeBar.addLike();
        } else {
            likesSheet.removeLike(Session.getCurrentUser());
            likeBar.removeLike();
        }
        syncLike(shouldLike);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int bottomPadding;
        if(getKeyboardHeight() <= AndroidUtilities.dp(20) && !AndroidUtilities.isInMultiwindow) {
            bottomPadding = inputView.getEmojiPadding();
        } else {
            bottomPadding = 0;
        }
        canvas.drawRect(0, getMeasuredHeight() - bottomPadding - AndroidUtilities.dp(160), getMeasuredWidth(), getMeasuredHeight(), gradientPaint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int count = getChildCount();

        int paddingBottom;
        if(getKeyboardHeight() <= AndroidUtilities.dp(20.0f) && !AndroidUtilities.isInMultiwindow) {
            paddingBottom = inputView.getEmojiPadding();
        } else
            paddingBottom = 0;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child == null || child.getVisibility() == GONE)
                continue;
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();

            final int width = child.getMeasuredWidth();
            final int height = child.getMeasuredHeight();
            int childLeft;
            int childTop;

            int gravity = lp.gravity;
            // A gravity of -1 means none was set, so the child goes to the top-left.
            if (gravity == -1) {
                gravity = Gravity.TOP | Gravity.LEFT;
            }
            // Direction 0 is left-to-right, so START resolves to LEFT for every child.
            final int layoutDirection = 0;
            final int absoluteGravity = Gravity.getAbsoluteGravity(gravity, layoutDirection);
            final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

            switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.CENTER_HORIZONTAL:
                    childLeft = (r - l - width) / 2 + lp.leftMargin - lp.rightMargin;
                    break;
                case Gravity.RIGHT:
                    childLeft = r - l - width - lp.rightMargin;
                    break;
                case Gravity.LEFT:
                default:
                    childLeft = lp.leftMargin;
            }

            switch (verticalGravity) {
                case Gravity.TOP:
                    childTop = lp.topMargin;
                    break;
                case Gravity.CENTER_VERTICAL:
                    childTop = (b - paddingBottom - t - height) / 2 + lp.topMargin - lp.bottomMargin;
                    break;
                case Gravity.BOTTOM:
                    childTop = b - paddingBottom - t - height - lp.bottomMargin;
                    break;
                default:
                    childTop = lp.topMargin;
            }
            if(inputView.isInputView(child)) {
                if(AndroidUtilities.isInMultiwindow) {
                    childTop = inputView.getTop() - child.getMeasuredHeight() + AndroidUtilities.dp(1);
                } else {
                    childTop = inputView.getBottom();
                }
            }
            child.layout(childLeft, childTop, childLeft + width, childTop + height);
        }

        notifyHeightChanged();

        int viewPadding = paddingBottom;

        int testBottom = getMeasuredHeight() - viewPadding;
        if(viewHeight != testBottom) {
            // Runs from transparent at the top of the 160dp band to black at the bottom edge.
            LinearGradient linearGradient = new LinearGradient(0, testBottom - AndroidUtilities.dp(160), 0, testBottom, 0, Color.BLACK, Shader.TileMode.CLAMP);
            gradientPaint.setShader(linearGradient);
            viewHeight = testBottom;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);

        measureChildWithMargins(inputView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        int inputViewHeight = inputView.getMeasuredHeight();

        int totalHeight = heightSize;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child == null || child.getVisibility() == GONE)
                continue;
            // inputView was measured before the loop, so it is skipped here.
            if (child != inputView) {
                int width;
                int height;
                if (inputView.isInputView(child)) {
                    width = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
                    if(AndroidUtilities.isInMultiwindow) {
                        if(AndroidUtilities.isTablet()) {
                            height = Math.min(AndroidUtilities.dp(320.0f), totalHeight - inputViewHeight - AndroidUtilities.statusBarHeight);
                        } else
                            height = totalHeight - inputViewHeight - AndroidUtilities.statusBarHeight;
                    } else
                        height = child.getLayoutParams().height;
                    height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                } else if(child != likeAnimationView) {
                    measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                    continue;
                } else {
                    int bottomPadding;
                    if(getKeyboardHeight() <= AndroidUtilities.dp(20.0f) && !AndroidUtilities.isInMultiwindow) {
                        bottomPadding = inputView.getEmojiPadding();
                    } else
                        bottomPadding = 0;
                    int viewPadding = bottomPadding;

                    // the reduced height also applies to the children measured after this one
                    totalHeight -= viewPadding;
                    width = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
                    height = MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY);
                }
                child.measure(width, height);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if(inputView.isKeyboardShown() || inputView.isEmojiShown()) {
            if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                inputView.hide();
            }
            return true;
        }
        return false;
    }

    public void setDelegate(UserActionListener delegate) {
        this.delegate = delegate;
    }

    /**
     * Sets both bar and sheet without animation and without calling syncLike.
     */
    public void setLiked(boolean isLiked) {
        likeBar.setLiked(isLiked, false);
        likesSheet.setLiked(isLiked);
    }

    public void setPhoto(Photo photo) {
        // The same photo is a no-op. A new one resets paging and clears both sheets; a null photo
        // leaves the bar's counts and like state as they were.
        if(this.photo == photo)
            return;
        this.photo = photo;
        page = 1;
        endReached = false;
        likesSheet.setItems(null, false);
        loadedPages.clear();
        exhaustedPages.clear();
        commentsSheet.clearAll();

        if(photo != null) {
            setLiked(photo.liked);
            setCounts(photo.likeCount, photo.commentCount);
        }
    }
}
