package com.belvinix.controllers;

import com.belvinix.schema.ApiMethod;
import com.belvinix.schema.RequestSender;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.d2;
import kotlinx.coroutines.g0;
import kotlinx.coroutines.l0;
import kotlinx.coroutines.s1;
import kotlinx.coroutines.w1;
import kotlinx.coroutines.x;
import kotlinx.coroutines.x0;

public abstract class CoroutineRpcClient implements l0 {
    private x job = w1.b(null, 1, null);
    private final CoroutineExceptionHandler exceptionHandler = new ErrorHandler(CoroutineExceptionHandler.B);

    /**
     * Each call gets its own new RequestSender.
     */
    protected final RequestSender createCall(ApiMethod rpc) {
        return new RequestSender(rpc);
    }

    protected final g0 getIoDispatcher() {
        return ioDispatcher;
    }

    protected final d2 getMainDispatcher() {
        return mainDispatcher;
    }

    protected final g0 getDefaultDispatcher() {
        return defaultDispatcher;
    }

    /**
     * These come after the getters in source order, but all initialisers run during construction,
     * before any getter can be called.
     */
    private final g0 ioDispatcher = x0.b();
    private final d2 mainDispatcher = x0.c();
    private final g0 defaultDispatcher = x0.a();


    public final void cancelJobs() {
        // The current job goes to s1.a.a before it is replaced, so l() afterwards builds on the
        // replacement.
        s1.a.a(job, null, 1, null);

        this.job = w1.b(null, 1, null);
    }

    @Override
    public g.z.g_2 l() {
        // This is rebuilt on every call, so it always uses the job set by the latest cancelJobs.
        return job.plus(x0.c()).plus(exceptionHandler);
    }
}
