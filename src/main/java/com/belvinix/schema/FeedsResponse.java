/*
 * Declares the list fields shared by feed results and a factory that picks a concrete subclass
 * from a magic number, then lets that subclass read its own body.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public abstract class FeedsResponse extends TlObject {

    public ArrayList<Feed> feedItems = new ArrayList<>();
    public ArrayList<Room> feedUsers = new ArrayList<>();
    public ArrayList<User> feedChats = new ArrayList<>();
    public ArrayList<Album> categories = new ArrayList<>();

    public static FeedsResponse parse(Serializer stream, int magic, boolean exception) {
        FeedsResponse result = null;
        // 1888701 yields FeedSimple and 1888702 yields EmptyMessage; any other value leaves result
        // null.
        switch (magic) {
            case 1888701:
                result = new FeedSimple();
                break;
            case 1888702:
                result = new EmptyMessage();
                break;
        }
        // Unknown magic either throws or returns null depending on the exception flag, and nothing
        // is read from the stream in that case.
        if (result == null) {
            if (exception) {
                throw new RuntimeException(String.format("Can't parse magic %x in DTO.Feeds", magic));
            } else {
                return null;
            }
        }
        result.deserialize(stream, exception);
        return result;
    }
}
