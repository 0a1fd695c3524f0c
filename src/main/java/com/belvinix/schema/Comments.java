/*
 * Abstract result holding a flags int, comments and the users they refer to. parse maps a
 * constructor id the caller has already read to a concrete subclass, then has that subclass read
 * its body from the stream.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public abstract class Comments extends TlObject {
    public int flags;
    public ArrayList<Comment> comments = new ArrayList<>();

    public ArrayList<User> users = new ArrayList<>();

    public static Comments parse(Serializer stream, int constructor, boolean exception) {
        Comments result = null;
        switch (constructor) {
            case 0x8de821:
               result = new CommentsWithUsers();
                break;
        }
        // Only one constructor id is known. Any other id throws when exception is true, or returns
        // null with nothing more read when it is false.
        if (result == null && exception) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.Comments", constructor));
        }
        if (result != null) {
            result.deserialize(stream, exception);
        }
        return result;
    }
}
