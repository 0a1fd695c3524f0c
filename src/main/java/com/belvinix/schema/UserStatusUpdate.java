/*
 * Update2 variant carrying a Message followed by pts and ptsCount; deserialize reads the message's
 * constructor id inline and passes it to Message.parse.
 */
package com.belvinix.schema;

public class UserStatusUpdate extends Update2 {

    public static int CONSTRUCTOR_ID = 1040004;

    public Message message;

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

        // message must be set before serialize is called.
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
