/*
 * Base for input photos with an id and an access hash; fromReader maps each of its two magics to a
 * subclass and lets it deserialize itself.
 */
package com.belvinix.schema;

public abstract class InputPhoto extends TlObject {

    public long id;
    public long accessHash;

    public static InputPhoto fromReader(Serializer stream, int magic, boolean exception) {
        InputPhoto result = null;
        switch (magic) {
            case 1294001:
                result = new TimeSpan();
                break;
            case 1294002:
                result = new InputPhotoEmpty();
                break;
        }
        // An unknown magic throws when exception is true and otherwise returns null without
        // reading further.
        if (result == null && exception) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.InputPhoto", magic));
        }
        if (result != null) {
            result.deserialize(stream, exception);
        }
        return result;
    }
}
