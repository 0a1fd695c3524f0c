/*
 * Update2 variant whose body is just the value int, read back exactly as written after the
 * constructor id.
 */
package com.belvinix.schema;

public class UpdateSingleInt extends Update2 {

    public static int CONSTRUCTOR_ID = 1040029;

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

        s.writeInt(value);

    }

    @Override
    public void deserialize(Serializer s, boolean exceptionWhenUndefinedObject) {

        value = s.readInt();

    }

}
