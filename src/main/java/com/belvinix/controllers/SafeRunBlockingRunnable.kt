/*
 * Lets a suspend block run as a Runnable; run blocks the calling thread until the block and its
 * child coroutines finish.
 */
package com.belvinix.controllers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

class SafeRunBlockingRunnable(private val block: suspend CoroutineScope.() -> Unit) : Runnable {
    override fun run() {
        runBlocking {
            block()
        }
    }
}
