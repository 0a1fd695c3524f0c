/*
 * Decides from who acted on a feed item whether its options are shown.
 */
package com.belvinix;

import com.belvinix.schema.Feed;

/**
 * What the client user may do with what the feed shows.
 */
public class ChatRules {

    /**
     * The options of a feed item (mute, add or delete the contact) are for another user's item:
     * feed.offset is the user who acted.
     */
    public static boolean canShowOptions(Feed feed) {
        // An offset of 0 hides the options, as the client user's own id does.
        return feed.offset != 0 && feed.offset != Session.getClientUserId();
    }
}
