/*
 * Runs on the UI thread with the reply to the contacts request. On error it only clears the
 * screen's loading flag. On success it stores the returned users in the repository and the
 * messages controller, and maps the saved contacts' user ids to their cached users. It then posts
 * SortContactsTask with a copy of the contact list to the stage queue.
 */
package com.belvinix.ui.activity;

import android.util.SparseArray;

import com.belvinix.Utilities;
import com.belvinix.UserRepository;
import com.belvinix.MessagesController;
import com.belvinix.schema.ContactEntry;
import com.belvinix.schema.ContactsBase;
import com.belvinix.schema.StatusNotice;
import com.belvinix.schema.TlObject;
import com.belvinix.schema.User;

import java.util.ArrayList;

class LoadContactsTask implements Runnable {
    final ContactsLoadCallback callback;
    final StatusNotice error;
    final TlObject response;

    LoadContactsTask(ContactsLoadCallback callback, StatusNotice error, TlObject response) {
        this.callback = callback;
        this.error = error;
        this.response = response;
    }

    public void run() {
        // Only the flag is reset; the views are left as they are, and a new request becomes
        // possible.
        if (error != null) {
            callback.screen.loading = false;
            return;
        }
        // Without an error, the response is expected to be a ContactsBase.
        ContactsBase res = (ContactsBase) response;

        //
        // accept/store the user objects
        //
        UserRepository.getInstance().saveUsers(res.users, false);
        MessagesController.getInstance().putUsers(res.users, null, false, true);

        //
        // create user ID map
        //
        SparseArray<User> us = new SparseArray<>();
        // Copying lets the sort on the stage queue reorder this list without touching the
        // response's own list.
        ArrayList<ContactEntry> contacts = new ArrayList<>(res.savedContacts);
        for (int i = 0; i < contacts.size(); i++) {
            User u = UserRepository.getInstance().getUser(contacts.get(i).userId);
            // Contacts without a cached user are left out of the map; SortContactsTask skips them
            // when grouping.
            if (u != null) {
                us.put(u.id, u);
            }
        }

        Utilities.stageQueue.postRunnable(new SortContactsTask(this, contacts, us));
    }
}
