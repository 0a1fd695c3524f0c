/*
 * Draws one comment row as a single custom view: an avatar, the author's name run into the comment
 * text, a date, a Reply label, an icon, a list of nested reply rows, and either a pill offering
 * more replies or a spinner while loading. setData stores the comment and its loaded replies and
 * starts the avatar loads. updateLayout turns these into StaticLayouts and pixel positions and
 * sums them into contentHeight, which onMeasure reports. Layout needs the measured width, so it
 * first runs on the first onDraw, which then requests a new layout, and afterwards on setData
 * calls that are not skipped. Reply rows are plain objects that this view draws and hit-tests at
 * offsets it records, and taps go out through CommentDelegate.
 */
package com.belvinix.ui.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.belvinix.AndroidUtilities;
import com.belvinix.ImageReceiver;
import com.belvinix.LocaleController;
import com.belvinix.TextFormatter;
import com.belvinix.UserObjects;
import com.belvinix.avatar.chat.R;
import com.belvinix.log.FileLog;
import com.belvinix.schema.Comment;
import com.belvinix.schema.FileLocationBase;
import com.belvinix.ui.components.AvatarDrawable;
import com.belvinix.ui.components.IndentSpan;
import com.belvinix.ui.theme.ThemeManager;

import java.util.ArrayList;

public class CommentView extends ExpandableView {
	/* Position */
    private int repliesTop;
    /**
     * Bounds of the rounded see-replies pill in view coordinates; onDraw paints this rectangle and
     * onTouchEvent hit-tests the same one, so the two must stay in step.
     */
    private int seeRepliesY;
    private int seeRepliesX;
    private int seeRepliesWidth;
    private int seeRepliesHeight;
    /**
     * Height the content needs in pixels, as summed by updateLayout; onMeasure reports it with a
     * 74dp floor, and during a height animation it moves toward the new total frame by frame.
     */
    private int contentHeight;
    
    /* Text */
    private StaticLayout nameLayout;
    private int nameX;
    private int nameY;
    /**
     * Left edge for reply rows: equal to nameX in left-to-right, but the padding start in
     * right-to-left.
     */
    private int textX;
    
    /* Date */
    private StaticLayout dateLayout;
    private int dateX;
    private int dateY;
    
    /* Reply */
    private StaticLayout replyLayout;
    private int replyX;
    private int replyY;
    private int replyWidth;
    private int replyHeight;
    
    /* Expand Comment */
    private RepliesAnimator repliesAnimator;
    private ProgressBar progressBar;
    private StaticLayout seeRepliesLayout;
    private ArrayList<Comment> replies;
    /**
     * Rebuilt from replies on every updateLayout; its order matches replies and is both the
     * drawing order and the touch order.
     */
    private ArrayList<ReplyView> replyViews = new ArrayList<>();
    
    /* Avatar */
    private Comment message;
    private CommentDelegate delegate;
    private AvatarDrawable avatarDrawable;
    private ImageReceiver imageReceiver;
    
    /* Icon */
    private int iconX;
    private int iconY;
    /**
     * Static so the nested static ReplyView can draw and hit-test the same icon; every CommentView
     * constructor reassigns it from the theme.
     */
    private static Drawable sIconDrawable;
    
    /* State */
    private boolean loading;
    private boolean drawDivider = true;
    
    /* Pressed */
    private boolean iconPressed;
    private boolean replyPressed;
    
    /**
     * Reply list size and the number of replies with out set, both from the last accepted setData;
     * setData compares against them to skip calls that change nothing.
     */
    private int replyCount;
    private int lastReplyCount;
    /**
     * True when the last accepted comment was null or had out set.
     */
    private boolean lastDeleted;
    /**
     * Set on the first onDraw; until then the measured width is not usable for layout, so setData
     * only stores data.
     */
    private boolean measured;
    
    /**
     * Shared by all reply rows; a tap on a reply's icon is reported as onIconClick with the reply,
     * not with the parent comment.
     */
    private ReplyView.ReplyClickListener replyClickListener = new ReplyView.ReplyClickListener() {
        @Override
        public void onClick(final Comment comment) {
            if (delegate != null) {
                delegate.onIconClick(CommentView.this, comment);
            }
        }
    };
    
