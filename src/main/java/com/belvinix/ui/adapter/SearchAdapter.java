/*
 * setSearchQuery raises a search counter and restarts a Timer. When the Timer fires, runSearch
 * runs on the UI thread, takes a snapshot of the contacts' users and hands the matching to
 * Utilities.searchQueue. The matches are posted back to the UI thread and kept only if no newer
 * query came meanwhile. Kept matches replace results and the list is notified. searchingListener
 * hears true when a non-empty query starts waiting, and false when results are shown or the query
 * is cleared.
 */
package com.belvinix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinix.AndroidUtilities;
import com.belvinix.ContactsController;
import com.belvinix.LocaleController;
import com.belvinix.UserObjects;
import com.belvinix.UserRepository;
import com.belvinix.Utilities;
import com.belvinix.log.FileLog;
import com.belvinix.schema.ContactEntry;
import com.belvinix.schema.User;
import com.belvinix.ui.cell.UserCell;
import com.belvinix.ui.components.RecyclerListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Searches the account's contacts (ContactsController) by name, its transliteration or the
 * username, 200 ms after the last change of the query. A user matches when a word of the name
 * starts with the query, or the username does.
 */
public class SearchAdapter extends RecyclerListView.Adapter {

    public interface SearchingListener {
        void onSearchingChanged(boolean searching);
    }

    private final Context context;
    private final boolean allowNonContacts;
    private SearchingListener searchingListener;
    /**
     * Timer of the latest waiting query, or null when none is waiting.
     */
    private Timer searchTimer;
    /**
     * Always replaced by a new list rather than changed in place.
     */
    private ArrayList<User> results = new ArrayList<>();
    /**
     * Raised on every query change. A search keeps its results only while its captured value still
     * equals this.
     */
    private int lastSearchId;

    /**
     * allowNonContacts marks the results as possibly holding users outside the contacts; the
     * contacts are the only ones searched, so with false every result is a contact.
     */
    public SearchAdapter(Context context, boolean allowNonContacts) {
        this.context = context;
        this.allowNonContacts = allowNonContacts;
    }

    public void setOnSearchingChangedListener(SearchingListener listener) {
        searchingListener = listener;
    }

    /**
     * A null or empty query clears the results at once.
     */
    public void setSearchQuery(final String query) {
        // Raised even for an empty query, so an older search still on the queue is discarded after
        // a clear.
        lastSearchId++;
        try {
            if (searchTimer != null) {
                searchTimer.cancel();
                searchTimer = null;
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
        if (query == null || query.trim().length() == 0) {
            results = new ArrayList<>();
            notifyDataSetChanged();
            if (searchingListener != null) {
                searchingListener.onSearchingChanged(false);
            }
            return;
        }
        if (searchingListener != null) {
            searchingListener.onSearchingChanged(true);
        }
        // A new Timer per query, since the previous one was cancelled above.
        final Timer timer = new Timer();
        searchTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling ends this timer's background thread after its single run.
                timer.cancel();
                AndroidUtilities.runOnUIThread(() -> {
                    // A timer that was replaced after it fired, but before this ran on the UI
                    // thread, is ignored.
                    if (searchTimer == timer) {
                        searchTimer = null;
                        runSearch(query);
                    }
                });
            }
        }, 200);
    }

    /**
     * The contacts are taken on the UI thread and matched on the search queue.
     */
    private void runSearch(String query) {
        final ArrayList<User> users = new ArrayList<>();
        // Captured at the start. Any later setSearchQuery raises lastSearchId, and this search's
        // results are then dropped.
        final int searchId = lastSearchId;
        ContactsController controller = ContactsController.getInstance();
        // Sections are walked in sorted order, so results follow the contacts list order. Contacts
        // with no known User are skipped.
        for (String letter : controller.sortedUsersSectionsArray) {
            for (ContactEntry contact : controller.usersSectionsDict.get(letter)) {
                User user = UserRepository.getInstance().getUser(contact.userId);
                if (user != null) {
                    users.add(user);
                }
            }
        }
        Utilities.searchQueue.postRunnable(() -> {
            String q = query.trim().toLowerCase();
            String q2 = LocaleController.getInstance().transliterate(q);
            // The transliterated query is tried only when it differs from the query and is not
            // empty.
            if (q.equals(q2) || q2.length() == 0) {
                q2 = null;
            }
            ArrayList<User> found = new ArrayList<>();
            for (User user : users) {
                String name = UserObjects.getUserName(user).toLowerCase();
                String name2 = LocaleController.getInstance().transliterate(name);
                // The name is tried with the query and with the transliterated query, and the
                // transliterated name with the plain query. The username is tried only as a
                // prefix, with the plain query.
                if (matches(name, q) || q2 != null && matches(name, q2) || matches(name2, q)
                        || user.username != null && user.username.toLowerCase().startsWith(q)) {
                    found.add(user);
                }
            }
            AndroidUtilities.runOnUIThread(() -> {
                // A newer query or a clear has come since this search started, so its results are
                // discarded.
                if (searchId != lastSearchId) {
                    return;
                }
                results = found;
                notifyDataSetChanged();
                if (searchingListener != null) {
                    searchingListener.onSearchingChanged(false);
                }
            });
        });
    }

    private static boolean matches(String name, String query) {
        // Matches a prefix of the whole name or of any word after a space. For example, "anna
        // smith" matches "smi" but not "mith".
        return name != null && (name.startsWith(query) || name.contains(" " + query));
    }

    public Object getItemAt(int position) {
        return position >= 0 && position < results.size() ? results.get(position) : null;
    }

    public boolean isNotInContacts(int position) {
        // With allowNonContacts false this is always false. Otherwise a user whose contact flag is
        // off counts as outside the contacts.
        if (!allowNonContacts) {
            return false;
        }
        Object item = getItemAt(position);
        return item instanceof User && !((User) item).contact;
    }

    @Override
    public boolean isEnabled(RecyclerView.ViewHolder holder) {
        // Every result row can be tapped.
        return true;
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserCell cell = (UserCell) holder.itemView;
        User user = results.get(position);
        // The username is shown with an @ prefix, and nothing is shown when it is missing.
        cell.setData(user, null, user.username != null ? "@" + user.username : null);
        // The last row gets no separator below it.
        cell.setUseSeparator(position != results.size() - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = new UserCell(context);
        return new RecyclerListView.ListViewHolder(view);
    }
}
