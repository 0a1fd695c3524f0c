/*
 * Sends one contact deletion for a user id and, on success, posts contactsDidChange on the UI
 * thread.
 */
package com.belvinix;

import com.belvinix.schema.DeleteContactsRequest;
import com.belvinix.schema.NetworkManager;

/**
 * Takes a user out of the account's contacts on the server (contacts.deleteContacts). Once the
 * server has done it, contactsDidChange is posted so that the lists load the contacts again.
 */
public class ContactDeleter {

    public static void deleteContact(int userId) {
        DeleteContactsRequest request = new DeleteContactsRequest();
        request.contacts.add(UserRepository.getInputUser(userId));
        NetworkManager.getInstance().sendRequest(request, (response, error) -> {
            // On error nothing is posted and the caller is not told. The local contact list is not
            // changed here; ContactsController.deleteContacts does that.
            if (error == null) {
                AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance().postNotification(NotificationCenter.contactsDidChange));
            }
        });
    }
}
