/*
 * Lets the user choose which participant age groups a room allows, then saves that choice and
 * closes. create(roomId) puts the id into the arguments, and validateArguments reads it back
 * before createView uses it. createView returns an empty padded column at once. A main-thread
 * coroutine then loads the room, seeds selectedAges from the room's current ages, and adds one
 * toggle per age from the session config. Tapping an option toggles both the list and the view,
 * and the check menu item sends the list to SetRoomPeersAge.
 */
package com.belvinix.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.belvinix.AgeUtils
import com.belvinix.AndroidUtilities
import com.belvinix.LocaleController
import com.belvinix.Session
import com.belvinix.avatar.chat.R
import com.belvinix.l7.usecase.GetRoomInfo
import com.belvinix.l7.usecase.SetRoomPeersAge
import com.belvinix.schema.RoomFull
import com.belvinix.ui.components.AgeGroupView
import com.belvinix.ui.components.AgeOptionView
import com.belvinix.ui.components.LayoutHelper
import com.belvinix.ui.frame.ActionBar
import com.belvinix.ui.frame.BaseFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext

/**
 * The constructor is private, so companion create is the way to build one with the "roomId"
 * argument that validation needs.
 */
class AgeListActivity private constructor(args: Bundle) : BaseFragment(args) {

    /**
     * Holds the ages that are currently selected, as strings. Each click removes or adds the
     * option's tag, so this list is what the check item saves.
     */
    private val selectedAges = ArrayList<String>()
    private val roomDataSource: GetRoomInfo = GlobalContext.get().get()
    private val ageSaver: SetRoomPeersAge = GlobalContext.get().get()

    private lateinit var doneItem: FrameLayout

    /**
     * This stays 0 until validateArguments copies it from the bundle.
     */
    private var roomId: Int = 0
    /**
     * This is null until the load in createView returns. While it is null, pressing the check item
     * does nothing.
     */
    private var roomInfo: RoomFull? = null

    override fun createView(context: Context): View {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back)
        actionBar.setTitle(
            LocaleController.getString("AgeOfParticipants", R.string.AgeOfParticipants)
        )
        actionBar.setActionBarMenuOnItemClick(ActionBarHandler())
        // Menu item id 1 is the one that ActionBarHandler treats as save.
        doneItem = actionBar.createMenu().addItem(1, R.drawable.ic_check)

        val scrollView = LinearLayout(context)
        scrollView.setPadding(
            AndroidUtilities.dp(16f),
            AndroidUtilities.dp(16f),
            AndroidUtilities.dp(16f),
            AndroidUtilities.dp(16f),
        )
        scrollView.orientation = LinearLayout.VERTICAL

        fragmentView = scrollView
        scrollView.setOnTouchListener(NoOpTouchListener)

        // The age options are added only after the room load finishes, so the view returned below
        // starts out empty.
        GlobalScope.launch(Dispatchers.Main) {
            roomInfo = roomDataSource.execute(GetRoomInfo.Params(roomId))
            // A null result from getRoomAges becomes an empty list, which means no option starts
            // selected.
            selectedAges.addAll(
                AgeUtils.getRoomAges(roomInfo).orEmpty()
            )

            val ageGroupView = AgeGroupView(context)
            scrollView.addView(ageGroupView, LayoutHelper.createLinear(
                -1, -2, if (LocaleController.isRTL)
                    Gravity.RIGHT else  Gravity.LEFT,
                0, 16, 0, 0
            ))

            val ages = AgeUtils.parseAges(
                Session.getInstance().config.ages
            )
            ages.forEach { age ->
                val ageOption = AgeOptionView(
                    context, age
                )
                // The tag holds the age string so the shared click handler can tell which option
                // was tapped.
                ageOption.tag = age
                ageOption.isSelected = selectedAges.contains(age)
                ageGroupView.addOption(ageOption)
                ageOption.setOnClickListener {
                    val tag = it.tag as String
                    // The list is updated from the view's old isSelected value before it is
                    // flipped. For example, if the option was unselected, its tag is added and
                    // then the view becomes selected.
                    if (it.isSelected)
                        selectedAges.remove(tag)
                    else
                        selectedAges.add(tag)
                    it.isSelected =
                        !it.isSelected
                    updateDoneItem()
                }
            }
        }

        return fragmentView
    }

    /**
     * The check item is dimmed to half alpha and disabled while no age is selected.
     */
    private fun updateDoneItem() {
        if (selectedAges.isEmpty()) {
            doneItem.alpha = 0.5f
            doneItem.isEnabled = false
        } else {
            doneItem.alpha = 1f
            doneItem.isEnabled = true
        }
    }

    inner class ActionBarHandler : ActionBar.ActionBarListener() {
        override fun onItemClick(id: Int) {
            // Id -1 closes the fragment without saving. Id 1 is the check item.
            if (id == -1) {
                finishFragment()
            } else if (id == 1) {
                roomInfo?.let {
                    // Saving needs a loaded room and at least one age. The fragment closes only
                    // after execute returns.
                    if (selectedAges.isNotEmpty())
                        GlobalScope.launch(Dispatchers.Main) {
                            ageSaver.execute(
                                SetRoomPeersAge.Params(
                                    it.id, selectedAges
                                )
                            )
                            finishFragment()
                        }
                }
            }
        }
    }

    /**
     * Fails when the base check fails, or when roomId is missing or not positive. For example,
     * create(0) gives false.
     */
    override fun validateArguments(): Boolean {
        val validate = super.validateArguments()
        if (validate) {
            roomId = arguments?.getInt("roomId", 0) ?: 0
            if (roomId <= 0)
                return false
        }
        return validate
    }

    // Consumes every touch so it doesn't reach the views behind the list
    object NoOpTouchListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return true
        }
    }

    companion object {
        fun create(roomId: Int):
                AgeListActivity {
            val args = Bundle()
            args.putInt("roomId", roomId)
            return AgeListActivity(args)
        }
    }
}
