/*
 * Clears the caches and dialogs, adopts the difference's pts with the given qts, persists both,
 * then reruns syncInternal from that point.
 */
package com.belvinix.controllers

import com.belvinix.ChatController
import com.belvinix.UserRepository
import com.belvinix.schema.UpdatesDifference

suspend fun SyncController.syncInternalSteps(difference: UpdatesDifference, qts: Int) {
    UserRepository.getInstance().clear()
    ChatController.getInstance().clear()
    resetDialogs()
    pts = difference.pts
    this.qts = qts
    saveLocalState(pts, this.qts)
    syncInternal(pts, this.qts)
}
