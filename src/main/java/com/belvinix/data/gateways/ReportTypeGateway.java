/*
 * Suspending lookup of report types, returned as an AppConfig through the continuation.
 */
package com.belvinix.data.gateways;

import com.belvinix.model.AppConfig;

import kotlin.coroutines.Continuation;

public interface ReportTypeGateway {

    Object getReportTypes(Continuation<? super AppConfig> cont);
}
