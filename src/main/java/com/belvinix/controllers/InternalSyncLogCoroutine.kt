package com.belvinix.controllers

import com.belvinix.logging.FileLog
import com.belvinix.schema.UpdatesDifference

suspend fun SyncController.internalSyncLog(difference: UpdatesDifference) {
    FileLog.info("Start internal sync [${difference.intermediateState.pts}].")
    // Resyncs from the intermediate state, passing its date as qts.
    resyncRoom(difference.intermediateState.pts, difference.intermediateState.date)
    FileLog.info("End internal sync [${difference.intermediateState.pts}].")
}
