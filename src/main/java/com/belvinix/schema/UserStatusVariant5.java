/*
 * UserStatus variant carrying only the kind int after its constructor id, read back symmetrically.
 */
package com.belvinix.schema;

public class UserStatusVariant5 extends UserStatus {

    public static int CONSTRUCTOR_ID = 1500005;

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

        s.writeInt(kind);

    }

    @Override
    public void deserialize(Serializer s, boolean exceptionWhenUndefinedObject) {

        kind = s.readInt();

    }

}
