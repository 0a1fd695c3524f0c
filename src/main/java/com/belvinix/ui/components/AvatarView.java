/*
 * Displays an avatar as one full-size image inside a frame that lets children draw past its
 * bounds. The picture starts as boy_blue_new, and setGender switches it between two drawables that
 * are applied as the image's background.
 */
package com.belvinix.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvinix.avatar.chat.R;
import com.belvinix.schema.Clothes;
import com.belvinix.schema.User;

public class AvatarView extends FrameLayout implements AvatarController
{
  private ImageView avatarImage;

  public AvatarView(Context context)
  {
    this(context, null);
  }

  public AvatarView(Context context, AttributeSet attributeSet)
  {
    this(context, attributeSet, 0);
  }

  /**
   * The one-argument and two-argument constructors both end here, passing null attributes and
   * default style 0.
   */
  public AvatarView(Context context, AttributeSet attributeSet, int defStyleAttr)
  {
    super(context, attributeSet, defStyleAttr);
    setClipChildren(false);
    this.avatarImage = new ImageView(context);
    // The scale type affects only the image content, not the background set on the next line.
    this.avatarImage.setScaleType(ImageView.ScaleType.FIT_XY);
    this.avatarImage.setBackgroundResource(R.drawable.boy_blue_new);
    addView(this.avatarImage, LayoutHelper.createFrame(-1, -1.0F));
  }

  @Override
  public void clear2()
  {
  }

  @Override
  public void showInfo(Clothes clothes)
  {
  }

  @Override
  public void setActive(boolean isNewItem, boolean isActive)
  {
  }

  @Override
  public void hideInfo(Clothes clothes)
  {
  }

  @Override
  public User getUser()
  {
    return null;
  }

  @Override
  public void setEmotion(int emotion)
  {
  }

  public void setGender(int gender)
  {
    // Only 1 selects boy_blue_new; any other value, including 0, selects girl_blue_new.
    this.avatarImage.setBackgroundResource(gender== 1 ? R.drawable.boy_blue_new : R.drawable.girl_blue_new);
  }

  @Override
  public void setUser(User user)
  {
  }
}
