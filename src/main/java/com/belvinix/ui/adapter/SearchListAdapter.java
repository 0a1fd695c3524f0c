/*
 * Backs the search list: setSearchString either switches to the recent-searches view or sends a
 * global search, and the reply fills searchResults on the UI thread. getItem maps each row
 * position to one of the two lists according to isSearching. The row type, enabled state, cell and
 * binding all come from getItem, so the header is simply the row whose item is null. lastSearchId
 * is shared between the sender and the reply callback, so only the newest query's results are
 * kept. onItemClicked keeps recentResults ordered newest first, with one entry per dialog id.
 */
package com.belvinix.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinix.AndroidUtilities;
import com.belvinix.ChatController;
import com.belvinix.LocaleController;
import com.belvinix.UserRepository;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.GlobalSearchRequest;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.Room;
import com.belvinix.schema.SearchResult;
import com.belvinix.schema.TlObject;
import com.belvinix.schema.User;
import com.belvinix.ui.cell.ClearSearchCell;
import com.belvinix.ui.cell.RoomListItem;
import com.belvinix.ui.cell.UserCell;
import com.belvinix.ui.components.RecyclerListView;

import java.util.ArrayList;

/**
 * People and rooms found by global.search for the search string, users first. With no search
 * string it lists the people and rooms opened from earlier results (the recent searches) under a
 * header tagged 50.
 */
public class SearchListAdapter extends RecyclerListView.SelectionAdapter {

    public interface SearchListAdapterDelegate {
        void onSearchingChanged(boolean searching);

        void onItemOpened(int did);
    }

    /**
     * Header rows are the ones whose getItem is null; user and room rows pick their cell by the
     * item's class.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_USER = 1;
    private static final int TYPE_ROOM = 2;

    private final Context context;
    private SearchListAdapterDelegate delegate;
    private String searchString = "";
    /**
     * Server hits, users before rooms; emptied on every new query and filled only by the matching
     * reply.
     */
    private final ArrayList<TlObject> searchResults = new ArrayList<>();
    /**
     * Recent searches, newest first, at most one per dialog id; shown behind a header row only
     * when no query is set.
     */
    private final ArrayList<TlObject> recentResults = new ArrayList<>();
    /** Counts the searches sent; a reply to an older one than the last is dropped. */
    private int lastSearchId;

    public SearchListAdapter(Context context) {
        this.context = context;
    }

    public void setDelegate(SearchListAdapterDelegate delegate) {
        this.delegate = delegate;
    }

    public boolean isSearching() {
        return searchString.length() > 0;
    }

    /**
     * An empty string shows the recent searches; any other asks the server.
     */
    public void setSearchString(String query) {
        // Null becomes empty and whitespace is trimmed, so "  ab " and "ab" count as the same
        // query and the second call returns at once.
        query = query == null ? "" : query.trim();
        if (query.equals(searchString)) {
            return;
        }
        searchString = query;
        searchResults.clear();
        // Bumped for the empty query too, so a reply still in flight for the previous text is
        // dropped instead of filling the recents view.
        final int searchId = ++lastSearchId;
        if (query.length() == 0) {
            if (delegate != null) {
                delegate.onSearchingChanged(false);
            }
            notifyDataSetChanged();
            return;
        }
        // Notified before the request is sent, so the old results vanish while the new search
        // runs.
        notifyDataSetChanged();
        if (delegate != null) {
            delegate.onSearchingChanged(true);
        }
        GlobalSearchRequest request = new GlobalSearchRequest();
        request.query = query;
        request.limit = 50;
        // The callback may run off the main thread; its work is posted to the UI thread so the
        // lists and notifications stay on one thread. Example: typing "a" then "ab" sends ids 1
        // and 2; if the reply for 1 arrives last, 1 != 2 and it is ignored.
        NetworkManager.getInstance().sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (searchId != lastSearchId) {
                return;
            }
            if (response instanceof SearchResult) {
                SearchResult result = (SearchResult) response;
                // The users and rooms are cached before they are shown, so cells that look them up
                // by id find them.
                UserRepository.getInstance().putUsers(result.chats, false);
                ChatController.getInstance().putRooms(result.messages, false);
                searchResults.addAll(result.chats);
                searchResults.addAll(result.messages);
            }
            // Reported on an error or an unexpected response too; the list then stays empty.
            if (delegate != null) {
                delegate.onSearchingChanged(false);
            }
            notifyDataSetChanged();
        }));
    }

    /**
     * The user or room of a row; null for the header.
     */
    public Object getItem(int position) {
        if (isSearching()) {
            return position >= 0 && position < searchResults.size() ? searchResults.get(position) : null;
        }
        // When not searching, row 0 is the header: it maps to index -1 and so to null, while row 3
        // maps to recentResults[2].
        position--;
        return position >= 0 && position < recentResults.size() ? recentResults.get(position) : null;
    }

    /**
     * Whether the row is a server result rather than a recent search.
     */
    public boolean isNewItem(int position) {
        return isSearching() && getItem(position) != null;
    }

    /**
     * Puts what was opened first among the recent searches.
     */
    public void onItemClicked(long did, TlObject item) {
        // Any earlier entry for the same dialog is removed first, so the item appears once and
        // moves to the front.
        for (int i = 0; i < recentResults.size(); i++) {
            if (dialogId(recentResults.get(i)) == did) {
                recentResults.remove(i);
                break;
            }
        }
        recentResults.add(0, item);
    }

    public void clearSearchHistory() {
        recentResults.clear();
        notifyDataSetChanged();
    }

    private static long dialogId(TlObject item) {
        // Users keep their id and rooms use the negated id, so a user and a room with the same id
        // stay apart.
        return item instanceof User ? ((User) item).id : -((Room) item).id;
    }

    @Override
    public int getItemCount() {
        if (isSearching()) {
            return searchResults.size();
        }
        // There is never a header on its own: an empty history shows no rows at all.
        return recentResults.isEmpty() ? 0 : recentResults.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof User) {
            return TYPE_USER;
        } else if (item instanceof Room) {
            return TYPE_ROOM;
        }
        return TYPE_HEADER;
    }

    @Override
    public boolean isEnabled(RecyclerView.ViewHolder holder) {
        // The header row cannot be selected.
        return holder.getItemViewType() != TYPE_HEADER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_USER) {
            return new RecyclerListView.ListViewHolder(new UserCell(context));
        } else if (viewType == TYPE_ROOM) {
            return new RecyclerListView.ListViewHolder(new RoomListItem(context));
        }
        ClearSearchCell cell = new ClearSearchCell(context);
        cell.setTag(50);
        return new RecyclerListView.ListViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);
        if (item instanceof User) {
            ((UserCell) holder.itemView).setData((User) item, null, null);
        } else if (item instanceof Room) {
            ((RoomListItem) holder.itemView).setInfo((Room) item);
        } else {
            ((ClearSearchCell) holder.itemView).setText(LocaleController.getString("ClearSearchTitle", R.string.ClearSearchTitle).toUpperCase());
        }
    }
}
