/*
 * PhotoSize variant with an empty body: serialize writes only the class id and deserialize reads
 * nothing.
 */
package com.belvinix.schema;

public class PhotoSizeEmpty extends PhotoSize {
   public static int classId = 0x1d7312;
        
    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(classId);
    }

    @Override
    public void deserialize(Serializer stream, boolean instance) {
    }
}
