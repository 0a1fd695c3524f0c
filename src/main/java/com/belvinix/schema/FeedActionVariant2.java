/*
 * FeedAction variant whose body is flags then duration, two ints read back in the same order they
 * are written.
 */
package com.belvinix.schema;

public class FeedActionVariant2 extends FeedAction {

    public static int CONSTRUCTOR_ID = 1888902;

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

        s.writeInt(flags);
        s.writeInt(duration);

    }

    @Override
    public void deserialize(Serializer s, boolean exceptionWhenUndefinedObject) {

        flags = s.readInt();
        duration = s.readInt();

    }

}
