/*
 * Writes only its type id and carries no fields of its own.
 */
package com.belvinix.schema;

public class SyncMessage extends PrivacyRule {

    public static int TYPE_ID = 1657001;

    @Override
    public void serialize(Serializer bufOut) {
        bufOut.writeInt(TYPE_ID);
    }
}
