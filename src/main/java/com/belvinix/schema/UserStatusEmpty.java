/*
 * UserStatus variant with no body; serialize writes only its magic id.
 */
package com.belvinix.schema;

public class UserStatusEmpty extends UserStatus {

    public static int magic = 0x0016e363;

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
    }
}
