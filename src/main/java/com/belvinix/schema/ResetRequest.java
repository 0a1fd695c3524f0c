/*
 * Serializes a StorageFileType variant whose whole encoding is its magic number.
 */
package com.belvinix.schema;

public class ResetRequest extends StorageFileType {
    public static int resetMagic = 1111107;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(resetMagic);
    }
}
