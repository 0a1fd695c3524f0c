/*
 * MessageAction variant holding only the inherited userIds list. It writes its magic, then a
 * vector of vectorMagic, a count and one int per id.
 */
package com.belvinix.schema;

public class IntVectorMessageB extends MessageAction {

    public static int magic = 1777001;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(magic);
        stream.writeInt(ObjectVector.vectorMagic);
        int count = userIds.size();
        stream.writeInt(count);
        for (int i = 0; i < count; i++) {
            stream.writeInt(userIds.get(i));
        }
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        int magic = stream.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (exception) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            // Without exception, a wrong vector magic ends reading with userIds untouched.
            return;
        }
        int cn = stream.readInt();
        if (stream instanceof TlStream) {
            TlStream s = (TlStream) stream;
            // Bounds the count by the bytes left at 4 bytes per id. For example, 12 bytes left
            // allows 3 ids, so a count of 4 is refused before reading.
            if (cn > (s.getLimit() - s.getPosition()) / 4) {
                if (exception) {
                    throw new RuntimeException(String.format("Wrong DTO.Vector size, got %d", cn));
                }
                return;
            }
        }
        for (int i = 0; i < cn; i++) {
            // Appends to userIds; existing entries stay in front.
            userIds.add(stream.readInt());
        }
    }
}
