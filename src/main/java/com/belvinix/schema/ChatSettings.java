/*
 * Encodes a flags word, a nested object and up to two optional fields whose presence is decided by
 * flags bits 1 and 2.
 */
package com.belvinix.schema;

public class ChatSettings extends ChatFullBase {
    public static int constructorId = 1291008;

    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
        serializer.writeInt(flags);
        botInfo.serialize(serializer);
        // The write order must match deserialize: bit 1 gates the wallpaper string and bit 2 the
        // pinned object, so flags 3 writes both, wallpaper first.
        if ((flags & 1) != 0) {
            serializer.writeString(wallpaper);
        }
        if ((flags & 2) != 0) {
            pinnedMessage.serialize(serializer);
        }
    }

    public void deserialize(Serializer serializer, boolean instance) {
        flags = serializer.readInt();
        int x = serializer.readInt();
        botInfo = InputPhoto.fromReader(serializer, x, instance);
        if ((flags & 1) != 0) {
            wallpaper = serializer.readString();
        }
        if ((flags & 2) != 0) {
            x = serializer.readInt();
            pinnedMessage = InputAlbum.parse(serializer, x, instance);
        }
    }
}
