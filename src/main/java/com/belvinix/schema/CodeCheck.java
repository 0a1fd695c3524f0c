/*
 * InputDocument variant with no fields; serialize writes only its magic id.
 */
package com.belvinix.schema;

public class CodeCheck extends InputDocument {

    public static int magic = 0x0013e5c2;

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
    }
}
