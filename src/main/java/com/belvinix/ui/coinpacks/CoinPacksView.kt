/*
 * Full-screen overlay that offers three coin packs on a dimmed backdrop, highlights one promoted
 * pack, and can be dragged down to dismiss. Making the view VISIBLE resets the drag state and pops
 * in the coin icon. It then loads the current offer on a background queue and passes the result
 * back to the UI thread, where updateSelection highlights the matching panel. Hiding the view
 * returns every panel to its plain state. Touches go to a drag detector whose callbacks fade the
 * backdrop and move the sheet and icon together. Taps and dismissals are reported only through
 * delegate.
 */
package com.belvinix.ui.coinpacks

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.belvinix.AndroidUtilities
import com.belvinix.LocaleController
import com.belvinix.Utilities
import com.belvinix.avatar.chat.R
import com.belvinix.ui.components.LayoutHelper
import com.belvinix.ui.detectors.DraggingDownDetector
import com.belvinix.ui.theme.ThemeManager

import kotlin.math.min

class CoinPacksView(context: Context) : FrameLayout(context) {
    /**
     * Written only on the UI thread once loadPacks finishes. While it is null, updateSelection
     * returns without changing anything.
     */
    private var currentPack: PromoOffer? = null
    /**
     * Index 0, 1 and 2 hold the 1000, 5000 and 10 000 panels, priced from coins_pack_1 to
     * coins_pack_3. The same index goes to onPackSelected, and the order arrays in updateSelection
     * index into this array.
     */
    private val packViews = arrayOfNulls<PromoPanelView?>(3)
    /**
     * 230 of 255 is the resting dimness. Dragging lowers it and setVisibility(VISIBLE) restores
     * it.
     */
    private val backdrop = ColorDrawable(Color.BLACK).apply {
        alpha = 230
    }
    /**
     * Property initializers run in declaration order, so this must stay above contentLayout, whose
     * initializer adds the sheet to container.
     */
    private val container = FrameLayout(context).also {
        it.background = backdrop

        addView(it, LayoutHelper.createFrame(MATCH_PARENT, MATCH_PARENT, Gravity.START or Gravity.TOP))
    }
    /**
     * Added to this view after container, so it draws above the sheet. It starts at scale 0 and
     * stays invisible until setVisibility animates it.
     */
    private val iconView = ImageView(context).apply {
        setImageResource(R.drawable.coins_big)
        adjustViewBounds = true
        scaleX = 0f
        scaleY = 0f

        addView(this, LayoutHelper.createFrame(MATCH_PARENT, WRAP_CONTENT, Gravity.START or Gravity.TOP))
    }

    /**
     * The bottom-aligned sheet. Its translationY is what the drag changes and what setVisibility
     * resets.
     */
    private val contentLayout = LinearLayout(context).also { layout ->
        if (Build.VERSION.SDK_INT >= 24) {
            layout.forceHasOverlappingRendering(false)
        }
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundColor(ThemeManager.getThemeColor("wardrobeBottomBackground"))
        layout.setPadding(
            AndroidUtilities.dp(24f),
            AndroidUtilities.dp(32f),
            AndroidUtilities.dp(24f),
            AndroidUtilities.dp(32f)
        )
        layout.addView(TextView(layout.context).apply {
            text = LocaleController.getString("SelectCoinsPack", R.string.SelectCoinsPack)
            typeface = AndroidUtilities.getTypeface(1)
            gravity = Gravity.CENTER
            setTextColor(ThemeManager.getThemeColor("windowBackgroundPrimaryText"))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f)
        }, LayoutHelper.createLinear(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL or Gravity.TOP))
        layout.addView(TextView(layout.context).apply {
            text = LocaleController.getString("CoinsPackBuyHint", R.string.CoinsPackBuyHint)
            typeface = AndroidUtilities.getTypeface(0)
            setTextColor(ThemeManager.getThemeColor("windowBackgroundSecondaryText"))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        }, LayoutHelper.createLinear(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL or Gravity.TOP))
        // The click lambdas read delegate when tapped, not when built, so the delegate can be
        // assigned after construction.
        packViews[0] = PromoPanelView(layout.context)
            .apply {
                // The price is fetched once, while the view is being built.
                setCountAndPrice("1000", PromoManager.INSTANCE.getPriceForSku("coins_pack_1"))
                layout.addView(this, LayoutHelper.createLinear(MATCH_PARENT, 56).apply {
                    topMargin = AndroidUtilities.dp(24f)
                })
                setOnClickListener {
                    delegate?.onPackSelected(0)
                }
            }

