/*
 * UserStatus variant without a body; serialize writes only its constructor id.
 */
package com.belvinix.schema;

public class UserStatusVariant6 extends UserStatus {

    public static int CONSTRUCTOR_ID = 1500006;

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

    }

}
