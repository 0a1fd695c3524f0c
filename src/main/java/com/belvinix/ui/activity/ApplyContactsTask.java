/*
 * Runs on the UI thread as the last stage of a contacts load and hands the sorted results to the
 * screen. It reaches the screen through the chain of earlier stages (sort task, load task,
 * callback). It stores the contact list, the section map and the ordered section keys on the
 * screen and clears its loading flag. It then refreshes the title, the adapter and the empty and
 * progress views, and writes the mutual count into the cached full record of the listed user.
 */
package com.belvinix.ui.activity;

import android.view.View;

import com.belvinix.LocaleController;
import com.belvinix.UserRepository;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.ContactEntry;
import com.belvinix.schema.UserFull;

import java.util.ArrayList;
import java.util.HashMap;

class ApplyContactsTask implements Runnable {
    final SortContactsTask sortTask;
    final HashMap<String, ArrayList<ContactEntry>> sectionsMap;
    final ArrayList<String> sectionLetters;
    /**
     * Number of entries flagged mutual, counted during sorting, including entries whose user
     * record was missing.
     */
    final int mutualCount;

    ApplyContactsTask(SortContactsTask sortTask, HashMap<String, ArrayList<ContactEntry>> sectionsMap, ArrayList<String> sectionLetters, int mutualCount) {
        this.sortTask = sortTask;
        this.sectionsMap = sectionsMap;
        this.sectionLetters = sectionLetters;
        this.mutualCount = mutualCount;
    }

    public void run() {
        // Clearing the flag lets a later loadContacts call send a new request.
        sortTask.loadTask.callback.screen.loading = false;
        sortTask.loadTask.callback.screen.contacts = sortTask.contacts;
        sortTask.loadTask.callback.screen.sections = sectionsMap;
        sortTask.loadTask.callback.screen.sectionLetters = sectionLetters;

        UserFull userFull = UserRepository.getInstance().getUserFull(sortTask.loadTask.callback.userId);
        // Only updates a record that is already cached, and only when the count differs.
        if (userFull != null && userFull.commonChats != mutualCount) {
            userFull.commonChats = mutualCount;
        }

        // The action bar and adapter exist only after createView; if the view was not built yet,
        // createView applies the same title rule and progress state from these fields.
        if (sortTask.loadTask.callback.screen.actionBar != null) {
            if (sortTask.loadTask.callback.screen.contacts.size() == 0) {
                sortTask.loadTask.callback.screen.actionBar.setTitle(LocaleController.getString("Contacts", R.string.Contacts));
            } else {
                sortTask.loadTask.callback.screen.actionBar.setTitle(LocaleController.formatPluralString("Contacts", sortTask.loadTask.callback.screen.contacts.size()));
            }
        }
        if (sortTask.loadTask.callback.screen.contactsAdapter != null) {
            sortTask.loadTask.callback.screen.contactsAdapter.notifyDataSetChanged();
            // Replaces the progress bar, which createView may have set as the empty view while
            // loading, with the real empty illustration.
            sortTask.loadTask.callback.screen.listView.setEmptyView(sortTask.loadTask.callback.screen.emptyView);
            sortTask.loadTask.callback.screen.progressBar.setVisibility(View.GONE);
        }
    }
}
