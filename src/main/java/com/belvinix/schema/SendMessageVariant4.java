/*
 * SendMessageAction variant without fields; only its constructor id is written.
 */
package com.belvinix.schema;

public class SendMessageVariant4 extends SendMessageAction {

    public static int CONSTRUCTOR_ID = 1030004;

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

    }

}
