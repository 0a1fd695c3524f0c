/*
 * Update2 variant with the same layout as UserStatusUpdate, a Message then pts and ptsCount, told
 * apart only by its constructor id.
 */
package com.belvinix.schema;

public class UserStatusUpdateSimple extends Update2 {

    public static int CONSTRUCTOR_ID = 1040028;

    public Message message;

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

        // message must be non-null here, or serialize throws NullPointerException.
        message.serialize(s);
        s.writeInt(pts);
        s.writeInt(ptsCount);

    }

    @Override
    public void deserialize(Serializer s, boolean exceptionWhenUndefinedObject) {

        message = Message.parse(s, s.readInt(), exceptionWhenUndefinedObject);
        pts = s.readInt();
        ptsCount = s.readInt();

    }

}
