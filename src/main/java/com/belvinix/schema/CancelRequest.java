/*
 * Variant of StorageFileType with no fields, whose serialize writes only its magic.
 */
package com.belvinix.schema;

public class CancelRequest extends StorageFileType {
    public static int magic = 1111103;

    @Override
    public void serialize(Serializer output) {
        output.writeInt(magic);
    }
}
