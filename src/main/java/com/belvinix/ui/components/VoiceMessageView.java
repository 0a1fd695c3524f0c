/*
 * Horizontal bar for a voice message with delete, play/pause and send buttons, a seek slider over
 * a rounded track, and a time label. Every button click and slider drag is forwarded to one
 * VoiceMessageDelegate, and each forward is skipped while no delegate is set. The view only
 * reports actions; the owner drives what it shows through showPlayIcon, showPauseIcon, setProgress
 * and setText. Seek input travels from DragHelper to the inner ProgressSlider's onSeek, and from
 * there to the delegate.
 */
package com.belvinix.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belvinix.AndroidUtilities;
import com.belvinix.avatar.chat.R;
import com.belvinix.ui.theme.ThemeManager;

public class VoiceMessageView extends FrameLayout
{
  private Drawable pauseIcon;
  private Drawable playIcon;
  private ImageView playPauseButton;
  private VoiceMessageDelegate delegate;
  private ProgressSlider seekBar;
  private TextView timeLabel;

  public VoiceMessageView(Context context)
  {
    super(context);
    setBackgroundColor(-1);
    setFocusable(true);
    setFocusableInTouchMode(true);
    setClickable(true);

    ImageView deleteButton = new ImageView(context);
    deleteButton.setScaleType(ImageView.ScaleType.CENTER);
    deleteButton.setImageResource(R.drawable.ic_delete);
    deleteButton.setColorFilter(ThemeManager.getThemeColor("windowBackgroundIcon"));
    addView(deleteButton, LayoutHelper.createFrame(48, 48.0F));
    deleteButton.setOnClickListener(VoiceMessageView.this::onDeleteClicked);

    // rounded background behind the seek bar
    View divider = new View(context)
    {
      @Override
      protected void onDraw(Canvas canvas)
      {
        canvas.drawRoundRect(0.0F, 0.0F, getMeasuredWidth(), getMeasuredHeight(), AndroidUtilities.dp(16.0F), AndroidUtilities.dp(16.0F), ThemeManager.unreadDotPaint);
      }
    };
    // The track is inset 64 on each side and the slider 96 on the left and 108 on the right, so
    // the slider sits inside the track.
    addView(divider, LayoutHelper.createFrame(-1, 36, Gravity.START | Gravity.CENTER_VERTICAL, 64.0F, 0.0F, 64, 0.0F));
    seekBar = new ProgressSlider(context)
    {
      @Override
      public void onSeek(float progress)
      {
        // This is dropped when no delegate is set, so drags made before setDelegate are not
        // reported.
        if (delegate != null)
          delegate.onSeek(progress);
      }
    };
    addView(seekBar, LayoutHelper.createFrame(-1, 32, Gravity.START | Gravity.CENTER_VERTICAL, 96.0F, 0.0F, 108, 0.0F));

    this.playIcon = ContextCompat.getDrawable(context, R.drawable.ic_play);
    this.pauseIcon = ContextCompat.getDrawable(context, R.drawable.ic_pause);

    this.playPauseButton = new ImageView(context);
    // The button starts with the play icon. Clicking only calls onPlay, so switching to the pause
    // icon is up to the caller.
    this.playPauseButton.setImageDrawable(this.playIcon);
    this.playPauseButton.setColorFilter(ThemeManager.getThemeColor("windowBackgroundSuccessText"));

    this.playPauseButton.setScaleType(ImageView.ScaleType.CENTER);
    addView(this.playPauseButton, LayoutHelper.createFrame(48, 48, Gravity.BOTTOM | Gravity.START, 62.0F, 0.0F, 0, 0.0F));
    this.playPauseButton.setOnClickListener(VoiceMessageView.this::onPlayClicked);

    this.timeLabel = new TextView(context);
    this.timeLabel.setTextColor(-5723477);
    this.timeLabel.setTextSize(1, 12.0F);
    this.timeLabel.setText("00:00");
    addView(this.timeLabel, LayoutHelper.createFrame(-2, -2, Gravity.END | Gravity.CENTER_VERTICAL, 0.0F, 0.0F, 76, 0.0F));

    ImageView sendButton = new ImageView(context);
    sendButton.setImageResource(R.drawable.ic_sendmessage24);
    sendButton.setScaleType(ImageView.ScaleType.CENTER);
    addView(sendButton, LayoutHelper.createFrame(48, 48, Gravity.BOTTOM | Gravity.END));
    sendButton.setOnClickListener(VoiceMessageView.this::onSendClicked);
  }

  private void onDeleteClicked(View view)
  {
    if (delegate != null)
      delegate.onDelete();
  }

  private void onPlayClicked(View view)
  {
    if (delegate != null)
      delegate.onPlay();
  }

  private void onSendClicked(View view)
  {
    if (delegate != null)
      delegate.onSend();
  }

  /**
   * Reports whether DragHelper is in the middle of a drag.
   */
  public boolean isDragging()
  {
    return seekBar.isSeekActive();
  }

  public void showPauseIcon()
  {
    playPauseButton.setImageDrawable(pauseIcon);
  }

  public void showPlayIcon()
  {
    playPauseButton.setImageDrawable(playIcon);
  }

  /**
   * Replacing the delegate or passing null takes effect on the next click or drag, since each
   * handler reads the field at call time.
   */
  public void setDelegate(VoiceMessageDelegate delegate)
  {
    this.delegate = delegate;
  }

  public void setProgress(float progress)
  {
    // Stores the value in DragHelper and invalidates the slider so it redraws.
    seekBar.setProgress2(progress);
  }

  public void setText(CharSequence charSequence)
  {
    timeLabel.setText(charSequence);
  }

  public interface VoiceMessageDelegate
  {
    void onDelete();

    void onSeek(float elapsed);

    void onPlay();

    void onSend();
  }

  /**
   * Slider view that hands its size, drawing and touches to a DragHelper, and turns that helper's
   * drag callbacks into the abstract onSeek.
   */
  private static abstract class ProgressSlider extends View
  {
    private DragHelper dragHelper;

    private ProgressSlider(Context context)
    {
      super(context);
      this.dragHelper = new DragHelper(context);
      this.dragHelper.setDelegate(new DragHelper.Delegate()
      {
        @Override
        public void onSeekBarDrag(float progress)
        {
          onSeek(progress);
        }
      });
    }

    public boolean isSeekActive()
    {
      return this.dragHelper.isDragging();
    }

    public abstract void onSeek(float progress);

    public void setProgress2(float progress)
    {
      this.dragHelper.setProgress(progress);
      invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
      super.onDraw(canvas);
      // Colours are reapplied on every draw as fixed ARGB values.
      this.dragHelper.setColors(1298643779, 443005763, -9979069, -9979069, 1298643779);
      this.dragHelper.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
      super.onLayout(changed, left, top, right, bottom);
      // DragHelper gets its size from each layout, so it has none before the first layout pass.
      this.dragHelper.setSize(right - left, bottom - top);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
      // DragHelper decides from the action code and coordinates whether the touch hits the slider.
      boolean handled = this.dragHelper.onTouch(motionEvent.getAction(), motionEvent.getX(), motionEvent.getY());
      if (handled) {
        if (motionEvent.getAction() == 0) {
          // On action 0 this asks VoiceMessageView's parent, and through it that parent's
          // ancestors, not to intercept the rest of the gesture.
          getParent().getParent().requestDisallowInterceptTouchEvent(true);
        }
        invalidate();
      }
      // Touches that DragHelper does not handle fall back to View's default handling.
      if (handled || super.onTouchEvent(motionEvent)) {
        return true;
      }
      return false;
    }
  }
}
