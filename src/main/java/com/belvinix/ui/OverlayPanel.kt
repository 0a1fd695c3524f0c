/*
 * Shows a full-screen translucent window over the app, holding an EarnCoinsWelcomeView that slides
 * up from the bottom over a dark scrim, with a close button in the top end corner. show adds
 * rootLayout to the WindowManager and animates it in, and dismiss animates it out and removes it
 * when the animation ends. The attached flag, driven by rootLayout's own attach callbacks, and
 * dismissAnimator together decide whether show or dismiss may act. Picking an entry in the content
 * view or pressing close dismisses the panel and reports either the picked tab or -1 to listener.
 */
package com.belvinix.ui

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.belvinix.AndroidUtilities
import com.belvinix.avatar.chat.R
import com.belvinix.ui.components.EarnCoinsWelcomeView
import com.belvinix.ui.components.LayoutHelper
import com.belvinix.ui.theme.ThemeManager

class OverlayPanel(private val context: Context) {

    /**
     * Receives the panel's result: the tab picked in the content view, or -1 when the close button
     * was pressed.
     */
    interface OnCloseListener {
        fun onAction(action: Int)
    }

    var listener: OnCloseListener? = null

    private val layoutParams: WindowManager.LayoutParams = WindowManager.LayoutParams()

    /**
     * Scrim behind the content; its alpha is animated from 0 to 255 on show and back to 0 on
     * dismiss.
     */
    private val scrimDrawable: ColorDrawable = ColorDrawable(Color.parseColor("#d9000000"))

    private val contentView = EarnCoinsWelcomeView(context)

    /**
     * Root of the overlay window; its attach and detach callbacks keep attached in step with
     * whether the window manager currently holds it.
     */
    private val rootLayout: FrameLayout = object : FrameLayout(context) {

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            attached = true
        }

