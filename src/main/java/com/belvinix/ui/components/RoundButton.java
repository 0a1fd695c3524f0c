/*
 * Image button with a centred, unscaled icon on a circular selector background of the given
 * diameter and colours. On API 21 and later it animates elevation on state changes and gives the
 * shadow an oval outline.
 */
package com.belvinix.ui.components;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.belvinix.AndroidUtilities;

public class RoundButton extends AppCompatImageView
{
  public RoundButton(Context context, int primaryColor)
  {
    this(context, primaryColor, 436207616);
  }

  public RoundButton(Context context, int primaryColor, int rippleColor)
  {
    // The default diameter is 56dp, converted to pixels before use.
    this(context, primaryColor, rippleColor, AndroidUtilities.dp(56.0F));
  }

  public RoundButton(Context context, int primaryColor, int rippleColor, int size)
  {
    super(context);
    setScaleType(ImageView.ScaleType.CENTER);
    setBackground(AndroidUtilities.createCircleSelectorDrawable(size, primaryColor, rippleColor));
    if (Build.VERSION.SDK_INT >= 21)
    {
      StateListAnimator stateListAnimator = new StateListAnimator();
      // translationZ goes from 2dp to 4dp over 200 ms when the first state set matches; the
      // animator below reverses it for every other state.
      ObjectAnimator pressAnimator = ObjectAnimator.ofFloat(this, "translationZ", new float[] { AndroidUtilities.dp(2.0F), AndroidUtilities.dp(4.0F) }).setDuration(200L);
      stateListAnimator.addState(new int[] { 16842919 }, pressAnimator);

      ObjectAnimator releaseAnimator = ObjectAnimator.ofFloat(this, "translationZ", new float[] { AndroidUtilities.dp(4.0F), AndroidUtilities.dp(2.0F) }).setDuration(200L);
      // An empty set matches every state, so it must come after the first entry; otherwise that
      // entry would never be reached.
      stateListAnimator.addState(new int[]{}, releaseAnimator);

      setStateListAnimator(stateListAnimator);

      setOutlineProvider(new ViewOutlineProvider()
      {
        @Override
        @SuppressLint({"NewApi"})
        public void getOutline(View view, Outline outline)
        {
          // The oval is fixed to the size argument, so the shadow matches the circle only when the
          // view is laid out at that size.
          outline.setOval(0, 0, size, size);
        }
      });
    }
  }
}
