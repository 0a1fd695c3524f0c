/*
 * A file type with no payload, serialized as its constructor id alone.
 */
package com.belvinix.schema;

public class EmptyRequest2 extends StorageFileType {
    public static int constructorId = 1111102;

    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
    }
}
