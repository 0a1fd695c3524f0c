/*
 * SendMessageAction variant with no fields; serialize emits just its constructor id.
 */
package com.belvinix.schema;

public class SendMessageVariant1 extends SendMessageAction {

    public static int CONSTRUCTOR_ID = 1030001;

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

    }

}
