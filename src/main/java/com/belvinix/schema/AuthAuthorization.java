/*
 * Holds a user plus a title and a description, and converts them to and from the serializer
 * stream. parse builds an instance only when the leading tag equals constructorId.
 */
package com.belvinix.schema;

public class AuthAuthorization extends TlObject {
    public static int constructorId = 1600002;

    public User info;
    public String title;
    public String description;

    /**
     * When the tag differs and strict is false, this returns null instead of throwing, so callers
     * must check the result.
     */
    public static AuthAuthorization parse(Serializer serializer, int magic, boolean strict) {
        if (constructorId == magic) {
            AuthAuthorization result = new AuthAuthorization();
            result.deserialize(serializer, strict);
            return result;
        }

        if (strict) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.AuthAuthorization", magic));
        }

        return null;
    }

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
        // info must be set before serializing; it writes its own tag, which deserialize reads back
        // before calling User.parse.
        info.serialize(serializer);
        serializer.writeString(title);
        serializer.writeString(description);
    }

    @Override
    public void deserialize(Serializer serializer, boolean strict) {
        int userMagic = serializer.readInt();
        info = User.parse(serializer, userMagic, strict);
        title = serializer.readString();
        description = serializer.readString();
    }
}
