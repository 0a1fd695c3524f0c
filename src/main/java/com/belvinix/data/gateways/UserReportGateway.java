/*
 * Extends the report-type lookup with suspending calls to report using an AppConfig, count reports
 * and block a user by id.
 */
package com.belvinix.data.gateways;

import com.belvinix.model.AppConfig;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface UserReportGateway extends ReportTypeGateway {

    Object reportUser(AppConfig status, Continuation<? super Unit> cont);

    Object getReportCount(Continuation<? super Integer> cont);

    Object blockUser(int id, Continuation<? super Unit> cont);
}
