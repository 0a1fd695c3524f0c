/*
 * Inline message variant that writes flags, then text, then a tagged vector of entities only when
 * the 2 bit is set; deserialize follows the same order. isInline lives in the 1 bit: it is synced
 * into flags before writing and read back from flags.
 */
package com.belvinix.schema;

public class FlaggedVectorRecord extends InlineBotMessage {
    public static int constructorId = 1985002;

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);

        flags = isInline ? flags | 1 : flags & ~1;
        serializer.writeInt(flags);

        serializer.writeString(text);

        // Nothing here derives the 2 bit from entities, so callers must set it for the vector to
        // be written; with flags 1, only the text is sent.
        if ((flags & 2) != 0) {
            serializer.writeInt(ObjectVector.vectorMagic);
            int size = entities.size();
            serializer.writeInt(size);

            for (int i = 0; i < size; ++i) {
                entities.get(i).serialize(serializer);
            }
        }
    }

    @Override
    public void deserialize(Serializer serializer, boolean strict) {
        flags = serializer.readInt();
        isInline = (flags & 1) != 0;

        text = serializer.readString();

        if ((flags & 2) != 0) {
            int vectorMagic = serializer.readInt();
            if (vectorMagic != ObjectVector.vectorMagic) {
                if (strict) {
                    throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", vectorMagic));
                }

                return;
            }

            int size = serializer.readInt();

            for (int i = 0; i < size; ++i) {
                int recordMagic = serializer.readInt();
                MessageEntity entity = MessageEntity.parse(serializer, recordMagic, strict);
                // A null entity ends reading, and the entities parsed so far are kept.
                if (entity == null) {
                    return;
                }

                entities.add(entity);
            }
        }
    }
}
