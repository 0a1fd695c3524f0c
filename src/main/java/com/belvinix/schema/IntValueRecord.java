/*
 * Document attribute whose only payload is the inherited value int, written after the tag and read
 * back alone by deserialize.
 */
package com.belvinix.schema;

public class IntValueRecord extends DocumentAttribute {
    public static int constructorId = 1999007;

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
        serializer.writeInt(value);
    }

    @Override
    public void deserialize(Serializer serializer, boolean strict) {
        value = serializer.readInt();
    }
}
