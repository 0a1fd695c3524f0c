/*
 * Bridges a DialogsCallback to a suspended coroutine: every result, including null dialogs,
 * resumes the continuation with Unit.
 */
package com.belvinix.controllers

import com.belvinix.DialogsCallback
import com.belvinix.schema.Dialogs
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ResumeAfterSyncCallback(private val continuation: Continuation<Unit>) : DialogsCallback {
    override fun onResult(dialogs: Dialogs?) {
        continuation.resume(Unit)
    }
}
