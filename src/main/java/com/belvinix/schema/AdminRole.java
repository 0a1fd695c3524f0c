/*
 * Payload-free variant: serialize writes nothing but its constructor id.
 */
package com.belvinix.schema;

public class AdminRole extends InputPhoto2 {

    public static int CONSTRUCTOR_ID = 1659001;

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

    }

}
