/*
 * FeedAction variant with no body: serialize writes only its constructor id and deserialize reads
 * nothing.
 */
package com.belvinix.schema;

public class FeedActionVariant3 extends FeedAction {

    public static int CONSTRUCTOR_ID = 1888903;

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

    }

    @Override
    public void deserialize(Serializer s, boolean exceptionWhenUndefinedObject) {

    }

}
