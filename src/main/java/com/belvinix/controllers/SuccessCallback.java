/*
 * Shared response listener that ignores every BoolResult reply, used where a request's success
 * needs no handling.
 */
package com.belvinix.controllers;

import com.belvinix.schema.BoolResult;
import com.belvinix.schema.RequestSender;
import com.belvinix.schema.TlObject;

final class SuccessCallback<T extends TlObject> implements RequestSender.ResponseListener<BoolResult> {
    public static final SuccessCallback INSTANCE = new SuccessCallback();

    @Override
    public final void onResponse(BoolResult item) {
    }

}