    public CommentView(final Context context) {
        super(context);
        
        // Theme paints and drawables are shared statics, so they are prepared before
        // feedAvatarDrawable is read below.
        ThemeManager.initCommentResources();
        
        sIconDrawable = ThemeManager.feedAvatarDrawable;
        avatarDrawable = new AvatarDrawable();
        imageReceiver = new ImageReceiver(this);
        // A 20dp radius on the 40dp avatar square set in onLayout draws it as a circle.
        imageReceiver.setRoundRadius(AndroidUtilities.dp(20.0f));
        
        // The progress bar is never added as a child; onMeasure, onLayout and onDraw size, place
        // and paint it by hand.
        progressBar = new ProgressBar(context);
        
        // If tinting fails the spinner keeps its default colour and the error is dropped.
        try {
        	progressBar.getIndeterminateDrawable().setColorFilter(
                ThemeManager.getThemeColor("windowBackgroundProgress"),
                PorterDuff.Mode.MULTIPLY
            );
        } catch (Exception ignore) {
        }
        
        progressBar.setIndeterminate(true);
        repliesAnimator = new RepliesAnimator();
    }
    
    /**
     * Rebuilds every text layout and position from message and replies using the measured width,
     * then sets contentHeight or, when animated, the pending heightDelta. Text wraps at the width
     * minus padding minus the 52dp avatar column; for example a 400px view with 16px padding on
     * each side at density 1 gives maxWidth = 400 - 32 - 52 = 316px.
     */
    private void updateLayout(final boolean animated) {
        if (message == null) {
            return;
        }
        
        int maxHeight = getPaddingTop() + getPaddingBottom();
        int maxWidth = getMeasuredWidth() - getPaddingStart() - getPaddingEnd() - AndroidUtilities.dp(52);
        int nameHeight = 0;
        
        // This local builder shadows the field; the comment itself is read through this.message
        // below.
        SpannableStringBuilder message = new SpannableStringBuilder();
		// Unless out is set, the display name is prefixed to the text and given the nickname
		// colour and an IndentSpan; with out set only the deleted-comment string is shown.
		if (!this.message.out) {
			String from = UserObjects.getDisplayName(this.message.media);
			message.append(from);
			message.append(" ");
			message.append(this.message.text);
			message.setSpan(new ForegroundColorSpan(ThemeManager.commentNicknamePaint.getColor()), 0, from.length(), 33);
			message.setSpan(new IndentSpan(AndroidUtilities.getTypeface(1)), 0, from.length(), 33);
		} else {
			message.append(LocaleController.getString("CommentWasDeleted", R.string.CommentWasDeleted));
		}
        
        // Name
        try {
			// The message paint is shared with reply rows, which use 14dp, so its size is set
			// before measuring here and again in onDraw.
			ThemeManager.commentMessagePaint.setTextSize(AndroidUtilities.dp(16));
			nameLayout = new StaticLayout(
				TextFormatter.formatText(message, ThemeManager.commentMessagePaint.getFontMetricsInt(), (int) ThemeManager.commentMessagePaint.getTextSize(), false),
				ThemeManager.commentMessagePaint,
				maxWidth,
				Layout.Alignment.ALIGN_NORMAL,
				1.0f,
				0.0f,
				false
			);
			
			// In right-to-left the first line's right edge ends 52dp from the right padding;
			// subtracting getLineLeft cancels the layout's own offset for that line. Reply rows
			// then start at the padding start because the avatar sits on the right.
			if (LocaleController.isRTL) {
				 nameX = getMeasuredWidth() - getPaddingRight() - AndroidUtilities.dp(52) - (int) nameLayout.getLineWidth(0) - (int) nameLayout.getLineLeft(0);
                 textX = getPaddingStart();
			} else {
                nameX = getPaddingStart() + AndroidUtilities.dp(52);
                textX = nameX;
			}
			
			nameY = getPaddingTop();
			// nameHeight stays 0 if building the layout throws, so the rows below move up instead
			// of failing.
			nameHeight = nameLayout.getHeight();
        } catch (Exception e) {
        	FileLog.error(e);
        }
        
        // Date
        try {
			ThemeManager.commentDatePaint.setTextSize(AndroidUtilities.dp(14));
			
			// ttl is the value formatted as the shown date.
			String dateStr = LocaleController.formatDate(this.message.ttl);
			
			// The width is the measured text width rounded up, so the date stays on one line and
			// getLineWidth(0) is its full width.
			dateLayout = new StaticLayout(
				dateStr,
				ThemeManager.commentDatePaint,
				(int) Math.ceil(ThemeManager.commentDatePaint.measureText(dateStr)),
				Layout.Alignment.ALIGN_NORMAL,
				1.0f,
				0.0f,
				false
			);
			
			if (LocaleController.isRTL) {
				dateX = getMeasuredWidth() - getPaddingRight() - AndroidUtilities.dp(52) - (int) dateLayout.getLineWidth(0) - (int) dateLayout.getLineLeft(0);
			} else {
				dateX = getPaddingStart() + AndroidUtilities.dp(52);
			}
			
			// The date sits 4dp below the whole name-and-text block, however many lines it wrapped
			// to.
			dateY = getPaddingTop() + nameHeight + AndroidUtilities.dp(4);
        } catch (Exception e) {
        	FileLog.error(e);
			// Gives the Reply label a base x when the date could not be laid out.
			dateX = getPaddingStart();
        }
        
        // Replies
        try {
        	// Comments with out set get no Reply label; replyWidth 0 makes its hit box empty.
        	if (!this.message.out) {
        		String replyStr = LocaleController.getString("Reply", R.string.Reply);
        		
				replyLayout = new StaticLayout(
					replyStr,
					ThemeManager.commentDatePaint,
					(int) Math.ceil(ThemeManager.commentDatePaint.measureText(replyStr)),
					Layout.Alignment.ALIGN_NORMAL,
					1.0f,
					0.0f,
					false
				);
				
				if (LocaleController.isRTL) {
					// The Reply label sits 28dp beside the date, to its left in right-to-left and
					// to its right otherwise; onDraw puts a dot 14dp from the label, halfway
					// across that gap.
					replyX = dateX - (int) replyLayout.getLineWidth(0) - AndroidUtilities.dp(28);
				} else {
					replyX = dateX + (int) dateLayout.getLineWidth(0) + AndroidUtilities.dp(28);
				}
				
				replyY = getPaddingTop() + nameHeight + AndroidUtilities.dp(4);
				replyWidth = (int) replyLayout.getLineWidth(0);
				replyHeight = replyLayout.getHeight();
        	} else {
        		replyLayout = null;
        		replyWidth = 0;
        	}
			
        } catch (Exception e) {
        	FileLog.error(e);
        	replyWidth = 0;
        }
        
        // Icon
		if (LocaleController.isRTL) {
			iconX = getPaddingStart();
		} else {
			// The icon goes to the end edge, the right side in left-to-right and the padding start
			// in right-to-left, 2dp below the name block.
			iconX = getMeasuredWidth() - getPaddingEnd() - ThemeManager.feedAvatarDrawable.getIntrinsicWidth();
		}
		iconY = getPaddingTop() + nameHeight + AndroidUtilities.dp(2);
        
        // The header is at least the 40dp avatar height, else name plus date plus 4dp; a 19px name
        // line and a 17px date give 40px, so at density 1 the two tie.
        maxHeight += Math.max(AndroidUtilities.dp(40), nameHeight + (dateLayout != null ? dateLayout.getHeight() : 0) + AndroidUtilities.dp(4));
        
        int replyObjectsCount = this.replies != null ? this.replies.size() : 0;
        int replyHeight = 0;
        // Every row is rebuilt even when only one changed; each row's height goes both into
        // replyHeight, to place the pill, and into the view's total.
        replyViews.clear();
        
        if (replyObjectsCount > 0) {
            // Reply rows start 34dp below the name block, leaving room for the date line.
            repliesTop = getPaddingTop() + nameHeight + AndroidUtilities.dp(34);
            
            for (Comment reply : replies) {
            	ReplyView replyView = new ReplyView(this, reply, maxWidth);
            	replyView.setClickListener(replyClickListener);
            	
            	replyViews.add(replyView);
            	
            	replyHeight += replyView.getHeight2();
            	maxHeight += replyView.getHeight2();
            }
        }
        
        // message.date is used as the total reply count, so this is how many replies are not
        // loaded yet; with date 7 and 3 loaded, the plural string for 4 is shown. Zero or less
        // hides the pill.
        int replyCount = this.message.date - replyObjectsCount;
        
        if (replyCount > 0) {
            try {
            	String replies = LocaleController.formatPluralString("SeeReplies", replyCount);
            	
                seeRepliesLayout = new StaticLayout(
                	replies,
                	ThemeManager.commentExpandPaint,
                	(int) Math.ceil(ThemeManager.commentExpandPaint.measureText(replies)),
                	Layout.Alignment.ALIGN_NORMAL,
                	1,
                	0,
                	false
                );
                
                // 12dp of padding on each side and 3dp above and below the text make the pill;
                // another 36dp is added to the view height for it.
                seeRepliesWidth = (int) seeRepliesLayout.getLineWidth(0) + AndroidUtilities.dp(24);
                seeRepliesHeight = seeRepliesLayout.getHeight() + AndroidUtilities.dp(6);
                
                if (LocaleController.isRTL) {
					seeRepliesX = getMeasuredWidth() - getPaddingRight() - AndroidUtilities.dp(52) - seeRepliesWidth;
                } else {
					seeRepliesX = getPaddingStart() + AndroidUtilities.dp(52);
                }
                
                // The pill follows the last reply row.
                seeRepliesY = getPaddingTop() + nameHeight + AndroidUtilities.dp(34) + replyHeight;
                
                maxHeight += AndroidUtilities.dp(36);
            } catch (Exception e) {
                FileLog.error(e);
            }
        } else {
            seeRepliesLayout = null;
        }
        
        // Only an animated change to a view that already has a height, and a different one, is
        // spread over frames: heightDelta holds what is left and contentHeight keeps the old value
        // for animateHeight to move. Every other case jumps straight to the new height.
        if (animated && contentHeight > 0 && maxHeight != contentHeight) {
            repliesAnimator.heightDelta = maxHeight - contentHeight;
        } else {
            repliesAnimator.heightDelta = 0;
            contentHeight = maxHeight;
        }
    }
    
