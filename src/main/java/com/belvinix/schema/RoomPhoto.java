/*
 * Base for room photos holding two file locations; fromReader picks the full or empty subclass by
 * magic and has it read its fields.
 */
package com.belvinix.schema;

public abstract class RoomPhoto extends TlObject {

    public FileLocationBase first;
    public FileLocationBase second;

    public static RoomPhoto fromReader(Serializer stream, int magic, boolean exception) {
        RoomPhoto result = null;
        switch (magic) {
            case 1710001:
                result = new RoomPhotoFull();
                break;
            case 1710002:
                result = new RoomPhotoEmpty();
                break;
        }
        // An unknown magic throws when exception is true and returns null otherwise.
        if (result == null && exception) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.RoomPhoto", magic));
        }
        if (result != null) {
            result.deserialize(stream, exception);
        }
        return result;
    }
}
