package com.belvinix.ui.activity;

import android.view.MotionEvent;
import android.view.View;

// Consumes every touch so it does not reach the views below
final class TouchBlocker implements View.OnTouchListener {
   /**
    * Stateless, so one shared instance serves every view.
    */
   public static final TouchBlocker INSTANCE;

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      return true;
   }

   static {
      TouchBlocker instance = new TouchBlocker();
      INSTANCE = instance;
   }
}
