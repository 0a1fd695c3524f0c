/*
 * Fieldless variant that is written as its constructor id alone.
 */
package com.belvinix.schema;

public class DeleteAck extends StorageFileType {
    public static int CONSTRUCTOR_ID = 1111106;

    @Override
    public void serialize(Serializer s) {
        s.writeInt(CONSTRUCTOR_ID);
    }
}
