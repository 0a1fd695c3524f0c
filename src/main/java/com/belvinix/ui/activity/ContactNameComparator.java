/*
 * Orders contact entries by the sort name of each entry's user, looked up in the sort task's id
 * map, using plain String.compareTo, so the ordering is by character code and is case-sensitive.
 */
package com.belvinix.ui.activity;

import com.belvinix.UserObjects;
import com.belvinix.schema.ContactEntry;
import com.belvinix.schema.User;

import java.util.Comparator;

/**
 * Comparator for sorting contact names
 */
class ContactNameComparator implements Comparator<ContactEntry> {
    final SortContactsTask sortTask;

    ContactNameComparator(SortContactsTask sortTask) {
        this.sortTask = sortTask;
    }

    @Override
    public int compare(ContactEntry a, ContactEntry b) {
        User userA = sortTask.usersById.get(a.userId);
        User userB = sortTask.usersById.get(b.userId);

        String nameA = UserObjects.getSortName(userA);
        String nameB = UserObjects.getSortName(userB);

        return nameA.compareTo(nameB);
    }

}
