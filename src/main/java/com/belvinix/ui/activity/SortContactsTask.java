/*
 * Runs on the stage queue. It sorts the contacts by sort name, then groups them into sections
 * keyed by the uppercased first character of each name, with "#" for an empty name. It orders the
 * section keys with "#" last and counts the mutual entries. The results go to ApplyContactsTask on
 * the UI thread.
 */
package com.belvinix.ui.activity;

import android.util.SparseArray;

import com.belvinix.AndroidUtilities;
import com.belvinix.UserObjects;
import com.belvinix.schema.ContactEntry;
import com.belvinix.schema.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

class SortContactsTask implements Runnable {
    final LoadContactsTask loadTask;
    final ArrayList<ContactEntry> contacts;
    final SparseArray<User> usersById;

    SortContactsTask(LoadContactsTask loadTask, ArrayList<ContactEntry> contacts, SparseArray<User> usersById) {
        this.loadTask = loadTask;
        this.contacts = contacts;
        this.usersById = usersById;
    }

    public void run() {
        //
        // sort the list by name
        //
        Collections.sort(contacts, new ContactNameComparator(this));

        HashMap<String, ArrayList<ContactEntry>> sections = new HashMap<String, ArrayList<ContactEntry>>();
        ArrayList<String> sortedSectionsArray = new ArrayList<String>();

        //
        // group the items into alphabetical sections
        //
        int count = 0;
        for (int i = 0, n = contacts.size(); i < n; i++) {
            ContactEntry contact = contacts.get(i);
            if (contact.mutual) {
                // Counted before the missing-user check, so mutual entries without a user record
                // still count.
                count++;
            }

            User user = usersById.get(contact.userId);
            if (user == null) {
                continue;
            }

            // For example, sort name "bob" gives key "B", and an empty name gives "#". Because the
            // list is already sorted, each section keeps name order. Keys are appended in
            // first-seen order and put in their final order below.
            String key = UserObjects.getSortName(user);
            if (key.length() > 1) {
                key = key.substring(0, 1);
            }
            if (key.length() == 0) {
                key = "#";
            } else {
                key = key.toUpperCase();
            }

            ArrayList<ContactEntry> section = sections.get(key);
            if (section == null) {
                section = new ArrayList<>();
                sections.put(key, section);
                sortedSectionsArray.add(key);
            }
            section.add(contact);
        }

        //
        // sort sections
        //
        Collections.sort(sortedSectionsArray, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                char cv1 = s1.charAt(0);
                char cv2 = s2.charAt(0);
                if (cv1 == '#') {
                    return 1;
                } else if (cv2 == '#') {
                    return -1;
                }
                return s1.compareTo(s2);
            }
        });

        AndroidUtilities.runOnUIThread(new ApplyContactsTask(this, sections, sortedSectionsArray, count));
    }
}
