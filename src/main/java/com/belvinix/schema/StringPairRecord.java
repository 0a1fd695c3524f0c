/*
 * LangPackString variant carrying key and otherValue as two strings in that order after its magic;
 * deserialize expects the magic to be read already.
 */
package com.belvinix.schema;

public class StringPairRecord extends LangPackString {

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(MAGIC);
        stream.writeString(key);
        stream.writeString(otherValue);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        key = stream.readString();
        otherValue = stream.readString();
    }

    public static int MAGIC = 77800001;
}
