/*
 * Shows a dialog with a vertically snapping list of string values and reports the chosen index.
 * Three blank rows pad each end of the list, so the first and last values can still reach the
 * middle of the seven visible rows. As the list scrolls, the snap helper's chosen row becomes
 * selectedIndex and is enlarged as it nears its snap point. Tapping a value smooth-scrolls it
 * toward the middle. OK passes the current selectedIndex to the listener.
 */
package com.belvinix.ui.components

import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper
import com.belvinix.AndroidUtilities
import com.belvinix.LocaleController
import com.belvinix.avatar.chat.R
import com.belvinix.ui.theme.ThemeManager
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

open class ItemPickerDialog(private val context: Context, private val title: String, private val values: List<String>, private var selectedIndex: Int) {

    interface OnValueSelectedListener {
        fun onSelected(index: Int)
    }

    // A plain field, so Kotlin callers can assign it and Java keeps getListener/setListener below.
    @JvmField var listener: OnValueSelectedListener? = null

    private class ValueAdapter(private val values: List<String>) : RecyclerListView.Adapter() {
        override fun getItemCount(): Int {
            // The blank rows are counted in. For example, five values give 11 rows: positions 0 to
            // 2 and 8 to 10 are blank, and 3 to 7 hold values 0 to 4.
            return values.size + VALUE_COUNT_OFFSET * 2
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val textView = TextView(parent.context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
                setTextColor(ThemeManager.getThemeColor("windowBackgroundPrimaryText"))
                gravity = Gravity.CENTER
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48f))
            }
            return RecyclerListView.ListViewHolder(textView)
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            (viewHolder.itemView as TextView).apply {
                text = when {
                    position < VALUE_COUNT_OFFSET -> ""
                    position >= VALUE_COUNT_OFFSET + values.size -> ""
                    else -> values[position - VALUE_COUNT_OFFSET]
                }
                // Recycled views may still carry an enlarged scale from scrolling, so each bind
                // resets it.
                scaleX = 1f
                scaleY = 1f
            }
        }

        override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
            return false
        }
    }

    fun createDialog(): Dialog {
        val frameLayout = FrameLayout(context)
        val bg = View(context).apply {
            setBackgroundColor(ThemeManager.getThemeColor("divider"))
        }
        // A divider-coloured band, 48 high and centred vertically, sits behind the list and marks
        // the row where the snapped value stops.
        frameLayout.addView(bg, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 48, Gravity.CENTER_VERTICAL))
        val snapHelper = LinearSnapHelper()
        val adapter = ValueAdapter(values)
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        val recyclerListView = RecyclerListView(context).apply {
            this.adapter = adapter
            this.layoutManager = layoutManager
            itemAnimator = null
            layoutAnimation = null
            setHasFixedSize(true)
            setOnItemClickListener(ItemClickListener(this, this@ItemPickerDialog, adapter, layoutManager, snapHelper))
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // findSnapView returns the row the snap helper would settle on. Its adapter
                    // position minus the padding gives the value index.
                    val view = snapHelper.findSnapView(layoutManager)
                    if (view != null) {
                        val result = snapHelper.calculateDistanceToFinalSnap(layoutManager, view)

                        val prevSelectedView = view as? TextView
                        if (result != null && prevSelectedView != null) {
                            // Adapter position 5 gives value index 2. Blank rows above the first
                            // value are clamped to index 0.
                            val position = max(0, layoutManager.getPosition(view) - VALUE_COUNT_OFFSET)
                            val changedPosition = (selectedIndex != position)
                            if (changedPosition) {
                                selectedIndex = position
                            }

                            // Enlarge the snapped item the closer it is to its snap point, but keep its text within the list width
                            val maxScale = (recyclerView.measuredWidth - AndroidUtilities.dp(16f)).toFloat() / prevSelectedView.paint.measureText(prevSelectedView.text.toString())
                            // result[1] is the vertical distance in pixels to the snap point.
                            // Distances of 0, 22 and 72 or more give scales of 1.72, 1.5 and 1.
                            // Blank rows measure a text width of 0, so maxScale becomes infinite
                            // and only the distance term applies.
                            val scale = min(1f + max(0f, (72f - abs(result[1])) / 100f), maxScale)
                            prevSelectedView.scaleX = scale
                            prevSelectedView.scaleY = scale

                            // Only when the selection moves are the other visible rows reset to
                            // normal size, so the previous row does not stay enlarged.
                            if (changedPosition) {
                                for (i in 0 until recyclerView.childCount) {
                                    val child = recyclerView.getChildAt(i)
                                    if (child != prevSelectedView) {
                                        child.scaleX = 1f
                                        child.scaleY = 1f
                                    }
                                }
                            }
                        }
                    }
                }
            })
        }
        // Seven rows of 48 high, so exactly three rows show above and three below the middle row.
        frameLayout.addView(recyclerListView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, 48f * 7f))
        snapHelper.attachToRecyclerView(recyclerListView)
        // On first layout, this puts adapter row selectedIndex at the top. The value row
        // selectedIndex + 3 then lands in the fourth, middle row of the seven.
        layoutManager.scrollToPosition(selectedIndex)

        return AlertDialog.AlertDialogBuilder(context).apply {
            setTitle(title)
            setView(frameLayout)
            // Sends whatever index the scroll listener last recorded.
            setPositiveButton(LocaleController.getString("OK", R.string.OK)) { _, _ -> listener?.onSelected(selectedIndex) }
            setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
        }.create()
    }

    private class ItemClickListener(private val listView: RecyclerListView, private val dialog: ItemPickerDialog, private val adapter: ValueAdapter, private val layoutManager: LinearLayoutManager, snapHelper: LinearSnapHelper) : RecyclerListView.OnItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            // Taps on the blank padding rows do nothing.
            if (position < VALUE_COUNT_OFFSET || position >= adapter.itemCount - VALUE_COUNT_OFFSET) {
                return
            }
            val s = object : LinearSmoothScroller(listView.context) {
                override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                    // Fixed scroll speed, independent of screen density
                    return 0.33333334f
                }
            }
            // The smooth scroller stops once its target is just inside the viewport edge. Aiming
            // three rows past the tapped row therefore leaves the tapped row in the middle. For
            // example, with selectedIndex 4, tapping adapter position 5 (value 2, above the
            // selection) targets position 2.
            s.setTargetPosition(position + if (position - VALUE_COUNT_OFFSET < dialog.selectedIndex) -VALUE_COUNT_OFFSET else VALUE_COUNT_OFFSET)
            layoutManager.startSmoothScroll(s)
        }
    }

    fun getListener(): OnValueSelectedListener? {
        return listener
    }

    fun setListener(listener: OnValueSelectedListener?) {
        this.listener = listener
    }

    fun setOnItemSelectedListener(listener: OnValueSelectedListener?) = setListener(listener)

    fun create(): Dialog = createDialog()

    companion object {
        // Number of empty rows padding each end of the list
        private const val VALUE_COUNT_OFFSET = 3
    }
}
