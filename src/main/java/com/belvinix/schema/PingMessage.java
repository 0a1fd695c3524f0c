/*
 * Has no fields: deserialize reads nothing and serialize writes only the type id.
 */
package com.belvinix.schema;

public class PingMessage extends ContactsBase {

    public static int TYPE_ID = 1228001;

    @Override
    public void deserialize(Serializer bufIn, boolean exactTypeId) {
    }

    @Override
    public void serialize(Serializer bufOut) {
        bufOut.writeInt(TYPE_ID);
    }
}
