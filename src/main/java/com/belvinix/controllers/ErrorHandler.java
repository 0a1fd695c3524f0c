/*
 * Coroutine exception handler that writes each uncaught exception to FileLog and does nothing
 * more; the key given to the constructor becomes its context key.
 */
package com.belvinix.controllers;

import com.belvinix.logging.FileLog;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class ErrorHandler extends kotlin.coroutines.AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    public ErrorHandler(kotlin.coroutines.CoroutineContext.Key key) {
        super(key);
    }

    @Override
    public void handleException(kotlin.coroutines.CoroutineContext context, Throwable exception) {
        FileLog.logError(exception);
    }
}
