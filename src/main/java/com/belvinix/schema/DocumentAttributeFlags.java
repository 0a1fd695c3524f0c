/*
 * Attribute record with no body: serialize writes only its constructor id.
 */
package com.belvinix.schema;

public class DocumentAttributeFlags extends DocumentAttribute {

    public static int CONSTRUCTOR_ID = 1999003;

    public DocumentAttributeFlags() {
    }

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(CONSTRUCTOR_ID);
    }
}
