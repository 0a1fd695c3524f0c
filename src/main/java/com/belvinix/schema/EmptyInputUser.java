/*
 * Variant of InputUser with no payload, whose serialize writes only its magic.
 */
package com.belvinix.schema;

public class EmptyInputUser extends InputUser {
    public static int magic = 1280001;

    @Override
    public void serialize(Serializer output) {
        output.writeInt(magic);
    }
}
