/*
 * Uses the same inline result header as the other variant, but bits 0 to 3 gate a photo, a
 * document, a title and a description, which come before the required message.
 */
package com.belvinix.schema;

public class ExtendedSettingsV2 extends InlineBotResult {
    public static int constructorId = 88800002;

    public void serialize(Serializer serializer) {
        serializer.writeInt( constructorId);
        serializer.writeInt(flags);
        serializer.writeString(id);
        serializer.writeString(type);
        
        // Nested objects write their own ids, which is why deserialize reads an int before calling
        // Photo.parse or Document.parse.
        if ((flags & (1 << 0)) != 0) {
            photo.serialize(serializer);
        }
        
        if ((flags & (1 << 1)) != 0) {
            document.serialize(serializer);
        }
        
        if ((flags & (1 << 2)) != 0) {
            serializer.writeString(title);
        }
        
        if ((flags & (1 << 3)) != 0) {
            serializer.writeString(description);
        }
        
        message.serialize(serializer);
    }

    public void deserialize(Serializer serializer, boolean instance) {
        flags = serializer.readInt();
        id = serializer.readString();
        type = serializer.readString();
        
        if ((flags & (1 << 0)) != 0) {
            // The id is read inline as the parse argument, so it is consumed before the photo's
            // body.
            photo = Photo.parse(serializer, serializer.readInt(), instance);
        }
        
        if ((flags & (1 << 1)) != 0) {
            document = Document.parse(serializer, serializer.readInt(), instance);
        }
        
        if ((flags & (1 << 2)) != 0) {
            title = serializer.readString();
        }
        
        if ((flags & (1 << 3)) != 0) {
            description = serializer.readString();
        }
        
        // The message follows every optional field, so its id is read only after bit 3 has been
        // handled.
        int x = serializer.readInt();
        message = InlineBotMessage.parse( serializer, x, instance);
    }
}
