/*
 * Photo variant that carries only photoId as a long after the tag; the other Photo fields are
 * neither written nor read here.
 */
package com.belvinix.schema;

public class SingleLongRecord extends Photo {
    public static int constructorId = 1920002;

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
        serializer.writeLong(photoId);
    }

    @Override
    public void deserialize(Serializer serializer, boolean strict) {
        photoId = serializer.readLong();
    }
}
