/*
 * Base for request clients: it wraps API methods in RequestSender calls and serves as a coroutine
 * scope whose context joins a replaceable Job, the main dispatcher and an ErrorHandler that logs
 * uncaught exceptions. cancelJobs cancels coroutines started under the current Job and installs a
 * fresh one, so the client stays usable afterwards.
 */
package com.belvinix.controllers;

import com.belvinix.schema.ApiMethod;
import com.belvinix.schema.RequestSender;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.MainCoroutineDispatcher;

public abstract class CoroutineRpcClient implements CoroutineScope {
    /**
     * Not final because cancelJobs swaps it; getCoroutineContext reads it on every call.
     */
    private CompletableJob job = JobKt.Job(null);
    private final CoroutineExceptionHandler exceptionHandler = new ErrorHandler(CoroutineExceptionHandler.Key);

    protected final RequestSender createCall(ApiMethod rpc) {
        return new RequestSender(rpc);
    }

    protected final CoroutineDispatcher getIoDispatcher() {
        return ioDispatcher;
    }

    protected final MainCoroutineDispatcher getMainDispatcher() {
        return mainDispatcher;
    }

    protected final CoroutineDispatcher getDefaultDispatcher() {
        return defaultDispatcher;
    }

    /**
     * These dispatcher fields are set during construction in declaration order; the getters above
     * only return them.
     */
    private final CoroutineDispatcher ioDispatcher = Dispatchers.getIO();
    private final MainCoroutineDispatcher mainDispatcher = Dispatchers.getMain();
    private final CoroutineDispatcher defaultDispatcher = Dispatchers.getDefault();


    public final void cancelJobs() {
        // The current job is cancelled before it is replaced, so getCoroutineContext() afterwards builds on the
        // replacement.
        job.cancel(null);

        this.job = JobKt.Job(null);
    }

    @Override
    public kotlin.coroutines.CoroutineContext getCoroutineContext() {
        // Coroutines launched in this scope start on the main dispatcher unless given another,
        // such as getIoDispatcher().
        return job.plus(Dispatchers.getMain()).plus(exceptionHandler);
    }
}
