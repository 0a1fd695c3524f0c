/*
 * Reads and writes two vectors, blocked peer entries then User objects. Each vector is framed as
 * vectorMagic, a count and elements that carry their own magic. parse checks the outer magic, and
 * deserialize reads the vectors in the order serialize writes them.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class UsersBlocked extends TlObject {

    public static int magic = 1370001;

    public ArrayList<UserBlocked> blockedPeers = new ArrayList<>();
    public ArrayList<User> blockedUsers = new ArrayList<>();

    public static UsersBlocked parse(Serializer stream, int magic, boolean exception) {
        if (UsersBlocked.magic == magic) {
            UsersBlocked result = new UsersBlocked();
            result.deserialize(stream, exception);
            return result;
        } else if (exception) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.UsersBlocked", magic));
        }
        return null;
    }

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(magic);
        stream.writeInt(ObjectVector.vectorMagic);
        int size = blockedPeers.size();
        stream.writeInt(size);
        for (int i = 0; i < size; i++) {
            blockedPeers.get(i).serialize(stream);
        }
        // The second vector follows straight after the first, marked only by its own vectorMagic.
        stream.writeInt(ObjectVector.vectorMagic);
        size = blockedUsers.size();
        stream.writeInt(size);
        for (int i = 0; i < size; i++) {
            blockedUsers.get(i).serialize(stream);
        }
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        int magic = stream.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (exception) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            // Without exception, a bad first vector magic returns with both lists unchanged.
            return;
        }
        int count = stream.readInt();
        // The count is not bounded by the remaining bytes; the loop ends early only when an
        // element parse returns null.
        for (int a = 0; a < count; a++) {
            UserBlocked object = UserBlocked.parse(stream, stream.readInt(), exception);
            if (object == null) {
                // Returning here also skips the second vector, so blockedUsers stays empty and the
                // stream stops part-way.
                return;
            }
            blockedPeers.add(object);
        }
        magic = stream.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (exception) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            return;
        }
        count = stream.readInt();
        for (int a = 0; a < count; a++) {
            // Each User is chosen by its own magic; a null ends the loop and keeps the users read
            // so far.
            User object = User.parse(stream, stream.readInt(), exception);
            if (object == null) {
                return;
            }
            blockedUsers.add(object);
        }
    }
}
