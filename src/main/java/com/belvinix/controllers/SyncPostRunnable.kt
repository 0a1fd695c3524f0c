/*
 * Delivers collected updates: each map entry goes to processDialogUpdates under its Long key, then
 * the list, if non-empty, goes to ChatManager.
 */
package com.belvinix.controllers

import com.belvinix.ChatActivityLauncher
import com.belvinix.ChatManager
import com.belvinix.schema.DialogsBox
import com.belvinix.schema.UpdatesDifference

class SyncPostRunnable(
    private val map: HashMap<Long, ArrayList<Any>?>,
    private val list: ArrayList<Any>?,
    private val difference: UpdatesDifference
) : Runnable {
    override fun run() {
        for ((key, value) in map) {
            ChatActivityLauncher.getInstance().processDialogUpdates(key, value)
        }
        // The list must not be null here; the flag passed along is true unless the difference is a
        // DialogsBox.
        if (list!!.isNotEmpty()) {
            ChatManager.getInstance().processUpdates(list, difference !is DialogsBox)
        }
    }
}
