/*
 * UserStatus variant whose body is the single kind int, written and read at the same position.
 */
package com.belvinix.schema;

public class UserStatusVariant1 extends UserStatus {

    public static int CONSTRUCTOR_ID = 1500001;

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
