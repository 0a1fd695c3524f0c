/*
 * Holds url, type, title, description, width and height. Both methods use this order: four strings
 * followed by two ints, with serialize writing the type id first.
 */
package com.belvinix.schema;

public class StatusMessage extends FoundGif {

    public static int TYPE_ID = 1720001;

    @Override
    public void deserialize(Serializer bufIn, boolean exactTypeId) {
        url = bufIn.readString();
        type = bufIn.readString();
        title = bufIn.readString();
        description = bufIn.readString();
        width = bufIn.readInt();
        height = bufIn.readInt();
    }

    @Override
    public void serialize(Serializer bufOut) {
        bufOut.writeInt(TYPE_ID);
        bufOut.writeString(url);
        bufOut.writeString(type);
        bufOut.writeString(title);
        bufOut.writeString(description);
        bufOut.writeInt(width);
        bufOut.writeInt(height);
    }
}
