package com.belvinix.controllers

import com.belvinix.logging.FileLog
import com.belvinix.schema.UpdatesDifference

suspend fun SyncController.internalSyncLog(difference: UpdatesDifference) {
    FileLog.info("Start internal sync [${difference.intermediateState.pts}].")
    // Syncs from the intermediate state, passing its date as qts.
    syncInternal(difference.intermediateState.pts, difference.intermediateState.date)
    FileLog.info("End internal sync [${difference.intermediateState.pts}].")
}
