/*
 * Holds saved contacts, users and a count. parse maps magic 1228001 to PingMessage and 1228002 to
 * NotifyList, then lets that object deserialize the rest.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public abstract class ContactsBase extends TlObject {

    public ArrayList<ContactEntry> savedContacts = new ArrayList<>();
    public ArrayList<User> users = new ArrayList<>();
    public int count;

    public static ContactsBase parse(Serializer stream, int magic, boolean exception) {
        ContactsBase result = null;
        switch (magic) {
            case 1228001:
                result = new PingMessage();
                break;
            case 1228002:
                result = new NotifyList();
                break;
        }
        // Any other magic throws when exception is set; otherwise it gives null with nothing read
        // past the magic.
        if (result == null && exception) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.Contacts", magic));
        }
        if (result != null) {
            result.deserialize(stream, exception);
        }
        return result;
    }
}
