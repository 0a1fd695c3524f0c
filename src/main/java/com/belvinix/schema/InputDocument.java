/*
 * Base for input documents sharing an id and an access hash; fromReader chooses the subclass from
 * the magic and has it read its own fields.
 */
package com.belvinix.schema;

public abstract class InputDocument extends TlObject {

    public long accessHash;
    public long id;

    public static InputDocument fromReader(Serializer stream, int magic, boolean exception) {
        InputDocument result = null;
        switch (magic) {
            case 1304001:
                result = new LongPairMessage();
                break;
            case 1304002:
                result = new CodeCheck();
                break;
        }
        if (result == null && exception) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.InputDocument", magic));
        }
        // An unknown magic returns null when exception is false, and nothing past the magic is
        // read.
        if (result != null) {
            result.deserialize(stream, exception);
        }
        return result;
    }
}