    /**
     * Advances the height animation by one frame. progress grows by elapsed time over 300ms, with
     * the step capped at 17ms, and each frame moves floor(heightDelta * progress) from heightDelta
     * into contentHeight before requesting a new measure. For heightDelta 300 on the first frame,
     * where lastTime is 0 so the cap applies, progress is 17/300 ≈ 0.057, the addition is 17 and
     * 283 remains. Once progress reaches 1 the whole remainder is added, so contentHeight lands on
     * the target.
     */
    private void animateHeight() {
        if (repliesAnimator.progress >= 1.0f) {
            return;
        }
        
        long newTime = System.currentTimeMillis();
        long dt = Math.min(17, newTime - repliesAnimator.lastTime);
        
        repliesAnimator.lastTime = newTime;
        
        if (repliesAnimator.progress < 1.0f) {
            repliesAnimator.progress += dt / 300.0f;
            
            if (repliesAnimator.progress > 1.0f) {
                repliesAnimator.progress = 1.0f;
            }
            
            int addition = (int) Math.floor(repliesAnimator.heightDelta * repliesAnimator.progress);
            
            repliesAnimator.heightDelta -= addition;
            contentHeight += addition;
            requestLayout();
        } else {
            repliesAnimator.reset();
        }
    }
    
    /**
     * Reply rows are not child views, so their image receivers are attached and detached together
     * with this view's.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        imageReceiver.onAttachedToWindow();
        
        if (replyViews != null) {
            for (ReplyView replyView : replyViews) {
                replyView.attach();
            }
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        imageReceiver.onDetachedFromWindow();
        
        if (replyViews != null) {
            for (ReplyView replyView : replyViews) {
                replyView.detach();
            }
        }
    }
    
    /**
     * Draws in a fixed order: avatar, text, date, Reply label with its dot, icon, reply rows, then
     * either the spinner or the pill, and the divider; it ends by stepping the height animation.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        if (!measured) {
            measured = true; // The layout is built on the first draw, once the view has its measured size
            
            updateLayout(false);
            requestLayout();
            
        	return;
        }
        
        // Restores this view's sizes on the shared paints, since ReplyView.draw leaves them at
        // 14dp and 13dp.
        ThemeManager.commentMessagePaint.setTextSize(AndroidUtilities.dp(16));
        ThemeManager.commentDatePaint.setTextSize(AndroidUtilities.dp(14));
        
        imageReceiver.draw(canvas);
        
        if (nameLayout != null) {
        	canvas.save();
        	canvas.translate(nameX, nameY);
        	nameLayout.draw(canvas);
        	canvas.restore();
        }
        
        if (dateLayout != null) {
        	canvas.save();
        	canvas.translate(dateX, dateY);
        	dateLayout.draw(canvas);
        	canvas.restore();
        }
        
        if (replyLayout != null) {
        	if (dateLayout != null) {
                if (LocaleController.isRTL) {
                    canvas.drawCircle(
                        dateX - AndroidUtilities.dp(14),
                        dateY + replyLayout.getHeight() / 2.0f,
                        AndroidUtilities.dp(2),
                        ThemeManager.commentDatePaint
                    );
                } else {
                    canvas.drawCircle(
                        replyX - AndroidUtilities.dp(14),
                        replyY + replyLayout.getHeight() / 2.0f,
                        AndroidUtilities.dp(2),
                        ThemeManager.commentDatePaint
                    );
                }
            }
        	
        	canvas.save();
        	canvas.translate(replyX, replyY);
        	replyLayout.draw(canvas);
        	canvas.restore();
        }
        
        // The icon, like the Reply label, is shown only for comments without out set.
        if (!message.out) {
			setDrawableBounds(ThemeManager.feedAvatarDrawable, iconX, iconY, ThemeManager.feedAvatarDrawable.getIntrinsicWidth(), ThemeManager.feedAvatarDrawable.getIntrinsicHeight());
            ThemeManager.feedAvatarDrawable.draw(canvas);
        }
        
        if (replies != null) {
            int y = repliesTop;
            
            for (int i = 0; i < replyViews.size(); i++) {
            	// Rows starting below the current measured height are skipped, so while the height
            	// grows the lower rows appear as it catches up.
            	if (y > getMeasuredHeight()) {
            		break;
            	}
            	
            	int x = textX;
            	ReplyView replyView = replyViews.get(i);
            	
            	canvas.save();
            	canvas.translate(x, y);
            	
            	// The translation is recorded so the row can compare touch points in this view's
            	// coordinates with its own local positions.
            	replyView.setOffset(x, y);
            	replyView.draw(canvas);
            	
            	canvas.restore();
            	
            	y += replyViews.get(i).getHeight2();
            }
        }
        
        // While loading, the spinner takes the pill's place, and invalidate keeps redrawing so the
        // indeterminate drawable animates.
        if (loading) {
            if (progressBar != null) {
                canvas.save();
                
                // Centres the 24dp spinner horizontally and places it in the bottom 24dp above the
                // padding.
                canvas.translate(
                    getWidth() / 2 - AndroidUtilities.dp(12),
                    getHeight() - getPaddingBottom() - AndroidUtilities.dp(24)
                );
                
                progressBar.draw(canvas);
                canvas.restore();
                
                invalidate();
            }
        } else if (seeRepliesLayout != null) {
        	int x = seeRepliesX;
        	int y = seeRepliesY;
        	
            canvas.drawRoundRect(
                x,
                y,
                x + seeRepliesWidth,
                y + seeRepliesHeight,
                AndroidUtilities.dp(12),
                AndroidUtilities.dp(12),
                ThemeManager.commentExpandBackgroundPaint
            );
            canvas.save();
            // The text inset of 12dp and 3dp matches the extra width and height added to the pill
            // in updateLayout.
            canvas.translate(seeRepliesX + AndroidUtilities.dp(12), seeRepliesY + AndroidUtilities.dp(3));
            seeRepliesLayout.draw(canvas);
            canvas.restore();
        }
        
        // A 1dp line across the bottom inside the horizontal padding; a NullPointerException while
        // drawing it is ignored.
        if (drawDivider) {
            try {
                canvas.drawRect(
                    getPaddingLeft(),
                    getMeasuredHeight() - AndroidUtilities.dp(1),
                    getMeasuredWidth() - getPaddingRight(),
                    getMeasuredHeight(),
                    ThemeManager.commentDividerPaint
                );
            } catch (NullPointerException ignore) {
            }
        }
        
        // Stepped after drawing; the requestLayout it makes leads to a new measure with the
        // updated contentHeight.
        animateHeight();
    }
    
    /**
     * The 40dp avatar square is placed only when the bounds change: at the left padding, or
     * against the right padding in right-to-left. The progress bar is laid out on every pass at
     * its own origin because onDraw translates the canvas to place it.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
        	int x;
        	
        	if (LocaleController.isRTL) {
				x = getMeasuredWidth() - getPaddingRight() - AndroidUtilities.dp(40);
            } else {
                x = getPaddingLeft();
            }
        	
        	imageReceiver.setImageCoords(x, getPaddingTop(), AndroidUtilities.dp(40), AndroidUtilities.dp(40));
        }
        
        progressBar.layout(0, 0, AndroidUtilities.dp(24), AndroidUtilities.dp(24));
    }
    
    /**
     * Width is taken from the spec as given; height is contentHeight with a 74dp floor, so before
     * the first layout the row is 74dp tall.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        
        setMeasuredDimension(
            width,
            Math.max(AndroidUtilities.dp(74), contentHeight)
        );
        
        progressBar.measure(AndroidUtilities.dp(24), AndroidUtilities.dp(24));
    }
    
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean result = false;
        int x = (int) event.getX();
        int y = (int) event.getY();
        
        boolean expandResult = super.onTouchEvent(event);
        
        if (!expandResult) {
        	if (event.getAction() == MotionEvent.ACTION_DOWN) {
    			// The pill cannot be tapped while loading, since the spinner is drawn in its
    			// place.
    			if (
    				!loading && seeRepliesLayout != null &&
                    x >= seeRepliesX && x <= seeRepliesX + seeRepliesWidth &&
                    y >= seeRepliesY && y <= seeRepliesY + seeRepliesHeight
            	) {
    				repliesAnimator.seeRepliesPressed = true;
    				result = true;
    			} else if (
    				!message.out &&
                    x >= iconX - AndroidUtilities.dp(10) && x <= iconX + sIconDrawable.getIntrinsicWidth() + AndroidUtilities.dp(10) &&
                    y >= iconY - AndroidUtilities.dp(10) && y <= iconY + sIconDrawable.getIntrinsicWidth() + AndroidUtilities.dp(10)
                ) {
    				// The icon's hit box is widened by 10dp on every side.
    				iconPressed = true;
    				result = true;
    			} else if (
    				!message.out &&
                    x >= replyX && x <= replyX + replyWidth &&
                    y >= replyY && y <= replyY + replyHeight
                ) {
    				replyPressed = true;
    				result = true;
    			}
        	} else if (event.getAction() == MotionEvent.ACTION_UP) {
        		// Checked in the same order as on ACTION_DOWN; each flag is cleared before the
        		// delegate is called.
        		if (repliesAnimator.seeRepliesPressed) {
        			repliesAnimator.seeRepliesPressed = false;
        			
        			if (delegate != null) {
        				delegate.onSeeRepliesClick(this, message);
        			}
        		} else if (iconPressed) {
        			iconPressed = false;
        			
        			if (delegate != null) {
        				delegate.onIconClick(this, message);
        			}
        		} else if (replyPressed) {
        			replyPressed = false;
        			
        			if (delegate != null) {
        				delegate.onReplyClick(this, message);
        			}
        		}
        	} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
        		repliesAnimator.seeRepliesPressed = false;
        		iconPressed = false;
        		replyPressed = false;
        	}
        	
        	// A press claimed by this view on ACTION_DOWN is not passed on to the reply rows.
        	if (result) {
                return true;
            }
        	
        	if (replyViews != null) {
                for (ReplyView replyView : replyViews) {
                    if (replyView.onTouch(event)) {
                        return true;
                    }
                }
            }
        }
        
        return expandResult;
    }
    
    public void setDelegate(final CommentDelegate delegate) {
        this.delegate = delegate;
    }
    
    public void setDrawDivider(final boolean value) {
        drawDivider = value;
    }
    
    // Loading
    
    public void setLoading(final boolean value) {
        loading = value;
        
        if (measured) {
            invalidate();
        }
    }
    
    // Message
    
    public boolean isDeleted() {
        // Mirrors the out flag; a null comment counts as not deleted.
        return this.message != null && this.message.out;
    }
    
    /**
     * Accepts the comment and its loaded replies, skipping the call when nothing shown has
     * changed. A different comment object, or a change in whether it is null or has out set,
     * rebuilds without animation; the same comment with a different reply count or a different
     * number of replies with out set rebuilds with the height animated. With the same comment, 2
     * replies before and 4 now, animated is true and updateLayout(true) spreads the change; the
     * same 2 replies with no change in out return at once.
     */
    public void setData(Comment message, final ArrayList<Comment> replies) {
        boolean animated = false;
        int deletedReplies = 0;
        
        // Compares by reference, so an equal but new Comment object counts as a change.
        boolean deleted = this.message != message || this.lastDeleted != (message == null || message.out);
        
        if (replies != null && replies.size() > 0) {
            for (Comment e : replies) {
                if (e.out) {
                	deletedReplies++;
                }
            }
        }
        
        if (deleted) {
            animated = false;
        } else {
            int objectCount = replies != null ? replies.size() : 0;
            if (replyCount != objectCount || deletedReplies != lastReplyCount) {
                animated = true;
            }
            if (!animated) {
                return;
            }
        }
        
        this.message = message;
        this.replies = replies;
        this.replyCount = replies != null ? replies.size() : 0;
        this.lastReplyCount = deletedReplies;
        this.lastDeleted = !(message != null && !message.out);
        // Reset clears any running animation and pending pill press before the new layout may
        // start another.
        this.repliesAnimator.reset();
        
        this.avatarDrawable.setInfo(this.message.media);
        
        // Comments with out set show the theme's deleted avatar with orientation 0; others load
        // from the media's avatar location, passing avatarDrawable filled from the same media, and
        // the orientation is applied only when a location exists.
        if (this.message.out) {
        	this.imageReceiver.setOrientation(0);
            this.imageReceiver.setImageDrawable(ThemeManager.deletedAvatar);
        } else {
        	FileLocationBase fileLocationBase = UserObjects.getAvatarLocation(this.message.media);
        	
			if (fileLocationBase != null) {
				this.imageReceiver.setOrientation(UserObjects.getAvatarOrientation(this.message.media));
			}
			
        	this.imageReceiver.setImage(fileLocationBase, "55_55", this.avatarDrawable, "webp", 0);
        }
        
        // Before the first measured draw, onDraw builds the layout instead.
        if (measured) {
            updateLayout(animated);
        }
    }
    
