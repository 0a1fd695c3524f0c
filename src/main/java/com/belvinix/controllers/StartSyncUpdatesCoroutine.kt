/*
 * Persists a server UpdatesState locally, storing its date as qts.
 */
package com.belvinix.controllers

import com.belvinix.model.UpdatesState

suspend fun SyncController.startSyncUpdates(state: UpdatesState) {
    saveLocalState(state.pts, state.date)
}
