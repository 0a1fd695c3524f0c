/*
 * Search reply with two lists, Room messages and User chats, each framed as a vector block. parse
 * checks the single known id; deserialize then reads the Room vector through Room.read followed by
 * the User vector through User.parse, in the order serialize writes them.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class SearchResult extends TlObject {

    public static int magic = 0x00197b71;

    public ArrayList<Room> messages;

    public ArrayList<User> chats;

    /**
     * Both lists start empty, so an empty result writes two blocks, each with a count of 0.
     */
    public SearchResult() {
        messages = new ArrayList<>();
        chats = new ArrayList<>();
    }

    public static SearchResult parse(Serializer reader, int magic, boolean strict) {
        SearchResult obj = null;
        switch (magic) {
            case 0x00197b71:
                obj = new SearchResult();
                break;

        }
        // On an unknown id, strict mode throws; otherwise null is returned and nothing more is
        // read.
        if (obj == null) {
            if (strict)
                throw new RuntimeException(String.format("Can't parse magic %x in DTO.SearchResult", magic));
            return null;
        }
        obj.deserialize(reader, strict);
        return obj;
    }

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
        // Each list gets its own vector magic and count, because deserialize checks the two blocks
        // separately.
        writer.writeInt(ObjectVector.vectorMagic);
        int count = messages.size();
        writer.writeInt(count);
        for (int i = 0; i < count; ++i) {
            messages.get(i).serialize(writer);
        }
        writer.writeInt(ObjectVector.vectorMagic);
        count = chats.size();
        writer.writeInt(count);
        for (int i = 0; i < count; ++i) {
            chats.get(i).serialize(writer);
        }
    }

    @Override
    public void deserialize(Serializer reader, boolean strict) {
        int miniMagic = reader.readInt();
        if (miniMagic != ObjectVector.vectorMagic) {
            // On a wrong first vector magic, strict mode throws; otherwise reading stops with both
            // lists empty.
            if (strict)
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", miniMagic));
            return;
        }
        int count = reader.readInt();
        for (int i = 0; i < count; ++i) {
            Room object = Room.read(reader, reader.readInt(), strict);
            // A null Room returns at once, so the chats block is never read and chats stays empty
            // even if the stream held users.
            if (object == null)
                return;
            messages.add(object);
        }
        miniMagic = reader.readInt();
        // The second block is checked on its own; if it fails in non-strict mode, the messages
        // already read are kept.
        if (miniMagic != ObjectVector.vectorMagic) {
            if (strict)
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", miniMagic));
            return;
        }
        count = reader.readInt();
        for (int i = 0; i < count; ++i) {
            User object = User.parse(reader, reader.readInt(), strict);
            // A null User stops the loop, keeping the chats added so far.
            if (object == null)
                return;
            chats.add(object);
        }
    }
}