        packViews[1] = PromoPanelView(layout.context)
            .apply {
                setCountAndPrice("5000", PromoManager.INSTANCE.getPriceForSku("coins_pack_2"))
                layout.addView(this, LayoutHelper.createLinear(MATCH_PARENT, 56).apply {
                    topMargin = AndroidUtilities.dp(16f)
                })
                setOnClickListener {
                    delegate?.onPackSelected(1)
                }
            }

        packViews[2] = PromoPanelView(layout.context)
            .apply {
                setCountAndPrice("10 000", PromoManager.INSTANCE.getPriceForSku("coins_pack_3"))
                layout.addView(this, LayoutHelper.createLinear(MATCH_PARENT, 56).apply {
                    topMargin = AndroidUtilities.dp(16f)
                })
                setOnClickListener {
                    delegate?.onPackSelected(2)
                }
            }
        layout.addView(TextView(layout.context).apply {
            text = LocaleController.getString("CoinsPackBuyInfo", R.string.CoinsPackBuyInfo)
            typeface = AndroidUtilities.getTypeface(0)
            gravity = Gravity.CENTER_HORIZONTAL
            setTextColor(ThemeManager.getThemeColor("windowBackgroundSecondaryText"))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        }, LayoutHelper.createLinear(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL or Gravity.TOP).apply {
            topMargin = AndroidUtilities.dp(24f)
        })

