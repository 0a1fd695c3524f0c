/*
 * Update whose body is a single InputPhoto; the photo's constructor id is read first and passed to
 * InputPhoto.fromReader.
 */
package com.belvinix.schema;

public class PhotoUpdate extends Update {

    public static int CONSTRUCTOR_ID = 9200001;

    public InputPhoto photo;

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

        photo.serialize(s);

    }

    @Override
    public void deserialize(Serializer s, boolean exceptionWhenUndefinedObject) {

        photo = InputPhoto.fromReader(s, s.readInt(), exceptionWhenUndefinedObject);

    }

}
