/*
 * Serializes a StorageFileType variant whose whole encoding is its magic number.
 */
package com.belvinix.schema;

public class PasswordRequest extends StorageFileType {
    public static int passwordMagic = 1111109;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(passwordMagic);
    }
}
