/*
 * Writes only its type id and carries no fields of its own.
 */
package com.belvinix.schema;

public class CloseMessage extends StorageFileType {

    public static int TYPE_ID = 1111108;

    @Override
    public void serialize(Serializer bufOut) {
        bufOut.writeInt(TYPE_ID);
    }
}
