/*
 * Suspending location store and queries: an UpdatesState can be read, saved or fetched as the
 * latest, nearby lookups take two ints and yield Updates, and a distance comes back as an Integer
 * per id.
 */
package com.belvinix.data.gateways;

import com.belvinix.model.Updates;
import com.belvinix.model.UpdatesState;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface LocationGateway {

    Object getLocation(Continuation<? super UpdatesState> cont);

    Object saveLocation(UpdatesState location, Continuation<? super Unit> cont);

    Object findNearby(int url, int metric, Continuation<? super Updates> cont);

    Object updateLocation(int userId, int distance, Continuation<? super Unit> cont);

    Object getDistance(int id, Continuation<? super Integer> cont);

    Object getLatestLocation(Continuation<? super UpdatesState> cont);
}
