/*
 * Media variant whose flags decide which of document, caption and ttlSeconds follow on the wire.
 */
package com.belvinix.schema;

public class MessageMediaVariant4 extends MessageMedia {

    public static int CONSTRUCTOR_ID = 1787004;

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

        s.writeInt(flags);
        // Bit 0 means document, bit 1 caption, bit 4 ttlSeconds; flags 18 writes caption and
        // ttlSeconds but no document.
        if (((flags >> 0) & 1) != 0) document.serialize(s);
        if (((flags >> 1) & 1) != 0) s.writeString(caption);
        if (((flags >> 4) & 1) != 0) s.writeInt(ttlSeconds);

    }

    @Override
    public void deserialize(Serializer s, boolean exceptionWhenUndefinedObject) {

        flags = s.readInt();
        // When bit 0 is clear, document is set to a new LongValueRecord instead of being read.
        document = ((flags >> 0) & 1) != 0 ? Document.parse(s, s.readInt(), exceptionWhenUndefinedObject) : new LongValueRecord();
        if (((flags >> 1) & 1) != 0) caption = s.readString();
        if (((flags >> 4) & 1) != 0) ttlSeconds = s.readInt();

    }

}
