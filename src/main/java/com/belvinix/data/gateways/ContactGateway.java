/*
 * Suspending contact operations: a search taking a phone, an email and two string lists yields an
 * AlbumCoverParser, lookups by int id yield a RoomFull, and list updates complete with Unit.
 */
package com.belvinix.data.gateways;

import com.belvinix.schema.AlbumCoverParser;
import com.belvinix.schema.RoomFull;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.List;

public interface ContactGateway {

    Object searchContacts(String phone, String email,
                          List<String> contacts,
                          List<String> list,
                          Continuation<? super AlbumCoverParser> cont);

    Object updateContacts(int id, List<String> contacts, Continuation<? super Unit> cont);

    Object addContacts(int id, List<String> contacts, Continuation<? super Unit> cont);

    Object getContact(int id, Continuation<? super RoomFull> cont);

    Object findContact(int id, Continuation<? super RoomFull> cont);
}
