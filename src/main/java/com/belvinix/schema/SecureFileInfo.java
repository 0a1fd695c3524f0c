/*
 * Writes flags, a nested object and a string after MAGIC and reads them back in the same order;
 * the nested object is read through InputAlbum.parse using its leading magic.
 */
package com.belvinix.schema;

public class SecureFileInfo extends ChatFullBase {
    public static int MAGIC = 1291007;

    @Override
    public void serialize(Serializer out) {
        out.writeInt(MAGIC);
        out.writeInt(flags);
        pinnedMessage.serialize(out);
        out.writeString(wallpaper);
    }

    @Override
    public void deserialize(Serializer in, boolean bare) {
        flags = in.readInt();
        pinnedMessage = InputAlbum.parse(in, in.readInt(), bare);
        wallpaper = in.readString();
    }
}
