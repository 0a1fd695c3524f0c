/*
 * Variant of StorageFileType with no fields, whose serialize writes only its magic constant.
 */
package com.belvinix.schema;

public class Acknowledgement extends StorageFileType {
    public static int magic = 1111101;

    @Override
    public void serialize(Serializer output) {
        output.writeInt(magic);
    }
}
