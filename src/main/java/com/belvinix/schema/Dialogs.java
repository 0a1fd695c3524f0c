/*
 * Holds a dialog listing made of four lists, dialogs, chats, users and messages, followed by a
 * trailing hash. parse compares the type id with MAGIC, and deserialize then reads the four
 * vectors and the hash in the order serialize writes them. On read, each vector is the vector
 * magic and a count, and each element is its type id followed by data handed to that element
 * type's parse or read method.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class Dialogs extends TlObject {
    /**
     * Written first by serialize and compared by parse, the way CONSTRUCTOR_ID is used in the
     * other classes.
     */
    public static int MAGIC = 1910001;

    public int hash;
    public ArrayList<DialogInfo> dialogs = new ArrayList<>();
    public ArrayList<Message> chats = new ArrayList<>();
    public ArrayList<User> users = new ArrayList<>();
    public ArrayList<Room> messages = new ArrayList<>();

    /**
     * innerTypeCheck is passed down as the instance flag, so the same strictness applies to every
     * nested vector and element.
     */
    public static Dialogs parse(Serializer s, int magic, boolean innerTypeCheck) {
        // A mismatched id throws when innerTypeCheck is true and returns null otherwise, with
        // nothing read.
        if (magic != MAGIC) {
            if (innerTypeCheck) {
                throw new RuntimeException(String.format("Can't parse magic %x in DTO.Dialogs", magic));
            }
            return null;
        }
        Dialogs dto = new Dialogs();
        dto.deserialize(s, innerTypeCheck);
        return dto;
    }

    @Override
    public void serialize(Serializer s) {
        // An empty listing is written as MAGIC, then the vector magic and 0 four times, then hash,
        // which makes ten ints in all.
        s.writeInt(MAGIC);

        s.writeInt(ObjectVector.vectorMagic);
        int dialogsCount = dialogs.size();
        s.writeInt(dialogsCount);
        for (int i = 0; i < dialogsCount; i++) {
            dialogs.get(i).serialize(s);
        }

        s.writeInt(ObjectVector.vectorMagic);
        int chatsCount = chats.size();
        s.writeInt(chatsCount);
        for (int i = 0; i < chatsCount; i++) {
            chats.get(i).serialize(s);
        }

        s.writeInt(ObjectVector.vectorMagic);
        int usersCount = users.size();
        s.writeInt(usersCount);
        for (int i = 0; i < usersCount; i++) {
            users.get(i).serialize(s);
        }

        s.writeInt(ObjectVector.vectorMagic);
        int messagesCount = messages.size();
        s.writeInt(messagesCount);
        for (int i = 0; i < messagesCount; i++) {
            messages.get(i).serialize(s);
        }

        // hash comes after all four vectors, so a reader has to consume every vector before
        // reaching it.
        s.writeInt(hash);
    }

    @Override
    public void deserialize(Serializer s, boolean instance) {
        // A bad vector magic stops reading early when not strict, which also leaves hash unread at
        // its previous value.
        int magic = s.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (instance) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            return;
        }
        int count0 = s.readInt();
        // Items are appended to the existing lists, so reusing an instance accumulates entries.
        for (int i0 = 0; i0 < count0; i0++) {
            DialogInfo dialogsMessage;
            int dialogsMessageTypeId = s.readInt();
            dialogsMessage = DialogInfo.parse(s, dialogsMessageTypeId, instance);
            // A null element ends the whole read, skipping the remaining vectors and hash. Items
            // already added are kept.
            if (dialogsMessage == null) {
                return;
            }
            dialogs.add(dialogsMessage);
        }

        magic = s.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (instance) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            return;
        }
        int count1 = s.readInt();
        for (int i0 = 0; i0 < count1; i0++) {
            Message chatsMessage;
            int chatsMessageTypeId = s.readInt();
            chatsMessage = Message.parse(s, chatsMessageTypeId, instance);
            if (chatsMessage == null) {
                return;
            }
            chats.add(chatsMessage);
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
            User usersMessage;
            int usersMessageTypeId = s.readInt();
            usersMessage = User.parse(s, usersMessageTypeId, instance);
            if (usersMessage == null) {
                return;
            }
            users.add(usersMessage);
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
            Room messagesMessage;
            int messagesMessageTypeId = s.readInt();
            messagesMessage = Room.read(s, messagesMessageTypeId, instance);
            if (messagesMessage == null) {
                return;
            }
            messages.add(messagesMessage);
        }

        hash = s.readInt();
    }
}
