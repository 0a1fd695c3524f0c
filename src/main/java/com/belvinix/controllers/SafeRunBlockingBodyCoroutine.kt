/*
 * Runs the suspend block in the receiver scope, adding no error handling.
 */
package com.belvinix.controllers

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.safeRunBlockingBody(block: suspend CoroutineScope.() -> Unit) {
    block()
}