    /**
     * Tap callbacks; onIconClick also receives reply comments through replyClickListener.
     */
    public interface CommentDelegate {
        void onIconClick(CommentView commentView, Comment message);
        void onReplyClick(CommentView commentView, Comment message);
        void onSeeRepliesClick(CommentView commentView, Comment message);
    }
    
    /**
     * Holds the height animation state and the pill's pressed flag; reset clears both, so an
     * accepted setData also drops a pending pill press.
     */
    private class RepliesAnimator {
		/**
		 * Pixels still to add to contentHeight, negative when the view shrinks.
		 */
		private int heightDelta = 0;
		/**
		 * Runs from 0 to 1 over about 300ms of frame time.
		 */
		private float progress;
		/**
		 * Time of the previous step in milliseconds, 0 after reset.
		 */
		private long lastTime;
		private boolean seeRepliesPressed;
		
		private void reset() {
			heightDelta = 0;
			seeRepliesPressed = false;
			progress = 0.0f;
			lastTime = 0;
		}
    }
    
    /**
     * One reply row laid out in its own coordinates: a 24dp avatar, the text with the name
     * prefixed, the date below, and an icon after the date. CommentView translates the canvas to
     * the row's origin before draw and passes that origin to setOffset for hit tests.
     */
    private static class ReplyView {
        // Date
        private ReplyClickListener clickListener;
        private boolean pressed;
        private StaticLayout nameLayout;
        private int nameX;
        private int nameY;
        
