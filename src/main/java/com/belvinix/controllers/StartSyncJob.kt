/*
 * Starts synchronization: loads the locally stored pts and qts, seeds them from the server when
 * pts is zero, then runs syncInternal from the resulting values; failures are logged, not
 * rethrown.
 */
package com.belvinix.controllers

import com.belvinix.logging.FileLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun CoroutineScope.startSyncJob(controller: SyncController) {
    try {
        controller.fetchLocalUpdatesState()
        FileLog.debug("Sync", "Last PTS = ${controller.pts}")
        // Zero pts means no local state; the server state's date becomes qts.
        if (controller.pts == 0) {
            try {
                val updatesState = controller.fetchServerUpdatesState()
                FileLog.debug("Sync", "UpdatesState got from server: $updatesState")
                controller.pts = updatesState.pts
                controller.qts = updatesState.date
                // The save runs in a child coroutine that is not awaited before syncInternal
                // below.
                launch {
                    controller.startSyncUpdates(updatesState)
                }
            } catch (e: Exception) {
                FileLog.error("Sync", e)
                // A failed server fetch returns early, so syncInternal never runs with a zero pts.
                return
            }
        }
        controller.syncInternal(controller.pts, controller.qts)
    } catch (e: Exception) {
        FileLog.error("Sync", e)
    }
}
