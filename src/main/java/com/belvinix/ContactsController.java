/*
 * Keeps the contact list in memory and rebuilds the letter sections from it after every change.
 * reload replaces the whole list from the server, and addContact merges the server's reply without
 * duplicates. deleteContacts removes entries locally, and reset empties the list. Every change
 * calls buildSections. All but reset then post contactsDidLoad, so listeners read sections that
 * match the list. The network replies are applied on the UI thread.
 */
package com.belvinix;

import com.belvinix.schema.AddContactsRequest;
import com.belvinix.schema.ContactEntry;
import com.belvinix.schema.ContactsBase;
import com.belvinix.schema.GetContactsRequest;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.User;
import com.belvinix.ui.frame.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The account's contacts as the server last gave them. SessionManager drops them at a change of
 * account (reset) and fetches them again after a login (reload). The lists read them by section:
 * the first letter of each contact's sort name, "#" for none, in letter order with "#" last.
 */
public class ContactsController {

    private static volatile ContactsController instance;

    /**
     * An ArrayList, not thread-safe: the reply handlers change it on the UI thread, so other
     * changes and reads belong there too.
     */
    private final ArrayList<ContactEntry> contacts = new ArrayList<>();
    /**
     * Both section fields are replaced whole by buildSections, never changed in place, so a reader
     * holding the old map keeps a consistent view.
     */
    public HashMap<String, ArrayList<ContactEntry>> usersSectionsDict = new HashMap<>();
    public ArrayList<String> sortedUsersSectionsArray = new ArrayList<>();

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

    /**
     * The first name and the last name with a space between them, either one left out when empty.
     */
    public static String formatName(String firstName, String lastName) {
        // Null counts as empty and both parts are trimmed: (" Ann ", null) gives "Ann", ("",
        // "Lee") gives "Lee", and ("Ann", "Lee") gives "Ann Lee".
        String first = firstName != null ? firstName.trim() : "";
        String last = lastName != null ? lastName.trim() : "";
        if (first.length() == 0) {
            return last;
        }
        return last.length() == 0 ? first : first + " " + last;
    }

    /**
     * Empties the sections too, but posts nothing.
     */
    public void reset() {
        contacts.clear();
        buildSections();
    }

    /**
     * The reply is applied on the UI thread; a failed load keeps what was there. Posts
     * contactsDidLoad.
     */
    public void reload() {
        NetworkManager.getInstance().sendRequest(new GetContactsRequest(), (response, error) -> {
            if (error == null) {
                AndroidUtilities.runOnUIThread(() -> {
                    ContactsBase res = (ContactsBase) response;
                    // Users go in before buildSections, which skips contacts whose user is not
                    // cached, so this order keeps the new contacts in the sections.
                    UserRepository.getInstance().putUsers(res.users, false);
                    contacts.clear();
                    contacts.addAll(res.savedContacts);
                    buildSections();
                    NotificationCenter.getInstance().postNotification(NotificationCenter.contactsDidLoad);
                });
            }
        });
    }

    /**
     * Returns the live list, not a copy; a change made through it bypasses buildSections.
     */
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

    /**
     * Gives false for a user not in the contacts; the first matching entry decides.
     */
    public boolean isMutualContact(int userId) {
        for (ContactEntry contact : contacts) {
            if (contact.userId == userId) {
                return contact.mutual;
            }
        }
        return false;
    }

    /**
     * Asks the server to add the user to the contacts (contacts.addContacts); its reply, the
     * contacts added, goes into the contacts here. Posts contactsDidLoad.
     */
    public void addContact(User user, BaseFragment fragment) {
        AddContactsRequest request = new AddContactsRequest();
        request.contacts.add(UserRepository.getInputUser(user.id));
        NetworkManager.getInstance().sendRequest(request, (response, error) -> {
            if (error == null) {
                AndroidUtilities.runOnUIThread(() -> {
                    ContactsBase res = (ContactsBase) response;
                    UserRepository.getInstance().putUsers(res.users, false);
                    // Only entries whose userId is not yet present are added, so a repeat add does
                    // not duplicate. user.contact is set even if the reply held no entry.
                    for (ContactEntry contact : res.savedContacts) {
                        if (!isContact(contact.userId)) {
                            contacts.add(contact);
                        }
                    }
                    user.contact = true;
                    buildSections();
                    NotificationCenter.getInstance().postNotification(NotificationCenter.contactsDidLoad);
                });
            }
        });
    }

    /**
     * Takes the users out of the contacts here; ContactDeleter tells the server. Posts
     * contactsDidLoad.
     */
    public void deleteContacts(ArrayList<User> users) {
        for (User user : users) {
            // Walks backwards so that remove(i) does not shift an unchecked entry; every entry
            // with the id goes, duplicates too.
            for (int i = contacts.size() - 1; i >= 0; i--) {
                if (contacts.get(i).userId == user.id) {
                    contacts.remove(i);
                }
            }
            // The flags are cleared even for a user who was not in the list.
            user.contact = false;
            user.mutualContact = false;
        }
        buildSections();
        NotificationCenter.getInstance().postNotification(NotificationCenter.contactsDidLoad);
    }

    /**
     * Groups the contacts whose user is known, each section sorted by sort name.
     */
    private void buildSections() {
        HashMap<String, ArrayList<ContactEntry>> sections = new HashMap<>();
        ArrayList<String> letters = new ArrayList<>();
        // Sorted first so each section fills in sort-name order; letters are recorded in
        // first-seen order and sorted afterwards.
        ArrayList<ContactEntry> sorted = new ArrayList<>(contacts);
        // Sort names are compared with String.compareTo, that is, by char values.
        Collections.sort(sorted, (a, b) -> UserObjects.getSortName(UserRepository.getInstance().getUser(a.userId))
                .compareTo(UserObjects.getSortName(UserRepository.getInstance().getUser(b.userId))));
        for (ContactEntry contact : sorted) {
            User user = UserRepository.getInstance().getUser(contact.userId);
            if (user == null) {
                continue;
            }
            String key = UserObjects.getSortName(user);
            // The key is the uppercased first character, or "#" for an empty sort name: "bob" goes
            // under "B", "" under "#".
            key = key.length() == 0 ? "#" : key.substring(0, 1).toUpperCase();
            ArrayList<ContactEntry> section = sections.get(key);
            if (section == null) {
                section = new ArrayList<>();
                sections.put(key, section);
                letters.add(key);
            }
            section.add(contact);
        }
        // "#" always sorts after every other key, and the rest follow String order: {"#", "C",
        // "A"} becomes A, C, #.
        Collections.sort(letters, (s1, s2) -> s1.equals("#") ? 1 : s2.equals("#") ? -1 : s1.compareTo(s2));
        usersSectionsDict = sections;
        sortedUsersSectionsArray = letters;
    }
}
