/*
 * Location with no payload: serialize writes only the magic, not volumeId or localId.
 */
package com.belvinix.schema;

public class NoLocation extends AbstractLocation {
    public static int magic = 1450004;

    @Override
    public void serialize(Serializer output) {
        output.writeInt(magic);
    }
}