        // Text
        private AvatarDrawable avatarDrawable;
        private int textX;
        private StaticLayout textLayout;
        private int textHeight;
        
        // Icon
        private int iconY;
        private int replyX;
        private ImageReceiver imageReceiver;
        private int offsetX;
        private int offsetY;
        
        private Comment message;
        
        private interface ReplyClickListener {
            void onClick(Comment message);
        }
        
        /**
         * Builds all layouts at once from the reply and the parent's text width; updateLayout
         * creates new rows instead of updating old ones.
         */
        private ReplyView(final View parentView, final Comment reply, final int maxWidth) {
            message = reply;
            avatarDrawable = new AvatarDrawable();
            
            avatarDrawable.setTextSize(AndroidUtilities.dp(10));
            avatarDrawable.setInfo(reply.media);
            
            // The image receiver is bound to the parent view, since a row is not a View itself.
            imageReceiver = new ImageReceiver(parentView);
            imageReceiver.setRoundRadius(AndroidUtilities.dp(12));
			
			int left = 0;
			
			if (LocaleController.isRTL) {
				// In right-to-left the avatar sits at the right end of the maxWidth-wide row.
				left = maxWidth - AndroidUtilities.dp(24);
			}
			
			imageReceiver.setImageCoords(left, 0, AndroidUtilities.dp(24), AndroidUtilities.dp(24));
			
            SpannableStringBuilder message = new SpannableStringBuilder();
            
            if (!reply.out) {
                FileLocationBase fileLocationBase = UserObjects.getAvatarLocation(reply.media);
				if (fileLocationBase != null) {
					imageReceiver.setOrientation(UserObjects.getAvatarOrientation(reply.media));
				}
				
                imageReceiver.setImage(fileLocationBase, "55_55", avatarDrawable, "webp", 0);
				String from = UserObjects.getDisplayName(reply.media);
				message.append(from);
				message.append(" ");
				message.append(reply.text);
				message.setSpan(new ForegroundColorSpan(ThemeManager.commentNicknamePaint.getColor()), 0, from.length(), 33);
				message.setSpan(new IndentSpan(AndroidUtilities.getTypeface(1)), 0, from.length(), 33);
            } else {
                imageReceiver.setOrientation(0);
                imageReceiver.setImageDrawable(ThemeManager.deletedReplyAvatar);
                message.append(LocaleController.getString("CommentWasDeleted", R.string.CommentWasDeleted));
            }
            
            try {
            	// Text wraps 63dp narrower than the parent's text width.
            	ThemeManager.commentMessagePaint.setTextSize(AndroidUtilities.dp(14));
				textLayout = new StaticLayout(
					TextFormatter.formatText(message, ThemeManager.commentMessagePaint.getFontMetricsInt(), (int) ThemeManager.commentMessagePaint.getTextSize(), false),
					ThemeManager.commentMessagePaint,
					maxWidth - AndroidUtilities.dp(63),
					Layout.Alignment.ALIGN_NORMAL,
					1,
					0,
					false
				);
				
				textHeight = textLayout.getHeight();
				
				// Left-to-right text starts 36dp in, 12dp past the 24dp avatar.
				if (LocaleController.isRTL) {
					textX = maxWidth - AndroidUtilities.dp(36) - (int) textLayout.getLineWidth(0) - (int) textLayout.getLineLeft(0);
				} else {
					textX = AndroidUtilities.dp(36);
				}
            } catch (Exception e) {
                FileLog.error(e);
                textHeight = 0;
            }
			
			// Date
			try {
				ThemeManager.commentDatePaint.setTextSize(AndroidUtilities.dp(13));
				// This date layout takes the full text width instead of its measured width, so its
				// getWidth is maxWidth - 63dp.
				nameLayout = new StaticLayout(
					LocaleController.formatDate(reply.ttl),
					ThemeManager.commentDatePaint,
					maxWidth - AndroidUtilities.dp(63),
					Layout.Alignment.ALIGN_NORMAL,
					1,
					0,
					false
				);
				
				if (LocaleController.isRTL) {
					nameX = maxWidth - AndroidUtilities.dp(36) - (int) nameLayout.getLineWidth(0) - (int) nameLayout.getLineLeft(0);
				} else {
					nameX = AndroidUtilities.dp(36);
				}
				
				nameY = textHeight + AndroidUtilities.dp(4);
				
				// In left-to-right replyX = (maxWidth - 63dp) + 39dp = maxWidth - 24dp, placing
				// the icon at the row's right end; in right-to-left it is at 0.
				if (LocaleController.isRTL) {
					replyX = 0;
				} else {
					replyX = nameLayout.getWidth() + AndroidUtilities.dp(39);
				}
				
				// The icon sits 1dp below the text, 3dp above the date.
				iconY = textHeight + AndroidUtilities.dp(1);
				
			} catch (Exception e) {
				FileLog.error(e);
			}
        }
        
