/*
 * EmptyResult variant that carries no fields and writes only its magic id.
 */
package com.belvinix.schema;

public class EmptyTypeResult extends EmptyResult {

    public static int magic = 0x00194c92;

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
    }
}
