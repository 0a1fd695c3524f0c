/*
 * Suspending user operations: reading the profile as a Wallet and an Integer id, replacing tags,
 * saving a batch of User records and deleting one user by id, each completing through the
 * continuation.
 */
package com.belvinix.data.gateways;

import com.belvinix.model.Wallet;
import com.belvinix.schema.User;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.List;

public interface UserGateway {

    Object getUserProfile(final Continuation<? super Wallet> cont);

    Object getUserId(final Continuation<? super Integer> cont);

    Object updateTags(final List<String> tags, final Continuation<? super Unit> cont);

    Object saveUsers(final ArrayList<User> list, final Continuation<? super Unit> cont);

    Object deleteUser(final int id, final Continuation<? super Unit> cont);
}