        /**
         * Expects the canvas already translated to the row origin; sets the shared paints to the
         * row's 14dp and 13dp sizes first.
         */
        private void draw(final Canvas canvas) {
            ThemeManager.commentMessagePaint.setTextSize(AndroidUtilities.dp(14));
            ThemeManager.commentDatePaint.setTextSize(AndroidUtilities.dp(13));
            
            imageReceiver.draw(canvas);
            
            if (textLayout != null) {
                canvas.save();
                canvas.translate(textX, 0);
                textLayout.draw(canvas);
                canvas.restore();
            }
            
            if (nameLayout != null) {
                canvas.save();
                canvas.translate(nameX, nameY);
                nameLayout.draw(canvas);
                canvas.restore();
                
                // The icon is drawn only with a laid-out date and only for replies without out
                // set.
                if (!message.out) {
                	sIconDrawable.setBounds(replyX, iconY, replyX + sIconDrawable.getIntrinsicWidth(), iconY + sIconDrawable.getIntrinsicHeight());
                	sIconDrawable.draw(canvas);
                }
            }
        }
        
        /**
         * Text height plus 30dp for the date line, at least 54dp; at density 1 one 19px line gives
         * 49, so 54 is used, and three lines of 57px give 87.
         */
        private int getHeight2() {
            return Math.max(AndroidUtilities.dp(54), textHeight + AndroidUtilities.dp(30));
        }
        
