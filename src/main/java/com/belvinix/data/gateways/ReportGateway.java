/*
 * Suspending submission of a report built from an email and message text.
 */
package com.belvinix.data.gateways;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface ReportGateway {

    Object submitReport(String email, String message, Continuation<? super Unit> cont);
}
