/*
 * Reads and writes flags, a nested InputDocument and the wallpaper string, in that order. The
 * nested document's own type id is read from the stream and handed to InputDocument.fromReader,
 * and its serialize call is expected to write that id back.
 */
package com.belvinix.schema;

public class ChannelMessage extends ChatFullBase {

    public static int TYPE_ID = 1291006;
    public InputDocument payload;

    @Override
    public void deserialize(Serializer bufIn, boolean exactTypeId) {
        flags = bufIn.readInt();
        payload = InputDocument.fromReader(bufIn, bufIn.readInt(), exactTypeId);
        wallpaper = bufIn.readString();
    }

    @Override
    public void serialize(Serializer bufOut) {
        bufOut.writeInt(TYPE_ID);
        bufOut.writeInt(flags);
        payload.serialize(bufOut);
        bufOut.writeString(wallpaper);
    }
}
