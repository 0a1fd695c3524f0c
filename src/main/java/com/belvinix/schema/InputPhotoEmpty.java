/*
 * Empty InputPhoto variant whose wire form is only its magic.
 */
package com.belvinix.schema;

public class InputPhotoEmpty extends InputPhoto {

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(MAGIC);
    }

    public static int MAGIC = 1294002;
}
