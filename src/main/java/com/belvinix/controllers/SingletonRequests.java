/*
 * Sends a whitelist edit for a user id and is reached as a lazily built single instance. The
 * static instance field is read and written through peekInstance and setInstance,
 * Companion.getInstance builds it under a lock when empty, and the static getInstance forwards
 * there. The request sent by reportCount gets SuccessCallback and FailureCallback, and both ignore
 * what they receive.
 */
package com.belvinix.controllers;

import com.belvinix.schema.InputUser;
import com.belvinix.schema.RequestSender;
import com.belvinix.schema.ValueRecord;
import com.belvinix.protocol.dto.UserWhitelistRights;
import com.belvinix.q7.request.EditWhitelist;

public final class SingletonRequests extends CoroutineRpcClient {

    private static volatile SingletonRequests instance;

    public static final SingletonRequests.Companion companion = new SingletonRequests.Companion();

    public static final SingletonRequests peekInstance() {
        return instance;
    }

    public static final void setInstance(SingletonRequests instance) {
        SingletonRequests.instance = instance;
    }

    public static final SingletonRequests getInstance() {
        return companion.getInstance();
    }

    /**
     * The user id goes into a ValueRecord used as the InputUser, and the rights object has only
     * whitelisted set, to true.
     */
    public final void reportCount(int userId) {
        InputUser inputUser = new ValueRecord();
        inputUser.userId = userId;

        UserWhitelistRights userRules = new UserWhitelistRights.UserWhitelistRightsData();
        userRules.setWhitelisted(true);

        final RequestSender _call = createCall(new EditWhitelist(inputUser, userRules));

        _call.setResponseListener(SuccessCallback.INSTANCE);

        _call.setErrorListener(FailureCallback.INSTANCE);

        _call.execute();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The fast path returns a set instance without locking; otherwise the check is repeated
         * under the lock, so racing callers get one object.
         */
        public final SingletonRequests getInstance() {
            SingletonRequests current = SingletonRequests.peekInstance();
            if (current != null) {
                return current;
            }
            SingletonRequests created;
            // companion is the one static Companion, so every caller locks the same object.
            synchronized (this) {
                created = SingletonRequests.peekInstance();
                if (created == null) {
                    created = new SingletonRequests();
                    SingletonRequests.setInstance(created);
                }
            }

            return created;
        }

    }
}