        override fun onDetachedFromWindow() {
            super.onDetachedFromWindow()
            attached = false
        }
    }

    private var attached = false

    /**
     * The running dismiss animation, or null when no dismiss is in progress.
     */
    private var dismissAnimator: AnimatorSet? = null

    private val closeButton: ImageView

    /**
     * Pads the root by the top and bottom system window insets so the bottom-aligned content and
     * the top-aligned close button stay clear of the system bars, then consumes the insets so
     * children do not apply them again.
     */
    private object InsetsListener : View.OnApplyWindowInsetsListener {
        override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
            val top = insets.systemWindowInsetTop
            val bottom = insets.systemWindowInsetBottom

            v.setPadding(v.paddingLeft, top, v.paddingRight, bottom);

            return insets.consumeSystemWindowInsets()
        }
    }

    /**
     * Returns false when the overlay is not in a window or is already being dismissed. Otherwise it
     * animates out and removes rootLayout once the animation ends.
     */
    fun dismiss(): Boolean {
        if (!attached || dismissAnimator != null) {
            return false
        }

        // A hardware layer keeps the alpha and translation animation cheap; it is reset to none
        // when the animation ends.
        contentView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        val animatorSet = AnimatorSet()

        // Only end values are given, so each property animates from its current value: the content
        // slides down by its own measured height while fading, and the scrim and close button fade
        // and shrink to nothing.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(contentView, "translationY", contentView.measuredHeight.toFloat()),
                ObjectAnimator.ofFloat(contentView, "alpha", 0.0f),
                ObjectAnimator.ofInt(scrimDrawable, "alpha", 0),
                ObjectAnimator.ofFloat(closeButton, "alpha", 0f),
                ObjectAnimator.ofFloat(closeButton, "scaleX", 0f),
                ObjectAnimator.ofFloat(closeButton, "scaleY", 0f),
        )

        animatorSet.duration = 350

        animatorSet.addListener(object: Animator.AnimatorListener {

            override fun onAnimationStart(animator: Animator) {}

            // Clears dismissAnimator first so a later show or dismiss is no longer blocked;
            // removing rootLayout then triggers onDetachedFromWindow, which sets attached to
            // false.
            override fun onAnimationEnd(animator: Animator) {
                dismissAnimator = null

                contentView.setLayerType(View.LAYER_TYPE_NONE, null)

                closeButton.visibility = View.GONE

                val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

                try {
                    // Any exception from removal, for example when the view is no longer in the
                    // window, is ignored.
                    windowManager.removeView(rootLayout)
                } catch (e: Exception) {

                }

            }

            override fun onAnimationCancel(animator: Animator) {}

            override fun onAnimationRepeat(animator: Animator) {}

        })

        dismissAnimator = animatorSet
        animatorSet.start()

        return true
    }

    fun show(selection: Int = -1) {
        // If the panel is already visible and not leaving, there is nothing to do; if a dismiss is
        // running, show continues and takes over from it.
        if (attached && dismissAnimator == null) {
            return
        }

        dismissAnimator?.let {
            // Listeners are removed before cancel because cancel also ends the animator, which
            // would otherwise run onAnimationEnd and remove rootLayout.
            it.removeAllListeners()
            it.cancel()
        }
        dismissAnimator = null

        // -1, the default, keeps whatever interval the content view already has selected.
        if (selection != -1) {
            contentView.selectInterval(selection)
        }

        // Measuring up front, bounded by the display size, gives measuredHeight before layout, so
        // the content can start exactly one height below its bottom-aligned resting place; for
        // example, a height of 600 px starts it at translationY 600 and animates it to 0.
        contentView.measure(
                View.MeasureSpec.makeMeasureSpec(AndroidUtilities.displaySize.x, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(AndroidUtilities.displaySize.y, View.MeasureSpec.AT_MOST),
        )

        contentView.translationY = contentView.measuredHeight.toFloat()
        contentView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        scrimDrawable.alpha = 0

        closeButton.alpha = 0f
        closeButton.scaleX = 0f
        closeButton.scaleY = 0f
        closeButton.visibility = View.VISIBLE

        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        // A cancelled dismiss leaves rootLayout in the window, so it is removed first, ignoring
        // failure when it is not there, to keep addView from adding the same view twice.
        try {
            windowManager.removeView(rootLayout)
        } catch (e: Exception) {

        }

        windowManager.addView(rootLayout, layoutParams)

        val animatorSet = AnimatorSet()

        // The content and scrim alphas get explicit start values; the translation and close button
        // animate from the values just set above.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(contentView, "translationY", 0.0f),
                ObjectAnimator.ofFloat(contentView, "alpha", 0.0f, 1.0f),
                ObjectAnimator.ofInt(scrimDrawable, "alpha", 0, 255),
                ObjectAnimator.ofFloat(closeButton, "alpha", 1f),
                ObjectAnimator.ofFloat(closeButton, "scaleX", 1f),
                ObjectAnimator.ofFloat(closeButton, "scaleY", 1f),
        )

        animatorSet.duration = 350
        animatorSet.addListener(object: Animator.AnimatorListener {

            override fun onAnimationStart(animator: Animator) {}

            override fun onAnimationEnd(animator: Animator) {
                contentView.setLayerType(View.LAYER_TYPE_NONE, null)
            }

            override fun onAnimationCancel(animator: Animator) {}

            override fun onAnimationRepeat(animator: Animator) {}

        })

        animatorSet.start()
    }

    init {
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.format = PixelFormat.TRANSLUCENT
        layoutParams.gravity = Gravity.START or Gravity.TOP
        layoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW
        // The window covers the whole screen, lays out under the system bars (InsetsListener then
        // pads for them) and does not take key input focus.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS or
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR or
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE

        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION

        rootLayout.setClipChildren(true)
        rootLayout.isFocusable = false
        rootLayout.background = scrimDrawable

        rootLayout.setOnApplyWindowInsetsListener(InsetsListener)

        rootLayout.addView(contentView, LayoutHelper.createFrame(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.START or Gravity.BOTTOM))

        // A pick is ignored while a dismiss animation runs, so a second tap does not notify the
        // listener twice; otherwise the panel closes and the picked tab is passed on.
        contentView.setDelegate(object: EarnCoinsWelcomeView.SelectionListener {
            override fun onSelected(tab: Int) {
                if (dismissAnimator != null) return
                dismiss()
                listener?.onAction(tab)
            }
        })

        // Added after contentView so it draws on top of the content.
        closeButton = ImageView(context).apply {
            setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_close))
            setColorFilter(PorterDuffColorFilter(ThemeManager.getThemeColor("actionBarDefaultIcon"), PorterDuff.Mode.MULTIPLY))
            scaleType = ImageView.ScaleType.CENTER
        }

        rootLayout.addView(closeButton, LayoutHelper.createFrameMargins(48, 48,
        Gravity.END or Gravity.TOP,
        0f, 16f, 16f, 0f))

        // Uses the same guard as the content delegate; the listener receives -1 to mean the panel
        // was closed without a pick.
        closeButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                if (dismissAnimator != null) return
                dismiss()
                listener?.onAction(-1)
            }
        })
    }
}