        private void attach() {
            imageReceiver.onAttachedToWindow();
        }
        
        private void detach() {
            imageReceiver.onDetachedFromWindow();
        }
        
        /**
         * Claims ACTION_DOWN only inside the icon widened by 10dp and shifted by the recorded
         * offset; the later ACTION_UP fires the listener but returns false, so the parent keeps
         * passing events to the other rows.
         */
        private boolean onTouch(final MotionEvent event) {
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (
                    !message.out &&
                    x >= replyX + offsetX - AndroidUtilities.dp(10) && x <= replyX + offsetX + sIconDrawable.getIntrinsicWidth() + AndroidUtilities.dp(10) &&
                    y >= iconY + offsetY - AndroidUtilities.dp(10) && y <= iconY + offsetY + sIconDrawable.getIntrinsicWidth() + AndroidUtilities.dp(10)
                ) {
                    pressed = true;
                    return true;
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (pressed) {
                    pressed = false;
                    if (clickListener != null) {
                        clickListener.onClick(message);
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                pressed = false;
            }
            
            return false;
        }
        
        private void setClickListener(final ReplyClickListener clickListener) {
            this.clickListener = clickListener;
        }
        
        private void setOffset(final int x, final int y) {
            offsetX = x;
            offsetY = y;
        }
    }
}
