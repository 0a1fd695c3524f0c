/*
 * A web page with a fixed header of flags, id, url, display url and hash, followed by up to six
 * optional parts gated by flags bits 1, 2, 4, 8, 16 and 32. serialize and deserialize handle the
 * bits in the same order.
 */
package com.belvinix.schema;

public class WebPageDetails extends WebPageBase {
    public static int constructorId = 1988001;

    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
        serializer.writeInt(flags);
        serializer.writeLong(id);
        serializer.writeString(url);
        serializer.writeString(displayUrl);
        serializer.writeInt(hash);
        // Each bit is independent; for example, flags 0x12 writes title and then the photo,
        // skipping siteName, description, embedUrl and document.
        if ((flags & 1) != 0) {
            serializer.writeString(siteName);
        }
        if ((flags & 2) != 0) {
            serializer.writeString(title);
        }
        if ((flags & 4) != 0) {
            serializer.writeString(description);
        }
        if ((flags & 8) != 0) {
            serializer.writeString(embedUrl);
        }
        // photo and document are called directly, so they must be non-null whenever their bits are
        // set.
        if ((flags & 16) != 0) {
            photo.serialize(serializer);
        }
        if ((flags & 32) != 0) {
            document.serialize(serializer);
        }
    }

    public void deserialize(Serializer serializer, boolean instance) {
        flags = serializer.readInt();
        id = serializer.readLong();
        url = serializer.readString();
        displayUrl = serializer.readString();
        hash = serializer.readInt();
        if ((flags & 1) != 0) {
            siteName = serializer.readString();
        }
        if ((flags & 2) != 0) {
            title = serializer.readString();
        }
        if ((flags & 4) != 0) {
            description = serializer.readString();
        }
        if ((flags & 8) != 0) {
            embedUrl = serializer.readString();
        }
        // The nested photo and document carry their own ids, which are read here before the
        // matching parse call picks their type.
        if ((flags & 16) != 0) {
            int magic = serializer.readInt();
            photo = Photo.parse(serializer, magic, instance);
        }
        if ((flags & 32) != 0) {
            int magic = serializer.readInt();
            document = Document.parse(serializer, magic, instance);
        }
    }
}
