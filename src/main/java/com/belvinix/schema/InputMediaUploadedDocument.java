/*
 * Writes and reads the document as flags, the file, the mime string and a counted attribute
 * vector; deserialize must read in the same order serialize writes.
 */
package com.belvinix.schema;

/**
 * A document uploaded in parts, sent as media: the uploaded file (notifySettings), its mime type
 * (wallpaper) and its attributes (members). The constructor id fills the gap 1291002 in the
 * ChatFullBase ids.
 */
public class InputMediaUploadedDocument extends ChatFullBase {
    public static int CONSTRUCTOR_ID = 1291002;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(CONSTRUCTOR_ID);
        stream.writeInt(flags);
        notifySettings.serialize(stream);
        stream.writeString(wallpaper);
        stream.writeInt(ObjectVector.vectorMagic);
        int count = members.size();
        stream.writeInt(count);
        for (int i = 0; i < count; i++) {
            members.get(i).serialize(stream);
        }
    }

    @Override
    public void deserialize(Serializer stream, boolean strict) {
        flags = stream.readInt();
        notifySettings = InputFile.parse(stream, stream.readInt(), strict);
        wallpaper = stream.readString();
        int magic = stream.readInt();
        // A bad vector header throws in strict mode; otherwise reading stops and members is left
        // as it was.
        if (magic != ObjectVector.vectorMagic) {
            if (strict) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            return;
        }
        int count = stream.readInt();
        for (int i = 0; i < count; i++) {
            DocumentAttribute attribute = DocumentAttribute.read(stream, stream.readInt(), strict);
            // An attribute that can't be parsed ends the loop, keeping the attributes read before
            // it; the rest of the vector stays unread.
            if (attribute == null) {
                return;
            }
            members.add(attribute);
        }
    }
}
