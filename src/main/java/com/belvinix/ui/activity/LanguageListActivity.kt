/*
 * Lists the languages held by a LanguageListController and lets the user add one from the device's
 * locales or delete one from the list. onPrepare picks the controller: one for a room when the
 * arguments hold a positive roomId, or one for the current user otherwise. It then registers a
 * change listener and starts loading. Each change the controller reports copies its list into
 * LanguageAdapter, which shows every language code by its display name. The plus menu item opens a
 * locale picker whose choice goes to controller.addLanguage, and tapping a row offers deletion
 * through controller.removeLanguage.
 */
package com.belvinix.ui.activity

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvinix.AndroidUtilities
import com.belvinix.LocaleController
import com.belvinix.StringUtils
import com.belvinix.avatar.chat.R
import com.belvinix.l7.usecase.GetRoomInfo
import com.belvinix.l7.usecase.SetRoomLanguages
import com.belvinix.l7.usecase.SetUserLanguages
import com.belvinix.ui.ads2.CurrentUserLanguageListController
import com.belvinix.ui.ads2.LanguageListController
import com.belvinix.ui.ads2.RoomLanguageListController
import com.belvinix.ui.cell.LanguageCell
import com.belvinix.ui.components.AlertDialog
import com.belvinix.ui.components.AlertDialogs
import com.belvinix.ui.components.ItemPickerDialog
import com.belvinix.ui.components.RecyclerListView
import com.belvinix.ui.frame.ActionBar
import com.belvinix.ui.frame.BaseFragment
import org.koin.core.context.GlobalContext
import java.util.Locale

class LanguageListActivity private constructor(args: Bundle?) : BaseFragment(args) {

    /**
     * Set in onPrepare; the menu, row-click and delete callbacks all read it, so they depend on
     * onPrepare having succeeded before any user input.
     */
    private lateinit var controller: LanguageListController

    private val adapter = LanguageAdapter()

    /**
     * The picker shows these in the same order, so a picked position indexes straight back into
     * this list.
     */
    private val availableLocales = AndroidUtilities.getLocales()

    override fun createView(context: Context): View {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back)
        actionBar.setTitle(LocaleController.getString("Language", R.string.Language))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // -1 is the back button; 1 is the plus item added below with that id.
                if (id == -1) {
                    finishFragment()
                } else if (id == 1) {
                    // When the controller reports enough languages, a dialog from AlertDialogs is
                    // shown instead of the picker, and nothing is added.
                    if (controller.hasEnoughLanguages()) {
                        val activity = parentActivity ?: return

                        val dialog = AlertDialogs.createDialog(activity)

                        showDialog(dialog)

                        return
                    }

                    val languages = ArrayList<String>().apply {
                        for (locale in availableLocales) {
                            add(StringUtils.ucfirst(locale.displayLanguage))
                        }
                    }

                    val dialog = ItemPickerDialog(context,
                            LocaleController.getString("Language", R.string.Language), languages, 0)

                    dialog.listener =  object : ItemPickerDialog.OnValueSelectedListener {

                        override fun onSelected(pos: Int) {
                            // getOrNull ignores a position outside availableLocales; the
                            // controller receives the language code, not the display name.
                            val locale = availableLocales.getOrNull(pos)

                            locale?.let {
                                controller.addLanguage(locale.language)
                            }

                        }
                    }

                    showDialog(dialog.createDialog())
                }
            }
        })

        actionBar.createMenu().addItem(1, R.drawable.ic_plus)

        val frameLayout = FrameLayout(context)

        fragmentView = frameLayout

        val listView = RecyclerListView(context).apply {
            setPadding(0, AndroidUtilities.dp(8f), 0, AndroidUtilities.dp(8f))
            adapter = this@LanguageListActivity.adapter
            clipToPadding = false
            // Item animations are off because every update replaces the whole data set.
            itemAnimator = null
            layoutAnimation = null
            layoutManager = object : LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
                override fun supportsPredictiveItemAnimations(): Boolean {
                    return false
                }
            }
        }

        frameLayout.addView(listView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        listView.setOnItemClickListener(object: RecyclerListView.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // With one language or none, rows cannot be deleted, so the list cannot be emptied
                // from here.
                if (controller.getLanguageList().size <= 1) {
                    return
                }

                // Row positions match the controller's list because the adapter is fed that same
                // list.
                controller.getLanguageList().getOrNull(position)?.let {
                    showDeleteDialog(it)
                }
            }
        })

        return frameLayout
    }

    private fun showDeleteDialog(language: String) {
        val activity = parentActivity ?: return

        with(AlertDialog.AlertDialogBuilder(activity)) {
            setItems(
                    arrayOf(
                            LocaleController.getString("Delete", R.string.Delete),
                    ),
                    DialogInterface.OnClickListener { _, which ->
                        when (which) {
                            // Index 0 is the only item, Delete.
                            0 -> {
                                controller.removeLanguage(language)
                            }
                        }
                    })

            showDialog(create())
        }
    }

    override fun onPrepare(): Boolean {
        val res = super.onPrepare()

        if (res) {

            // Missing arguments, a missing key (read as 0) or a non-positive roomId all fall
            // through to the current user's controller; for example, newInstance(0) gets
            // CurrentUserLanguageListController, and newInstance(42) gets a
            // RoomLanguageListController for room 42.
            controller = args?.getInt("roomId", 0)?.let {
                if (it <= 0) {
                    null
                } else it
            }?.let {
                RoomLanguageListController(
                        it,
                        GlobalContext.get().get<GetRoomInfo>(),
                        GlobalContext.get().get<SetRoomLanguages>()
                )
            } ?: CurrentUserLanguageListController(
                    GlobalContext.get().get<SetUserLanguages>()
            )

            // The listener is attached before loadLanguages, so whatever the load reports reaches
            // the adapter.
            controller.setListener(object : LanguageListController.OnLanguagesChangedListener {
                override fun onChanged() {
                    updateLanguageList()
                }
            })

            controller.loadLanguages()
        }

        return res
    }

    private fun updateLanguageList() {
        adapter.setLanguages(controller.getLanguageList())
        adapter.notifyDataSetChanged()
    }

    companion object {

        fun newInstance(roomId: Int): LanguageListActivity {
            return LanguageListActivity(Bundle().apply {
                putInt("roomId", roomId)
            })
        }

        fun newEmptyInstance(): LanguageListActivity {
            return LanguageListActivity(null)
        }
    }

    /**
     * Shows each language code as its capitalized display name; the list starts empty, so no rows
     * appear until setLanguages is called.
     */
    class LanguageAdapter: RecyclerListView.Adapter() {

        private var languages: List<String> = listOf()

        override fun isViewRecyclable(holder: RecyclerView.ViewHolder): Boolean {
            return true
        }

        fun setLanguages(value: List<String>) {
            languages = value

            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return languages.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
            val layout = holder.itemView as LanguageCell

            // The stored strings are language codes; Locale is built from the code, and
            // displayLanguage names it in the device's default locale.
            val locale = Locale(languages[pos])

            layout.setText(StringUtils.ucfirst(locale.displayLanguage))
        }

        override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
            return RecyclerListView.ListViewHolder(LanguageCell(parent.context))
        }

    }
}
