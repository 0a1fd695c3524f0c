/*
 * Carries a chat-level result: flags, chatId, an optional extraId and five inherited lists.
 * serialize sets bit 0x1 from isFlagged, and bit 0x2 decides in both directions whether extraId is
 * on the wire. Each list goes out as the vector magic, a count and each element's serialize
 * output. deserialize reads each element's type id, hands it to that element type's parser and
 * appends the result.
 */
package com.belvinix.schema;

/**
 * Payload is flags, chatId, an optional extraId, then five vectors in the order newMessages,
 * otherUpdates, rooms, users, albums.
 */
public class ChatFull extends UpdatesDifferenceBase {
    public static int CONSTRUCTOR_ID = 1440004;
    public boolean isFlagged;
    public int chatId;
    public int extraId;

    @Override
    public void serialize(Serializer s) {
        s.writeInt(CONSTRUCTOR_ID);
        // Only bit 0x1 follows isFlagged, and every other bit, including 0x2, is kept from flags
        // as the caller set it; e.g. flags 0x2 with isFlagged true writes 0x3 followed by extraId.
        flags = isFlagged ? flags | 0x1 : flags & ~0x1;
        s.writeInt(flags);  //flag field

        s.writeInt(chatId);

        // No boolean controls bit 0x2, so assigning extraId alone leaves it off the wire.
        if ((flags & 0x2) != 0) {  //extraId
            s.writeInt(extraId);
        }

        // An empty list still writes the magic and a count of 0.
        s.writeInt(ObjectVector.vectorMagic);
        int chatsCount = newMessages.size();
        s.writeInt(chatsCount);
        for (int i = 0; i < chatsCount; i++) {
            newMessages.get(i).serialize(s);
        }

        s.writeInt(ObjectVector.vectorMagic);
        int usersCount = otherUpdates.size();
        s.writeInt(usersCount);
        for (int i = 0; i < usersCount; i++) {
            otherUpdates.get(i).serialize(s);
        }

        s.writeInt(ObjectVector.vectorMagic);
        int messagesCount = rooms.size();
        s.writeInt(messagesCount);
        for (int i = 0; i < messagesCount; i++) {
            rooms.get(i).serialize(s);
        }

        s.writeInt(ObjectVector.vectorMagic);
        int dialogsCount = users.size();
        s.writeInt(dialogsCount);
        for (int i = 0; i < dialogsCount; i++) {
            users.get(i).serialize(s);
        }

        s.writeInt(ObjectVector.vectorMagic);
        int photosCount = albums.size();
        s.writeInt(photosCount);
        for (int i = 0; i < photosCount; i++) {
            albums.get(i).serialize(s);
        }
    }

    @Override
    public void deserialize(Serializer s, boolean instance) {
        // When bit 0x2 is clear, extraId is not read and keeps its previous value.
        flags = s.readInt();
        isFlagged = (flags & 0x1) != 0;

        chatId = s.readInt();

        if ((flags & 0x2) != 0) {  //extraId
            extraId = s.readInt();
        }

        // A wrong vector magic throws when instance is true. Otherwise reading stops here, leaving
        // this list and every later list unread.
        int magic = s.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (instance) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            return;
        }
        int count0 = s.readInt();
        // Elements are appended, so reusing an object adds to the lists instead of replacing them.
        for (int i0 = 0; i0 < count0; i0++) {
            Message chatsMessage;
            int chatsMessageTypeId = s.readInt();
            chatsMessage = Message.parse(s, chatsMessageTypeId, instance);
            // A null from the element parser ends the whole read. Elements already added stay, and
            // the later vectors are skipped.
            if (chatsMessage == null) {
                return;
            }
            newMessages.add(chatsMessage);
        }

        // The same framing check repeats before each remaining vector, with the same choice
        // between stopping and throwing.
        magic = s.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (instance) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            return;
        }
        int count1 = s.readInt();
        for (int i0 = 0; i0 < count1; i0++) {
            Update2 usersMessage;
            int usersMessageTypeId = s.readInt();
            usersMessage = Update2.fromReader(s, usersMessageTypeId, instance);
            if (usersMessage == null) {
                return;
            }
            otherUpdates.add(usersMessage);
        }

        magic = s.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (instance) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            return;
        }
        int count2 = s.readInt();
        for (int i0 = 0; i0 < count2; i0++) {
            Room messagesMessage;
            int messagesMessageTypeId = s.readInt();
            // rooms elements are read by Room.read and users by User.parse, each receiving the
            // same instance flag.
            messagesMessage = Room.read(s, messagesMessageTypeId, instance);
            if (messagesMessage == null) {
                return;
            }
            rooms.add(messagesMessage);
        }

        magic = s.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (instance) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            return;
        }
        int count3 = s.readInt();
        for (int i0 = 0; i0 < count3; i0++) {
            User dialogsMessage;
            int dialogsMessageTypeId = s.readInt();
            dialogsMessage = User.parse(s, dialogsMessageTypeId, instance);
            if (dialogsMessage == null) {
                return;
            }
            users.add(dialogsMessage);
        }

        magic = s.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (instance) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            return;
        }
        // albums is read last, so a stop in any earlier vector leaves it untouched.
        int count4 = s.readInt();
        for (int i0 = 0; i0 < count4; i0++) {
            Album photosMessage;
            int photosMessageTypeId = s.readInt();
            photosMessage = Album.parse(s, photosMessageTypeId, instance);
            if (photosMessage == null) {
                return;
            }
            albums.add(photosMessage);
        }

    }
}
