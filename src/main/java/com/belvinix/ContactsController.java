package com.belvinix;

import com.belvinix.schema.ContactEntry;
import com.belvinix.schema.ContactsBase;
import com.belvinix.schema.GetContactsRequest;
import com.belvinix.schema.NetworkManager;

import java.util.ArrayList;

/**
 * The account's contacts as the server last gave them. SessionManager drops them at a change of
 * account (reset) and fetches them again after a login (reload).
 */
public class ContactsController {

    private static volatile ContactsController instance;

    private final ArrayList<ContactEntry> contacts = new ArrayList<>();

    public static ContactsController getInstance() {
        ContactsController localInstance = instance;
        if (localInstance == null) {
            synchronized (ContactsController.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new ContactsController();
                }
            }
        }
        return localInstance;
    }

    public void reset() {
        contacts.clear();
    }

    /**
     * The reply is applied on the UI thread; a failed load keeps what was there.
     */
    public void reload() {
        NetworkManager.getInstance().sendRequest(new GetContactsRequest(), (response, error) -> {
            if (error == null) {
                AndroidUtilities.runOnUIThread(() -> {
                    contacts.clear();
                    contacts.addAll(((ContactsBase) response).savedContacts);
                });
            }
        });
    }

    public ArrayList<ContactEntry> getContacts() {
        return contacts;
    }

    public int getContactsCount() {
        return contacts.size();
    }

    public boolean isContact(int userId) {
        for (ContactEntry contact : contacts) {
            if (contact.userId == userId) {
                return true;
            }
        }
        return false;
    }
}
