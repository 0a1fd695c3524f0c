/*
 * Holds an in-memory list of language strings and syncs it with storage that each subclass
 * supplies. loadLanguages appends the fetched values on the main dispatcher and then notifies the
 * listener. addLanguage and removeLanguage skip no-op changes, notify the listener, then launch a
 * save of the whole list. hasEnoughLanguages is true once at least three entries are present.
 */
package com.belvinix.ui.ads2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class LanguageListController(private val coroutineScope: CoroutineScope) {

    interface OnLanguagesChangedListener {
        fun onChanged()
    }

    private val languages: MutableList<String> = mutableListOf()

    private var listener: OnLanguagesChangedListener? = null

    fun getLanguageList(): List<String> {
        // Returns the live backing list, so callers see later additions and removals through it.
        return languages
    }

    protected abstract suspend fun fetchLanguages(): List<String>

    protected abstract suspend fun saveLanguages(languages: List<String>)

    private fun applyLanguages(languages: List<String>) {
        // Copied so the launched save sends the list as it stands now, not as later edits leave
        // it.
        val snapshot = languages.toList()
        coroutineScope.launch {
            saveLanguages(snapshot)
        }
    }

    fun getListener(): OnLanguagesChangedListener? {
        return listener
    }

    fun setListener(listener: OnLanguagesChangedListener?) {
        this.listener = listener
    }

    fun addLanguage(language: String) {
        if (languages.contains(language)) {
            return
        }
        languages.add(language)
        listener?.run { onChanged() }
        applyLanguages(languages)
    }

    fun removeLanguage(language: String) {
        if (!languages.contains(language)) {
            return
        }
        languages.remove(language)
        listener?.run { onChanged() }
        applyLanguages(languages)
    }

    fun hasEnoughLanguages(): Boolean {
        return getLanguageList().size >= 3
    }

    fun loadLanguages() {
        // Runs on the main dispatcher, so the list is filled and the listener is called on that
        // thread. The fetch itself may suspend.
        coroutineScope.launch(Dispatchers.Main) {
            val result = fetchLanguages()
            languages.addAll(result)
            getListener()?.run { onChanged() }
        }
    }
}
