/*
 * MessageAction variant whose whole body, after the constructor id, is the count int, written and
 * read symmetrically.
 */
package com.belvinix.schema;

public class MessageActionVariant6 extends MessageAction {

    public static int CONSTRUCTOR_ID = 1777006;

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

        s.writeInt(count);

    }

    @Override
    public void deserialize(Serializer s, boolean exceptionWhenUndefinedObject) {

        count = s.readInt();

    }

}
