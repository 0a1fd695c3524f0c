/*
 * Writes only its type number, 1111104, and carries no fields.
 */
package com.belvinix.schema;

public class PingMessage2 extends StorageFileType {

    public static int CONSTRUCTOR_ID = 1111104;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(CONSTRUCTOR_ID);
    }
}
