/*
 * Abstract base for lists of Room items with a count field; parse maps one id to MessageVector and
 * two ids to MessageVectorHolder, and the chosen object then reads its own body.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public abstract class MessageList extends TlObject {

    public int count;

    public ArrayList<Room> items;

    public MessageList() {
        items = new ArrayList<>();
    }

    public static MessageList parse(Serializer reader, int magic, boolean strict) {
        MessageList obj = null;
        switch (magic) {
            case 0x001e841d:
                obj = new MessageVector();
                break;
            case 0x001e841e:
            // Both ids build the same holder class, so either is accepted on input, but
            // MessageVectorHolder writes back only its own magic.
            case 0x001e598a:
                obj = new MessageVectorHolder();
                break;

        }
        if (obj == null && strict)
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.Rooms", magic));
        if(obj != null)
            obj.deserialize(reader, strict);
        return obj;
    }
}
