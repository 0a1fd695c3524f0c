package com.belvinix.controllers;

import com.belvinix.logging.FileLog;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class ErrorHandler extends g.z.a implements CoroutineExceptionHandler {
    public ErrorHandler(g.z.g_2.c_2 key) {
        super(key);
    }

    /**
     * Uncaught coroutine failures are only written to the file log and are not rethrown.
     */
    @Override
    public void handleException(g.z.g_2 context, Throwable exception) {
        FileLog.logError(exception);
    }
}
