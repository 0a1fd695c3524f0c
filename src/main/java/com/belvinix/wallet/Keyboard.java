/*
 * Loads the rooms lists with a top-peers request and keeps them in three public static lists.
 * loadRooms and load differ only in whether trending rooms are asked for and which lists the reply
 * fills. send counts requests in flight, then handles every reply on the UI thread: it stores the
 * named users and chats, refills the matching lists in place, and always posts the matching
 * notification.
 */
package com.belvinix.wallet;

import com.belvinix.AndroidUtilities;
import com.belvinix.ChatController;
import com.belvinix.NotificationCenter;
import com.belvinix.UserRepository;
import com.belvinix.schema.BareRequest;
import com.belvinix.schema.EmptyResultSimple;
import com.belvinix.schema.GetTopPeersRequest;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.TopPeer;
import com.belvinix.schema.TopPeerCategoryPeers;
import com.belvinix.schema.TopPeersResponse;

import java.util.ArrayList;

/**
 * The rooms lists, loaded with contacts.getTopPeers: the recent rooms (category BareRequest, asked
 * for with correspondents) and the trending rooms (category EmptyResultSimple, asked for with
 * botsPm). loadRooms fills recentRooms and trendingRooms and posts roomsDidLoad; load fills
 * topPeers, all recent rooms, and posts topPeersDidLoad. The rooms the reply names go into
 * ChatController. SessionManager drops the lists at a change of account (reset).
 */
public class Keyboard {

    /**
     * Public and filled in place, so readers hold the same list objects across loads.
     */
    public static final ArrayList<TopPeer> topPeers = new ArrayList<>();
    public static final ArrayList<TopPeer> recentRooms = new ArrayList<>();
    public static final ArrayList<TopPeer> trendingRooms = new ArrayList<>();

    /** Loads sent and not answered yet; touched on the UI thread only. */
    private static int loadsRunning;

    public static boolean isLoading() {
        return loadsRunning > 0;
    }

    /**
     * Recent and trending rooms. There is no stored copy, so the server is asked whatever force
     * says.
     */
    public static void loadRooms(int offset, int limit, boolean force) {
        GetTopPeersRequest request = new GetTopPeersRequest();
        request.correspondents = true;
        request.botsPm = true;
        request.offset = offset;
        request.limit = limit;
        // false routes the reply into recentRooms and trendingRooms.
        send(request, false);
    }

    /**
     * All recent rooms; as loadRooms, the server is asked whatever force says.
     */
    public static void load(int offset, int limit, boolean force) {
        GetTopPeersRequest request = new GetTopPeersRequest();
        request.correspondents = true;
        request.offset = offset;
        request.limit = limit;
        // true routes the reply into topPeers and drops trending categories.
        send(request, true);
    }

    private static void send(GetTopPeersRequest request, boolean all) {
        // Counted before sending, so isLoading is already true when this returns.
        loadsRunning++;
        NetworkManager.getInstance().sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // Counted down for every reply, including errors, so isLoading cannot stay true after
            // a failed request.
            loadsRunning--;
            // On an error or another reply type, the previous lists are kept as they were.
            if (response instanceof TopPeersResponse) {
                TopPeersResponse peers = (TopPeersResponse) response;
                ChatController.getInstance().putRooms(peers.users, false);
                UserRepository.getInstance().putUsers(peers.chats, false);
                if (all) {
                    // A full load clears only topPeers, so the recent and trending lists stay as
                    // loadRooms left them.
                    topPeers.clear();
                } else {
                    recentRooms.clear();
                    trendingRooms.clear();
                }
                // Categories other than these two are skipped.
                for (TopPeerCategoryPeers category : peers.topPeers) {
                    if (category.category instanceof BareRequest) {
                        (all ? topPeers : recentRooms).addAll(category.peers);
                    } else if (category.category instanceof EmptyResultSimple && !all) {
                        trendingRooms.addAll(category.peers);
                    }
                }
            }
            // Posted for failed replies too, so listeners waiting on a load always hear back.
            NotificationCenter.getInstance().postNotification(all ? NotificationCenter.topPeersDidLoad : NotificationCenter.roomsDidLoad);
        }));
    }

    /**
     * Called by the search screen when its search field closes; the rooms lists do not change
     * then.
     */
    public static void showKeyboard(boolean show) {
    }

    /**
     * loadsRunning is not reset, so requests still in flight keep isLoading true until their
     * replies arrive.
     */
    public static void reset() {
        topPeers.clear();
        recentRooms.clear();
        trendingRooms.clear();
    }
}
