/*
 * Shared error listener that ignores every StatusNotice, for requests whose failures need no
 * handling.
 */
package com.belvinix.controllers;

import com.belvinix.schema.RequestSender;
import com.belvinix.schema.StatusNotice;

final class FailureCallback implements RequestSender.ErrorListener {
    public static final FailureCallback INSTANCE = new FailureCallback();

    @Override
    public final void onError(StatusNotice notice) {
    }

}
