/*
 * Update with no body: serialize writes only its constructor id.
 */
package com.belvinix.schema;

public class UpdateEmpty extends UpdateBase {

    public static int CONSTRUCTOR_ID = 1555001;

    public UpdateEmpty() {
    }

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(CONSTRUCTOR_ID);
    }
}