        container.addView(layout, LayoutHelper.createFrame(MATCH_PARENT, WRAP_CONTENT, Gravity.START or Gravity.BOTTOM))
    }
    /**
     * The detector receives one eighth of the screen height. Its callbacks below drive the dimming
     * and the offset.
     */
    private val dragDetector = DraggingDownDetector(AndroidUtilities.displaySize.y / 8f).apply {
        setListener(object : DraggingDownDetector.OnListener {
            override fun setDownY(y: Float) {
                // Progress reaches 1 at half the screen height. For a 2000 px screen and y = 500,
                // progress is 0.5 and alpha is 230 - 115 = 115. From y = 1000 onward, alpha is 0.
                val progress = min(1f, y / AndroidUtilities.displaySize.y * 2f)

                backdrop.alpha = 230 - (230 * progress).toInt()
                // The sheet and the icon get the same offset, so the icon stays pinned to the
                // sheet's top edge.
                contentLayout.translationY = y
                iconView.translationY = y
            }

            override fun onDraggedDown() {
                // This view does not hide itself here; hiding is left to the delegate.
                delegate?.onDismiss()
            }
        })
    }

    /**
     * PromoManager is queried on Utilities.globalQueue, and the result is applied on the UI
     * thread.
     */
    private fun loadPacks() {
        Utilities.globalQueue.postRunnable {
            var promo = PromoManager.INSTANCE.getActiveOffer()
            var isNew = false

            // With no active offer, one is started. If that still yields null, the offer timers
            // are cleared and one more attempt is made. The result may still be null, and
            // updateSelection then does nothing.
            if (promo == null) {
                promo = PromoManager.INSTANCE.getOrStartOffer()

                if (promo == null) {
                    PromoManager.INSTANCE.clearOfferTimers()

                    promo = PromoManager.INSTANCE.getOrStartOffer()
                }

                // Only a freshly started offer is animated; an offer that was already running is
                // shown at once in its final state.
                isNew = true
            }

            AndroidUtilities.runOnUIThread {
                currentPack = promo

                updateSelection(true, isNew)
            }
        }
    }

    /**
     * selected=true marks the promoted panel and shrinks the other two to 0.9. selected=false puts
     * scale back to 1 and the transformation back to 0. animate matters only when selected is
     * true.
     */
    private fun updateSelection(selected: Boolean, animate: Boolean) {
        val pack = currentPack ?: return
        // The SmallPromo badge reads -50%; MediumPromo and Coins10000Offer read -70%.
        val discount = pack is SmallPromo
        // Index of the offered pack first, then the two other packs
        val order = when (pack) {
            is SmallPromo -> intArrayOf(0, 1, 2)
            is MediumPromo -> intArrayOf(1, 0, 2)
            is Coins10000Offer -> intArrayOf(2, 0, 1)
            else -> throw NoWhenBranchMatchedException()
        }

        if (selected) {
            // The sku always matches the panel at order[0]. For example, MediumPromo gives order
            // [1, 0, 2] and coins_pack_2, and panel 1 was priced from coins_pack_2 at
            // construction.
            val sku = when (pack) {
                is SmallPromo -> "coins_pack_1"
                is MediumPromo -> "coins_pack_2"
                is Coins10000Offer -> "coins_pack_3"
                else -> throw NoWhenBranchMatchedException()
            }
            // The regular store price is passed next to the offer's own coins and price, so the
            // panel can show both.
            val price = PromoManager.INSTANCE.getPriceForSku(sku)

            packViews[order[0]]?.showPromotion(pack.getCoins(), pack.getPrice(), price, if (discount) "-50%" else "-70%")

            if (animate) {
                // After a 2 s delay, value runs from 0 to 1 over 1 s. At value 0.5 the two other
                // panels are at scale 0.95, and the promoted panel is at transformation 0.5.
                ValueAnimator.ofFloat(0f, 1f).apply {
                    duration = 1000
                    startDelay = 2000

                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animator: Animator) {
                            // While the animation runs, all three panels use software layers. The
                            // second listener switches them back to LAYER_TYPE_NONE when the
                            // animation ends.
                            packViews.forEach { it?.setLayerType(View.LAYER_TYPE_SOFTWARE, null) }
                        }

                        override fun onAnimationEnd(animator: Animator) {
                        }

                        override fun onAnimationCancel(animator: Animator) {
                        }

                        override fun onAnimationRepeat(animator: Animator) {
                        }
                    })
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animator: Animator) {
                        }

                        override fun onAnimationEnd(animator: Animator) {
                            packViews.forEach { it?.setLayerType(View.LAYER_TYPE_NONE, null) }
                        }

                        override fun onAnimationCancel(animator: Animator) {
                        }

                        override fun onAnimationRepeat(animator: Animator) {
                        }
                    })

                    addUpdateListener {
                        val value = it.animatedValue as Float
                        val scale = 1f - .1f * value

                        packViews[order[1]]?.scaleX = scale
                        packViews[order[1]]?.scaleY = scale
                        packViews[order[2]]?.scaleX = scale
                        packViews[order[2]]?.scaleY = scale
                        packViews[order[0]]?.setTransformation(value)
                    }
                }.start()
            } else {
                // Without animation, the panels jump straight to the animation's end values.
                packViews[order[1]]?.scaleX = 0.9f
                packViews[order[1]]?.scaleY = 0.9f
                packViews[order[2]]?.scaleX = 0.9f
                packViews[order[2]]?.scaleY = 0.9f
                packViews[order[0]]?.setTransformation(1f)
            }
        } else {
            // The same values as the animation's start, so a later selection animates from a clean
            // state.
            packViews[order[1]]?.scaleX = 1f
            packViews[order[1]]?.scaleY = 1f
            packViews[order[2]]?.scaleX = 1f
            packViews[order[2]]?.scaleY = 1f
            packViews[order[0]]?.setTransformation(0f)
        }
    }

    override fun hasOverlappingRendering(): Boolean = false

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // The icon's top sits one third of its height above the sheet's top, so it overlaps the
        // sheet's edge. For example, a sheet top of 800 and an icon height of 300 give an icon
        // from 700 to 1000. container fills this view from 0,0, so contentLayout.top works in this
        // view's coordinates.
        val iconTop = contentLayout.top - iconView.measuredHeight / 3

        iconView.layout(iconView.left, iconTop, iconView.right, iconTop + iconView.measuredHeight)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // A centred pivot makes the pop-in scale grow outward from the icon's middle.
        iconView.pivotX = iconView.measuredWidth / 2f
        iconView.pivotY = iconView.measuredHeight / 2f
    }

    /**
     * Returning true claims every gesture. This lets the detector see the whole drag, and touches
     * never reach views underneath.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragDetector.onTouchEvent(event)

        return true
    }

    override fun setVisibility(visibility: Int) {
        // Each show resets the drag offset and dimming, restarts the icon pop after 300 ms, and
        // reloads the offer.
        if (visibility == View.VISIBLE) {
            backdrop.alpha = 230
            contentLayout.translationY = 0f
            iconView.translationY = 0f
            iconView.scaleX = 0f
            iconView.scaleY = 0f
            iconView.animate().also {
                it.scaleX(1f).scaleY(1f)
                it.startDelay = 300
            }.start()
            loadPacks()
        } else {
            // Hiding resets the panels so the next show starts from scale 1. If no offer has been
            // loaded yet, this does nothing.
            updateSelection(false, false)
        }
        super.setVisibility(visibility)
    }

    interface CoinPacksDelegate {
        /**
         * n is the panel index, 0 to 2, in the same order as packViews.
         */
        fun onPackSelected(n: Int)
        fun onDismiss()
    }

    /**
     * While this is null, taps on the panels and drag dismissals are ignored.
     */
    var delegate: CoinPacksDelegate? = null
}
